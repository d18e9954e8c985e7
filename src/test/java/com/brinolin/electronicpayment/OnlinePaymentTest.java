package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cfca.mobile.sip.SipBox;

/** Job 3: online-banking e-payment from Home's ONLINE item, against the stand-in. */
public class OnlinePaymentTest extends StandInTest {
	private Main main;

	/** Main as Home's ONLINE item starts it. */
	private Main open() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Main.class).setType("ONLINE");
		main = Robolectric.buildActivity(Main.class, i).setup().get();
		waitForScreen("我的手机银行支付");
		return main;
	}

	private List<String> screen() {
		return texts(find(main, R.id.container));
	}

	/** The texts of the visible views under v, in order: what the screen shows. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private void waitForScreen(final String text) throws Exception {
		try {
			waitFor("the screen to show " + text, new Callable<Boolean>() {
				public Boolean call() {
					return screen().contains(text) && !waiting();
				}
			});
		} catch (AssertionError e) {
			List<String> shown = new ArrayList<String>();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				shown.addAll(d.isShowing() ? texts(d.getWindow().getDecorView()) : new ArrayList<String>());
			}
			throw new AssertionError(e.getMessage() + ", it shows " + screen() + shown + " after " + standIn.served);
		}
	}

	/** Whether a wait dialog of the app shows. */
	private static boolean waiting() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof com.brinolin.electronicpayment.widget.WaittingDialog) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the app's message dialog with this text, then confirms it. */
	private void confirm(final String message) throws Exception {
		waitFor("the message " + message, new Callable<Boolean>() {
			public Boolean call() {
				return message(message) != null;
			}
		});
		click(message(message).findViewById(R.id.confirmBtn));
	}

	private static Dialog message(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = d.isShowing() ? (TextView) d.findViewById(R.id.dialog_title_tv) : null;
			if (tv != null && message.equals(tv.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	/** Clicks a row of a list as the user does. */
	private static void choose(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
	}

	/** The first item (我的手机银行支付) up to the login, then the name, password and image code. */
	private void login(String name, String password) throws Exception {
		choose((ListView) find(main, R.id.list), 0);
		waitForScreen("登录");
		((EditText) find(main, R.id.ed_login_phone)).setText(name);
		SipTyping.type((SipBox) find(main, R.id.ed_password_phone), password);
		click(find(main, R.id.login_button_tele));
		// The bank asks for the image code: the picture shows, and its code is typed.
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return find(main, R.id.phoneusercode).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) find(main, R.id.imagecode_edit_text)).setText(standIn.lastCode("image"));
		click(find(main, R.id.login_button_tele));
	}

	@Test
	public void logsIn() throws Exception {
		open();
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		System.out.println(screen());
		System.out.println(standIn.served);
	}
}
