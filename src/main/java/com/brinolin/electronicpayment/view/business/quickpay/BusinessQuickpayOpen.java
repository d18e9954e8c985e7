/*
 * Builds each page of the quick-pay opening flow from the order map and card map, which loadView
 * rereads from DataCenter on every call, and hands button clicks to BusinessQuickpayControler as
 * request codes with a parameter map. Step one is inflated and kept in oneView; keyRequested and
 * backToOne decide whether a reload reuses it, so input survives a visit to the protocol page and
 * the reload the controler does once the random key arrives. setRandomKeyForMsg gives that key to
 * the SipBox fields built so far, and showInstallmentsTrail fills the step-two installment views
 * with the trial the controler fetched. One shared instance lives in a static field.
 */
package com.brinolin.electronicpayment.view.business.quickpay;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessQuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.BusinessFirst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商户快捷支付开通（卡尚未开通快捷支付时，开通并支付当前订单）。页号同 BusinessQuickpayControler：
 * 0 第一步：预留信息、手机交易码、同意协议；1 第二步：信用卡有效期和CVV2或借记卡取款密码、分期；
 * 2 开通并支付的结果；3 快捷支付协议；65 第一步返回，回到平台（支付方式选择）页面。
 */
public class BusinessQuickpayOpen extends ShowView {
	/** 预留信息标识：第一步放入请求，controler 取出后随第二步提交 */
	public static final String CPAYHINTINFO = "cpayHintInfo";
	/** 开通短信验证码标识 */
	public static final String QOTPMOBILECODE = "qotpMobileCode";
	/**
	 * Key for the month and year joined as typed, e.g. "08" + "27" gives "0827".
	 */
	public static final String EXPDATE = "expDate";
	/**
	 * Key filled from the CVV2 SipBox for non-debit cards.
	 */
	public static final String CVV2VALUE = "cvv2Value";
	/**
	 * Key filled from the password SipBox for the debit card type "119".
	 */
	public static final String ATMPASSWORD = "atmPassword";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static BusinessQuickpayOpen instance;
	/** 第一步的短信发送提示，controler 获取验证码时显示 */
	public TextView text_smc_information;
	/** 结果页点了完成则不再自动返回商户 */
	public volatile boolean isClickCompleteButton = false;

	/**
	 * Last inflated step-one view, handed back by loadOne when a reload should keep the input.
	 */
	private View oneView;
	private EditText edt_message, edt_month, edt_year;
	/**
	 * Set as their pages are built; loadTwo clears cvv2 and password first, while sip_smc keeps
	 * the step-one box.
	 */
	private SipBox sip_smc, sip_cvv2, sip_password;
	private Button btn_getCode;
	private CheckBox check_protocol;
	/**
	 * Countdown on the get-code button, replaced on each click; loadOne passes the previous one to
	 * initGetSmsButton.
	 */
	private TimeCount timeCount;
	/**
	 * nextListener refuses to continue until the code button was pressed on the current step-one
	 * view; reset whenever that view is rebuilt.
	 */
	private boolean isClickCodeBtn = false;
	/** 第一步已请求随机数，收到（setRandomKeyForMsg）前重载第一步时沿用已显示的界面 */
	private boolean keyRequested = false;
	/** 从协议页返回第一步，沿用已输入的内容 */
	private boolean backToOne = false;
	private LinearLayout ll_show_detail_amortizations, phone_business_onlinepay_amortization;
	private CheckBox cb_amortization;
	private Spinner spinner_periods_amortizations;
	private TextView spinner_CollectWay_amortizations, tv_firstpay, tv_otherpay, tv_poundage, tv_prompt;
	private Map<String, Object> mapEpayOrderPreLogin, mapCpayOrderLogin;
	/**
	 * Built with "" + so a missing cardType becomes the text "null"; "119" chooses the debit path
	 * in loadTwo, loadThree's card name and initAmortization.
	 */
	private String strCardType;

	private BusinessQuickpayOpen() {
	}

