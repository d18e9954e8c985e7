/*
 * Drives the ONLINE part of Main as a user would, using the OnlineTestBase helpers. Each test
 * opens Main logged out, picks an item of the first page and logs in. It then moves through
 * screens by waiting for a text and confirming the app's message dialogs. Finally it checks both
 * the screen and the records the standIn server holds. One-time codes are read back with
 * standIn.lastCode, so typed codes match what the server issued. Each step needs the screen the
 * previous step reached, so a step out of order makes the next waitForScreen or confirm time out.
 */
package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cfca.mobile.sip.SipBox;

/**
 * Online-banking e-payment from Home's ONLINE item, against the stand-in (users and cards in
 * data/bank.json, e-payment in data/online.json): zhangsan (13800138000 / abc123) has e-payment on
 * one card, wangwu (13700137000 / wang1234) has none.
 */
public class OnlinePaymentTest extends OnlineTestBase {
	// ------------------------------------------------------------ the jobs

	@Test
	public void opensEpaymentInSteps() throws Exception {
		open();
		choose(0);
		// This user has no e-payment, so the app asks to open it right after login.
		login("13700137000", "wang1234");
		confirm("您尚未开通手机银行支付功能，现在要开通吗？");
		waitForScreen("请选择要开通的账户");
		click(find(main, R.id.check));
		choose((ListView) find(main, R.id.cardlistview), 0);
		click(find(main, R.id.bottombtn));
		waitForScreen("日累计最高限额：");
		((EditText) find(main, R.id.et_onlinepay_loginHint)).setText("秋高气爽");
		((EditText) find(main, R.id.et_highcost_set)).setText("30000");
		// 30000 is above the highest daily limit allowed here, so next only raises the over-limit
		// message and the screen stays put for the retry with 6000.
		click(find(main, R.id.btn_next));
		confirm("自设定每日最高累计超过可设置的最高限额，请重新设置");
		((EditText) find(main, R.id.et_highcost_set)).setText("6000");
		click(find(main, R.id.btn_next));
		waitForScreen("动态口令：");
		// otherThan changes only the first digit, e.g. "123456" becomes "223456", giving a wrong
		// code of the right length.
		SipTyping.type((SipBox) find(main, R.id.ed_password), otherThan(standIn.lastCode("otp")));
		click(find(main, R.id.btn_next));
		confirm("动态口令输入错误，请重新输入");
		((SipBox) find(main, R.id.ed_password)).clearText();
		SipTyping.type((SipBox) find(main, R.id.ed_password), standIn.lastCode("otp"));
		click(find(main, R.id.btn_next));
		waitForScreen("开通成功");
		// The limit shows with grouping and two decimals, so 6000 appears as "6,000.00".
		assertTrue(screen().toString(), screen().containsAll(Arrays.asList("秋高气爽", "6,000.00")));
		assertTrue(((ListView) find(main, R.id.cardlist)).getAdapter().getItem(0).toString().endsWith("6216******4444"));
		// The server keeps the quota as a two-decimal string, "6000.00" for 6000.
		assertEquals("6000.00", standIn.find("epay", "owner", "wangwu").getString("quota"));
		assertTrue(standIn.find("epayAccounts", "accountId", "100004") != null);
	}

	@Test
	public void addsACard() throws Exception {
		open();
		choose(0);
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		clickText("＋ 添加账户");
		waitForScreen("请选择要开通的账户");
		ListView cards = find(main, R.id.lv_cardlist);
		// Only cards without e-payment are offered, and this user has e-payment on one of two
		// cards, hence one row.
		assertEquals("the card without e-payment only", 1, cards.getAdapter().getCount());
		choose(cards, 0);
		click(find(main, R.id.btn_cardlist_next));
		waitForScreen("已选账户");
		SipTyping.type((SipBox) find(main, R.id.et_openmore_code), standIn.lastCode("otp"));
		click(find(main, R.id.btn_openmorecardtwo_next));
		waitForScreen("以下账户已开通");
		click(find(main, R.id.btn_cardopened_done));
		waitForScreen("已开通账户");
		// The card that already had e-payment and the one just added are both listed.
		assertTrue(screen().containsAll(Arrays.asList("4563******2345", "6216******7890")));
	}

