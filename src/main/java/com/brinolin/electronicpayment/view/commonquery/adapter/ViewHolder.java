/*
 * Caches the three text views of a quick-pay query row, finding each by id in the wrapped row view
 * on first request and returning the cached view after that.
 */
package com.brinolin.electronicpayment.view.commonquery.adapter;

import android.view.View;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

class ViewHolder {

	View v;
	TextView textTime;// 交易时间
	TextView textOrderNo; // 商户订单
	TextView textMerchant;// 商户名称

	public ViewHolder(View v) {
		this.v = v;
	}

	public TextView getTextTime() {
		// The lookup runs once per view; if the id is absent, findViewById returns null and the
		// lookup repeats on each call.
		if (textTime == null) {
			textTime = (TextView) v
					.findViewById(R.id.text_quickpay_query_item_time);
		}
		return textTime;
	}

	public TextView getTextOrderNo() {
		if (textOrderNo == null) {
			textOrderNo = (TextView) v
					.findViewById(R.id.text_quickpay_query_item_orderNo);
		}
		return textOrderNo;
	}

	public TextView getTextMerchant() {
		if (textMerchant == null) {
			textMerchant = (TextView) v
					.findViewById(R.id.text_quickpay_query_item_merchantName);
		}
		return textMerchant;
	}
}
