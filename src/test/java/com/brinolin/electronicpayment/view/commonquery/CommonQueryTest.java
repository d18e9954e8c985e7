/*
 * Drives the common query screen end to end under Robolectric. Each test opens Main from
 * HomeActivity's query item and logs in by phone, password and image code, then taps date and
 * query buttons and checks the record rows, detail rows and messages that appear. Every helper
 * reads views from the `main` field that login() sets, so login() must run first in each test. The
 * wait conditions here also require that no WaittingDialog is showing, so a check passes only once
 * the screen has settled after a request.
 */
package com.brinolin.electronicpayment.view.commonquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolin.electronicpayment.HomeActivity;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.brinolin.electronicpayment.StartTest;
import com.brinolin.electronicpayment.widget.WaittingDialog;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cfca.mobile.sip.SipBox;

/**
 * The common query from Home's query item, against the stand-in (date 2026/12/16):
 * zhangsan (13800138000 / abc123) has e-payments (data/online.json) and protocol payments with a
 * refund (data/protocol.json) on his two cards.
 */
public class CommonQueryTest extends StandInTest {
	/**
	 * Set by login() and read by every helper; before login() runs it is null, so each test calls
	 * login() first.
	 */
	private Main main;

	@Test
	public void logsInAndQueriesTheLastDays() throws Exception {
		login();
		// The last three days up to the bank's date, by default.
		assertEquals("2026/12/13", text(R.id.btn_quickpay_query_startDate));
		assertEquals("2026/12/16", text(R.id.btn_quickpay_query_endDate));
		tap(R.id.btn_quickpay_query_query);
		// Ten rows is the first page; the wait also ends only after the waiting dialog has closed.
		waitForRows(10);
		// Newest first: a quick pay refund, an e-payment, a protocol payment... the first day's last.
		row(0, "2026/12/16 10:05:00", "M20261215002", "便民缴费");
		row(3, "2026/12/15 14:20:05", "M20261215001", "中银商城");
		row(4, "2026/12/15 09:12:30", "OD20260001", "好易购商城");
		row(9, "2026/12/13 09:00:00", "M20261212004", "快乐旅行网");
	}

	@Test
	public void queriesAMonthPageByPage() throws Exception {
		login();
		// The last-month button sets the range and queries in one press, so no separate query tap
		// follows.
		tap(R.id.btn_quickpay_query_lastMonth);
		waitForRows(10);
		// Three more presses, with n at 20, 30 and 40; the month holds 32 records, so Math.min
		// expects 20, 30 and then 32, the last press bringing only two.
		for (int n = 20; n <= 40; n += 10) {
			View more = find(main, R.id.btn_query_getMore);
			// The get-more footer must still be visible before each press.
			assertEquals(View.VISIBLE, more.getVisibility());
			tap(R.id.btn_query_getMore);
			waitForRows(Math.min(n, 32));
		}
		// With all 32 rows loaded, the get-more footer has been removed from the list.
		assertEquals(0, list().getFooterViewsCount());
		// Rows 9 and 10 sit on either side of the first page join, and 30 and 31 are the last two
		// rows, so no record is skipped or repeated where pages meet.
		row(9, "2026/12/13 09:00:00", "M20261212004", "快乐旅行网");
		row(10, "2026/12/12 11:40:00", "OD20260003", "快乐书城");
		row(30, "2026/11/17 12:00:00", "OD20260012", "家家乐超市");
		row(31, "2026/11/17 08:30:00", "M20261117012", "示例商城");
	}

	@Test
	public void showsARecordThenBackLogsOut() throws Exception {
		login();
		tap(R.id.btn_quickpay_query_query);
		waitForRows(10);
		// A null view is passed; the list's item listener opens the detail of position 7, the
		// eighth row.
		list().performItemClick(null, 7, 7);
		// Runs the posted work on the main looper so the detail list is built before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> detail = detail();
		// containsAll rather than equals, because the detail rows also carry labels; on failure
		// the message prints the whole list.
		assertTrue(detail.toString(), detail.containsAll(Arrays.asList("订单号：", "M20261214017", "4563******2345", "2026/12/14 09:05:33",
				"人民币2,399.00元", "电子支付", "成功", "支付", "经典风格网银", "E20261214002", "京华电器", "6", "人民币400.00元",
				"人民币399.00元", "人民币12.00元", "分期")));
		// Back from the detail returns to the query screen with the same ten rows.
		click(find(main, R.id.back));
		waitForScreen("最近三月");
		assertEquals(10, rows().size());
		// Back from the record view, the second: logged out, the login again.
		main.onBackPressed();
		waitForScreen("登录");
		// The quit button is hidden once logged out.
		assertEquals(View.GONE, find(main, R.id.btn_bottom_right_quit).getVisibility());
	}

