/*
 * Drives a single shared transaction-record query screen with a condition panel (date range, pay
 * method, account) and a result list that has a load-more footer. setContext, setAllAccount and
 * setDateTime must run before loadView is given anything other than a response or "resume",
 * because initData and initSpinner read the context, card list and base date that they store. The
 * query buttons build requestMap and pass it to CommonQueryControler.getData. A response map given
 * to loadView appends its records to lists until their count reaches recordNumber. The fade
 * animations swap the two panels, and clicking a row sends that record's map back to the
 * controller.
 */
package com.brinolin.electronicpayment.view.commonquery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.CommonQueryControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.datetime.DateTime;
import com.brinolin.electronicpayment.globle.CardBiz;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.view.DateButton;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.commonquery.adapter.CommonQueryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录查询，按照请求参数查询，只查询所有账户，（接口 查询所有交易记录——该接口只查询所有电子账户。 ）
 */
public class CommonQueryRecordView extends ShowView {
	private final static String TAG = "CommonQueryRecordView";
	private Context context;
	/**
	 * Lazily created by getInstance, so the inflated views, the card list and lists stay alive
	 * between visits to the screen.
	 */
	private static CommonQueryRecordView instance = null;
	private final static int PAGESIZE = 10;// 每页显示条数

	private View rootView = null;
	private View storyView;

	/** button */
	private Button btn_query_back;
	private DateButton btn_query_startDate;
	private DateButton btn_query_endDate;
	private Button btn_query_lastWeek;
	private Button btn_query_lastMonth;
	private Button btn_query_lastThreeMonth;
	private Button btn_query_query;// 查询按钮
	private LinearLayout ll_query_up;// 展开按钮
	private LinearLayout btn_query_down_ll;// 收缩按钮
	private Spinner spinner_query_pay;// 付款方式
	private Spinner spinner_query_account;// 付款账户
	private LinearLayout layout_query_condition;// 查询条件layout
	private RelativeLayout layout_query_result;// 查询结果显示layout

	private Button btn_query_getMore;// 查看更多
	/** TextView */
	private TextView text_query_date;// 查询条件resultView
	private TextView text_paymethod;
	private TextView text_payaccount;
	/** listView */
	private ListView list_query_view;
	/** spinner */
	private ArrAdapter spinner_accountAdapter;
	private ArrayAdapter spinner_payMethodAdapter;

	private LinearLayout first_ll;// 第一次进入
	/** other */

	private DateTime datetime;// 当前日期
	private List<CardBiz> mAllCards;
	private HashMap<String, Object> requestMap;

	/**
	 * Positions match the pay-method spinner entries. The values equal the codes queryTheData
	 * sends for each position, but only the array length is read, as the bound in the spinner
	 * listener.
	 */
	private int payMethodTags[] = new int[] { 0, 1, 2, 4 };// 付款方式
	private String strStartDate;// 由DateButton所持有的startDate
	private String strEndDate;// 由DateButton所持有的endDate
	/**
	 * Starts empty. initSpinner sets it to the synthetic "all" entry when cards exist, and the
	 * account spinner replaces it with the selected account's id.
	 */
	private String accountIds = "";// 帐户 请求所传参数
	/**
	 * Holds the spinner position, not the code from payMethodTags. queryTheData maps the position
	 * to codes.
	 */
	private int payMethod = 0;// 付款方式 0为全部
	/**
	 * Accumulates every page received since the last new query. It is null before the first
	 * response, and queryTheData resets it so the next response starts a fresh list.
	 */
	public List<Map<String, Object>> lists = null;
	/**
	 * Total record count the server reports for the current query. It is compared with
	 * lists.size() to decide whether the load-more footer stays.
	 */
	private int itemCount = 0;
	private Animation fade_in;// 淡入动画效果
	private Animation fade_out;
	CommonQueryAdapter commonQueryAdapter;
	private Button footer;// 底部查看更多按钮

	public static CommonQueryRecordView getInstance() {
		if (instance == null) {
			instance = new CommonQueryRecordView();
		}
		return instance;
	}

