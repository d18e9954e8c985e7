package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.business.online.OpenOnlinePayOne;
import com.sybelia.bews.payplug.PayLoginActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The merchant's order, shown, and paid by online banking (opening online pay on the way). */
public class MerchantPaymentTest extends MerchantFlows {

	@Test
	public void logoShowsTheOrderAndTheWaysToPay() throws Exception {
		// Logo takes the order under orderInfo, not result, and starts the client; the test then
		// builds that activity itself from the intent it captures.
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
		// The amount is shown with grouping, 1280.50 as 1,280.50; the first argument gives the
		// actual text if the check fails.
		assertTrue(text(a, R.id.order_amount), text(a, R.id.order_amount).contains("1,280.50"));
		assertTrue(a.findViewById(R.id.business_quick_pay).isShown());
		assertTrue(a.findViewById(R.id.bews_pay).isShown());
		// quitting a client that Logo started: no merchant app waits for the result
		click(a.findViewById(R.id.top_cancle));
		click(waitForDialog().findViewById(R.id.confirmBtn));
		assertTrue(a.isFinishing());
	}

	@Test
	public void walletChoiceOpensTheWalletsPayLogin() throws Exception {
		BusinessClientActivity a = start(order("M1005", "30.00", "0"));
		click(waitPage(a, R.id.bews_pay));
		final BusinessClientActivity client = a;
		waitFor("the wallet's pay login", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(client).peekNextStartedActivity() != null;
			}
		});
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(PayLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("示例商城", login.getStringExtra("merchantName"));
		JSONObject order = standIn.find("walletOrders", "transNumber", login.getStringExtra("transNumber"));
		assertEquals("M1005", order.getString("orderNo"));
		assertEquals("30.00", order.getString("orderAmount"));
	}

	@Test
	public void payByOnlineBanking() throws Exception {
		BusinessClientActivity a = start(order("M1002", "128.00", "0"));
		logIn(a, "13800138000", "abc123");
		Spinner cards = (Spinner) waitPage(a, R.id.sn_payaccout);
		// Once logged in, the client shows its quit button.
		assertEquals(View.VISIBLE, a.btn_quit.getVisibility());
		// Chooses the card at position 1 of the accounts spinner before going on.
		cards.setSelection(1);
		click(a.findViewById(R.id.next_step_netpay));
		waitPage(a, R.id.et_phone_confirm);
		type(a, R.id.et_phone_confirm, standIn.lastCode("13800138000"));
		click(a.findViewById(R.id.netpay_confirm));
		waitPage(a, R.id.netpay_complete);
		assertTrue(text(a, R.id.onlinepaysuccess_head), text(a, R.id.onlinepaysuccess_head).contains("M1002已成功支付"));
		assertEquals("128.00", standIn.find("epayRecords", "orderNo", "M1002").getString("amount"));
		backByItself(a);
		assertEquals("49872.00", balance("4563510100000012345"));
	}


	@Test
	public void openOnlinePayThenPayInInstallments() throws Exception {
		BusinessClientActivity a = start(order("M1003", "1200.00", "0"));
		logIn(a, "13600136000", "zhao5678");
		// the card has no online pay: the four steps open it
		waitPage(a, R.id.next_step_opennetpay);
		// The view with id 800 is the first card row of step one; the card test below shows that
		// ids 800 and 801 each hold an iv_card_checked mark.
		click(a.findViewById(800));
		click(a.findViewById(R.id.check_online_protocol));
		click(a.findViewById(R.id.next_step_opennetpay));
		enter(a, R.id.open_onlinepay_customerDailyQuota_et, "5000");
		enter(a, R.id.open_onlinepay_leavemsg_et, "一帆风顺");
		click(a.findViewById(R.id.comfirm_openonlinepay));
		waitPage(a, R.id.et_security_factor);
		// an empty code is asked for and not sent
		click(a.findViewById(R.id.comfirm_openonlinepay));
		assertEquals("请输入动态口令牌上的6位数字", message());
		type(a, R.id.et_security_factor, standIn.lastCode("otp"));
		click(a.findViewById(R.id.comfirm_openonlinepay));
		// then pays with the card just opened, in 6 installments after the trial
		Spinner cards = (Spinner) waitPage(a, R.id.sn_payaccout);
		// open_success_info confirms the opening on the same page as the account choice.
		assertTrue(a.findViewById(R.id.open_success_info).isShown());
		cards.setSelection(1);
		waitPage(a, R.id.check_business_qp_amorization);
		click(a.findViewById(R.id.check_business_qp_amorization));
		((Spinner) a.findViewById(R.id.spinner_periods_amortizations)).setSelection(2);
		waitPage(a, R.id.tv_firstpay);
		// Position 2 of the periods spinner is 6 installments, so the first payment is 1200.00 / 6
		// = 200.00.
		assertEquals("200.00", text(a, R.id.tv_firstpay));
		assertEquals("43.20", text(a, R.id.tv_poundage));
		click(a.findViewById(R.id.next_step_netpay));
		waitPage(a, R.id.et_phone_confirm);
		type(a, R.id.et_phone_confirm, standIn.lastCode("13600136000"));
		click(a.findViewById(R.id.netpay_confirm));
		waitPage(a, R.id.netpay_complete);
		assertTrue(text(a, R.id.onlinepaysuccess_head), text(a, R.id.onlinepaysuccess_head).contains("M1003已成功支付"));
		assertEquals("6", text(a, R.id.tv_online_fenqiqishu));
		assertEquals("18800.00", balance("5218990100000055555"));
		assertEquals("6", standIn.find("epayRecords", "orderNo", "M1003").getString("planNumber"));
		assertEquals(1, Collections.frequency(standIn.served, "BII PsnEpayOpenOnlineServiceFull"));
		backByItself(a);
	}

	@Test
	public void openOnlinePayStepOneShowsOnlyTheCardsLeftChosen() throws Exception {
		// as in a new process: no choice is kept from another test's order
		ReflectionHelpers.<List<Integer>>getStaticField(OpenOnlinePayOne.class, "selectedIndex").clear();
		// A clone of this customer's card with a new accountId and number gives step one two cards
		// to choose from.
		JSONObject second = (JSONObject) standIn.find("cards", "accountNumber", "5218990100000055555").clone();
		standIn.list("cards").add(second.fluentPut("accountId", "100006").fluentPut("accountNumber", "5218990100000066666"));
		BusinessClientActivity a = start(order("M1006", "12.00", "0"));
		logIn(a, "13600136000", "zhao5678");
		waitPage(a, R.id.next_step_opennetpay);
		// Clicking 800 twice leaves it unchosen; 801 is clicked once, so only 801 stays chosen.
		click(a.findViewById(800));
		click(a.findViewById(800));
		click(a.findViewById(801));
		click(a.findViewById(R.id.check_online_protocol));
		click(a.findViewById(R.id.next_step_opennetpay));
		// Going back from step two to step one must rebuild the rows from the choice that was
		// kept.
		click(waitPage(a, R.id.before_step_openonlinepay));
		waitPage(a, R.id.next_step_opennetpay);
		// An unchosen row hides its mark as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, a.findViewById(800).findViewById(R.id.iv_card_checked).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(801).findViewById(R.id.iv_card_checked).getVisibility());
	}

	@Test
	public void wrongPasswordWrongCodeAndTooLittleMoney() throws Exception {
		// Lowers the balance below the 128.00 order, so that the payment fails for lack of funds.
		standIn.find("cards", "accountNumber", "4563510100000012345").put("balance", "100.00");
		BusinessClientActivity a = start(order("M1004", "128.00", "0"));
		logIn(a, "13800138000", "abc124");
		// Read before the failed login, so that the code of the new picture can be told apart from
		// it.
		String shown = standIn.lastCode("image");
		assertEquals("登录名或密码错误，请重新输入", message());
		// the image code is asked from now on, with a new picture
		waitPage(a, R.id.imagecode_edit_text);
		type(a, R.id.ed_password, "abc123");
		enter(a, R.id.imagecode_edit_text, code("image", shown));
		click(a.findViewById(R.id.login_button_tele));
		((Spinner) waitPage(a, R.id.sn_payaccout)).setSelection(1);
		click(a.findViewById(R.id.next_step_netpay));
		// A wrong SMS code.
		type(a, R.id.et_phone_confirm, "000000");
		final String usedToken = DataCenter.getInstance().getToken();
		click(a.findViewById(R.id.netpay_confirm));
		assertEquals("手机交易码错误，请重新输入", message());
		// the failed submit used up the token: the app fetches a new one before the next try
		waitFor("a new token", new Callable<Boolean>() {
			public Boolean call() {
				return !usedToken.equals(DataCenter.getInstance().getToken());
			}
		});
		waitPage(a, R.id.et_phone_confirm);
		type(a, R.id.et_phone_confirm, standIn.lastCode("13800138000"));
		click(a.findViewById(R.id.netpay_confirm));
		waitPage(a, R.id.netpay_complete);
		assertTrue(text(a, R.id.onlinepaysuccess_head), text(a, R.id.onlinepaysuccess_head).contains("M1004支付失败！账户余额不足"));
		// The failed payment leaves the lowered balance untouched.
		assertEquals("100.00", balance("4563510100000012345"));
		backByItself(a);
	}

	/** From BusinessFirst through the login page of online banking, with phone and password. */
	void logIn(BusinessClientActivity a, String phone, String password) throws Exception {
		click(waitPage(a, R.id.business_net_pay));
		enter(a, R.id.ed_login_name, phone);
		// Waits until the login page has its image code; the code is not typed, because the phone
		// login asks for it only after a login has failed.
		code("image", null);
		type(a, R.id.ed_password, password);
		click(a.findViewById(R.id.login_button_tele));
	}
}
