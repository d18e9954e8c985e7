/*
 * Wraps one query-result row and looks up its time, order number and merchant TextViews only on
 * the first getter call. Each result is cached in a field, so later calls skip findViewById.
 */
package com.brinolin.electronicpayment.view.ele.adapter;

import android.view.View;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

class ViewHolder {
	View v;
	TextView textTime;
	TextView textOrderNo;
	TextView textMerchant;
	public ViewHolder(View v) {
		this.v = v;
	}
	
	public TextView getTextTime() {
		// Null means the view has not been looked up yet.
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
