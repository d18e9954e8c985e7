package com.brinolin.electronicpayment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSONObject;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the merchant-payment tests share: the merchant's order and reading the client's pages. */
public abstract class MerchantFlows extends StandInTest {
	static final String SHOP = "104110059475555";

	/** An order as a merchant hands it over (the "result" extra): its fields, payType and isBewPay. */
	static String order(String orderNo, String amount, String payType, String... more) {
		JSONObject o = new JSONObject(true);
		o.put("custTranId", "C" + orderNo);
		o.put("tranType", "01");
		o.put("merchantNo", SHOP);
		o.put("orderNo", orderNo);
		o.put("curCode", "001");
		o.put("orderAmount", amount);
		o.put("orderTime", "20261216102000");
		o.put("orderNote", "办公桌");
		o.put("orderUrl", "https://shop.example/notify");
		for (int i = 0; i < more.length; i += 2) {
			o.put(more[i], more[i + 1]);
		}
		return new JSONObject(true).fluentPut("result", o).fluentPut("payType", payType).fluentPut("isBewPay", "1").toJSONString();
	}

	/** BusinessClientActivity started with the order, as RemoteClientService starts it. */
	static BusinessClientActivity start(String result) {
		Intent i = new Intent().putExtra("result", result);
		return Robolectric.buildActivity(BusinessClientActivity.class, i).setup().get();
	}

	/** Runs the app until the page on the screen shows the view id. */
	View waitPage(final BusinessClientActivity a, final int id) throws Exception {
		waitFor("page with " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				return v != null && v.isShown();
			}
		});
		return a.findViewById(id);
	}

	static String text(BusinessClientActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the dialog that shows, once one shows; closes it with its button. */
	String message() throws Exception {
		waitFor("a message", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_title_tv) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String m = ((TextView) d.findViewById(R.id.dialog_title_tv)).getText().toString();
		click(d.findViewById(R.id.confirmBtn));
		return m;
	}

	/** Types a code or password into the SipBox of the page, through its keyboard. */
	void type(BusinessClientActivity a, int id, String text) throws Exception {
		SipBox box = (SipBox) waitPage(a, id);
		box.clearText();
		SipTyping.type(box, text);
	}

	void enter(BusinessClientActivity a, int id, String text) throws Exception {
		((EditText) waitPage(a, id)).setText(text);
	}

	/** The code sent to whom once it is another than before (null: any). */
	String code(final String whom, final String before) throws Exception {
		waitFor("a code for " + whom, new Callable<Boolean>() {
			public Boolean call() {
				String c = standIn.lastCode(whom);
				return c != null && !c.equals(before);
			}
		});
		return standIn.lastCode(whom);
	}

	/**
	 * Waits until the result page goes back to the merchant by itself (10 s), so that its timer
	 * is done before another test starts.
	 */
	void backByItself(final BusinessClientActivity a) throws Exception {
		waitFor("the automatic return to the merchant", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	String balance(String accountNumber) {
		return standIn.find("cards", "accountNumber", accountNumber).getString("balance");
	}
}
