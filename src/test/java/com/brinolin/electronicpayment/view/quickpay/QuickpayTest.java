/*
 * Drives the quick pay module end to end. open() clears the module's static login flags, starts
 * Main from HomeActivity's QUICK item and taps a row of the service list; login() then fills the
 * card or nickname, the phone's last four digits and the image code. Each test follows one service
 * (opening, closing, message, nickname, order query, logout) or the checks and messages behind it,
 * reading each view through view(), which waits for it to show. Codes come from standIn.lastCode,
 * and results are checked against the card records standIn keeps; closeMain() runs after each
 * test.
 */
package com.brinolin.electronicpayment.view.quickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.HomeActivity;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.concurrent.Callable;

import cfca.mobile.sip.SipBox;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Quick pay from Home's QUICK item: zhangsan's savings card 6216610100000067890 (phone
 * 13800138000) has quick pay open with the reserved message 春暖花开; his card 4563510100000012345
 * and zhaoliu's credit card 5218990100000055555 (phone 13600136000, CVV2 555, expiry 12/30) have
 * not (data/bank.json, orders in data/quickpay.json).
 */
public class QuickpayTest extends StandInTest {
	/**
	 * The card numbers also key standIn's card records, read through card().
	 */
	static final String OPEN = "6216610100000067890", CLOSED = "4563510100000012345", PHONE = "13800138000";
	static final String CREDIT = "5218990100000055555";
	/**
	 * Set by open() and read by every helper.
	 */
	Main main;

