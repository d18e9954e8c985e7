/*
 * Shows a paged list of income and expense records for a date range, filtered by all, income or
 * expense. On start it asks the server for its time (request 27); doSucess turns that into an end
 * date of that day and a start date one month earlier, then loads the first page (request 7). The
 * query button checks the dates, resets paging and copies the dates and type into the loading
 * fields that every page request sends. The footer view asks for the next page with those same
 * copied values. Pages add up in lists, and the footer stays only while totalSize is more than the
 * rows loaded.
 */
package com.sybelia.bews.myaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.datetime.DateUtil;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.bews.myaccount.adapter.QueryIncomeAndExpensesAdapter;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.PopupWindowUtils;
import com.sybelia.brinolin.utils.StringUtil;
import com.sybelia.brinolin.widget.datepicker.DateCustomDialog;
import com.sybelia.brinolin.widget.datepicker.DatePickerDialogOfBank;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收支情况查询
 */
public class QueryIncomeAndExpensesActivity extends BaseActivity implements OnClickListener
{
	private Button btnQuery;
	private Button btnMenu;
	private Button btnMore;
	private TextView textStartDate;// 起始时间
	private TextView textEndDate;// 结束时间
	private ListView accountInfoList;// 查询到的账户信息
	private String strStartDate;// 开始时间字符串
	private String strEndDate;// 结束时间字符串
	/**
	 * Rows from every page loaded so far, passed to the adapter; cleared when a response for
	 * startRow 0 arrives.
	 */
	private List<Map<String, String>> lists;
	/**
	 * 每次查询之前的初始化
	 */
	private int pageSize = 10;// 每一页的条数
	private int totalSize;// 总共多少条数据
	/**
	 * Offset sent with each page request. It is reset to 0 by a new query and grows by pageSize
	 * only while rows remain. With totalSize 25, the pages leave it at 10, then 20, then still 20
	 * once all 25 rows are in.
	 */
	private int startRow = 0;// 每页开始 计数
	private QueryIncomeAndExpensesAdapter adapter;
	private View viewFooter;
	private DatePickerDialogOfBank startDateDialog;// 起始时间日期控件
	private DatePickerDialogOfBank endDateDialog;// 结束时间日期控件
	// 收支情况类型
	private String type = "00";
	/**
	 * Index of the all, income or expense item, passed to the popup so it shows the current
	 * choice.
	 */
	private int selectPosition = 0;// 选中的全部、收入、支出位置
	/**
	 * 页面点击"加载更多"，也需要传递 的参数
	 */
	// 开始日期
	private String loadingStartTime;
	// 结束日期
	private String loadingEndTime;
	// 收入支出状态
	private String loadingType = "00";
	/**
	 * Title area; tapping it opens the all, income or expense menu.
	 */
	private LinearLayout layoutTopMiddle;
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.bew_query_income_expenses);
		// initView must run before initData, because initData starts the time request whose
		// success writes into textEndDate and textStartDate.
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView()
	{
		setBackBtnVisible();
		btnQuery = (Button) findViewById(R.id.btn_query);
		btnMenu = (Button) findViewById(R.id.btnMenu);
		textStartDate = (TextView) findViewById(R.id.text_startdate);
		textEndDate = (TextView) findViewById(R.id.text_enddate);
		accountInfoList = (ListView) findViewById(R.id.accountInfoList);
		// Inflated once and added to or removed from the list as paging needs. A click loads the
		// next page using the current startRow and loading fields.
		viewFooter = LayoutInflater.from(this)
				.inflate(R.layout.bew_load_more, null);
		viewFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getIncomeAndExpensesData();
			}
		});
		layoutTopMiddle = (LinearLayout) findViewById(R.id.layout_middle);
		btnMenu.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void initListener()
	{
		btnQuery.setOnClickListener(this);
		layoutTopMiddle.setOnClickListener(this);
		textStartDate.setOnClickListener(this);
		textEndDate.setOnClickListener(this);
	}
	
	@Override
	public void initData()
	{
		setTopTitle(getResources().getString(R.string.bew_query_income_expenses));
		lists = new ArrayList<Map<String, String>>();
		// Default dates come from the server's time, not the device clock.
		getSystemTime();
	}
	
	/**
	 * 执行查询
	 */
	private void excuseQuery()
	{
		// Both dates missing and exactly one missing give the same message. Only when both are set
		// are they compared, and a positive DateUtil.compare result is treated as the start being
		// later.
		if (StringUtil.isNull(strStartDate) && StringUtil.isNull(strEndDate))
		{
			DialogManager.getInstance().showMessageDialogWithSingleButton(this,
					"开始日期或结束日期不允许为空", null);
			return;
		} else if (!StringUtil.isNull(strStartDate)
				&& !StringUtil.isNull(strEndDate))
		{
			int i = DateUtil.compare(strStartDate, strEndDate);
			if (i > 0)
			{
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,
						"开始日期不能晚于结束日期", null);
				return;
			}
		} else
		{
			DialogManager.getInstance().showMessageDialogWithSingleButton(this,
					"开始日期或结束日期不允许为空", null);
			return;
		}
		// Setting startRow to 0 makes doSucess treat the reply as a new result and clear the old
		// rows. The dates and type are then copied so that later load-more requests keep these
		// conditions even if the pickers or menu change.
		startRow = 0;
		loadingStartTime = strStartDate;
		loadingEndTime = strEndDate;
		loadingType = type;
		getIncomeAndExpensesData();
		
	}
	
	private void refreshListViewData(List<Map<String, String>> list)
	{
		// doSucess sets adapter to null on a new query, so each new result gets a fresh adapter
		// while later pages go through setDataChanged.
		if (adapter == null)
		{
			adapter = new QueryIncomeAndExpensesAdapter(
					QueryIncomeAndExpensesActivity.this, list);
			accountInfoList.setAdapter(adapter);
		} else
		{
			adapter.setDataChanged(list);
		}
	}
	
	@Override
	public boolean doSucess(Object result, int method)
	{
		switch (method)
		{
		case 7:// 收支明细
			DialogManager.getInstance().dissMissProgressDialog();
			// startRow 0 means the first load or a new query: the old adapter, footer and rows are
			// dropped before the new page is added.
			if (startRow == 0)
			{
				adapter = null;
				if (accountInfoList.getFooterViewsCount() > 0)
				{
					accountInfoList.removeFooterView(viewFooter);
				}
				lists.clear();
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> mapResult = (Map<String, Object>) result;
			// totalSize must arrive as a decimal integer string, or Integer.valueOf throws.
			totalSize = Integer.valueOf((String) mapResult.get("totalSize"));
			@SuppressWarnings("unchecked")
			List<Map<String, String>> mapList = (List<Map<String, String>>) mapResult
					.get("datas");
			// An empty page still refreshes the list, which is empty for a new query, and leaves
			// startRow unchanged.
			if (StringUtil.isNullOrEmpty(mapList))
			{
				refreshListViewData(lists);
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,
						"暂无与查询条件相匹配的数据", null);
				break;
			}
			
			lists.addAll(mapList);
			// The footer is added only if more rows exist and it is not already there. Once
			// lists.size() reaches totalSize it is removed; otherwise startRow moves on to the
			// next page.
			if (totalSize > lists.size() && accountInfoList.getFooterViewsCount() == 0)
			{
				accountInfoList.addFooterView(viewFooter);
			}
			int i = accountInfoList.getFooterViewsCount();
			if (lists.size() >= totalSize)
			{
				if (i > 0)
				{
					accountInfoList.removeFooterView(viewFooter);
				}
			} else
			{
				startRow = startRow + pageSize;
			}
			refreshListViewData(lists);
			break;
		case 27:// 系统时间
			@SuppressWarnings("unchecked")
			Map<String, Object> mapTime = (Map<String, Object>) result;
			String stEndtime = (String) mapTime.get("systemTime");
			// The first eight characters are read as year, month and day digits. They are kept
			// unformatted for the query and shown with dashes.
			strEndDate = stEndtime.substring(0, 8);
			String y = strEndDate.substring(0, 4);
			String m = strEndDate.substring(4, 6);
			String d = strEndDate.substring(6, 8);
			textEndDate.setText(y + "-" + m + "-" + d);
			// 开始时间默认为当前日期的前一个月
			Date date = DateUtil.String2Date(strEndDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar clamps the day when moving back a month, so day 31 becomes 30 when the
			// earlier month has 30 days.
			calendar.add(Calendar.MONTH, -1);
			date = calendar.getTime();
			
			// Date.getYear counts from 1900 and getMonth is zero-based, hence the corrections.
			int year = date.getYear() + 1900;
			int months = date.getMonth() + 1;
			// The four branches zero-pad month and day so that both the query form and the dashed
			// label use two digits, e.g. month 3 and day 5 become 03 and 05.
			if (months < 10)
			{
				if (date.getDate() < 10)
				{
					strStartDate = year + "0" + months + "0" + date.getDate();
					textStartDate.setText(year + "-0" + months + "-0" + date.getDate());
				} else
				{
					strStartDate = year + "0" + months + date.getDate();
					textStartDate.setText(year + "-0" + months + "-" + date.getDate());
				}
			} else
			{
				if (date.getDate() < 10)
				{
					strStartDate = year + "" + months + "0" + date.getDate();
					textStartDate.setText(year + "-" + months + "-0" + date.getDate());
				} else
				{
					strStartDate = year + "" + months + date.getDate();
					textStartDate.setText(year + "-" + months + "-" + date.getDate());
				}
			}
			// The first load uses the default type "00" in loadingType and startRow 0.
			loadingStartTime = strStartDate;
			loadingEndTime = strEndDate;
			getIncomeAndExpensesData();
			break;
		}
		return super.doSucess(result, method);
	}
	
	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method)
	{
		switch (Method)
		{
		// Without the server time there are no default dates, so a failed time request closes the
		// screen.
		case 27:
			finish();
			break;
		}
		return super.doFailure(t, errorNo, strMsg, Method);
	}
	
	@Override
	public boolean httpCallBackPreFilter(Object result, int method)
	{
		boolean isError = false;
		switch (method)
		{
		// Only the time reply's status is checked here; other requests go to the base filter. An
		// empty code becomes -1 and takes the default branch, and a non-numeric code makes
		// parseInt throw.
		case 27:
			BewsResponse response = (BewsResponse) result;
			String code = response.getStatus().getCode();
			String message = response.getStatus().getMsg();
			int error = -1;
			if (!StringUtil.isNullOrEmpty(code))
			{
				error = Integer.parseInt(code);
			}
			switch (error)
			{
			case 0:
				isError = false;
				break;
			// On code 2001, closing the dialog clears the login flag and the activity stack, then
			// opens the login screen.
			case 2001:
				isError = true;
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,
						message, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								appbean.setLogin(false);
								ActivityTaskManager.getInstance().clearActivityTask();
								Intent intent = null;
								intent = new Intent(QueryIncomeAndExpensesActivity.this,
										LoginActivty.class);
								startActivity(intent);
							}
						});
				DialogManager.getInstance().dissMissProgressDialog();
				break;
			// Any other non-zero code shows the server message and closes this screen when the
			// dialog is dismissed.
			default:
				isError = true;
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,
						message, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
							}
						});
				DialogManager.getInstance().dissMissProgressDialog();
				break;
			}
			break;
		default:
			isError = super.httpCallBackPreFilter(result, method);
			break;
		}
		// true tells the caller that this reply was already handled as an error.
		return isError;
	}
	
	/**
	 * 收支明细
	 */
	private void getIncomeAndExpensesData()
	{
		// The progress dialog is closed in doSucess when the page arrives.
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("startDate", loadingStartTime);
		map.put("endDate", loadingEndTime);
		map.put("ieType", loadingType);
		map.put("pageSize", String.valueOf(pageSize));
		map.put("startRow", String.valueOf(startRow));
		HttpManager.requestBews(
				"https://192.168.1.2:8404/bews-bps/QueryIncomeAndExpenses.do", map,
				7, this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.layout_middle:
			// 显示支出或收入类型
			String[] menuArray = new String[] { getString(R.string.bew_total),
					getString(R.string.bew_income), getString(R.string.bew_expense) };
			
			// Choosing an item only changes type and the title; it has no effect until the next
			// query copies type into loadingType.
			PopupWindowUtils.getInstance().showPopupWindowAsDrop(this, v,
					menuArray, popListener, v.getWidth(), 0, selectPosition);
			break;
		case R.id.text_startdate:
			// 弹出日期选择框进行选择
			String sTime = textStartDate.getText().toString().trim();
			if (!StringUtil.isNull(sTime))
			{
				int sy = Integer.valueOf(sTime.substring(0, 4));
				int sm = Integer.valueOf(sTime.substring(5, 7)) - 1;
				int sd = Integer.valueOf(sTime.substring(8, 10));
				// The dialog is built once, so the label's date only sets its starting date on the
				// first open; later opens reuse the same dialog.
				if (startDateDialog == null)
				{
					startDateDialog = new DatePickerDialogOfBank(this,
							new DateCustomDialog.OnOnlyBtClickListener() {
								@Override
								public void onOnlyBtClick(int year, int monthOfYear,
										int dayOfMonth)
								{
									// The dashed form goes to the label and the plain form to
									// strStartDate for the next query.
									textStartDate.setText(startDateDialog
											.getDateSignStr());
									strStartDate = startDateDialog.getDateStr();
								}
							}, sy, sm, sd);
				}
			} else
			{
				if (startDateDialog == null)
				{
					startDateDialog = new DatePickerDialogOfBank(this,
							new DateCustomDialog.OnOnlyBtClickListener() {
								@Override
								public void onOnlyBtClick(int year, int monthOfYear,
										int dayOfMonth)
								{
									textStartDate.setText(startDateDialog
											.getDateSignStr());
									strStartDate = startDateDialog.getDateStr();
								}
							});
				}
			}
			startDateDialog.show();
			break;
		case R.id.text_enddate:
			// 弹出日期选择框进行选择
			String eTime = textEndDate.getText().toString().trim();
			if (!StringUtil.isNull(eTime))
			{
				int ey = Integer.valueOf(eTime.substring(0, 4));
				int em = Integer.valueOf(eTime.substring(5, 7)) - 1;
				int ed = Integer.valueOf(eTime.substring(8, 10));
				if (endDateDialog == null)
				{
					endDateDialog = new DatePickerDialogOfBank(this,
							new DateCustomDialog.OnOnlyBtClickListener() {
								@Override
								public void onOnlyBtClick(int year, int monthOfYear,
										int dayOfMonth)
								{
									// Same pattern for the end date: the plain form is stored for
									// the query and the dashed form is shown.
									strEndDate = endDateDialog.getDateStr();
									textEndDate.setText(endDateDialog.getDateSignStr());
								}
							}, ey, em, ed);
				}
			} else
			{
				if (endDateDialog == null)
				{
					endDateDialog = new DatePickerDialogOfBank(this,
							new DateCustomDialog.OnOnlyBtClickListener() {
								@Override
								public void onOnlyBtClick(int year, int monthOfYear,
										int dayOfMonth)
								{
									strEndDate = endDateDialog.getDateStr();
									textEndDate.setText(endDateDialog.getDateSignStr());
								}
							});
				}
			}
			endDateDialog.show();
			break;
		case R.id.btn_query:
			// 查询
			excuseQuery();
			break;
		}
	}
	
	/**
	 * 获取系统时间
	 */
	private void getSystemTime()
	{
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		HttpManager.requestBews(
				"https://192.168.1.2:8404/bews-bps/GetSystemTime.do", map,
				27, this);
	}
	
	@Override
	public boolean doBreak(int menthod)
	{
		// A break on the time request closes the screen; true is returned for every request.
		switch (menthod)
		{
		case 27:
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * 收入支出pop点击监听
	 */
	private OnClickListener popListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The tag is read as the item's index, in the order of menuArray: all, income,
			// expense.
			Integer tag = (Integer) v.getTag();
			switch (tag)
			{
			case 0:
				// 全部
				type = "00";
				selectPosition = 0;
				setTopTitle(getString(R.string.bew_query_income_expenses));
				break;
			case 1:
				// 收入
				type = "01";
				selectPosition = 1;
				setTopTitle(getString(R.string.bew_income));
				break;
			
			case 2:
				// 支出
				type = "02";
				selectPosition = 2;
				setTopTitle(getString(R.string.bew_expense));
				break;
			}
			
		}
	};
	
}
