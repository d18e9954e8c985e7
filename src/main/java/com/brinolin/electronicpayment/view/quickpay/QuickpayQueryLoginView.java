/*
 * Shows the SMS check for quick-pay record queries: the card number or nickname, the masked phone,
 * a button that requests a code and a field to enter it. The single instance inflates its view
 * once and reuses it, while loadView resets the hint text, the code field and the smcBtnClicked
 * flag every time. Card data comes from two DataCenter maps. Requesting a code sends controller
 * code 102 with the RECORDSQUERY SMS type and starts a 60 second countdown on the button; Next
 * checks the code against the "smc" rule and sends code 111 with the same type.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickpayQueryLoginView extends ShowView{
	
	private TextView text_cardInfo,text_cardNumber,text_phoneNumber;
	private EditText edt_tradeCode;
	private Button btn_back,btn_getCode,btn_next;
	public static boolean isQueryLogin = false;
	
	private static QuickpayQueryLoginView instance;
	
	/**
	 * Cached view built by the first loadView; the widget fields below stay bound to it.
	 */
	private View mView;
	
	/**
	 * Null until the first code request; each request replaces it with a new countdown.
	 */
	private TimeCount timeCount;
	
	/**
	 * Set by a code request and cleared by every loadView, so a code has to be requested again
	 * after coming back to this view.
	 */
	private boolean smcBtnClicked = false;
	
	private int time = 60;
	
	/**
	 *快捷支付查询验证短信的提示文字 
	 */	
	public TextView text_smc_information;
	
	private static final String TAG ="QuickpayQueryLoginView" ;
	
	private QuickpayQueryLoginView(){
		
	}
	
	public static QuickpayQueryLoginView getInstance(){
		if(instance == null){
			instance = new QuickpayQueryLoginView();
		}
		return instance;
	}
	
	@Override
	public View loadView(Object obj) {
		//这里判断mView是否是null
		//第一次进入创建mView，之后都实用的同一个，保存全局信息
		if(mView == null){
			// The layout is inflated only on the first load, so later loads refill the same
			// widgets.
			mView = initView();
		}
		initData();
		initListener();
		return mView;
	}
	
	/**
	 * init the widget
	 */
	private View initView(){
		View view = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_quickpay_query_login, null);
		text_cardInfo = (TextView) view.findViewById(R.id.text_queryLogin_cardInfo);
		text_cardNumber = (TextView) view.findViewById(R.id.text_queryLogin_cardNumber);
		text_phoneNumber = (TextView) view.findViewById(R.id.text_queryLogin_phoneNumber);
		//第一次获取短信验证码上面的提示文字
		text_smc_information = (TextView) view.findViewById(R.id.text_smc_information);
		edt_tradeCode = (EditText) view.findViewById(R.id.edt_queryLogin_tradeCode);
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_getCode = (Button) view.findViewById(R.id.btn_queryLogin_getCode);
		btn_getCode.setBackgroundResource(R.drawable.smc_button);
		btn_next = (Button) view.findViewById(R.id.btn_queryLogin_next);
		return view;
	}
	
	/**
	 * init data
	 */
	private void initData(){
		// Receives the current timeCount, which is null before any code has been requested.
		initGetSmsButton(Main.getInstance(), btn_getCode, timeCount);
		//用于显示相关提示信息
		text_smc_information.setText("");
		text_smc_information.setVisibility(View.GONE);
		smcBtnClicked = false;
		//快捷支付开通确认之后保存的信息
		Map<String,Object> map= (Map<String, Object>) DataCenter.getInstance().getmCPayCardPaymentVerify();
		//快捷支付开通查询登录之后保存的信息
		Map<String,Object> mapTwo = (Map<String, Object>)DataCenter.getInstance().getMhttp_quickpay_login_verify();
		
		// actType, acctNo and mobile must be present, or toString() throws NullPointerException;
		// only the nickname is optional and falls back to "".
		String cardType = (String) map.get("actType").toString();//卡类型
		String cardNumber = (String) map.get("acctNo").toString();//卡卡号
		String phoneNumber = (String) map.get("mobile").toString();//手机号
		String cardNickName = "";
		//卡别名可能不存在
		if(map.get("cardNickname") != null){
			cardNickName = map.get("cardNickname").toString();//卡别名
		}else{
			LogGloble.w(TAG, "this card has no nick name");
		}
		//get启动flag,用于判断是否是选择支付的卡，还是业务的别名，
		if("1".equals(mapTwo.get("cardOrNicknameflag"))){
			text_cardInfo.setText("支付卡号：");
			text_cardNumber.setText(getCardName(cardType) + "\n" + getCardNumber(cardNumber));
		}else{
			//否则显示输入的别名
			text_cardInfo.setText("支付卡别名：");
			text_cardNumber.setText(cardNickName);
		}
		text_phoneNumber.setText(getPhoneNumber(phoneNumber));
		edt_tradeCode.setText("");//每次进入手机交易码都为空
	}
	
	/**
	 * init listener
	 */
	private void initListener(){
		btn_back.setOnClickListener(backListener);
		btn_getCode.setOnClickListener(getCodeListener);
		btn_next.setOnClickListener(nextListener);
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	
	//获取短信验证码
	View.OnClickListener getCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String,String> mapThree = new HashMap<String,String>();
			mapThree.put("epayTransType", "CPay");
			mapThree.put("sendSMSType", "RECORDSQUERY");
			
			smcBtnClicked = true;
			QuickpayControler.getInstance().responseOnclick(102, mapThree);
			// Counts 60000 ms in 1000 ms ticks, giving 60 ticks before the button is usable again;
			// it starts after the request is sent.
			timeCount = new TimeCount(60000, 1000);
			timeCount.count(v);
		}
	};
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//获取手机交易码
			String smc = edt_tradeCode.getText().toString();
			// The request flag is checked first, so typed text is ignored until a code has been
			// requested.
			if(smcBtnClicked == false){
				showDialog("请先获取手机交易码", Main.getInstance());
			}else if(smc != null && !"".equals(smc) && smc.trim().equals("")){
				showDialog("手机交易码由6位数字组成", Main.getInstance());
			}else if((smc != null && !smc.trim().equals("")) || !smcBtnClicked){
				Map<String,String> map = new HashMap<String,String>();
				//对数据进行正则
				ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
				// The "smc" rule is applied by the controller, which shows its own alert and
				// returns false when the code does not match.
				RegexpBean regexpBean = new RegexpBean("", smc, "smc");
				lists.add(regexpBean);
				boolean result = QuickpayControler.getInstance().regexpDateAndAlert(lists);
				if(result){
					map.put("Smc", smc);
					map.put("epayTransType", "CPay");
					map.put("sendSMSType", "RECORDSQUERY");
					QuickpayControler.getInstance().responseOnclick(111, map);
				}
			}else{
				showDialog("请输入短信中的手机交易码", Main.getInstance());
			}
		}
	};

}
