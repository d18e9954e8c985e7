/*
 * Builds the three screens of a flow that changes the self-set daily cumulative limit for
 * high-amount payments, picking the screen by the integer 200, 201 or 202 passed to loadView. Step
 * one reads the opened limits from DataCenter, checks the entered limit and sends it with request
 * code 155. Step two sends a dynamic password from a SipBox with code 156, and step three confirms
 * with code 101. Values pass between steps through the singleton's fields, so step one must load
 * first.
 */
package com.brinolin.electronicpayment.view.ele;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.regex.DayQuotaTextWatcherLimit;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能 : 更改高额支付设置
 */

public class EleChange extends ShowView {
	/**
	 * Single shared instance; its fields carry values from one step's screen to the next.
	 */
	private static EleChange eleChange;
	private Activity mAct;
	/** 填充器 */
	private LayoutInflater inflater;
	/** 提交按钮 */
	private Button mBtnPageTwoConfrim;
	/** 确定密码用的sipbox */
	private SipBox mEtPageTwoCode;
	/** 高额支付开通 */
	private Button mBtnGetMsg, mBtnSethighcostStepone;
	/** 下一步提交 */
	private Button mBtnPageTwoLast, mBtnPageThreeConfirm;
	/** 手机验证码 */
	private String mEtPageTwoMsgInput;
	/** 静态Layout 输入的时候要重新赋值 */
	private TextView mTvHighCostPayPerDay, mTvHighCostPayTime,
			mTvHighCostPaySet, mTvHighCostSet,
			mTvPhoneNumber, mTvHighCostPayPerDayTwo, mTvHighCostPayTimeTwo,
			mTvPageThreeSetHighCost;
	/** 自设限额 */
	private EditText mEtHighCostPaySet;
	/** 自设限额 */
	private String mEtHighCostPaySetInput;
	/** 动态口令 */
	private String mEtPageTwoCodeInput;
	/** 交易密码是否通过验证 */
	private boolean passwordVerified = false;
	/** 每日累计限额（已开通的业务限额） */
	private String mHighCostPerDayOpened;
	/** 单笔限额（已开通的业务限额） */
	private String mHighCostPerTimeOpened;

	public static EleChange getInstance() {
		if (eleChange == null) {
			eleChange = new EleChange();
		}
		return eleChange;
	}

