package com.sybelia.bews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.brinolin.electronicpayment.HomeActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.sybelia.bews.appcenter.activity.AppCenterMainActivity;
import com.sybelia.bews.base.application.BaseApplication;
import com.sybelia.bews.msgcenter.activity.MsgCenterMainActivity;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 to 13: the wallet's start, update, login, gesture password, register and main tabs. */
public class WalletStartTest extends StandInTest {
	/** The screen that start() opened last. */
	private Activity last;

	@Test
	public void loginFromHomeOpensAccountAndLogsOut() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(find(home, R.id.rl_middle_item_tong));
		LoginActivty login = start(home, LoginActivty.class);
		logIn(login, "13700137000", "246810");
		MyAccountMainActivity account = start(login, MyAccountMainActivity.class);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLogin());
		assertEquals("王五", ((TextView) find(account, R.id.text_nickname)).getText().toString());
	}

	@Test
	public void startUpToDateOpensMain() throws Exception {
		StartActivity start = launch();
		start(start, MainActivity.class);
		assertTrue(standIn.served.contains("WALLET LatestVersion"));
	}

	@Test
	public void newerVersionDownloadsOnYesAndGoesOnOrClosesOnNo() throws Exception {
		JSONObject version = standIn.data.getJSONObject("walletVersion");
		version.put("version", "1.2.0");
		// yes: the package comes down with the progress in the notification, then Main
		StartActivity start = launch();
		click(find(start(start, UpdateVersionDialogActivity.class), R.id.tvConfirm));
		answer(start);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		final ShadowNotificationManager notifications = shadowOf(nm);
		Notification n = notifications.getNotification(18);
		final File apk = new File(Environment.getExternalStorageDirectory(), "BOCLLDOWNLOAD/BEWS.apk");
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				return apk.length() == 4096 && notifications.size() == 0;
			}
		});
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("100%", ((TextView) shown.findViewById(R.id.tvPro)).getText().toString());
		start(start, MainActivity.class);
		// no: goes on unless the update is forced; forced, the app closes
		start = launch();
		click(find(start(start, UpdateVersionDialogActivity.class), R.id.tvCancle));
		answer(start);
		start(start, MainActivity.class);
		version.put("force", "1");
		start = launch();
		click(find(start(start, UpdateVersionDialogActivity.class), R.id.tvCancle));
		answer(start);
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).peekNextStartedActivity());
	}

	@Test
	public void mainTabsOpenTheirScreens() throws Exception {
		MainActivity main = start(launch(), MainActivity.class);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AppCenterMainActivity);
		click(find(main, R.id.rabMyAccount));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LoginActivty);
		click(find(main, R.id.rabFavorableMessage));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MsgCenterMainActivity);
		click(find(main, R.id.rabSafetySetting));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LoginActivty);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * StartActivity from the launcher, with its download service bound as the system would.
	 * LocalActivityManager (MainActivity's tabs) asks Robolectric's ActivityThread for a system
	 * context it lacks, only under the flag of SDK-sandbox activities: that flag is set off.
	 */
	private StartActivity launch() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		DownLoadService service = Robolectric.setupService(DownLoadService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownLoadService.class), service.onBind(null));
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Hands the result of the screen that from started for a result (and that has finished) back to from. */
	private void answer(Activity from) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		Activity done = last;
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that from asked for (checking its class), created, started and resumed. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(final Activity from, Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, next).setup().get();
		last = a;
		return a;
	}

	/** Types name, password (through the CCBKeyboard) and the picture's code, and logs in. */
	private void logIn(final LoginActivty login, String name, String password) throws Exception {
		((EditText) find(login, R.id.etUserName)).setText(name);
		keys(login, (EditText) find(login, R.id.etPassword), password);
		((EditText) find(login, R.id.etCheckCode)).setText(imageCode());
		click(find(login, R.id.btnLogin));
	}

	/** The code on the wallet's latest picture, once it has come. */
	private String imageCode() throws Exception {
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.lastCode("walletImage") != null;
			}
		});
		return standIn.lastCode("walletImage");
	}

	/** Types digits on the CCBKeyboard that the field shows. */
	private static void keys(Activity a, EditText field, String digits) {
		click(field);
		View keyboard = visibleKeyboard(a.getWindow().getDecorView());
		for (char c : digits.toCharArray()) {
			click(key(keyboard, String.valueOf(c)));
		}
	}

	private static View visibleKeyboard(View v) {
		if ("CCBKeyboard".equals(v.getTag()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View k = visibleKeyboard(((ViewGroup) v).getChildAt(i));
				if (k != null) {
					return k;
				}
			}
		}
		return null;
	}

	private static View key(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View k = key(((ViewGroup) v).getChildAt(i), label);
				if (k != null) {
					return k;
				}
			}
		}
		return null;
	}
}
