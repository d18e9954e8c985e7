/*
 * Shows one ViewPager page per element of a fastjson array, and each page lists one transaction
 * record's id, time, amount, currency and status. The pager calls getCount to size itself,
 * instantiateItem to build and attach a page, isViewFromObject to match that page, and destroyItem
 * to detach it. Amount, currency and status text is formatted through the QuickpayQueryView
 * singleton.
 */
package com.brinolin.electronicpayment.view.protocol.adapter;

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
 * 交易信息 ViewPager的adapter
 */
public class ProListPagerAdapter extends PagerAdapter {
	private Context mContext;
	private JSONArray jsonArray;
	
	/**
	 * Every page shares these fields, and each instantiateItem call overwrites them, so after a
	 * build they point only at the views of the most recently created page.
	 */
	private TextView tv_tran_id_back;
	private TextView tv_back_time;
	private TextView tv_back_sum;
	private TextView tv_back_currency;
	private TextView tv_back_status;

	public ProListPagerAdapter(Context mContext, JSONArray jsonArray) {
		this.mContext = mContext;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// A null array yields zero pages, so the pager requests no items.
		return jsonArray == null ? 0 : jsonArray.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so a plain identity
		// check matches them.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.quickpay_listback_pager_item, null);
		tv_tran_id_back = (TextView)mView.findViewById(R.id.tran_id_back);
		tv_back_time = (TextView)mView.findViewById(R.id.back_time);
		tv_back_sum = (TextView)mView.findViewById(R.id.back_sum);
		tv_back_currency = (TextView)mView.findViewById(R.id.back_currency);
		tv_back_status = (TextView)mView.findViewById(R.id.back_status);
		// Each element is cast to a Map; fastjson array elements that are JSON objects implement
		// Map. Concatenating with an empty string turns a missing key into the text "null".
		Map<String, Object> map = (Map<String, Object>)jsonArray.get(position);
		tv_tran_id_back.setText("" + map.get("transactionId"));
		tv_back_time.setText("" + map.get("returnTime"));
		tv_back_sum.setText(QuickpayQueryView.getInstance().getMoney("" + map.get("tranAmount")));
		tv_back_currency.setText(QuickpayQueryView.getInstance().getCurCode("" + map.get("currency")));
		tv_back_status.setText(QuickpayQueryView.getInstance().getStatePayForDetail("" + map.get("tranStatus")));
		((ViewPager) container).addView(mView);
		return mView;
	}

}
