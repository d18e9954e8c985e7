package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 7: the merchant has the client change a signed protocol's daily limit (payType 2,
 * ModiFyProtocol), the customer logging in by card.
 */
public class MerchantModifyTest extends MerchantFlows {

	@Test
	public void changeTheLimitOnTheWay() throws Exception {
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
		type(a, R.id.protocolpay_pwd_val, "123457");
		click(a.findViewById(R.id.btn_pagetwo_confirm));
		assertEquals("银行卡取款密码错误", message());
		assertEquals("3000.00", standIn.find("agreements", "agreementId", "AP20260001").getString("dailyQuota"));
		// the code was used: a new one, and the right password
		click(a.findViewById(R.id.btn_phone_confirm_nocfca));
		enter(a, R.id.et_phone_confirm_nocfca, code("13800138000", sms));
		type(a, R.id.protocolpay_pwd_val, "123456");
		click(a.findViewById(R.id.btn_pagetwo_confirm));
		waitPage(a, R.id.btn_padpayment_sethighcostconfirm);
		assertEquals("AP20260001", text(a, R.id.protocol_id));
		assertEquals("5,000.00", text(a, R.id.tv_padpaymentchangethree_sethighcost));
		assertEquals("5000.00", standIn.find("agreements", "agreementId", "AP20260001").getString("dailyQuota"));
		backByItself(a);
	}
}
