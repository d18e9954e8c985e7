/*
 * Shows the user's bills as an expandable list with one group per month and the bill rows as
 * children, loading newer months first. Startup asks the server for the system time (request 27),
 * whose reply sets the current year and month and sends the first bills request (request 8);
 * splitList merges each bills reply into groupList and childList and expands the group it touched.
 * Pulling the footer picks the next month, or more pages of an open month whose rows fall short of
 * its total, and `postion` chooses which per-group RquestState supplies startRow. On a failed
 * bills request the pre* fields put the month cursor back. While scrolling, a floating copy of the
 * top expanded group's header (view_flotage) stays pinned and is pushed up by the next group.
 */
package com.sybelia.bews.myaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.datetime.DateUtil;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.bews.myaccount.adapter.MyAccountListAdapter;
import com.sybelia.bews.myaccount.dataCenter.BiiInfoBean;
import com.sybelia.bews.myaccount.view.PullToRefreshView;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.PopupWindowUtils;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的账单
 */
public class MyBillsListActivity extends BaseActivity implements
		View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,AbsListView.OnScrollListener {
	//外来参数声名
	/**
	 * 显示多少条记录
	 */
	private int pageSize=10;
	/**
	 * 从第几条记录开始，用作翻页
	 */
	private int startRow=0;
	/**
	 * 总共有多少条（返回的结果集）
	 */
	private int totalSize;
	/**
	 * 账单类型
	 */
	private String type="00";
	
	// 展开列表
	private ExpandableListView exListView;
	// 我的账户页面中 各个信息的list
	private Map<String, Object> mapList;
	// 展开列表的适配器
	private MyAccountListAdapter exAdapter;
	// 返回按钮
	private LinearLayout lytBack;
	// 菜单按钮
	private Button btnMenu;
	// 上拉刷新的布局
	private PullToRefreshView mPullToRefreshView;
	// 出入账, group数据源
	private List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
	// 出入账, childed数据源
	private List<List<Map<String, String>>> childList = new ArrayList<List<Map<String, String>>>();
	// 当前伸展的分组
	private int the_group_expand_position = -1;
	//当前日期:月
	private int currentMonth;
	//当前日期:月前一个是几月
	private int month;
	//当前日期
	private String currtenTime;
	//当前日期:年
	private int currentYear;
	/**
	 * Scratch Date reused by selectLoadingMonth to step back one month from the server day.
	 */
	private Date date;
	//当前月
	private String monthYearStr;
	/**
	 * Index of the group whose RquestState supplies startRow for the next bills request and
	 * receives that reply's totals in splitList.
	 */
	private int postion = 0;
	/**
	 * Last group that was expanded; onGroupCollapse copies it back into postion.
	 */
	private int pr_the_group_expand_position = -1;
	/**
	 * Always set to ids.size(); zero means no group holding rows is open, which makes the footer
	 * load step to a new month instead of paging the current one.
	 */
	private int count_expand = 0;
	// 记录展开的groups
	private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	//每个分组的请求状态
	private Map<Integer, RquestState> monthMap = new HashMap<Integer, RquestState>();
	//悬浮view（显示组名和总支，总出）
	private LinearLayout view_flotage = null;
	//组的内容
	private TextView tvTime = null;
	private TextView tvIncome = null;
	private TextView tvPay = null;
	//上一次请求的状态
	private int preCurrentMonth,preCurrentYear,preMonth;
	/**
	 * Restored together with the fields above by doBreak and by httpCallBackPreFilter when a bills
	 * request fails.
	 */
	private String preMonthYearStr;
	/**
	 * Saved copy of postion from just before a footer load.
	 */
	private int prePostion=0;
	// 组的高度
	private int indicatorGroupHeight;
	/**
	 * initView must run first, because initData and initListener use the views it finds; initData
	 * ends by starting the system-time request that loads the first month.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_myaccount_list);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		mapList = new HashMap<String, Object>();
		lytBack = (LinearLayout) findViewById(R.id.layout_back);
		btnMenu = (Button) findViewById(R.id.btnMenu);
		view_flotage  =(LinearLayout) findViewById(R.id.topGroup);
		tvTime = (TextView) view_flotage.findViewById(R.id.tvTime);
		tvIncome = (TextView) view_flotage.findViewById(R.id.tvIncome);
		tvPay = (TextView) view_flotage.findViewById(R.id.tvPay);
		exListView = (ExpandableListView) findViewById(R.id.exlistview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);		
		// A null group indicator removes the default expand arrow from every group row.
		exListView.setGroupIndicator(null);
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void initListener() {
		lytBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		view_flotage.setOnClickListener(this);
		exListView.setOnScrollListener(this);
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
					// All three positions point at the group just opened, so later paging and
					// header pinning work on it.
					pr_the_group_expand_position = groupPosition;
					postion = groupPosition;
					the_group_expand_position = groupPosition;
					if (null != childList.get(the_group_expand_position)
							&& !childList.get(the_group_expand_position)
									.isEmpty()) {
						// Only groups that already have rows are counted as open; an expanded
						// empty group leaves count_expand at zero.
						ids.put(the_group_expand_position, the_group_expand_position);
					}
					count_expand = ids.size();
					// Once four or more months are loaded, opening a group whose rows are fewer
					// than its server total turns the footer back on and points monthYearStr at
					// that group's month. Groups with no RquestState are skipped.
					if (groupList.size() >= 4
							&& monthMap.get(groupPosition)!=null
							&& childList.get(groupPosition).size() < monthMap.get(
									groupPosition).totalSize) {
						mPullToRefreshView.setmFooterAble(true);
						monthYearStr = monthMap.get(groupPosition)
								.getRquestMonth();
					}
			}
		});
		exListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
					// ids is keyed by group position, so removing the key cancels the entry made
					// on expand.
					ids.remove(groupPosition);
					exListView.setSelectedGroup(groupPosition);
					count_expand = ids.size();
					postion = pr_the_group_expand_position;
					if (groupList.size() >= 4) {
						// With four or more groups, closing any group turns footer loading off
						// until another group is opened.
						mPullToRefreshView.setmFooterAble(false);
					}
			}
		});
	}
	
	/** 
	 * 初始化数据 
	 */
	@Override
	public void initData() {
		// 设置标题
		TextView tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvTitleName.setText(getResources().getString(R.string.bew_my_account_bills));
		// 设置返回按钮可见
		lytBack.setVisibility(View.VISIBLE);
		// The adapter keeps the same groupList and childList objects, so splitList and popListener
		// change them in place and then call notifyDataSetChanged.
		exAdapter = new MyAccountListAdapter(this, groupList,childList);
		exListView.setAdapter(exAdapter);
		//初始化4个分组的请求状态
		for (int i = 0; i < 4; i++) {
			RquestState rs = new RquestState();
			rs.startRow = 0;
			rs.totalSize = 0;
			monthMap.put(i, rs);
		}
		// Only pull-up footer loading is used; pull-down header refresh is turned off.
		mPullToRefreshView.setmHeaderAble(false);
		// 获取系统时间
		getSystemTime();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.layout_back:
			finish();
			break;
		// 菜单按钮
		case R.id.btnMenu:
			
			// The menu entries are in the order total, income, expense, matching tags 0, 1 and 2
			// that popListener turns into type codes 00, 01 and 02.
			String[] names = new String[3];
			names[0] = getString(R.string.bew_total);
			names[1] = getString(R.string.bew_income);
			names[2] = getString(R.string.bew_expense);

			
			PopupWindowUtils.getInstance().showPopupWindowAsDrop(this, v, names, popListener, v.getWidth(), 0, -1);
			break;

		case R.id.topGroup:
			// Tapping the pinned header hides it, collapses the group it shows and scrolls that
			// group to the top.
			view_flotage.setVisibility(View.GONE);
			exListView.collapseGroup(the_group_expand_position);
			exListView.setSelectedGroup(the_group_expand_position);
			break;
			
		default:
			break;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public boolean doSucess(Object result, int method) {
		switch (method) {
		// 账单
		case 8:
			Map<String, Object> list = (Map<String, Object>) result;
			DialogManager.getInstance().dissMissProgressDialog();
			mPullToRefreshView.onFooterRefreshComplete();
			// mapList holds only the latest reply; all accumulated data lives in groupList and
			// childList.
			mapList.clear();
			mapList.putAll(list);
			splitList(mapList);
			exAdapter.notifyDataSetChanged();
			break;
		
		//查看账单详情
		case 12:
			// The detail reply is copied into the shared BiiInfoBean map before
			// MyBillsInfoActivity is started, so that screen can read it there.
			Map<String,String> billMap = (Map<String, String>) result;
			BiiInfoBean  biiInfoBean = new BiiInfoBean();
			biiInfoBean.getInstance().clear();
			biiInfoBean.getInstance().putAll(billMap);
			Intent in = new Intent();
			in.setClass(MyBillsListActivity.this,MyBillsInfoActivity.class);
			startActivity(in);
			DialogManager.getInstance().dissMissProgressDialog();
			break;

			//请求基本时间
		case 27:
			// systemTime is read as a digit string starting with year, month and day. Characters 0
			// to 6 give the year-month key, 0 to 8 the day, 4 to 6 the month and 0 to 4 the year.
			// month is taken from the parsed Date and is zero-based, while currentMonth is
			// one-based: a March value gives currentMonth 3 and month 2.
			Map<String, String> systemTimeMap = (Map<String, String>) result;
			//year month
			monthYearStr= systemTimeMap.get("systemTime").substring(0, 6);
			//year month day
			currtenTime = systemTimeMap.get("systemTime").substring(0, 8);
			//month 
			currentMonth = Integer.valueOf(systemTimeMap.get("systemTime").substring(4,6));
			currentYear = Integer.valueOf(systemTimeMap.get("systemTime").substring(0,4));
			Date date = DateUtil.String2Date(currtenTime);
			month = date.getMonth();
			// The first bills request uses postion 0, so it asks for the current month from row 0.
			sendHttp(monthYearStr);
			break;
		default:
			break;
		}
		return super.doSucess(result, method);
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg,int Method) {
		mPullToRefreshView.onFooterRefreshComplete();
		switch (Method) {
		case 27:
			// Without a server time there is no month to load, so a failed time request closes the
			// screen.
			finish();
			break;
		default:
			break;
		}
		return super.doFailure(t, errorNo, strMsg, Method);
	}
	
	/**
	 * 发请求
	 * 
	 * @param m
	 */
	private void sendHttp(String m) {
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("month", m);
		Log.i("info1", "month===" + map.get("month"));
		map.put("pageSize", String.valueOf(pageSize));
		// startRow is taken from the RquestState of the group at postion, so paging offsets are
		// kept separately for each month.
		map.put("startRow", String.valueOf(monthMap.get(postion).startRow));
		map.put("type", type);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/QueryBills.do", map,
				8, this);

	}

	/**
	 * 把请求数据展开，放入group范型和child泛型中
	 * 
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void splitList(Map<String, Object> list) {
		// Reads month, incomeAmount, expenseAmount, totalSize and datas from the reply. The first
		// three form the group row; datas is the list of child rows.
		int count = list.size();
		Map<String, String> set = new HashMap<String, String>();
		set.put("month", list.get("month").toString());
		set.put("incomeAmount", list.get("incomeAmount").toString());
		set.put("expenseAmount", "" + list.get("expenseAmount"));
		totalSize = Integer.valueOf(list.get("totalSize").toString());
		// Writes the reply's total and the current year and month into the state of the group
		// being loaded; onGroupExpand later compares rows against this total.
		RquestState rs = monthMap.get(postion);
		rs.month = currentMonth;
		rs.year = currentYear;
		rs.totalSize = totalSize;
		// 已装入的groups size
		int preGroupSize = groupList.size();
		if (!groupList.isEmpty()) {
			for (int i = 0; i < preGroupSize; i++) {
				// If the month is already a group, the new rows are appended to it and startRow
				// moves to the new row count. For example, 10 rows plus a page of 10 gives
				// startRow 20. The group is then re-expanded, unless four groups are loaded and
				// the month is complete, in which case footer loading stops and the method returns
				// early.
				if (groupList.get(i).get("month").equals(monthYearStr)) {
					int jSize = ((List<Map<String, String>>) list.get("datas"))
							.size();
					for (int j = 0; j < jSize; j++) {
						childList.get(i).add(
								((List<Map<String, String>>) list.get("datas"))
										.get(j));
					}
					// 判断是否已全部加载
					if (preGroupSize == 4) {
						if (childList.get(postion).size() >= monthMap.get(
								postion).totalSize) {
							mPullToRefreshView.setmFooterAble(false);
							return;
						}
					}
					rs.startRow = childList.get(postion).size();
					exListView.expandGroup(i);
					return;
				}
			}
			// A month not yet present becomes a new last group, and its datas list is stored as
			// that group's children.
			groupList.add(set);
			childList.add((List<Map<String, String>>) list.get("datas"));
			rs.startRow = childList.get(postion).size();
			exListView.expandGroup(preGroupSize);
			// 判断是否已全部加载
			if (preGroupSize == 4) {
				if (childList.get(postion).size() >= monthMap.get(postion).totalSize) {
					mPullToRefreshView.setmFooterAble(false);
					return;
				}
			}
		} else {
			// The first reply always becomes group 0 and is opened at once.
			groupList.add(set);
			childList.add((List<Map<String, String>>) list.get("datas"));
			exListView.expandGroup(0);
			rs.startRow = childList.get(postion).size();
		}
		//判断是否已全部加载
		int  groupSize = groupList.size();
		// With exactly four groups loaded, footer loading stops once the group at postion has as
		// many rows as its server total.
		if (groupSize == 4) {
			if (childList.get(postion).size() >= monthMap.get(postion).totalSize) {
				mPullToRefreshView.setmFooterAble(false);
			}
		}
	}
	
	private View.OnClickListener popListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			switch (tag) {
			case 0:
				// Changing the type resets every group, open count and paging offset and reloads
				// from the current month through a fresh system-time request; totalSize values are
				// overwritten as replies arrive.
				type = "00";
				break;
			case 1:
				type = "01";
				break;
			case 2:
				type = "02";
				break;	
			default:
				break;
			}
			// 按所选类型从本月重新加载
			groupList.clear();
			childList.clear();
			ids.clear();
			count_expand = 0;
			postion = 0;
			for (RquestState rs : monthMap.values()) {
				rs.startRow = 0;
			}
			exAdapter.notifyDataSetChanged();
			getSystemTime();
		}
	};


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//列表滚动到顶部
				if (firstVisibleItem == 0) {
					view_flotage.setVisibility(View.GONE);
				}
				
				// 从顶部算起，包括顶部不可见组和部分可见组
				int npos = view.pointToPosition(0, 0);
				if (npos != AbsListView.INVALID_POSITION) {
					long pos = exListView.getExpandableListPosition(npos);
					int childPos = ExpandableListView.getPackedPositionChild(pos);
					int groupPos = ExpandableListView.getPackedPositionGroup(pos);
					// 顶部是组条目时记录组的高度
					if (childPos == AbsListView.INVALID_POSITION) {
						View groupView = exListView.getChildAt(npos
								- exListView.getFirstVisiblePosition());
						indicatorGroupHeight = groupView.getHeight();
					}
					// 还没有组的高度时不处理
					if (indicatorGroupHeight == 0) {
						return;
					}
					//如果有打开的
					if(count_expand > 0){
						the_group_expand_position = groupPos;
						Map<String, String> set =groupList.get(the_group_expand_position);
						if(the_group_expand_position == 0){
							// Group 0 is always shown as this month.
							tvTime.setText("本月");
						}else{
							String monStr = set.get("month");
							// Takes the group key from index 4 up to the length of monthYearStr,
							// which is the two month digits when both are six-character year-month
							// keys. It then looks that value up in the adapter's static monthMap.
							tvTime.setText(MyAccountListAdapter.monthMap.get(monStr.substring(4, monthYearStr.length())));
						}
						tvIncome.setText(set.get("incomeAmount"));
						tvPay.setText(set.get("expenseAmount"));
						if (the_group_expand_position == groupPos && exListView.isGroupExpanded(groupPos)) {
							view_flotage.setVisibility(View.VISIBLE);
						}else {
							view_flotage.setVisibility(View.GONE);
						}
					}else{
						the_group_expand_position = -1;
					}
					if(count_expand == 0){
						view_flotage.setVisibility(View.GONE);
					}
				}
				// 获取可显示区域高度
				if (the_group_expand_position != -1) {
					int showHeight = getHeight();
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view_flotage
							.getLayoutParams();
					// The top margin is showHeight minus the full height. With a 60-pixel header
					// and the next group's top at 40, the margin is -20, so the pinned copy slides
					// up as the next group pushes in.
					layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
					view_flotage.setLayoutParams(layoutParams);
					int showSize =0;
					// Counts the flat rows before group postion: one per group, plus its children
					// if it is expanded. For example, group 0 open with 10 rows and group 1 closed
					// gives 12.
					for(int i=0;i<postion;i++){
						if(exListView.isGroupExpanded(i)){
							showSize = showSize+1+childList.get(i).size();
						}else{
							showSize+=1;
						}
					}
						// When the visible range reaches past those rows, every expanded group
						// after postion is collapsed, so only the group being paged stays open
						// below.
						if (firstVisibleItem + visibleItemCount > showSize) {
							//收起后面展开的组
							for(int i=postion+1;i<groupList.size();i++){
								if(exListView.isGroupExpanded(i)){
									exListView.collapseGroup(i);
									exListView.setSelectedGroup(i);
								}
							}}
				}
	}
	
		/**
		 * 获取可显示区域高度
		 * 
		 * @return
		 */
		private int getHeight(){
			// Checks the item at the pinned header's bottom edge. If it belongs to a different
			// group, that group's top is the visible height; otherwise the full height is used,
			// and also when no item is there.
			int showHeight = indicatorGroupHeight;
			int nEndPos = exListView.pointToPosition(0, indicatorGroupHeight);
			if (nEndPos == AbsListView.INVALID_POSITION) {
				return showHeight;
			} else {
				long pos = exListView.getExpandableListPosition(nEndPos);
				int groupPos = ExpandableListView.getPackedPositionGroup(pos);
				if (groupPos != the_group_expand_position) {
					View viewNext = exListView.getChildAt(nEndPos-exListView.getFirstVisiblePosition());
					showHeight = viewNext.getTop();
				}
				return showHeight;
			}
		}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//保存当前状态，请求失败时恢复
		prePostion = postion;
		preCurrentMonth = currentMonth;
		preCurrentYear = currentYear;
		preMonth = month;
		preMonthYearStr = monthYearStr;
		//加载之前选择好加载哪个月
		selectLoadingMonth();
		
		//加载数据
		sendHttp(monthYearStr);
		
	}
	
	
	/**
	 * 加载之前选择好加载哪个月
	 */
	private void selectLoadingMonth() {
		if(count_expand == 0) {
			// Builds the previous month from the server day. Setting the day to 1 keeps a day such
			// as the 31st from rolling into a later month, and setMonth(month-1) with month 0
			// becomes December through Date's normalisation.
			date = DateUtil.String2Date(currtenTime);
			date.setDate(1);
			postion++;
			date.setMonth(month-1);
			month = date.getMonth();
			currentMonth = month+1;
			String mon =null;
			if(currentMonth<10){
				mon = "0"+currentMonth;
			}else{
				mon = ""+currentMonth;
			}
			currentYear = preCurrentYear;
			// The year is only dropped when the month wraps. In January, preCurrentMonth is 1 and
			// the new month is 12, so 12 > 1 and the year becomes preCurrentYear-1.
			if(Integer.valueOf(mon)>preCurrentMonth){
				currentYear = preCurrentYear-1;
			}
			monthYearStr = currentYear+mon;
		}else{
			// With a group open whose rows fall short of its total, the same month is requested
			// again and postion stays put, so the request uses that group's saved startRow. month
			// is set zero-based from the group key.
			if(childList.get(postion).size() < monthMap.get(postion).totalSize){
				monthYearStr = groupList.get(postion).get("month");
				month = Integer.valueOf(monthYearStr.substring(4, monthYearStr.length()))-1;
			} else{
				// The open group is fully loaded, so this branch moves to the previous month the
				// same way as the branch above.
				date = DateUtil.String2Date(currtenTime);
				date.setDate(1);
				postion++;
				date.setMonth(month-1);
				month = date.getMonth();
				currentMonth = month+1;
				String mon =null;
				if(currentMonth<10){
					mon = "0"+currentMonth;
				}else{
					mon = ""+currentMonth;
				}
				currentYear = preCurrentYear;
				if(Integer.valueOf(mon)>preCurrentMonth){
					currentYear = preCurrentYear-1;
				}
				monthYearStr = currentYear+mon;
			
			}
				
		}
	}
	
	/**
	 * 获取系统时间
	 */
	private void getSystemTime(){
		// The empty parameter map and request code 27 send the reply to the system-time branches
		// of doSucess, doFailure, doBreak and httpCallBackPreFilter.
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/GetSystemTime.do", map, 27, this);
	}
	
	/**
	 * Paging state for one month group. month is one-based here because splitList stores
	 * currentMonth in it.
	 */
	class RquestState{
		/** 月份 */
		public int month;
		/** 年份 */
		public int year;
		/** 起始行 */
		public int startRow;
		/** 总共几条 */
		public int totalSize;
		
		/**
		 * Builds the year-month key with a two-digit month: year Y and month 3 give Y followed by
		 * 03, the same format as the group month keys.
		 */
		public String getRquestMonth(){
			StringBuffer sb = new StringBuffer();
			String mon = null;
			if (month < 10) {
				mon = "0" + month;
			} else {
				mon = "" + month;
			}
			sb.append(year).append(mon);
			return sb.toString();
		}
		
		@Override
		public String toString(){
			return "month"+String.valueOf(month)+"year"+String.valueOf(year)+"startRow"+String.valueOf(startRow)+"totalSize"+String.valueOf(totalSize);
		}
	}
	
	/**
	 * 加载出错时恢复到上一次请求的状态
	 */
	@Override
	public boolean doBreak(int menthod) {
		switch (menthod) {
		// A broken bills request rolls the month cursor and postion back to the pre* snapshot
		// taken in onFooterRefresh and ends the footer spinner.
		case 8:
			currentMonth = preCurrentMonth;
			currentYear = preCurrentYear;
			month =  preMonth; 
			monthYearStr = preMonthYearStr;
			postion = prePostion;
			mPullToRefreshView.onFooterRefreshComplete();
			break;
			
		case 27:
			finish();
			break;
			
		default:
			break;
		}
		return true;
	}
	
	
	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		boolean isFlag = false;
		BewsResponse response = (BewsResponse) result;
		String codeStr = response.getStatus().getCode();
		String messageStr = response.getStatus().getMsg();
		// A missing or empty status code stays at -1, so it is handled as a non-success code.
		int codeValue = -1;
		if (!StringUtil.isNullOrEmpty(codeStr)) {
			codeValue = Integer.parseInt(codeStr);
		}
		
		
		switch (method) {
		case 27:
			// 1.判断交易码是否为成功返回码
			if (!StringUtil.isNullOrEmpty(codeStr)) {
				codeValue = Integer.parseInt(codeStr);
			}
			if (codeValue != 0) {
				// 1.1 异常返回码
				if (codeValue == 2001) {
					// 判断当前session是否已过期
					isFlag = true;
					DialogManager.getInstance().showMessageDialogWithSingleButton(
							this, messageStr, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									appbean.setLogin(false);
									ActivityTaskManager.getInstance().clearActivityTask();
									Intent in = new Intent(MyBillsListActivity.this,LoginActivty.class);
									startActivity(in);
								}
							});
				} else {// 1.2 非成功和异常返回码
					isFlag = true;
					DialogManager.getInstance().showMessageDialogWithSingleButton(
							this, messageStr, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
				}
				DialogManager.getInstance().dissMissProgressDialog();
			}
			break;
		case 8:
			// 1.判断交易码是否为成功返回码
			if (!StringUtil.isNullOrEmpty(codeStr)) {
				codeValue = Integer.parseInt(codeStr);
			}
			// Codes other than 0 and 2001 undo the month step of the last footer load. Case 8 has
			// no break, so it continues into default and the base filter decides the result.
			if (codeValue != 0 && codeValue != 2001) {
				currentMonth = preCurrentMonth;
				currentYear = preCurrentYear;
				month =  preMonth; 
				monthYearStr = preMonthYearStr;
				postion = prePostion;
			}
			mPullToRefreshView.onFooterRefreshComplete();
		default:
			isFlag = super.httpCallBackPreFilter(result, method);
			break;
		}
		return isFlag;
	}
}