	@Override
	public View loadView(final Object o) {
		mAct = Main.getInstance();
		inflater = LayoutInflater.from(Main.getInstance());
		View v = null;
		// o must be an Integer, or the cast throws; 200, 201 and 202 select steps one to three.
		switch ((Integer) o) {
		case 200:// 准备开通---步骤一
			v = inflater.inflate(R.layout.phone_padpayment_change_one, null);
			mTvHighCostSet = (TextView) v
					.findViewById(R.id.tv_paymentsethighcost_highcostperdayset);
			// Runs after mTvHighCostSet is bound, because setUpFirstValues writes to it, and
			// before the opened limits below are shown, because it fills them.
			setUpFirstValues();
			mTvHighCostPayPerDay = (TextView) v
					.findViewById(R.id.tv_paymentsethighcost_highcostperday);
			mTvHighCostPayTime = (TextView) v
					.findViewById(R.id.tv_paymentsethighcost_highcostpertime);
			mTvHighCostPayPerDay.setText(getMoney(mHighCostPerDayOpened + ""));
			mTvHighCostPayTime.setText(getMoney(mHighCostPerTimeOpened + ""));
			mEtHighCostPaySet = (EditText) v
					.findViewById(R.id.et_paymentsethighcost_sethighcost);
			// The 14 given to the watcher is the same length figure quoted in the step-one error
			// message.
			mEtHighCostPaySet
					.addTextChangedListener(new DayQuotaTextWatcherLimit(
							DataCenter.getInstance().getAct(),
							mEtHighCostPaySet, 14));
			mBtnSethighcostStepone = (Button) v
					.findViewById(R.id.btn_paymentsethighcost_stepone);
			setUpFirstClicks();
			break;
		case 201:// 准备开通---步骤二
			v = inflater.inflate(R.layout.phone_padpayment_change_two, null);
			mTvHighCostPayPerDayTwo = (TextView) v
					.findViewById(R.id.tv_pagetwo_highcostperday);
			mTvHighCostPayTimeTwo = (TextView) v
					.findViewById(R.id.tv_pagetwo_highcostpertime);
			mTvHighCostPaySet = (TextView) v
					.findViewById(R.id.tv_pagetwo_sethighcostpertime);
			mEtPageTwoCode = (SipBox) v.findViewById(R.id.et_pagetwo_code);
			mEtPageTwoCode.setCipherType(0);
			// The activity from Main.getInstance() must implement CFCASipDelegator, or this cast
			// throws ClassCastException.
			mEtPageTwoCode.setSipDelegator((CFCASipDelegator) mAct);
			setOtpRules(mEtPageTwoCode);
			mBtnPageTwoLast = (Button) v.findViewById(R.id.btn_last);
			mBtnPageTwoConfrim = (Button) v.findViewById(R.id.btn_next);
			// These values come from step one; if it never ran in this instance, the fields are
			// null and the concatenation yields the text "null".
			mTvHighCostPayPerDayTwo.setText(getMoney(mHighCostPerDayOpened
					+ ""));
			mTvHighCostPayTimeTwo.setText(getMoney(mHighCostPerTimeOpened + ""));
			mTvHighCostPaySet.setText(getMoney(mEtHighCostPaySetInput + ""));
			setUpSecondClicks();
			break;
		case 202:// 准备开通---步骤三
			v = inflater.inflate(R.layout.phone_padpayment_change_three, null);
			mBtnPageThreeConfirm = (Button) v
					.findViewById(R.id.btn_padpayment_sethighcostconfirm);
			mTvPageThreeSetHighCost = (TextView) v
					.findViewById(R.id.tv_padpaymentchangethree_sethighcost);
			mTvPageThreeSetHighCost.setText(getMoney(mEtHighCostPaySetInput
					+ ""));
			TextView costperday = (TextView) v
					.findViewById(R.id.tv_pagetwo_highcostperday);
			TextView costpertime = (TextView) v
					.findViewById(R.id.tv_pagetwo_highcostpertime);
			costperday.setText(getMoney(mHighCostPerDayOpened + ""));
			costpertime.setText(getMoney(mHighCostPerTimeOpened + ""));
			setUpThirdClicks();
			break;
		default:
			break;
		}
		// The back button passes the step's number, 1 to 3, to finishView, using the same o the
		// listener captured.
		v.findViewById(R.id.top_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch ((Integer) o) {
						case 200:
							Main.getInstance().finishView(1);
							break;
						case 201:
							Main.getInstance().finishView(2);
							break;
						case 202:
							Main.getInstance().finishView(3);
							break;
						default:
							break;
						}
					}
				});
		return v;
	}

	private void setUpThirdClicks() {
		mBtnPageThreeConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ElectronicControler.getInstance().getData(101, null);
			}
		});
	}

	private void setUpSecondClicks() {
		mBtnPageTwoConfrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtPageTwoCodeInput = mEtPageTwoCode.getText().toString()
						.trim();
				Map<String, Object> map = new HashMap<String, Object>();
				if ("".equals(mEtPageTwoCode.getText().toString())) {
					showDialog("请输入动态口令牌上的6位数字", mAct);
				} else {
					// The map and the name Otp go to setPassworldValues. On false the SipBox is
					// cleared and nothing is sent; on true the same map is sent with code 156.
					passwordVerified = setPassworldValues(mAct, mEtPageTwoCode,
							map, "Otp");
					if (!passwordVerified) {
						mEtPageTwoCode.clearText();
						return;
					} else {
						ElectronicControler.getInstance().getData(156, map);
					}
				}
			}
		});
		mBtnPageTwoLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back with the no-argument finishView, while the top back button passes a
				// step number.
				Main.getInstance().finishView();
			}
		});
	}

	private void setUpFirstClicks() {
		mBtnSethighcostStepone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The raw text is stored before any check, so the field keeps the last entry even
				// when that entry is rejected.
				final String temp2 = mEtHighCostPaySet.getText().toString();
				mEtHighCostPaySetInput = temp2;
				// 自设限额校验
				if ("".equals(mEtHighCostPaySetInput)) {
					showDialog("请输入自设每日累计限额", mAct);
				} else if ("0".equals(temp2)) {
					showDialog("自设每日累计限额不能为0，请重新输入", mAct);
				} else if (temp2.startsWith("0")
						&& Double.valueOf(temp2) > 1) {
					showDialog("自设每日累计限额最多14位（小数点前最多11位数字、小数点后最多2位数字）由大于0的数据组成", mAct);
					mEtHighCostPaySet.setText("");
				} else if (Double.valueOf(temp2) > Double.valueOf(mHighCostPerDayOpened)) {
					showDialog("自设每日累计限额超过可设置的最高限额", mAct);
					mEtHighCostPaySet.setText("");
				} else {
					// 自设每日累计限额输入框校验
					ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
					RegexpBean bean1 = new RegexpBean("自设每日累计限额",
							mEtHighCostPaySetInput, "LimitAmount");
					regexps.add(bean1);
					boolean result = ElectronicControler.getInstance()
							.regexpDateAndAlert(regexps);
					if (result) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("quota", mEtHighCostPaySetInput);
						ElectronicControler.getInstance().getData(155, data);
					} else {
						return;
					}
				}

			}
		});
	}

	private void setUpFirstValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Unchecked casts: the opened-quota object must be a Map, and a missing dayMax or perMax
		// becomes the text "null".
		Map<String, Object> openedCardQuota = (Map<String, Object>) DataCenter
				.getInstance().getQueryEpayQuotaOpened();
		mHighCostPerDayOpened = openedCardQuota.get("dayMax") + "";
		mHighCostPerTimeOpened = openedCardQuota.get("perMax") + "";
		List<Map<String, Object>> mp = (List) DataCenter.getInstance()
				.getmLimitPrivate();
		String cost = null;
		// Scans every limit entry. If several have serviceId PB200 the last one wins; if none
		// does, cost stays null for getMoney.
		for (int i = 0; i < mp.size(); i++) {
			if ("PB200".equals((String) mp.get(i).get("serviceId"))) {
				cost = mp.get(i).get("amount") + "";
			}
		}
		mTvHighCostSet.setText(getMoney(cost));
	}

	/**
	 * Gives a random key to the step-two SipBox; mEtPageTwoCode is set only after step two has
	 * loaded.
	 */
	public void setRandomKeyForSetQota(String randomKey) {
		mEtPageTwoCode.setRandomKey_S(randomKey);

	}

}
