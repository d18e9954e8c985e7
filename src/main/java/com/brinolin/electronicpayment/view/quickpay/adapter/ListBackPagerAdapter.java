/*
 * Feeds a ViewPager one page per element of a JSON array, each page showing one record's tranSeq,
 * returnTime, tranAmount, curCode and tranStatus values. Amount, currency and status text go
 * through the QuickpayQueryView singleton's formatters. Each page view is inflated fresh in
 * instantiateItem, added to the pager and returned as its own key, which is why isViewFromObject
 * compares by identity and destroyItem removes that same view.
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

/**
 *退款列表ViewPager的Adapter
 */
public class ListBackPagerAdapter extends PagerAdapter {
	private Context mContext;
	private JSONArray jsonArray;
	/**
	 * Hold only the views of the page built most recently; each instantiateItem call overwrites
	 * them, and the pager builds neighbouring pages too.
	 */
	private TextView tv_tran_id_back, tv_back_time, tv_back_sum,
				tv_back_currency, tv_back_status;
	
	public ListBackPagerAdapter(Context mContext, JSONArray list) {
		this.mContext = mContext;
		this.jsonArray = list;
	}

	@Override
	public int getCount() {
		// A null array gives zero pages, so instantiateItem is never called and the array is never
		// read.
		return jsonArray == null ? 0 : jsonArray.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.quickpay_listback_pager_item, null);
		tv_tran_id_back = (TextView) mView.findViewById(R.id.tran_id_back);
		tv_back_time = (TextView) mView.findViewById(R.id.back_time);
		tv_back_sum = (TextView) mView.findViewById(R.id.back_sum);
		tv_back_currency = (TextView) mView.findViewById(R.id.back_currency);
		tv_back_status = (TextView) mView.findViewById(R.id.back_status);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) jsonArray.get(position);
		// Concatenating with an empty string turns a missing key into the text "null" instead of
		// throwing.
		tv_tran_id_back.setText(map.get("tranSeq")+"");
		tv_back_time.setText(map.get("returnTime")+"");
		tv_back_sum.setText(QuickpayQueryView.getInstance().getMoney(map.get("tranAmount")+""));
		tv_back_currency.setText(QuickpayQueryView.getInstance().getCurCode(map.get("curCode") + ""));
		tv_back_status.setText(QuickpayQueryView.getInstance().getStatePayForDetail(map.get("tranStatus")+""));
		
		((ViewPager)container).addView(mView);
		return mView;
	}

	
}
