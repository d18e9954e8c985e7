package com.sybelia.bews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.HomeActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet account's and pay's tests start logged in as the seed user 赵六 (13600136000, pay
 * password 135246, balance 320.50, bills in Oct to Dec 2026), from Home's wallet item.
 */
public abstract class LoggedInWallet extends StandInTest {
	protected static final String PHONE = "13600136000";
	protected static final String PAY_PASSWORD = "135246";

	/** Home -> wallet -> LoginActivty, logged in: the account screen it opens. */
	protected MyAccountMainActivity logIn() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(find(home, R.id.rl_middle_item_tong));
		LoginActivty login = start(home, LoginActivty.class);
		((EditText) find(login, R.id.etUserName)).setText(PHONE);
		keys(login, (EditText) find(login, R.id.etPassword), PAY_PASSWORD);
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.lastCode("walletImage") != null;
			}
		});
		((EditText) find(login, R.id.etCheckCode)).setText(standIn.lastCode("walletImage"));
		click(find(login, R.id.btnLogin));
		return start(login, MyAccountMainActivity.class);
	}

	/** Starts the activity that from asked for (checking its class), created, started and resumed. */
	protected <T extends Activity> T start(final Activity from, Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** The intent that from (null: a service, the application) started next, for its class type. */
	protected Intent next(Activity from, Class<?> type) throws Exception {
		final ShadowContextWrapper started = from == null ? shadowOf(RuntimeEnvironment.getApplication()) : shadowOf(from);
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return started.peekNextStartedActivity() != null;
			}
		});
		Intent next = started.getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits until the text view shows text. */
	protected void waitForText(final TextView view, final String text) throws Exception {
		waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** The message of the wallet's message box once one shows (DialogManager's), closing it. */
	protected String message() throws Exception {
		waitFor("a message", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String text = ((TextView) ((ViewGroup) d.findViewById(R.id.btn_confirm).getParent().getParent()).getChildAt(0))
				.getText().toString();
		click(d.findViewById(R.id.btn_confirm));
		return text;
	}

	/** Waits for a toast with this text. */
	protected void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The seed user's state at the stand-in. */
	protected JSONObject user(String phone) {
		return standIn.find("walletUsers", "phone", phone);
	}

	/** Types digits on the CCBKeyboard that the field shows. */
	protected static void keys(Activity a, EditText field, String digits) {
		click(field);
		View keyboard = view(a.getWindow().getDecorView(), "CCBKeyboard", null);
		for (char c : digits.toCharArray()) {
			click(view(keyboard, null, String.valueOf(c)));
		}
	}

	/** The first visible view below v with this tag, or the first button with this text. */
	protected static View view(View v, String tag, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (tag != null ? tag.equals(v.getTag())
				: v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View k = view(((ViewGroup) v).getChildAt(i), tag, text);
				if (k != null) {
					return k;
				}
			}
		}
		return null;
	}
}