	private CommonQueryRecordView() {
	}

	@Override
	public View loadView(Object obj) {
		// 如果rootView没有创建则创建
		if (rootView == null || obj == null) {
			// Re-inflates when called with null even if a view already exists, so a plain entry
			// always gets fresh widgets. A response or "resume" reuses the existing tree.
			rootView = LayoutInflater.from(Main.getInstance()).inflate(
					R.layout.phone_common_query, null);
			/** id */
			first_ll = (LinearLayout) rootView.findViewById(R.id.first_ll);
			btn_query_back = (Button) rootView
					.findViewById(R.id.btn_quickpay_query_back);
			btn_query_startDate = (DateButton) rootView
					.findViewById(R.id.btn_quickpay_query_startDate);
			btn_query_endDate = (DateButton) rootView
					.findViewById(R.id.btn_quickpay_query_endDate);
			btn_query_lastWeek = (Button) rootView
					.findViewById(R.id.btn_quickpay_query_lastWeek);
			btn_query_lastMonth = (Button) rootView
					.findViewById(R.id.btn_quickpay_query_lastMonth);
			btn_query_lastThreeMonth = (Button) rootView
					.findViewById(R.id.btn_quickpay_query_lastThreeMonths);
			btn_query_query = (Button) rootView
					.findViewById(R.id.btn_quickpay_query_query);
			ll_query_up = (LinearLayout) rootView
					.findViewById(R.id.ll_common_query_up);
			btn_query_down_ll = (LinearLayout) rootView
					.findViewById(R.id.down_ll);

			spinner_query_pay = (Spinner) rootView
					.findViewById(R.id.spinner_quickpay_query);
			spinner_query_account = (Spinner) rootView
					.findViewById(R.id.spinner_quickpay_query_account);
			layout_query_result = (RelativeLayout) rootView
					.findViewById(R.id.query_result);
			layout_query_condition = (LinearLayout) rootView
					.findViewById(R.id.query_condition);
			text_query_date = (TextView) rootView.findViewById(R.id.query_date);
			text_paymethod = (TextView) rootView
					.findViewById(R.id.query_payMethod);
			text_payaccount = (TextView) rootView.findViewById(R.id.payAccount);

			list_query_view = (ListView) rootView
					.findViewById(R.id.list_quickpay_query_view);

			// The footer is added and then hidden at once. It only becomes visible when a response
			// holds fewer records than recordNumber.
			footer = (Button) LayoutInflater.from(DataCenter.getInstance().getAct()).inflate(R.layout.phone_quickpay_query_list_footer, this.list_query_view, false);
			list_query_view.addFooterView(footer);
			footer.setVisibility(View.GONE);
			btn_query_getMore = (Button) footer
					.findViewById(R.id.btn_query_getMore);
			fade_in = AnimationUtils.loadAnimation(Main.getInstance(),
					R.anim.pro_query_in);
			fade_out = AnimationUtils.loadAnimation(Main.getInstance(),
					R.anim.pro_query_out);
			// 设置动画
			setAnimListener();
			// 初始化监听器
			initListener();
			storyView = rootView;
		} else {
			LogGloble.i(TAG, "The rootView has created");
		}
		// 根据需要来判断重新加载数据
		if (obj != null
				&& "JSONObject".equals(obj.getClass().getSimpleName())) {
			Map<String, Object> hashMap_response = (Map<String, Object>) obj;
			// The count is read through string concatenation, so a missing recordNumber becomes
			// "null" and parseInt throws NumberFormatException.
			itemCount = Integer.parseInt("" + hashMap_response.get("recordNumber"));
			// processData appends rather than replaces. A load-more response therefore adds to the
			// records already shown, because lists is only nulled by queryTheData.
			processData((List<Map<String, Object>>) hashMap_response.get("List"));
			if (lists == null || lists.size() == 0) {
				showDialog("对不起，未找到符合条件的交易记录", Main.getInstance());
				list_query_view.setAdapter(null);
				if (list_query_view.getFooterViewsCount() > 0) {
					list_query_view.removeFooterView(footer);
				}
				return rootView;
			} else {
				// Example: with recordNumber 23 and pages of 10, the footer stays after 10 and 20
				// records and is removed once all 23 have arrived.
				if (lists.size() == itemCount) {
					if (list_query_view.getFooterViewsCount() > 0) {
						list_query_view.removeFooterView(footer);
					}
				} else {
					// The footer may have been removed by an earlier complete or empty result, so
					// it is re-added before being shown.
					if (list_query_view.getFooterViewsCount() <= 0) {
						list_query_view.addFooterView(footer);
					}
					footer.setVisibility(View.VISIBLE);
				}
			}
			commonQueryAdapter = new CommonQueryAdapter(Main.getInstance(),
					lists);
			list_query_view.setAdapter(commonQueryAdapter);
			list_query_view.setOnItemClickListener(adapterItemAdapter);
		} else if (obj != null && "String".equals(obj.getClass().getSimpleName()) && "resume".equals(obj.toString())) {
			LogGloble.i(TAG, "添加");
			list_query_view.setAdapter(commonQueryAdapter);
			list_query_view.setOnItemClickListener(adapterItemAdapter);
		} else {
			// Plain entry: reset the conditions and spinners and discard any earlier results.
			initData();
			initSpinner();
			lists = null;
		}
		return rootView;
	}

