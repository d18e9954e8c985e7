/*
 * Runs a signing flow of three screens, with or without paying an order, inside
 * BusinessClientActivity. protocolOrPayOneLoadView stores the order and account maps and collects
 * the customer's daily limit, plus either an account picked in a spinner or an SMS code.
 * protocolOrPayTwoLoadView asks for the security factors, or for a card password or CVV2 and
 * expiry. protocolOrPayThreeLoadView shows the outcome and schedules an automatic stopPay after
 * ten seconds. All screens share this singleton's fields, so the steps must run in order, because
 * later steps read mapOrderInfo, mpAccout, loginType and customerSetQuotaStr set earlier.
 * Validated input goes to BusinessProtocolPayControler as requests 18, 19 and 50, and the
 * agreement text view is pushed on mFramViews and popped on return.
 */
package com.brinolin.electronicpayment.view.business.protocol;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.brinolin.electronicpayment.controler.BusinessProtocolPayControler;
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

public class ProtocolAndPay extends ShowView {

	/**
	 * Single shared instance created lazily by getInstance; every screen goes through it, so the
	 * fields below carry data from one step to the next.
	 */
	private static ProtocolAndPay m_Self = null;

	/**
	 * Read once when the instance is built, so the shared instance keeps the activity DataCenter
	 * held at that moment for dialogs, adapters and the SipBox delegator.
	 */
	Activity mAct = DataCenter.getInstance().getAct();

	TextView accoutNumber_tv, bankSingleQuota_tv, bankDayQuota_tv,
			HolderMerId_tv, merchantName_tv, customerDayQuota_tv,
			cardLoginNumber_et, oneQuota_tv, accout_anthorname;

	Button btn_phone_confirm;

	EditText modifyConfirm, customerDayQuota_et;

	/**
	 * jiaName comes from the account map (name or holderName) and is shown on the agreement view
	 * and the summary; nickname holds the selected account's nickname or, on the card path, the
	 * card type name.
	 */
	String jiaName = "", nickname = "";

	Map<String, Object> mapOrderInfo = null, mpAccout = null;

	public static ProtocolAndPay getInstance() {
		if (m_Self == null) {
			m_Self = new ProtocolAndPay();
		}
		return m_Self;
	}

	@Override
	public View loadView(Object obj) {
		return null;
	}

	/**
	 * loginType 23 selects the account-spinner path and any other value the card path, with 24
	 * also needing the SMS code in step one; isProtocol keeps mFlag.
	 */
	private int loginType = -1, isProtocol = -1;

	/**
	 * Step-one view kept so beforeStepProtocolPayListener can return to it with the user's entries
	 * intact.
	 */
	private View cacheView = null;

	/** 填写协议信息 */
	public View protocolOrPayOneLoadView(Object obj, Object obj1, int mFlag,
			int isCreditCard) {
		// Both maps stay on the singleton because steps two and three read merchant, account and
		// date fields from them again.
		mapOrderInfo = (Map<String, Object>) obj;
		mpAccout = (Map<String, Object>) obj1;
		loginType = isCreditCard;
		isProtocol = mFlag;
		// With mFlag 2 the layout that also carries order details is inflated and filled by
		// initOrderInfo02; any other value uses the signing-only layout and skips the order
		// details.
		if (mFlag == 2) {
			m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
					.inflate(R.layout.dia_pay_protocol_two, null);
			initOrderInfo02();
		} else {
			m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
					.inflate(R.layout.dia_pay_protocol_two_protocol, null);
		}
		protocol_checkBox = (CheckBox) m_View
				.findViewById(R.id.check_online_protocol);
		sn_payaccout = (Spinner) m_View.findViewById(R.id.sn_payaccout);
		// 显示绑定银行卡的卡号
		cardLoginNumber_et = (TextView) m_View
				.findViewById(R.id.card_login_number);
		merchantName_tv = (TextView) m_View
				.findViewById(R.id.setsign_merchant_name);
		HolderMerId_tv = (TextView) m_View.findViewById(R.id.HolderMerId);
		bankDayQuota_tv = (TextView) m_View.findViewById(R.id.BankDayQuota);
		customerDayQuota_et = (EditText) m_View
				.findViewById(R.id.customerDayQuota);
		customerDayQuota_et
				.addTextChangedListener(new DayQuotaTextWatcherLimit(mAct,
						customerDayQuota_et, 14));
		laySmc = (LinearLayout) m_View.findViewById(R.id.sjyzm);
		bankSingleQuota_tv = (TextView) m_View
				.findViewById(R.id.bankSingleQuota_tv);
		// Bank limits are kept as strings, and bankDialyQuota2 is later parsed with Double.valueOf
		// as the ceiling for the customer's own limit; a missing key throws NullPointerException
		// here.
		highSingle2 = mpAccout.get("bankSingleQuota").toString();
		bankDialyQuota2 = mpAccout.get("bankDailyQuota").toString();
		bankSingleQuota_tv.setText(getMoney(highSingle2));
		merchantName_tv.setText("" + mapOrderInfo.get("MerchantName"));
		HolderMerId_tv.setText("" + mapOrderInfo.get("HolderMerId"));
		bankDayQuota_tv.setText(getMoney(bankDialyQuota2));
		customerDayQuota_et.clearFocus();
		// customerSetQuotaStr lives on the singleton, so rebuilding this step prefills the last
		// value entered; the hint is shown only when it is null or empty.
		if (customerSetQuotaStr != null && !"".equals(customerSetQuotaStr)) {
			customerDayQuota_et.setText(customerSetQuotaStr);
		} else {
			customerDayQuota_et.setHint("请设定每日累计限额");
		}
		// The non-23 branch shows the bound card number and SMS row through a runnable posted to
		// run after this method returns.
		if (loginType == 23) {
			initialSpinner();
		} else {
			intialCardInfo();
		}
		// This second lookup replaces the check_online_protocol one above, so the agree button and
		// the next-step check both act on check_protocol.
		protocol_checkBox = (CheckBox) m_View.findViewById(R.id.check_protocol);
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		m_View.findViewById(R.id.reed_server_content).setOnClickListener(
				openTheServerContent);
		m_View.findViewById(R.id.protocol_nextstep).setOnClickListener(
				protocolNextStepListener);
		cacheView = m_View;
		return m_View;
	}

