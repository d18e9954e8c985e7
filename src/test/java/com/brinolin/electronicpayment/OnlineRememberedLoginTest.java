package com.brinolin.electronicpayment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cfca.mobile.sip.SipBox;

import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Log in: the number is remembered when asked. A class of its own, as the login view keeps
 * the preferences of the first application it saw.
 */
public class OnlineRememberedLoginTest extends OnlineTestBase {
	@Test
	public void logsInRemembered() throws Exception {
		open();
		choose(0);
		waitForScreen("登录");
		click(find(main, R.id.checkBox_rememberphone));
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		List<String> shown = screen();
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("春暖花开", "3,000.00", "5,000.00", "20,000.00", "4563******2345")));
		assertFalse(shown.contains("6216******7890"));
		// Logged out, the login shows the remembered number, masked, and logs in with it.
		quit();
		choose(0);
		waitForScreen("138****8000");
		SipTyping.type((SipBox) find(main, R.id.ed_password_phone), "abc123");
		click(find(main, R.id.login_button_tele));
		imageCode();
		waitForScreen("已开通账户");
	}
}