	@Test
	public void closesACard() throws Exception {
		open();
		choose(0);
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		final String question = "您确定要取消长城电子借记卡4563******2345的手机银行支付功能吗？这是您的最后一张开通手机银行支付功能的银行卡，取消它将同时关闭您的手机银行支付服务。";
		click(find(main, R.id.top_cancleCard));
		click(find(main, 900));
		// 取消 keeps the card; the list comes back and one tap on 关闭账户 offers the cards again
		waitFor("the question", new Callable<Boolean>() {
			public Boolean call() {
				return message(question) != null && !waiting();
			}
		});
		click(message(question).findViewById(R.id.cancelBtn));
		click(find(main, R.id.top_cancleCard));
		click(find(main, 900));
		// The second round answers the same question with confirm, so the card is really
		// cancelled.
		confirm(question);
		confirm("您的账户长城电子借记卡4563******2345已取消手机银行支付功能！您已同时关闭手机银行支付服务！");
		waitForScreen("我的手机银行支付");
		// Cancelling the last card removes both its account link and the user's e-payment record.
		assertNull(standIn.find("epayAccounts", "accountId", "100001"));
		assertNull(standIn.find("epay", "owner", "zhangsan"));
	}

	@Test
	public void changesTheLimit() throws Exception {
		open();
		choose(0);
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		click(find(main, R.id.image_edit));
		// The edit icon opens a popup window, so its change button is found through the latest
		// popup rather than in Main.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_change));
		waitForScreen("新自设日累计限额：");
		assertTrue(screen().contains("3,000.00"));
		EditText limit = find(main, R.id.et_paymentsethighcost_sethighcost);
		limit.setText("0");
		click(find(main, R.id.btn_paymentsethighcost_stepone));
		// A limit of 0 is refused before the code step.
		confirm("自设每日累计限额不能为0，请重新输入");
		limit.setText("20000.01");
		click(find(main, R.id.btn_paymentsethighcost_stepone));
		// 20000.01 is one cent above 20000 and is refused as over the allowed maximum.
		confirm("自设每日累计限额超过可设置的最高限额");
		limit.setText("8000");
		click(find(main, R.id.btn_paymentsethighcost_stepone));
		waitForScreen("动态口令：");
		SipTyping.type((SipBox) find(main, R.id.et_pagetwo_code), standIn.lastCode("otp"));
		click(find(main, R.id.btn_next));
		waitForScreen("限额修改成功");
		assertTrue(screen().contains("8,000.00"));
		// The new limit 8000 is stored as "8000.00".
		assertEquals("8000.00", standIn.find("epay", "owner", "zhangsan").getString("quota"));
	}

	@Test
	public void changesThePassword() throws Exception {
		// The bank asks this user for a new password at login.
		standIn.find("users", "loginName", "zhangsan").put("loginStatus", "1");
		open();
		choose(0);
		login("13800138000", "abc123");
		waitForScreen("确认新密码：");
		SipTyping.type((SipBox) find(main, R.id.old_pwd), "abc123");
		SipTyping.type((SipBox) find(main, R.id.new_pwd), "abcd5678");
		// The confirmation differs from the new password in its last character, so next raises the
		// mismatch message.
		SipTyping.type((SipBox) find(main, R.id.sure_pwd), "abcd5679");
		click(find(main, R.id.next));
		confirm("两次输入的新密码不一致");
		((SipBox) find(main, R.id.sure_pwd)).clearText();
		SipTyping.type((SipBox) find(main, R.id.sure_pwd), "abcd5678");
		click(find(main, R.id.next));
		waitForScreen("密码修改成功");
		JSONObject user = standIn.find("users", "loginName", "zhangsan");
		assertEquals("abcd5678", user.getString("password"));
		assertEquals("0", user.getString("loginStatus"));
		click(find(main, R.id.complish));
		waitForScreen("已开通账户");
	}

	@Test
	public void queriesRecordsWithDetail() throws Exception {
		open();
		choose(2);
		login("13800138000", "abc123");
		waitForScreen("最近三月");
		// The last three days by default.
		assertEquals("2026/12/14", ((TextView) find(main, R.id.btn_quickpay_query_startDate)).getText().toString());
		// tap waits first, as the query button ignores a quick second tap.
		tap(R.id.btn_quickpay_query_query);
		waitFor("the records", new Callable<Boolean>() {
			public Boolean call() {
				return rows().size() == 2;
			}
		});
		assertTrue(rows().get(1).toString(), rows().get(1).containsAll(Arrays.asList("2026/12/14 09:05:33", "M20261214017", "京华电器")));
		ListView list = find(main, R.id.list_quickpay_query_view);
		// Position 1 is the second row, the one checked above.
		list.performItemClick(null, 1, 1);
		waitForScreen("京华电器");
		assertTrue(screen().toString(), screen().containsAll(Arrays.asList("M20261214017", "100198", "长城电子借记卡4563******2345",
				"人民币元", "2,399.00", "冰箱", "成功", "经典风格网银", "6", "399.00", "400.00", "12.00")));
		click(find(main, R.id.btn_padpay_order_detail_back));
		waitForScreen("最近三月");
		// A month back reaches one more record than the default range: three rows.
		tap(R.id.btn_quickpay_query_lastMonth);
		waitFor("a month's records", new Callable<Boolean>() {
			public Boolean call() {
				return rows().size() == 3;
			}
		});
	}

