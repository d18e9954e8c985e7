/*
 * Robolectric tests that drive the wallet's screens as a user would, from the launch screen or
 * Home through update, login, register, the tabs and the gesture password. Every screen is built
 * through show, which records its controller in shown and the activity in last. start then waits
 * for the intent that a screen fired, checks its class and builds the next screen from it. answer
 * hands the result of the finished screen in last back to the screen that asked for it. Codes,
 * served requests and seed data come from standIn and are polled with waitFor, so each click that
 * starts a screen must be followed by its start before the next such click.
 */
package com.sybelia.bews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.brinolin.electronicpayment.HomeActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.sybelia.bews.accountmanage.activity.ForgetPayPwdActivity;
import com.sybelia.bews.accountmanage.activity.GesturePswSetActivity;
import com.sybelia.bews.accountmanage.activity.RegisterMainActivity;
import com.sybelia.bews.accountmanage.activity.RegisterMessageCodeActivity;
import com.sybelia.bews.accountmanage.activity.RegisterProtocolActivity;
import com.sybelia.bews.accountmanage.activity.RegisterSetPayPwdActivity;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.accountmanage.view.LockPatternView;
import com.sybelia.bews.appcenter.activity.AppCenterMainActivity;
import com.sybelia.bews.base.application.BaseApplication;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.bews.msgcenter.activity.MsgCenterMainActivity;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;
import com.sybelia.bews.safetymanage.activity.ModifyCheckGesturePwdActivity;
import com.sybelia.bews.safetymanage.activity.SafetyMainActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The wallet's start, update, login, gesture password, register and main tabs. */
public class WalletStartTest extends StandInTest {
	/** The screen that start() opened last. */
	private Activity last;
	/** The screens started and not stopped. */
	private final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	@Test
	public void loginFromHomeOpensAccountAndLogsOut() throws Exception {
		LoginActivty login = loginFromHome();
		logIn(login, "13700137000", "246810");
		MyAccountMainActivity account = start(login, MyAccountMainActivity.class);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLogin());
		assertEquals("王五", ((TextView) find(account, R.id.text_nickname)).getText().toString());
		click(find(account, R.id.btnLogout));
		// The latest dialog is the logout confirmation; its confirm button carries out the logout.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		start(account, LoginActivty.class);
		assertFalse(app.isLogin());
		assertNull(app.getLoginMaps());
		// The newest entry in served must be the logout request, so logout is the last call the
		// standIn saw.
		assertEquals("WALLET Logout", standIn.served.get(standIn.served.size() - 1));
	}

	@Test
	public void loginShowsTheServersMessageForAWrongPasswordOrCode() throws Exception {
		LoginActivty login = loginFromHome();
		// The password differs from the working one only in its last digit.
		logIn(login, "13700137000", "246811");
		assertEquals("用户名或支付密码错误", message());
		((EditText) find(login, R.id.etPassword)).setText("");
		keys(login, (EditText) find(login, R.id.etPassword), "246810");
		String code = newImageCode(login);
		((EditText) find(login, R.id.etCheckCode)).setText("0000".equals(code) ? "1111" : "0000");
		click(find(login, R.id.btnLogin));
		assertEquals("图片验证码错误", message());
		((EditText) find(login, R.id.etUserName)).setText("1370013700");
		click(find(login, R.id.btnLogin));
		assertEquals(login.getString(R.string.register_mobileNo_null), message());
		assertFalse(((BaseApplication) RuntimeEnvironment.getApplication()).isLogin());
		// start pops the next started intent from login, so each link's click is followed by its
		// own start before the next click; otherwise the register check would find the forget
		// intent.
		click(find(login, R.id.tvForget));
		start(login, ForgetPayPwdActivity.class);
		click(find(login, R.id.btnRegister));
		start(login, RegisterMainActivity.class);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivty login = loginFromHome();
		click(find(login, R.id.btnRegister));
		RegisterMainActivity register = start(login, RegisterMainActivity.class);
		// the protocol agreed to, the phone and the picture's code
		CheckBox agree = find(register, R.id.cbIsAgree);
		// Unchecked first, so the check after answer proves that the protocol screen's agree set
		// it.
		agree.setChecked(false);
		click(find(register, R.id.tvProtocol));
		click(find(start(register, RegisterProtocolActivity.class), R.id.btnAgree));
		// last is the protocol screen here, which its agree button has finished; its result goes
		// back to register.
		answer(register);
		assertTrue(agree.isChecked());
		((EditText) find(register, R.id.etUserName)).setText("13700137000");
		((EditText) find(register, R.id.etCheckCode)).setText(imageCode());
		// 13700137000 is the number the login tests use, so it is taken and the server's message
		// comes back.
		click(find(register, R.id.btnContinue));
		assertEquals("该手机号码已注册", message());
		((EditText) find(register, R.id.etUserName)).setText("13900139000");
		((EditText) find(register, R.id.etCheckCode)).setText(newImageCode(register));
		click(find(register, R.id.btnContinue));
		// the SMS code sent to the phone
		RegisterMessageCodeActivity sms = start(register, RegisterMessageCodeActivity.class);
		final String code = smsCode("13900139000");
		((EditText) find(sms, R.id.etMessageCode)).setText("000000".equals(code) ? "111111" : "000000");
		click(find(sms, R.id.btnContinue));
		assertEquals("短信验证码错误", message());
		((EditText) find(sms, R.id.etMessageCode)).setText(code);
		click(find(sms, R.id.btnContinue));
		// the pay password, twice
		RegisterSetPayPwdActivity pay = start(sms, RegisterSetPayPwdActivity.class);
		keys(pay, (EditText) find(pay, R.id.etNewPwd), "112233");
		// The second entry differs in its last digit, so the two passwords do not match.
		keys(pay, (EditText) find(pay, R.id.etAgainPwd), "112234");
		click(find(pay, R.id.btnContinue));
		assertEquals("两次输入的支付密码不一致", message());
		((EditText) find(pay, R.id.etAgainPwd)).setText("");
		keys(pay, (EditText) find(pay, R.id.etAgainPwd), "112233");
		click(find(pay, R.id.btnContinue));
		waitFor("the registration", new Callable<Boolean>() {
			public Boolean call() {
				// last is the pay screen; its finishing marks the end of the registration.
				return last.isFinishing();
			}
		});
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// Unwinds the chain pay, sms, register, login: answer treats last as the finished screen,
		// so last moves back one screen before each further answer.
		answer(sms);
		last = sms;
		answer(register);
		last = register;
		answer(login);
		// The login screen comes back with its password field empty.
		assertEquals("", ((EditText) find(login, R.id.etPassword)).getText().toString());
		// the new user logs in
		((EditText) find(login, R.id.etUserName)).setText("13900139000");
		keys(login, (EditText) find(login, R.id.etPassword), "112233");
		((EditText) find(login, R.id.etCheckCode)).setText(newImageCode(login));
		click(find(login, R.id.btnLogin));
		start(login, MyAccountMainActivity.class);
		assertTrue(((BaseApplication) RuntimeEnvironment.getApplication()).isLogin());
	}

	@Test
	public void startUpToDateOpensMain() throws Exception {
		// With walletVersion unedited, StartActivity goes straight on to Main.
		StartActivity start = launch();
		start(start, MainActivity.class);
		assertTrue(standIn.served.contains("WALLET LatestVersion"));
	}

	@Test
	public void newerVersionDownloadsOnYesAndGoesOnOrClosesOnNo() throws Exception {
		JSONObject version = standIn.data.getJSONObject("walletVersion");
		// Raises the version so the launch below offers an update; the force flag is put the same
		// way later in this test.
		version.put("version", "1.2.0");
		version.put("description", "1.2.0：修复已知问题");
		// yes: the package comes down with the progress in the notification, then Main
		StartActivity start = launch();
		UpdateVersionDialogActivity dialog = start(start, UpdateVersionDialogActivity.class);
		assertEquals("1.2.0：修复已知问题", ((TextView) find(dialog, R.id.tvHint)).getText().toString());
		click(find(dialog, R.id.tvConfirm));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		final ShadowNotificationManager notifications = shadowOf(nm);
		// The dialog screen was started for a result; its result code and intent are passed back
		// to StartActivity by hand, as answer does, without answer's isFinishing check.
		ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
		shadowOf(start).receiveResult(asked.intent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
		// posted as the download starts, before its progress comes back on the main looper
		Notification n = notifications.getNotification(18);
		final File apk = new File(Environment.getExternalStorageDirectory(), "BOCLLDOWNLOAD/BEWS.apk");
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				// Done when the file has that length and the notification has gone.
				return apk.length() == 4096 && notifications.size() == 0;
			}
		});
		// Inflates the kept content view to read the last progress text it was given.
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("100%", ((TextView) shown.findViewById(R.id.tvPro)).getText().toString());
		start(start, MainActivity.class);
		// no: goes on unless the update is forced; forced, the app closes
		start = launch();
		// Cancel without force: the dialog's result is handed back and Main follows.
		click(find(start(start, UpdateVersionDialogActivity.class), R.id.tvCancle));
		answer(start);
		start(start, MainActivity.class);
		version.put("force", "1");
		// Forced, cancel closes StartActivity and starts nothing after it.
		start = launch();
		click(find(start(start, UpdateVersionDialogActivity.class), R.id.tvCancle));
		answer(start);
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).peekNextStartedActivity());
	}

	@Test
	public void mainTabsOpenTheirScreens() throws Exception {
		MainActivity main = start(launch(), MainActivity.class);
		// The app center is the tab shown first.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AppCenterMainActivity);
		click(find(main, R.id.rabMyAccount));
		// Logged out, the account and safety tabs both show the login screen.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LoginActivty);
		click(find(main, R.id.rabFavorableMessage));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MsgCenterMainActivity);
		click(find(main, R.id.rabSafetySetting));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LoginActivty);
		// logged in (from the tab's login screen), Main's tabs open the account and safety
		logIn((LoginActivty) main.getLocalActivityManager().getCurrentActivity(), "13700137000", "246810");
		start(main, MyAccountMainActivity.class);
		// Main is launched again so that its tabs are built for the logged-in state.
		main = start(launch(), MainActivity.class);
		click(find(main, R.id.rabMyAccount));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyAccountMainActivity);
		click(find(main, R.id.rabSafetySetting));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SafetyMainActivity);
		// back asks before leaving: Main stays open behind the exit prompt
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		// message reads the exit prompt and closes it.
		assertEquals(main.getString(R.string.exit_prompt), message());
	}

	@Test
	public void rulesOfTheInputsAndTheGesture() throws Exception {
		// Only eleven digits starting with 1 pass, letters included anywhere fail.
		assertTrue(RegularCheckUtil.checkPhoneNumberLength("13700137000"));
		assertFalse(RegularCheckUtil.checkPhoneNumberLength("1370013700"));
		assertFalse(RegularCheckUtil.checkPhoneNumberLength("23700137000"));
		assertFalse(RegularCheckUtil.checkPhoneNumberLength("1370013700a"));
		// Only exactly six digits pass.
		assertTrue(RegularCheckUtil.checkMessageNumberLength("024680"));
		assertFalse(RegularCheckUtil.checkMessageNumberLength("02468"));
		assertFalse(RegularCheckUtil.checkMessageNumberLength("0246801"));
		assertFalse(RegularCheckUtil.checkMessageNumberLength("02468a"));
		LockPatternUtils lock = new LockPatternUtils(RuntimeEnvironment.getApplication());
		List<LockPatternView.Cell> diagonal = Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2));
		// Each cell becomes row * 3 + column: (0,0), (1,1), (2,2) give 0, 4, 8.
		assertEquals("048", LockPatternUtils.patternToString(diagonal));
		// -1 before any pattern is saved, 1 for the saved one, 0 for another (here its first two
		// cells).
		assertEquals(-1, lock.checkPattern(diagonal));
		lock.saveLockPattern(diagonal);
		assertEquals(1, lock.checkPattern(diagonal));
		assertEquals(0, lock.checkPattern(diagonal.subList(0, 2)));
		lock.clearLock();
		assertNull(lock.getLockPaternString());
	}

	@Test
	public void gestureSetAfterForgettingItAndAskedOnReturn() throws Exception {
		// logged in from Main's safety tab, Main again: safety, gesture, "forgot it" asks for the login
		MainActivity main = start(launch(), MainActivity.class);
		click(find(main, R.id.rabSafetySetting));
		// The safety tab's login screen is held under the id rabSafetyLogin.
		logIn((LoginActivty) main.getLocalActivityManager().getActivity("rabSafetyLogin"), "13700137000", "246810");
		start(main, MyAccountMainActivity.class);
		main = start(launch(), MainActivity.class);
		click(find(main, R.id.rabSafetySetting));
		click(find(main.getLocalActivityManager().getActivity("rabSafetySetting"), R.id.layout_gesture_modify));
		// "Forgot the gesture" on the check screen leads to the login, started from that check
		// screen (last).
		click(find(start(main, ModifyCheckGesturePwdActivity.class), R.id.tvForgetGesture));
		logIn(start(last, LoginActivty.class), "13700137000", "246810");
		// drawn twice, the same: saved; then Main
		GesturePswSetActivity set = start(last, GesturePswSetActivity.class);
		LockPatternView view = find(set, R.id.lockPatternView);
		draw(view, 0, 1, 2, 5, 8);
		// A different second pattern: the prompt asks for the same one again.
		draw(view, 0, 3, 6, 7, 8);
		assertEquals(set.getString(R.string.gesture_no_same), ((TextView) find(set, R.id.tvGesturePrompt)).getText().toString());
		draw(view, 0, 1, 2, 5, 8);
		draw(view, 0, 1, 2, 5, 8);
		// Cells 0, 1, 2, 5, 8 are saved as "01258".
		assertEquals("01258", new LockPatternUtils(set).getLockPaternString());
		start(set, MainActivity.class);
		// back from the background: the gesture; right, the check closes
		ActivityController<?> top = shown.get(shown.size() - 1);
		// Returning from the background brings up the gesture check, started from Main, which is
		// still last.
		leaveAndReturn(top);
		CheckGesturePwdActivity check = start(last, CheckGesturePwdActivity.class);
		draw((LockPatternView) find(check, R.id.lockPatternView), 0, 1, 2, 5, 8);
		assertTrue(check.isFinishing());
		// five misses: the login again, logged out, the gesture gone
		leaveAndReturn(top);
		check = start(last, CheckGesturePwdActivity.class);
		// Counts down the attempts left that the screen shows, 4 after the first miss down to 0
		// after the fifth.
		for (int i = 4; i >= 0; i--) {
			draw((LockPatternView) find(check, R.id.lockPatternView), 0, 1, 2);
			assertEquals("密码错误，还可以输入" + i + "次", ((TextView) find(check, R.id.tvUserName)).getText().toString());
		}
		// After the fifth miss a dialog comes up; its confirm leads to the login.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		start(check, LoginActivty.class);
		assertFalse(((BaseApplication) RuntimeEnvironment.getApplication()).isLogin());
		assertNull(new LockPatternUtils(check).getLockPaternString());
	}

	// ------------------------------------------------------------------ helpers

	/** Home's wallet item, logged out: the login screen. */
	private LoginActivty loginFromHome() throws Exception {
		// show records Home in shown, unlike Robolectric's plain setup.
		HomeActivity home = show(Robolectric.buildActivity(HomeActivity.class));
		click(find(home, R.id.rl_middle_item_tong));
		return start(home, LoginActivty.class);
	}

	/**
	 * StartActivity from the launcher, with its download service bound as the system would.
	 * LocalActivityManager (MainActivity's tabs) asks Robolectric's ActivityThread for a system
	 * context it lacks, only under the flag of SDK-sandbox activities: that flag is set off.
	 */
	private StartActivity launch() {
		// Set before the build, as StartActivity's launch goes on to Main's tabs and the download
		// service.
		asTheSystem();
		return show(Robolectric.buildActivity(StartActivity.class));
	}

	/**
	 * Swaps the static flag holder of Flags for a fake copy with the sandbox-context flag off,
	 * then creates DownLoadService and registers its binder, so that a bindService to that
	 * component is answered with it.
	 */
	public static void asTheSystem() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		DownLoadService service = Robolectric.setupService(DownLoadService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownLoadService.class), service.onBind(null));
	}

	private <T extends Activity> T show(ActivityController<T> c) {
		// Recorded so that leaveAndReturn can stop it later; last is then the newest screen, which
		// answer and the tests rely on.
		shown.add(c);
		last = c.setup().get();
		return c.get();
	}

	/** The user leaves the app (every screen stops) and comes back to the screen of c. */
	private void leaveAndReturn(ActivityController<?> c) {
		// Stops every recorded screen, then keeps only c as the shown one and brings it back;
		// idling runs what the return posts, such as starting the gesture check.
		for (ActivityController<?> s : shown) {
			s.pause().stop();
		}
		shown.clear();
		shown.add(c);
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the pattern through the cells (row * 3 + column) with the finger. */
	private static void draw(LockPatternView v, int... cells) {
		// Cells are squares of a third of the shorter side, centred. For a 300 x 450 view: size
		// 100, left 0, top 75, and cell 5 (row 1, column 2) is touched at x 250, y 225.
		float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float left = (v.getWidth() - size * 3) / 2, top = (v.getHeight() - size * 3) / 2;
		long t = SystemClock.uptimeMillis();
		// cells.length + 1 events: a down on the first cell, a move on each later cell, and an up
		// on the last cell again; times rise by one each step.
		for (int i = 0; i <= cells.length; i++) {
			int p = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i, action, left + size * (p % 3 + 0.5f), top + size * (p / 3 + 0.5f), 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of the screen that from started for a result (and that has finished) back to from. */
	private void answer(Activity from) throws Exception {
		// Takes the request that from made; last must be the screen that has finished with the
		// result.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		Activity done = last;
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that from asked for (checking its class), created, started and resumed. */
	private <T extends Activity> T start(final Activity from, Class<T> type) throws Exception {
		// Polls until from has started something, then pops it, so a screen started earlier and
		// not yet taken would be taken first.
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return show(Robolectric.buildActivity(type, next));
	}

	/** Types name, password (through the CCBKeyboard) and the picture's code, and logs in. */
	private void logIn(final LoginActivty login, String name, String password) throws Exception {
		((EditText) find(login, R.id.etUserName)).setText(name);
		// The password goes in through the CCBKeyboard; the name and code are set directly.
		keys(login, (EditText) find(login, R.id.etPassword), password);
		((EditText) find(login, R.id.etCheckCode)).setText(imageCode());
		click(find(login, R.id.btnLogin));
	}

	/** The code on the wallet's latest picture, once it has come. */
	private String imageCode() throws Exception {
		// The picture's code arrives after the screen asks the standIn for it, hence the wait.
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.lastCode("walletImage") != null;
			}
		});
		return standIn.lastCode("walletImage");
	}

	/** Taps the picture for a new one: its code. */
	private String newImageCode(Activity a) throws Exception {
		// Needs a code to have come already, as old is compared with equals; the wait ends when
		// the standIn hands out a different one.
		final String old = standIn.lastCode("walletImage");
		click(find(a, R.id.imageCode));
		waitFor("a new image code", new Callable<Boolean>() {
			public Boolean call() {
				return !old.equals(standIn.lastCode("walletImage"));
			}
		});
		return standIn.lastCode("walletImage");
	}

	/** The code that the phone got. */
	private String smsCode(final String phone) throws Exception {
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				// Codes sent by SMS are kept at the standIn under the phone number.
				return standIn.lastCode(phone) != null;
			}
		});
		return standIn.lastCode(phone);
	}

	/** The message of the dialog that came up (closed on reading). */
	private String message() throws Exception {
		waitFor("a message", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null;
			}
		});
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
		// The dialog's text is the first child of the confirm button's grandparent.
		String text = ((TextView) ((ViewGroup) ok.getParent().getParent()).getChildAt(0)).getText().toString();
		click(ok);
		return text;
	}

	/** Types digits on the CCBKeyboard that the field shows. */
	private static void keys(Activity a, EditText field, String digits) {
		// Clicking the field shows its keyboard; then each digit's key is looked for inside that
		// keyboard only.
		click(field);
		View keyboard = seek(a.getWindow().getDecorView(), null);
		for (char c : digits.toCharArray()) {
			click(seek(keyboard, String.valueOf(c)));
		}
	}

	/** The shown keyboard (label null) or, in it, the key with the label. */
	private static View seek(View v, String label) {
		// With no label it matches only a visible view tagged CCBKeyboard; with a label, any
		// Button showing that text, visible or not.
		if (label == null ? "CCBKeyboard".equals(v.getTag()) && v.getVisibility() == View.VISIBLE
				: v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v;
		}
		// The instanceof test in the loop's condition stops the search at views that have no
		// children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View k = seek(((ViewGroup) v).getChildAt(i), label);
			if (k != null) {
				return k;
			}
		}
		return null;
	}
}
