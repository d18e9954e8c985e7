/*
 * Shows the protocol-payment transaction query screen. It has a condition panel where the user
 * picks a date range and a result panel that lists matching records, and a fade animation swaps
 * between the two. loadView is the entry point: a JSONObject argument is treated as a query
 * response and fills the list, and any other non-null argument resets the condition panel to a
 * default range ending at the login date. Button clicks build a startDate/endDate map and pass it
 * to ProtocolControler with code 8, and the footer asks for the next page by adding currentIndex.
 * Every page received is appended to cachedatas, which both the list rows and item clicks index,
 * so it is cleared before each new range query.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.datetime.DateTime;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.DateButton;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance whose widgets are inflated once and reused, so cachedatas, the chosen dates
 * and the footer state carry over between loadView calls.
 */
public class ProtocolQueryView extends ShowView implements View.OnClickListener {
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	private static final String TAG = ProtocolQueryView.class.getSimpleName();
	private View view;
	private List datas;
	private Button back;
	private Button btn_back, btn_query, btn_last_week, btn_last_month,btn_last_threemonths;
	private TextView tv_noRecord;
	private LinearLayout query_condition,ll_query_up,ll_query_down;
	private RelativeLayout query_result;
	private Animation fade_out, fade_in;
	private ListView list;
	private static ProtocolQueryView protocolQueryView;
	private DateButton btn_start_date,btn_end_date;
	private TextView tv_query_date;
	private String strStartDate, strEndDate;
	/**
	 * Inflated when the instance is created. It sits under the list only while the server reports
	 * more records than are cached, and clicking it requests the next page.
	 */
	private Button footer = (Button) inflater.inflate(R.layout.phone_quickpay_query_list_footer, null);
	/**
	 * Every record received for the current range, in arrival order; list positions map directly
	 * onto it.
	 */
	private List cachedatas = new ArrayList();
	/**
	 * Login date truncated to midnight; it anchors the quick-range buttons and the validation
	 * limits in onClick.
	 */
	private DateTime datetime;
	/**
	 * Total record count the server reports for the range, taken from recordNumber.
	 */
	private int itemCount;
	public static ProtocolQueryView getInstance() {
        if (protocolQueryView == null) {
        	protocolQueryView = new ProtocolQueryView();
        }
        return protocolQueryView;
    }
	private ProtocolQueryView() {
	}
	@Override
	public View loadView(Object obj) {
		// Builds the widgets on first use and hides the no-record text. The footer is made
		// clickable again here because its own click disables it until the next page arrives.
		initial();
		footer.setClickable(true);
		if (null == obj) {
			return view;
		}
		// Checked by simple class name, so only a JSONObject response reaches the result branch.
		if ("JSONObject".equals(obj.getClass().getSimpleName())) {
			Map map = (Map) obj;
			// The value is turned into text before parsing, so a numeric or string value parses
			// alike; a missing key becomes "null" and parseInt throws NumberFormatException.
			itemCount = Integer.parseInt(map.get("recordNumber") + "");
			// Zero records: show the message, empty the list and drop the footer so no further
			// page can be requested.
			if (itemCount == 0) {
				tv_noRecord.setVisibility(View.VISIBLE);
				tv_noRecord.setText("对不起，未找到符合条件的交易记录");
				list.setAdapter(null);
				if (list.getFooterViewsCount() > 0) {
					list.removeFooterView(footer);
				}
				return view;
			}
			// processData appends this page to cachedatas and returns row maps for every cached
			// record, not only this page.
			datas = JSONUtil.jsonArray2List((JSONArray) map.get("List"));
			List data = processData();
			// Example: recordNumber 25 with 10 cached rows keeps the footer, and once 25 are
			// cached it is removed. The count checks stop the footer from being attached twice.
			if (itemCount > data.size()) {
				if (list.getFooterViewsCount() == 0) {
					list.addFooterView(footer);
				}
			} else {
				if (list.getFooterViewsCount() > 0) {
					list.removeFooterView(footer);
				}
			}
			// Each row binds only payTime, orderNo and merchantName to the item layout's views of
			// the same names.
			SimpleAdapter adapter = new SimpleAdapter(Main.getInstance(), data,
					R.layout.phone_pro_query_item, new String[] { "payTime","orderNo","merchantName" },
					new int[] { R.id.payTime ,R.id.orderNo,R.id.merchantName});
			list.setAdapter(adapter);
			// Scrolls to the last cached row, so after a footer load the view sits at the end of
			// the appended page.
			list.setSelection(data.size() - 1);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					// Positions index cachedatas because the rows were built from it in the same
					// order and the footer sits below them.
					Map data = (Map) cachedatas.get(arg2);
					DataCenter.getInstance().setmApayCardTransQueryListMap((Map)cachedatas.get(arg2));
					// With getProLogin 1 the detail is fetched by orderSeq through code 9;
					// otherwise the cached record itself is handed to view 9.
					if (DataCenter.getInstance().getProLogin()==1) {
						String orderSeq = data.get("orderSeq")+"";
						ProtocolControler.getInstance().getData(9, orderSeq);
					} else {
						ProtocolControler.getInstance().loadView(9, (Map)cachedatas.get(arg2));
					}
				}
			});
		} else {
			// Any other object resets the screen to the condition panel with a default range and
			// an empty list.
			query_condition.setVisibility(View.VISIBLE);
			query_result.setVisibility(View.GONE);
			list.setAdapter(null);
			String time = DataCenter.getInstance().getProLogTime();
			// The login time is parsed, formatted to its date and parsed again to drop the time of
			// day, so the comparisons in onClick work on whole days.
			datetime = new DateTime(time,"YYYY/MM/DD hh:mm:ss");
			datetime = new DateTime(datetime.format("YYYY/MM/DD"), "YYYY/MM/DD");
			// Default range is three days inclusive: two days before the login date through the
			// login date.
			strStartDate = datetime.minusDays(2).format("YYYY/MM/DD");
			strEndDate = datetime.format("YYYY/MM/DD");
			btn_start_date.setText(strStartDate);
			btn_start_date.setDate(new DateTime(strStartDate,"YYYY/MM/DD"));
			
			btn_end_date.setText(strEndDate);
			btn_end_date.setDate(new DateTime(strEndDate,"YYYY/MM/DD"));
			
			tv_query_date.setText("查询日期："+strStartDate + "-" + strEndDate);
			
		}
		return view;
	}
	/**
	 * Appends datas to cachedatas, then reduces every cached record to the three fields the row
	 * layout binds. Rebuilding from the whole cache keeps adapter positions aligned with
	 * cachedatas.
	 */
	private List processData() {
		List data = new ArrayList();
		for (int i = 0; i < datas.size(); i++) {
			Map map = (Map) datas.get(i);
			cachedatas.add(map);
		}
		for (int i = 0; i < cachedatas.size(); i++) {
			Map map = (Map) cachedatas.get(i);
			Map temp = new HashMap();
			temp.put("payTime", map.get("payTime"));
			temp.put("orderNo", map.get("orderNo"));
			temp.put("merchantName", map.get("merchantName"));
			data.add(temp);
		}
		return data;
	}
	/**
	 * Inflates and wires the layout only while view is null; later calls only hide the no-record
	 * text.
	 */
	public void initial() {
		if (view == null) {
			view = inflater.inflate(R.layout.phone_pro_query, null);
			btn_back = (Button) view.findViewById(R.id.top_back);
			btn_back.setOnClickListener(this);
			
			btn_start_date = (DateButton) view.findViewById(R.id.startDate);
			btn_end_date = (DateButton) view.findViewById(R.id.endDate);
			
			btn_last_week = (Button) view.findViewById(R.id.lastWeek);
			btn_last_week.setOnClickListener(this);
			
			btn_last_month = (Button) view.findViewById(R.id.lastMonth);
			btn_last_month.setOnClickListener(this);
			
			btn_last_threemonths = (Button) view.findViewById(R.id.lastThreeMonths);
			btn_last_threemonths.setOnClickListener(this);
			
			btn_query = (Button) view.findViewById(R.id.query);
			btn_query.setOnClickListener(this);
			
			ll_query_up = (LinearLayout) view.findViewById(R.id.ll_pro_query_up);
			ll_query_up.setOnClickListener(this);
			
			ll_query_down = (LinearLayout) view.findViewById(R.id.pro_ll_down_pull);
			ll_query_down.setOnClickListener(this);
			
			tv_query_date = (TextView) view.findViewById(R.id.query_date);
			tv_noRecord = (TextView) view.findViewById(R.id.norecord);
			list = (ListView) view.findViewById(R.id.list);
			query_condition = (LinearLayout) view.findViewById(R.id.query_condition);
			query_result = (RelativeLayout) view.findViewById(R.id.query_result);

			fade_in = AnimationUtils.loadAnimation(Main.getInstance(),R.anim.pro_query_in);
			fade_out = AnimationUtils.loadAnimation(Main.getInstance(),R.anim.pro_query_out);
			
			setAnimListener();
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays disabled until loadView runs again, so repeated taps cannot request
					// the same page twice.
					footer.setClickable(false);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("startDate", strStartDate);
					map.put("endDate", strEndDate);
					// currentIndex is the number of records already cached, which is the offset of
					// the next page; the request reuses the dates of the last query.
					map.put("currentIndex", cachedatas.size());
					ProtocolControler.getInstance().getData(8, map);
				}
			});
			view.setTag(TAG);
		}
		tv_noRecord.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		// Clicks that Main reports as a fast double click are ignored entirely.
		if (!Main.getInstance().isFastDoubleClick()) {
			Map<String, String> dates;
			switch (v.getId()) {
			case R.id.top_back:
				ProtocolControler.getInstance().loadView(-1,null);
				break;
			case R.id.lastWeek:
				// Each quick range re-enables the up toggle, clears the cache so the new results
				// start fresh, and records its dates through setDates.
				ll_query_up.setClickable(true);
				cachedatas.clear();
				// minusDays(6) plus the login day gives seven days inclusive.
				dates = setDates(datetime.minusDays(6), datetime);
				ProtocolControler.getInstance().getData(8, dates);
				break;
			case R.id.lastMonth:
				ll_query_up.setClickable(true);
				cachedatas.clear();
				dates = setDates(datetime.minusMonths(1), datetime);
				ProtocolControler.getInstance().getData(8, dates);
				break;
			case R.id.lastThreeMonths:
				ll_query_up.setClickable(true);
				cachedatas.clear();
				dates = setDates(datetime.minusMonths(3), datetime);
				ProtocolControler.getInstance().getData(8, dates);
				break;
			case R.id.query:
				ll_query_up.setClickable(true);
				// A custom range is read from the date buttons' text and checked rule by rule; the
				// first failing rule shows a dialog, and the request is then not sent.
				strStartDate = btn_start_date.getText().toString();
				strEndDate = btn_end_date.getText().toString();
				DateTime startDate = new DateTime(strStartDate,"YYYY/MM/DD");
				DateTime endDate = new DateTime(strEndDate,"YYYY/MM/DD");
				if (endDate.lt(startDate)) {
					showDialog("起始日期不能晚于结束日期", Main.getInstance());
					break;
				}else if (datetime.lt(endDate)) {
					showDialog("查询截止日期不能晚于当前日期", Main.getInstance());
					break;
				}else if (startDate.lt(datetime.minusYears(1))) {
					showDialog("查询起始日期不能早于当前日期的一年前", Main.getInstance());
					break;
				}else if (startDate.lt(endDate.minusMonths(3))) {
					showDialog("查询的日期范围最长为3个月，请修改", Main.getInstance());
					break;
				}
				cachedatas.clear();
				dates = setDates(strStartDate, strEndDate);
				ProtocolControler.getInstance().getData(8, dates);
				break;
			// Both toggles fade out the panel currently shown, and the fade_out listener then
			// swaps the panels.
			case R.id.pro_ll_down_pull:
				query_result.startAnimation(fade_out);
				break;
			case R.id.ll_pro_query_up:
				query_condition.startAnimation(fade_out);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 获取时间
	 */
	private Map<String, String> setDates(DateTime startDatetime,
			DateTime endDatetime) {
		// Formats both ends and stores them in strStartDate/strEndDate so a later footer request
		// reuses them. It also updates the date label and returns the request map.
		Map<String, String> dates = new HashMap<String, String>();
		strStartDate = startDatetime.format("YYYY/MM/DD");
		strEndDate = endDatetime.format("YYYY/MM/DD");
		dates.put("startDate", strStartDate);
		dates.put("endDate", strEndDate);
		tv_query_date.setText("查询日期："+strStartDate + "-" + strEndDate);
		return dates;
	}
	
	private Map<String, String> setDates(String startDatetime,
			String endDatetime) {
		// Builds only the map and the label; the strStartDate/strEndDate fields were already set
		// by the caller from the date buttons.
		Map<String, String> dates = new HashMap<String, String>();
		String strStartDate = startDatetime;
		String strEndDate = endDatetime;
		dates.put("startDate", strStartDate);
		dates.put("endDate", strEndDate);
		tv_query_date.setText("查询日期："+strStartDate + "-" + strEndDate);
		return dates;
	}
	
	private void setAnimListener() {
		// The end handler picks its direction from query_condition's visibility. If the conditions
		// are shown it switches to the results, otherwise back to the conditions, and in each case
		// it fades the new panel in.
		fade_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (query_condition.getVisibility() == View.VISIBLE) {
					query_condition.setVisibility(View.GONE);
					query_result.setVisibility(View.VISIBLE);
					query_result.startAnimation(fade_in);
				} else {
					query_result.setVisibility(View.GONE);
					query_condition.setVisibility(View.VISIBLE);
					query_condition.startAnimation(fade_in);
				}
			}
		});
		
	}
}
