/*
 * Runs the screen for closing the quick-pay service in one of two layouts, chosen by the Integer
 * given to loadView: 30 inflates phone_quickpay_close_one with an SMS code field, and 31 inflates
 * phone_quickpay_close_two. loadView calls initView, initData and initListener in that order,
 * because the later two use the widgets initView found for the same type. Card holder details come
 * from the map DataCenter returns from getmCPayCardPaymentVerify. On the first layout, the code
 * button sends request 102 and starts a 60-second countdown. Confirm sends request 105 only after
 * that button was pressed and the typed code passes the "smc" rule.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 中银快付关闭界面
 */
public class QuickpayCloseView extends ShowView {
	//凭证界面返回的内容
	public static String newMessage;
	/**
	 * Held on the single shared instance, so a value set here stays across later loads; a
	 * non-empty value replaces cardNickname on the first layout.
	 */
	public String newNickName;
	
	//返回按钮
	private Button btn_close1_back;
	//取消按钮
	private Button btn_close1_cancle;
	//确认按钮
	private Button btn_close1_confirm;
	//获取短信交易码按钮
	private Button btn_close1_getCode;
	
	private Button btn_close2_complete;
	private Button btn_close2_cancle;
	
	private TextView text_close1_name;
	private TextView text_close1_message;
	private TextView text_close1_cardNumber;
	private TextView text_close1_nickName;
	private TextView text_close1_phoneNumber;
	public TextView text_smc_information;
	private EditText edt_close1_code;
	private TextView text_close2_name;
	private TextView text_close2_cardNumber;
	private TextView text_close2_phoneNumber;
	
	private String name;
	private String message;
	private String cardType;
	private String cardNumber;
	private String nickName;
	private String phoneNumber;
	private String tradeCode;
	
	/**
	 * One shared view, created lazily by getInstance; each loadView overwrites its widget fields
	 * and data fields.
	 */
	private static QuickpayCloseView instance;
	/**
	 * Null until getCodeListener first runs; initData passes on whatever countdown the last press
	 * created, or null.
	 */
	private TimeCount timeCount;
	
	private LinearLayout cardnumber_ll;
	private LinearLayout nickname_ll;
	
	
	public static QuickpayCloseView getInstance(){
		if(instance == null){
			instance = new QuickpayCloseView();
		}
		return instance;
	}
	
	private QuickpayCloseView(){
		super();
	}

	@Override
	public View loadView(Object o) {
		// o must be a non-null Integer; any other object throws ClassCastException, and null
		// throws NullPointerException on unboxing.
		int type = (Integer)o;
		View v = initView(type);
		initData(type);
		initListener(type);
		return v;
	}

	private View initView(int type) {
		View v = null;
		LayoutInflater mInflater = LayoutInflater.from(Main.getInstance());
		// Any type other than 30 or 31 returns a null view and leaves widgets from the previous
		// load in the fields.
		switch (type) {
		case 30:
			v = mInflater.inflate(R.layout.phone_quickpay_close_one, null);
			text_close1_name = (TextView)v.findViewById(R.id.text_close1_name);
			text_close1_message = (TextView)v.findViewById(R.id.text_close1_message);
			text_close1_cardNumber = (TextView)v.findViewById(R.id.text_close1_cardNumber);
			text_close1_nickName = (TextView)v.findViewById(R.id.text_close1_nickName);
			text_close1_phoneNumber = (TextView)v.findViewById(R.id.text_close1_phoneNumber);
			text_smc_information=(TextView)v.findViewById(R.id.text_smc_information);
			btn_close1_back = (Button)v.findViewById(R.id.top_back);
			btn_close1_cancle = (Button)v.findViewById(R.id.btn_close1_cancle);
			btn_close1_confirm = (Button)v.findViewById(R.id.btn_close1_confirm);
			btn_close1_getCode = (Button)v.findViewById(R.id.btn_close1_getCode);
			btn_close1_getCode.setBackgroundResource(R.drawable.smc_button);
			edt_close1_code = (EditText)v.findViewById(R.id.edt_close1_code);
			cardnumber_ll = (LinearLayout)v.findViewById(R.id.cardnumber_ll);
			nickname_ll = (LinearLayout)v.findViewById(R.id.nickname_ll);
			break;
			
		case 31:
			v = mInflater.inflate(R.layout.phone_quickpay_close_two, null);
			text_close2_name = (TextView)v.findViewById(R.id.text_close2_name);
			text_close2_cardNumber = (TextView)v.findViewById(R.id.text_close2_cardNumber);
			text_close2_phoneNumber = (TextView)v.findViewById(R.id.text_close2_phoneNumber);
			
			btn_close2_complete = (Button)v.findViewById(R.id.btn_close2_complete);
			btn_close2_cancle = (Button)v.findViewById(R.id.top_cancle);
			break;

		default:
			break;
		}
		return v;
	}

