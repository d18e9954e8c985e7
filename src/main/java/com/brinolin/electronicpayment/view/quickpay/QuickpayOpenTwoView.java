/*
 * Shows the card-binding step of opening quick pay and collects the card's secret details before
 * handing them to QuickpayControler under code 104. getInstance returns the single shared instance
 * and, on every call, reloads the card map and its actType from DataCenter, so it has to run
 * before loadView. loadView inflates a fresh layout, fills the read-only card fields from that map
 * and wires the three buttons. When actType is "119" only the ATM password SipBox is shown and
 * read; for any other type the expiry month, expiry year and CVV2 box are shown instead, and the
 * input reading, the confirm handler and setRandomKeyForPassword branch on the same test.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 开通支付之绑卡
 * 
 */
public class QuickpayOpenTwoView extends ShowView{
	
	private EditText edt_month,edt_year;//月份，年份
	private SipBox fieldCvv2,sip_password;
	private Button btn_confirm,btn_back,btn_pre;
	/**
	 * Single shared instance; the private constructor leaves getInstance as the only way to obtain
	 * it.
	 */
	private static QuickpayOpenTwoView instance;
	private TextView text_name,text_cardNumber,text_nickName,text_phoneNumber;
	/**
	 * Filled by getEdittext on each confirm click; validityTime is the month text followed by the
	 * year text, so "07" and "28" give "0728".
	 */
	private String strMonth,strYear,cvv2Number,validityTime,strPassword;
	/**
	 * Nickname handed to loadView; shown as "-" when it is null or empty.
	 */
	private String one_nickName;
	private LinearLayout layout_validation_time,layout_cvv2,layout_password;
	
	/**
	 * Static and set by getInstance, so initView and initData both read the card data loaded by
	 * the latest getInstance call.
	 */
	private static Map<String,Object> map;
	private static String cardType;
	
	public static final String EXPDATE="expDate";
	public static final String CVV2VALUE="cvv2Value";
	/**
	 * Map key that setPassworldValues uses for the ATM password box value in the map sent with
	 * code 104.
	 */
	public static String ATMPASSWORD = "atmPassword";
	
	private QuickpayOpenTwoView(){
		
	}
	
	public static QuickpayOpenTwoView getInstance(){
		if(instance == null){
			instance = new QuickpayOpenTwoView();
		}
		// Reloaded on every call rather than once, so cardType follows the card currently being
		// bound; loadView depends on map being set here first.
		map = (Map<String,Object>)DataCenter.getInstance().getmCPayCardPaymentVerify();
		cardType = (String) map.get("actType");
		return instance;
	}
	
	@Override
	public View loadView(Object obj) {
		// obj must be a String or null, otherwise this cast throws ClassCastException.
		one_nickName = (String) obj;
		View view = initView();
		initData();
		initListener();
		return view;
	}
	
	/**
	 * init the widget
	 */
	private View initView(){
		View view = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_quickpay_open_two, null);
		text_name = (TextView) view.findViewById(R.id.text_open2_name);
		text_cardNumber = (TextView) view.findViewById(R.id.text_open2_cardNumber);
		text_nickName = (TextView) view.findViewById(R.id.text_open2_nickName);
		text_phoneNumber = (TextView) view.findViewById(R.id.text_open2_phoneNumber);
		
		// Only the widgets of the chosen branch are looked up and made visible; the other branch's
		// fields are not touched by this load.
		if(!cardType.equals("119")){
			layout_validation_time = (LinearLayout) view.findViewById(R.id.layout_quickpay_open_one_time);
			layout_cvv2 = (LinearLayout) view.findViewById(R.id.layout_quickpay_open_one_cvv2);
			layout_validation_time.setVisibility(View.VISIBLE);
			layout_cvv2.setVisibility(View.VISIBLE);
			
			edt_month = (EditText) view.findViewById(R.id.edt_quickpay_open_one_month);
			edt_year = (EditText) view.findViewById(R.id.edt_quickpay_open_one_year);
			fieldCvv2 = (SipBox) view.findViewById(R.id.edt_open2_cvv2);
			// Cipher type and delegator are set on the box before its input rules are applied.
			fieldCvv2.setCipherType(0);
			fieldCvv2.setSipDelegator(Main.getInstance());
			QuickpayOpenTwoView.this.setCvv2Rules(fieldCvv2);
		}else{
			layout_password = (LinearLayout) view.findViewById(R.id.layout_quickpay_open_one_password);
			layout_password.setVisibility(View.VISIBLE);
			
			sip_password = (SipBox) view.findViewById(R.id.sip_quickpay_open_one_password);
			sip_password.setCipherType(0);
			sip_password.setSipDelegator(Main.getInstance());
			QuickpayOpenTwoView.this.setPassworddRulesCard(sip_password);
		}
		
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_pre = (Button) view.findViewById(R.id.btn_open2_pre);
		btn_confirm = (Button) view.findViewById(R.id.btn_open2_confirm);
		
