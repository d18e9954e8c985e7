/*
 * Drives the first step of opening quick pay on a card. It shows the card and phone details from
 * the DataCenter verify map, collects a reserved message, an optional nickname and an SMS code,
 * and submits them to QuickpayControler. One shared instance keeps a single inflated view, so each
 * loadView reruns initData and initListener to either wipe or restore the inputs. Before leaving,
 * doEdittextCache writes the fields into the DataCenter cache and sets isCache; loadView keeps
 * that cache only when its parameter is the string "isCache". The check box is static so the
 * protocol screen can tick or untick it.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickpayOpenOneView extends ShowView{
	public static final String MESSAGE = "message";
	public static final String NICKNAME = "nickname";
	public static final String SMC = "Smc";
	
	private static QuickpayOpenOneView instance;
	private View mView;
	private Button btn_next;
	private Button btn_back;
	private Button btn_get;
	private EditText edt_message;
	private EditText edt_nickname;
	private EditText edt_smc;
	private TextView text_card;
	private TextView text_phone;
	/**
	 * Static so QuickpayOpenProtocolView can set it through setCheckBoxFlag; it stays null until
	 * initView has run once.
	 */
	public static CheckBox mCheckBox;
	private TextView text_protocol;
	public TextView text_smc_information;
	private String message;
	private String nickname;
	private String smc;
	/**
	 * Set by doEdittextCache and cleared by the back button. initData restores cached input only
	 * while it is true, so a cache left by a visit that ended with going back is ignored.
	 */
	private boolean isCache;
	private TimeCount timeCount;
	private static final String TAG = "QuickpayOpenOneView";
	private QuickpayOpenOneView(){
		
	}
	
	public static QuickpayOpenOneView getInstance(){
		if (instance == null) {
			instance = new QuickpayOpenOneView();
		}
		return instance;
	}
	@Override
	public View loadView(Object param) {
		// The view is inflated only once per instance and then reused, so widget contents survive
		// between visits unless initData resets them.
		if (mView == null) {
			mView = initView();
		}
		// Any parameter other than the exact string "isCache", including null, drops the cached
		// input, which sends initData down the fresh-start path.
		if (param == null || !"isCache".equals(param)) {
			//新卡开通
			DataCenter.getInstance().setmCPayOpenEdittextCache(null);
		}
		initData();
		initListener();
		return mView;
	}
	
	private View initView() {
		View v = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_quickpay_open_one, null);
		btn_back = (Button) v.findViewById(R.id.top_back);
		edt_message = (EditText) v.findViewById(R.id.open_edt_message);
		edt_message.addTextChangedListener(new TextWatcherLimit(BusinessClientActivity.getInstance(), edt_message, 60));//限定字数和特殊字符
		edt_nickname = (EditText) v.findViewById(R.id.open_edt_nickname);
		edt_smc = (EditText) v.findViewById(R.id.open_edt_jiaoyi);
		text_card = (TextView) v.findViewById(R.id.open_text_cardNumber);
		text_phone = (TextView) v.findViewById(R.id.open_text_phoneNumber);
		text_smc_information = (TextView) v.findViewById(R.id.text_smc_information);
		btn_get = (Button) v.findViewById(R.id.open_btn_get_phoneNumber);
		btn_get.setBackgroundResource(R.drawable.smc_button);
		btn_next = (Button) v.findViewById(R.id.open_btn_next_one);
		mCheckBox = (CheckBox) v.findViewById(R.id.check_quickpay_open1);
		text_protocol = (TextView) v.findViewById(R.id.quickpay_open_protocol);
		return v;
	}

	private void initData() {
		// The verify map must hold non-null actType, acctNo and mobile, otherwise toString throws
		// NullPointerException.
		Map<String, Object> map = (Map) DataCenter.getInstance().getmCPayCardPaymentVerify();
		String actType = map.get("actType").toString();//卡种
		String acctNo = map.get("acctNo").toString();//卡号
		String mobile = map.get("mobile").toString();//手机号
		text_smc_information.setText("");
		text_smc_information.setVisibility(View.GONE);
		text_card.setText(getCardName(actType)+"\n"+getCardNumber(acctNo));
		text_phone.setText(getPhoneNumber(mobile));
		//edittext输入缓存
		Map<String, Object> map2 = (Map) DataCenter.getInstance().getmCPayOpenEdittextCache();
		// Fresh start when there is no cache or isCache is false. The restore branch leaves the
		// check box and btnClicked unchanged, so an earlier agreement and SMS request carry over.
		if (map2 == null || !isCache) {
			//倒计时
			initGetSmsButton(Main.getInstance(), btn_get, timeCount);
			
			//全新开始
			edt_message.setText("");
			edt_nickname.setText("");
			edt_smc.setText("");
			setCheckBoxFlag(false);
			btnClicked = false;
		}else {
			// Each cached key must be present, since toString on a missing value throws.
			message = map2.get(MESSAGE).toString();
			nickname = map2.get(NICKNAME).toString();
			smc = map2.get(SMC).toString();
			edt_message.setText(message);
			edt_nickname.setText(nickname);
			edt_smc.setText(smc);
		}
	}

	private void initListener() {
		// setOnClickListener replaces any earlier listener, so running this on every load does not
		// stack handlers.
		btn_back.setOnClickListener(backListener);
		btn_get.setOnClickListener(getPhoneNumberListener);
		text_protocol.setOnClickListener(protocolListener);
		btn_next.setOnClickListener(nextListener);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 返回
			isCache = false;
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	/**
	 * Records that an SMS code was requested. judgeNull refuses to continue until it is true, and
	 * only the fresh-start path of initData resets it.
	 */
	private boolean btnClicked = false;
	View.OnClickListener getPhoneNumberListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 获取动态密码
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("epayTransType", "CPay");
			map.put("sendSMSType", "BOCNETOPEN");
			btnClicked = true;
			QuickpayControler.getInstance().responseOnclick(102, map);
			
			// Each tap starts a new TimeCount with 60000 ms and 1000 ms, that is 60 seconds in
			// one-second steps, driven by the tapped button.
			timeCount = new TimeCount(60000L, 1000L);
			timeCount.count(v);
		}
	};
	
	View.OnClickListener protocolListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 查看快捷支付协议
			doEdittextCache();
			QuickpayControler.getInstance().loadView(21, null);
		}
	};
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 进入第二个界面
			getEdittext();
			// Caching happens before validation, so even rejected input is kept and isCache
			// becomes true.
			doEdittextCache();
			
			if (judgeNull()) {
				Map<String, Object> params = new HashMap<String, Object>();
				ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
				RegexpBean message_rb = new RegexpBean("预留信息", message, "zxf_special_char");
				RegexpBean nickname_rb = new RegexpBean("", nickname, "nickname_tips");
				RegexpBean smc_rb = new RegexpBean("", smc, "smc");
				lists.add(message_rb);
				// The nickname is optional and an empty one skips its pattern check, while the
				// message and SMS code are always checked.
				if (!"".equals(nickname)) {
					lists.add(nickname_rb);
				}else {
					LogGloble.i(TAG, "nickname is empty");
				}
				lists.add(smc_rb);
				boolean regexpDateAndAlert = QuickpayControler.getInstance().regexpDateAndAlert(lists);
				if (regexpDateAndAlert) {
					// The agreement box is only checked after every pattern passes. The values
					// then go to the controller under the same keys that the cache uses.
					if (!mCheckBox.isChecked()) {
						showDialog("请仔细阅读协议并勾选同意协议", Main.getInstance());
					}else {
						params.put(MESSAGE, message);
						params.put(NICKNAME, nickname);
						params.put(SMC, smc);
						QuickpayControler.getInstance().responseOnclick(103, params);
					}
				}
			}
		}
		// Runs its checks in order; the first one that fails shows its dialog and returns false.
		// Example: a message of two spaces fails the first test (blank but not empty). Message
		// "abc" with smc "" and btnClicked true fails the fourth test. With btnClicked false it
		// fails the fifth test, whatever smc holds.
		private boolean judgeNull(){
			boolean regexpDateAndAlert = false;
			if (message.trim().equals("") && !message.equals("")) {
				showDialog("\u8f93\u5165\u7684\u9884\u7559\u4fe1\u606f\u683c\u5f0f\u6709\u8bef\uff0c\u5e94\u4e0d\u8d85\u8fc760\u4f4d\u82f1\u6587\u5b57\u7b26\uff0830\u4f4d\u4e2d\u6587\u5b57\u7b26\uff09\uff0c\u4e0d\u5305\u542b\u7279\u6b8a\u5b57\u7b26\uff08\u5236\u8868\u7b26\uff0c\u7a7a\u683c\u7b49\uff09", Main.getInstance());
			}else if(message.trim().equals("")){
				showDialog("\u8bf7\u8f93\u5165\u9884\u7559\u4fe1\u606f", Main.getInstance());
			}else if(smc.trim().equals("") && !smc.equals("")){
				showDialog("\u624b\u673a\u4ea4\u6613\u7801\u75316\u4f4d\u6570\u5b57\u7ec4\u6210", Main.getInstance());
			}else if(smc.trim().equals("") && btnClicked){
				showDialog("\u8bf7\u8f93\u5165\u77ed\u4fe1\u4e2d\u7684\u624b\u673a\u4ea4\u6613\u7801", Main.getInstance());
			}else if(!btnClicked){
				showDialog("\u8bf7\u5148\u83b7\u53d6\u624b\u673a\u4ea4\u6613\u7801",Main.getInstance());
			}else {
				regexpDateAndAlert = true;
			}
			return regexpDateAndAlert;
		}
	};

	private int time = 60;
	
	/**
	 * 获取界面内容
	 */
	private void getEdittext(){
		message = edt_message.getText().toString();
		nickname = edt_nickname.getText().toString();
		smc = edt_smc.getText().toString();
	}
	/**
	 * eidttext数据缓存
	 */
	private void doEdittextCache(){
		// Reads the fields again itself, so callers need not call getEdittext first.
		isCache = true;
		getEdittext();
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put(MESSAGE, message);
		map3.put(NICKNAME, nickname);
		map3.put(SMC, smc);
		DataCenter.getInstance().setmCPayOpenEdittextCache(map3);
	}
	/**
	 * 设置协议checkbox的勾选状态
	 * @param b
	 */
	public static void setCheckBoxFlag(Boolean b){
		// Throws NullPointerException if called before the first-step view has been inflated,
		// because mCheckBox is still null.
		mCheckBox.setChecked(b);
	}
}