	/** Home's QUICK item opens Main with its intent; then the main list's row (0 open/close, 1 message, 2 nickname, 3 query). */
	void open(int row) throws Exception {
		// A new process: the module's login flags start cleared (the test class shares one JVM).
		QuickpayMainView.isLogin = QuickpayMainView.isOpen = QuickpayMainView.isClose = false;
		// The query login keeps its own flag, cleared as well.
		QuickpayQueryLoginView.isQueryLogin = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home.findViewById(R.id.rl_middle_item_quick));
		Intent quick = shadowOf(home).getNextStartedActivity();
		main = Robolectric.buildActivity(Main.class, quick).setup().get();
		item(row);
	}

	/** Main's screens let go of their views (the module keeps some views across visits). */
	@After
	public void closeMain() {
		if (main != null) {
			main.removeContainer();
		}
	}

	void item(int row) throws Exception {
		ListView list = view(R.id.quickpay_list);
		// The row is taken from the children without scrolling, since index equals position while
		// the list is unscrolled.
		list.performItemClick(list.getChildAt(row), row, row);
		// Idle runs the posted work so the chosen screen is built.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Card (or nickname), the phone's last four digits and the code on the picture. */
	void login(String card, String phone4) throws Exception {
		// Waits for the picture so the login screen is ready and standIn has issued its code.
		view(R.id.imageValidation);
		EditText field = view(R.id.quickpay_login_cardname);
		// Emptied first, since commitText inserts at the cursor.
		field.setText("");
		// typed through the input method, so the field's input type decides what it takes
		field.onCreateInputConnection(new EditorInfo()).commitText(card, 1);
		((EditText) view(R.id.quickpay_login_phone4)).setText(phone4);
		((EditText) view(R.id.quickpay_login_picture)).setText(standIn.lastCode("image"));
		click(view(R.id.quickpay_btn_login));
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(final int id) throws Exception {
		waitFor("view " + main.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				View v = main.findViewById(id);
				return v != null && v.isShown();
			}
		});
		return (T) main.findViewById(id);
	}

	String text(int id) throws Exception {
		return ((TextView) view(id)).getText().toString();
	}

	/** The message of the dialog showing now; OK closes it. */
	String message() throws Exception {
		waitFor("a message", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only a dialog holding the title view counts, so a date picker does not.
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_title_tv) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String m = ((TextView) d.findViewById(R.id.dialog_title_tv)).getText().toString();
		// The message is confirmed here, so callers go on without a separate OK.
		click(d.findViewById(R.id.confirmBtn));
		return m;
	}

	/** Taps "get code" and types the SMS code that the phone received. */
	void smc(int button, int box) throws Exception {
		// The default phone; CREDIT's code goes to another number.
		smc(button, box, PHONE);
	}

	void smc(int button, int box, final String phone) throws Exception {
		final String before = standIn.lastCode(phone);
		click(view(button));
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				// equals, not identity: a null code or one of the same value keeps waiting.
				return standIn.lastCode(phone) != null && !standIn.lastCode(phone).equals(before);
			}
		});
		((EditText) view(box)).setText(standIn.lastCode(phone));
	}

	/** A query button (a second tap within half a second is taken for a double tap and dropped). */
	void query(int button) throws Exception {
		// Zeroing Main's lastClickTime makes the next click count as a single tap, with no sleep
		// needed.
		main.lastClickTime = 0;
		click(view(button));
	}

	JSONObject card(String number) {
		return standIn.find("cards", "accountNumber", number);
	}

	// ------------------------------------------------------------ the jobs

	@Test
	public void logsInWithCardPhoneAndImageCode() throws Exception {
		// Row 2, the nickname service, shows the card login first.
		open(2);
		assertEquals("登录", text(R.id.quickpay_btn_login));
		login(OPEN, "8000");
		assertEquals("储蓄快付", text(R.id.text_nick1_old_nickname));
		assertEquals("138****8000", text(R.id.text_nick1_phoneNumber));
		assertTrue(text(R.id.text_nick1_cardNumber).endsWith("6216******7890"));
		assertEquals(View.VISIBLE, main.btn_quit.getVisibility());
	}

	@Test
	public void opensQuickPayInThreeSteps() throws Exception {
		open(0);
		// The closed card leads to the opening screen.
		login(CLOSED, "8000");
		assertTrue(text(R.id.open_text_cardNumber).endsWith("4563******2345"));
		((EditText) view(R.id.open_edt_message)).setText("夏日微风");
		((EditText) view(R.id.open_edt_nickname)).setText("工资快付");
		// The protocol screen; agree returns, ticks the checkbox and keeps the typed message.
		click(view(R.id.quickpay_open_protocol));
		assertEquals("张三", text(R.id.jia));
		assertTrue(text(R.id.content).contains("快捷支付服务"));
		click(view(R.id.agree));
		assertTrue(((CheckBox) view(R.id.check_quickpay_open1)).isChecked());
		assertEquals("夏日微风", text(R.id.open_edt_message));
		smc(R.id.open_btn_get_phoneNumber, R.id.open_edt_jiaoyi);
		click(view(R.id.open_btn_next_one));
		assertEquals("工资快付", text(R.id.text_open2_nickName));
		// The savings card is confirmed with its ATM password.
		SipTyping.type((SipBox) view(R.id.sip_quickpay_open_one_password), "123456");
		click(view(R.id.btn_open2_confirm));
		assertEquals("工资快付", text(R.id.text_open3_nickName));
		assertEquals("张三", text(R.id.text_open3_name));
		// standIn's card record now has quick pay open with the typed message and nickname.
		JSONObject card = card(CLOSED);
		assertEquals("1", card.getString("cpayOpen"));
		assertEquals("夏日微风", card.getString("cpayHintInfo"));
		assertEquals("工资快付", card.getString("cpayNickname"));
	}

	@Test
	public void eachCardAfterAnotherShowsAndOpensItsOwn() throws Exception {
		// zhaoliu's credit card opens with a reserved message: expiry and CVV2
		open(0);
		// CREDIT's reserved phone ends in 6000, and its SMS code goes to that number.
		login(CREDIT, "6000");
		((EditText) view(R.id.open_edt_message)).setText("夏日微风");
		// Ticks the agreement without opening the protocol.
		click(view(R.id.check_quickpay_open1));
		smc(R.id.open_btn_get_phoneNumber, R.id.open_edt_jiaoyi, "13600136000");
		click(view(R.id.open_btn_next_one));
		((EditText) view(R.id.edt_quickpay_open_one_month)).setText("12");
		((EditText) view(R.id.edt_quickpay_open_one_year)).setText("30");
		// The credit card's step two asks for expiry month, year and CVV2 instead of a password.
		SipTyping.type((SipBox) view(R.id.edt_open2_cvv2), "555");
		click(view(R.id.btn_open2_confirm));
		// The third step's button showing means the opening finished.
		view(R.id.btn_open3_confirm);
		assertEquals("1", card(CREDIT).getString("cpayOpen"));
		main.btn_quit.performClick();
		// message() confirms the quit, logging out; the same Main serves the next card.
		assertEquals("确定要退出登录？", message());
		// another card's close screen shows that card's own message
		item(0);
		login(OPEN, "8000");
		// OPEN's own message, not the one just set on CREDIT.
		assertEquals("春暖花开", text(R.id.text_close1_message));
		main.btn_quit.performClick();
		assertEquals("确定要退出登录？", message());
		// a savings card opens with its ATM password
		item(0);
		login(CLOSED, "8000");
		((EditText) view(R.id.open_edt_message)).setText("秋日暖阳");
		click(view(R.id.check_quickpay_open1));
		smc(R.id.open_btn_get_phoneNumber, R.id.open_edt_jiaoyi);
		click(view(R.id.open_btn_next_one));
		SipTyping.type((SipBox) view(R.id.sip_quickpay_open_one_password), "123456");
		click(view(R.id.btn_open2_confirm));
		view(R.id.btn_open3_confirm);
		assertEquals("1", card(CLOSED).getString("cpayOpen"));
	}

	@Test
	public void closesQuickPayInTwoSteps() throws Exception {
		open(0);
		login(OPEN, "8000");
		assertEquals("张三", text(R.id.text_close1_name));
		smc(R.id.btn_close1_getCode, R.id.edt_close1_code);
		click(view(R.id.btn_close1_confirm));
		assertTrue(text(R.id.text_close2_cardNumber).endsWith("6216******7890"));
		// standIn's record shows quick pay closed.
		assertEquals("0", card(OPEN).getString("cpayOpen"));
		// Closed and logged out: the card now opens again after a new login.
		assertEquals(View.GONE, main.btn_quit.getVisibility());
		click(view(R.id.btn_close2_complete));
		item(0);
		login(OPEN, "8000");
		// The opening screen's message field shows, so the card is treated as closed.
		view(R.id.open_edt_message);
	}

	@Test
	public void changesTheReservedMessage() throws Exception {
		// Row 1 is the reserved message service.
		open(1);
		login(OPEN, "8000");
		assertEquals("张三", text(R.id.text_message1_name));
		assertEquals("春暖花开", text(R.id.text_message1_hintMessage));
		assertEquals(View.VISIBLE, main.btn_quit.getVisibility());
		((EditText) view(R.id.edt_message1_newMessage)).setText("秋高气爽");
		smc(R.id.btn_message1_getCode, R.id.edt_message1_tradeCode);
		// The notice names the masked phone.
		assertTrue(text(R.id.text_smc_information).contains("138****8000"));
		click(view(R.id.btn_message1_next));
		assertEquals("秋高气爽", text(R.id.text_message2_hintMessage));
		assertEquals("秋高气爽", card(OPEN).getString("cpayHintInfo"));
	}

	@Test
	public void setsTheNickname() throws Exception {
		open(2);
		login(OPEN, "8000");
		((EditText) view(R.id.edt_nick1_new_nickname)).setText("日常快付");
		smc(R.id.btn_nick1_getCode, R.id.edt_nick1_tradeCode);
		click(view(R.id.btn_nick1_next));
		assertEquals("日常快付", text(R.id.text_nick2_nickname));
		assertEquals("日常快付", card(OPEN).getString("cpayNickname"));
		// The new nickname logs in.
		click(view(R.id.btn_nick2_complete));
		main.btn_quit.performClick();
		assertEquals("确定要退出登录？", message());
		// Logs in by nickname instead of card number; the card number field shows the nickname.
		item(1);
		login("日常快付", "8000");
		assertEquals("日常快付", text(R.id.text_message1_cardNumber));
	}

	@Test
	public void queriesOrdersPageByPageWithDetailAndRefunds() throws Exception {
		open(3);
		// The query service gives the login button its own label.
		assertEquals("查询", text(R.id.quickpay_btn_login));
		login(OPEN, "8000");
		// The query asks for an SMS code after the card login.
		smc(R.id.btn_queryLogin_getCode, R.id.edt_queryLogin_tradeCode);
		click(view(R.id.btn_queryLogin_next));
		assertEquals("2026/12/16", text(R.id.btn_quickpay_query_endDate));
		query(R.id.btn_quickpay_query_lastMonth);
		// The conditions fold away to show the list.
		query(R.id.ll_quickpay_query_up);
		final ListView list = view(R.id.list_quickpay_query_view);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				// Ten orders plus the get-more footer.
				return list.getAdapter().getCount() == 11;
			}
		});
		// Selecting the last order brings get-more on screen for view().
		list.setSelection(10);
		query(R.id.btn_query_getMore);
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				// Twelve orders and one more adapter entry, with get-more now hidden.
				return list.getAdapter().getCount() == 13;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.btn_query_getMore).getVisibility());
		java.util.Set<String> orders = new java.util.HashSet<String>();
		// Order numbers of the first twelve entries; a repeat across the page join would shrink
		// the set below twelve.
		for (int i = 0; i < 12; i++) {
			orders.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_quickpay_query_item_orderNo)).getText().toString());
		}
		// The twelve orders of the last month, none twice.
		assertEquals(12, orders.size());
		assertTrue(orders.contains("M20261117012"));
		// Position 1 is an order with a refund.
		list.performItemClick(null, 1, 1);
		assertEquals("M20261215002", text(R.id.text_quickpay_order_detail_orderNo));
		assertEquals("便民缴费", text(R.id.text_quickpay_order_detail_merchantName));
		assertEquals("人民币120.00元", text(R.id.text_quickpay_order_detail_orderAccount));
		assertEquals("支付成功", text(R.id.text_quickpay_order_detail_orderStatus));
		assertEquals("2026/12/15  18:30:00", text(R.id.text_quickpay_order_detail_orderTime));
		assertEquals("RF261216001", text(R.id.tran_id_back));
		assertEquals("20.00", text(R.id.back_sum));
		assertEquals("CP261215002", text(R.id.text_quickpay_order_detail_orderSeq));
		click(view(R.id.complish));
		// Back from the detail, the list keeps all thirteen entries.
		assertEquals(13, ((ListView) view(R.id.list_quickpay_query_view)).getAdapter().getCount());
	}

	@Test
	public void logsOut() throws Exception {
		open(1);
		login(OPEN, "8000");
		view(R.id.text_message1_hintMessage);
		main.btn_quit.performClick();
		assertEquals("确定要退出登录？", message());
		// Logged out: the quit button hides and the version text shows.
		assertEquals(View.GONE, main.btn_quit.getVisibility());
		assertEquals(View.VISIBLE, main.text_version.getVisibility());
		// Every service asks for the card login again.
		item(2);
		view(R.id.quickpay_btn_login);
	}

	// ------------------------------------------------------------ the rules they rest on

	@Test
	public void loginChecksFieldsAndCodes() throws Exception {
		open(1);
		view(R.id.imageValidation);
		click(view(R.id.quickpay_btn_login));
		// An empty card field is refused first.
		assertEquals("请输入支付卡号或支付卡别名", message());
		// Two digits break the four-digit rule.
		login(OPEN, "80");
		assertEquals("手机号后四位格式有误，应为4位数字", message());
		// The wrong code below is whichever of zzzz and yyyy differs from the one issued.
		String shown = standIn.lastCode("image");
		((EditText) view(R.id.quickpay_login_phone4)).setText("8000");
		((EditText) view(R.id.quickpay_login_picture)).setText(shown.equals("zzzz") ? "yyyy" : "zzzz");
		click(view(R.id.quickpay_btn_login));
		// A wrong picture code: the server's message, then a new picture.
		assertEquals("图形验证码输入错误，请重新输入", message());
		// The last four digits do not match the reserved phone.
		login(OPEN, "1234");
		assertEquals("支付卡号（别名）或预留手机号后四位有误", message());
		// Tapping the picture gets a fresh code before the last try.
		click(view(R.id.imageValidation));
		login(OPEN, "8000");
		assertEquals("春暖花开", text(R.id.text_message1_hintMessage));
	}

	@Test
	public void openingChecksFieldsCodesAndPassword() throws Exception {
		open(0);
		login(CLOSED, "8000");
		// Both fields are kept and edited in place across the attempts.
		EditText message = view(R.id.open_edt_message), nickname = view(R.id.open_edt_nickname);
		message.setText("夏日微风");
		// Without a requested SMS code, next is refused first.
		click(view(R.id.open_btn_next_one));
		assertEquals("请先获取手机交易码", message());
		smc(R.id.open_btn_get_phoneNumber, R.id.open_edt_jiaoyi);
		// Kept to restore after the wrong-code attempt.
		String code = text(R.id.open_edt_jiaoyi);
		// A space breaks the message format.
		message.setText("夏日 微风");
		click(view(R.id.open_btn_next_one));
		assertEquals("输入的预留信息格式有误，应不超过60位英文字符（30位中文字符），不包含特殊字符（制表符，空格等）", message());
		message.setText("夏日微风");
		// The ! breaks the nickname format.
		nickname.setText("快付!");
		click(view(R.id.open_btn_next_one));
		assertEquals("支付卡别名格式有误，应不超过20位英文字符（10位中文字符），只能包含中文、字母和数字", message());
		// OPEN's nickname: its format passes, and the server later refuses it as taken.
		nickname.setText("储蓄快付");
		click(view(R.id.open_btn_next_one));
		// The agreement is not ticked yet.
		assertEquals("请仔细阅读协议并勾选同意协议", message());
		click(view(R.id.check_quickpay_open1));
		((EditText) view(R.id.open_edt_jiaoyi)).setText(code.equals("000000") ? "111111" : "000000");
		click(view(R.id.open_btn_next_one));
		assertEquals("手机交易码错误，请重新输入", message());
		((EditText) view(R.id.open_edt_jiaoyi)).setText(code);
		click(view(R.id.open_btn_next_one));
		assertEquals("该支付卡别名已经存在！", message());
		// An empty nickname passes; step two shows a dash.
		nickname.setText("");
		click(view(R.id.open_btn_next_one));
		assertEquals("-", text(R.id.text_open2_nickName));
		SipBox password = view(R.id.sip_quickpay_open_one_password);
		SipTyping.type(password, "111111");
		// The token before the failed confirm, compared below to see the new one arrive.
		final String token = DataCenter.getInstance().getToken();
		click(view(R.id.btn_open2_confirm));
		assertEquals("银行卡取款密码错误", message());
		// cpayOpen is still absent from the card record.
		assertEquals(null, card(CLOSED).getString("cpayOpen"));
		// Again with the right password, once the app has fetched a new token after the error.
		waitFor("a new token", new Callable<Boolean>() {
			public Boolean call() {
				return !token.equals(DataCenter.getInstance().getToken());
			}
		});
		// Cleared so the right password replaces the wrong one.
		password.clearText();
		SipTyping.type(password, "123456");
		click(view(R.id.btn_open2_confirm));
		view(R.id.btn_open3_confirm);
		assertEquals("1", card(CLOSED).getString("cpayOpen"));
	}

	@Test
	public void queryChecksTheCodeAndTheDates() throws Exception {
		open(3);
		login(OPEN, "8000");
		smc(R.id.btn_queryLogin_getCode, R.id.edt_queryLogin_tradeCode);
		String code = text(R.id.edt_queryLogin_tradeCode);
		((EditText) view(R.id.edt_queryLogin_tradeCode)).setText(code.equals("000000") ? "111111" : "000000");
		click(view(R.id.btn_queryLogin_next));
		assertEquals("手机交易码错误，请重新输入", message());
		((EditText) view(R.id.edt_queryLogin_tradeCode)).setText(code);
		click(view(R.id.btn_queryLogin_next));
		TextView start = view(R.id.btn_quickpay_query_startDate), end = view(R.id.btn_quickpay_query_endDate);
		// Set directly, bypassing the picker, to more than three months before the end.
		start.setText("2026/08/01");
		query(R.id.btn_quickpay_query_query);
		assertEquals("查询的日期范围最长为3个月，请修改", message());
		// After the refusal the start is set back to its default.
		assertEquals("2026/12/14", start.getText().toString());
		// The start now passes; the end is one day past the current date.
		end.setText("2026/12/17");
		query(R.id.btn_quickpay_query_query);
		assertEquals("查询截止日期不能晚于当前日期", message());
		// A valid month in which this card has no orders.
		start.setText("2026/10/01");
		end.setText("2026/10/31");
		query(R.id.btn_quickpay_query_query);
		assertEquals("对不起，未找到符合条件的交易记录", message());
	}
}
