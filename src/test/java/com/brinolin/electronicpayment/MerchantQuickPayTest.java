package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brinolin.electronicpayment.dataCenter.DataCenter;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Pay by quick pay, opening it first for a card that lacks it (BusinessQuickpayOpen). */
public class MerchantQuickPayTest extends MerchantFlows {

	/** From BusinessFirst through the quick pay login: card, the phone's last four digits, image code. */
	BusinessClientActivity logIn(String order, String card, String phone4) throws Exception {
		BusinessClientActivity a = start(order);
		click(waitPage(a, R.id.business_quick_pay));
		// typed through the input method, so the field's input type decides what it takes
		((EditText) waitPage(a, R.id.business_quickpay_login_cardname)).onCreateInputConnection(new EditorInfo()).commitText(card, 1);
		enter(a, R.id.business_quickpay_login_phone4, phone4);
		enter(a, R.id.business_quickpay_login_picture, code("image", null));
		click(a.findViewById(R.id.business_quickpay_btn_login));
		return a;
	}

	@Test
	public void payByQuickPay() throws Exception {
		// the card's quick pay alias logs in as its number does
		BusinessClientActivity a = logIn(order("Q4001", "300.00", "0"), "储蓄快付", "8000");
		click(waitPage(a, R.id.btn_business_qb_commit_getCode));
		type(a, R.id.sip_business_qb_commit_tradeCode, code("13800138000", null));
		click(a.findViewById(R.id.btn_business_qb_commit_next));
		waitPage(a, R.id.btn_business_qb_commit_complete_2);
		assertTrue(text(a, R.id.text_business_qb_submit_success).contains("订单号Q4001已成功支付"));
		assertEquals("7700.00", balance("6216610100000067890"));
		assertEquals("1", standIn.find("merchantOrders", "orderNo", "Q4001").getString("status"));
		backByItself(a);
	}

	@Test
	public void openQuickPayOnTheWay() throws Exception {
		BusinessClientActivity a = logIn(order("Q4002", "150.00", "0"), "6216610100000044444", "7000");
		enter(a, R.id.open_edt_message, "吉祥如意");
		click(waitPage(a, R.id.btn_business_qb_commit_getCode));
		type(a, R.id.sip_business_qb_open_one_smc, code("13700137000", null));
		click(a.findViewById(R.id.check_quickpay_open1));
		click(a.findViewById(R.id.open_btn_next_one));
		type(a, R.id.sip_business_qb_open_two_password, "444445");
		final String usedToken = DataCenter.getInstance().getToken();
		click(a.findViewById(R.id.btn_open2_confirm));
		assertEquals("银行卡取款密码错误", message());
		// the failed submit used up the token: the app fetches a new one before the next try
		waitFor("a new token", new Callable<Boolean>() {
			public Boolean call() {
				return !usedToken.equals(DataCenter.getInstance().getToken());
			}
		});
		type(a, R.id.sip_business_qb_open_two_password, "444444");
		click(a.findViewById(R.id.btn_open2_confirm));
		waitPage(a, R.id.btn_business_qb_commit_complete_2);
		assertTrue(text(a, R.id.text_business_qb_submit_success).contains("快捷支付已开通，订单号Q4002已成功支付"));
		assertEquals("1850.00", balance("6216610100000044444"));
		assertEquals("吉祥如意", standIn.find("cards", "accountNumber", "6216610100000044444").getString("cpayHintInfo"));
		backByItself(a);
	}
}
