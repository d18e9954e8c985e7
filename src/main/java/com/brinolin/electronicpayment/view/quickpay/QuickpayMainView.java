/*
 * Shows the main menu of four entries and routes each tap by the static flags isLogin, isOpen and
 * isClose. When the user is not logged in, any tap calls requestCon; once logged in, the card's
 * openCPayFlag, overridden by isClose or isOpen, picks the request or view. index records the
 * tapped position, and the login view reads it to label its button. Back clears the flags, logs
 * out and finishes Main.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 中银快付主界面
 */
public class QuickpayMainView extends ShowView {
	public static QuickpayMainView instance;
	public static boolean isLogin = false;
	public static boolean isOpen = false;
	public static boolean isClose = false;
	private Button btn_back;
	private ListView mListView;
	/**
	 * Position of the last tapped entry; it keeps its value after leaving this view.
	 */
	public static int index = 0;
	
	public static QuickpayMainView getInstance() {
		if (instance == null) {
			instance = new QuickpayMainView();
		}
		return instance;
	}

	private QuickpayMainView() {
		super();
	}

	@Override
	public View loadView(Object o) {
		View v = initView();
		initListener();
		dealListView();
		return v;
	}

	private View initView() {
		View v = LayoutInflater.from(Main.getInstance()).inflate(
				R.layout.phone_quickpay_main, null);
		btn_back = (Button) v.findViewById(R.id.top_back);
		mListView = (ListView) v.findViewById(R.id.quickpay_list);
		// When not logged in, hides Main's quit button and shows its version text; when logged in,
		// both are left unchanged.
		if(!isLogin){
    		Main.getInstance().btn_quit.setVisibility(View.GONE);
    		Main.getInstance().text_version.setVisibility(View.VISIBLE);
    	}
		return v;
	}

	private void initListener() {
		btn_back.setOnClickListener(backListener);
	}

	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Static fields are not reset by finish(), so the flags are cleared here before
			// logout.
			isLogin = false;
			isClose = false;
			isOpen = false;
			QuickpayQueryLoginView.isQueryLogin = false;

			BaseControler.logout();
			Main.getInstance().finish();
		}
	};

	/**
	 * This order fixes positions 0 to 3 that mItemClickListener switches on.
	 */
	private String[] keys = { "中银快付开通/关闭", "修改预留信息", "设置支付卡别名","交易记录查询" };
	
	private void dealListView(){
		ArrayList<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		for(int i = 0;i<keys.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", keys[i]);
			lists.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(Main.getInstance(), lists,
				R.layout.listitem, new String[] { "title" }, new int[] { R.id.display});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mItemClickListener);
	}
	
	OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		    // Stored before the login check, so the login view reached through requestCon still
		    // sees the tapped position.
		    index = arg2;
			if(isLogin){
				// openCPayFlag must be present or toString throws NullPointerException; isClose
				// forces "0", and otherwise isOpen forces "1", taking precedence over the stored
				// flag.
				String Flag = ((Map<String, Object>)DataCenter.getInstance().getmCPayCardPaymentVerify())
						.get("openCPayFlag").toString();
				if(isClose){
					Flag="0";
				}else if(isOpen){
					Flag="1";
				}
				
				//openCPayFlag为0，表示未开通中银快付，对应1，表示开通中银快付
				if(Flag.equals("0")){
					// With flag "0", entry 0 loads view 20, entry 3 sends 112, and entries 1 and 2
					// show the not-opened dialog. Any other flag value counts as opened, so for
					// example flag "1" with entry 2 sends 107.
					switch (arg2) {
					case 0:
						QuickpayControler.getInstance().loadView(20, null);
						break;
					case 3:
						QuickpayControler.getInstance().responseOnclick(112, null);
						break;
					default:
						showDialog("该银行卡尚未开通中银快付功能", Main.getInstance());
						break;
					}
				}else{
					switch (arg2) {
					case 0:
						QuickpayControler.getInstance().responseOnclick(110, null);
						break;
					case 1:
						QuickpayControler.getInstance().responseOnclick(109, null);
						break;
					case 2:
						QuickpayControler.getInstance().responseOnclick(107, null);
						break;
					case 3:
						QuickpayControler.getInstance().responseOnclick(112, null);
						break;
					default:
						break;
					}
				}
			}else{
				QuickpayControler.getInstance().requestCon();
			}
		}
	};
}
