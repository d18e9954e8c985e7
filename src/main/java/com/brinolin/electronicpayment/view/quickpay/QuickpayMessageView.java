/*
 * Runs a two-screen flow that edits the card's hint message, the value stored under CPAYHINTINFO,
 * inside one shared singleton view. loadView takes an Integer type: 40 builds the entry screen
 * with the new-message and trade-code inputs, and 41 builds the confirmation screen. Each load
 * runs initView, initData and initListener in that order, because the later steps use the widgets
 * the first step looked up. Card details are read from the DataCenter verify map. On screen 40 the
 * get-code click sets smcBtnClicked, and the next click validates the inputs and sends them
 * through QuickpayControler. That next click also leaves newHintMessage in the singleton, and a
 * later type-41 load shows it and writes it back to the map.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickpayMessageView extends ShowView {
	/**修改预留信息*/
	private static QuickpayMessageView instance;
	/** 预留信息标识 */
	public static final String CPAYHINTINFO = "cPayHintInfo";
	private View mView;
	/** 姓名 */
	private TextView text_message1_name;
	/** 卡号/别名提示 */
	private TextView text_message1_cardNumber_tip;
	/** 卡号 */
	private TextView text_message1_cardNumber;
	/** 手机号 */
	private TextView text_message1_phoneNumber;
	/** 预留信息显示 */
	private TextView text_message1_hintMessage;
	/** 新预留信息提示 */
	private TextView text_message1_newMessage;
	/** 第二步的姓名、卡号/别名提示、卡号、手机号、新预留信息 */
	private TextView text_message2_name, text_message2_cardNumber_tip, text_message2_cardNumber,
			text_message2_phoneNumber, text_message2_hintMessage;
	/** 新预留信息 */
	private EditText edt_message1_newMessage;
	/** 交易码提示 */
	public TextView text_smc_information;
	/** 交易码 */
	private EditText edt_message1_tradeCode;
	/** 返回按钮 */
	private Button btn_message1_back;
	/** 获取交易码按钮 */
	private Button btn_message1_getCode;
	/** 下一步按钮 */
	private Button btn_message1_next;

	private Button btn_message2_cancle;
	/** 完成按钮 */
	private Button btn_message2_complete;
	/** 预留信息布局 */
	private LinearLayout layout_message1_hintMessage;
	private int time=60;
	private String name;
	private String cardType;
	private String cardNumber;
	private String nickName;
	private String phoneNumber;
	private String hintMessage;
	private String newHintMessage;
	private String tradeCode;
	private TimeCount timeCount;
	/**
	 * Tracks whether the get-code button was pressed since the last type-40 load; the next-step
	 * check refuses to submit while it is false.
	 */
	private boolean smcBtnClicked=false;

	/**
	 * Static, so it keeps the last confirmed message across loads; screen 40 shows it when the
	 * map's own value is empty.
	 */
	public static String confirmNewHintMessage;

	/**
	 * Private so that getInstance is the only way to get the view, and all state fields are shared
	 * by every load.
	 */
	private QuickpayMessageView(){

	}

	/**
	 * Creates the view on the first call and returns the same object afterwards.
	 */
	public static QuickpayMessageView getInstance(){
		if (instance==null){
			instance = new QuickpayMessageView();
		}
		return instance;
	}
	@Override
	public View loadView(Object obj) {

		// obj must be a non-null Integer, otherwise the cast or unboxing throws; a type other than
		// 40 or 41 gives a null view with no listeners.
		int type = (Integer)obj;
		mView = initView(type);
		initData(type);
		initListener(type);
		return mView;
	}

	/**
	 * Only the widgets of the chosen screen are looked up, so the other screen's fields keep
	 * whatever an earlier load assigned.
	 */
	private View initView(int type){
		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(Main.getInstance());
		switch(type){
		case 40:
			view = mInflater.inflate(R.layout.phone_quickpay_fix_message_one, null);
			text_message1_name=(TextView) view.findViewById(R.id.text_message1_name);
			text_message1_cardNumber_tip=(TextView) view.findViewById(R.id.text_message1_cardNumber_tip);

			text_message1_cardNumber=(TextView) view.findViewById(R.id.text_message1_cardNumber);
			text_message1_phoneNumber=(TextView) view.findViewById(R.id.text_message1_phoneNumber);

			text_message1_hintMessage=(TextView) view.findViewById(R.id.text_message1_hintMessage);
			text_message1_newMessage=(TextView) view.findViewById(R.id.text_message1_newMessage);
			text_smc_information=(TextView) view.findViewById(R.id.text_smc_information);

			edt_message1_newMessage=(EditText) view.findViewById(R.id.edt_message1_newMessage);
			// Attaches the length watcher with 60 as its limit; the format-error dialog also
			// quotes a 60-character limit.
			edt_message1_newMessage.addTextChangedListener(new TextWatcherLimit(BusinessClientActivity.getInstance(), edt_message1_newMessage, 60));
			edt_message1_tradeCode=(EditText) view.findViewById(R.id.edt_message1_tradeCode);

			btn_message1_back=(Button) view.findViewById(R.id.top_back);
			btn_message1_getCode=(Button) view.findViewById(R.id.btn_message1_getCode);
			btn_message1_getCode.setBackgroundResource(R.drawable.smc_button);
			btn_message1_next=(Button) view.findViewById(R.id.btn_message1_next);
			layout_message1_hintMessage=(LinearLayout) view.findViewById(R.id.layout_message1_hintMessage);
			break;

		case 41:
			view = mInflater.inflate(R.layout.phone_quickpay_fix_message_two	, null);
			text_message2_name=(TextView) view.findViewById(R.id.text_message2_name);
			text_message2_cardNumber_tip=(TextView) view.findViewById(R.id.text_message2_cardNumber_tip);

			text_message2_cardNumber=(TextView) view.findViewById(R.id.text_message2_cardNumber);
			text_message2_phoneNumber=(TextView) view.findViewById(R.id.text_message2_phoneNumber);

			text_message2_hintMessage=(TextView) view.findViewById(R.id.text_message2_hintMessage);
			btn_message2_complete=(Button) view.findViewById(R.id.btn_message2_complete);

			btn_message2_cancle=(Button) view.findViewById(R.id.top_cancle);
			break;
		}
		return view;
	}

	private void initData(int type){
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) DataCenter.getInstance().getmCPayCardPaymentVerify();
		name = map.get("name").toString();
		cardType = map.get("actType").toString();
		cardNumber = map.get("acctNo").toString();
		phoneNumber = map.get("mobile").toString();
		hintMessage = map.get(CPAYHINTINFO).toString();
		nickName = (String) map.get("cardNickname");
		switch(type){
		case 40:
			// Passes the timer field, which still holds the TimeCount from the last get-code
			// click, or null if there was none.
			initGetSmsButton(Main.getInstance(),btn_message1_getCode,timeCount);
			// Resetting here means a code requested on an earlier visit never counts for this one.
			smcBtnClicked=false;
			text_message1_name.setText(name);
			// For login type 1 the card line shows the card name and the formatted number on two
			// lines; any other type shows the card nickname instead.
			if (QuickpayControler.getInstance().getLoginType()==1){
				text_message1_cardNumber_tip.setText(Main.getInstance().getResources().getString(R.string.quickpay_card));
				text_message1_cardNumber.setText(getCardName(cardType)+"\n"+ getCardNumber(cardNumber));
			}else{
				text_message1_cardNumber_tip.setText(Main.getInstance().getResources().getString(R.string.quickpay_cardnickname));
				text_message1_cardNumber.setText(nickName);
			}
			text_message1_phoneNumber.setText(getPhoneNumber(phoneNumber));

			// Shows the map's message first, then the last confirmed one. When both are empty the
			// current-message row is hidden and the prompt label is changed.
			if (hintMessage!=null&&!hintMessage.equals("")) {
				text_message1_hintMessage.setText(hintMessage);
			}else if (confirmNewHintMessage!=null&&!confirmNewHintMessage.equals("")) {
				text_message1_hintMessage.setText(confirmNewHintMessage);
			}else {
				layout_message1_hintMessage.setVisibility(View.GONE);
				text_message1_newMessage.setText(R.string.yuliu_info);
			}

			break;

		case 41:
			text_message2_name.setText(name);
			if (QuickpayControler.getInstance().getLoginType()==1) {
				text_message2_cardNumber_tip.setText(Main.getInstance().getResources().getString(R.string.quickpay_card));
				text_message2_cardNumber.setText(getCardName(cardType)+"\n"+ getCardNumber(cardNumber));
			} else {
				text_message2_cardNumber_tip.setText(Main.getInstance().getResources().getString(R.string.quickpay_cardnickname));
				text_message2_cardNumber.setText(nickName);
			}
			text_message2_phoneNumber.setText(getPhoneNumber(phoneNumber));
			// newHintMessage is set only by the next click on screen 40, so this screen expects
			// that step to have run first in the same singleton.
			text_message2_hintMessage.setText(newHintMessage);
			// Writes the new message into the map and stores it again in DataCenter, so the next
			// type-40 load reads it as the current value.
			map.put(CPAYHINTINFO, newHintMessage);
			DataCenter.getInstance().setmCPayCardPaymentVerify(map);
			QuickpayCloseView.newMessage=newHintMessage;
			// Also saved statically and on QuickpayCloseView so that other screens see the new
			// value.
			confirmNewHintMessage = newHintMessage;
			break;
		}
	}

	private void initListener(int type){
		switch(type){
		case 40:
			btn_message1_back.setOnClickListener(backListener);
			btn_message1_getCode.setOnClickListener(getCodeListener);
			btn_message1_next.setOnClickListener(nextListener);
			break;

		case 41:
			btn_message2_complete.setOnClickListener(completeListener);
			btn_message2_cancle.setOnClickListener(backListener);
			break;
		}
	}
	
	// 返回
	View.OnClickListener backListener = new View.OnClickListener(){

		// Both the back and cancel buttons go to controller view 0, and nothing entered on the
		// screen is kept.
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	// 获取交易码
	View.OnClickListener getCodeListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The request map carries the CPay transaction type and the OBLIGATEUPDATE SMS type to
			// controller action 102.
			Map<String,String> map=new HashMap<String,String>();
			map.put("epayTransType", "CPay");
			map.put("sendSMSType", "OBLIGATEUPDATE");
			smcBtnClicked=true;
			QuickpayControler.getInstance().responseOnclick(102, map);
			// A fresh TimeCount is made on each click with 60000 and 1000 as its arguments, then
			// run on the clicked button.
			timeCount=new TimeCount(60000L, 1000L);
			timeCount.count(v);
		}
	};
	// 下一步
	View.OnClickListener nextListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The inputs must be read into the fields before judgeNull, which checks the fields
			// rather than the widgets.
			getEdittext();
			if (judgeNull()) {
				Map<String,String> map=new HashMap<String,String>();
				ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
				RegexpBean zCPayHintInfo = new RegexpBean("",newHintMessage, "zxf_special_char");
				RegexpBean zsmc = new RegexpBean("", tradeCode, "smc");
				lists.add(zCPayHintInfo);
				lists.add(zsmc);
				// Format rules are checked only after the empty checks pass; action 108 is sent
				// only when every bean matches its rule key.
				boolean result = QuickpayControler.getInstance().regexpDateAndAlert(lists);
				if(result){
				map.put(CPAYHINTINFO, newHintMessage);
				map.put("Smc", tradeCode);
				QuickpayControler.getInstance().responseOnclick(108, map);
				}
			}
		}
		// The checks run in order and only the first failure shows a dialog. For example, "  "
		// passes the empty check but fails the trimmed check and shows the format message.
		private boolean judgeNull(){
			boolean isCanResponseNetManage=false;
			if (newHintMessage==null||"".equals(newHintMessage)) {
				showDialog("请输入预留信息", Main.getInstance());
			}else if(newHintMessage!=null&&newHintMessage.trim().equals("")){
				showDialog("输入的预留信息格式有误，应不超过60位英文字符（30位中文字符），不包含特殊字符（制表符，空格等）", Main.getInstance());
			} else if ((tradeCode==null||tradeCode.trim().equals(""))&&smcBtnClicked) {
				showDialog("请输入短信中的手机交易码", Main.getInstance());
			} else if(!smcBtnClicked){
				showDialog("请先获取手机交易码",Main.getInstance());
			}else{
				isCanResponseNetManage=true;
			}
			return isCanResponseNetManage;
		}
	};
	// 新预留信息确认
	View.OnClickListener completeListener = new View.OnClickListener(){

		// Confirming returns to controller view 0; the new value was already stored when this
		// screen loaded.
		@Override
		public void onClick(View v) {

			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	/**
	 * Converts both inputs to strings; an empty box gives "" rather than null.
	 */
	private void getEdittext(){
		newHintMessage = edt_message1_newMessage.getText().toString();
		tradeCode = edt_message1_tradeCode.getText().toString();
	}
}