	// 点击查看协议
	private OnClickListener openTheServerContent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			creatDialogForOnlineProtocol(mAct);
		}
	};
	// 协议返回按钮
	public OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Pops the screen saved by creatDialogForOnlineProtocol and shows it again, so it
			// relies on that method having pushed a view first.
			m_View = (View) mFramViews.remove(mFramViews.size() - 1);
			BusinessClientActivity.getInstance().setView(m_View);
		}
	};
	// 协议同意按钮
	public OnClickListener agreebackOnlineClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			m_View = (View) mFramViews.remove(mFramViews.size() - 1);
			// Ticks the agreement box on the restored view, so the next-step check passes without
			// the user ticking it by hand.
			protocol_checkBox.setChecked(true);
			BusinessClientActivity.getInstance().setView(m_View);
		}
	};
	// 协议不同意按钮
	public OnClickListener disagreebackOnlineClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			OnlinePay.getInstance().businessExit();
		}
	};

	/**
	 * Checks step one in a fixed order and stops at the first failure with a dialog: agreement
	 * ticked, limit not blank, not the text "0", matching the LimitAmount rule, and not above the
	 * bank daily limit. Example: bank limit "5000" and entry "6000" compare 6000.0 > 5000.0, which
	 * shows the over-limit dialog and clears the field.
	 */
	public OnClickListener protocolNextStepListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!protocol_checkBox.isChecked()) {
				showDialog("请仔细阅读协议并勾选同意协议", mAct);
			} else {
				// Saved before any check, so even a rejected value stays on the singleton and is
				// prefilled when step one is rebuilt.
				customerSetQuotaStr = customerDayQuota_et.getText().toString();
				if (customerSetQuotaStr.trim().length() <= 0) {
					showDialog("请输入自设每日累计限额", mAct);
				} else {
					// Only the exact text "0" after trimming is caught here; other spellings of
					// zero are left to the LimitAmount rule.
					if ("0".equals(customerSetQuotaStr.trim())) {
						showDialog("自设每日累计限额不能为0，请重新输入", mAct);
						customerDayQuota_et.setText("");
					} else {
						ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
						RegexpBean lowRegexpBean = new RegexpBean("自设每日累计限额",
								customerSetQuotaStr, "LimitAmount");
						regexps.add(lowRegexpBean);
						if (regexpDateAndAlert(regexps, mAct)) {
							if (Double.valueOf(customerSetQuotaStr) > Double
									.valueOf(bankDialyQuota2)) {
								showDialog("自设每日累计限额超过可设置的最高限额", mAct);
								customerDayQuota_et.setText("");
							} else {
								// loginType 24 also needs the SMS code, which is appended to the
								// same list, so the limit rule is checked again along with the smc
								// rule before request 18 is sent with both values in a map.
								if (loginType == 24) {
									if (modifyConfirm.getText().length() < 1) {
										showDialog("请输入短信中的手机交易码", mAct);
									} else {
										RegexpBean smcRegExpbean = new RegexpBean(
												"", modifyConfirm.getText()
														.toString(), "smc");
										regexps.add(smcRegExpbean);
										boolean smc = regexpDateAndAlert(
												regexps, mAct);
										if (smc) {
											Map<String, Object> requestMap = new HashMap<String, Object>();
											requestMap.put(
													"customerSetQuotaStr",
													customerSetQuotaStr);
											requestMap
													.put("qotpMobileCode",
															modifyConfirm
																	.getText()
																	.toString());
											BusinessProtocolPayControler
													.getInstanse()
													.getData(18, requestMap);
										}
									}
								} else {
									// isChoiceAccout stays true until a real account is picked in
									// the spinner, so request 18 with only the limit string is
									// sent only after a selection.
									if (isChoiceAccout) {
										showDialog("请选择需签约的银行卡账户", mAct);
									} else {
										BusinessProtocolPayControler
												.getInstanse()
												.getData(18,
														customerSetQuotaStr);
									}
								}
							}
						}
					}
				}
			}
		}

	};

	/**
	 * Collects step-two security input into date and sends it as request 19; any empty or rejected
	 * field shows a dialog and returns without sending. For loginType 23 only the factor rows made
	 * visible by showOtpOrSmc are required; otherwise the new daily limit is added, plus either
	 * the withdrawal password (card type "119") or the CVV2 and expiry.
	 */
	public OnClickListener nextStepProtocolPayListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			HashMap<String, Object> date = new HashMap<String, Object>();
			if (loginType == 23) {
				String otpStr;
				String smcStr;
				if (layOtp.getVisibility() == View.VISIBLE) {
					otpStr = security_factor_et.getText().toString().trim();
					if (Utils.isObjectEmpty(otpStr)) {
						showDialog("请输入动态口令牌上的6位数字", mAct);
						return;
					} else {
						// setPassworldValues decides whether the SipBox content is accepted; a
						// false result ends the click with nothing sent.
						if (!setPassworldValues(mAct, security_factor_et, date,
								"Otp")) {
							return;
						}
					}
				}
				if (laySmc.getVisibility() == View.VISIBLE) {
					smcStr = phone_confirm_et.getText().toString().trim();
					if (Utils.isObjectEmpty(smcStr)) {
						showDialog("请输入短信中的手机交易码", mAct);
						return;
					} else {
						if (!setPassworldValues(mAct, phone_confirm_et, date,
								"Smc")) {
							return;
						}
					}
				}
			} else {
				ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
				// 设置新的每日累计限额

				date.put("newDayQuota", customerSetQuotaStr);
				// 设置新的银行卡交易密码
				if ("119".equals(cardType)) {
					if (protocolPwdLay_value.getText().length() < 1) {
						showDialog("请输入银行卡取款密码（6位数字）", mAct);
						return;
					} else {
						if (!setPassworldValues(mAct, protocolPwdLay_value,
								date, "atmPassword")) {
							return;
						}
					}

				} else {
					if (protocolcv2NOLay_value.getText().length() < 1) {
						showDialog("请输入信用卡签名栏末三位数字", mAct);
						return;
					} else {
						if (!setPassworldValues(mAct, protocolcv2NOLay_value,
								date, "cvv2Value")) {
							return;
						}
						// Built month first: month "07" and year "25" give "0725", which is
						// checked against the zxf_cvv2_cardexpiredate rule and stored as
						// cardExpireDate.
						String yearAndMonth = (((EditText) m_View
								.findViewById(R.id.mounth))).getText()
								.toString()
								+ (((EditText) m_View.findViewById(R.id.year)))
										.getText().toString();
						if (((EditText) m_View.findViewById(R.id.mounth))
								.getText().length() < 1) {
							showDialog("请输入信用卡有效期月份", mAct);
							return;
						} else if (((EditText) m_View.findViewById(R.id.year))
								.getText().length() < 1) {
							showDialog("请输入信用卡有效期年份", mAct);
							return;
						} else {
							RegexpBean dateRegexp = new RegexpBean(
									"",
									yearAndMonth,
									"zxf_cvv2_cardexpiredate");
							regexps.add(dateRegexp);
							if (!regexpDateAndAlert(regexps, mAct)) {
								return;
							}
							// Parsed only after the rule check passes; a month above 12 or equal
							// to 0, such as "13" or "00", is rejected and the month field is
							// cleared.
							int mouth = Integer
									.parseInt(((EditText) m_View
											.findViewById(R.id.mounth))
											.getText().toString());
							if (mouth > 12) {
								showDialog("信用卡有效期格式有误", mAct);
								((EditText) m_View.findViewById(R.id.mounth))
										.setText("");
								return;
							} else if (mouth == 0) {
								showDialog("信用卡有效期格式有误字", mAct);
								((EditText) m_View.findViewById(R.id.mounth))
										.setText("");
								return;
							} else {
								date.put("cardExpireDate", yearAndMonth);
							}
						}
					}
				}
				// For card type "119" nothing was added to regexps, so this call gets an empty
				// list; for other cards it repeats the expiry check already passed.
				if (!regexpDateAndAlert(regexps, mAct)) {
					return;
				}
			}
			BusinessProtocolPayControler.getInstanse().getData(19, date);
		}
	};
	/**
	 * Returns to step one: the info child that was moved is taken out of step two's container and
	 * put back into the cached step-one view, because a View can have only one parent at a time.
	 */
	public OnClickListener beforeStepProtocolPayListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (modifyConfirm != null) {
				// Clears the SMS code typed earlier, so a later pass through step one needs the
				// code entered again.
				modifyConfirm.setText(null);
			}
			if (customerDayQuota_et != null) {
				customerDayQuota_et.clearFocus();
			}
			ViewGroup vg = (ViewGroup) m_View
					.findViewById(R.id.dia_protocol2_info_item);
			View v = vg.getChildAt(0);
			vg.removeAllViews();
			m_View = cacheView;
			ViewGroup vg1 = (ViewGroup) m_View
					.findViewById(R.id.dia_protocol1_info_item);
			vg1.addView(v);
			BusinessClientActivity.getInstance().setView(cacheView);
		}
	};
	private LinearLayout protocolPwdLay, protocolCardValidateLay,
			protocolcv2NOLay;
	LinearLayout laySmc, layOtp, layout_cardShow;
	private EditText et_protocolPwdLay_value, protocolCardValidateLay_value;
	private SipBox protocolPwdLay_value, protocolcv2NOLay_value;
	SipBox security_factor_et, phone_confirm_et;
	CheckBox protocol_checkBox;
	/**
	 * Volatile so a tap on the finish button is seen by the background thread started in step
	 * three, which skips the automatic stopPay when this is true.
	 */
	private volatile boolean mFinish = false;
	public OnClickListener goToBusinessClientClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Set before request 15 so the ten-second auto-return started in
			// protocolOrPayThreeLoadView does nothing afterwards.
			mFinish = true;
			BusinessOnlinePayControler.getInstanse().getData(15, null);
		}
	};

	/** 签约两种处理 */
	public View protocolOrPayTwoLoadView(Object obj, int mFlag) {
		// With mFlag 2 the first child of step one's info container is moved into step two's
		// container; it is removed from the old parent first, since addView on a child that still
		// has a parent throws IllegalStateException.
		if (mFlag == 2) {
			ViewGroup vg = (ViewGroup) m_View
					.findViewById(R.id.dia_protocol1_info_item);
			View v = vg.getChildAt(0);
			vg.removeAllViews();
			m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
					.inflate(R.layout.dia_pay_protocol_one, null);
			ViewGroup vg1 = (ViewGroup) m_View
					.findViewById(R.id.dia_protocol2_info_item);
			vg1.addView(v);
		} else {
			m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
					.inflate(R.layout.dia_pay_protocol_one_protocol, null);
		}
		// 获取商户名称
		merchantName2 = mapOrderInfo.get("MerchantName").toString();
		// 获取商户号
		merchantNo2 = mapOrderInfo.get("HolderMerId").toString();
		if (loginType == 23) {
			// Uses accountType and accountNumber as last written back by the spinner selection in
			// step one.
			accoutNumber2 = getProCardName(mpAccout.get("accountType")
					.toString())
					+ getCardNumber(mpAccout.get("accountNumber").toString());
			// obj here is the factor description (factorList, smcTrigerInterval) that decides
			// which security rows appear.
			showOtpOrSmc(obj);
		} else {
			// cardType is kept on the singleton because nextStepProtocolPayListener branches on it
			// again.
			cardType = mpAccout.get("cardType").toString();
			accoutNumber2 = getProCardName(mpAccout.get("cardType").toString())
					+ getCardNumber(mpAccout.get("cardNo").toString());
			isNoCriteCard(cardType);
			protocolPwdLay_value = (SipBox) m_View
					.findViewById(R.id.protocolpay_pwd_val);
			protocolPwdLay_value.setCipherType(0);
			protocolPwdLay_value.setSipDelegator((CFCASipDelegator) mAct);
			setPassworddRulesCard(protocolPwdLay_value);
		}
		// SignDate is kept for step three, which prints it through getDate.
		protocolDate2 = mapOrderInfo.get("SignDate").toString();
		// Must run after m_View is replaced, because it looks up the summary TextViews on the
		// current view.
		protocolInfo();
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		m_View.findViewById(R.id.protocol_beforestep).setOnClickListener(
				beforeStepProtocolPayListener);
		m_View.findViewById(R.id.protocol_confirmstep).setOnClickListener(
				nextStepProtocolPayListener);
		return m_View;
	}

	String orderNumber = "";

	/**
	 * Shows the result screen from the finishSign and finishPay flags in obj, fills the summary
	 * and agreement fields, and starts the ten-second auto-return.
	 */
	public View protocolOrPayThreeLoadView(Object obj, int mFlag) {
		Map<String, Object> map = (Map<String, Object>) obj;
		String finishSign = (String) map.get("finishSign");
		int signImg = -1;
		String textMsg = null;
		if (mFlag == 2) {
			String finishPay = (String) map.get("finishPay");
			ViewGroup vg = (ViewGroup) m_View
					.findViewById(R.id.dia_protocol2_info_item);
			View v = vg.getChildAt(0);
			vg.removeAllViews();
			m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
					.inflate(R.layout.dia_pay_protocol_three, null);
			// With payment: both flags "0" give the signed-and-paid message, finishSign "0" with
			// finishPay "1" gives signed but payment failed, and finishSign "1" gives both failed.
			if ("0".equals(finishSign) && "0".equals(finishPay)) {
				signImg = R.drawable.success_small;
				textMsg = "恭喜您，签约成功，订单" + orderNumber + "支付成功！稍后将自动跳转回商户！";
			} else if ("0".equals(finishSign) && "1".equals(finishPay)) {
				signImg = R.drawable.fail_small;
				textMsg = "恭喜您，签约成功，订单" + orderNumber + "支付失败！稍后将自动跳转回商户！";
			} else if ("1".equals(finishSign)) {
				signImg = R.drawable.fail_small;
				textMsg = "很抱歉，签约失败，订单" + orderNumber + "支付失败！稍后将自动跳转回商户！";
			}
			((ImageView) m_View.findViewById(R.id.isSuccessImg))
					.setImageResource(signImg);
			((TextView) m_View.findViewById(R.id.pro_sign_title03))
					.setText(textMsg);
			ViewGroup vg1 = (ViewGroup) m_View
					.findViewById(R.id.dia_protocol3_info_item);
			vg1.addView(v);
			((TextView) m_View.findViewById(R.id.procotol_payAccout))
					.setText(accoutNumber2);
			((TextView) m_View.findViewById(R.id.procotol_payMoney))
					.setText(getMoney("" + map.get("payAmount")));
		} else {
			m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
					.inflate(R.layout.dia_pay_protocol_three_protocol, null);
			// Signing only: any finishSign other than "1" gets the success image and message.
			if ("1".equals(finishSign)) {
				signImg = R.drawable.fail_small;
				textMsg = "签约失败！稍后将自动跳转回商户！";
			} else {
				signImg = R.drawable.success_small;
				textMsg = "签约成功！稍后将自动跳转回商户！";
			}
			((ImageView) m_View.findViewById(R.id.payResultImg))
					.setImageResource(signImg);
			((TextView) m_View.findViewById(R.id.payResultMsg))
					.setText(textMsg);
		}
		protocolInfo();
		((TextView) m_View.findViewById(R.id.oneQuota))
				.setText(getDate(protocolDate2));
		((TextView) m_View.findViewById(R.id.procotol_signChannel))
				.setText(getChannel(map.get("signChannel").toString(), ""));
		((TextView) m_View.findViewById(R.id.procotol_agrmtNo)).setText(map
				.get("agrmtNo").toString());
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		m_View.findViewById(R.id.finish_protocolpay).setOnClickListener(
				goToBusinessClientClick);
		// Reset before the thread starts, so only a finish tap from this point on cancels the
		// auto-return.
		mFinish = false;
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Waits ten seconds off the UI thread; if finish was not tapped meanwhile,
						// stopPay receives businessResult serialised to JSON with fastjson.
						Thread.sleep(10000);
						if (!mFinish) {
							BusinessClientActivity
									.getInstance()
									.stopPay(
											JSON.toJSONString(BusinessOnlinePayControler
													.getInstanse().businessResult));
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

	/** 弹出服务协议界面 */
	public void creatDialogForOnlineProtocol(Activity act) {
		// Pushes the current screen onto mFramViews before m_View is replaced, so backClick and
		// agreebackOnlineClick can pop it; the list is created on first use.
		View v = m_View;
		if (mFramViews == null) {
			mFramViews = new ArrayList<View>();
		}
		mFramViews.add(v);
		m_View = getViewFormXML(act, R.layout.dia_onlinepay_server);
		((Button) m_View.findViewById(R.id.login_close)).setText("返回");
		((TextView) m_View.findViewById(R.id.jia_name)).setText(jiaName);
		((TextView) m_View.findViewById(R.id.server_title))
				.setText(R.string.protocol_server_title);
		((TextView) m_View.findViewById(R.id.server_content))
				.setText(R.string.protocol_content);
		initOnlineProtocolListener();
		BusinessClientActivity.getInstance().setView(m_View);
	}

	private void initOnlineProtocolListener() {
		m_View.findViewById(R.id.login_close).setOnClickListener(backClick);
		m_View.findViewById(R.id.btn_onlinepay_agree).setOnClickListener(
				agreebackOnlineClick);
		m_View.findViewById(R.id.btn_onlinepay_noagree).setOnClickListener(
				disagreebackOnlineClick);
	}

	Spinner sn_payaccout;
	boolean isChoiceAccout = true;// 默认未选择银行卡账户

	/**
	 * Builds the spinner list with a placeholder at position 0, then one label per account whose
	 * type has a card name; accounts for which getCardName returns null are skipped. Each label
	 * maps to a packed string that is read back when the label is selected.
	 */
	private void initialSpinner() {
		final ArrayList<String> list = new ArrayList<String>();
		final HashMap<String, String> acccoutAndNicknameMap = new HashMap<String, String>();
		jiaName = mpAccout.get("name").toString();
		
		List<Map<String, String>> parentList01 = (List<Map<String, String>>) mpAccout
				.get("payActList");
		int length01 = parentList01.size();
		String listName;
		list.add("请选择账户");
		for (int i = 0; i < length01; i++) {
			Map<String, String> map = parentList01.get(i);
			String cardDescription = getCardName(map.get("accountType"));
			if (cardDescription != null) {
				String accountNumber = getCardNumber(map.get("accountNumber"));
				listName = cardDescription + accountNumber;
				// Packed as type&id&number&nickname, and a null nickname becomes the text "null".
				// Two accounts with the same label share one map key, so both list entries resolve
				// to the later account's data.
				acccoutAndNicknameMap.put(listName, map.get("accountType")
						+ "&" + map.get("accountId") + "&"
						+ map.get("accountNumber") + "&" + map.get("nickname"));
				list.add(listName);
			}
		}
		ArrayAdapter<String> adapter01 = new ArrayAdapter<String>(mAct,
				R.layout.zxf_spineer_item, list);
		adapter01.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sn_payaccout.setAdapter(adapter01);
		sn_payaccout.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String cardInfo = list.get(arg2);
				// Position 0 is the placeholder, so choosing it marks the account as not chosen
				// again.
				if ("请选择账户".equals(cardInfo)) {
					isChoiceAccout = true;
				} else {
					isChoiceAccout = false;
					String acoutNumberType = acccoutAndNicknameMap
							.get(cardInfo);
					// The -1 limit keeps trailing empty fields: "1&A&6222&" splits into four parts
					// with an empty nickname, so array[3] exists; with the default limit the last
					// field would be dropped.
					String[] array = acoutNumberType.split("&", -1);
					String accountType = array[0];
					// Writes the choice back into mpAccout, which step two reads to build the
					// account label.
					mpAccout.put("accountNumber", array[2]);
					mpAccout.put("accountId", array[1]);
					mpAccout.put("accountType", array[0]);
					nickname = array[3];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				isChoiceAccout = true;
			}
		});
	}

	private String merchantName2 = "", merchantNo2 = "", accoutNumber2 = "",
			protocolDate2 = "", highSingle2 = "", bankDialyQuota2 = "",
			customerSetQuotaStr;
	String cardType = "";

	/**
	 * mTvSmcMessage is set by intialCardInfo's posted runnable, or by showOtpOrSmc for the SMS factor.
	 */
	public void showIsGetPhoneMessage(String phone) {
		// Quotes time, the full countdown length, not the seconds remaining.
		mTvSmcMessage
				.setText("已向您" + phone + "手机发送手机交易码，若" + time + "秒内未收到短信，请点击重新获取");
	}

	private void intialCardInfo() {

		final String cardNo = mpAccout.get("cardNo").toString();
		// On the card path nickname holds the card type name, which prefixes the card number shown
		// by the posted runnable.
		nickname = getProCardName(mpAccout.get("cardType").toString());
		jiaName = mpAccout.get("holderName").toString();
		// Posted to this thread's Handler, so it runs after the current UI task, reads m_View as
		// it is then and wires the SMS button to the card-path listener.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				modifyConfirm = (EditText) m_View
						.findViewById(R.id.et_phone_confirm);
				sn_payaccout.setVisibility(View.GONE);
				cardLoginNumber_et.setVisibility(View.VISIBLE);
				cardLoginNumber_et.setText(nickname + getCardNumber(cardNo));
				laySmc.setVisibility(View.VISIBLE);
				btn_phone_confirm = (Button) m_View
						.findViewById(R.id.btn_phone_confirm);
				mTvSmcMessage = (TextView) m_View
						.findViewById(R.id.payment_phone_code_send);
				btn_phone_confirm
						.setOnClickListener(getPhoneConFirmmessageToProtocopay);
			}
		});
	}

	// 点击获取手机交易码，先请求发送短信再开始倒计时
	public OnClickListener getPhoneConFirmmessageToProtocopay = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The countdown starts right after request 50 is issued, disabling the button until it
			// ends.
			BusinessProtocolPayControler.getInstanse().getData(50, null);
			count();
		}
	};

	/**
	 * Looks up the summary fields again on the current m_View and fills them from values stored in
	 * steps one and two, including customerSetQuotaStr as entered in step one.
	 */
	private void protocolInfo() {
		merchantName_tv = (TextView) m_View
				.findViewById(R.id.setsign_merchant_name);
		HolderMerId_tv = (TextView) m_View.findViewById(R.id.HolderMerId);
		bankDayQuota_tv = (TextView) m_View.findViewById(R.id.BankDayQuota);
		customerDayQuota_tv = (TextView) m_View
				.findViewById(R.id.pro_custDayQuota_tv);
		accoutNumber_tv = (TextView) m_View.findViewById(R.id.pro_accoutNumber);
		bankSingleQuota_tv = (TextView) m_View
				.findViewById(R.id.bankSingleQuota_tv);
		merchantName_tv.setText(merchantName2);
		HolderMerId_tv.setText(merchantNo2);
		((TextView) m_View.findViewById(R.id.procotol_name)).setText(jiaName);
		bankSingleQuota_tv.setText(getMoney(highSingle2));
		bankDayQuota_tv.setText(getMoney(bankDialyQuota2));
		customerDayQuota_tv.setText(getMoney(customerSetQuotaStr));
		accoutNumber_tv.setText(accoutNumber2);
	}

	/** 按卡类型显示取款密码输入，或CVV2与有效期输入 */
	private void isNoCriteCard(String cardType) {
		// Card type "119" shows the withdrawal-password box and any other type shows the expiry
		// and CVV2 boxes. Each box gets cipher type 0, the activity as delegator (the cast fails
		// unless it implements CFCASipDelegator) and DataCenter's random key.
		if ("119".equals(cardType)) {
			protocolPwdLay = (LinearLayout) m_View
					.findViewById(R.id.protocolpay_pwd);
			protocolPwdLay.setVisibility(View.VISIBLE);
			protocolPwdLay_value = (SipBox) m_View
					.findViewById(R.id.protocolpay_pwd_val);
			protocolPwdLay_value.setCipherType(0);
			protocolPwdLay_value.setSipDelegator((CFCASipDelegator) mAct);
			setPassworddRulesCard(protocolPwdLay_value);
			protocolPwdLay_value.setRandomKey_S(DataCenter.getInstance()
					.getmRandomKey());
		} else {
			protocolCardValidateLay = (LinearLayout) m_View
					.findViewById(R.id.protocolpay_cardvalide);
			protocolcv2NOLay = (LinearLayout) m_View
					.findViewById(R.id.protocolpay_cv2_no);
			protocolCardValidateLay.setVisibility(View.VISIBLE);
			protocolcv2NOLay.setVisibility(View.VISIBLE);
			protocolcv2NOLay_value = (SipBox) m_View
					.findViewById(R.id.protocolpay_cv2_no_val);
			protocolcv2NOLay_value.setCipherType(0);
			protocolcv2NOLay_value.setSipDelegator((CFCASipDelegator) mAct);
			setCvv2Rules(protocolcv2NOLay_value);
			protocolcv2NOLay_value.setRandomKey_S(DataCenter.getInstance()
					.getmRandomKey());
		}
	}

	private void initOrderInfo02() {
		/*
		 * 获取inf 显示界面信息 mapOrderInfo
		 */
		Map<String, Object> mpOrder = mapOrderInfo;
		orderNumber = mpOrder.get("OrderNo").toString();
		((TextView) m_View.findViewById(R.id.protocolshopidnum))
				.setText(orderNumber);
		((TextView) m_View.findViewById(R.id.protocoladatemes))
				.setText(getDate(mpOrder.get("OrderTime").toString()));
		((TextView) m_View.findViewById(R.id.goods_datial)).setText(""
				+ mpOrder.get("OrderNote"));
		String curCodeMoney = null;
		// Currency code "001" is shown as 人民币 amount 元; other codes get the name from getCurCode
		// appended after the amount.
		if ("001".equals(mpOrder.get("CurCode").toString())) {
			curCodeMoney = "人民币" + getMoney("" + mpOrder.get("Amount")) + "元";
			((TextView) m_View.findViewById(R.id.order_amount))
					.setText(formatCurCodeAndMoney(curCodeMoney));
		} else {
			String mcurCode = getCurCode(mpOrder.get("CurCode").toString());
			curCodeMoney = getMoney(mpOrder.get("Amount").toString()) + mcurCode;
			((TextView) m_View.findViewById(R.id.order_amount))
					.setText(formatCurCodeAndMoney(curCodeMoney));
		}
		((TextView) m_View.findViewById(R.id.merchant_name)).setText(""
				+ mpOrder.get("MerchantName"));
	}

	// 展示otp还是短信
	private void showOtpOrSmc(Object obj) {
		layOtp = (LinearLayout) m_View.findViewById(R.id.dtkl);
		laySmc = (LinearLayout) m_View.findViewById(R.id.sjyzm);
		Map<String, Object> combinId = (Map<String, Object>) obj;
		// A non-empty smcTrigerInterval replaces the default 60-second countdown; for example "90"
		// makes count() run for 90 seconds.
		if (!Utils.isObjectEmpty((String) combinId.get("smcTrigerInterval"))) {
			time = Integer.parseInt((String) combinId.get("smcTrigerInterval"));
		}
		List<Map<String, Object>> factorList01 = (List<Map<String, Object>>) combinId
				.get("factorList");
		// Only factor names Smc and Otp are acted on; each row shown here is then required by
		// nextStepProtocolPayListener, which checks visibility.
		for (int i = 0; i < factorList01.size(); i++) {
			Map<String, String> safeMap = (Map<String, String>) factorList01
					.get(i).get("field");
			String safeName = safeMap.get("name");
			if (safeName.equals("Smc")) {
				laySmc.setVisibility(View.VISIBLE);
				phone_confirm_et = (SipBox) m_View
						.findViewById(R.id.et_phone_confirm);
				phone_confirm_et.setCipherType(0);
				phone_confirm_et
						.setSipDelegator((CFCASipDelegator) mAct);
				setSmcRules(phone_confirm_et);
				phone_confirm_et.setRandomKey_S(DataCenter.getInstance()
						.getmRandomKey());
				btn_phone_confirm = (Button) m_View
						.findViewById(R.id.btn_phone_confirm);
				btn_phone_confirm.setOnClickListener(getPhoneConFirmmessage);
				mTvSmcMessage = (TextView) m_View.findViewById(R.id.payment_phone_code_send);
			} else if (safeName.equals("Otp")) {
				layOtp.setVisibility(View.VISIBLE);
				security_factor_et = (SipBox) m_View
						.findViewById(R.id.et_security_factor);
				security_factor_et.setCipherType(0);
				security_factor_et.setSipDelegator((CFCASipDelegator) mAct);
				setOtpRules(security_factor_et);
				security_factor_et.setRandomKey_S(DataCenter.getInstance()
						.getmRandomKey());
			}
		}
	}

	// 点击获取手机交易码，先请求发送短信再开始倒计时
	public OnClickListener getPhoneConFirmmessage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BusinessProtocolPayControler.getInstanse().getData(50, null);
			count();
		}
	};

	private TextView mTvSmcMessage;

	private int countTime;

	private int waitTime;

	private int time = 60;

	private TimeCount timer;

	/**
	 * Starts a new countdown of time seconds and cancels any running one first. Called with no
	 * arguments, mClickView stays null and btn_phone_confirm is updated directly.
	 */
	private void count(Object... button) {
		countTime = time;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// With time 60 this gives 60000 ms total with one-second ticks.
		timer = new TimeCount(time * 1000, 1000);
		if (button != null) {
			int bSize = button.length;
			if (bSize > 0) {
				timer.setView((Button) button[0]);
			}
		}
		timer.start();
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		private Button mClickView = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void setView(View bt) {
			mClickView = (Button) bt;
		}

		@Override
		public void onFinish() {
			// Makes the button clickable again with the retry label and resets countTime for the
			// next run.
			if (mClickView == null) {
				btn_phone_confirm.setClickable(true);
				btn_phone_confirm
						.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			} else {
				mClickView.setClickable(true);
				btn_phone_confirm
						.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			}
			countTime = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Counts down from time: with 60 the first tick shows 59, and the button stays
			// unclickable while counting.
			countTime -= 1;
			if (countTime >= 0) {
				if (mClickView == null) {
					btn_phone_confirm
							.setBackgroundResource(R.drawable.button_click);
					btn_phone_confirm
							.setText(String.valueOf(countTime) + " 秒 ");
					btn_phone_confirm.setClickable(false);
				} else {
					btn_phone_confirm
							.setBackgroundResource(R.drawable.button_click);
					((Button) mClickView).setText(String.valueOf(countTime)
							+ " 秒 ");
					mClickView.setClickable(false);
				}
			}
		}
	}

}
