/*
 * Backs an expandable list of bills grouped by month. Each group map gives a month and its income
 * and expense totals, and the childList entry at the same index holds that month's bill maps.
 * Group rows are inflated anew on every call, while child rows reuse convertView through a
 * ChildViewHold tag. Tapping a bill sends a details request (code 12) whose response goes to the
 * hosting activity. Shop logos load through FinalBitmap, with a placeholder image shown while
 * loading.
 */
package com.sybelia.bews.myaccount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.httpConnection.ELEHttpManager;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.DateFormatUtil;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class MyAccountListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childList = new ArrayList<List<Map<String, String>>>();
	private List<Map<String, Object>> list;
	/**
	 * Maps a two-digit month key to its label; any other key yields null, which shows as empty
	 * text.
	 */
	public static Map<String, String> monthMap = new HashMap<String, String>() {
		{
			put("01", "1月");
			put("02", "2月");
			put("03", "3月");
			put("04", "4月");
			put("05", "5月");
			put("06", "6月");
			put("07", "7月");
			put("08", "8月");
			put("09", "9月");
			put("10", "10月");
			put("11", "11月");
			put("12", "12月");

		}
	};
	/**
	 * Maps trade status codes to labels shown on each bill; an unknown code gives null text.
	 */
	public static Map<String, String> type = new HashMap<String, String>() {
		{
			put("01", "交易成功");
			put("02", "交易失败");
			put("03", "交易关闭");
			put("04", "未付款");
			put("05", "已退款");

		}
	};
	private FinalBitmap fb;

	/**
	 * groupList and childList must run in parallel: childList.get(i) holds the bills for
	 * groupList.get(i). A shorter childList makes getChildrenCount throw
	 * IndexOutOfBoundsException.
	 */
	public MyAccountListAdapter(Context context, List<Map<String, String>> groupList, List<List<Map<String, String>>> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		fb = FinalBitmap.create(context);// 初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.bew_shop_name);// 设置加载中显示的图片
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.bew_myaccount_head_item, parent, false);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvIncome = (TextView) view.findViewById(R.id.tvIncome);
		TextView tvPay = (TextView) view.findViewById(R.id.tvPay);

		Map<String, String> map = groupList.get(groupPosition);
		// 前段开发写死，不用服务器返回月份
		if (groupPosition == 0) {
			tvTime.setText("本月");
		} else {
			String monthYearStr = map.get("month");
			// month is read as yyyyMM, so substring(4) keeps the month: "201503" gives "03", which
			// is shown as "3月". A string shorter than four characters throws, and a month with no
			// entry in monthMap shows null.
			tvTime.setText(monthMap.get(monthYearStr.substring(4, monthYearStr.length())));
		}
		tvIncome.setText(map.get("incomeAmount"));
		tvPay.setText(map.get("expenseAmount"));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHold viewHold;
		// A new row fills the holder once; a recycled row gets its views back from the tag without
		// searching again.
		if (convertView == null) {
			viewHold = new ChildViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.bew_myaccount_body_item, parent, false);
			viewHold.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			viewHold.tvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);
			viewHold.tvCommodityName = (TextView) convertView.findViewById(R.id.tvCommodityName);
			viewHold.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHold.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			viewHold.tvState = (TextView) convertView.findViewById(R.id.tvState);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ChildViewHold) convertView.getTag();
		}
		Map<String, String> map = childList.get(groupPosition).get(childPosition);
		// id is final so the click listener below can capture it.
		final String id = map.get("id");
		viewHold.tvStoreName.setText(map.get("tradeTargetName"));
		viewHold.tvCommodityName.setText(map.get("consumerRemark"));
		viewHold.tvTime.setText(DateFormatUtil.formatDateStr(map.get("tradeTime"), true));
		viewHold.tvMoney.setText(map.get("tradeAmount"));
		viewHold.tvState.setText(type.get(map.get("tradeStatus")));
		getImage(viewHold.imageIcon, map.get("tradeLogoUrl"));
		// Codes "01" and "03" are shown in green and every other code in red; a bill with no
		// tradeStatus throws NullPointerException here.
		if (map.get("tradeStatus").equals("01") || map.get("tradeStatus").equals("03")) {
			viewHold.tvState.setTextColor(Color.parseColor("#55d76b"));
		} else {
			viewHold.tvState.setTextColor(context.getResources().getColor(R.color.red));
		}
		// The listener is set again on every bind, so a recycled row opens the bill it currently
		// shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBillInfo(id);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void sendBillInfo(String id) {
		DialogManager.getInstance().showProgressDialog(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// 12: bill details query
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryBillDetails.do", map, 12, (BaseActivity) context);
	}

	private void getImage(ImageView image, String url) {
		// tradeLogoUrl is a path relative to the server base, which is prepended before
		// ELEHttpManager.toServer is applied.
		fb.display(image, ELEHttpManager.toServer("https://192.168.1.2:8404/bews-bps/" + url));// 调用display方法加载网络图片并显示
	}
}