	@Test
	public void logsOutWithQuitAndBack() throws Exception {
		open();
		choose(0);
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		quit();
		// After logging out, the quit button is hidden.
		assertEquals(View.GONE, find(main, R.id.btn_bottom_right_quit).getVisibility());
		choose(0);
		waitForScreen("登录");
		// Back from the first page logs out and closes.
		login("13800138000", "abc123");
		waitForScreen("已开通账户");
		// The first back leaves the accounts for the first page; the second finishes Main, which
		// clears the online login and the cookies.
		back();
		waitForScreen("我的手机银行支付");
		back();
		assertTrue(main.isFinishing());
		assertFalse(DataCenter.getInstance().isOnlineLogin());
		assertTrue(BaseControler.isCookieEmpty());
	}

	// ------------------------------------------------------------ the rules

	@Test
	public void loginChecksFieldsPasswordAndCode() throws Exception {
		open();
		choose(0);
		waitForScreen("登录");
		// An empty phone number is refused first.
		click(find(main, R.id.login_button_tele));
		confirm("请输入手机号码");
		((EditText) find(main, R.id.ed_login_phone)).setText("1380013800");
		SipTyping.type((SipBox) find(main, R.id.ed_password_phone), "abc124");
		// the screen moves up out of the keyboard's way
		assertTrue(find(main, R.id.main).getScrollY() > 0);
		click(find(main, R.id.login_button_tele));
		// Ten digits fail the eleven-digit check.
		confirm("手机号码格式有误，应为11位数字");
		((EditText) find(main, R.id.ed_login_phone)).setText("13800138000");
		click(find(main, R.id.login_button_tele));
		// The number is right but the password abc124 is wrong; imageCode still types the right
		// image code, so the bank's reply is the login error.
		String code = imageCode();
		confirm("登录名或密码错误，请重新输入");
		// The picture refreshes after a failed login; waiting for a new code keeps lastCode from
		// returning the old one.
		waitForNewCode(code);
		code = standIn.lastCode("image");
		((EditText) find(main, R.id.imagecode_edit_text)).setText(otherThan(code));
		SipBox password = find(main, R.id.ed_password_phone);
		password.clearText();
		SipTyping.type(password, "abc123");
		click(find(main, R.id.login_button_tele));
		waitFor("the bank's message", new Callable<Boolean>() {
			public Boolean call() {
				return message("图形验证码输入错误，请重新输入") != null;
			}
		});
		// A wrong image code also brings a new picture, and the next imageCode types that fresh
		// code.
		waitForNewCode(code);
		confirm("图形验证码输入错误，请重新输入");
		click(find(main, R.id.login_button_tele));
		imageCode();
		waitForScreen("已开通账户");
	}

	@Test
	public void queryVersionMayNotPay() throws Exception {
		open();
		choose(0);
		login("13900139000", "qwe789");
		// This user has the query version, which may not pay.
		confirm("查询版手机银行不支持支付，请开通理财版或贵宾版手机银行");
		// The check that e-payment is open is never sent: served lists the requests the server
		// answered.
		assertFalse(standIn.served.contains("BII PsnEpayIsOpenOnlinePayment"));
	}

	@Test
	public void queryChecksTheDateRange() throws Exception {
		open();
		choose(2);
		login("13800138000", "abc123");
		waitForScreen("最近三月");
		// This start date makes the range longer than three months.
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 8, 15);
		tap(R.id.btn_quickpay_query_query);
		confirm("查询的日期范围最长为3个月，请修改");
		// An end date after the current date is refused.
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 12, 17);
		tap(R.id.btn_quickpay_query_query);
		confirm("查询截止日期不能晚于当前日期");
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 12, 16);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 12, 15);
		tap(R.id.btn_quickpay_query_query);
		// A start date later than the end date is refused.
		confirm("起始日期不能晚于结束日期");
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 12, 2);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 12, 13);
		tap(R.id.btn_quickpay_query_query);
		confirm("对不起，未找到符合条件的交易记录");
		// A valid range with no records leaves the list empty.
		assertEquals(0, rows().size());
	}
}