		return view;
	}
	
	/**
	 * init data
	 */
	private void initData(){
		// Each of these keys must be present, because toString() on a missing value throws
		// NullPointerException.
		String name = (String) map.get("name").toString();
		String cardType = (String) map.get("actType").toString();
		String cardNumber = (String) map.get("acctNo").toString();
		String cardNickname = (String) map.get("cardNickname").toString();
		String phoneNumber = (String) map.get("mobile").toString();
		
		text_name.setText(name);
		text_cardNumber.setText(getCardName(cardType) + "\n" + getCardNumber(cardNumber));
		text_phoneNumber.setText(getPhoneNumber(phoneNumber));
		
		if(one_nickName != null && !one_nickName.equals("")){
			text_nickName.setText(one_nickName);
		}else{
			text_nickName.setText("-");
		}
		
	}
	
	/**
	 * init listener
	 */
	private void initListener(){
		btn_back.setOnClickListener(backListener);
		btn_pre.setOnClickListener(preStepListener);
		btn_confirm.setOnClickListener(confirmListener);
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	
	View.OnClickListener preStepListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pops two views off Main's stack, then reloads controller view 20 with the "isCache"
			// argument.
			Main.getInstance().popView(2);
			QuickpayControler.getInstance().loadView(20, "isCache");
		}
	};
	
	//确认
	View.OnClickListener confirmListener = new View.OnClickListener() {
		
		
		private boolean judgeCreditNull() {
			// Checks run in a fixed order, and only the message for the first failing check is
			// shown.
			boolean flag = false;//记录判断结果，只有全部通过，才允许去提交
			// Both fields empty gets its own message; if only the month is empty, for example, the
			// next branch reports the month.
			if("".equals(strMonth) && "".equals(strYear)){//有效期月份和年份都未输入
				showDialog("请输入信用卡有效期", Main.getInstance());
			}else if(strMonth == null || strMonth.equals("")){
				showDialog("请输入信用卡有效期月份", Main.getInstance());
			}else if(strYear == null || strYear.equals("")){
				showDialog("请输入信用卡有效期年份", Main.getInstance());
			}else if(cvv2Number == null || cvv2Number.equals("")){
				showDialog("请输入信用卡签名栏末三位数字", Main.getInstance());
			}else{
				flag = true;
			}
			return flag;
		}
		
		@Override
		public void onClick(View v) {
			//获取编辑框内容
			getEdittext();
			if(!cardType.equals("119")){
				//判断控件输入是否为空
				boolean flag= judgeCreditNull();
				if(flag){
					// Month 0 or above 12 is rejected and the month field is cleared, so "00" and
					// "13" both fail; non-digit text would make parseInt throw
					// NumberFormatException.
					int month = Integer.parseInt(strMonth);
					if(month > 12){
						showDialog("信用卡有效期格式有误", Main.getInstance());
						edt_month.setText("");
					}else if(month == 0){
						showDialog("信用卡有效期格式有误", Main.getInstance());
						edt_month.setText("");
					}else{
						Map<String, Object> passMap = new HashMap<String, Object>();
						//对数据进行正则
						ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
						// The combined month-and-year string is checked against the
						// "zxf_cvv2_cardexpiredate" rule; the controller shows any alert itself
						// and returns false.
						RegexpBean regexpBean = new RegexpBean("", validityTime, "zxf_cvv2_cardexpiredate");
						lists.add(regexpBean);
						boolean result = QuickpayControler.getInstance().regexpDateAndAlert(lists);
						if(result){
							passMap.put(QuickpayOpenTwoView.EXPDATE, validityTime);
							// Code 104 is sent only if setPassworldValues returns true after
							// storing the CVV2 under CVV2VALUE beside the expiry date.
							boolean padresult = setPassworldValues(Main.getInstance(), fieldCvv2, passMap, QuickpayOpenTwoView.CVV2VALUE);
							if(padresult){
								//调用controller方法进行信息的组织
								QuickpayControler.getInstance().responseOnclick(104, passMap);
							}
						}
					}
				}
				
			}else{
				// Only emptiness is checked here before the box value is placed under ATMPASSWORD.
				if(strPassword == null || strPassword.equals("")){
					showDialog("请输入银行卡取款密码（6位数字）", Main.getInstance());
				}else{
					Map<String, Object> padMap = new HashMap<String, Object>();
					boolean padresult = setPassworldValues(Main.getInstance(), sip_password, padMap, QuickpayOpenTwoView.ATMPASSWORD);
					if(padresult){
					//调用controller方法进行信息的组织
					QuickpayControler.getInstance().responseOnclick(104, padMap);
					}
				}

			}
		}
	};
	
	/**
	 * The key goes to the box that the current card shows: CVV2 for a credit card, else the ATM
	 * password box.
	 */
	public void setRandomKeyForPassword(String randomKey) {
		// The null checks matter because initView creates only the box of the chosen branch, so
		// the other box can still be null.
		if (!"119".equals(cardType) && fieldCvv2 != null) {
			fieldCvv2.setRandomKey_S(randomKey);
		} else if (sip_password != null) {
			sip_password.setRandomKey_S(randomKey);
		}
	}
	
	/**
	 * 获取编辑器内容
	 */
	private void getEdittext(){
		if(!cardType.equals("119")){//信用卡
			//获取编辑框内容
			strMonth = edt_month.getText().toString();
			strYear = edt_year.getText().toString();
			cvv2Number = fieldCvv2.getText().toString();
			validityTime = strMonth + strYear;
		}else{
			strPassword = sip_password.getText().toString();
		}
	}
	

}
