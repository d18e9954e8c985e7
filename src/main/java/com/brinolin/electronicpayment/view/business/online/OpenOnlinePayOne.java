/*
 * Builds the screens of a four-step flow that opens online payment on the user's cards and pays
 * the order fetched from DataCenter. Step one lists the cards and the protocol checkbox; its next
 * button sends the chosen cards as request 8. The account data that comes back builds step two,
 * where the daily quota and reserved message are sent as request 9. The reply to that builds step
 * three, where the token or SMS code goes out as request 10, and step four shows the result. One
 * shared instance keeps the selection, quotas, message and current view between these steps, so
 * each step depends on fields that the step before it set.
 */
package com.brinolin.electronicpayment.view.business.online;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.CardBiz;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.regex.DayQuotaTextWatcherLimit;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.widget.InnerScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通在线支付模块
 */
public class OpenOnlinePayOne extends ShowView {
	/**
	 * Single shared instance handed out by getInstance; all listeners below read and write its
	 * fields.
	 */
	private static OpenOnlinePayOne instance = null;
	/**
	 * Positions of the cards ticked on step one; static, so they outlive a rebuild of that screen
	 * and are re-applied by setUpFirstClicks, then cleared.
	 */
	private static List<Integer> selectedIndex = new ArrayList<Integer>();
	private static int cbIndex = -1;
	EditText customerDailyQuota;
	TextView MerchantNo;
	TextView goodsname;
	EditText leaveMag;
	CheckBox online_checkBox;
	TextView protocolshopidnum;
	TextView protocoladatemes;
	TextView order_amount;
	TextView merchant_name;
	private Map map = null;
	private List<CardBiz> mCardList = null; //accountNumber accountType nickname  cardId cardDescriptionCode
	private List<CardBiz> mCardScrollChecked;//选中的卡
	private List<View> mviews = new ArrayList<View>();
	private List<Map<String, Object>> openAndPayCardInfo;
	private Map<String, Object> payInfo = null;
	/**
	 * One entry per card in mCardList, in the same order as mviews; true means the card is ticked.
	 */
	private ArrayList<Boolean> flags = null;
	List<Map<String, Object>> list = null;
	String leaveMsgStr = "";
	/**
	 * Keeps the hint as it was when step one loaded; initialSetQuota uses it to choose between an
	 * editable message field and a read-only one.
	 */
	String firstLeaveMsgStr = "";
	private String bankDailyQuotaStr = ""; // 后台接口的银行每日限额
	private String bankSigleQuotaStr = "";// 后台接口的银行单笔限额
	private String customerDailyQuotaStr = "";// 自设每日累计限额
	Map mpAccout = null; // 记录开通返回的账户数据
	// 第三步确认按钮的点击事件
	private OnClickListener openOnlinePay3ComfirmStepListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the ids of the cards ticked on step one, the quota accepted on step two and
			// the reserved message, then the token or SMS values added by initialPhoneOrActiveMsg.
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < mCardScrollChecked.size(); i++) {
				list.add(mCardScrollChecked.get(i).getmAccountId() + "");
			}
			Map<String, Object> date = new HashMap<String, Object>();
			date.put("checkedAccts", list);
			date.put("quota", customerDailyQuotaStr + "");
			date.put("loginHint",	leaveMsgStr);
			// Only when every visible security field has been read does the message get stored in
			// the login map and request 10 go out with the remark id and text.
			if (initialPhoneOrActiveMsg(date)) {
				((Map<String, Object>) DataCenter.getInstance()
						.getmBpayOrderLogin()).put("loginHint",
						leaveMsgStr);
				date.put("remarkId", DataCenter.getInstance().getRemarks()
						.get("remarkId"));
				date.put("remark",DataCenter.getInstance().getRemarks().get("remark"));
				BusinessLoginControler.getInstanse().getData(10, date);
			}
		}
	};

	/**
	 * Goes back to step two by rebuilding it from the account data kept in mpAccout; that rebuild
	 * empties the quota field again.
	 */
	private OnClickListener openOnlinePay3BeforeStepListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BusinessClientActivity.getInstance().setView(
					open02LoadView(mpAccout));
		}
	};
	/**
	 * Length of the SMS countdown in seconds; showOtpOrSmc replaces the 60 with smcTrigerInterval
	 * when the server sends one.
	 */
	private int time = 60;
	Button btn_phone_confirm;
	/**
	 * Seconds left on the current countdown; count sets it to time and each tick lowers it.
	 */
	private int countTime;
	private TimeCount timer;
	private TextView tv_remark;;
	private int waitTime;
	Map<String, Object> combinId = null;
	LinearLayout layOtp;
	LinearLayout laySmc;
	SipBox phone_confirm_et;
	SipBox security_factor_et;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static OpenOnlinePayOne getInstance() {
		if (instance == null) {
			instance = new OpenOnlinePayOne();
		}
		return instance;
	}

	/**
	 * Returns the map built by the step-one next button; it is null until that button has passed
	 * its checks.
	 */
	public Map<String, Object> getOpenAndPayCardInfo() {
		return payInfo;
	}

	/**
	 * Countdown for the SMS code button. With count calling it with no button, mClickView stays
	 * null and btn_phone_confirm is updated.
	 */
	class TimeCount extends CountDownTimer {
		private Button mClickView = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void setView(View v) {
			mClickView = (Button) v;
		}

		@Override
		public void onFinish() {
			if (mClickView == null) {
				btn_phone_confirm.setClickable(true);
				btn_phone_confirm.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			} else {
				mClickView.setClickable(true);
				btn_phone_confirm.setBackgroundResource(R.drawable.smc_button);
				btn_phone_confirm.setText("重新获取");
			}
			// Resets the counter so a later count starts from the full interval.
			countTime = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The counter is lowered before it is shown, so with time 60 the label reads 59 first
			// and then goes down by one each second.
			countTime--;
			if (countTime >= 0) {
				if (mClickView == null) {
					btn_phone_confirm.setText(countTime + " 秒 ");
					btn_phone_confirm.setClickable(false);
				} else {
					mClickView.setText(countTime + " 秒 ");
					mClickView.setClickable(false);
				}

			}
		}
	}

	/**
	 * Builds step one. The card list must be filled before the rows are drawn and the rows must
	 * exist before their listeners are attached, because setUpFirstClicks looks them up by the ids
	 * 800 + i given in setUpFirstViews.
	 */
	@Override
	public View loadView(Object data) {
		// 获得在线支付服务预登陆的接口的订单（map）
		map = (Map) DataCenter.getInstance().getmEpayOrderPreLogin();
		m_View = null;
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
				.inflate(R.layout.dia_onlinepay_openandpay1, null);
		online_checkBox = (CheckBox) m_View
				.findViewById(R.id.check_online_protocol);
		// The data passed in is the list of card maps; it is kept so the step-two back button can
		// rebuild this screen from it.
		list = (List<Map<String, Object>>) data;
		initOrderInfo(map);// 显示订单数据
		// 获取上次登陆的信息
		Map mgetLoginHint = (Map) DataCenter.getInstance()
				.getmBpayOrderLogin();
		leaveMsgStr = (String) mgetLoginHint.get("loginHint");
		// The same hint is copied into both fields: leaveMsgStr may later take user input, while
		// this copy records whether a hint existed at load time.
		firstLeaveMsgStr = (String) mgetLoginHint.get("loginHint");
		getFirstValues();
		setUpFirstViews(m_View);
		setUpFirstClicks(m_View);
		changeScrollView();
		m_View.findViewById(R.id.next_step_opennetpay).setOnClickListener(
				openOnlinePay1StepListener);// 下一步按钮 添加点击事件
		((TextView) m_View.findViewById(R.id.reed_server_content))
				.setText("《中国银行手机银行支付服务协议》");
		m_View.findViewById(R.id.reed_server_content).setOnClickListener(
				openTheServerContent); //手机服务协议的监听
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		return m_View;
	}

	/**
	 * 在线支付服务开通和支付02界面
	 * @param data
	 * @return
	 */
	public View open02LoadView(Object data) {
		// Builds step two from the account data returned after step one. It needs
		// mCardScrollChecked from step one, and customerDailyQuota must be found before
		// initialSetQuota clears it.
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
				.inflate(R.layout.dia_onlinepay_openandpay2, null);
		map = (Map) DataCenter.getInstance().getmEpayOrderPreLogin(); // 获得在线支付服务预登陆的接口的订单（map）
		initOrderInfo(map);// 显示订单数据
		mpAccout = (Map) data; // 记录开通返回的账户数据
		// Both limits are turned into text by concatenation, so a missing key becomes the text
		// "null".
		bankDailyQuotaStr = "" + mpAccout.get("dayMax");
		bankSigleQuotaStr = "" + mpAccout.get("perMax");
		// 备注
		TextView tv_remarks = (TextView) m_View.findViewById(R.id.tv_remarks);
		tv_remarks.setText(((String) DataCenter.getInstance().getRemarks().get("remark"))+ "");
		customerDailyQuota = (EditText) m_View.findViewById(R.id.open_onlinepay_customerDailyQuota_et);
		customerDailyQuota.addTextChangedListener(new DayQuotaTextWatcherLimit(DataCenter.getInstance().getAct(), customerDailyQuota,14)); 
		initialSetQuota02(DataCenter.getInstance().getAct());
		initialSetQuota();
		changeScrollView();
		// 添加监听
		m_View.findViewById(R.id.comfirm_openonlinepay).setOnClickListener(
				openOnlinePay2ComfirmStepListener);
		m_View.findViewById(R.id.before_step_openonlinepay).setOnClickListener(
				openOnlinePay2BeforeStepListener);
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		return m_View;
	}

	/**
	 * 在线支付服务开通和在线支付确认界面
	 * @param randomKey
	 * @param data
	 * @return
	 */
	public View open03loadView(String randomKey, Object data) {
		// Builds step three. combinId must be set before showOtpOrSmc runs, because that method
		// reads the SMS interval and factor list from it.
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
				.inflate(R.layout.dia_onlinepay_openandpay3, null);
		map = (Map) DataCenter.getInstance().getmEpayOrderPreLogin(); // 获得在线支付服务预登陆的接口的订单（map）
		initOrderInfo(map);// 显示订单数据
		combinId=(Map<String, Object>) data;//记录03 所用的数据
		initialShowQuota();
		showRemark(); 
		showOtpOrSmc(randomKey);
		changeScrollView();
		m_View.findViewById(R.id.comfirm_openonlinepay).setOnClickListener(
				openOnlinePay3ComfirmStepListener);
		m_View.findViewById(R.id.before_openonlinepay).setOnClickListener(
				openOnlinePay3BeforeStepListener);
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		return m_View;
	}

	/**
	 * 04接口完成界面
	 * @param data
	 * @return
	 */
	public View open04loadView(Object data) {
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
				.inflate(R.layout.dia_onlinepay_openandpay4, null);
		// Reuses the order map kept from the earlier steps rather than reading DataCenter again.
		initOrderInfo(map);// 显示订单数据
		showRemark(); 
		initialShowQuota();
		//完成按钮
		m_View.findViewById(R.id.openonline_complete).setOnClickListener(
				null);
		m_View.findViewById(R.id.login_close).setOnClickListener(
				OnlinePay.getInstance().closePayClick);
		return m_View;
	}
	
	/**
	 * @category【动态口令、手机验证码显示方法】
	 * @param randomKey 动态口令加密因子 
	 */
	private void showOtpOrSmc( String randomKey) {
		// Both rows are kept in fields because initialPhoneOrActiveMsg later checks their
		// visibility to decide which values to read.
		layOtp = (LinearLayout) m_View
				.findViewById(R.id.dtkl);
		laySmc = (LinearLayout) m_View.findViewById(R.id.sjyzm);
		List<Map<String, Object>> factorList01 = null;
		// Only a non-empty interval replaces the default; the value must parse as an integer or
		// parseInt throws.
		if (!Utils.isObjectEmpty(((String) combinId
				.get("smcTrigerInterval")))) {
			time = Integer
					.parseInt((String) combinId.get("smcTrigerInterval"));
		}
		// Each factor entry holds a "field" map whose "name" picks the row to show; names other
		// than Smc and Otp are skipped, and both rows can be shown.
		factorList01 = (List<Map<String, Object>>) combinId.get("factorList");
		for (int i = 0; i < factorList01.size(); i++) {
			Map<String, String> safeMap = (Map<String, String>) factorList01.get(i).get("field");
			if (safeMap.get("name").equals("Smc")) {
				laySmc.setVisibility(View.VISIBLE);
				phone_confirm_et = (SipBox) m_View.findViewById(R.id.et_phone_confirm);
				// Each secure input box gets cipher type 0, the current activity as its delegate,
				// its rules and the random key passed in for this step.
				phone_confirm_et.setCipherType(0);
				phone_confirm_et.setSipDelegator((CFCASipDelegator) DataCenter.getInstance().getAct());
				setSmcRules(phone_confirm_et);
				phone_confirm_et.setRandomKey_S(randomKey);
				btn_phone_confirm = (Button) m_View
						.findViewById(R.id.btn_phone_confirm);
				btn_phone_confirm.setOnClickListener(getPhoneConFirmmessage); //获取短信验证码
			} else if (safeMap.get("name").equals("Otp")) {
				layOtp.setVisibility(View.VISIBLE);
				security_factor_et = (SipBox) m_View
						.findViewById(R.id.et_security_factor);
				security_factor_et.setCipherType(0);
				security_factor_et.setSipDelegator((CFCASipDelegator) DataCenter
						.getInstance().getAct());
				setOtpRules(security_factor_et);
				security_factor_et.setRandomKey_S(randomKey);
			}
		}
	}
	/**
	 * @category【得到用户输入短信密码和动态口令】
	 * @param date 
	 * @return false或者true 
	 */
	private boolean initialPhoneOrActiveMsg(Map<String, Object> date) {
		if (date==null) {
			date=new HashMap<String, Object>();
		}
		// The token field is checked before the SMS field. An empty or unreadable visible field
		// returns false; true comes once every visible field is filled and read. With no field
		// visible it returns false.
		if (layOtp.getVisibility() == View.VISIBLE) {
			String otpStr = security_factor_et.getText().toString();
			if (Utils.isObjectEmpty(otpStr)) {
				showDialog("请输入动态口令牌上的6位数字",
						DataCenter.getInstance().getAct());
				return false;
			}
			if(!setPassworldValues(DataCenter.getInstance().getAct(),security_factor_et,date,"Otp")){
				return false;
			}
		}
		if (laySmc.getVisibility() == View.VISIBLE) {
			String smcStr = phone_confirm_et.getText().toString().trim();
			if (Utils.isObjectEmpty(smcStr)) {
				showDialog("请输入短信中的手机交易码",
						DataCenter.getInstance().getAct());
				return false;
			}
			if(!setPassworldValues(DataCenter.getInstance().getAct(),phone_confirm_et,date,"Smc")){
				return false;
			}
		}
		// Reached only when no visible field failed above.
		return layOtp.getVisibility() == View.VISIBLE || laySmc.getVisibility() == View.VISIBLE;
	}

	/**
	 * @category【手机验证码倒计时】
	 */
	private void count(Object... params) {
		// The counter starts at the full interval for every new countdown.
		countTime = time;
		// Any running countdown is cancelled first, so two timers never update the button at the
		// same time.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Runs for time seconds and ticks once a second; with time 60 that is 60000 ms.
		timer = new TimeCount(time * 1000, 1000);
		// Called with no arguments, params is an empty array rather than null, so the size check
		// keeps mClickView unset and the timer uses btn_phone_confirm.
		if (params != null) {
			int size = params.length;
			if (size > 0) {
				timer.setView((Button) params[0]);
			}
		}
		timer.start();
	}

	/**
	 * 协议对话框  取消按钮
	 */
	public void creatDialogForOnlineProtocol(Activity act) {
		Map<String, Object> result = (Map<String, Object>) DataCenter
				.getInstance().getmBpayOrderLogin();
		// The current screen is pushed onto mFramViews; each of the three protocol buttons pops it
		// back, so every push is matched by one pop.
		View v = m_View;
		// 用于关闭二级的view时判断是否需要返回上一级的view
		if (mFramViews == null) {
			mFramViews = new ArrayList<View>();
		}
		mFramViews.add(v);
		m_View = getViewFormXML(act, R.layout.dia_onlinepay_server);
		((TextView) m_View.findViewById(R.id.jia_name))
				.setText(result.get("name") + "");

		((TextView) m_View.findViewById(R.id.server_title)).setText(
				R.string.onlinepay_server);
		((TextView) m_View.findViewById(R.id.server_content))
				.setText(R.string.phone_content);
		initOnlineProtocolListener();
		BusinessClientActivity.getInstance().setView(m_View);
	}

	private void initOnlineProtocolListener() {
		m_View.findViewById(R.id.login_close).setOnClickListener(backClick); // 取消
		// 关闭协议界面 同意按钮
		m_View.findViewById(R.id.btn_onlinepay_agree).setOnClickListener(
				agreebackOnlineClick);
		m_View.findViewById(R.id.btn_onlinepay_noagree).setOnClickListener(
				disagreebackOnlineClick);
	}

	/**
	 * Returns to the pushed screen and leaves the checkbox as it was.
	 */
	public OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			m_View = mFramViews.remove(mFramViews.size() - 1);
			BusinessClientActivity.getInstance().setView(m_View);
		}
	};
	/**
	 * Returns to step one with the protocol checkbox ticked; the checkbox belongs to the restored
	 * view, so the change shows there.
	 */
	public OnClickListener agreebackOnlineClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			m_View = mFramViews.remove(mFramViews.size() - 1); // 退到开通服务界面
			// checkbox选中
			online_checkBox.setChecked(true);
			BusinessClientActivity.getInstance().setView(m_View);
		}
	};
	/**
	 * Returns to step one with the protocol checkbox cleared, which blocks the next button.
	 */
	public OnClickListener disagreebackOnlineClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			m_View = mFramViews.remove(mFramViews.size() - 1); // 退到开通服务界面
			// checkbox取消
			online_checkBox.setChecked(false);
			BusinessClientActivity.getInstance().setView(m_View);
		}
	};

	/**
	 * True when step two showed the editable message field because no hint existed when step one
	 * loaded.
	 */
	private boolean isYourLeaveMSG = false;// 是否是用户自设留言

	/**
	 * 根据 accountType 筛选可用的卡
	 */
	private void getValues() {
		// Builds mCardList again from list, skipping cards with an empty number or the text
		// "null".
		mCardList = new ArrayList<CardBiz>();
		for (int i = 0; i < list.size(); i++) {
			CardBiz biz = new CardBiz();
			Map<String, Object> mymap = (Map<String, Object>) list.get(i);
			String cardNumber = (String) mymap.get("accountNumber");
			if (Utils.isObjectEmpty(cardNumber)
					|| "null".equals(cardNumber)) {
				continue;
			}
			biz.setmCardNumber((String) mymap.get("accountNumber"));
			biz.setmAaccountType((String) mymap.get("accountType"));
			biz.setmNickName((String) mymap.get("nickName"));
			biz.setmCardDescriptionCode((String) mymap.get("cardDescriptionCode"));
			biz.setmAccountId("" + (Integer) mymap.get("accountId"));
			getCardNumber((String) mymap.get("accountNumber"));
			// A card is kept only when its account type, parsed as an integer, is one of these
			// codes; a type that does not parse throws.
			final int[] in = { 103, 104, 106, 107, 108, 109, 119 };
			for (int j = 0; j < in.length; j++) {
				if (Integer.valueOf(biz.getmAaccountType()) == in[j]) {
					mCardList.add(biz);
					break;
				}
			}
		}
	}

	/**
	 * Lists the ticked cards as rows of card name, tab and card number, with ids 100 + i.
	 */
	private void initialSetQuota02(Activity act) {
		LinearLayout mCardScroll = (LinearLayout) m_View
				.findViewById(R.id.ll_onlinepayopened_cardcontiner);
		mCardScroll.removeAllViews();
		for (int i = 0; i < mCardScrollChecked.size(); i++) {
			CardBiz biz = mCardScrollChecked.get(i);
			TextView text = (TextView) getViewFormXML(act,
					R.layout.cardlist_item_business_open);
			// The ids start at 100, so they do not clash with the step-one row ids, which start at
			// 800.
			text.setId(i + 100);
			if (biz.getmCardDescriptionCode() == null) {
				biz.setmCardDescriptionCode("");
			}
			String tvText = getCardName(biz.getmAaccountType()) + "\t"
					+ getCardNumber(biz.getmCardNumber());
			text.setText(tvText);
			mCardScroll.addView(text);
		}
	}

	private void initialSetQuota() {
		// With no earlier hint the user must type a reserved message, up to 60 characters;
		// otherwise the earlier hint is shown read-only.
		if (Utils.isObjectEmpty(firstLeaveMsgStr)
				&& !"null".equals(firstLeaveMsgStr)) {
			((LinearLayout) m_View.findViewById(R.id.layout_no_loginHint))
					.setVisibility(View.VISIBLE);
			leaveMag = (EditText) m_View
					.findViewById(R.id.open_onlinepay_leavemsg_et);
			leaveMag.addTextChangedListener(new TextWatcherLimit(DataCenter
					.getInstance().getAct(), leaveMag, 60));
			leaveMag.setText(leaveMsgStr);
			isYourLeaveMSG = true;
		} else {
			isYourLeaveMSG = false;
			((LinearLayout) m_View.findViewById(R.id.layout_is_loginHint))
					.setVisibility(View.VISIBLE);
			((TextView) m_View.findViewById(R.id.is_loginHint))
					.setText(leaveMsgStr);
		}

		((TextView) m_View.findViewById(R.id.open_onlinepay_bankDailyQuota_tv))
				.setText(getMoney(bankDailyQuotaStr));
		((TextView) m_View
				.findViewById(R.id.open_onlinepay_bankSingleQuota_tv))
				.setText(getMoney(bankSigleQuotaStr));
		// The quota field is emptied each time step two is built, so going back from step three
		// means typing it again.
		customerDailyQuota.setText("");
	}

	/**
	 * Summary used by steps three and four: the chosen cards, the quota and message accepted on
	 * step two, and the bank limits.
	 */
	private void initialShowQuota() {
		initialSetQuota02(DataCenter.getInstance().getAct());
		((TextView) m_View
				.findViewById(R.id.openonlinepay_custdailyquota))
				.setText(getMoney(customerDailyQuotaStr));
		m_View.findViewById(R.id.business_leave_message).setVisibility(
				View.VISIBLE);
		((TextView) m_View.findViewById(R.id.openonlinepay_leavemsg_tv))
				.setText(leaveMsgStr);
		((TextView) m_View
				.findViewById(R.id.open_onlinepay_bankDailyQuota_tv))
				.setText(getMoney(bankDailyQuotaStr));
		((TextView) m_View
				.findViewById(R.id.open_onlinepay_bankSingleQuota_tv))
				.setText(getMoney(bankSigleQuotaStr));
	}

	/**
	 * 进入页面之前查询的订单
	 */
	private void initOrderInfo(Map<String, Object> mpOrder) {
		protocolshopidnum = (TextView) m_View
				.findViewById(R.id.protocolshopidnum);
		protocoladatemes = (TextView) m_View
				.findViewById(R.id.protocoladatemes);
		goodsname = (TextView) m_View.findViewById(R.id.goods_datial);
		order_amount = (TextView) m_View.findViewById(R.id.order_amount);
		merchant_name = (TextView) m_View.findViewById(R.id.merchant_name);
		// Concatenation turns a missing PlanNumber into the text "null", which is why that text is
		// checked along with empty; only a real plan number shows the instalment row.
		planNumber = mpOrder.get("PlanNumber") + "";
		if (!Utils.isObjectEmpty(planNumber) && !"null".equals(planNumber)) {
			((LinearLayout) m_View.findViewById(R.id.fenqi_qishu_visibal))
					.setVisibility(View.VISIBLE);
			((TextView) m_View.findViewById(R.id.fenqi_qishu)).setText(mpOrder
					.get("PlanNumber") + "");
		}
		// OrderNo and CurCode are read with toString, so both must be present in the order map.
		orderNumber = mpOrder.get("OrderNo").toString(); // 商户订单号
		protocolshopidnum.setText(orderNumber);
		protocoladatemes.setText(formatDate((String) mpOrder.get("OrderTime")));
		goodsname.setText(mpOrder.get("OrderNote") + "");
		accout_payAmout = mpOrder.get("OrderAmount") + ""; // orderAmount 订单金额
		accout_payAmout = getMoney(accout_payAmout);
		// Currency code 001 is shown as 人民币, then the amount, then 元; any other code shows the
		// amount followed by the text from getCurCode.
		if ("001".equals(mpOrder.get("CurCode").toString())) {
			String text = "人民币" + accout_payAmout + "元";
			order_amount.setText(formatCurCodeAndMoney(text));
		} else {
			String curCode = getCurCode(mpOrder.get("CurCode").toString());
			String text = accout_payAmout + curCode;
			order_amount.setText(formatCurCodeAndMoney(text));
		}

		merchant_name.setText(mpOrder.get("MerchantName") + "");
	}

	/**
	 * Unlike getValues, this keeps every card in list with no filter on account type.
	 */
	private void getFirstValues() {
		mCardList = new ArrayList<CardBiz>();
		for (int i = 0; i < list.size(); i++) {
			CardBiz biz = new CardBiz();
			Map<String, Object> mymap = (Map<String, Object>) list.get(i);
			biz.setmCardNumber((String) mymap.get("accountNumber"));
			biz.setmAaccountType((String) mymap.get("accountType"));
			biz.setmNickName((String) mymap.get("nickName"));
			biz.setmCardDescriptionCode((String) mymap
					.get("cardDescriptionCode"));
			// accountId must be present, since toString is called on it.
			biz.setmAccountId(mymap.get("accountId").toString() + "");
			mCardList.add(biz);
		}
	}

	/**
	 * 设置第一次登陆的界面数据
	 * 
	 * @param v 加载UI
	 */
	private void setUpFirstViews(View v) {
		// Each card row gets the id 800 + i, which setUpFirstClicks and the card listener use to
		// find it again; a transparent spacer 5 pixels high follows each row.
		LinearLayout mCardScroll = (LinearLayout) v
				.findViewById(R.id.ll_onlinepayopened_cardcontiner);
		mCardScroll.removeAllViews();
		for (int i = 0; i < mCardList.size(); i++) {
			CardBiz biz = mCardList.get(i);
			RelativeLayout scrollview = (RelativeLayout) getViewFormXML(
					DataCenter.getInstance().getAct(),
					R.layout.business_cardview_item);
			TextView tv = new TextView(DataCenter.getInstance()
					.getAct());
			tv.setHeight(5);
			tv.setBackgroundColor(0);
			scrollview.setId(i + 800);
			((TextView) scrollview.findViewById(R.id.cardtype))
					.setText(getCardName(biz.getmAaccountType()));
			((TextView) scrollview.findViewById(R.id.cardNumber))
					.setText(getCardNumber(biz.getmCardNumber()));
			mCardScroll.addView(scrollview);
			mCardScroll.addView(tv);
		}
	}

	/**
	 * 设置第一次登陆的界面响应事件
	 * 
	 * @param v
	 */
	private void setUpFirstClicks(View v) {
		// flags and mviews are rebuilt in step with mCardList, so index i means the same card in
		// all three lists.
		mviews.clear();
		flags = new ArrayList<Boolean>();
		mCardScrollChecked = new ArrayList<CardBiz>();
		for (int i = 0; i < mCardList.size(); i++) {
			flags.add(false);
			View view = v.findViewById(i + 800);
			view.setOnClickListener(onlinepayopenCardOnclickListener);
			mviews.add(view);// 将所有的点击的控件放入list集合中
		}

		// A non-empty selectedIndex means this screen is being rebuilt after the user left it, so
		// the earlier picks are shown again and the protocol counts as accepted.
		if (selectedIndex.isEmpty())
			return;
		else {
			for (int i = 0; i < selectedIndex.size(); i++) {
				mviews.get(selectedIndex.get(i)).findViewById(R.id.iv_card_checked)
						.setVisibility(View.VISIBLE);
				mviews.get(selectedIndex.get(i)).findViewById(
						selectedIndex.get(i) + 800).setBackgroundResource(
						R.drawable.bg_for_listview_item_half_black);
				flags.set(selectedIndex.get(i), true);
			}
			online_checkBox.setChecked(true);
			// Cleared once re-applied, so the restored picks are only shown on this one rebuild.
			selectedIndex.clear();
		}

	}

	/**
	 * Toggles the tapped card. The row whose id matches the clicked view is found by scanning
	 * mviews; its tick mark, background and flag are flipped together.
	 */
	private android.view.View.OnClickListener onlinepayopenCardOnclickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < mCardList.size(); i++){
				if (mviews.get(i).getId() == v.getId()) {
					if (flags.get(i)) {// 选中反注册
						mviews.get(i).findViewById(R.id.iv_card_checked)
								.setVisibility(View.INVISIBLE);
						mviews.get(i).findViewById(i + 800).setBackgroundResource(
								R.drawable.bg_for_listview_item_write);
						flags.set(i, false);
						// The Integer cast makes remove drop the value i rather than the entry at
						// position i.
						selectedIndex.remove((Integer) i);
					} else {// 选中注册
						mviews.get(i).findViewById(R.id.iv_card_checked)
								.setVisibility(View.VISIBLE);
						mviews.get(i).findViewById(i + 800).setBackgroundResource(
								R.drawable.bg_for_listview_item_half_black);
						flags.set(i, true);
						selectedIndex.add(i);
					}
				}
			}
					

		}
	};
	/**
	 * Gives the inner scroll view a reference to the outer scroll view of the same layout.
	 */
	private void changeScrollView() {
		// 改变此页面
		InnerScrollView inner = (InnerScrollView) m_View
				.findViewById(R.id.innerScrollView);
		ScrollView outer = (ScrollView) m_View
				.findViewById(R.id.outerScrollView);
		inner.outerScrollView = outer;
	}

	/**
	 * Shows the remark row with the remark text from DataCenter.
	 */
	private void showRemark() {
		m_View.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
		tv_remark = (TextView) m_View.findViewById(R.id.tv_memorandum);
		tv_remark.setText(((String) DataCenter.getInstance().getRemarks().get("remark")) + "");
	}

	// 在线支付开通中02中的确认按钮
	 private OnClickListener openOnlinePay2ComfirmStepListener = new
	 OnClickListener() {
	 @Override
	 public void onClick(View v) {
		ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
		LinearLayout lLayout = (LinearLayout) m_View
				.findViewById(R.id.layout_no_loginHint);
		// The message is only read and checked when its editable field is shown; it must be
		// non-blank and is checked with the zxf_special_char rule.
		if (lLayout.getVisibility() == View.VISIBLE) {
			leaveMsgStr = leaveMag.getText().toString();
			if (leaveMsgStr == null || leaveMsgStr.trim().equals("")) {
				showDialog("请输入预留信息", DataCenter.getInstance().getAct());
				return;
			}
			RegexpBean leaveMsgBean = new RegexpBean("", leaveMsgStr,"zxf_special_char");
			regexps.add(leaveMsgBean);
		}
		// Empty input and the exact text "0" are rejected with a dialog, and "0" also clears the
		// field; anything else goes to the LimitAmount rule.
		customerDailyQuotaStr = customerDailyQuota.getText().toString().trim();
		if (customerDailyQuotaStr.length() < 1) {
			showDialog("请输入自设每日累计限额", DataCenter.getInstance().getAct());
		} else if ("0".equals(customerDailyQuotaStr)) {
			showDialog("自设每日累计限额不能为0，请重新输入", DataCenter.getInstance()
					.getAct());
			customerDailyQuota.setText("");
		} else {
			RegexpBean quotaBean = new RegexpBean("自设每日累计限额",customerDailyQuotaStr, "LimitAmount");
			regexps.add(quotaBean);
			if (regexpDateAndAlert(regexps, DataCenter.getInstance().getAct())) {
				// Compared as numbers against the bank's daily limit: with a limit of 5000, an
				// entry of 6000 is refused and the field is cleared, while 3000 goes on.
				if (Double.valueOf(customerDailyQuotaStr) > Double.valueOf(bankDailyQuotaStr)) {
					showDialog("自设每日累计限额超过可设置的最高限额",
							DataCenter.getInstance().getAct());
					customerDailyQuota.setText("");
				} else {
					// The accepted message is handed to OnlinePay, then request 9 is sent with the
					// quota text.
					OnlinePay.getInstance().setLoginHint(
							leaveMsgStr);
					BusinessLoginControler.getInstanse().getData(9,
							customerDailyQuotaStr);
				}
			}
		}
	 }};
	/**
     * 在线支付开通中02中的上一步的按钮
     */
	private OnClickListener openOnlinePay2BeforeStepListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new list is set before the rebuild; setUpFirstClicks then restores the earlier
			// picks from selectedIndex.
			mviews = new ArrayList<View>();
			BusinessClientActivity.getInstance().setView(loadView(list));
		}
	};
	
	/*开通服务协议按钮点击事件*/
	private OnClickListener openTheServerContent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			creatDialogForOnlineProtocol(
					DataCenter.getInstance().getAct());// 显示协议
		}
	};
	
	// 下一步按钮监听事件 下一步跳转
	private OnClickListener openOnlinePay1StepListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is sent unless the protocol box is ticked and at least one card is chosen.
			if (online_checkBox.isChecked()) {
				// 获取选中的卡片List
				mCardScrollChecked = new ArrayList<CardBiz>();
				mCardScrollChecked.clear();
				for (int i = 0; i < flags.size(); i++) {
					if (flags.get(i) == true) {
						CardBiz biz = mCardList.get(i);
						mCardScrollChecked.add(biz);
					}
				}
				// 拿到选中信息传递到后台
				openAndPayCardInfo = new ArrayList<Map<String, Object>>();
				payInfo = new HashMap<String, Object>();
				int cards = mCardScrollChecked.size();
				if (cards < 1) {
					showDialog("请选择需开通支付功能的银行卡", DataCenter.getInstance()
							.getAct());
					return;
				}
				for (int i = 0; i < cards; i++) {// 这里传递下一步需要的卡的信息
					CardBiz biz = mCardScrollChecked.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("accountNumber", biz.getmCardNumber());
					map.put("accountType", biz.getmAaccountType());
					map.put("nickname", biz.getmNickName());
					map.put("cardDescriptionCode" , biz.getmCardDescriptionCode());
					map.put("accountId", biz.getmAccountId());
					openAndPayCardInfo.add(map);
				}
				// The card maps and the message go both into payInfo and into the login map in
				// DataCenter, and request 8 carries the card maps.
				payInfo.put("payActList", openAndPayCardInfo);
				payInfo.put("loginHint", leaveMsgStr);
				((Map<String, Object>) DataCenter.getInstance()
						.getmBpayOrderLogin()).putAll(payInfo);
				BusinessLoginControler.getInstanse().getData(8,
						openAndPayCardInfo);
			} else {
				showDialog("请仔细阅读协议并勾选同意协议", DataCenter.getInstance()
						.getAct());
				return;
			}
		}
	};
	public View.OnClickListener getPhoneConFirmmessage = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Map<String, Object> date = new HashMap<String, Object>();
			// Starts the countdown on btn_phone_confirm; the map built above is not passed on.
			count();
		}
	};
	private String planNumber = "";
	String accout_type = "";
	String accout_payAmout = "";
	String orderNumber = "12345";
}
