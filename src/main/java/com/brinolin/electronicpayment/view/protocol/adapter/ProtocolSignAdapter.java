/*
 * Lists the businesses that can be signed, one row per map, showing the merchant name and the card
 * types it supports. One row can be highlighted as chosen. getView reuses rows through the
 * HolderView tag, and it picks blue backgrounds or gray/white ones by comparing the row's position
 * with the position set by setChoosedPos.
 */
package com.brinolin.electronicpayment.view.protocol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

import java.util.List;
import java.util.Map;

/**
 * 业务名称列表适配器
 */
public class ProtocolSignAdapter extends BaseAdapter {

	private List<Map<String, String>> datas;
	private LayoutInflater inflater;
	/**
	 * Position of the highlighted row. -1 matches no position, so no row is highlighted until
	 * setChoosedPos is called.
	 */
	private int choosedPos = -1;

	class HolderView {
		protected TextView business_name;
		protected TextView support_card;
		protected LinearLayout content;
	}

	public ProtocolSignAdapter(Context context, List<Map<String, String>> datas) {
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the position; the highlight appears once the adapter is refreshed, for example
	 * through notifyDataSetChanged.
	 */
	public void setChoosedPos(int pos) {
		choosedPos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> data = datas.get(position);
		String name = data.get("merchantName");
		// Each flag equal to "1" appends a comma plus a card label, and the leading comma is
		// stripped before display. Example: isDebitCard "1" and isCreditCard "1" give ",A,B",
		// which is shown as "A,B"; with no flags set the text is empty.
		StringBuilder sb = new StringBuilder();
		if ("1".equals(data.get("isDebitCard"))) {
			sb.append(",长城电子借记卡");
		}
		if ("1".equals(data.get("isQccCard"))) {
			sb.append(",长城人民币信用卡");
		}
		if ("1".equals(data.get("isCreditCard"))) {
			sb.append(",中银系列信用卡");
		}
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(
					R.layout.phone_pro_open_business_item, null);

			holderView.business_name = (TextView) convertView
					.findViewById(R.id.business_name);
			holderView.support_card = (TextView) convertView
					.findViewById(R.id.support_card);
			holderView.content = (LinearLayout) convertView
					.findViewById(R.id.content);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Both branches set the backgrounds because a recycled row keeps whatever background it
		// had at its previous position.
		if (choosedPos == position) {
			holderView.business_name
					.setBackgroundResource(R.drawable.pro_up_fillet_blue);
			holderView.content
					.setBackgroundResource(R.drawable.pro_down_fillet_blue);
		} else {
			holderView.business_name
					.setBackgroundResource(R.drawable.pro_up_fillet_gray);
			holderView.content
					.setBackgroundResource(R.drawable.pro_down_fillet_white);
		}
		holderView.business_name.setText(name);
		holderView.support_card.setText(sb.toString().replaceFirst(",", ""));
		return convertView;
	}
}
