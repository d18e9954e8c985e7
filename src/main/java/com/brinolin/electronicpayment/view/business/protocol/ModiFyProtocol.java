/*
 * Runs a three-page flow for changing the customer's own daily limit on a merchant payment
 * agreement, inflating a new layout into the inherited m_View for each page. Page one shows the
 * single and daily limits from the account map and checks the customer's entry before sending it
 * to BusinessModiFyProtocolControler. Page two collects security factors that depend on loginType:
 * OTP and/or SMS code from a factor list when it is 23, otherwise an SMS code plus a debit
 * password or credit CVV2 and expiry, chosen by card type. Page three shows the result and, unless
 * the return button is tapped within ten seconds, ends the payment from a background thread. The
 * singleton keeps account, merchant, limit and login state in fields between pages, so
 * modifyOneLoadView must run before the later pages; a CountDownTimer locks the SMS button for 60
 * seconds after each request.
 */
package com.brinolin.electronicpayment.view.business.protocol;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessModiFyProtocolControler;
import com.brinolin.electronicpayment.controler.BusinessOnlinePayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.regex.DayQuotaTextWatcherLimit;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.online.OnlinePay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each load method replaces m_View, so the findViewById calls inside the listeners resolve against
 * the page inflated most recently.
 */
public class ModiFyProtocol extends ShowView {
	private static ModiFyProtocol m_Self = null;
	
	/**
	 * Read once, when the singleton is first built, and reused after that; it is cast to
	 * CFCASipDelegator for every SipBox, so that cast throws if the Activity does not implement
	 * it.
	 */
	Activity mAct = DataCenter.getInstance().getAct();
	Map<String, Object> mpAccout = null; 
	Map mMerchantInfo = null;
	String jiaName = "";
	EditText et_paymentsethighcost_sethighcost;
	TextView tv_paymentsethighcost_highcostperday;
	TextView tv_paymentsethighcost_highcostpertime;
	/**
	 * Stays -1 until modifyOneLoadView stores the caller's value; 23 selects the factor-list
	 * branch on page two, and any other value selects the card-type branch.
	 */
	int loginType = -1;
	String dayQuota = "";
	String cardType = "";
	 /**
	  * Written on the UI thread by goToBusinessClientClick and read by the delayed thread in
	  * modifyThreeLoadView; volatile makes the write visible to that thread.
	  */
	 private volatile boolean mFinish = false;
	
	/** * 单例模式 */
	public static ModiFyProtocol getInstance() {
		// Lazy creation with no locking; the one instance carries page state across the whole
		// flow.
		if (m_Self == null) {
			m_Self = new ModiFyProtocol();
		}
		return m_Self;
	}
	
	@Override
	public View loadView(Object info) {
		// Ignores info and returns whichever page was inflated last, or null before any load
		// method has run.
		return m_View;
	}
	
