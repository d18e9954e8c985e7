/*
 * Binds a list of label/value maps to detail rows, one row per map, with the map's "text" entry as
 * the label and its "content" entry as the value. If the label is one of five listed texts, the
 * value is formatted by ShowView.formatCurCodeAndMoney. Any other value is shown raw in black.
 */
package com.brinolin.electronicpayment.view.commonquery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.Map;

public class DetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Map<String, String>> mData;

	public DetailAdapter(Context context, ArrayList<Map<String, String>> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is given. The holder stored as the
			// view's tag lets reused rows skip the findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_query_detail_item, null);
			holder = new ViewHolder();
			holder.mtitle = (TextView) convertView.findViewById(R.id.tags);
			holder.mContent = (TextView) convertView.findViewById(R.id.values);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		if ("订单金额：".equals(mData.get(position).get("text"))||
				"分期期数：".equals(mData.get(position).get("text"))||
				"分期金额：".equals(mData.get(position).get("text"))||
				"首付金额：".equals(mData.get(position).get("text"))||
				"分期手续费：".equals(mData.get(position).get("text"))) {
			SpannableStringBuilder ss = ShowView.formatCurCodeAndMoney(mData
					.get(position).get("content"));
			holder.mContent.setText(ss);
		} else {
			holder.mContent.setTextColor(Color.BLACK);
			holder.mContent.setText(mData.get(position).get("content"));
		}
		holder.mtitle.setText(mData.get(position).get("text"));
		return convertView;
	}

	/**
	 * Inside this adapter, this nested holder shadows the package-level ViewHolder of the same
	 * name, which holds different views.
	 */
	static class ViewHolder {
		TextView mtitle;
		TextView mContent;
	}

}
