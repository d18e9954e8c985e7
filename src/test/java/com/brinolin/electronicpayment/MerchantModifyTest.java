package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The merchant has the client change a signed protocol's daily limit (payType 2,
 * ModiFyProtocol), the customer logging in by card or by phone; a signing after it.
 */
public class MerchantModifyTest extends MerchantFlows {

	@Test
	public void changeTheLimitOnTheWay() throws Exception {
		// The extra pairs replace the order's merchantNo and add agrmtNo, the agreement whose
		// dailyQuota the asserts below read.
		BusinessClientActivity a = start(order("P3001", "10.00", "2", "merchantNo", "104110000001", "agrmtNo", "AP20260001"));
		click(waitPage(a, R.id.login_normal));
		enter(a, R.id.ed_login_card, "4563510100000012345");
		enter(a, R.id.ed_card_phoneno, "8000");
		enter(a, R.id.card_code_et, code("image", null));
		click(a.findViewById(R.id.login_button_normal));
		enter(a, R.id.et_paymentsethighcost_sethighcost, "5000");
		click(a.findViewById(R.id.btn_paymentsethighcost_stepone));
		click(waitPage(a, R.id.btn_phone_confirm_nocfca));
		String sms = code("13800138000", null);
		enter(a, R.id.et_phone_confirm_nocfca, sms);
		// A wrong password, one digit off the right one typed further down.
		type(a, R.id.protocolpay_pwd_val, "123457");
		click(a.findViewById(R.id.btn_pagetwo_confirm));
		assertEquals("银行卡取款密码错误", message());
		// The failed submit leaves the stored limit at its old 3000.00, not the 5000 that was
		// typed.
		assertEquals("3000.00", standIn.find("agreements", "agreementId", "AP20260001").getString("dailyQuota"));
		// the code was used: a new one, and the right password
		click(a.findViewById(R.id.btn_phone_confirm_nocfca));
		// Passing the used code as the earlier one waits until a fresh SMS code differs from it.
		enter(a, R.id.et_phone_confirm_nocfca, code("13800138000", sms));
		type(a, R.id.protocolpay_pwd_val, "123456");
		click(a.findViewById(R.id.btn_pagetwo_confirm));
		waitPage(a, R.id.btn_padpayment_sethighcostconfirm);
		assertEquals("AP20260001", text(a, R.id.protocol_id));
		// The page shows the limit with grouping, 5000 as 5,000.00, while the store keeps 5000.00.
		assertEquals("5,000.00", text(a, R.id.tv_padpaymentchangethree_sethighcost));
		assertEquals("5000.00", standIn.find("agreements", "agreementId", "AP20260001").getString("dailyQuota"));
		backByItself(a);
	}

	@Test
	public void signingByCardAfterALimitChangeByPhone() throws Exception {
		BusinessClientActivity a = start(order("P3002", "10.00", "2", "merchantNo", "104110000002", "agrmtNo", "AP20260009"));
		enter(a, R.id.ed_login_name, "13800138000");
		type(a, R.id.ed_password, "abc123");
		click(a.findViewById(R.id.login_button_tele));
		enter(a, R.id.et_paymentsethighcost_sethighcost, "1500");
		click(a.findViewById(R.id.btn_paymentsethighcost_stepone));
		waitPage(a, R.id.btn_phone_confirm);
		// Read before the click, so that the code below waits for the code this click requests,
		// not the one step one sent.
		String sent = standIn.lastCode("13800138000");
		click(a.findViewById(R.id.btn_phone_confirm));
		type(a, R.id.et_phone_confirm, code("13800138000", sent));
		click(a.findViewById(R.id.btn_pagetwo_confirm));
		waitPage(a, R.id.btn_padpayment_sethighcostconfirm);
		assertEquals("1500.00", standIn.find("agreements", "agreementId", "AP20260009").getString("dailyQuota"));
		backByItself(a);
		// the next merchant has a protocol signed and its order paid; the customer logs in by card
		String shown = standIn.lastCode("image");
		a = start(order("P3003", "256.00", "1", "merchantNo", "104110000005", "tranType", "02", "holderMerId", "ww1"));
		click(waitPage(a, R.id.login_normal));
		enter(a, R.id.ed_login_card, "6216610100000044444");
		enter(a, R.id.ed_card_phoneno, "7000");
		enter(a, R.id.card_code_et, code("image", shown));
		click(a.findViewById(R.id.login_button_normal));
		enter(a, R.id.customerDayQuota, "1000");
		click(a.findViewById(R.id.check_protocol));
		click(waitPage(a, R.id.btn_phone_confirm));
		enter(a, R.id.et_phone_confirm, code("13700137000", null));
		click(a.findViewById(R.id.protocol_nextstep));
		type(a, R.id.protocolpay_pwd_val, "444444");
		click(a.findViewById(R.id.protocol_confirmstep));
		waitPage(a, R.id.finish_protocolpay);
		assertTrue(text(a, R.id.pro_sign_title03).contains("签约成功，订单P3003支付成功"));
		// Taking the 256.00 order from the card leaves 1744.00.
		assertEquals("1744.00", balance("6216610100000044444"));
		backByItself(a);
	}
}
