/*
 * Drives the wallet's account screens end to end under Robolectric from a logged-in session. Each
 * test calls logIn, walks from MyAccountMainActivity to one screen, acts on its views, and then
 * checks both the text shown and the records read back through user and standIn. Data that loads
 * asynchronously is awaited with waitFor or waitForText instead of being asserted at once. When
 * one activity launches another for a result, the test builds the launched one from the recorded
 * intent and later feeds its result back with receiveResult, because Robolectric starts no
 * activity by itself. The helpers pickDate and pullUp drive a date dialog and a pull-up gesture
 * with synthetic clicks and touch events.
 */
package com.sybelia.bews.myaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.lorvatix.mobile.sipkeyboard.SipTyping;
import com.sybelia.bews.LoggedInWallet;

import cfca.mobile.sip.SipBox;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The wallet's account, bills, income and expenses, recharge and transfer. */
public class WalletAccountTest extends LoggedInWallet {

	@Test
	public void balanceBillsAndDetail() throws Exception {
		MyAccountMainActivity account = logIn();
		// The balance is filled asynchronously, so the test waits for 320.50, the starting balance
		// that the later tests add to or subtract from.
		waitForText((TextView) find(account, R.id.text_balance), "320.50");
		click(find(account, R.id.layout_bills));
		final MyBillsListActivity bills = start(account, MyBillsListActivity.class);
		final ExpandableListView list = find(bills, R.id.exlistview);
		// The bills load after the activity starts. One group means only the current month has
		// arrived, with 10 bills on its first page.
		waitFor("this month's bills", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		assertEquals(10, list.getExpandableListAdapter().getChildrenCount(0));
		// The first pull-up fetches the rest of this month, 10 + 2 = 12 bills. The second finds no
		// more for this month and adds last month as a second group with 4 bills.
		pullUp(bills, list);
		waitFor("this month's second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getChildrenCount(0) == 12;
			}
		});
		pullUp(bills, list);
		waitFor("last month", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(1));
		// Selecting position 0 and idling the main looper lays the list out from the top, so child
		// 0 is the month header and child 1 is the first bill under it.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View head = list.getChildAt(0);
		assertEquals("本月", ((TextView) head.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("100.00", ((TextView) head.findViewById(R.id.tvIncome)).getText().toString());
		View first = list.getChildAt(1);
		assertEquals("咖啡馆", ((TextView) first.findViewById(R.id.tvStoreName)).getText().toString());
		assertEquals("2026-12-15 11:00:00", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
		// Clicking a bill opens its detail screen, which shows the amount with the 元 suffix while
		// the list shows bare numbers.
		click(first);
		MyBillsInfoActivity info = start(bills, MyBillsInfoActivity.class);
		assertEquals("20.00元", ((TextView) find(info, R.id.tvMoney)).getText().toString());
		assertEquals("交易成功", ((TextView) find(info, R.id.tvStatus)).getText().toString());
		final ImageView image = find(info, R.id.imageIcon);
		// The icon arrives in the background, so the test waits until a bitmap 40 pixels wide is
		// shown.
		waitFor("the bill's picture", new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
		click(find(bills, R.id.btnMenu)); // filter: income only, from this month again
		// The popup is read back from the application shadow, which holds the last popup window
		// shown; child 1 of its content is the entry clicked.
		click(((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getChildAt(1));
		waitFor("this month's income", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 1
						&& list.getExpandableListAdapter().getChildrenCount(0) == 1;
			}
		});
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// After the filter, the only row left under this month is the wallet recharge.
		assertEquals("钱包充值", ((TextView) list.getChildAt(1).findViewById(R.id.tvStoreName)).getText().toString());
	}

	@Test
	public void incomeAndExpensesByDateRange() throws Exception {
		MyAccountMainActivity account = logIn();
		click(find(account, R.id.layout_balance));
		QueryIncomeAndExpensesActivity query = start(account, QueryIncomeAndExpensesActivity.class);
		final ListView list = find(query, R.id.accountInfoList);
		// With no dates chosen, the screen queries the last month: 11 rows arrive and the start
		// date reads 2026-11-16.
		waitFor("the last month's trades", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 11;
			}
		});
		assertEquals("2026-11-16", ((TextView) find(query, R.id.text_startdate)).getText().toString());
		// Scrolling to position 10 puts the end of the list on screen, so the last child clicked
		// next is the load-more row.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(list.getChildCount() - 1)); // load more: 13 trades from 16 Nov to 16 Dec
		waitFor("the rest", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 13;
			}
		});
		// Months count from 0, so 11 is December. A start of 20 Dec lies after the end of the
		// range, and the query is refused with a message.
		pickDate(query, R.id.text_startdate, 2026, 11, 20);
		click(find(query, R.id.btn_query));
		assertEquals("开始日期不能晚于结束日期", message());
		// Month 9 is October, giving 1 Oct. Popup entry 1 under layout_middle then narrows the
		// query to income, which returns 4 rows.
		pickDate(query, R.id.text_startdate, 2026, 9, 1);
		click(find(query, R.id.layout_middle));
		click(((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getChildAt(1));
		click(find(query, R.id.btn_query));
		waitFor("the income since 1 Oct", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});
		// Row 0 is the newest income, a 100.00 online recharge on 5 Dec, shown with a plus sign.
		View row = list.getChildAt(0);
		assertEquals("在线充值", ((TextView) row.findViewById(R.id.tvTradeType)).getText().toString());
		assertEquals("+100.00", ((TextView) row.findViewById(R.id.tvTradeAmount)).getText().toString());
		assertEquals("2026-12-05", ((TextView) row.findViewById(R.id.tvTradeDate)).getText().toString());
	}