	// 判断前台输入的高限额是否可取值，若不是可取值，弹出dailog提示
	// 若可以取值，点击下一步。接受交易成功与否信息。
	private OnClickListener modifyProtocol01 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			/*
			 * 下一步，弹出交易提示
			 */
			String custSetStr = et_paymentsethighcost_sethighcost.getText().toString();
			// Whitespace-only input is caught here, so the regex check and the Double parse below
			// never see an empty string.
			if(custSetStr.trim().length() <= 0){
				showDialog("请输入自设每日累计限额",mAct);
			}else{
				//自设金额正则验证
				ArrayList<RegexpBean> regexps= new  ArrayList<RegexpBean>();
				RegexpBean bean1 = new RegexpBean("自设每日最高限额", custSetStr, "LimitAmount");
				regexps.add(bean1);
				boolean result = regexpDateAndAlert(regexps, mAct);
				if(result){
					
					// The parse depends on the LimitAmount rule having passed. Example: an entry
					// of 5000 against a daily limit of 3000 shows the dialog; 3000 against 3000 is
					// accepted, because only a strictly greater value is rejected.
					if(Double.valueOf(custSetStr)>Double.valueOf(tvhighcostperday)){
						showDialog("自设每日累计限额超过可设置的最高限额",mAct);
					}else{
						// Stored twice: etCustomerSetHigh feeds page two, page three and the SMS
						// request, while dayQuota refills the input when Previous rebuilds page
						// one.
						etCustomerSetHigh = custSetStr;
						dayQuota = custSetStr;
						Map<String, String> data1 = new HashMap<String, String>();
						data1.put("customerDayQuota", etCustomerSetHigh);
						data1.put("bankSingleQuota", tvhighcostpertime);
						data1.put("bankDailyQuota", tvhighcostperday);
						// Request code 25 carries the accepted customer limit together with both
						// account limits, all as strings.
						BusinessModiFyProtocolControler.getInstance().getData(
								25, data1);
					}
				}
			}
			
		}
	};
	
	
	// 校验动态口令、短信交易码及卡片信息，通过后提交修改。
	private OnClickListener modifyProtocol02NextStep = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			/*
			 * 下一步，提交修改
			 */
			HashMap<String,Object> flagInfo = new HashMap<String,Object>();
			ArrayList<RegexpBean> regexps= new  ArrayList<RegexpBean>();
			// In this branch the map carries all three limits under their own keys; the other
			// branch sends only newDayQuota.
			if(loginType == 23){
				flagInfo.put("customerDayQuota", etCustomerSetHigh);
				flagInfo.put("bankDailyQuota", tvhighcostperday);
				flagInfo.put("bankSingleQuota", tvhighcostpertime);
				// The OTP and SMS rows are shown only for factors listed in showOtpOrSmc, so a
				// factor that was not listed is never checked or sent.
				if (layOtp.getVisibility() == View.VISIBLE) {
					String otpStr = security_factor_et.getText().toString().trim();
					if (Utils.isObjectEmpty(otpStr)) {
						ModiFyProtocol.showDialog("请输入动态口令牌上的6位数字", mAct);
						return ;
					}else {
						// A false return stops the submit before request 26 is sent.
						boolean b = setPassworldValues(mAct, security_factor_et, flagInfo, "Otp"); 
						if(!b){
							return;
						}
					}
				}
				
				if (laySmc.getVisibility() == View.VISIBLE) {
					String smcStr = phone_confirm_et.getText().toString().trim();
					if (Utils.isObjectEmpty(smcStr)) {
						ModiFyProtocol.showDialog("请输入短信中的手机交易码", mAct);
						return ;
					}else {
						boolean b = setPassworldValues(mAct, phone_confirm_et, flagInfo, "Smc"); 
						if(!b){
							return;
						}
					}
				}
			}else{
				flagInfo.put("newDayQuota", etCustomerSetHigh);
				//短信。
				String dtkl = ((EditText) m_View.findViewById(R.id.et_phone_confirm_nocfca)).getText().toString().trim();
				RegexpBean bean3 = new RegexpBean("", dtkl, "smc");
				regexps.add(bean3);
				flagInfo.put("qotpMobileCode", dtkl);
				// The value is already in the map, but an empty code returns here, so request 26
				// is never sent with it.
				if(dtkl.length()<1){
					showDialog("请输入短信中的手机交易码",mAct);
					return;
				}
				//判断卡种类
				if("119".equals(cardType)){
					//借记卡
					if(protocolPwdLay_value.getText().length()< 1){
						showDialog("请输入银行卡取款密码（6位数字）",mAct);
						return;
					}else{
						boolean b = setPassworldValues(mAct, protocolPwdLay_value, flagInfo,"atmPassword"); 
						if(!b){
							return;
						}
					}
				}else{
					if(protocolcv2NOLay_value.getText().length()<1){
						showDialog("请输入信用卡签名栏末三位数字",mAct);
						return;
					}else{
						// Month text followed by year text, e.g. "08" and "25" give "0825". It is
						// built before the empty checks but used only after both have passed.
						String time = ((EditText) m_View.findViewById(R.id.mounth)).getText().toString() + ((EditText) m_View.findViewById(R.id.year)).getText().toString();
						
						//月份
						if(((EditText) m_View.findViewById(R.id.mounth)).getText().length()< 1){
							showDialog("请输入信用卡有效期月份",mAct);
							return;
						}
						
						//年份
						if(((EditText) m_View.findViewById(R.id.year)).getText().length() < 1){
							showDialog("请输入信用卡有效期年份",mAct);
							return;
						}
						RegexpBean bean1 = new RegexpBean("", time,"zxf_cvv2_cardexpiredate");
						regexps.add(bean1);
						// At this point regexps holds the SMS bean and the expiry bean, so both
						// rules are checked together and a failure stops the submit.
						boolean result = regexpDateAndAlert(regexps, mAct);
						
						if(!result){
							return;
						}
						
						//格式校验
						
						int mouth = Integer.parseInt(((EditText) m_View.findViewById(R.id.mounth)).getText().toString());
						if(mouth>12){
							showDialog("信用卡有效期格式有误",mAct);
							((EditText) m_View.findViewById(R.id.mounth)).setText("");
							return;
						}else if(mouth == 0){
							showDialog("信用卡有效期格式有误",mAct);
							((EditText) m_View.findViewById(R.id.mounth)).setText("");
							return;
						}
						
						flagInfo.put("cardExpireDate", time);
						boolean b = setPassworldValues(mAct, protocolcv2NOLay_value, flagInfo,"cvv2Value"); 
						if(!b){
							return;
						}
					}
				}
				// For the debit path this is the only check of the SMS-code rule; for the credit
				// path the same list is checked a second time.
				boolean result = regexpDateAndAlert(regexps, mAct);
				if(!result){
					return;
				}
			}
			// Request code 26 submits whichever map the branch built.
			BusinessModiFyProtocolControler.getInstance().getData(
					26, flagInfo);
		}
	};
	
	private OnClickListener modifyProtocol02BeforeStep = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			/*
			 * 上一步，返回第一页
			 */
			BusinessClientActivity.getInstance().setView(modifyOneLoadView(dayQuota, mpAccout, mMerchantInfo, loginType));
		}
	};
	
	public OnClickListener goToBusinessClientClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			 // Set before request 15 so that the ten-second thread started by page three skips its
			 // stopPay call.
			 mFinish = true;
			BusinessOnlinePayControler.getInstanse().getData(
					15, null);
		}
	};
	
	
	public View modifyOneLoadView(String dayQuota, Object paccoutInfo, Object mMerchantInfo, int loginType) {
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(
				 R.layout.dia_padpayment_change_one_business, null);
		
		// Raw casts from Object. The account map must hold name or holderName, bankDailyQuota,
		// bankSingleQuota and cardNo (plus cardType for page two), because a missing key makes
		// toString throw NullPointerException.
		this.mpAccout = (Map) paccoutInfo;
		this.mMerchantInfo = (Map) mMerchantInfo;
		this.loginType = loginType;
		this.dayQuota = dayQuota;
		
		if(loginType == 23){
			jiaName = mpAccout.get("name").toString();
		}else{
			jiaName = mpAccout.get("holderName").toString();
		}
		
		et_paymentsethighcost_sethighcost = (EditText) m_View.findViewById(R.id.et_paymentsethighcost_sethighcost);
		
		// Prefills the current limit; the watcher is handed the same field and the number 14.
		et_paymentsethighcost_sethighcost.setText(dayQuota);
		et_paymentsethighcost_sethighcost.addTextChangedListener(new DayQuotaTextWatcherLimit(mAct, et_paymentsethighcost_sethighcost, 14));
		// These two strings must be set before initialInfo01 runs, because it formats them into
		// the page.
		tvhighcostperday = mpAccout.get("bankDailyQuota").toString();
		tvhighcostpertime = mpAccout.get("bankSingleQuota").toString();
		
		initialInfo01();
		intialMerchantModifyPro();
		m_View.findViewById(R.id.btn_paymentsethighcost_stepone).setOnClickListener(modifyProtocol01);
		m_View.findViewById(R.id.top_back).setOnClickListener(OnlinePay.getInstance().closePayClick);
		return m_View;
	}

	/**
	 * Depends on modifyOneLoadView having stored mpAccout, mMerchantInfo and loginType; viewInfo
	 * is read only when loginType is 23.
	 */
	public View modifyTWOLoadView(Object viewInfo){
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(
				 R.layout.dia_padpayment_change_four, null);
		
		initialInfo();
		intialMerchantModifyPro();
		/**
		 * 动态令牌和短信验证码的初始化
		 */
		if(loginType == 23){
			showOtpOrSmc(viewInfo);
		}else{
			cardType = mpAccout.get("cardType").toString();
			isNoCriteCard(cardType);
			
			// Binds the withdrawal-password box in both card branches; for card type "119"
			// isNoCriteCard has already bound it and set the random key.
			protocolPwdLay_value = (SipBox)m_View.findViewById(R.id.protocolpay_pwd_val);
			protocolPwdLay_value.setCipherType(0);
			protocolPwdLay_value.setSipDelegator((CFCASipDelegator)mAct);
			setPassworddRulesCard(protocolPwdLay_value);
			
			//短信
			laySmc = (LinearLayout) m_View.findViewById(R.id.sjyzm_nocfca);
			// Outside loginType 23 the SMS row is always shown, whatever the card type.
			laySmc.setVisibility(View.VISIBLE);
			
			btn_phone_confirm = (Button) m_View.findViewById(R.id.btn_phone_confirm_nocfca);
			mTvSmcMessage = (TextView) m_View.findViewById(R.id.payment_phone_code_send1);
			btn_phone_confirm.setOnClickListener(getPhoneConFirmmessage);
		}
		
		m_View.findViewById(R.id.btn_pagetwo_last).setOnClickListener(modifyProtocol02BeforeStep);
		m_View.findViewById(R.id.btn_pagetwo_confirm).setOnClickListener(modifyProtocol02NextStep);
		m_View.findViewById(R.id.top_back).setOnClickListener(OnlinePay.getInstance().closePayClick);
		return m_View;
	}
	
	/**
	 * 显示手机交易码已发送的提示
	 */
	public void showIsGetPhoneMessage(String smcMobile) {
		// smcMobile is inserted as given; the text tells the user to request again if nothing
		// arrives within 60 seconds, matching the countdown length.
		mTvSmcMessage.setText("已向您"+smcMobile+"手机发送手机交易码，若60秒内未收到短信，请点击重新获取");
	}
	
	public View modifyThreeLoadView(Object mercinfo, Object protocolInfo) {
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(
				 R.layout.dia_padpayment_change_three_msl, null);
		// Page three reuses a shared layout, hides one section and relabels the confirm button for
		// returning to the merchant.
		m_View.findViewById(R.id.business_modify3).setVisibility(View.GONE);
		Button button = (Button) m_View.findViewById(R.id.btn_padpayment_sethighcostconfirm);
		button.setText("完成并返回商户");
		
		// The agreement map supplies agrmtNo, holderMerId and operateTime; the merchant map
		// supplies MerchantName and SignDate.
		Map pro_info = (Map)protocolInfo;
		Map m = (Map)mercinfo;
		
		TextView protocol_id = (TextView) m_View.findViewById(R.id.protocol_id);
		protocol_id.setText(pro_info.get("agrmtNo").toString());
		
		TextView bussiness_name = (TextView) m_View.findViewById(R.id.bussiness_name);
		bussiness_name.setText(m.get("MerchantName").toString());
		TextView bussiness_id = (TextView) m_View.findViewById(R.id.bussiness_id);
		bussiness_id.setText(pro_info.get("holderMerId").toString());

		TextView sign_cardID = (TextView) m_View.findViewById(R.id.sign_cardID);
		// The card number comes from the account map stored on page one, not from either argument.
		sign_cardID.setText(getCardNumber(mpAccout.get("cardNo").toString()));
		//签约日期
		TextView sign_day = (TextView) m_View.findViewById(R.id.sign_day);
		sign_day.setText(getDate(m.get("SignDate").toString()));
		//修改时间
		TextView update_day = (TextView) m_View.findViewById(R.id.update_day);
		update_day.setText(getDate(pro_info.get("operateTime").toString()));
		
		TextView maxNum_per_day_single = (TextView) m_View.findViewById(R.id.maxNum_per_day_single);
		maxNum_per_day_single.setText(getMoney(tvhighcostpertime));
		
		TextView maxNum_per_day = (TextView) m_View.findViewById(R.id.maxNum_per_day);
		maxNum_per_day.setText(getMoney(tvhighcostperday));
		
		TextView selfdaymax = (TextView) m_View.findViewById(R.id.tv_padpaymentchangethree_sethighcost);
		
		selfdaymax.setText(getMoney(etCustomerSetHigh));
		button.setOnClickListener(this.goToBusinessClientClick);
		m_View.findViewById(R.id.top_back).setOnClickListener(OnlinePay.getInstance().closePayClick);
		  // Cleared before the thread starts, so a tap made on an earlier result page does not
		  // cancel this page's timeout.
		  mFinish = false;//标记是否已点击返回商户，10秒内未点击则自动结束支付
			  
	   try {
	       // Each load of page three starts its own thread; after 10000 ms it ends the payment
	       // with the JSON form of businessResult unless the return button set mFinish in the
	       // meantime.
	       new Thread(new Runnable() {
	           @Override
	           public void run() {
	               try {
	                   Thread.sleep(10000);
	                   if (!mFinish) {
	                       BusinessClientActivity.getInstance().stopPay(JSON.toJSONString(BusinessOnlinePayControler.getInstanse().businessResult));
	                   }
	               }catch (Exception e){
	                   e.printStackTrace();
	               }
	           }
	       }).start();
	   }catch (Exception e)

	   {
	       e.printStackTrace();
	   }
		return m_View;
	}
	
	
	
	private TextView mTvSmcMessage;
	Button btn_phone_confirm;
	private EditText et_protocolPwdLay_value;
	/**
	 * Seconds left on the SMS countdown; reloaded from time on each start and on finish.
	 */
	private int countTime;
	
	private void intialMerchantModifyPro(){
		TextView bussiness_name = (TextView) m_View.findViewById(R.id.bussiness_name);
		// Reads HolderMerId from the merchant map, while page three reads holderMerId from the
		// agreement map.
		bussiness_name.setText(mMerchantInfo.get("MerchantName").toString());
		TextView bussiness_id = (TextView) m_View.findViewById(R.id.bussiness_id);
		bussiness_id.setText(mMerchantInfo.get("HolderMerId").toString());

		TextView sign_cardID = (TextView) m_View.findViewById(R.id.sign_cardID);
		sign_cardID.setText(getCardNumber(mpAccout.get("cardNo").toString()));
	}
	
	TextView tv_pagetwo_sethighcostpertime;
	String etCustomerSetHigh;
	String tvhighcostperday;
	String tvhighcostpertime;
	private void initialInfo(){
		
		tv_pagetwo_sethighcostpertime = (TextView) m_View.findViewById(R.id.tv_pagetwo_sethighcostpertime);
		// Shows the limit accepted on page one; initialInfo01 then fills in the two account
		// limits.
		tv_pagetwo_sethighcostpertime.setText(getMoney(etCustomerSetHigh));
		
		initialInfo01();
	}
	
	private void initialInfo01(){
		tv_paymentsethighcost_highcostperday = (TextView) m_View.findViewById(R.id.tv_paymentsethighcost_highcostperday);
		tv_paymentsethighcost_highcostpertime = (TextView) m_View.findViewById(R.id.tv_paymentsethighcost_highcostpertime);
		
		tv_paymentsethighcost_highcostperday.setText(getMoney(tvhighcostperday));
		tv_paymentsethighcost_highcostpertime.setText(getMoney(tvhighcostpertime));
	}
	
	/** 借记卡 */
	private LinearLayout protocolPwdLay;
	/** 信用卡 */
	private LinearLayout protocolCardValidateLay;
	/** cvv2 信用卡签名栏末三位数字 */
	private LinearLayout protocolcv2NOLay;
	private SipBox protocolPwdLay_value;
	/** 信用卡 签名栏末三位数字 */
	private SipBox protocolcv2NOLay_value;
	private EditText protocolCardValidateLay_value;

	private void isNoCriteCard(String tag){
		// Card type "119" shows only the password row; any other value shows the expiry and CVV2
		// rows, and each SipBox gets the random key from DataCenter.
		if ("119".equals(tag)) {// 借记卡
			protocolPwdLay = (LinearLayout) m_View.findViewById(R.id.protocolpay_pwd);
			protocolPwdLay.setVisibility(View.VISIBLE);
			protocolPwdLay_value = (SipBox)m_View.findViewById(R.id.protocolpay_pwd_val);
			protocolPwdLay_value.setCipherType(0);
			protocolPwdLay_value.setSipDelegator((CFCASipDelegator)mAct);
			setPassworddRulesCard(protocolPwdLay_value);
			protocolPwdLay_value.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
		} else {// 信用卡
			protocolCardValidateLay = (LinearLayout) m_View.findViewById(R.id.protocolpay_cardvalide);
			protocolcv2NOLay = (LinearLayout) m_View.findViewById(R.id.protocolpay_cv2_no);
			protocolCardValidateLay.setVisibility(View.VISIBLE);
			protocolcv2NOLay.setVisibility(View.VISIBLE);

			 protocolcv2NOLay_value = (SipBox)m_View.findViewById(R.id.protocolpay_cv2_no_val);
			 protocolcv2NOLay_value.setCipherType(0);
			 protocolcv2NOLay_value.setSipDelegator((CFCASipDelegator)mAct);
			 setCvv2Rules(protocolcv2NOLay_value);
			 protocolcv2NOLay_value.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
		}
	}
	
	LinearLayout laySmc;
	/**
	 * Countdown length in seconds for the SMS button.
	 */
	private int time = 60;
	private TimeCount timer;
	LinearLayout layOtp;
	SipBox security_factor_et;// 动态令牌口令
	SipBox phone_confirm_et;// 短信验证码手机交易码

	@SuppressWarnings("unchecked")
	private void showOtpOrSmc(Object o){
		Map<String, Object> combinId = (Map<String, Object>) o;
		System.out.println(o);
		 layOtp = (LinearLayout) m_View.findViewById(R.id.dtkl);
		 laySmc = (LinearLayout) m_View
				.findViewById(R.id.sjyzm);
		
		// Each entry holds a "field" map whose "name" decides the row: "Smc" and "Otp" are
		// handled, and other names are skipped.
		List<Map<String,Object>> factorList01 = (List<Map<String,Object>>) combinId.get("factorList");
		for (int i = 0; i < factorList01.size(); i++) {
			Map<String,String> safeMap = (Map<String,String>) factorList01.get(i).get("field");
			if (safeMap.get("name").equals("Smc")) {
				laySmc.setVisibility(View.VISIBLE);
				phone_confirm_et = (SipBox)m_View.findViewById(R.id.et_phone_confirm);
				phone_confirm_et.setCipherType(0);
				phone_confirm_et.setSipDelegator((CFCASipDelegator)mAct);
				setSmcRules(phone_confirm_et);
				phone_confirm_et.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
				
		    	mTvSmcMessage = (TextView) m_View.findViewById(R.id.payment_phone_code_send);
				btn_phone_confirm = (Button) m_View.findViewById(R.id.btn_phone_confirm);
		    	btn_phone_confirm.setOnClickListener(getPhoneConFirmmessage);
			} else if (safeMap.get("name").equals("Otp")) {
				layOtp.setVisibility(View.VISIBLE);
				security_factor_et = (SipBox) m_View.findViewById(R.id.et_security_factor);
				security_factor_et.setCipherType(0);
				security_factor_et.setSipDelegator((CFCASipDelegator)mAct);
				setOtpRules(security_factor_et);
				security_factor_et.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
			}
		}
	}
	
	/**
	 * 
	 * 此方法用于获取短信验证码手机交易码
	 */
	public OnClickListener getPhoneConFirmmessage = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Request code 30 sends the accepted limit, and the countdown starts at once without
			// waiting for a reply.
			BusinessModiFyProtocolControler.getInstance().getData(                                 
					30,etCustomerSetHigh);
			count();
		}
	};
	/**
	 * Called here with no arguments, the varargs array is empty rather than null, so no view is
	 * set and the timer drives btn_phone_confirm. Any running timer is cancelled first, so a
	 * repeat tap restarts the countdown at 60.
	 */
	private void count(Object... objects) {
		countTime = time;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// 60 × 1000 = 60000 ms total with a tick every 1000 ms.
		timer = new TimeCount((time) * 1000, 1000);
		if (objects != null) {
			int size = objects.length;
			if (size > 0) {
				timer.setView((Button) objects[0]);
			}
		}
		timer.start();

	}
	class TimeCount extends CountDownTimer {
		private Button mClickView = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		public void setView(View view) {
			mClickView = (Button) view;
		}

		@Override
		public void onFinish() {
			if (mClickView == null) {
				btn_phone_confirm.setClickable(true);
				btn_phone_confirm.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			}else {
				mClickView.setClickable(true);
				btn_phone_confirm.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			}
			// Resets the counter so the next request starts counting from 60 again.
			countTime = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// CountDownTimer fires its first tick at start, so the button shows "59 秒" at once and
			// stays unclickable until onFinish re-enables it.
			countTime--;
			if (countTime >= 0) {
				if (mClickView == null) {
					btn_phone_confirm.setText(countTime + " 秒 ");
					btn_phone_confirm.setClickable(false);
				}else {
					mClickView.setText(countTime + " 秒 ");
					mClickView.setClickable(false);
					
				}
			}
		}
	}
	
	
}
