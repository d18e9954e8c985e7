/*
 * Feeds a ViewPager one page per element of a JSON array, each page showing a record's sequence,
 * time, amount, currency and status. Raw values are read as strings and formatted through the
 * QuickpayQueryView singleton: formatDate for the time, getMoney, getCurCode and
 * getStatePayForDetail for the rest. Pages are inflated on demand, added to the pager and removed
 * again in destroyItem, with the view itself serving as the page key.
 */
package com.brinolin.electronicpayment.view.quickpay.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.view.quickpay.QuickpayQueryView;

import java.util.Map;

public class OrderDetailPagerAdapter extends PagerAdapter {
	private Context mContext;
	private JSONArray jsonArray;
	/**
	 * These fields point at the views of the latest page built only, because every instantiateItem
	 * call reassigns them.
	 */
	public TextView text_query_detail_orderSeq, text_query_detail_payTime,
			text_query_detail_payAccount, text_query_detail_payMoneyType;
	TextView text_query_detail_payStatus;

	public OrderDetailPagerAdapter(Context context, JSONArray list) {
		this.mContext = context;
		this.jsonArray = list;
	}

	@Override
	public int getCount() {
		// With a null array the pager shows no pages and instantiateItem never runs.
		return jsonArray == null ? 0 : jsonArray.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object arg1) {
		return v == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.quickpay_orderdetail_pager_item, null);
		text_query_detail_orderSeq = (TextView) mView.findViewById(R.id.text_quickpay_order_detail_orderSeq);
		text_query_detail_payTime = (TextView) mView.findViewById(R.id.text_quickpay_order_detail_payTime);
		text_query_detail_payAccount = (TextView) mView.findViewById(R.id.text_quickpay_order_detail_payAccount);
		text_query_detail_payMoneyType = (TextView) mView.findViewById(R.id.text_quickpay_order_detail_payMoneyType);
		text_query_detail_payStatus = (TextView) mView.findViewById(R.id.text_quickpay_order_detail_payStatus);

		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) jsonArray.get(position);
		// Each cast requires the value to be a String or absent; a missing key yields null, which
		// is passed on as it is to the view or the formatter.
		String orderSeq = (String) map.get("tranSeq");
		// The page's time comes from the returnTime key and is reformatted by formatDate before
		// display.
		String payTime = (String) map.get("returnTime");
		String payAccount = (String) map.get("tranAmount");
		String payMoneyType = (String) map.get("curCode");
		String payStatus = (String) map.get("tranStatus");

		text_query_detail_orderSeq.setText(orderSeq);
		text_query_detail_payTime.setText(QuickpayQueryView.getInstance()
				.formatDate(payTime));
		text_query_detail_payAccount.setText(QuickpayQueryView.getInstance()
				.getMoney(payAccount));
		text_query_detail_payMoneyType.setText(QuickpayQueryView.getInstance()
				.getCurCode(payMoneyType));
		text_query_detail_payStatus.setText(QuickpayQueryView.getInstance()
				.getStatePayForDetail(payStatus));

		((ViewPager) container).addView(mView);
		return mView;
	}
}
