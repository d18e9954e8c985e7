package com.sybelia.bews.myaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.LoggedInWallet;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the wallet's account, bills, income and expenses, recharge and transfer. */
public class WalletAccountTest extends LoggedInWallet {

	@Test
	public void balanceBillsAndDetail() throws Exception {
		MyAccountMainActivity account = logIn();
		waitForText((TextView) find(account, R.id.text_balance), "320.50");
		click(find(account, R.id.layout_bills));
		final MyBillsListActivity bills = start(account, MyBillsListActivity.class);
		final ExpandableListView list = find(bills, R.id.exlistview);
		waitFor("this month's bills", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		assertEquals(10, list.getExpandableListAdapter().getChildrenCount(0));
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
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View head = list.getChildAt(0);
		assertEquals("本月", ((TextView) head.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("100.00", ((TextView) head.findViewById(R.id.tvIncome)).getText().toString());
		View first = list.getChildAt(1);
		assertEquals("咖啡馆", ((TextView) first.findViewById(R.id.tvStoreName)).getText().toString());
		assertEquals("2026-12-15 11:00:00", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
		click(first);
		MyBillsInfoActivity info = start(bills, MyBillsInfoActivity.class);
		assertEquals("20.00元", ((TextView) find(info, R.id.tvMoney)).getText().toString());
		assertEquals("交易成功", ((TextView) find(info, R.id.tvStatus)).getText().toString());
		final ImageView image = find(info, R.id.imageIcon);
		waitFor("the bill's picture", new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
	}

	@Test
	public void incomeAndExpensesByDateRange() throws Exception {
		MyAccountMainActivity account = logIn();
		click(find(account, R.id.layout_balance));
		QueryIncomeAndExpensesActivity query = start(account, QueryIncomeAndExpensesActivity.class);
		final ListView list = find(query, R.id.accountInfoList);
		waitFor("the last month's trades", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 11;
			}
		});
		assertEquals("2026-11-16", ((TextView) find(query, R.id.text_startdate)).getText().toString());
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(list.getChildCount() - 1)); // load more: 13 trades from 16 Nov to 16 Dec
		waitFor("the rest", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 13;
			}
		});
		pickDate(query, R.id.text_startdate, 2026, 11, 20);
		click(find(query, R.id.btn_query));
		assertEquals("开始日期不能晚于结束日期", message());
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
		View row = list.getChildAt(0);
		assertEquals("在线充值", ((TextView) row.findViewById(R.id.tvTradeType)).getText().toString());
		assertEquals("+100.00", ((TextView) row.findViewById(R.id.tvTradeAmount)).getText().toString());
		assertEquals("2026-12-05", ((TextView) row.findViewById(R.id.tvTradeDate)).getText().toString());
	}

	/** Opens the date box of the field, sets the date (month from 0) and confirms it. */
	private static void pickDate(QueryIncomeAndExpensesActivity query, int field, int year, int month, int day) {
		click(find(query, field));
		Dialog box = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) layout.getChildAt(0)).updateDate(year, month, day);
		click(layout.getChildAt(1));
	}

	/** Scrolls the list to its end and pulls it up past the footer: load more. */
	private static void pullUp(MyBillsListActivity bills, ExpandableListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = find(bills, R.id.main_pull_refresh_view);
		int[] ys = { 400, 380, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
