/*
 * Shows the list of signed protocol agreements, with one footer to load more and another to start
 * a new signing. loadView with a response map appends its records to cachedatas and rebuilds the
 * adapter, while loadView with null redraws the adapter from cachedatas as they are. Paging,
 * detail and unsign requests go through ProtocolControler. DataCenter.getProLogin() decides which
 * request is sent and which response key is read.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.protocol.adapter.ProtocolSignedAdapter;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProtocolSignBusinessView extends ShowView implements View.OnClickListener {
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	/**
	 * Every agreement received so far, in arrival order; paging offsets and item positions both
	 * refer to it.
	 */
	public List cachedatas = new ArrayList();
	public View view;
	private Button btn_back, btn_unsign;
	private ListView list;
	private Map map;
	/**
	 * True until the add footer is attached on the first data load; it also tells the footer-count
	 * check whether that footer is present.
	 */
	private boolean flag = false;
	private List datas;
	private int recordNumber;
	private View footer_more = inflater.inflate(R.layout.more, null);
	private View footer_add = inflater.inflate(R.layout.add, null);
	private static final String TAG = ProtocolSignBusinessView.class.getSimpleName();
	private static ProtocolSignBusinessView protocolSignBusinessView;
    public static ProtocolSignBusinessView getInstance() {
        if (protocolSignBusinessView == null) {
        	protocolSignBusinessView = new ProtocolSignBusinessView();
        }
        return protocolSignBusinessView;
    }
	private ProtocolSignBusinessView() {
        flag = true;
    }
	@Override
	public View loadView(Object obj) {
		if (view == null) {
			view = inflater.inflate(R.layout.phone_pro_sign_business, null);
			btn_back = (Button) view.findViewById(R.id.top_back);
			btn_back.setOnClickListener(this);
			btn_unsign = (Button) view.findViewById(R.id.top_unsign);
			btn_unsign.setTag("false");
			btn_unsign.setOnClickListener(this);
			list = (ListView) view.findViewById(R.id.center_list);
			footer_more.findViewById(R.id.btn_query_getMore).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The footer and its button stay disabled until the next loadView turns them
					// back on.
					footer_more.setClickable(false);
					v.setEnabled(false);
					// getProLogin 1 and other values use different paging requests, and both pass
					// the cached count as the offset.
					if (DataCenter.getInstance().getProLogin()==1) {
						ProtocolControler.getInstance().sendApayCardAgreeQuery(cachedatas.size());
					} else {
						ProtocolControler.getInstance().httpPsnEpayQueryAgreementPaySignRelation(cachedatas.size());
					}
				}
			});
			footer_add.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only getProLogin 0 starts signing through code 23. Otherwise a dialog asks
					// the user to sign in, and its confirm button sets protocol 1 and loads view
					// 0.
					if (DataCenter.getInstance().getProLogin()==0) {
						ProtocolControler.getInstance().getData(23, null);
					} else {
						new CustomDialog(Main.getInstance()).initSingleButtonDialog()
						.setMessage("请登录手机银行进行签约服务。")
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ProtocolControler.getInstance().setProtocol(1);
								ProtocolControler.getInstance().loadView(0, null);
							}
						}).show();
					}
				}
			});
			view.setTag(TAG);
		}
		// Each load re-enables the paging controls and leaves unsign mode, so the button shows its
		// default label and the adapter is built with "false".
		footer_more.setClickable(true);
		footer_more.findViewById(R.id.btn_query_getMore).setEnabled(true);
		btn_unsign.setTag("false");
		btn_unsign.setText("解约");
		// Null redraws the cached agreements without touching the footers and scrolls to the last
		// one.
		if (null == obj) {
			ProtocolSignedAdapter adapter = new ProtocolSignedAdapter(cachedatas);
			adapter.setIsUnsign("false");
			list.setAdapter(adapter);
			list.setSelection(cachedatas.size() - 1);
		} else {
			map = (Map) obj;
			LogGloble.d(TAG, "boolean="+DataCenter.getInstance().getProLogin());
			// The record array sits under resultList when getProLogin is 1 and under List
			// otherwise.
			if (DataCenter.getInstance().getProLogin()==1) {
				datas = JSONUtil.jsonArray2List((JSONArray) map.get("resultList"));
				LogGloble.d(TAG, "datas="+datas);
			} else {
				datas = JSONUtil.jsonArray2List((JSONArray) map.get("List"));
			}
			String recordString = map.get("recordNumber")+"";
			// Parsed from the value's text form; a missing key reaches parseInt as "null" and
			// throws.
			recordNumber = Integer.parseInt(recordString);
			// The new page is appended before the comparison, so recordNumber is measured against
			// all cached records. For example, 30 reported with 20 cached keeps the more footer.
			cache(datas);
			if (recordNumber > cachedatas.size()) {
				LogGloble.d(TAG, "count="+list.getFooterViewsCount());
				// The "add" footer stays once attached (flag false), so it is not counted here.
				if (list.getFooterViewsCount() == (flag ? 0 : 1)) {
					list.addFooterView(footer_more);
				}
			} else {
				if (list.getFooterViewsCount() >= 1) {
					list.removeFooterView(footer_more);
				}
			}
			// The add footer is attached only on the first data load, and this class never removes
			// it.
			if (flag) {
				list.addFooterView(footer_add);
				flag = false;
			}
			ProtocolSignedAdapter adapter = new ProtocolSignedAdapter(cachedatas);
			adapter.setIsUnsign("false");
			list.setAdapter(adapter);
			// Tapping an item opens that agreement's detail through code 7 by agreementId, but
			// only while the unsign button's tag is "false".
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (btn_unsign != null && "false".equals(btn_unsign.getTag())) {
						Map data = (Map) cachedatas.get(arg2);
						ProtocolControler.getInstance().getData(7, data.get("agreementId")+"");
					}
				}
			});
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(-1,null);
			break;
		// The button's tag holds the mode as text. Toggling swaps the tag and label, then rebuilds
		// the adapter so the rows redraw in the new mode.
		case R.id.top_unsign:
			String tag = btn_unsign.getTag()+"";
			if ("false".equals(tag)) {
				btn_unsign.setText("完成");
				btn_unsign.setTag("true");
			} else {
				btn_unsign.setText("解约");
				btn_unsign.setTag("false");
			}
			ProtocolSignedAdapter adapter = new ProtocolSignedAdapter(cachedatas);
			adapter.setIsUnsign(btn_unsign.getTag()+"");
			list.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
	/**
	 * Appends in order; nothing in this class removes earlier records.
	 */
	private void cache(List list) {
		for (int i = 0; i < list.size(); i++) {
			cachedatas.add(list.get(i));
		}
	}
}
