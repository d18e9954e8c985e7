/*
 * Drives the two screens of a card quick payment: type 10, where the payer reviews the order,
 * requests an SMS trade code, may pick an installment plan and submits, and type 11, which shows
 * the outcome and returns to the merchant after a delay. One shared instance is refreshed from
 * DataCenter on every getInstance call. loadView then inflates the layout, reads the order, fills
 * the widgets and attaches listeners, in that order. User actions go to BusinessQuickpayControler
 * as numeric action codes from the code request, submit, complete and installment-trial handlers,
 * and state between the screens travels through DataCenter, notably cardPlanPayFlag and the chosen
 * period count, which submit writes and the result screen reads.
 */
package com.brinolin.electronicpayment.view.business.quickpay;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessQuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.online.OnlinePay;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认支付页
 * 
 */
public class BusinessQuickpaySubmit extends ShowView {
	
	private ImageView image_two_icon;
	private TextView goods_datial,merchant_name, order_amount, protocolshopidnum, protocoladatemes,
			text_one_holderName, text_one_cardNumber, text_one_message, text_two_information,
			text_two_holderName, text_two_cardNumber, text_two_account;
	public TextView text_smc_information;
	private Button btn_one_cancle, btn_one_getCode,btn_two_cancle, btn_two_complete;
	private Button btn_one_next;
	/**
	 * Single shared page object; fields outlive each load, so each load re-binds the widgets of
	 * the layout it inflates, while fields of the other layout keep references from an earlier
	 * load.
	 */
	private static BusinessQuickpaySubmit instance;
	private static final String TAG = "BusinessQuickpaySubmit";
	/**
	 * Static copies of the pre-login and card-login maps, replaced from DataCenter on every
	 * getInstance call rather than set once.
	 */
	private static Map<String, Object> mapEpayOrderPreLogin, mapCpayOrderLogin;
	private int countTime;
	private TextView text_two_fenqiqishu;
	private String strOrderStyle, strOrderAmount, strOrderNo, strOrderDate,
			strOderDetail, strOrderFenqi;
	private LinearLayout layout_two_credit;
	public SipBox sipTradeCode;
	/**
	 * Also static; planPayFlag and strCardType are refreshed by getInstance, and strCardType
	 * drives both the card label and the type "119" exclusion from installments.
	 */
	private static String planPayFlag,strCardType,strTelephone;
	private String shouxufei,shoufujine,fenqijine,fenqiqishu;
	private TextView text_two_fenqijine,text_telephone_number;
	private TextView text_two_shoufujine,text_two_shouxufei;
	private TextView text_two_fenqifangshi;
	private LinearLayout ll_amortization;
	private CheckBox cb_amortization;
	private Spinner spinner_periods_amortizations;
	private TextView spinner_CollectWay_amortizations,tv_otherpay,tv_firstpay,
	tv_poundage,tv_prompt,tv_remark;
	private LinearLayout phone_business_onlinepay_amortization,ll_fenqi_qishu,ll_qucikpay_amortizations;

	// 文字信息
	private String strHolderName, strCardNumber, strTradeCode,strHintMessage,
			strAccount2, strMerchantName;
	
	/**
	 * Name passed to setPassworldValues together with the submit map when the trade code box is
	 * read.
	 */
	public static String SMC = "Smc";
	
	/**
	 * Private, so the page is only obtained through getInstance.
	 */
	private BusinessQuickpaySubmit(){
	}