	public static BusinessQuickpayOpen getInstance() {
		if (instance == null) {
			instance = new BusinessQuickpayOpen();
		}
		return instance;
	}

	@Override
	public View loadView(Object obj) {
		// Reread on every load so each page reflects DataCenter at that moment; a null card map
		// fails at the cardType lookup.
		mapEpayOrderPreLogin = (Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin();
		mapCpayOrderLogin = (Map<String, Object>) DataCenter.getInstance().getmCpayOrderLogin();
		strCardType = "" + mapCpayOrderLogin.get("cardType");
		// obj must be an Integer page code; unknown codes return null.
		switch ((Integer) obj) {
		case BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_ONE:
			return loadOne();
		case BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_TWO:
			return loadTwo();
		case BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_THREE:
			return loadThree();
		case BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_ONE_PROTOCOL:
			return loadProtocol();
		case BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_ONE_LAST:
			// Page 65 delegates to the platform page's own loadView.
			return BusinessFirst.getInstance().loadView(null);
		default:
			return null;
		}
	}

	private View inflate(int layout) {
		// Inflated without a parent, with the activity's current instance as context.
		return LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(layout, null);
	}

	/** 第一步 */
	private View loadOne() {
		// Reuse needs the kept view to belong to the current activity instance; after the activity
		// is recreated the old view is dropped and step one rebuilt.
		boolean sameAct = oneView != null && oneView.getContext() == BusinessClientActivity.getInstance();
		// E.g. returning from the protocol page (backToOne) or the reload after the key request
		// (keyRequested) hands back the same view, keeping typed text and the checkbox state.
		if (sameAct && (backToOne || keyRequested)) {
			backToOne = false;
			return oneView;
		}
		// Cleared on the rebuild path too, so the flag does not carry into a later load.
		backToOne = false;
		View v = inflate(R.layout.business_quickpay_open_one);
		initOrderInfo(v);
		initCardInfo(v, R.id.text_business_qb_open_one_card, R.id.text_business_qb_open_one_phone);
		text_smc_information = (TextView) v.findViewById(R.id.text_smc_information);
		text_smc_information.setVisibility(View.GONE);
		edt_message = (EditText) v.findViewById(R.id.open_edt_message);
		// Weighted limit of 60, the same limit the zxf_special_char rule checks in nextListener.
		edt_message.addTextChangedListener(new TextWatcherLimit(BusinessClientActivity.getInstance(), edt_message, 60));
		sip_smc = (SipBox) v.findViewById(R.id.sip_business_qb_open_one_smc);
		sip_smc.setCipherType(0);
		sip_smc.setSipDelegator(BusinessClientActivity.getInstance());
		setSmcRules(sip_smc);
		btn_getCode = (Button) v.findViewById(R.id.btn_business_qb_commit_getCode);
		// 停掉上一次的倒计时
		initGetSmsButton(BusinessClientActivity.getInstance(), btn_getCode, timeCount);
		// A new view starts with the code not yet requested.
		isClickCodeBtn = false;
		check_protocol = (CheckBox) v.findViewById(R.id.check_quickpay_open1);
		v.findViewById(R.id.text_business_qb_open_one_protocol).setOnClickListener(protocolListener);
		v.findViewById(R.id.top_cancle).setOnClickListener(backListener);
		btn_getCode.setOnClickListener(getCodeListener);
		v.findViewById(R.id.open_btn_next_one).setOnClickListener(nextListener);
		// Stored before the key request is posted so the reload that follows finds this view.
		oneView = v;
		// 交易码输入框要随机数：取 token 和随机数后 controler 重载本页并调用 setRandomKeyForMsg。
		// 本页显示后再发请求，controler 加载本页时关掉的是上一个加载框
		keyRequested = true;
		// Posted to the main looper, so the request starts only after this call returns the view.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BusinessQuickpayControler.getInstance().responseOnclick(
						BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_OPEN_ONE_FIRST, null);
			}
		});
		return v;
	}

	/** 第二步 */
	private View loadTwo() {
		View v = inflate(R.layout.business_quickpay_open_two);
		initOrderInfo(v);
		initCardInfo(v, R.id.text_business_qb_open_two_card, R.id.text_business_qb_open_two_phone);
		// Cleared so setRandomKeyForMsg and putCardValues see only the boxes of this layout;
		// putCardValues picks the debit branch by sip_password being non-null.
		sip_cvv2 = null;
		sip_password = null;
		// 借记卡（119）输入取款密码，其它卡输入有效期和CVV2
		if (!"119".equals(strCardType)) {
			v.findViewById(R.id.layout_quickpay_open_one_time).setVisibility(View.VISIBLE);
			v.findViewById(R.id.layout_quickpay_open_one_cvv2).setVisibility(View.VISIBLE);
			edt_month = (EditText) v.findViewById(R.id.edt_quickpay_open_one_month);
			edt_year = (EditText) v.findViewById(R.id.edt_quickpay_open_one_year);
			sip_cvv2 = (SipBox) v.findViewById(R.id.sip_business_qb_open_two_cvv2);
			sip_cvv2.setCipherType(0);
			sip_cvv2.setSipDelegator(BusinessClientActivity.getInstance());
			setCvv2Rules(sip_cvv2);
		} else {
			v.findViewById(R.id.layout_quickpay_open_one_password).setVisibility(View.VISIBLE);
			sip_password = (SipBox) v.findViewById(R.id.sip_business_qb_open_two_password);
			sip_password.setCipherType(0);
			sip_password.setSipDelegator(BusinessClientActivity.getInstance());
			setPassworddRulesCard(sip_password);
		}
		// Installment section, which stays hidden when initAmortization's conditions rule it out.
		initAmortization(v);
		// Cancelling here abandons the payment instead of going back to step one.
		v.findViewById(R.id.top_cancle).setOnClickListener(closeListener);
		v.findViewById(R.id.btn_open2_confirm).setOnClickListener(confirmListener);
		return v;
	}

	/** 开通并支付的结果 */
	private View loadThree() {
		// Cleared on each result page, so the auto-return stays allowed until a button here is
		// pressed.
		isClickCompleteButton = false;
		View v = inflate(R.layout.phone_business_quickpay_submit_two);
		initOrderInfo(v);
		// Submit result stored by the controler; a null map fails at the status lookup.
		Map<String, Object> result = (Map<String, Object>) DataCenter.getInstance().getmCpayFirstOrderSubmit();
		// Only "1" counts as paid; any other status or none shows the failure icon and "-" for
		// amounts.
		boolean paid = "1".equals(result.get("orderStatus"));
		((TextView) v.findViewById(R.id.text_business_qb_commit_holderName_2)).setText((String) mapCpayOrderLogin.get("holderName"));
		((TextView) v.findViewById(R.id.text_business_qb_commit_cardNumber_2)).setText(getCardName(strCardType) + "\n"
				+ getCardNumber((String) mapCpayOrderLogin.get("cardNo")));
		((TextView) v.findViewById(R.id.text_business_qb_commit_account_2)).setText(paid ? getMoney((String) result.get("payAmount")) : "-");
		v.findViewById(R.id.per_payaccount_ll).setVisibility(View.VISIBLE);
		String planPayFlag = (String) mapEpayOrderPreLogin.get("PlanPayFlag");
		// Shown for a merchant installment order (PlanPayFlag "0") or when the user chose
		// installments in step two, where confirmListener sets cardPlanPayFlag to "0".
		boolean fenqi = "0".equals(planPayFlag) || "0".equals(DataCenter.getInstance().cardPlanPayFlag);
		v.findViewById(R.id.common_per_info_ll).setVisibility(fenqi ? View.VISIBLE : View.GONE);
		if (fenqi) {
			// 商户分期不显示分期方式，期数以订单的为准
			if ("0".equals(planPayFlag)) {
				v.findViewById(R.id.quick_pay_fq_way).setVisibility(View.GONE);
			} else {
				((TextView) v.findViewById(R.id.fenqi_way)).setText(DataCenter.getInstance().getWayOfPeriods());
			}
			// Order's own period count wins; the user's selection is the fallback.
			String periods = (String) mapEpayOrderPreLogin.get("PlanNumber");
			if (Utils.isObjectEmpty(periods)) {
				periods = DataCenter.getInstance().getNumberOfPeriods();
			}
			((TextView) v.findViewById(R.id.fenqi_number)).setText(periods);
			((TextView) v.findViewById(R.id.planFee)).setText(paid ? getMoney((String) result.get("planFee")) : "-");
			((TextView) v.findViewById(R.id.planFirstAmount)).setText(paid ? getMoney((String) result.get("planFirstAmount")) : "-");
			((TextView) v.findViewById(R.id.planPerAmount)).setText(paid ? getMoney((String) result.get("planPerAmount")) : "-");
		}
		ImageView icon = (ImageView) v.findViewById(R.id.image_business_qb_submit_success);
		TextView information = (TextView) v.findViewById(R.id.text_business_qb_submit_success);
		if (paid) {
			icon.setBackgroundResource(R.drawable.success);
			information.setText("快捷支付已开通，订单号" + mapEpayOrderPreLogin.get("OrderNo") + "已成功支付!稍后将自动跳转回商户!");
		} else {
			icon.setBackgroundResource(R.drawable.fail_small);
			// A missing errorMessage becomes "", and <br> tags are removed because TextView shows
			// them as raw text.
			String error = result.get("errorMessage") == null ? "" : result.get("errorMessage").toString();
			information.setText("支付失败!" + error.replace("<br>", "").replace("<br/>", "") + "稍后将自动跳转回商户!");
		}
		// 自动返回商户由 controler 的 go2BusinessClientPre 负责
		v.findViewById(R.id.btn_business_qb_commit_cancle_2).setOnClickListener(completeListener);
		// Close and complete share the listener, so both set isClickCompleteButton.
		v.findViewById(R.id.btn_business_qb_commit_complete_2).setOnClickListener(completeListener);
		return v;
	}

	/** 快捷支付协议 */
	private View loadProtocol() {
		View v = inflate(R.layout.phone_pro_txt);
		((TextView) v.findViewById(R.id.jia)).setText((String) mapCpayOrderLogin.get("holderName"));
		((TextView) v.findViewById(R.id.pro_title)).setText(R.string.quickpay_protocol_inner_title);
		((TextView) v.findViewById(R.id.content)).setText(R.string.quickpay_content);
		// Close, disagree and agree share a listener that tells them apart by view id.
		v.findViewById(R.id.close).setOnClickListener(protocolBackListener);
		v.findViewById(R.id.disagree).setOnClickListener(protocolBackListener);
		v.findViewById(R.id.agree).setOnClickListener(protocolBackListener);
		return v;
	}

	/** 订单信息和备注 */
	private void initOrderInfo(View v) {
		String curCode = (String) mapEpayOrderPreLogin.get("CurCode");
		String amount = (String) mapEpayOrderPreLogin.get("OrderAmount");
		// Currency "001" shows as 人民币 amount 元; other codes show the amount followed by
		// getCurCode's text.
		String text = "001".equals(curCode) ? "人民币" + getMoney(amount) + "元" : getMoney(amount) + getCurCode(curCode);
		((TextView) v.findViewById(R.id.merchant_name)).setText((String) mapEpayOrderPreLogin.get("MerchantName"));
		((TextView) v.findViewById(R.id.order_amount)).setText(formatCurCodeAndMoney(text));
		((TextView) v.findViewById(R.id.protocolshopidnum)).setText((String) mapEpayOrderPreLogin.get("OrderNo"));
		((TextView) v.findViewById(R.id.protocoladatemes)).setText(formatDate((String) mapEpayOrderPreLogin.get("OrderTime")));
		((TextView) v.findViewById(R.id.goods_datial)).setText((String) mapEpayOrderPreLogin.get("OrderNote"));
		String planNumber = (String) mapEpayOrderPreLogin.get("PlanNumber");
		// Also skips the literal text "null", not just empty values.
		if (!Utils.isObjectEmpty(planNumber) && !"null".equals(planNumber)) {
			v.findViewById(R.id.fenqi_qishu_visibal).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.fenqi_qishu)).setText(planNumber);
		}
		// Remark row is shown on every page built here.
		v.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.tv_memorandum)).setText(DataCenter.getInstance().getRemarks().get("remark") + "");
	}

	/** 持卡人、卡号和手机号 */
	private void initCardInfo(View v, int cardId, int phoneId) {
		((TextView) v.findViewById(R.id.text_business_qb_open_username)).setText((String) mapCpayOrderLogin.get("holderName"));
		((TextView) v.findViewById(cardId)).setText(getCardName(strCardType) + "\n"
				+ getCardNumber((String) mapCpayOrderLogin.get("cardNo")));
		((TextView) v.findViewById(phoneId)).setText(getPhoneNumber((String) mapCpayOrderLogin.get("mobileNumber")));
	}

	/**
	 * 分期：条件同确认支付页（非特色支付、非商户分期、非借记卡、金额不低于最低分期金额）
	 */
	private void initAmortization(View v) {
		// Views are looked up before the early return so confirmListener can read cb_amortization
		// even when the section stays hidden.
		cb_amortization = (CheckBox) v.findViewById(R.id.check_business_qp_amorization);
		ll_show_detail_amortizations = (LinearLayout) v.findViewById(R.id.ll_show_detail_amortizations);
		phone_business_onlinepay_amortization = (LinearLayout) v.findViewById(R.id.phone_business_onlinepay_amortization);
		spinner_periods_amortizations = (Spinner) v.findViewById(R.id.spinner_periods_amortizations);
		spinner_CollectWay_amortizations = (TextView) v.findViewById(R.id.spinner_CollectWay_amortizations);
		tv_firstpay = (TextView) v.findViewById(R.id.tv_firstpay);
		tv_otherpay = (TextView) v.findViewById(R.id.tv_otherpay);
		tv_poundage = (TextView) v.findViewById(R.id.tv_poundage);
		tv_prompt = (TextView) v.findViewById(R.id.amortization_prompt);
		String amount = (String) mapEpayOrderPreLogin.get("OrderAmount");
		// Set before the early return, so the trial amount is stored even when installments are
		// not offered.
		DataCenter.getInstance().setMoneyOfPeriods(amount);
		// Any of these keeps the section hidden, e.g. order "500.00" with minimum "600"; both
		// strings must parse as numbers or parseDouble throws.
		if (DataCenter.getInstance().isFeaturesPay() || "0".equals(DataCenter.getInstance().PlanPayFlag)
				|| "119".equals(strCardType)
				|| Double.parseDouble(amount) < Double.parseDouble(DataCenter.getInstance().getMinOrderAmt())) {
			return;
		}
		v.findViewById(R.id.ll_qucikpay_amortizations).setVisibility(View.VISIBLE);
		// Results stay hidden until showInstallmentsTrail runs.
		tv_prompt.setVisibility(View.GONE);
		phone_business_onlinepay_amortization.setVisibility(View.GONE);
		cb_amortization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ll_show_detail_amortizations.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		spinner_periods_amortizations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 第0项是提示，不试算
				if (position == 0) {
					phone_business_onlinepay_amortization.setVisibility(View.GONE);
					tv_prompt.setVisibility(View.GONE);
				} else {
					// Stores the chosen period count, then asks the controler for the trial, whose
					// result comes back through showInstallmentsTrail.
					DataCenter.getInstance().setNumberOfPeriods(parent.getSelectedItem().toString());
					BusinessQuickpayControler.getInstance().responseOnclick(
							BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_AMORIZATION_SERVICECHARGE, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 分期试算结果
	 */
	public void showInstallmentsTrail() {
		// Uses the views from the last loadTwo, so it must not run before step two has been built.
		tv_prompt.setVisibility(View.VISIBLE);
		// "1" means the trial succeeded; otherwise the detail row is hidden and the failure text
		// shown.
		if ("1".equals(DataCenter.getInstance().getTranStatusFlag())) {
			phone_business_onlinepay_amortization.setVisibility(View.VISIBLE);
			tv_firstpay.setText(getMoney(DataCenter.getInstance().getFirstRefundAmount()));
			tv_otherpay.setText(getMoney(DataCenter.getInstance().getFollowingRefundAmount()));
			tv_poundage.setText(getMoney(DataCenter.getInstance().getServiceCharge()));
			tv_prompt.setText(DataCenter.getInstance().getAct().getString(R.string._installment_success));
		} else {
			phone_business_onlinepay_amortization.setVisibility(View.GONE);
			tv_prompt.setText(DataCenter.getInstance().getAct().getString(R.string._installment_failed));
		}
	}

	/**
	 * 给当前页的密码框设置随机数
	 */
	public void setRandomKeyForMsg(String randomKey) {
		// Cleared so a later step-one load rebuilds unless backToOne is set.
		keyRequested = false;
		// Null boxes are skipped; e.g. on step two for a credit card only sip_smc and sip_cvv2 are
		// set.
		SipBox[] boxes = { sip_smc, sip_cvv2, sip_password };
		for (SipBox box : boxes) {
			if (box != null) {
				box.setRandomKey_S(randomKey);
			}
		}
	}

	/** 第一步返回平台页面 */
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cleared so the next visit to step one builds a fresh page and asks for a new key.
			keyRequested = false;
			BusinessQuickpayControler.getInstance().loadView(
					BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_ONE_LAST, null);
		}
	};

	View.OnClickListener protocolListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BusinessQuickpayControler.getInstance().loadView(
					BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_ONE_PROTOCOL, null);
		}
	};

	/** 协议页的关闭、不同意、同意：回到第一步并设置勾选 */
	View.OnClickListener protocolBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Close leaves the checkbox as it was.
			if (v.getId() == R.id.agree) {
				check_protocol.setChecked(true);
			} else if (v.getId() == R.id.disagree) {
				check_protocol.setChecked(false);
			}
			// Makes the reload return the kept step-one view with the checkbox just set.
			backToOne = true;
			BusinessQuickpayControler.getInstance().loadView(
					BusinessQuickpayControler.VIEW_BUSINESS_QUICKPAY_OPEN_ONE, null);
		}
	};

	View.OnClickListener getCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Lets nextListener go past its code-requested check for this view.
			isClickCodeBtn = true;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("epayTransType", "CPay");
			map.put("sendSMSType", "BOCNETOPEN");
			BusinessQuickpayControler.getInstance().responseOnclick(
					BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_OPEN_ONE_GETSMC, map);
			// Countdown of 60000 ms in 1000 ms ticks on the clicked button, started right after
			// the code request is handed to the controler.
			timeCount = new TimeCount(60000L, 1000L);
			timeCount.count(v);
		}
	};

	/** 第一步下一步：预留信息、交易码、协议 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String message = edt_message.getText().toString();
			// Only whitespace counts as empty here, but the untrimmed text is what gets validated
			// and sent.
			if (message.trim().equals("")) {
				showDialog("请输入预留信息", BusinessClientActivity.getInstance());
				return;
			}
			if (!isClickCodeBtn) {
				showDialog("请先获取手机交易码", BusinessClientActivity.getInstance());
				return;
			}
			if ("".equals(sip_smc.getText().toString())) {
				showDialog("请输入短信中的手机交易码", BusinessClientActivity.getInstance());
				return;
			}
			ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
			// Rule zxf_special_char also rejects any whitespace, so text with spaces fails here.
			lists.add(new RegexpBean("预留信息", message, "zxf_special_char"));
			// The controler shows the first error itself; this only stops the flow.
			if (!BusinessQuickpayControler.getInstance().regexpDateAndAlert(lists)) {
				return;
			}
			if (!check_protocol.isChecked()) {
				showDialog("请仔细阅读协议并勾选同意协议", BusinessClientActivity.getInstance());
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// Hint and code are sent only when setPassworldValues reports success for the
			// transaction code.
			if (setPassworldValues(BusinessClientActivity.getInstance(), sip_smc, map, QOTPMOBILECODE)) {
				map.put(CPAYHINTINFO, message);
				BusinessQuickpayControler.getInstance().responseOnclick(
						BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_OPEN_ONE_NEXT, map);
			}
		}
	};

	/** 第二步确认：卡验证要素、备注、分期 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Card data is checked first; a failure has already shown its dialog.
			if (!putCardValues(map)) {
				return;
			}
			map.put("remarkId", DataCenter.getInstance().getRemarks().get("remarkId"));
			map.put("remark", DataCenter.getInstance().getRemarks().get("remark"));
			if (cb_amortization.isChecked()) {
				// Position 0 is the prompt item, so a checked box without a real period count is
				// refused.
				if (spinner_periods_amortizations.getSelectedItemPosition() == 0) {
					showDialog(DataCenter.getInstance().getAct().getString(R.string.fenqi_error), DataCenter.getInstance().getAct());
					return;
				}
				// Read by loadThree to decide whether to show the installment rows.
				DataCenter.getInstance().cardPlanPayFlag = "0";
				DataCenter.getInstance().setNumberOfPeriods(spinner_periods_amortizations.getSelectedItem().toString());
				DataCenter.getInstance().setWayOfPeriods(spinner_CollectWay_amortizations.getText().toString());
			} else {
				DataCenter.getInstance().cardPlanPayFlag = "1";
			}
			BusinessQuickpayControler.getInstance().responseOnclick(
					BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_OPEN_TWO_CONFIRM, map);
		}

		/** 检查并放入有效期和CVV2或取款密码，不通过时提示并返回false */
		private boolean putCardValues(Map<String, Object> map) {
			// Non-null only for the debit layout, so this branch needs no card type check.
			if (sip_password != null) {
				if ("".equals(sip_password.getText().toString())) {
					showDialog("请输入银行卡取款密码（6位数字）", BusinessClientActivity.getInstance());
					return false;
				}
				return setPassworldValues(BusinessClientActivity.getInstance(), sip_password, map, ATMPASSWORD);
			}
			String month = edt_month.getText().toString();
			String year = edt_year.getText().toString();
			String message = null;
			// Empty checks run before format checks, so empty input gets the more specific prompt.
			if ("".equals(month) && "".equals(year)) {
				message = "请输入信用卡有效期";
			} else if ("".equals(month)) {
				message = "请输入信用卡有效期月份";
			} else if ("".equals(year)) {
				message = "请输入信用卡有效期年份";
			} else if ("".equals(sip_cvv2.getText().toString())) {
				message = "请输入信用卡签名栏末三位数字";
			} else if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
				message = "信用卡有效期格式有误";
				edt_month.setText("");
			}
			if (message != null) {
				showDialog(message, BusinessClientActivity.getInstance());
				return false;
			}
			ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
			// Empty name makes the rule use its default label 信用卡有效期; the year is checked only
			// through the combined four-digit length.
			lists.add(new RegexpBean("", month + year, "zxf_cvv2_cardexpiredate"));
			if (!BusinessQuickpayControler.getInstance().regexpDateAndAlert(lists)) {
				return false;
			}
			map.put(EXPDATE, month + year);
			return setPassworldValues(BusinessClientActivity.getInstance(), sip_cvv2, map, CVV2VALUE);
		}
	};

	/** 第二步取消：不支付返回商户 */
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes no data to the activity's stopPay.
			BusinessClientActivity.getInstance().stopPay(null);
		}
	};

	/** 结果页完成或关闭：返回商户 */
	View.OnClickListener completeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Volatile, so a read on another thread sees the click; set before the request so the
			// controler's pending auto-return sees it.
			isClickCompleteButton = true;
			BusinessQuickpayControler.getInstance().responseOnclick(
					BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_GOTO_BUSINESS, null);
		}
	};
}
