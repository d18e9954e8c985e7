package com.brinolin.electronicpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.widget.WaittingDialog;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cfca.mobile.sip.SipBox;

/** What the online-payment tests do as the user: open the ONLINE part, log in, read screens and messages. */
public abstract class OnlineTestBase extends StandInTest {
	protected Main main;

	/** Main as Home's ONLINE item starts it, logged out (the app's statics outlive a test). */
	protected void open() throws Exception {
		DataCenter.getInstance().setOnlineLogin(false);
		BaseControler.logout();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Main.class).setType("ONLINE");
		main = Robolectric.buildActivity(Main.class, i).setup().get();
		waitForScreen("我的手机银行支付");
	}

	/** An item of the first page: 0 我的手机银行支付, 1 开通/关闭支付服务, 2 支付交易查询. */
	protected void choose(int item) {
		choose((ListView) find(main, R.id.list), item);
	}

	/** Name, password and login, then the image code that the bank asks for. */
	protected void login(String name, String password) throws Exception {
		waitForScreen("登录");
		((EditText) find(main, R.id.ed_login_phone)).setText(name);
		SipTyping.type((SipBox) find(main, R.id.ed_password_phone), password);
		click(find(main, R.id.login_button_tele));
		imageCode();
	}

	/** Waits for the picture, types its code and logs in; gives the code. */
	protected String imageCode() throws Exception {
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return find(main, R.id.phoneusercode).getVisibility() == View.VISIBLE && !waiting();
			}
		});
		String code = standIn.lastCode("image");
		((EditText) find(main, R.id.imagecode_edit_text)).setText(code);
		click(find(main, R.id.login_button_tele));
		return code;
	}

	protected void waitForNewCode(final String code) throws Exception {
		waitFor("a new picture", new Callable<Boolean>() {
			public Boolean call() {
				return !code.equals(standIn.lastCode("image"));
			}
		});
	}

	protected void quit() throws Exception {
		click(find(main, R.id.btn_bottom_right_quit));
		confirm("确定要退出登录？");
		waitForScreen("我的手机银行支付");
	}

	protected void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A tap a while after the last one (the query buttons ignore a second tap within half a second). */
	protected void tap(int button) throws InterruptedException {
		Thread.sleep(600);
		click(find(main, button));
	}

	/** Picks a date with the button's date picker. */
	protected void pickDate(int button, int year, int month, int day) {
		click(find(main, button));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** A code of the same length that is not the one given. */
	protected static String otherThan(String code) {
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}

	/** The texts of each row that the record list shows. */
	protected List<List<String>> rows() {
		ListView list = find(main, R.id.list_quickpay_query_view);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	protected List<String> screen() {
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

	/** Clicks the view that shows this text (or its clickable parent). */
	protected void clickText(String text) {
		View v = withText(find(main, R.id.container), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	protected static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected void waitForScreen(final String text) throws Exception {
		try {
			waitFor("the screen to show " + text, new Callable<Boolean>() {
				public Boolean call() {
					return screen().contains(text) && !waiting();
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", it shows " + screen() + shownMessages() + " after " + standIn.served);
		}
	}

	protected static List<String> shownMessages() {
		List<String> shown = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.addAll(texts(d.getWindow().getDecorView()));
			}
		}
		return shown;
	}

	/** Whether a wait dialog of the app shows. */
	protected static boolean waiting() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof WaittingDialog) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the app's message dialog with this text, then confirms it. */
	protected void confirm(final String message) throws Exception {
		try {
			waitFor("the message " + message, new Callable<Boolean>() {
				public Boolean call() {
					return message(message) != null && !waiting();
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", it shows " + screen() + shownMessages() + " after " + standIn.served);
		}
		click(message(message).findViewById(R.id.confirmBtn));
	}

	protected static Dialog message(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = d.isShowing() ? (TextView) d.findViewById(R.id.dialog_title_tv) : null;
			if (tv != null && message.equals(tv.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	/** Clicks a row of a list as the user does. */
	protected static void choose(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