	@Test
	public void rechargeThroughBankRaisesBalanceUnionPayStaysUnpaid() throws Exception {
		MyAccountMainActivity account = logIn();
		click(find(account, R.id.layout_recharge));
		RechargeInputAmountActivity recharge = start(account, RechargeInputAmountActivity.class);
		// The hint is the 1000 limit minus the 320.50 balance, 679.50, shown as 679.
		waitForText((TextView) find(recharge, R.id.tvRechargeHint), "账户限额1000元，还能充值679元");
		EditText amount = find(recharge, R.id.edit_recharge);
		amount.setText("50");
		// The UnionPay button makes a request that standIn records as "SIM gettn" and then shows
		// the install prompt. The test stops at that prompt, so the balance is unchanged.
		click(find(recharge, R.id.btn_recharge_ub));
		waitFor("UnionPay's answer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "完成购买需要安装银联支付控件，是否安装？".equals(shadowOf(d).getMessage().toString());
			}
		});
		assertTrue(standIn.served.contains("SIM gettn"));
		amount.setText("100.5");
		// The bank button launches BusinessClientActivity for a result. The intent returned by
		// next also identifies that result when it is handed back.
		click(find(recharge, R.id.btn_recharge_cb));
		// the bank's client pays the recharge order by online banking and hands its result back
		Intent order = next(recharge, BusinessClientActivity.class);
		final BusinessClientActivity bank = Robolectric.buildActivity(BusinessClientActivity.class, order).setup().get();
		// Each call to page waits until its view is shown, because the bank client switches its
		// pages asynchronously.
		click(page(bank, R.id.business_net_pay));
		page(bank, R.id.login_button_tele);
		((EditText) bank.findViewById(R.id.ed_login_name)).setText("13800138000");
		// The password box is a SipBox, filled through SipTyping rather than setText.
		SipTyping.type((SipBox) bank.findViewById(R.id.ed_password), "abc123");
		click(bank.findViewById(R.id.login_button_tele));
		((Spinner) page(bank, R.id.sn_payaccout)).setSelection(1);
		click(bank.findViewById(R.id.next_step_netpay));
		// The confirmation code is read from standIn as the last one issued to the bank login's
		// phone number.
		SipTyping.type((SipBox) page(bank, R.id.et_phone_confirm), standIn.lastCode("13800138000"));
		click(bank.findViewById(R.id.netpay_confirm));
		click(page(bank, R.id.netpay_complete));
		waitFor("the bank's result", new Callable<Boolean>() {
			public Boolean call() {
				return bank.isFinishing();
			}
		});
		// The bank's result is handed to the recharge screen by hand. Only then does the balance
		// become 320.50 + 100.50 = 421.00, both on screen and in the stored user record.
		shadowOf(recharge).receiveResult(order, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
		waitForText((TextView) find(recharge, R.id.text_account_balance), "421.00元");
		assertEquals("421.00", user(PHONE).getString("balance"));
	}

	@Test
	public void rechargeAmountRules() throws Exception {
		MyAccountMainActivity account = logIn();
		click(find(account, R.id.layout_recharge));
		RechargeInputAmountActivity recharge = start(account, RechargeInputAmountActivity.class);
		waitForText((TextView) find(recharge, R.id.tvRechargeHint), "账户限额1000元，还能充值679元");
		EditText amount = find(recharge, R.id.edit_recharge);
		// 680 is above the 679 allowance, so the limit hint comes back as the message.
		amount.setText("680");
		click(find(recharge, R.id.btn_recharge_cb));
		assertEquals("账户限额1000元，还能充值679元", message());
		// 10.555 is within the allowance but has three decimals, which adds the two-decimals
		// clause to the message.
		amount.setText("10.555");
		click(find(recharge, R.id.btn_recharge_cb));
		assertEquals("账户限额1000元，还能充值679元,小数点后最多两位", message());
		// A lone dot gets the plain limit message, while an empty box gets its own prompt.
		amount.setText(".");
		click(find(recharge, R.id.btn_recharge_cb));
		assertEquals("账户限额1000元，还能充值679元", message());
		amount.setText("");
		click(find(recharge, R.id.btn_recharge_cb));
		assertEquals("请输入充值金额", message());
		// None of the four refused amounts may leave a recharge record for this owner.
		assertEquals(0, standIn.findAll("walletRecharges", "owner", PHONE).size());
	}

	@Test
	public void transferLowersBalance() throws Exception {
		MyAccountMainActivity account = logIn();
		click(find(account, R.id.layout_pay_transger_account));
		Intent toTransfer = next(account, TransferAccountActivity.class);
		// The transfer screen is built from the recorded intent so that its result can later be
		// passed back to the account screen. The complete screen is built the same way.
		TransferAccountActivity transfer = Robolectric.buildActivity(TransferAccountActivity.class, toTransfer).setup().get();
		((EditText) find(transfer, R.id.etPhoneNo)).setText("13700137000");
		((EditText) find(transfer, R.id.etTransferAccountMoney)).setText("20.5");
		click(find(transfer, R.id.btnNext));
		Intent toComplete = next(transfer, TransferAccountCompleteActivity.class);
		final TransferAccountCompleteActivity complete = Robolectric.buildActivity(TransferAccountCompleteActivity.class,
				toComplete).setup().get();
		// The confirmation screen shows the balance before the transfer, 320.50.
		waitForText((TextView) find(complete, R.id.tvbanalce), "320.50元");
		// The hint puts tab characters around the payee's number and shows 20.5 with two decimals.
		assertEquals("向	13700137000	转账20.50元", ((TextView) find(complete, R.id.tvTransfreAccountHint)).getText().toString());
		keys(complete, (EditText) find(complete, R.id.etPassword), PAY_PASSWORD);
		click(find(complete, R.id.btnContinue));
		waitFor("the transfer", new Callable<Boolean>() {
			public Boolean call() {
				return complete.isFinishing();
			}
		});
		// Results go back in launch order: from complete to transfer, then from transfer to
		// account, which then shows the success toast.
		shadowOf(transfer).receiveResult(toComplete, shadowOf(complete).getResultCode(), null);
		shadowOf(account).receiveResult(toTransfer, shadowOf(transfer).getResultCode(), null);
		waitForToast("支付成功");
		// The payer goes from 320.50 to 320.50 − 20.50 = 300.00, and the payee rises by 20.50 to
		// 1020.50.
		assertEquals("300.00", user(PHONE).getString("balance"));
		assertEquals("1020.50", user("13700137000").getString("balance"));
	}

	@Test
	public void transferRefusedAboveLimitBalanceOrWithWrongPayPassword() throws Exception {
		MyAccountMainActivity account = logIn();
		click(find(account, R.id.layout_pay_transger_account));
		TransferAccountActivity transfer = start(account, TransferAccountActivity.class);
		EditText money = find(transfer, R.id.etTransferAccountMoney);
		((EditText) find(transfer, R.id.etPhoneNo)).setText("13700137000");
		// 1000.01 is over the 1000 cap per payment. 500 is under the cap but above the 320.50
		// balance. 20 passes both checks.
		money.setText("1000.01");
		click(find(transfer, R.id.btnNext));
		assertEquals("付款金额最大为1000元", message());
		money.setText("500");
		click(find(transfer, R.id.btnNext));
		assertEquals("账户余额不足", message());
		money.setText("20");
		click(find(transfer, R.id.btnNext));
		TransferAccountCompleteActivity complete = start(transfer, TransferAccountCompleteActivity.class);
		// 111111 is not PAY_PASSWORD, so the payment is refused and the balance stays at 320.50.
		keys(complete, (EditText) find(complete, R.id.etPassword), "111111");
		click(find(complete, R.id.btnContinue));
		assertEquals("支付密码错误", message());
		assertEquals("320.50", user(PHONE).getString("balance"));
	}

	/** The view of the bank client's page, once it shows. */
	private View page(final BusinessClientActivity bank, final int id) throws Exception {
		// The view can be missing or hidden while the bank client changes pages. The wait ends
		// once the view exists and is shown.
		waitFor("the bank's page", new Callable<Boolean>() {
			public Boolean call() {
				return bank.findViewById(id) != null && bank.findViewById(id).isShown();
			}
		});
		return bank.findViewById(id);
	}

	/** Opens the date box of the field, sets the date (month from 0) and confirms it. */
	private static void pickDate(QueryIncomeAndExpensesActivity query, int field, int year, int month, int day) {
		// Clicking the field opens a date dialog. Its first content child holds the DatePicker at
		// index 0 and the confirming button at index 1.
		click(find(query, field));
		Dialog box = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) layout.getChildAt(0)).updateDate(year, month, day);
		click(layout.getChildAt(1));
	}

	/** Scrolls the list to its end and pulls it up past the footer: load more. */
	private static void pullUp(MyBillsListActivity bills, ExpandableListView list) {
		// Selecting the last position first puts the list at its end, where the pull-up starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = find(bills, R.id.main_pull_refresh_view);
		// The touch goes down at y 400, moves to 380 and then to 100, and lifts at 100. That is a
		// 300-pixel upward drag at x 100, sent as four events.
		int[] ys = { 400, 380, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		// Idling lets the work posted by the gesture run before the caller starts waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