	private void initData(int type) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)DataCenter.getInstance().getmCPayCardPaymentVerify();
		name = map.get("name").toString();//户名
		message = (String)map.get("cPayHintInfo");//凭证内容
		cardType = map.get("actType").toString();//卡类型
		cardNumber = map.get("acctNo").toString();//卡号
		nickName = (String)map.get("cardNickname");//昵称
		phoneNumber = map.get("mobile").toString();//手机号码
		switch (type) {
		case 30:
			// Hands the freshly inflated code button and the current countdown to the ShowView
			// helper.
			initGetSmsButton(Main.getInstance(), btn_close1_getCode, timeCount);
			// A newly loaded form therefore needs a new code request before confirm passes, even
			// if a code was sent on an earlier load.
			smcBtnClicked = false;//点击获取短信交易码按钮重新置为false
			
			text_close1_name.setText(name);
			// newMessage is static and outlives this view until the next card login. A non-empty
			// value takes precedence over cPayHintInfo.
			if(newMessage != null && !newMessage.equals("")){
				text_close1_message.setText(newMessage);//凭证界面返回的内容
			}else{
				text_close1_message.setText(message);
			}
			// Login type 1 shows the card number row and hides the nickname row; any other value
			// does the reverse.
			if(1 ==
				QuickpayControler.getInstance().getLoginType()){
				cardnumber_ll.setVisibility(View.VISIBLE);
				nickname_ll.setVisibility(View.GONE);
			}else{
				cardnumber_ll.setVisibility(View.GONE);
				nickname_ll.setVisibility(View.VISIBLE);
			}
			// Card type label and card number, each formatted by a ShowView helper, go on two
			// lines of one text view.
			text_close1_cardNumber.setText(getCardName(cardType)+"\n"+
				getCardNumber(cardNumber));
			//昵称
			if(newNickName != null && !newNickName.equals("")){
				text_close1_nickName.setText(newNickName);//凭证界面返回的内容
			}else{
				text_close1_nickName.setText(nickName);
			}
			text_close1_phoneNumber.setText(getPhoneNumber(phoneNumber));
			break;
			
		case 31:
			//姓名
			text_close2_name.setText(name);
			//卡号
			text_close2_cardNumber.setText(getCardName(cardType)+"\n"+
				getCardNumber(cardNumber));
			//手机号码
			text_close2_phoneNumber.setText(getPhoneNumber(phoneNumber));
			break;

		default:
			break;
		}
	}
	
	private void initListener(int type){
		switch (type) {
		case 30:
			btn_close1_back.setOnClickListener(backListener);
			btn_close1_cancle.setOnClickListener(backListener);
			btn_close1_confirm.setOnClickListener(confirmListener);
			btn_close1_getCode.setOnClickListener(getCodeListener);
			
			break;
			
		case 31:
			// On the second layout, both buttons return to controller view 0, as back and cancel
			// do on the first.
			btn_close2_complete.setOnClickListener(backListener);
			btn_close2_cancle.setOnClickListener(backListener);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Set true by getCodeListener and reset by initData for type 30; judgeNull decides on it.
	 */
	private boolean smcBtnClicked = false;//获取短信交易码，判断是否点击
	
	OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	
	OnClickListener confirmListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only judgeNull trims this value; the untrimmed text is what gets validated and sent.
			tradeCode = edt_close1_code.getText().toString();
			if(judgeNull()){
				Map<String, String> map = new HashMap<String, String>();
				ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
				RegexpBean smc= new RegexpBean("", tradeCode, "smc");
				lists.add(smc);
				// Request 105 goes out only when regexpDateAndAlert returns true for the single
				// "smc" rule.
				boolean result = QuickpayControler.getInstance().regexpDateAndAlert(lists);
				if(result){
					map.put("epayTransType", "CPay");
					map.put("sendSMSType", "BOCNETCLOSE");
					map.put("Smc", tradeCode);
					QuickpayControler.getInstance().responseOnclick(105, map);
				}
			}
		}
		
		// Checks run in order: code requested but input blank asks for the code; code never
		// requested asks to request it first, whatever was typed. For example, "123456" typed
		// without a press gives the second message.
		private boolean judgeNull(){
			boolean result = false;
			if(tradeCode.trim().equals("") && smcBtnClicked){
				showDialog("请输入短信中的手机交易码", Main.getInstance());
			}else if(!smcBtnClicked){
				showDialog("请先获取手机交易码", Main.getInstance());
			}else{
				result = true;
			}
			return result;
		}
	};
	
	OnClickListener complishListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			QuickpayMainView.isLogin = false;
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	
	OnClickListener getCodeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("epayTransType", "CPay");
			map.put("sendSMSType", "BOCNETCLOSE");
			// Set before the request is sent, so a later confirm passes judgeNull whatever the
			// request's outcome.
			smcBtnClicked = true;
			QuickpayControler.getInstance().responseOnclick(102, map);
			// Each press makes a new 60000 ms countdown ticking every 1000 ms, bound to the
			// pressed view; it replaces the field, so the next initData receives it.
			timeCount = new TimeCount(60000, 1000);
			timeCount.count(v);
		}
	};
	
	public static final String SMC = "Smc";
}
