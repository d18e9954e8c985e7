/*
 * Builds the phone-bank home screen: a back button that clears the online-login flag, logs out and
 * finishes Main, and a three-entry list. Tapping an entry sends its key to EleLoginControler with
 * request 52 when DataCenter already reports an online login, and 50 otherwise.
 */
package com.brinolin.electronicpayment.view.ele;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.ele.EleLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机银行首页
 */
public class Electornic extends ShowView {
	private static Electornic ele;
	/** 我的手机银行支付 **/
	public static String ELE_MYPHONEBANK = "ele_myphonebank";
	/** 开通/关闭手机银行支付服务 **/
	public static String ELE_CLOSE_OPEN = "ele_close_open";
	/** 支付交易查询 **/
	public static String ELE_QUERY = "ele_query";
	/** 常用业务查询 **/
	public static String COMMON_QUERY = "common_query";
	private Button back;

	/**
	 * Lazily created shared instance; each loadView call still inflates a new layout.
	 */
	public static Electornic getInstance() {
		if (ele == null) {
			ele = new Electornic();
		}
		return ele;
	}

	private ListView lv;

	@Override
	public View loadView(Object data) {
		LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
		View v = inflater.inflate(R.layout.ele_first, null);
		lv = (ListView) v.findViewById(R.id.list);
		back = (Button) v.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared first, so that isOnlineLogin, which the list reads, reports
				// false.
				DataCenter.getInstance().setOnlineLogin(false);
				BaseControler.logout();
				Main.getInstance().finish();
			}
		});
		// The order matters: positions 0 to 2 in the click handler map to these entries. The query
		// entry is the only way to the payment records (EleQueryView).
		String[] keys = { "我的手机银行支付", "开通/关闭支付服务", "支付交易查询" };
		ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < keys.length; i++) {
			// Each row map supplies the "text" and "tail" keys that the adapter below binds.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", keys[i]);
			map.put("tail", R.drawable.right);
			al.add(map);
		}
		// "text" fills R.id.display. "tail" holds a drawable resource id, which SimpleAdapter
		// applies to the R.id.imageending image.
		SimpleAdapter ad = new SimpleAdapter(Main.getInstance(), al,
				R.layout.listitem, new String[] { "text", "tail" }, new int[] {
						R.id.display, R.id.imageending });
		lv.setAdapter(ad);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position. The two request codes differ only by login state,
				// for example 52 with ELE_MYPHONEBANK when already logged in.
				if (arg2 == 0) {
					if (DataCenter.getInstance().isOnlineLogin()) {
						EleLoginControler.getInstance().getData(52,
								ELE_MYPHONEBANK);
					} else {
						EleLoginControler.getInstance().getData(50,
								ELE_MYPHONEBANK);
					}
				} else if (arg2 == 1) {
					if (DataCenter.getInstance().isOnlineLogin()) {
						EleLoginControler.getInstance().getData(52,
								ELE_CLOSE_OPEN);
					} else {
						EleLoginControler.getInstance().getData(50,
								ELE_CLOSE_OPEN);
					}
				} else if (arg2 == 2) {
					EleLoginControler.getInstance().getData(
							DataCenter.getInstance().isOnlineLogin() ? 52 : 50, ELE_QUERY);
				}
			}
		});
		return v;
	}

}