	/**
	 * 进入此界面时初始化 或 查询账户后初始化
	 */
	private void initData() {
		layout_query_condition.setVisibility(View.VISIBLE);
		layout_query_result.setVisibility(View.GONE);
		list_query_view.setAdapter(null);
		// The default range runs from three days before the base date to the base date itself. It
		// needs setDateTime to have been called first.
		strStartDate = datetime.minusDays(3).format("YYYY/MM/DD");
		strEndDate = datetime.format("YYYY/MM/DD");

		btn_query_startDate.setText(strStartDate);
		btn_query_endDate.setText(strEndDate);
		// The DateButtons get a parsed DateTime as well as text, and the custom query later reads
		// their text back.
		btn_query_startDate.setDate(new DateTime(strStartDate, "YYYY/MM/DD"));
		btn_query_endDate.setDate(new DateTime(strEndDate, "YYYY/MM/DD"));
		text_query_date.setText(strStartDate + "-" + strEndDate);
		text_paymethod.setText("全部");
		text_payaccount.setText("全部");
	}

	/**
	 * 设置动画事件
	 */
	private void setAnimListener() {
		fade_out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// One fade_out listener serves both directions. Whichever panel is visible when
				// the fade ends is hidden and the other fades in.
				if (layout_query_condition.getVisibility() == View.VISIBLE) {
					layout_query_condition.setVisibility(View.GONE);
					layout_query_result.setVisibility(View.VISIBLE);
					layout_query_result.startAnimation(fade_in);
				} else {
					layout_query_result.setVisibility(View.GONE);
					layout_query_condition.setVisibility(View.VISIBLE);
					layout_query_condition.startAnimation(fade_in);
				}
			}
		});
	}

	private void initListener() {
		btn_query_back.setOnClickListener(backListener);
		btn_query_lastWeek.setOnClickListener(queryClickListener);
		btn_query_lastMonth.setOnClickListener(queryClickListener);
		btn_query_lastThreeMonth.setOnClickListener(queryClickListener);
		btn_query_query.setOnClickListener(queryClickListener);
		ll_query_up.setOnClickListener(query_up_listener);
		btn_query_down_ll.setOnClickListener(query_up_listener);
		btn_query_getMore.setOnClickListener(queryMore_listener);
	}

	/**
	 * 付款方式
	 */
	private void initSpinner() {
		// Needs setContext to have run, since context is only set there.
		spinner_payMethodAdapter = new ArrayAdapter(context,
				R.layout.cardnumber_item, context.getResources()
						.getStringArray(R.array.payMethod));
		spinner_payMethodAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_query_pay.setAdapter(spinner_payMethodAdapter);
		/**
		 * 选中付款方式
		 */
		spinner_query_pay.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (Main.getInstance().isFastDoubleClick()) {
							return;
						}
						// Only the first four positions map to a pay method. Any other position is
						// logged and leaves payMethod unchanged.
						if (position < payMethodTags.length) {
							payMethod = position;
							text_paymethod
									.setText(context
											.getResources()
											.getStringArray(R.array.payMethod)[position]);
						} else {
							LogGloble.e(TAG, "");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// ArrAdapter casts this list to ArrayList, which holds for the list built in
		// setAllAccount.
		spinner_accountAdapter = new ArrAdapter(context,
				R.layout.cardnumber_item, mAllCards);
		spinner_accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spinner_query_account.setAdapter(spinner_accountAdapter);
		// Index 0 is the synthetic "all" card, so the default selection queries every account.
		if (mAllCards != null && mAllCards.size() > 0)
			accountIds = mAllCards.get(0).getmAccountId();
		else
			LogGloble.i(TAG, "mAllCards is null");
		spinner_query_account
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (Main.getInstance().isFastDoubleClick()) {
							return;
						}
						if (mAllCards == null || mAllCards.size() <= 0)
							return;
						// The spinner is backed by mAllCards, so the position indexes the same
						// list, including "all" at index 0.
						accountIds = mAllCards.get(position).getmAccountId();
						if ("all".equals(accountIds)) {
							text_payaccount.setText("全部");
						} else {
							text_payaccount
									.setText(getCardName(mAllCards
											.get(position).getmAaccountType())
											+ "\t"
											+ ShowView.getCardNumber(mAllCards
													.get(position)
													.getmCardNumber()));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * 查询的按钮事件
	 */
	private void queryClickListener(View v) {
		// The result list is revealed before the double-click guard, so even an ignored tap hides
		// the first-visit layout.
		first_ll.setVisibility(View.INVISIBLE);
		list_query_view.setVisibility(View.VISIBLE);

		if (Main.getInstance().isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		// 最近一周查询
		case R.id.btn_quickpay_query_lastWeek:
			// minusDays(6) together with today gives a seven-day range that includes both ends.
			setDates(datetime.minusDays(6), datetime);
			break;
		// 最近一个月查询
		case R.id.btn_quickpay_query_lastMonth:
			setDates(datetime.minusMonths(1), datetime);
			break;
		// 最近三个月查询
		case R.id.btn_quickpay_query_lastThreeMonths:
			setDates(datetime.minusMonths(3), datetime);
			break;
		// 自定义查询
		case R.id.btn_quickpay_query_query:
			// The custom query reads the dates from the buttons' text, so the strings must be in
			// YYYY/MM/DD form for the parse below.
			strStartDate = btn_query_startDate.getText().toString();
			strEndDate = btn_query_endDate.getText().toString();
			// 设置查询日期
			text_query_date.setText(strStartDate + "-" + strEndDate);
			DateTime startTime = new DateTime(strStartDate, "YYYY/MM/DD");
			DateTime endTime = new DateTime(strEndDate, "YYYY/MM/DD");
			// Rejects a start date earlier than one year before the base date. A start exactly one
			// year back is accepted.
			if (!datetime.minusYears(1).lteq(startTime)) {
				showDialog("查询起始日期不能早于当前日期的一年前",
						Main.getInstance());
				return;
			} else {
				LogGloble.i(TAG, "quick query startTime is validate");
			}
			// Rejects an end date later than the base date.
			if (datetime.lt(endTime)) {
				showDialog("查询截止日期不能晚于当前日期",
						Main.getInstance());
				return;
			} else {
				LogGloble.i(TAG, "quick query endTime is validate");
			}
			// The range is accepted only if the end date minus three months is not after the start
			// date. This caps the range at three calendar months, counting from the end date.
			if (endTime.minusMonths(3).lteq(startTime)) {

			} else {
				showDialog("查询的日期范围最长为3个月，请修改",
						Main.getInstance());
				return;
			}

			// 起始日期不能晚于结束日期
			if (endTime.lt(startTime)) {
				showDialog("起始日期不能晚于结束日期",
						Main.getInstance());
				return;
			}
			break;
		default:
			LogGloble.e(TAG,
					"find the id error");
			break;
		}
		// Quick-range buttons skip validation and reach the request directly. The default branch
		// also falls through to query with the dates already stored.
		queryTheData();
	}

	/**
	 * 所有电子账户调用此方法
	 */
	private void queryTheData() {
		// Clearing lists here makes the next response build a new list instead of appending to the
		// old results.
		lists = null;
		requestMap = new HashMap<String, Object>();
		/** 付款方式 */
		if (payMethod == 0) {
			ArrayList<String> strs = new ArrayList<String>();
			strs.add("1");
			strs.add("2");
			strs.add("4");
			requestMap.put("payMethods", strs);
		} else if (1 == payMethod) {
			ArrayList<String> strs = new ArrayList<String>();
			strs.add("1");
			requestMap.put("payMethods", strs);
		} else if (2 == payMethod) {
			ArrayList<String> strs = new ArrayList<String>();
			strs.add("2");
			requestMap.put("payMethods", strs);
		} else if (3 == payMethod) {
			ArrayList<String> strs = new ArrayList<String>();
			strs.add("4");
			requestMap.put("payMethods", strs);
		}
		/** 付款账户 */
		if (mAllCards != null) {
			if ("all".equals(accountIds)) {
				if (mAllCards != null) {
					ArrayList<String> strs2 = new ArrayList<String>();
					int count = mAllCards.size();
					// The loop starts at 1 to skip the synthetic "all" entry. With three real
					// accounts, count is 4 and ids at indexes 1 to 3 are sent.
					for (int i = 1; i < count; i++) {
						strs2.add(mAllCards.get(i).getmAccountId());
					}
					requestMap.put("accountIds", strs2);
				}
			} else {
				ArrayList<String> accountIds_array = new ArrayList<String>();
				accountIds_array.add(accountIds);
				requestMap.put("accountIds", accountIds_array);
			}
		}
		// requestMap is kept in a field so that load-more can reuse the same conditions and change
		// only the paging keys.
		requestMap.put("currentIndex", "0");
		requestMap.put("startDate", strStartDate);
		requestMap.put("endDate", strEndDate);
		requestMap.put("_refresh", "true");
		requestMap.put("pageSize", "" + PAGESIZE);
		CommonQueryControler.getInstance().getData(2, requestMap);
	}

	/**
	 * Updates the stored dates, the button text and the summary line together. The returned map is
	 * not used by the caller here.
	 */
	private Map<String, String> setDates(DateTime startDate, DateTime endDate) {
		Map<String, String> dates = new HashMap<String, String>();
		strStartDate = startDate.format("YYYY/MM/DD");
		strEndDate = endDate.format("YYYY/MM/DD");
		btn_query_startDate.setText(strStartDate);
		btn_query_endDate.setText(strEndDate);
		dates.put("startDate", strStartDate);
		dates.put("endDate", strEndDate);
		text_query_date.setText(strStartDate + "-" + strEndDate);
		return dates;
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	private void processData(List<Map<String, Object>> list) {
		// Both branches copy the records one by one. The first response creates the list and later
		// pages are appended in order.
		if (lists != null) {
			for (Map<String, Object> temp : list) {
				lists.add(temp);
			}
		} else {
			lists = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> temp : list) {
				lists.add(temp);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void setAllAccount(Object object) {
		if (object != null) {
			List<Map<String, Object>> allcards = (List<Map<String, Object>>) object;
			// Rebuilds the list on each call. A null argument leaves the previous list in place.
			mAllCards = new ArrayList<CardBiz>();
			// 给所有账户添加一个all,如果选择了得到的值就是all就获取所有账户的数据
			CardBiz Card1 = new CardBiz();
			// The sentinel id "all" is what the account spinner, ArrAdapter and queryTheData test
			// to mean every account.
			Card1.setmAccountId("all");
			Card1.setmCardNumber("all");
			Card1.setmCardAccountTypeName("all");
			mAllCards.add(Card1);

			for (int i = 0; i < allcards.size(); i++) {
				CardBiz Card = new CardBiz();
				Map<String, Object> mymap = allcards.get(i);
				// Concatenation turns a missing accountId into the string "null" rather than null.
				Card.setmAccountId("" + mymap.get("accountId"));
				Card.setmAccountIbkNum((String) mymap.get("accountIbkNum"));
				Card.setmCardNumber((String) mymap.get("accountNumber"));
				Card.setmAaccountType((String) mymap.get("accountType"));
				Card.setmNickName((String) mymap.get("nickName"));
				mAllCards.add(Card);
			}
		}
	}

	public void setDateTime(String responseDate) {
		datetime = new DateTime(responseDate, "YYYY/MM/DD");
		// Formats and re-parses so the base date keeps only what the YYYY/MM/DD pattern carries,
		// which makes the date comparisons in the custom query work on that form.
		datetime = new DateTime(datetime.format("YYYY/MM/DD"), "YYYY/MM/DD");
	}

	/**
	 * 账户 下拉列表 Adapter
	 */
	class ArrAdapter extends ArrayAdapter {
		ArrayList<CardBiz> map;

		public ArrAdapter(Context context, int textViewResourceId,
				List<CardBiz> objects) {
			super(context, textViewResourceId, objects);
			this.map = (ArrayList<CardBiz>) objects;
		}

		@Override
		public Object getItem(int position) {
			// Returns display text rather than the CardBiz, so the spinner shows "全部" for the
			// sentinel and the card name plus masked number for the others.
			return ("all".equals(map.get(position).getmAccountId())) ? "全部"
					: (getCardName(map.get(position).getmAaccountType())
							+ "\t" + ShowView.getCardNumber(map.get(position)
							.getmCardNumber()));
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** 交易记录点击监听 */
	AdapterView.OnItemClickListener adapterItemAdapter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row sits at position lists.size(), so this bound also ignores clicks on
			// the load-more footer.
			if (lists == null || position >= lists.size()) {
				return;
			}
			Map<String, Object> clickMap = lists.get(position);
			CommonQueryControler.getInstance().loadView(3, clickMap);
		}
	};

	/**
	 * 返回按钮监听
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonQueryControler.logout();
			// Dropping lists ensures a later visit does not append to stale results.
			lists = null;
			Main.getInstance().finish();
		}
	};

	/**
	 * 最近一周，一个月，三个月及自定义查询
	 */
	private OnClickListener queryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			queryClickListener(v);
		}
	};

	/**
	 * 查询条件上拉和下拉事件监听
	 */
	private OnClickListener query_up_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Main.getInstance().isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			// 向上
			case R.id.ll_common_query_up:
				// Both directions animate through fade_out, whose end listener decides which panel
				// to show next.
				layout_query_condition.clearAnimation();
				layout_query_condition.startAnimation(fade_out);
				break;
			// 向下
			case R.id.down_ll:
				layout_query_condition.clearAnimation();
				// The down button fades out the result panel. The end listener then finds the
				// condition panel hidden and brings it back.
				layout_query_result.startAnimation(fade_out);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 查询更多
	 */
	private OnClickListener queryMore_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Main.getInstance().isFastDoubleClick()) {
				return;
			}
			// Reuses the last query's conditions. currentIndex becomes the number of records
			// already held, so after a first page of 10 it asks from index "10". The footer is
			// only visible after a non-empty result, so requestMap and lists are set by the time
			// it is clicked.
			requestMap.put("_refresh", "false");
			requestMap.put("currentIndex", lists.size() + "");
			CommonQueryControler.getInstance().getData(2, requestMap);
		}
	};

}
