/*
 * Runs a three-screen online payment dialog through one shared instance, so its fields carry over
 * from screen to screen. loadView builds the order-confirmation screen from order data held in
 * DataCenter and fills the account spinner and the optional installment controls.
 * payComfirmLoadView then builds the password screen and moves the first screen's order-info block
 * into it. payCompleteLoadView shows the outcome and schedules an automatic stopPay. Clicks hand
 * work to BusinessOnlinePayControler.getData with numeric codes, and loadView must run first
 * because the later screens read resultFlag, cardInfo, orderNumber and the cached first screen.
 */
package com.brinolin.electronicpayment.view.business.online;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessOnlinePayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.Utils;
import com.sybelia.brinolin.utils.StringUtil;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlinePay extends ShowView {
	/**
	 * Created on the first getInstance call and reused afterwards, so every field below keeps its
	 * value from one payment to the next until a load method overwrites it.
	 */
	private static OnlinePay m_Self = null;
	/** 商户名称 */
	TextView merchant_name;
	/** 商户号 */
	TextView MerchantNo;
	/** 订单号 */
	TextView protocolshopidnum;
	/** 订单金额 */
	TextView order_amount;
	/** 订单时间 */
	TextView protocoladatemes;
	/** 商品信息 */
	TextView goodsname;
	/** 用户帐号 */
	Spinner sn_payaccout;
	/**
	 * Pre-login order map from DataCenter; loadSpinner reads the CanBpay flags from it, and
	 * payCompleteLoadView passes it to initOrderInfo again.
	 */
	private Map map = null;
	/** 留言信息 */
	EditText leaveMsg;
	/**
	 * setLoginHint can set this, but loadView always replaces it with the value from the login
	 * data.
	 */
	private String loginHint = null;
	// 当前订单类型
	private String resultFlag = null;
	/** 接受返回的订单信息 */
	Map<String, Object> mpOrderInfo = null;
	/** 选择账户昵称 */
	private String nickName = "";
	/** 选择账户类型与卡号 */
	private String cardInfo = "";
	/** 选择账户id */
	private String accountId = "";
	/**
	 * Checked by loadView; the text "null" counts as empty because the value comes from string
	 * concatenation with a possibly missing key.
	 */
	private String firstLeaveMsgStr = "";
	/**
	 * Keeps the first screen so netPayClickBeforeStep can restore it and its account choice
	 * without rebuilding it.
	 */
	private View cacheView = null;
	/**
	 * volatile because the delayed thread in payCompleteLoadView reads it, while click handlers
	 * set it from the UI.
	 */
	private volatile boolean mFinish = false;

	public static OnlinePay getInstance() {
		if (m_Self == null) {
			m_Self = new OnlinePay();
		}
		return m_Self;
	}

	public void setLoginHint(String loginHint) {
		this.loginHint = loginHint;
	}

	/**
	 * 加载订单确认页面
	 * 
	 */
	@Override
	public View loadView(Object o) {
		// Login data that supplies loginHint, the customer name and payActList, the account list
		// used by loadSpinner.
		Map<String, Object> mpBpayDC = (Map) DataCenter.getInstance().getmBpayOrderLogin();
		map = (Map) DataCenter.getInstance().getmEpayOrderPreLogin();
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(R.layout.dia_pay_padpayment_one,
				null);
		// Kept in a field because payComfirmLoadView and the filters in loadSpinner read it later;
		// toString throws if DataCenter holds no flag.
		resultFlag = DataCenter.getInstance().getResultFlag().toString();
			// 快捷支付登录
		if ("1".equals(resultFlag)) {
			m_View.findViewById(R.id.business_isopenandpay).setVisibility(View.VISIBLE);
			m_View.findViewById(R.id.business_ispay).setVisibility(View.GONE);
			m_View.findViewById(R.id.open_success_info).setVisibility(View.VISIBLE);
		} else {
			m_View.findViewById(R.id.open_success_info).setVisibility(View.GONE);
		}
		// Must run before loadSpinner, because it sets planNumber, which loadSpinner uses to drop
		// accounts.
		initOrderInfo(map);
		showRemark();
		sn_payaccout = (Spinner) m_View.findViewById(R.id.sn_payaccout);
		ll_qucikpay_amortizations = (LinearLayout) m_View.findViewById(R.id.ll_qucikpay_amortizations);
		cb_amortization = (CheckBox) m_View.findViewById(R.id.check_business_qp_amorization);
		ll_amortization = (LinearLayout) m_View.findViewById(R.id.ll_show_detail_amortizations);
		spinner_CollectWay_amortizations = (TextView) m_View.findViewById(R.id.spinner_CollectWay_amortizations);
		spinner_periods_amortizations = (Spinner) m_View.findViewById(R.id.spinner_periods_amortizations);
		phone_business_onlinepay_amortization = (LinearLayout) m_View.findViewById(R.id.phone_business_onlinepay_amortization);
		tv_poundage = (TextView) m_View.findViewById(R.id.tv_poundage);
		tv_otherpay = (TextView) m_View.findViewById(R.id.tv_otherpay);
		tv_firstpay = (TextView) m_View.findViewById(R.id.tv_firstpay);
		tv_prompt = (TextView) m_View.findViewById(R.id.amortization_prompt);
		// A missing key becomes the string "null" here, and the check below treats that as having
		// no hint.
		loginHint =  mpBpayDC.get("loginHint")+"";
		firstLeaveMsgStr = loginHint;
		String customerName= mpBpayDC.get("name")+"";
		TextView business_customer_leaveMSG = (TextView) m_View.findViewById(R.id.business_customer_leaveMSG);
		business_customer_leaveMSG.setText("尊敬的"+customerName);
		
		// With no hint, only the no-hint layout is made visible; otherwise the hint layout shows
		// the text.
		if (Utils.isObjectEmpty(firstLeaveMsgStr) || "null".equals(firstLeaveMsgStr))
		{
			LinearLayout layout_ised = (LinearLayout) m_View.findViewById(R.id.layout_no_loginHint);
			layout_ised.setVisibility(View.VISIBLE);
			TextView custemnamed = (TextView) m_View.findViewById(R.id.customername_ised);
			custemnamed.setText("您的预留信息：");
		}else{
			loginHint = firstLeaveMsgStr;
			TextView custemnamed = (TextView) m_View.findViewById(R.id.customername_istv);
			custemnamed.setText("您的预留信息：");
			
			LinearLayout layoutLoginHint = (LinearLayout) m_View.findViewById(R.id.layout_is_loginHint);
			layoutLoginHint.setVisibility(View.VISIBLE);
			TextView isLoginHint = (TextView) m_View.findViewById(R.id.is_loginHint);
			isLoginHint.setText(loginHint);
			}
		
		// 加载账户下拉列表框
		loadSpinner((Map<String, Object>) mpBpayDC);
	
		m_View.findViewById(R.id.next_step_netpay).setOnClickListener(nextStepNetPayClickOne);
		// 取消支付
		m_View.findViewById(R.id.login_close).setOnClickListener(closePayClick);
		// Cached after all listeners are attached, so going back restores a working screen.
		cacheView = m_View;
		return m_View;
	}

	/**
	 * 获取网上支付密码页面
	 * 
	 * @param o
	 */
	@SuppressLint("NewApi")
	public View payComfirmLoadView(Object o) {
		// m_View must still be the first screen here; its order-info child is detached and later
		// added to the second screen, so that block is not rebuilt.
		ViewGroup vg = (ViewGroup) m_View.findViewById(R.id.dia_padpayment_one_info_item);
		View v = vg.getChildAt(0);
		vg.removeAllViews();
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(R.layout.dia_pay_padpayment_two,
				null);
		if ("1".equals(resultFlag)) {
			m_View.findViewById(R.id.business_isopenandpay).setVisibility(View.VISIBLE);
			m_View.findViewById(R.id.business_ispay).setVisibility(View.GONE);
		}
		// nextStepNetPayClickOne sets cardPlanPayFlag to "0" only when the installment box was
		// shown and checked.
		if ("0".equals(DataCenter.getInstance().cardPlanPayFlag)) {// 选择了分期
			LinearLayout online_amorization = (LinearLayout) m_View.findViewById(R.id.layout_online_amorization);
			TextView cardPay_info_t_three = (TextView) m_View.findViewById(R.id.tv_online_fenqiqishu);
			online_amorization.setVisibility(View.VISIBLE);
			cardPay_info_t_three.setText(DataCenter.getInstance().getNumberOfPeriods());
			TextView cardPay_fenqi_way = (TextView) m_View.findViewById(R.id.tv_online_payway);
			cardPay_fenqi_way.setText(DataCenter.getInstance().getWayOfPeriods());
			// Only flags "0" and "1" are handled; with "0" the amount rows are hidden, and with
			// "1" they show the first payment, the later payments and the fee from the last trial
			// calculation.
			if ("0".equals(DataCenter.getInstance().getTranStatusFlag())) {
				m_View.findViewById(R.id.online_amorization_fq_firstpay).setVisibility(View.GONE);
				m_View.findViewById(R.id.online_amorization_fq_otherpaypay).setVisibility(View.GONE);
				m_View.findViewById(R.id.online_amorization_fq_shouxufei).setVisibility(View.GONE);
			} else if ("1".equals(DataCenter.getInstance().getTranStatusFlag())) {
				m_View.findViewById(R.id.online_amorization_fq_firstpay).setVisibility(View.VISIBLE);
				m_View.findViewById(R.id.online_amorization_fq_otherpaypay).setVisibility(View.VISIBLE);
				m_View.findViewById(R.id.online_amorization_fq_shouxufei).setVisibility(View.VISIBLE);
				TextView payfqje = (TextView) m_View.findViewById(R.id.tv_online_fenqijine);
				payfqje.setText(getMoney(DataCenter.getInstance().getFollowingRefundAmount()));
				TextView first_pay = (TextView) m_View.findViewById(R.id.tv_online_shoufujine);// 首付款
				first_pay.setText(getMoney(DataCenter.getInstance().getFirstRefundAmount()));
				TextView charge = (TextView) m_View.findViewById(R.id.tv_online_shouxufei);// 手续费
				charge.setText(getMoney(DataCenter.getInstance().getServiceCharge()));
			}
		} else {
			LinearLayout online_amorization = (LinearLayout) m_View.findViewById(R.id.layout_online_amorization);
			online_amorization.setVisibility(View.GONE);
		}
		// Called again because the remark view belongs to the newly inflated layout.
		showRemark();
		((ViewGroup) m_View.findViewById(R.id.dia_padpayment_two_info_item)).addView(v);
		initialNickName();
		// 判断使用什么样的安全控件
		showOtpOrSmc((Map<String, Object>) o);
		m_View.findViewById(R.id.netpay_brfore).setOnClickListener(netPayClickBeforeStep);
		m_View.findViewById(R.id.netpay_confirm).setOnClickListener(nextStepNetPayClickTwoComplete);
		// 取消支付
		m_View.findViewById(R.id.login_close).setOnClickListener(closePayClick);
		return m_View;
	}

	/**
	 * 支付结果页面
	 * 
	 * @param o
	 */
	public View payCompleteLoadView(Object o) {
		// Cleared for each result page. The delayed thread below, goToBusinessClientClick and
		// closePayClick use it to decide who ends the payment.
		mFinish = false;
		// orderStatus must be present, and errorMessage too whenever the status is not "1"; a
		// missing key makes toString throw.
		Map orderIsPlanMap = (Map) o;// 接受服务器返回的订单信息
		// 重新加载
		m_View = LayoutInflater.from(DataCenter.getInstance().getAct()).inflate(R.layout.dia_pay_padpayment_three, null);
		// Any status other than "1" counts as a failure, and both forms of the br tag are removed
		// from the message before it is shown.
		if (!"1".equals(orderIsPlanMap.get("orderStatus").toString())) {
			String errorMessage = orderIsPlanMap.get("errorMessage").toString();
			errorMessage = errorMessage.replace("<br>", "");
			errorMessage = errorMessage.replace("<br/>", "");
			// 网上支付失败
			TextView paySuccessHead = (TextView) m_View.findViewById(R.id.onlinepaysuccess_head);
			// orderNumber is the value initOrderInfo stored while building the first screen.
			String ts = "订单号" + orderNumber + "支付失败！" + errorMessage + "稍后将自动跳转回商户！";
			paySuccessHead.setText(ts);
			ImageView payIcon = (ImageView) m_View.findViewById(R.id.onlinepaysuccess_icon);
			payIcon.setBackgroundResource(R.drawable.fail_small);
		} else {
			ImageView payIcon = (ImageView) m_View.findViewById(R.id.onlinepaysuccess_icon);
			payIcon.setBackgroundResource(R.drawable.success_small);
			// 网上支付成功
			TextView paySuccessHead = (TextView) m_View.findViewById(R.id.onlinepaysuccess_head);
			paySuccessHead.setText("订单号" + orderNumber + "已成功支付！稍后将自动跳转回商户！");

		}
		// 初始化订单信息
		initOrderInfo(map);
		showRemark();
		// 添加付款账户与付款金额
		if (!StringUtil.isNullOrEmpty(orderIsPlanMap.get("payAmount"))) {
			accout_payAmout = orderIsPlanMap.get("payAmount") + "";
		} else {
			accout_payAmout = "";
		}
		// Shows the account label chosen on the first screen together with the amount set just
		// above.
		initialNickName();
		m_View.findViewById(R.id.netpay_complete).setOnClickListener(goToBusinessClientClick);
		// 订单分期信息
		if (DataCenter.getInstance().isFenQiOrder()) {
			initOrderInfoIsPlan(orderIsPlanMap);
		}
		// 取消支付
		m_View.findViewById(R.id.login_close).setOnClickListener(closePayClick);

		// After 10 * 1000 = 10000 ms the background thread stops the payment with the JSON of
		// businessResult. It does this only if the user has not tapped the return or cancel
		// button, which sets mFinish to true.
		final long milliseconds = 10 * 1000;
		try {
			// Any exception, including an interrupted sleep, is only printed, and the payment is
			// then not stopped by this thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(milliseconds);
						if (!mFinish) {
							BusinessClientActivity.getInstance().stopPay(JSON.toJSONString(BusinessOnlinePayControler.getInstanse().businessResult));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return m_View;
	}

	/**
	 * Ends the payment with no result payload, unlike the timed stop, which sends businessResult
	 * as JSON.
	 */
	public void businessExit() {
		BusinessClientActivity.getInstance().stopPay(null);
	}

	/**
	 * 加载下拉列表
	 * 
	 * @param mpAccout
	 *            所选账户信息
	 */
	@SuppressWarnings("unchecked")
	private void loadSpinner(Map<String, Object> mpAccout) {
		// Display labels for the spinner, plus a map from each label to
		// "nickname&accountId&accountType", which the selection listener splits apart again.
		ArrayList<String> list = new ArrayList<String>();
		HashMap<String, String> acccoutAndNicknameMap = new HashMap<String, String>();
		List<Map<String, String>> parentList = (List<Map<String, String>>) mpAccout.get("payActList");
		int length = parentList.size();
		// An empty account list skips straight to the final no-account dialog.
		if (length >= 1) {
			// Placeholder at position 0; while it stays selected, isChoiceAccout remains true and
			// the next step is refused.
			list.add("请选择账户");
			// Each flag must be a number string in the pre-login map, or parseInt throws.
			int CanBpayDC = Integer.parseInt(map.get("CanBpayDC").toString());
			int CanBpayQCC = Integer.parseInt(map.get("CanBpayQCC").toString());
			int CanBpayCC = Integer.parseInt(map.get("CanBpayCC").toString());
			for (int i = 0; i < length; i++) {
				// This local shadows the map field for the rest of the loop.
				Map<String, String> map = parentList.get(i);
				// Account types that getCardName maps to null are left out.
				String cardDescription = getCardName((String) map.get("accountType"));
				if (cardDescription == null) {
					continue;
				}
				// When the order carries a plan number, accounts of type 119 or 110 are left out.
				if (!Utils.isObjectEmpty(planNumber) && !"null".equals(planNumber)) {// 仅对信用卡分期有效
					if ("119".equals(map.get("accountType")) || "110".equals(map.get("accountType"))) {
						continue;
					}
				}
				// Only when resultFlag is "1", each CanBpay flag equal to 1 removes its group of
				// types; for example, CanBpayQCC 1 drops types 104 and 109.
				if ("1".equals(resultFlag)) {
					if (CanBpayDC == 1 && ("119".equals(map.get("accountType")) || "110".equals(map.get("accountType")))) {
						continue;
					}
					if (CanBpayQCC == 1 && ("104".equals(map.get("accountType")) || "109".equals(map.get("accountType")))) {
						continue;
					}
					if (CanBpayCC == 1 && ("103".equals(map.get("accountType")) || "107".equals(map.get("accountType")) || "108".equals(map.get("accountType")))) {
						continue;
					}
				}

				accout_type = cardDescription;
				String accountNumber = getCardNumber(map.get("accountNumber"));
				// The label is the card description followed by the getCardNumber output for the
				// account number.
				String listName = accout_type + accountNumber;
				acccoutAndNicknameMap.put(listName, map.get("nickname") + "&" + map.get("accountId") + "&" + map.get("accountType"));
				list.add(listName);
			}
			// A size below 2 means only the placeholder is left; for example, two accounts both of
			// type 119 with a plan number set leave just the placeholder, and the dialog is shown
			// instead of the spinner.
			if (list.size() < 2) {
				if ("1".equals(resultFlag)) {
					showDialogSureAndClose("用户没有此商户支持支付服务帐号", DataCenter.getInstance().getAct(), closePay);
				} else {
					showDialogSureAndClose("用户没有可以进行分期支付的帐号", DataCenter.getInstance().getAct(), closePay);
				}
				return;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(DataCenter.getInstance().getAct(), R.layout.zxf_spineer_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sn_payaccout.setAdapter(adapter);
			// cardInfo starts as the placeholder text until an account is chosen.
			if(list.size()!=0){
				cardInfo = list.get(0);
			}
			// choiceInfo is the login map itself; each selection writes the account fields into it
			// and stores it back in DataCenter.
			final Map<String, Object> choiceInfo = mpAccout;
			// 选择账户之后的事件
			sn_payaccout.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Hidden on every selection; only showAmortization makes the installment panel
					// visible again.
					ll_qucikpay_amortizations.setVisibility(View.GONE);
					cardInfo = list.get(arg2);
					if ("请选择账户".equals(cardInfo)) {
						isChoiceAccout = true;
					} else {
						isChoiceAccout = false;
						String nickNameAndAccountId = acccoutAndNicknameMap.get(cardInfo);
						// Parts are nickname, accountId and accountType, in the order the map
						// values were built.
						String nickNameAndAccountIdAndAccountype[] = nickNameAndAccountId.split("&");
						if (nickNameAndAccountIdAndAccountype[0] == null) {
							nickNameAndAccountIdAndAccountype[0] = "";
						}
						nickName = nickNameAndAccountIdAndAccountype[0];// 账户昵称
						accountId = nickNameAndAccountIdAndAccountype[1];
						String accountType = nickNameAndAccountIdAndAccountype[2];
						choiceInfo.put("nickname", nickName);
						choiceInfo.put("accountId", nickNameAndAccountIdAndAccountype[1]);
						choiceInfo.put("accountType", accountType);
						DataCenter.getInstance().setmBpayOrderLogin(choiceInfo);
						// 选择账户之后判断该账户是否需要分期支付
						if (!DataCenter.getInstance().isFeaturesPay() && !"119".equals(accountType) && ((Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin()).get("PlanPayFlag").equals("1")) {
							if (TextUtils.isEmpty(DataCenter.getInstance().getMinOrderAmt())) {
								BusinessOnlinePayControler.getInstanse().getData(17, null);
							} else {
								if (DataCenter.getInstance().isAmorization()) {
									showAmortization();
								}
							}
						} else {
							// Unchecking keeps nextStepNetPayClickOne from recording an
							// installment for an account that has none.
							cb_amortization.setChecked(false);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					isChoiceAccout = true;
				}

			});
			return;
		}
		showDialogSureAndClose("用户没有可以进行支付的帐号", DataCenter.getInstance().getAct(), closePay);
	}

	/**
	 * true until a real account is selected; nextStepNetPayClickOne refuses to continue while it
	 * is set.
	 */
	boolean isChoiceAccout = true;
	private TextView tv_firstpay;
	private TextView tv_otherpay;
	private TextView tv_poundage;

	// 判断分期成功与失败
	public void showInstallmentsTrail() {
		// Flag "1" shows the trial figures; any other value hides them and shows the failure text.
		tv_prompt.setVisibility(View.VISIBLE);
		if ("1".equals(DataCenter.getInstance().getTranStatusFlag())) {//分期试算返回数值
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
	 * 选择支付账户后 下一步点击事件
	 */
	public OnClickListener nextStepNetPayClickOne = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Blocks the next step while the placeholder is selected or nothing is selected.
			if (isChoiceAccout) {
				showDialog("请选择支付帐号", DataCenter.getInstance().getAct());
				return;
			}
			// 支持分期 且选中分期
			if (cb_amortization.isShown() && cb_amortization.isChecked()) {
				// Position 0 of the period spinner means no period is chosen.
				if (spinner_periods_amortizations.getSelectedItemPosition() == 0) {
					showDialog(DataCenter.getInstance().getAct().getString(R.string.fenqi_error), DataCenter.getInstance().getAct());
					return;
				}
				// 传递分期选择的期数与方式
				String fenqi_number = spinner_periods_amortizations.getSelectedItem().toString();
				String fenqi_way = spinner_CollectWay_amortizations.getText().toString();
				DataCenter.getInstance().setWayOfPeriods(fenqi_way);
				DataCenter.getInstance().setNumberOfPeriods(fenqi_number);
				// payComfirmLoadView reads this flag to show or hide the installment block on the
				// password screen.
				DataCenter.getInstance().cardPlanPayFlag = "0";
			} else {
				DataCenter.getInstance().cardPlanPayFlag = "1";
			}
			// accountId comes from the last spinner selection.
			BusinessOnlinePayControler.getInstanse().getData(12, accountId);
		}
	};

	/**
	 * 判断点击下一步操作
	 */
	public OnClickListener nextStepNetPayClickTwoComplete = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// initialPhoneOrActiveMsg fills this map with the factor values, and the remark fields
			// are added only when it returns true.
			Map<String, Object> flagInfo = new HashMap<String, Object>();
			boolean b = initialPhoneOrActiveMsg(flagInfo);
			if (b) {
				flagInfo.put("remarkId", DataCenter.getInstance().getRemarks().get("remarkId"));
				flagInfo.put("remark", DataCenter.getInstance().getRemarks().get("remark"));
				BusinessOnlinePayControler.getInstanse().getData(13, flagInfo);

			}
		}
	};
	/**
	 * 点击返回上一步事件
	 */
	public OnClickListener netPayClickBeforeStep = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Reverses the move in payComfirmLoadView: the info child goes back into the cached
			// first screen, which becomes m_View again.
			ViewGroup vg = (ViewGroup) m_View.findViewById(R.id.dia_padpayment_two_info_item);
			View v = vg.getChildAt(0);
			vg.removeAllViews();
			((ViewGroup) cacheView.findViewById(R.id.dia_padpayment_one_info_item)).addView(v);
			m_View = cacheView;
			BusinessClientActivity.getInstance().setView(cacheView);
		}
	};

	/**
	 * 跳转回商户
	 */
	public OnClickListener goToBusinessClientClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Set before the request so that the delayed thread on the result screen does not stop
			// the payment a second time.
			mFinish = true;
			BusinessOnlinePayControler.getInstanse().getData(15, null);
		}
	};
	/** 取消支付 **/
	public OnClickListener closePayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mFinish = true;
			businessExit();
		}
	};
	/**
	 * Used by loadSpinner's dialogs; unlike closePayClick, it leaves mFinish as it is.
	 */
	public OnClickListener closePay = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BusinessClientActivity.getInstance().stopPay(null);
		}
	};

	// ─────────────────────────────────────────动态令牌模块-──开始──────────────────────────────────────────────
	/** 短信验证码倒计时秒数 */
	private int time = 60;
	/**
	 * Seconds still shown on the button; it restarts from time on each count call and each
	 * onFinish.
	 */
	private int countTime;
	private int waitTime;
	private TimeCount timer;
	/** 请您输入动态口令牌上的6位数的显示 */
	SipBox security_factor_et;
	/** 请您输入手机收到的短信上的6位数的显示 */
	SipBox phone_confirm_et;
	/** 获取短信验证码 */
	Button btn_phone_confirm;
	LinearLayout laySmc;
	LinearLayout layOtp;
	/**
	 * count is called with no arguments, so TimeCount has no button of its own and the countdown
	 * writes to btn_phone_confirm.
	 */
	public OnClickListener getPhoneConFirmmessage = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			final Map<String, Object> ifValidate = new HashMap<String, Object>();
			count();
		}
	};

	/**
	 * 第一次获取输入框验证
	 */
	private boolean initialPhoneOrActiveMsg(Map<String, Object> date) {
		// Stays false when neither factor layout is visible, so nothing is sent.
		boolean b = false;
		if (date == null) {
			date = new HashMap<String, Object>();
		}
		// With both factors shown, both must succeed; a failed OTP returns at once.
		// If neither factor is shown, the result is false and nothing is sent.
		if (layOtp.getVisibility() == View.VISIBLE) {
			// An empty box shows a prompt and returns false, and setPassworldValues decides the
			// result for a filled box.
			if (0 < security_factor_et.getText().length()) {
				b = setPassworldValues(DataCenter.getInstance().getAct(), security_factor_et, date, "Otp");
				if (!b) {
					return b;
				}
			} else {
				showDialog("请输入动态口令牌上的6位数字", DataCenter.getInstance().getAct());
				return b;
			}
		}
		if (laySmc.getVisibility() == View.VISIBLE) {
			if (0 < phone_confirm_et.getText().length()) {
				b = setPassworldValues(DataCenter.getInstance().getAct(), phone_confirm_et, date, "Smc");
			} else {
				showDialog("请输入短信中的手机交易码", DataCenter.getInstance().getAct());
				return b;
			}
		}
		return b;
	}

	/**
	 * 第一次加载初始化控件
	 * 
	 * @param combinId
	 */
	private void showOtpOrSmc(Map<String, Object> combinId) {
		// Both layouts are looked up on the second screen, and only the factors named in
		// factorList are made visible.
		layOtp = (LinearLayout) m_View.findViewById(R.id.dtkl);
		laySmc = (LinearLayout) m_View.findViewById(R.id.sjyzm);
		 // A non-numeric interval makes parseInt throw.
		 if (!Utils.isObjectEmpty((String)combinId.get("smcTrigerInterval"))) {
		 time = Integer.parseInt((String) combinId.get("smcTrigerInterval"));
		 }

		List<Map<String, Object>> factorList01 = (List<Map<String, Object>>) combinId.get("factorList");
		// Each entry's "field" map names its factor; names other than Smc and Otp are ignored, and
		// a null name throws.
		for (int i = 0; i < factorList01.size(); i++) {
			Map<String, String> safeMap = (Map<String, String>) factorList01.get(i).get("field");
			if (safeMap.get("name").equals("Smc")) {
				laySmc.setVisibility(View.VISIBLE);
				// 初始化手机验证码
				phone_confirm_et = (SipBox) m_View.findViewById(R.id.et_phone_confirm);
				// Both SipBoxes get the same setup: cipher type 0, the activity as delegator,
				// their own rule set, and the random key from DataCenter.
				phone_confirm_et.setCipherType(0);
				phone_confirm_et.setSipDelegator((CFCASipDelegator) DataCenter.getInstance().getAct());
				setSmcRules(phone_confirm_et);
				phone_confirm_et.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
				btn_phone_confirm = (Button) m_View.findViewById(R.id.btn_phone_confirm);
				// 点击获取短信验证码按钮
				btn_phone_confirm.setOnClickListener(getPhoneConFirmmessage);
			} else if (safeMap.get("name").equals("Otp")) {
				layOtp.setVisibility(View.VISIBLE);
				// 初始化动态口令
				security_factor_et = (SipBox) m_View.findViewById(R.id.et_security_factor);
				security_factor_et.setCipherType(0);
				security_factor_et.setSipDelegator((CFCASipDelegator)DataCenter.getInstance().getAct());
				setOtpRules(security_factor_et);
				security_factor_et.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
			}

		}

	}

	/**
	 * Called with no arguments, objects is an empty array, not null, so the size check decides
	 * whether a button was passed.
	 */
	private void count(Object... objects) {
		countTime = time;
		// The old timer is cancelled first so that two countdowns never write to the button at the
		// same time.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Example: time 60 gives a total of 60000 ms with a tick every 1000 ms.
		timer = new TimeCount(time * 1000, 1000);// 构造CountDownTimer对象
		if (objects != null) {
			// 决定是否在倒计时的时候禁用按钮
			int size = objects.length;
			if (size > 0) {
				timer.setView((Button) objects[0]);
			}
		}
		timer.start();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		private Button mClickView = null;// 点击获取验证码的按钮

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * 决定是否要禁用按钮
		 * 
		 * @param v
		 */
		public void setView(View v) {
			mClickView = (Button) v;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// 是否禁用按钮
			if (null == mClickView) {
				// Makes the button clickable again and resets countTime so the next count starts
				// from the full interval.
				btn_phone_confirm.setClickable(true);
				btn_phone_confirm.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			} else {
				mClickView.setClickable(true);
				btn_phone_confirm.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			}
			countTime = time;

		}

		@SuppressWarnings("static-access")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Starting from 60, the first tick shows "59 秒 "; the check keeps the label from going
			// below zero if extra ticks arrive.
			countTime -= 1;
			if (countTime >= 0) {
				if (null == mClickView) {
					btn_phone_confirm.setText(countTime + " 秒 ");
					btn_phone_confirm.setClickable(false);
				} else {
					mClickView.setText(countTime + " 秒 ");
					mClickView.setClickable(false);
				}
			}
		}
	}

	// ─────────────────────────────────────────动态令牌模块-─结束─────────────────────────────────────────────

	/**
	 * 填充订单信息
	 * */
	String accout_type = "";
	/**
	 * Amount text shown by initialNickName; initOrderInfo and payCompleteLoadView overwrite it.
	 */
	String accout_payAmout = "";
	/**
	 * initOrderInfo replaces it with OrderNo before any screen shows it.
	 */
	String orderNumber = "12345";
	/**
	 * Holds the text "null" when the order has no PlanNumber; loadSpinner treats that the same as
	 * empty.
	 */
	private String planNumber = "";

	private void initOrderInfo(Map<String, Object> mpOrder) {
		protocolshopidnum = (TextView) m_View.findViewById(R.id.protocolshopidnum);
		protocoladatemes = (TextView) m_View.findViewById(R.id.protocoladatemes);
		goodsname = (TextView) m_View.findViewById(R.id.goods_datial);
		order_amount = (TextView) m_View.findViewById(R.id.order_amount);
		merchant_name = (TextView) m_View.findViewById(R.id.merchant_name);
		// Concatenation turns a missing value into "null", which the check below treats as no
		// installment plan.
		planNumber = mpOrder.get("PlanNumber")+"";
		if (!Utils.isObjectEmpty(planNumber) && !"null".equals(planNumber)) {
			((LinearLayout) m_View.findViewById(R.id.fenqi_qishu_visibal)).setVisibility(View.VISIBLE);
			((TextView) m_View.findViewById(R.id.fenqi_qishu)).setText(mpOrder.get("PlanNumber")+"");// 分期期数

		}
		// 订单号
		orderNumber = mpOrder.get("OrderNo").toString();
		protocolshopidnum.setText(orderNumber);
		// 订单时间
		protocoladatemes.setText(formatDate((String) mpOrder.get("OrderTime")));
		// 订单 商品
		goodsname.setText(mpOrder.get("OrderNote")+"");
		// 订单金额
		accout_payAmout = getMoney(mpOrder.get("OrderAmount")+"");
		// Currency code "001" is shown as 人民币 plus the amount plus 元; any other code is passed to
		// getCurCode and its result is appended after the amount.
		if ("001".equals(mpOrder.get("CurCode").toString())) {
			String text = "人民币" + accout_payAmout + "元";
			order_amount.setText(formatCurCodeAndMoney(text));
		} else {
			String curCode = getCurCode(mpOrder.get("CurCode").toString());
			String text = accout_payAmout + curCode;
			order_amount.setText(formatCurCodeAndMoney(text));
		}
		// Stores the raw amount, not the getMoney-formatted text.
		DataCenter.getInstance().setMoneyOfPeriods(mpOrder.get("OrderAmount")+"");
		// 商户名称
		merchant_name.setText(mpOrder.get("MerchantName")+"");
	}

	/** 初始化账户昵称 */
	private void initialNickName() {
		// cardInfo comes from the spinner selection, and accout_payAmout comes from initOrderInfo
		// or the payAmount of the result.
		TextView accout_numinfo = (TextView) m_View.findViewById(R.id.accout_numinfo);
		accout_numinfo.setText(cardInfo);
		TextView accout_payAmout_info = (TextView) m_View.findViewById(R.id.accout_payAmout);
		accout_payAmout_info.setText(accout_payAmout);
	}

	private void initOrderInfoIsPlan(Map orderIsPlanMap) {
		m_View.findViewById(R.id.layout_online_amorization).setVisibility(View.VISIBLE);
		// PlanPayFlag "0" hides the payment-way row; any other value fills it from DataCenter.
		if ("0".equals(DataCenter.getInstance().PlanPayFlag)) {
			m_View.findViewById(R.id.online_pay_fq_way).setVisibility(View.GONE);
		} else {
			TextView cardPay_fenqi_way = (TextView) m_View.findViewById(R.id.tv_online_payway);
			cardPay_fenqi_way.setText(DataCenter.getInstance().getWayOfPeriods());
		}
		// Each value is cast to String, so a non-string value in the result map throws
		// ClassCastException.
		String planFee = (String) orderIsPlanMap.get("planFee");
		String pfA = (String) orderIsPlanMap.get("planFirstAmount");
		String ppA = (String) orderIsPlanMap.get("planPerAmount");
		TextView cardPay_info_t_three = (TextView) m_View.findViewById(R.id.tv_online_fenqiqishu);
		cardPay_info_t_three.setText(DataCenter.getInstance().getNumberOfPeriods());
		TextView poundage = (TextView) m_View.findViewById(R.id.tv_online_shouxufei);
		poundage.setText(getMoney(planFee));
		TextView first_pay = (TextView) m_View.findViewById(R.id.tv_online_shoufujine);// 首付款
		first_pay.setText(getMoney(pfA));
		TextView payfqje = (TextView) m_View.findViewById(R.id.tv_online_fenqijine);
		payfqje.setText(getMoney(ppA));
	}

	/**
	 * 显示备注
	 */
	private TextView tv_remark;

	/**
	 * A missing remark is shown as the text "null", because String.valueOf turns null into that
	 * string.
	 */
	private void showRemark() {
		m_View.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
		tv_remark = (TextView) m_View.findViewById(R.id.tv_memorandum);
		tv_remark.setText(String.valueOf((String) DataCenter.getInstance().getRemarks().get("remark")));
	}

	private LinearLayout ll_qucikpay_amortizations;
	private LinearLayout ll_amortization;// 隐藏布局
	private CheckBox cb_amortization;// 选择分期
	private Spinner spinner_periods_amortizations;
	private TextView spinner_CollectWay_amortizations;
	private LinearLayout phone_business_onlinepay_amortization;// 显示分期成功布局
	private TextView tv_prompt;// 分期成功失败提示

	/**
	 * 快捷分期界面
	 */
	public void showAmortization() {
		// Full width with wrapped height, so the panel sizes to its contents when shown.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_qucikpay_amortizations.setVisibility(View.VISIBLE);
		ll_qucikpay_amortizations.setLayoutParams(params);
		tv_prompt.setVisibility(View.GONE);
		phone_business_onlinepay_amortization.setVisibility(View.GONE);
		// Collapses the detail layout to zero height when unchecked instead of changing its
		// visibility.
		OnCheckedChangeListener amorlistener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				LinearLayout.LayoutParams params;
				if (checked) {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				} else {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
				}
				ll_amortization.setLayoutParams(params);
			}
		};
		// 试算
		if (spinner_periods_amortizations.getSelectedItemPosition() != 0) {// 已经选择分期信息
			BusinessOnlinePayControler.getInstanse().getData(18, null);
		}
		cb_amortization.setOnCheckedChangeListener(amorlistener);

		// Position 0 hides the trial results; any other position stores the chosen period and
		// sends request 18.
		OnItemSelectedListener listener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
				if (position == 0) {
					phone_business_onlinepay_amortization.setVisibility(View.GONE);
					tv_prompt.setVisibility(View.GONE);
				} else {
					// 获取期数
					String fenqi_number = spinner_periods_amortizations.getSelectedItem().toString();
					DataCenter.getInstance().setNumberOfPeriods(fenqi_number);
					// 发起交易
					BusinessOnlinePayControler.getInstanse().getData(18, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		spinner_periods_amortizations.setOnItemSelectedListener(listener);
	}
}
