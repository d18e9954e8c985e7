/*
 * Caches a bill row's views in its tag so MyAccountListAdapter avoids repeated lookups.
 */
package com.sybelia.bews.myaccount.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHold{
	ImageView imageIcon;
	TextView tvStoreName,tvCommodityName,tvTime,tvMoney,tvState;
}
