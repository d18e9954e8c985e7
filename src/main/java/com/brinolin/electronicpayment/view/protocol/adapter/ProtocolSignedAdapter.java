/*
 * Lists the user's signed businesses, one row per map, and lets rows be cancelled. Each row shows
 * the merchant, agreement id, card, ids, daily quota and status, and the detail icon sends the
 * agreement id to ProtocolControler with SIGN_BUSINESS_DETAIL_INFO. When isUnsign is "true", rows
 * whose status is V in any case swap the status area for a delete toggle. Tapping the toggle flips
 * the row's "isShow" entry and refreshes the list. The unsign button that then appears puts the
 * agreement and merchant ids into ProtocolDetailView.params and calls the controller with
 * PROTOCOL_ADAPTER.
 */
package com.brinolin.electronicpayment.view.protocol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.protocol.ProtocolDetailView;
import com.brinolin.electronicpayment.view.protocol.constant.ProtocolConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询 已签约业务列表 适配器
 */
public class ProtocolSignedAdapter extends BaseAdapter {
	
	/**
	 * This is the caller's own list, and the adapter writes the "isShow" flag into its row maps,
	 * so those maps must be mutable.
	 */
	private List<Map<String, String>> datas;
	private LayoutInflater inflater;
	/**
	 * Held as text; only the exact string "true" turns on unsign mode in getView, and a change
	 * shows only after the adapter is refreshed.
	 */
	private String isUnsign;

	class HolderView {
		protected TextView tv_business_name;
		protected TextView tv_protocol_id;
		protected TextView tv_pay_id;
		protected TextView tv_business_id;
		protected TextView tv_day_sum;
		protected TextView tv_protocol_status;
		protected TextView tv_unsign;
		protected RelativeLayout rl_status;
		protected ImageView img_detail;
		protected Button btn_unsign;
	}

	public String getIsUnsign() {
		return isUnsign;
	}

	public void setIsUnsign(String isUnsign) {
		this.isUnsign = isUnsign;
	}

	public ProtocolSignedAdapter(List<Map<String, String>> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(Main.getInstance()
				.getApplicationContext());
		isUnsign = "false";
		// Every row starts with its unsign button hidden; this step writes into the caller's maps.
		for (int i = 0; i < datas.size(); i++) {
			datas.get(i).put("isShow", "no");
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> data = datas.get(position);
		// Views are looked up once for each inflated row and cached in its tag, and recycled rows
		// reuse them.
		if (convertView == null) {
			HolderView holderView = new HolderView();
			convertView = inflater.inflate(R.layout.phone_pro_sign_business_item, null);
			holderView.tv_business_name = (TextView) convertView.findViewById(R.id.business_name);
			holderView.tv_protocol_id = (TextView) convertView.findViewById(R.id.protocol_id);
			holderView.tv_pay_id = (TextView) convertView.findViewById(R.id.pay_id);
			holderView.tv_business_id = (TextView) convertView.findViewById(R.id.business_id);
			holderView.tv_day_sum = (TextView) convertView.findViewById(R.id.day_sum);
			holderView.tv_protocol_status = (TextView) convertView.findViewById(R.id.protocol_status);
			holderView.img_detail = (ImageView) convertView.findViewById(R.id.detail);
			holderView.tv_unsign = (TextView) convertView.findViewById(R.id.img_unsign);
			holderView.btn_unsign = (Button) convertView.findViewById(R.id.btn_unsign);
			holderView.rl_status = (RelativeLayout) convertView.findViewById(R.id.rl_status);
			convertView.setTag(holderView);
		}
		// A missing agreementId becomes the text "null" through concatenation, and that text is
		// what the detail click sends.
		String agreeId = ""+data.get("agreementId");
		HolderView holderView = (HolderView) convertView.getTag();
		holderView.tv_business_name.setText(""+data.get("merchantName"));
		holderView.tv_protocol_id.setText(agreeId);
		holderView.tv_pay_id.setText(ShowView.getCardNumber(""+data.get("cardNo")));
		holderView.tv_business_id.setText(""+data.get("holderMerId"));
		holderView.tv_day_sum.setText(ShowView.getMoney(""+data.get("dailyQuota")));
		holderView.tv_protocol_status.setText(ShowView.getState(""+data.get("status")));
		holderView.img_detail.setTag(agreeId);
		// Visibility, background and tags are reset on every bind because the row may be a
		// recycled view from another position.
		holderView.tv_unsign.setVisibility(View.GONE);
		holderView.tv_unsign.setBackgroundResource(R.drawable.deletecard);
		// The position is stored as a tag so the listeners below can find their row; they read it
		// back by running Integer.parseInt on the tag's text.
		holderView.tv_unsign.setTag(position);
		holderView.btn_unsign.setVisibility(View.GONE);
		holderView.btn_unsign.setTag(position);
		holderView.img_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object id = v.getTag();
				ProtocolControler controler = ProtocolControler.getInstance();
				controler.getData(ProtocolConstant.SIGN_BUSINESS_DETAIL_INFO, id);
			}
		});
		// Example: with isUnsign "true", a status of "v" matches, so the status area hides and the
		// toggle shows. A status of "X", or isUnsign "false", keeps the status area.
		if ("true".equals(isUnsign) && "V".equalsIgnoreCase(""+data.get("status"))) {
			holderView.rl_status.setVisibility(View.GONE);
			holderView.tv_unsign.setVisibility(View.VISIBLE);
			holderView.tv_unsign.setBackgroundResource(R.drawable.deletecard);
		} else {
			holderView.rl_status.setVisibility(View.VISIBLE);
			holderView.tv_unsign.setVisibility(View.GONE);
		}
		holderView.tv_unsign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling changes the row map in place, and notifyDataSetChanged rebinds the
				// rows, which then show or hide the unsign button according to "isShow".
				int pos = Integer.parseInt(""+v.getTag());
				Map<String, String> map = datas.get(pos);
				if ("yes".equals(map.get("isShow"))) {
					map.put("isShow", "no");
				} else {
					map.put("isShow", "yes");
				}
				datas.set(pos, map);
				notifyDataSetChanged();
			}
		});
		if ("yes".equals(data.get("isShow"))) {
			holderView.btn_unsign.setVisibility(View.VISIBLE);
			holderView.tv_unsign.setBackgroundResource(R.drawable.deletecard_click);
		} else {
			holderView.btn_unsign.setVisibility(View.GONE);
			holderView.tv_unsign.setBackgroundResource(R.drawable.deletecard);
		}
		holderView.btn_unsign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(""+v.getTag());
				// The request values are copied from the row; the merchantNo parameter takes the
				// row's "bocNo" entry.
				Map<String, String> data = datas.get(pos);
				Map<String, String> map = new HashMap<String, String>();
				map.put("agreementId", ""+data.get("agreementId"));
				map.put("holderMerId", ""+data.get("holderMerId"));
				map.put("merchantNo", ""+data.get("bocNo"));
				// The static field is set before getData runs, so the parameters are already in
				// place when the controller call starts.
				ProtocolDetailView.params = map;
				ProtocolControler controler = ProtocolControler.getInstance();
				controler.getData(ProtocolConstant.PROTOCOL_ADAPTER, ""+data.get("agreementId"));
			}
		});
		return convertView;
	}
}
