/*
 * Finds and caches three TextViews of one list row, each getter calling findViewById only on its
 * first call and reusing the cached view afterwards.
 */
package com.brinolin.electronicpayment.view.quickpay.adapter;

import android.view.View;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

/**listView的holder*/
class ViewHolder {
	public ViewHolder(View v){
		this.v = v ;
	}
	/**
	 * Row view that all three lookups search, fixed at construction.
	 */
	View v;
	TextView textOrderNo;
	TextView textMerchant;
	TextView textTime;

	public TextView getTextTime() {
		if (null == textTime) {
			textTime = (TextView) v.findViewById(R.id.text_quickpay_query_item_time);
		}
		return textTime;
	};

	public TextView getTextOrderNo() {
		if (null == textOrderNo) {
			textOrderNo = (TextView) v.findViewById(R.id.text_quickpay_query_item_orderNo);
		}
		return textOrderNo;
	};

	public TextView getTextMerchant() {
		if (null == textMerchant) {
			textMerchant = (TextView) v.findViewById(R.id.text_quickpay_query_item_merchantName);
		}
		return textMerchant;
	};

}
