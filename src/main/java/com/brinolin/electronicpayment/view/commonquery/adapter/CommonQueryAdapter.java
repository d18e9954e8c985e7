/*
 * Adapts a list of transaction maps to rows of the phone_quickpay_query_item layout. Each row
 * fills a time, an order number and a merchant name text view through a ViewHolder cached in the
 * row's tag. The time goes through the getDate method of the CommonQueryDetailView singleton, so
 * the list and the detail page format it the same way.
 */
package com.brinolin.electronicpayment.view.commonquery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.view.commonquery.CommonQueryDetailView;

import java.util.List;
import java.util.Map;

/**
 * 交易记录列表：每行显示交易时间（payTime）、商户订单号（orderNo）和商户名称（merchantName）。
 */
public class CommonQueryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mData;

	public CommonQueryAdapter(Context context, List<Map<String, Object>> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem and getView read mData without this check
		// and assume a non-null list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its holder stored as the tag only here; recycled rows rely on that
		// tag being a ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.phone_quickpay_query_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = mData.get(position);
		// 时间格式与详情页一致（纯数字时间显示为 yyyy/MM/dd HH:mm:ss）
		holder.getTextTime().setText(CommonQueryDetailView.getInstance().getDate(map.get("payTime") + ""));
		holder.getTextOrderNo().setText(map.get("orderNo") + "");
		holder.getTextMerchant().setText(map.get("merchantName") + "");
		return convertView;
	}
}