	/**
	 * Reads DataCenter on each call, even when the instance already exists, so the plan flag and
	 * card type match the current order; both maps must be present, since calling get on a null
	 * map throws a NullPointerException.
	 */
	public static BusinessQuickpaySubmit getInstance() {
		mapEpayOrderPreLogin = (Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin();
		planPayFlag = (String) mapEpayOrderPreLogin.get("PlanPayFlag");
		mapCpayOrderLogin = (Map<String, Object>) DataCenter.getInstance().getmCpayOrderLogin();
		strCardType = (String) mapCpayOrderLogin.get("cardType");
		if (instance == null) {
			instance = new BusinessQuickpaySubmit();
		}
		return instance;
	}

	@Override
	public View loadView(Object obj) {
		// obj must be an Integer, and a null unboxes into a NullPointerException. initOderInfo
		// looks up views in m_View, so initView must run first, and initData relies on the order
		// fields initOderInfo sets.
		int type = (Integer) obj;
		initView(type);
		initOderInfo();
		initData(type);
		initListener(type);
		return m_View;
	}

	private void initView(int type) {
		LayoutInflater mInflater = LayoutInflater.from(BusinessClientActivity
				.getInstance());
		// Only 10, the confirmation page with the SMS code, and 11, the result page, are handled.
		switch (type) {
		case 10:
			m_View = mInflater.inflate(
					R.layout.phone_business_quickpay_submit_one, null);
			text_one_holderName = (TextView) m_View
					.findViewById(R.id.text_business_qb_commit_holderName);
			text_one_cardNumber = (TextView) m_View
					.findViewById(R.id.text_business_qb_commit_cardNumber);
			text_telephone_number=(TextView)m_View.findViewById(R.id.tv_telephone_number);
			text_one_message = (TextView) m_View
					.findViewById(R.id.text_business_qb_commit_message);
			text_smc_information = (TextView) m_View.findViewById(R.id.text_smc_information);
			
			ll_qucikpay_amortizations = (LinearLayout) m_View.findViewById(R.id.ll_qucikpay_amortizations);
			phone_business_onlinepay_amortization = (LinearLayout) m_View.findViewById(R.id.phone_business_onlinepay_amortization);
			cb_amortization = (CheckBox) m_View.findViewById(R.id.check_business_qp_amorization);
			ll_amortization = (LinearLayout) m_View.findViewById(R.id.ll_show_detail_amortizations);
			tv_poundage = (TextView) m_View.findViewById(R.id.tv_poundage);
			tv_otherpay = (TextView) m_View.findViewById(R.id.tv_otherpay);
			tv_firstpay = (TextView) m_View.findViewById(R.id.tv_firstpay);	
			spinner_periods_amortizations = (Spinner) m_View.findViewById(R.id.spinner_periods_amortizations);
			spinner_CollectWay_amortizations = (TextView) m_View.findViewById(R.id.spinner_CollectWay_amortizations);	
			tv_prompt = (TextView) m_View.findViewById(R.id.amortization_prompt);	
			// This local map shadows the static field of the same name but reads the same
			// DataCenter entry.
			Map<String, Object> mapEpayOrderPreLogin = (Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin();
			strOrderAmount = (String) mapEpayOrderPreLogin.get("OrderAmount");
			ll_fenqi_qishu = (LinearLayout) m_View.findViewById(R.id.fenqi_qishu_visibal);
			///可以分期
			String minOrderAmt = DataCenter.getInstance().getMinOrderAmt();
			// The installment block appears only when all four hold: not a feature payment,
			// DataCenter's PlanPayFlag not "0", card type not "119", and the amount at least the
			// minimum; for example 500.00 against a minimum of 600 keeps it hidden. Both amount
			// strings must parse as numbers.
			if (!DataCenter.getInstance().isFeaturesPay() 
					&& !"0".equals(DataCenter.getInstance().PlanPayFlag) 
					&& !strCardType.equals("119") 
					&& Double.parseDouble(strOrderAmount) >= Double.parseDouble(minOrderAmt)) {
				showAmortization();
			}
			showRemark();
			sipTradeCode = (SipBox) m_View
					.findViewById(R.id.sip_business_qb_commit_tradeCode);
			sipTradeCode.setCipherType(0);
			sipTradeCode.setText("");
			btn_one_cancle = (Button) m_View.findViewById(R.id.top_cancle);
			// A countdown left from a previous load is stopped and its onFinish called by hand,
			// because CountDownTimer.cancel does not call onFinish; btn_one_getCode is not yet
			// re-bound at this point, so that restore touches the previous page's button.
			if (timer != null) {
				timer.cancel();
				timer.onFinish();
				timer = null;				
			}
			btn_one_getCode = (Button) m_View
					.findViewById(R.id.btn_business_qb_commit_getCode);
			btn_one_getCode.setBackgroundResource(R.drawable.smc_button);
			btn_one_next = (Button) m_View
					.findViewById(R.id.btn_business_qb_commit_next);
			sipTradeCode.setSipDelegator(BusinessClientActivity.getInstance());
			setSmcRules(sipTradeCode);
			break;
		case 11:
			m_View = mInflater.inflate(
					R.layout.phone_business_quickpay_submit_two, null);
			text_two_holderName = (TextView) m_View
					.findViewById(R.id.text_business_qb_commit_holderName_2);
			text_two_cardNumber = (TextView) m_View
					.findViewById(R.id.text_business_qb_commit_cardNumber_2);
			text_two_account = (TextView) m_View
					.findViewById(R.id.text_business_qb_commit_account_2);
			showRemark();
			// 是否选择分期
			if("0".equals(planPayFlag) || "0".equals(DataCenter.getInstance().cardPlanPayFlag)){
				//分期
				layout_two_credit = (LinearLayout) m_View
						.findViewById(R.id.common_per_info_ll);
				layout_two_credit.setVisibility(View.VISIBLE);
				// With an order-level plan the way-of-installment row is hidden and
				// text_two_fenqifangshi stays unbound.
				if ("0".equals(planPayFlag)) {
					
					m_View.findViewById(R.id.quick_pay_fq_way)
					.setVisibility(View.GONE);
				}else{
					text_two_fenqifangshi = (TextView) m_View
							.findViewById(R.id.fenqi_way);
				}
				m_View.findViewById(R.id.per_payaccount_ll).setVisibility(
						View.VISIBLE);
				text_two_fenqiqishu = (TextView) m_View
						.findViewById(R.id.fenqi_number);
				text_two_shouxufei = (TextView)m_View.findViewById(R.id.planFee);
				text_two_shoufujine = (TextView)m_View.findViewById(R.id.planFirstAmount);
				text_two_fenqijine = (TextView)m_View.findViewById(R.id.planPerAmount);
			}else{
				//非分期
				layout_two_credit = (LinearLayout) m_View
						.findViewById(R.id.common_per_info_ll);
				layout_two_credit.setVisibility(View.GONE);
				m_View.findViewById(R.id.per_payaccount_ll).setVisibility(
						View.VISIBLE);
			}
			//信息
			text_two_information = (TextView)
					m_View.findViewById(R.id.text_business_qb_submit_success);
			btn_two_cancle = (Button) m_View
					.findViewById(R.id.btn_business_qb_commit_cancle_2);
			btn_two_complete = (Button) m_View
					.findViewById(R.id.btn_business_qb_commit_complete_2);
			image_two_icon = (ImageView) m_View.findViewById(R.id.image_business_qb_submit_success);
			break;
		}
		// These ids are looked up in whichever layout was inflated, so both layouts have to define
		// them.
		merchant_name = (TextView) m_View.findViewById(R.id.merchant_name);
		order_amount = (TextView) m_View.findViewById(R.id.order_amount);
		protocolshopidnum = (TextView) m_View
				.findViewById(R.id.protocolshopidnum);
		protocoladatemes = (TextView) m_View.findViewById(R.id.protocoladatemes);
		goods_datial=(TextView) m_View.findViewById(R.id.goods_datial);
	}
	/**
	 * Opens the installment block with the trial result panel and its prompt hidden until a period
	 * is chosen and the trial has answered.
	 */
	private void showAmortization() {
		ll_qucikpay_amortizations.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_qucikpay_amortizations.setLayoutParams(params);
		tv_prompt.setVisibility(View.GONE);
		phone_business_onlinepay_amortization.setVisibility(View.GONE);
		
		// The detail area is collapsed by setting its height to 0 rather than changing visibility,
		// and expands to wrap its content again when checked.
		cb_amortization.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					ll_amortization.setLayoutParams(params);
				}else{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
					ll_amortization.setLayoutParams(params);
				}
			}
		});
		spinner_periods_amortizations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				///选中某个分期
				if (position == 0) {
					phone_business_onlinepay_amortization.setVisibility(View.GONE);
					tv_prompt.setVisibility(View.GONE);
				}else{
					String spinner_periods_amortizations_value = parent.getSelectedItem().toString();
					///保存选中分期的期数待后续使用
					DataCenter.getInstance().setNumberOfPeriods(spinner_periods_amortizations_value);
					//请求试算接口
					BusinessQuickpayControler.getInstance().responseOnclick(108, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Fills the trial panel from values held in DataCenter: TranStatusFlag "1" shows first,
	 * following and fee amounts with the success text, and any other value hides the panel and
	 * shows the failure text. The prompt becomes visible in both cases.
	 */
	public void showInstallmentsTrail() {
		tv_prompt.setVisibility(View.VISIBLE);
		if ("1".equals(DataCenter.getInstance().getTranStatusFlag())) {
			//可以分期
			phone_business_onlinepay_amortization.setVisibility(View.VISIBLE);
			tv_firstpay.setText(getMoney(DataCenter.getInstance().getFirstRefundAmount()));
			tv_otherpay.setText(getMoney(DataCenter.getInstance().getFollowingRefundAmount()));
			tv_poundage.setText(getMoney(DataCenter.getInstance().getServiceCharge()));
			tv_prompt.setText(DataCenter.getInstance().getAct().getString(R.string._installment_success));
		}else {
			// 不可以分期
			phone_business_onlinepay_amortization.setVisibility(View.GONE);
			tv_prompt.setText(DataCenter.getInstance().getAct().getString(R.string._installment_failed));
		}
	}
	private void initData(int type) {
		initOrderInfomationData();
		switch (type) {
		case 10:
			strHolderName = (String) mapCpayOrderLogin.get("holderName");
			strCardNumber = (String) mapCpayOrderLogin.get("cardNo");
			strTelephone = (String) mapCpayOrderLogin.get("mobileNumber");
			strHintMessage = (String) mapCpayOrderLogin.get("cpayHintInfo");
			text_one_holderName.setText(strHolderName);
			text_one_cardNumber.setText(getCardName(strCardType) + "\n"
					+ getCardNumber(strCardNumber));
			text_telephone_number.setText(getPhoneNumber(strTelephone));
			text_one_message.setText(strHintMessage);
			break;
		case 11:
			isClickCompleteButton = false;
			// Each result load takes a new sequence number, which the delayed return below
			// compares to detect a newer result page.
			final int pageSeq = ++resultPageSeq;
			Map<String, Object> mapCpayOrderSubmit = (Map<String, Object>) DataCenter.getInstance()
					.getmCpayOrderSubmit();
			strHolderName = (String) mapCpayOrderLogin.get("holderName");
			strCardNumber = (String) mapCpayOrderLogin.get("cardNo");
			strAccount2 = (String) mapCpayOrderSubmit.get("payAmount");
			String orderStatus = (String) mapCpayOrderSubmit
					.get("orderStatus");
			//是否是分期支付
			if("0".equals(planPayFlag) || "0".equals(DataCenter.getInstance().cardPlanPayFlag)){
				fenqiqishu = (String) ((Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin()).get("PlanNumber");
				// The period count comes from the order's PlanNumber, or, when that is empty or
				// the literal "null", from the count the payer picked.
				if(TextUtils.isEmpty(fenqiqishu) || "null".equals(fenqiqishu)){
					fenqiqishu = DataCenter.getInstance().getNumberOfPeriods();
				}
				shouxufei = (String) mapCpayOrderSubmit.get("planFee");
				shoufujine = (String) mapCpayOrderSubmit.get("planFirstAmount");
				fenqijine = (String) mapCpayOrderSubmit.get("planPerAmount");
				text_two_fenqiqishu.setText(fenqiqishu);
				// Only orderStatus "1" counts as success; any other value shows dashes instead of
				// the plan amounts, and a null orderStatus throws here.
				if (!orderStatus.equals("1")) {
					text_two_shouxufei.setText("-");
					text_two_shoufujine.setText("-");
					text_two_fenqijine.setText("-");
				}else{
					text_two_shouxufei.setText(getMoney(shouxufei));
					text_two_shoufujine.setText(getMoney(shoufujine));
					text_two_fenqijine.setText(getMoney(fenqijine));
				}
				// The way of installment is shown only for a payer-chosen plan, taken from the
				// value nextListener saved.
				if ("0".equals(DataCenter.getInstance().cardPlanPayFlag)) {
					String spinner_CollectWay_amortizations = DataCenter.getInstance().getWayOfPeriods();
					text_two_fenqifangshi.setText(spinner_CollectWay_amortizations);
				}
			}
			if (!orderStatus.equals("1")) {
				image_two_icon.setBackgroundResource(R.drawable.fail_small);
				text_two_account.setText("-");
				String errorMessage = (String) mapCpayOrderSubmit.get("errorMessage");
				// Both <br> forms are stripped so the server message reads as plain text inside
				// the sentence.
				errorMessage = errorMessage.replace("<br>", "").replace("<br/>", "");
				text_two_information.setText("支付失败!" + errorMessage +  "稍后将自动跳转回商户!");
			} else {
				text_two_account.setText(getMoney(strAccount2));
				image_two_icon.setBackgroundResource(R.drawable.success);
				text_two_information.setText("订单号" + strOrderNo + "已成功支付!"   +  "稍后将自动跳转回商户!");
			}
			text_two_holderName.setText(strHolderName);
			text_two_cardNumber.setText(getCardName(strCardType) + "\n"
					+ getCardNumber(strCardNumber));
			// After 10 seconds the result goes back to the merchant unless the payer pressed
			// complete or close, or a later result page replaced this one. Example: two loads give
			// pageSeq 1 and 2; the first thread wakes, sees resultPageSeq 2 and does nothing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(10000);
						if (pageSeq == resultPageSeq && !isClickCompleteButton) {
							BusinessClientActivity.getInstance().stopPay(
									JSON.toJSONString(BusinessQuickpayControler
											.getInstance().businessResult));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		}
	}

	private void initListener(int type) {
		switch (type) {
		case 10:
			// Reset on each load, so the code must be requested again before submit is accepted.
			isClickCodeBtn = false;
			btn_one_cancle.setOnClickListener(closeListener);
			btn_one_getCode.setOnClickListener(getCodeListener);
			btn_one_next.setOnClickListener(nextListener);
			break;
		case 11:
			// Both buttons on the result page finish the flow the same way.
			btn_two_cancle.setOnClickListener(completeListener);
			btn_two_complete.setOnClickListener(completeListener);
			break;
		}
	}

	/**
	 * 初始化订单信息节据
	 */
	private void initOrderInfomationData() {
		merchant_name.setText(strMerchantName);
		String text;
		// Currency code "001" is shown as 人民币 plus the amount plus 元; any other code gets the name
		// from getCurCode after the amount.
		if ("001".equals(strOrderStyle)) {
			text = "人民币" + getMoney(strOrderAmount) + "元";
			order_amount.setText(formatCurCodeAndMoney(text));
		} else {
			String CurCode = getCurCode(strOrderStyle);
			text = getMoney(strOrderAmount) + CurCode;
			order_amount.setText(formatCurCodeAndMoney(text));
		}
		protocolshopidnum.setText(strOrderNo);
		protocoladatemes.setText(formatDate(strOrderDate));
		goods_datial.setText(strOderDetail);
	}

	/**
	 * 获取订单信息
	 */
	private void initOderInfo() {
		// Copies the order fields from the pre-login map and stores the amount in DataCenter as
		// the installment base.
		Map<String, Object> mapEpayOrderPreLogin = (Map<String, Object>) DataCenter.getInstance()
				.getmEpayOrderPreLogin();
		strMerchantName = (String) mapEpayOrderPreLogin.get("MerchantName");
		strOrderAmount = (String) mapEpayOrderPreLogin.get("OrderAmount");
		DataCenter.getInstance().setMoneyOfPeriods(strOrderAmount);
		strOrderNo = (String) mapEpayOrderPreLogin.get("OrderNo");
		strOrderDate = (String) mapEpayOrderPreLogin.get("OrderTime");
		strOrderStyle = (String) mapEpayOrderPreLogin.get("CurCode");
		strOderDetail = (String) mapEpayOrderPreLogin.get("OrderNote");
		strOrderFenqi = (String) mapEpayOrderPreLogin.get("PlanNumber");
		// The fixed period row appears only when PlanNumber is present and not the literal "null".
		if(!Utils.isObjectEmpty(strOrderFenqi) && !"null".equals(strOrderFenqi)){
			LinearLayout ll_fenqi = (LinearLayout) m_View.findViewById(R.id.fenqi_qishu_visibal);
			ll_fenqi.setVisibility(View.VISIBLE);
			TextView tv_fenqi = (TextView) m_View.findViewById(R.id.fenqi_qishu);
			tv_fenqi.setText(strOrderFenqi);
		}
	}

	/** 获取验证码控件 */
	View.OnClickListener getCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Records that a code was requested, which judgeNull checks before accepting submit.
			isClickCodeBtn = true;
			BusinessQuickpayControler.getInstance().responseOnclick(101, null);
			// Passing the clicked view makes the countdown label that button.
			count(v);
		}
	};

	/** 下一步提交控件 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs before validation, so it happens even when the inputs are then rejected.
			BusinessQuickpayControler.getInstance().setBusinessStatusTrue();
			strTradeCode = sipTradeCode.getText().toString();// 交易码
			boolean isNotNull = judgeNull();
			if (isNotNull) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Reads the SIP box into map under the SMC name; submit continues only when this
				// returns true.
				boolean sipTradeCodePass = setPassworldValues(
						BusinessClientActivity.getInstance(), sipTradeCode,
						map, SMC);// 手机交易码
				if(sipTradeCodePass){
					map.put("remarkId",  DataCenter.getInstance().getRemarks().get("remarkId"));
					map.put("remark", DataCenter.getInstance().getRemarks().get("remark"));
					// With installments ticked, the placeholder period blocks submit with a
					// dialog; otherwise the period and way are saved and cardPlanPayFlag "0" tells
					// the result page to show plan details.
					if (cb_amortization.isChecked()) {
						///选择分期
						int spinner_periods_amortizations_position = spinner_periods_amortizations.getSelectedItemPosition();
						if (spinner_periods_amortizations_position == 0) {
							String msg = DataCenter.getInstance().getAct().getString(R.string.fenqi_error);
							showDialog(msg, DataCenter.getInstance().getAct());
							return;
						}
						DataCenter.getInstance().cardPlanPayFlag = "0";
						//选中期数
						String spinner_periods_amortizations_value = spinner_periods_amortizations.getSelectedItem().toString();
						//选中收款方式
						String spinner_CollectWay_amortizations_value = spinner_CollectWay_amortizations.getText().toString();
						DataCenter.getInstance().setNumberOfPeriods(spinner_periods_amortizations_value);
						DataCenter.getInstance().setWayOfPeriods(spinner_CollectWay_amortizations_value);
					}else{
						// Unticked sets "1", so an earlier installment choice does not carry over
						// to the result page.
						DataCenter.getInstance().cardPlanPayFlag = "1";
					}
					BusinessQuickpayControler.getInstance().responseOnclick(102, map);
				}
			} else {
				LogGloble.w(TAG, "some input box is empty");
			}
		}

		/** 判空 */
		private boolean judgeNull() {
			// Checks run in order, a requested code first and then a non-empty code; each failure
			// shows its own dialog and returns false.
			if(!isClickCodeBtn){
				String messg = "请先获取手机交易码";				
				showDialog(messg, BusinessClientActivity.getInstance());
			}else if (strTradeCode == null || strTradeCode.equals("")) {
				String messg = "请输入短信中的手机交易码";				
				showDialog(messg, BusinessClientActivity.getInstance());
			}else{
				return true;
			}
			return false;
		}
	};

	/**
	 * 完成按钮
	 */
	View.OnClickListener completeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set before action 107 so the delayed auto-return thread skips stopPay.
			isClickCompleteButton = true;
			BusinessQuickpayControler.getInstance().responseOnclick(107, null);
		}
	};

	/** 获取验证码按钮计时器设置 */
	private int time = 60;// 短信验证码倒计时
	private TimeCount timer;
	/**
	 * Volatile because the auto-return thread reads these off the UI thread.
	 */
	public volatile boolean isClickCompleteButton = false;
	private volatile int resultPageSeq;
	private boolean isClickCodeBtn = false;

	/**
	 * 开始验证码倒计时
	 */
	private void count(Object... obj) {
		// Restarts the 60-second countdown and replaces any running timer so two never tick
		// together; the optional first argument must be a Button.
		countTime = time;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// 60 * 1000 ms in total with a tick every 1000 ms.
		timer = new TimeCount(time * 1000, 1000);
		if (obj != null) {
			int dd = obj.length;
			if (dd > 0) {
				timer.setView((Button) obj[0]);
			}
		}
		timer.start();
	}

	class TimeCount extends CountDownTimer {
		private Button mClickView = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 设置timer关联的控件
		public void setView(View v) {
			mClickView = (Button) v;
		}

		/**
		 * Restores the code button's look, makes it clickable with the retry label, then resets
		 * countTime for the next run.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			btn_one_getCode.setBackgroundResource(R.drawable.smc_button);
			btn_one_getCode.setTextColor(BusinessClientActivity.getInstance()
					.getResources().getColor(R.color.white));
			if (mClickView == null) {
				btn_one_getCode.setClickable(true);
				btn_one_getCode.setText("重新获取");
				btn_one_getCode.setBackgroundResource(R.drawable.smc_button);
			} else {
				mClickView.setClickable(true);
				btn_one_getCode.setBackgroundResource(R.drawable.smc_button);
				mClickView.setText("重新获取");
			}
			countTime = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// countTime is decremented before display, so starting from 60 the first tick shows
			// 59; the check keeps extra ticks from showing negative numbers.
			countTime--;
			if (countTime >= 0) {
				btn_one_getCode
						.setBackgroundResource(R.drawable.smc_button_normal);
				btn_one_getCode.setTextColor(BusinessClientActivity
						.getInstance().getResources().getColor(R.color.gray));
				if (mClickView == null) {
					btn_one_getCode.setText(countTime + " 秒 ");
					btn_one_getCode.setClickable(false);
				} else {
					mClickView.setText(countTime + " 秒 ");
					mClickView.setClickable(false);
				}
			}
		}
	}

	/**
	 * 初始化备注
	 */
	private void showRemark(){
		// Used by both pages; string concatenation turns a null remark into the text "null".
		m_View.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
		tv_remark = (TextView) m_View.findViewById(R.id.tv_memorandum);
		String remark = (String) DataCenter.getInstance().getRemarks().get("remark");
		tv_remark.setText(remark + "");
	}
	/** 关闭界面按钮 */
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Marks completion so a pending auto-return does not fire after the exit.
			isClickCompleteButton = true;
			OnlinePay.getInstance().businessExit();
		}
	};
	/**
	 * Hands the random key to the trade code box; does nothing until a type 10 page has created
	 * that box.
	 */
	public void setRandomKeyForMsg(String randomKey) {
		if (null != sipTradeCode) {
			sipTradeCode.setRandomKey_S(randomKey);
		}
	}

}
