package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Pay by protocol, signing it on the way (ProtocolPayLogin, ProtocolAndPay); the result
 * page goes back to the merchant by itself.
 */
public class MerchantProtocolTest extends MerchantFlows {
	static final String CARD = "6216610100000067890";

	/** An order to sign a protocol with merchant 104110000005 and pay it (tranType 02). */
	static String signAndPay(String orderNo, String amount) {
		return order(orderNo, amount, "1", "merchantNo", "104110000005", "tranType", "02", "holderMerId", "zs99");
	}

	/** Logs in by phone and fills step one: the card at position, the daily limit, the protocol agreed. */
	BusinessClientActivity stepOne(String order, int card, String limit) throws Exception {
		BusinessClientActivity a = start(order);
		enter(a, R.id.ed_login_name, "13800138000");
		type(a, R.id.ed_password, "abc123");
		click(a.findViewById(R.id.login_button_tele));
		((Spinner) waitPage(a, R.id.sn_payaccout)).setSelection(card);
		enter(a, R.id.customerDayQuota, limit);
		click(a.findViewById(R.id.check_protocol));
		click(a.findViewById(R.id.protocol_nextstep));
		return a;
	}

	/** Step two: the SMS code sent to the phone, then the result page until it goes back by itself. */
	void stepTwo(BusinessClientActivity a) throws Exception {
		waitPage(a, R.id.protocol_confirmstep);
		type(a, R.id.et_phone_confirm, standIn.lastCode("13800138000"));
		click(a.findViewById(R.id.protocol_confirmstep));
		waitPage(a, R.id.finish_protocolpay);
		backByItself(a);
	}

	@Test
	public void signAndPayByProtocol() throws Exception {
		Robolectric.buildService(RemoteClientService.class).create();
		final BusinessClientActivity a = stepOne(signAndPay("P2001", "256.00"), 2, "2000");
		// the code asked for again replaces the one that came with step two
		View get = waitPage(a, R.id.btn_phone_confirm);
		String sent = standIn.lastCode("13800138000");
		click(get);
		code("13800138000", sent);
		waitFor("the notice", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.payment_phone_code_send).startsWith("已向您");
			}
		});
		stepTwo(a);
		assertTrue(text(a, R.id.pro_sign_title03), text(a, R.id.pro_sign_title03).contains("签约成功，订单P2001支付成功"));
		JSONObject signed = standIn.find("agreements", "agreementId", text(a, R.id.procotol_agrmtNo));
		assertEquals("104110000005", signed.getString("merchantId"));
		assertEquals(CARD, signed.getString("accountNumber"));
		assertEquals("2000.00", signed.getString("dailyQuota"));
		assertEquals("7744.00", balance(CARD));
		assertEquals(signed.getString("agreementId"), standIn.find("agreementPayments", "orderNo", "P2001").getString("agreementId"));
	}

	@Test
	public void signedCardAndLimitBelowTheAmount() throws Exception {
		Robolectric.buildService(RemoteClientService.class).create();
		// the salary card has a protocol with this merchant already
		BusinessClientActivity a = stepOne(signAndPay("P2002", "256.00"), 1, "100");
		assertEquals("该银行卡已与此商户签约", message());
		((Spinner) a.findViewById(R.id.sn_payaccout)).setSelection(2);
		click(a.findViewById(R.id.protocol_nextstep));
		// signed, but the order is above the daily limit just set
		stepTwo(a);
		assertTrue(text(a, R.id.pro_sign_title03), text(a, R.id.pro_sign_title03).contains("签约成功，订单P2002支付失败"));
		assertEquals("8000.00", balance(CARD));
	}
}
