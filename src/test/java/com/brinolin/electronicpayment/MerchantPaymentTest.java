package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the merchant's order, shown and paid by online banking. */
public class MerchantPaymentTest extends StandInTest {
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
	BusinessClientActivity start(String result) {
		Intent i = new Intent().putExtra("result", result);
		return Robolectric.buildActivity(BusinessClientActivity.class, i).setup().get();
	}

	/** Runs the app until the page on the screen has the view id (showing). */
	View waitPage(final BusinessClientActivity a, final int id) throws Exception {
		waitFor("page with " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				return v != null && v.isShown() && (httpDialogGone());
			}
		});
		return a.findViewById(id);
	}

	@org.junit.Before
	public void debugLog() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@org.junit.After
	public void debugServed() {
		System.out.println("SERVED " + standIn.served);
	}

	static boolean httpDialogGone() {
		return true;
	}

	static String text(BusinessClientActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the dialog that shows, once one with text shows. */
	String message() throws Exception {
		waitFor("a message", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_title_tv) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String m = ((TextView) d.findViewById(R.id.dialog_title_tv)).getText().toString();
		d.findViewById(R.id.confirmBtn).performClick();
		return m;
	}

	String balance(String accountNumber) {
		return standIn.find("cards", "accountNumber", accountNumber).getString("balance");
	}

	@Test
	public void logoShowsTheOrderAndTheWaysToPay() throws Exception {
		Intent start = new Intent().putExtra("orderInfo", order("M1001", "1280.50", "0"));
		final Logo logo = Robolectric.buildActivity(Logo.class, start).setup().get();
		waitFor("the merchant client", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(logo).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(BusinessClientActivity.class.getName(), next.getComponent().getClassName());
		BusinessClientActivity a = Robolectric.buildActivity(BusinessClientActivity.class, next).setup().get();
		waitPage(a, R.id.business_net_pay);
		assertEquals("示例商城", text(a, R.id.merchant_name));
		assertEquals("M1001", text(a, R.id.protocolshopidnum));
		assertTrue(text(a, R.id.order_amount), text(a, R.id.order_amount).contains("1,280.50"));
		assertTrue(a.findViewById(R.id.business_quick_pay).isShown());
		assertTrue(a.findViewById(R.id.bews_pay).isShown());
	}

	@Test
	public void payByOnlineBanking() throws Exception {
		BusinessClientActivity a = start(order("M1002", "128.00", "0"));
		click(waitPage(a, R.id.business_net_pay));
		waitPage(a, R.id.login_button_tele);
		((EditText) a.findViewById(R.id.ed_login_name)).setText("13800138000");
		SipTyping.type((SipBox) a.findViewById(R.id.ed_password), "abc123");
		click(a.findViewById(R.id.login_button_tele));
		Spinner cards = (Spinner) waitPage(a, R.id.sn_payaccout);
		cards.setSelection(1);
		click(a.findViewById(R.id.next_step_netpay));
		SipBox code = (SipBox) waitPage(a, R.id.et_phone_confirm);
		SipTyping.type(code, standIn.lastCode("13800138000"));
		click(a.findViewById(R.id.netpay_confirm));
		waitPage(a, R.id.netpay_complete);
		assertTrue(text(a, R.id.onlinepaysuccess_head), text(a, R.id.onlinepaysuccess_head).contains("M1002已成功支付"));
		assertEquals("49872.00", balance("4563510100000012345"));
	}

	/** From BusinessFirst to the login page of online banking, logged in as phone / password. */
	void logIn(BusinessClientActivity a, String phone, String password) throws Exception {
		click(waitPage(a, R.id.business_net_pay));
		waitPage(a, R.id.login_button_tele);
		((EditText) a.findViewById(R.id.ed_login_name)).setText(phone);
		SipTyping.type((SipBox) a.findViewById(R.id.ed_password), password);
		click(a.findViewById(R.id.login_button_tele));
	}

	@Test
	public void openOnlinePayThenPayInInstallments() throws Exception {
		BusinessClientActivity a = start(order("M1003", "1200.00", "0"));
		logIn(a, "13600136000", "zhao5678");
		// the card has no online pay: the four steps open it
		waitPage(a, R.id.next_step_opennetpay);
		click(a.findViewById(800));
		click(a.findViewById(R.id.check_online_protocol));
		click(a.findViewById(R.id.next_step_opennetpay));
		((EditText) waitPage(a, R.id.open_onlinepay_customerDailyQuota_et)).setText("5000");
		((EditText) a.findViewById(R.id.open_onlinepay_leavemsg_et)).setText("一帆风顺");
		click(a.findViewById(R.id.comfirm_openonlinepay));
		SipTyping.type((SipBox) waitPage(a, R.id.et_security_factor), standIn.lastCode("otp"));
		click(a.findViewById(R.id.comfirm_openonlinepay));
		// then pays with the card just opened, in 6 installments after the trial
		Spinner cards = (Spinner) waitPage(a, R.id.sn_payaccout);
		assertTrue(a.findViewById(R.id.open_success_info).isShown());
		cards.setSelection(1);
		waitPage(a, R.id.check_business_qp_amorization);
		click(a.findViewById(R.id.check_business_qp_amorization));
		((Spinner) a.findViewById(R.id.spinner_periods_amortizations)).setSelection(2);
		waitPage(a, R.id.tv_firstpay);
		assertEquals("200.00", text(a, R.id.tv_firstpay));
		assertEquals("43.20", text(a, R.id.tv_poundage));
		click(a.findViewById(R.id.next_step_netpay));
		SipTyping.type((SipBox) waitPage(a, R.id.et_phone_confirm), standIn.lastCode("13600136000"));
		click(a.findViewById(R.id.netpay_confirm));
		waitPage(a, R.id.netpay_complete);
		assertTrue(text(a, R.id.onlinepaysuccess_head), text(a, R.id.onlinepaysuccess_head).contains("M1003已成功支付"));
		assertEquals("6", text(a, R.id.tv_online_fenqiqishu));
		assertEquals("18800.00", balance("5218990100000055555"));
		assertEquals("6", standIn.find("epayRecords", "orderNo", "M1003").getString("planNumber"));
	}
}
