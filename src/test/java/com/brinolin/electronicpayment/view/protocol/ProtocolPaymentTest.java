/*
 * Drives the protocol payment module end to end. open() starts Main from HomeActivity's PRO item
 * and taps a menu row; then a phone login, or a card login followed by smsLogin, leads to the
 * signed protocols, the signing steps or the record query. Almost every step goes through view(),
 * which waits until the view exists and is shown, so each test reads as a user's sequence of taps.
 * Codes a user would read from a picture or an SMS come from standIn.lastCode, and results are
 * checked on screen and in the agreement and user records standIn keeps.
 */
package com.brinolin.electronicpayment.view.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.HomeActivity;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Protocol payment: Home's PRO item, the protocol menu, a phone or a card login, then each service. */
public class ProtocolPaymentTest extends StandInTest {
	/**
	 * The phone number the test cards are reserved to; lastCode(PHONE) is the SMS code last sent
	 * to it.
	 */
	static final String PHONE = "13800138000";
	/**
	 * Set by open(); all view lookups go through this activity.
	 */
	Main main;

	/** Home's PRO item opens Main with its intent; then the menu row (0 mine, 1 sign, 2 records). */
	void open(int row) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home.findViewById(R.id.rl_middle_item_pro));
		Intent pro = shadowOf(home).getNextStartedActivity();
		main = Robolectric.buildActivity(Main.class, pro).setup().get();
		// The menu is the first list Main shows; the row picks the service.
		item((ListView) view(R.id.list), row);
	}

	/** A phone login: number and password, then the image code the server asks for. */
	void login(String phone, String password) throws Exception {
		((EditText) view(R.id.ed_login_phone)).setText(phone);
		// view() waits for the box to show, and clearText keeps a retried login from appending to
		// the earlier password.
		SipBox box = view(R.id.ed_password_phone);
		box.clearText();
		SipTyping.type(box, password);
		// The wait below compares with !=, by reference, so any new code string that standIn
		// records ends it.
		final String shown = standIn.lastCode("image");
		click(view(R.id.login_button_tele));
		waitFor("a new image code", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.lastCode("image") != shown && main.findViewById(R.id.phoneusercode).isShown();
			}
		});
		((EditText) view(R.id.imagecode_edit_text)).setText(standIn.lastCode("image"));
		click(view(R.id.login_button_tele));
	}

	/** A card login: card number, the phone's last four digits, the image code, then the SMS code. */
	void cardLogin(String card, String last4) throws Exception {
		// Before the card screen is built, findViewById may return null, hence the null check
		// ahead of isShown.
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.cardusercode) != null && main.findViewById(R.id.cardusercode).isShown();
			}
		});
		((EditText) view(R.id.ed_login_card)).setText(card);
		((EditText) view(R.id.ed_card_phoneno)).setText(last4);
		((EditText) view(R.id.card_code_et)).setText(standIn.lastCode("image"));
		click(view(R.id.login_button_normal));
	}

	/**
	 * Waits for the SMS code field of the card login's second step.
	 */
	void smsLogin() throws Exception {
		view(R.id.quickpay_pwd_val);
		// Pressing cardusercode on this step requests the SMS code; the sent notice shows after
		// it.
		click(view(R.id.cardusercode));
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.payment_phone_code_send).isShown();
			}
		});
		((EditText) view(R.id.quickpay_pwd_val)).setText(standIn.lastCode(PHONE));
		click(view(R.id.quickpay_step_two_confirm));
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(final int id) throws Exception {
		// On timeout the message names the view by its resource entry name.
		waitFor("view " + main.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				View v = main.findViewById(id);
				// isShown is false while the view or any ancestor is hidden, so a view built but
				// not yet on screen keeps the wait going.
				return v != null && v.isShown();
			}
		});
		// Unchecked cast to the type the caller assigns to; a wrong type fails with
		// ClassCastException at the call site.
		return (T) main.findViewById(id);
	}

	String text(int id) throws Exception {
		return ((TextView) view(id)).getText().toString();
	}

	/** Scrolls the list to the row and taps it. */
	void item(ListView list, int position) {
		// setSelection scrolls the row into the laid-out children, and idle lets that layout run
		// before getChildAt.
		list.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Children are indexed from the first visible position: position 10 with first visible 8
		// is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The content of the custom dialog showing now that holds the view id. */
	View dialog(final int id) throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only the latest dialog is checked, and it must be showing and contain the id, so
				// an older dialog still open never matches.
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		// The decor view is returned so callers look up any view inside the dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The message of the dialog showing now (an error, a notice, a question). */
	String message() throws Exception {
		return ((TextView) dialog(R.id.dialog_title_tv).findViewById(R.id.dialog_title_tv)).getText().toString();
	}

	void ok() throws Exception {
		// message() waits for the dialog before its confirm button is clicked.
		message();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn));
	}

	/** Taps "get code" and types the SMS code the phone received into the SipBox. */
	void smc(View root, int button, int box) throws Exception {
		// The code before the press; the wait ends when standIn holds a different string object
		// for PHONE.
		final String sent = standIn.lastCode(PHONE);
		click(root.findViewById(button));
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.lastCode(PHONE) != sent;
			}
		});
		SipTyping.type((SipBox) root.findViewById(box), standIn.lastCode(PHONE));
	}

	/** The app's statics outlive a test: leave the module as its back button does. */
	@After
	public void leave() {
		if (main != null) {
			ProtocolControler.getInstance().loginOut();
		}
	}

	JSONObject agreement(String id) {
		// The agreement record standIn keeps under this id, read to check what the server stored.
		return standIn.find("agreements", "agreementId", id);
	}

	@Test
	public void logsInByPhoneAndListsSignedProtocols() throws Exception {
		// Menu row 0 shows the signed protocols after the login.
		open(0);
		login(PHONE, "abc123");
		assertEquals("AP20260001", text(R.id.protocol_id));
		assertEquals(View.VISIBLE, main.btn_quit.getVisibility());
	}

	@Test
	public void listsSignedProtocolsPageByPageWithDetail() throws Exception {
		open(0);
		login(PHONE, "abc123");
		final ListView list = view(R.id.center_list);
		// Before paging, the adapter counts two entries beyond the ten protocols.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Scrolling to the end brings the get-more footer on screen, so view() can find it.
		list.setSelection(11);
		click(view(R.id.btn_query_getMore));
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 1;
			}
		});
		// After the second page one footer is left: eleven protocols, the last one added by that
		// page.
		assertEquals(11, list.getAdapter().getCount() - 1);
		// Position 10 is the eleventh protocol.
		item(list, 10);
		assertEquals("AP20260011", text(R.id.agree_id));
		assertEquals("云端影音", text(R.id.business_name));
		assertEquals("长城电子借记卡6216******7890", text(R.id.card_id));
		assertEquals("2,000.00", text(R.id.day_sum));
		assertEquals("有效", text(R.id.status));
		assertEquals("身份证", text(R.id.identity_type));
	}

	@Test
	public void unsignsAfterConfirmingWithSmsCode() throws Exception {
		open(0);
		login(PHONE, "abc123");
		// The first protocol, AP20260001, opens its detail.
		item((ListView) view(R.id.center_list), 0);
		click(view(R.id.unsign));
		// The confirmation dialog's decor view; its SMS button, field and notice are looked up
		// there, not in main.
		View confirm = dialog(R.id.info);
		assertEquals("您确定要与好易购商城解除协议支付的签约吗?", ((TextView) confirm.findViewById(R.id.info)).getText().toString());
		smc(confirm, R.id.get_smc, R.id.edt_smc);
		final TextView sent = (TextView) confirm.findViewById(R.id.payment_phone_code_send);
		waitFor("the sent notice", new Callable<Boolean>() {
			public Boolean call() {
				// The notice shows the phone masked.
				return sent.getText().toString().contains("138****8000");
			}
		});
		click(confirm.findViewById(R.id.ok));
		// A second dialog asks for one more confirmation.
		click(dialog(R.id.confirm).findViewById(R.id.confirm));
		waitFor("the list again", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.protocol_status) != null && "已解约".equals(((TextView) main.findViewById(R.id.protocol_status)).getText().toString());
			}
		});
		// standIn now stores the agreement with status D.
		assertEquals("D", agreement("AP20260001").getString("status"));
	}

	@Test
	public void changesLimitInThreeSteps() throws Exception {
		open(0);
		login(PHONE, "abc123");
		item((ListView) view(R.id.center_list), 0);
		click(view(R.id.modify_sum));
		// The bank's per-transaction and daily maxima, shown before the new limit is typed.
		assertEquals("5,000.00", text(R.id.per_sum));
		assertEquals("20,000.00", text(R.id.day_sum));
		((EditText) view(R.id.self_sum)).setText("8000");
		click(view(R.id.next));
		// The SMS controls of this step sit inside rl_phone, passed as the root.
		smc(view(R.id.rl_phone), R.id.get_smc, R.id.edt_smc);
		click(view(R.id.ok));
		// The screen shows the limit with grouping and two decimals, while standIn stores it as
		// 8000.00.
		assertEquals("8,000.00", text(R.id.self_sum));
		// The stored value is polled, since the screen may update before the record does.
		waitFor("the new limit kept", new Callable<Boolean>() {
			public Boolean call() {
				return "8000.00".equals(agreement("AP20260001").getString("dailyQuota"));
			}
		});
		click(view(R.id.complish));
		waitFor("the list again", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.day_sum) != null && "8,000.00".equals(((TextView) main.findViewById(R.id.day_sum)).getText().toString());
			}
		});
	}

	@Test
	public void limitMustBeWithinBankMaximumAndCodeRight() throws Exception {
		open(0);
		login(PHONE, "abc123");
		item((ListView) view(R.id.center_list), 0);
		click(view(R.id.modify_sum));
		((EditText) view(R.id.self_sum)).setText("20000.01");
		// Each refusal shows a message that ok() dismisses before the next value.
		click(view(R.id.next));
		assertEquals("自设每日累计限额超过可设置的最高限额", message());
		ok();
		((EditText) view(R.id.self_sum)).setText("0");
		click(view(R.id.next));
		assertEquals("自设每日累计限额不能为0，请重新输入", message());
		ok();
		((EditText) view(R.id.self_sum)).setText("20000");
		click(view(R.id.next));
		click(view(R.id.get_smc));
		// A code that must be wrong: whichever of 000000 and 111111 differs from the one sent.
		SipTyping.type((SipBox) view(R.id.edt_smc), "000000".equals(standIn.lastCode(PHONE)) ? "111111" : "000000");
		click(view(R.id.ok));
		assertEquals("手机交易码错误，请重新输入", message());
		// The stored limit keeps its earlier 3000.00, since the change was refused.
		assertEquals("3000.00", agreement("AP20260001").getString("dailyQuota"));
	}

	@Test
	public void loginShowsServerErrors() throws Exception {
		open(0);
		// This user's login is refused by the server.
		login("13900139000", "qwe789");
		assertEquals("查询版手机银行不支持支付，请开通理财版或贵宾版手机银行", message());
		ok();
		// The menu shows again, so row 0 is picked before the next login.
		item((ListView) view(R.id.list), 0);
		// Right phone, wrong password.
		login(PHONE, "abc999");
		assertEquals("登录名或密码错误，请重新输入", message());
		ok();
		((EditText) view(R.id.imagecode_edit_text)).setText("x0x0");
		// After the password error the image code panel stays, so only a wrong image code is typed
		// and sent.
		click(view(R.id.login_button_tele));
		assertEquals("图形验证码输入错误，请重新输入", message());
	}

	@Test
	public void changesPasswordWhenBankAsks() throws Exception {
		JSONObject user = standIn.find("users", "loginName", "zhangsan");
		// loginStatus 1 on the stored user makes the login lead to the password change screen.
		user.put("loginStatus", "1");
		open(0);
		login(PHONE, "abc123");
		SipTyping.type((SipBox) view(R.id.old_pwd), "abc123");
		SipTyping.type((SipBox) view(R.id.new_pwd), "abcd1234");
		SipTyping.type((SipBox) view(R.id.sure_pwd), "abcd1234");
		click(view(R.id.next));
		click(view(R.id.complish));
		assertEquals("AP20260001", text(R.id.protocol_id));
		// standIn's user record now holds the new password.
		assertEquals("abcd1234", user.getString("password"));
	}

	@Test
	public void logsOutWithQuitButton() throws Exception {
		open(0);
		login(PHONE, "abc123");
		view(R.id.protocol_id);
		click(main.btn_quit);
		assertEquals("确定要退出登录？", message());
		ok();
		// Confirming quit finishes Main.
		assertTrue(main.isFinishing());
		// Opening again shows the phone login, so the session has ended.
		open(0);
		view(R.id.ed_login_phone);
	}

	@Test
	public void signsWithMerchantInFourStepsThenListsIt() throws Exception {
		// Menu row 1 is signing; row 7 of the merchant list is the merchant signed here.
		open(1);
		login(PHONE, "abc123");
		item((ListView) view(R.id.center_list), 7);
		click(view(R.id.next));
		((Spinner) view(R.id.sign_card_num)).setSelection(1);
		((EditText) view(R.id.business_id)).setText("leyou88");
		((EditText) view(R.id.self_sum)).setText("6000");
		// The protocol text names the user as its party; agree accepts it before next.
		click(view(R.id.pro_content));
		assertEquals("张三", text(R.id.jia));
		click(view(R.id.agree));
		click(view(R.id.next));
		assertEquals("张三", text(R.id.name));
		assertEquals("乐享游戏", text(R.id.business_name));
		assertEquals("6,000.00", text(R.id.self_sum));
		// main.findViewById, not view(), since rl_phone is only the root to search.
		smc(main.findViewById(R.id.rl_phone), R.id.get_smc, R.id.edt_smc);
		assertTrue(text(R.id.payment_phone_code_send).contains("138****8000"));
		click(view(R.id.ok));
		// The new agreement's id, read from the result, finds the stored record.
		String id = text(R.id.agree_id);
		assertEquals("6000.00", agreement(id).getString("dailyQuota"));
		// Spinner position 1 picked this card, and standIn stores its full number.
		assertEquals("4563510100000012345", agreement(id).getString("accountNumber"));
		click(view(R.id.complish));
		// complish leads back to the menu; row 0 now lists twelve protocols, the new one last on
		// the second page.
		item((ListView) view(R.id.list), 0);
		final ListView list = view(R.id.center_list);
		list.setSelection(11);
		click(view(R.id.btn_query_getMore));
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 1;
			}
		});
		assertEquals(12, list.getAdapter().getCount() - 1);
		// Index 11 is the twelfth protocol, built here through the adapter.
		View last = list.getAdapter().getView(11, null, list);
		assertEquals(id, ((TextView) last.findViewById(R.id.protocol_id)).getText().toString());
		assertEquals("乐享游戏", ((TextView) last.findViewById(R.id.business_name)).getText().toString());
	}

	@Test
	public void logsInByCardAndListsItsProtocols() throws Exception {
		open(0);
		// Switches from the phone login to the card login.
		click(view(R.id.login_normal));
		cardLogin("4563510100000012345", "8000");
		// The reserved phone shows masked before the SMS step.
		assertEquals("138****8000", text(R.id.quickpay_phonenumber_val));
		smsLogin();
		ListView list = view(R.id.center_list);
		// This card has seven protocols; the adapter counts one more entry.
		assertEquals(7, list.getAdapter().getCount() - 1);
	}

	@Test
	public void changesLimitAfterCardLoginWithWithdrawalPassword() throws Exception {
		open(0);
		click(view(R.id.login_normal));
		// A second card, whose first protocol is AP20260008.
		cardLogin("6216610100000067890", "8000");
		smsLogin();
		item((ListView) view(R.id.center_list), 0);
		click(view(R.id.modify_sum));
		assertEquals("5,000.00", text(R.id.per_sum));
		assertEquals("20,000.00", text(R.id.day_sum));
		((EditText) view(R.id.self_sum)).setText("9000");
		click(view(R.id.next));
		// This card confirms the change with its withdrawal password instead of an SMS code.
		SipBox atm = view(R.id.password);
		SipTyping.type(atm, "111111");
		click(view(R.id.ok));
		assertEquals("银行卡取款密码错误", message());
		ok();
		// Cleared first, so the right password does not follow the wrong one.
		atm.clearText();
		SipTyping.type(atm, "654321");
		click(view(R.id.ok));
		// modify_date shows on the result screen.
		view(R.id.modify_date);
		assertEquals("9,000.00", text(R.id.self_sum));
		assertEquals("9000.00", agreement("AP20260008").getString("dailyQuota"));
	}

	@Test
	public void cardLoginShowsServerErrors() throws Exception {
		// Menu row 2, the records, asks for a card login first.
		open(2);
		// 1234 does not match the reserved phone's last four digits.
		cardLogin("4563510100000012345", "1234");
		assertEquals("银行卡号或预留手机号后四位有误", message());
		ok();
		click(view(R.id.cardusercode));
		cardLogin("4563510100000012345", "8000");
		view(R.id.quickpay_pwd_val);
		click(view(R.id.cardusercode));
		view(R.id.payment_phone_code_send);
		((EditText) view(R.id.quickpay_pwd_val)).setText("000000".equals(standIn.lastCode(PHONE)) ? "111111" : "000000");
		click(view(R.id.quickpay_step_two_confirm));
		assertEquals("手机交易码错误，请重新输入", message());
	}

	/** Picks a date in a DateButton's picker. */
	void date(int button, int y, int m, int d) throws Exception {
		click(view(button));
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are one-based here, zero-based in the picker.
		picker.updateDate(y, m - 1, d);
		click(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
	}

	/** A tap on the query screen, which ignores one within 500 ms of the last. */
	void tap(int id) throws Exception {
		Thread.sleep(600);
		click(view(id));
	}

	/** The records once they came, shown as the result panel's arrow does. */
	ListView results() throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.list);
		waitFor("the records", new Callable<Boolean>() {
			public Boolean call() {
				// Only the adapter's presence is awaited; then the up arrow folds the conditions
				// away.
				return list.getAdapter() != null;
			}
		});
		tap(R.id.ll_pro_query_up);
		// Two seconds of looper time let the fold finish before view() needs the list shown.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return view(R.id.list);
	}

	@Test
	public void queriesRecordsByPageWithDetail() throws Exception {
		open(2);
		cardLogin("4563510100000012345", "8000");
		smsLogin();
		// The last-month button queries at once.
		tap(R.id.lastMonth);
		final ListView list = results();
		// Ten records plus one footer entry.
		assertEquals(10 + 1, list.getAdapter().getCount());
		// Selecting the last record brings get-more on screen.
		list.setSelection(10);
		click(view(R.id.btn_query_getMore));
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		});
		// The range the last-month button set, ending on the current date.
		assertEquals("查询日期：2026/11/16-2026/12/16", text(R.id.query_date));
		// Position 5 opens that record's detail.
		item(list, 5);
		assertEquals("OD20260006", text(R.id.order_id));
		assertEquals("1,200.00", text(R.id.order_sum));
		// The detail pager shows the payment time.
		view(R.id.pay_listback_pager);
		assertEquals("2026/12/01  18:00:00", text(R.id.text_quickpay_order_detail_payTime));
	}

	@Test
	public void queryDatesAreCheckedAndFiltered() throws Exception {
		open(2);
		cardLogin("4563510100000012345", "8000");
		smsLogin();
		assertEquals("2026/12/14", text(R.id.startDate));
		date(R.id.startDate, 2026, 12, 16);
		date(R.id.endDate, 2026, 12, 15);
		tap(R.id.query);
		assertEquals("起始日期不能晚于结束日期", message());
		ok();
		// More than three months long.
		date(R.id.startDate, 2026, 9, 1);
		date(R.id.endDate, 2026, 12, 16);
		tap(R.id.query);
		assertEquals("查询的日期范围最长为3个月，请修改", message());
		ok();
		tap(R.id.lastWeek);
		ListView list = results();
		// The week's query leaves three adapter entries.
		assertEquals(3, list.getAdapter().getCount());
		// a refused range keeps the rows shown before it, and their detail
		tap(R.id.pro_ll_down_pull);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		date(R.id.startDate, 2026, 12, 16);
		date(R.id.endDate, 2026, 12, 15);
		tap(R.id.query);
		ok();
		tap(R.id.ll_pro_query_up);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// The list from before still holds the week's rows; the first is OD20260001.
		item(list, 0);
		assertEquals("OD20260001", text(R.id.order_id));
	}
}