	@Test
	public void checksTheDateRange() throws Exception {
		login();
		// Start one day after end: refused.
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 12, 16);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 12, 15);
		query("起始日期不能晚于结束日期");
		// With the end date left one day earlier, a start three months and one day before it
		// exceeds the longest range.
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 9, 14);
		query("查询的日期范围最长为3个月，请修改");
		// A start more than a year back is refused, although the range is only one month long.
		pickDate(R.id.btn_quickpay_query_startDate, 2025, 12, 15);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 1, 15);
		query("查询起始日期不能早于当前日期的一年前");
		// An end one day past the current date is refused.
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 12, 10);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 12, 17);
		query("查询截止日期不能晚于当前日期");
		// The requests standIn served include no record query, so all four ranges were refused
		// before any request went out.
		assertTrue(!standIn.served.contains("BII PsnEpayQueryAllTypeRecord"));
		// The limits themselves are allowed: a year back, three months long.
		pickDate(R.id.btn_quickpay_query_startDate, 2025, 12, 16);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 3, 16);
		// Both limits met exactly, so the query reaches the server, which finds no records in that
		// range.
		query("对不起，未找到符合条件的交易记录");
		pickDate(R.id.btn_quickpay_query_startDate, 2026, 9, 16);
		pickDate(R.id.btn_quickpay_query_endDate, 2026, 12, 16);
		tap(R.id.btn_quickpay_query_query);
		waitForRows(10);
	}

	// ------------------------------------------------------------ helpers

	/** Home's query item opens Main; zhangsan logs in with the image code and reaches the records. */
	private void login() throws Exception {
		// HomeActivity is built and resumed so its query item can start Main; the started intent
		// is then used to build Main.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(find(home, R.id.tv_pay_record_search));
		Intent next = shadowOf(home).getNextStartedActivity();
		main = Robolectric.buildActivity(Main.class, next).setup().get();
		waitForScreen("登录");
		((EditText) find(main, R.id.ed_login_phone)).setText("13800138000");
		// The password field is a SipBox, so it is filled through SipTyping and not setText.
		SipTyping.type((SipBox) find(main, R.id.ed_password_phone), "abc123");
		// The first press makes the server ask for an image code; the wait below lasts until its
		// panel shows and the waiting dialog is gone.
		click(find(main, R.id.login_button_tele));
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return find(main, R.id.phoneusercode).getVisibility() == View.VISIBLE && !waiting();
			}
		});
		((EditText) find(main, R.id.imagecode_edit_text)).setText(standIn.lastCode("image"));
		click(find(main, R.id.login_button_tele));
		waitForScreen("最近三月");
		assertEquals(View.VISIBLE, find(main, R.id.btn_bottom_right_quit).getVisibility());
	}

	/**
	 * Clicks a button that ignores a click within 500 ms of the last one (Main.isFastDoubleClick,
	 * which the spinners' first selection also sets), as a user does: not at once.
	 */
	private void tap(int id) throws Exception {
		// 600 ms clears the 500 ms window with a margin.
		Thread.sleep(600);
		click(find(main, id));
	}

	private void row(int i, String time, String orderNo, String merchant) {
		// Each row reads as label and value pairs in this order: time, order number, merchant
		// name.
		assertEquals(Arrays.asList("交易时间：", time, "订单号：", orderNo, "商户名称：", merchant), rows().get(i));
	}

	private String text(int id) {
		return ((TextView) find(main, id)).getText().toString();
	}

	private ListView list() {
		return find(main, R.id.list_quickpay_query_view);
	}

	/** The texts of each row of the record list. */
	private List<List<String>> rows() {
		ListView list = list();
		List<List<String>> rows = new ArrayList<List<String>>();
		// Footer views come after the rows in the adapter's count, so they are left out; with no
		// adapter yet the result is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// getView with a null convertView builds a fresh row view, so rows off screen are read
			// too.
			rows.add(StartTest.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The texts of the detail's rows. */
	private List<String> detail() {
		ListView list = find(main, R.id.showll);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(StartTest.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private void waitForRows(final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// An exact count, so a page still loading keeps the wait going, and so does a list
				// with too many rows.
				return rows().size() == n && !waiting();
			}
		});
	}

	private void waitForScreen(final String text) throws Exception {
		waitFor("the screen to show " + text, new Callable<Boolean>() {
			public Boolean call() {
				// The title text inside R.id.container tells which screen is showing.
				return StartTest.texts(find(main, R.id.container)).contains(text) && !waiting();
			}
		});
	}

	/** Picks a date with the button's date picker. */
	private void pickDate(int button, int year, int month, int day) {
		click(find(main, button));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's months are zero-based, so the calendar month 12 becomes 11.
		picker.updateDate(year, month - 1, day);
		// The positive button commits the picked date, as a user's OK does.
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Queries the dates picked; the app's message shows, and is confirmed. */
	private void query(final String message) throws Exception {
		tap(R.id.btn_quickpay_query_query);
		waitFor("the message " + message, new Callable<Boolean>() {
			public Boolean call() {
				// Only a showing dialog whose title equals this message ends the wait.
				return message(message) != null && !waiting();
			}
		});
		// Confirming dismisses the message before the next step.
		click(message(message).findViewById(R.id.confirmBtn));
	}

	private static Dialog message(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs since dismissed, so only showing ones are
			// searched; a dialog without the title view gives null and is skipped.
			TextView tv = d.isShowing() ? (TextView) d.findViewById(R.id.dialog_title_tv) : null;
			if (tv != null && message.equals(tv.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	private static boolean waiting() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any WaittingDialog still showing means a request is in progress.
			if (d.isShowing() && d instanceof WaittingDialog) {
				return true;
			}
		}
		return false;
	}
}
