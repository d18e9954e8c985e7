/*
 * Shows the confirmation step of the limit change and collects the verification factors needed
 * before request 14 is sent through ProtocolControler. loadView copies the three amounts from
 * ProtocolModifySumFristView's static strings and hides every factor row. For phone login it then
 * shows the Smc and Otp entries named in the data's factorList. For card login it shows the
 * withdrawal password when actType is 119 or 110, and otherwise the expiry date and CVV2. The ok
 * button picks the submit path by the same login mode, and each path reads only the rows that are
 * visible.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 金钱签约——修改限额确认页面
 * 
 */
public class ProtocolModifySumSecondView extends ShowView implements
		View.OnClickListener {
	private static final String TAG = ProtocolModifySumSecondView.class
			.getSimpleName();

	/** 视图页面 **/
	private View view;

	private static ProtocolModifySumSecondView protocolModifySumSecondView;
	/** 资源工具类 **/
	private LayoutInflater inflater;
	/** 返回按钮 **/
	private Button btn_back;
	/** 确定 **/
	private Button btn_ok;
	/** 单笔限额 **/
	private TextView tv_per_sum;
	/** 每日累计限额 **/
	private TextView tv_day_sum;
	/** 自设每日累计限额 **/
	private TextView tv_self_sum;
	/** 获取短信验证码 **/
	private Button btn_get_smc;
	/** 上一步 **/
	private Button btn_last;
	/** 手机收取验证码 **/
	private SipBox sb_phone_code;
	/** 动态口令 **/
	private SipBox sb_command;
	/** 月 **/
	private EditText edt_month;
	/** 年 **/
	private EditText edt_year;
	/** cvv2 **/
	private SipBox sb_cvv2;
	/** 密码 **/
	private SipBox sb_password;
	/** 手机验证码提示 **/
	private TextView tv_phone_send;
	/**手机验证码**/
	private RelativeLayout rl_phone;
	/**动态口令**/
	private LinearLayout ll_command;
	/**日期**/
	private LinearLayout ll_date;
	/**cvv2**/
	private LinearLayout ll_cvv2;
	/**取款密码**/
	private LinearLayout ll_password;
	//计时器
	private int time;

	/**
	 * Request map shared between calls: cardModifySum assigns its finished map here, while
	 * phoneModifySum adds factor values and the token to whatever it already holds before sending
	 * it.
	 */
	public static Map params;

	private ProtocolModifySumSecondView() {
		super();
		this.inflater = LayoutInflater.from(Main.getInstance());
	}

	// 单例
	public static ProtocolModifySumSecondView getInstance() {
		if (protocolModifySumSecondView == null)
			protocolModifySumSecondView = new ProtocolModifySumSecondView();
		return protocolModifySumSecondView;
	}

	@Override
	public View loadView(Object data) {
		this.view = inflater.inflate(R.layout.phone_pro_modify_transum_second,
				null);

		this.tv_per_sum = (TextView) this.view.findViewById(R.id.per_sum);
		this.tv_day_sum = (TextView) this.view.findViewById(R.id.day_sum);
		this.tv_self_sum = (TextView) this.view.findViewById(R.id.self_sum);
		tv_phone_send = (TextView) this.view.findViewById(R.id.payment_phone_code_send);

		this.btn_back = (Button) this.view.findViewById(R.id.top_back);
		this.btn_back.setOnClickListener(this);

		this.btn_ok = (Button) this.view.findViewById(R.id.ok);
		this.btn_ok.setOnClickListener(this);

		this.btn_get_smc = (Button) this.view.findViewById(R.id.get_smc);
		this.btn_get_smc.setOnClickListener(this);

		this.btn_last = (Button) this.view.findViewById(R.id.last);
		this.btn_last.setOnClickListener(this);

		this.sb_phone_code = (SipBox) this.view.findViewById(R.id.edt_smc);
		sb_phone_code.setCipherType(0);

		this.sb_command = (SipBox) this.view.findViewById(R.id.command);
		sb_command.setCipherType(0);

		edt_month = (EditText) this.view.findViewById(R.id.month);
		edt_year = (EditText) this.view.findViewById(R.id.year);
		sb_cvv2 = (SipBox) this.view.findViewById(R.id.cvv2);
		sb_cvv2.setCipherType(0);
		sb_password=(SipBox) this.view.findViewById(R.id.password);
		sb_password.setCipherType(0);
		
		//页面设置
		rl_phone = (RelativeLayout) view.findViewById(R.id.rl_phone);
		ll_command = (LinearLayout) view.findViewById(R.id.ll_command);
		ll_date = (LinearLayout) view.findViewById(R.id.ll_date);
		ll_cvv2 = (LinearLayout) view.findViewById(R.id.ll_cvv2);
		ll_password = (LinearLayout) view.findViewById(R.id.ll_password);
		//data
		tv_per_sum
				.setText(getMoney(ProtocolModifySumFristView.getInstance().str_per_sum));
		// These values are the static strings set by the first step; str_self_sum is set only when
		// that page's next click got past its empty and zero checks.
		tv_day_sum
				.setText(getMoney(ProtocolModifySumFristView.getInstance().str_day_sum));
		tv_self_sum.setText(getMoney(ProtocolModifySumFristView.getInstance().str_self_sum));
		tv_phone_send.setVisibility(View.GONE);
		//设置界面页面隐藏
		rl_phone.setVisibility(View.GONE);
		// Every factor row starts hidden and only the rows the branch below needs are shown; the
		// submit methods rely on this visibility to decide which inputs to read.
		ll_command.setVisibility(View.GONE);
		ll_date.setVisibility(View.GONE);
		ll_cvv2.setVisibility(View.GONE);
		ll_password.setVisibility(View.GONE);
		if (DataCenter.getInstance().getProLogin() == 0) {
			Map<String, Object> serviceMap = (Map<String, Object>) data;
			// smcTrigerInterval is optional; when it is absent, time keeps its value from an
			// earlier load (0 on first use), and a non-numeric value makes Integer.parseInt throw.
			if(null != serviceMap.get("smcTrigerInterval"))
				time = Integer.parseInt(serviceMap.get("smcTrigerInterval").toString());
			// factorList is converted from a fastjson JSONArray into a list of maps, each holding
			// a field map; only the field's name is read, compared ignoring case, so "SMC" also
			// matches and other names show nothing.
			List<Object> serviceList = JSONUtil.jsonArray2List((JSONArray)serviceMap.get("factorList"));
			for (int i = 0; i < serviceList.size(); i++) {
				Map<String,Object> serviceMap2 = (Map<String, Object>) serviceList.get(i);
				Map<String,Object> fieldMap = (Map<String, Object>) serviceMap2.get("field");
				String name = fieldMap.get("name") + "";
				if("Smc".equalsIgnoreCase(name)){
					// 手机验证码
					rl_phone.setVisibility(View.VISIBLE);
					sb_phone_code.setSipDelegator(Main.getInstance());
					sb_phone_code.clearText();
					setSmcRules(sb_phone_code);
					btn_get_smc.setText("点击获取");
					sb_phone_code.setRandomKey_S(DataCenter.getInstance()
							.getmRandomKey());
				}
				if("Otp".equalsIgnoreCase(name)){
					//动态口令
					ll_command.setVisibility(View.VISIBLE);
					sb_command.clearText();
					sb_command.setSipDelegator(Main.getInstance());
					setOtpRules(sb_command);
					sb_command.setRandomKey_S(DataCenter.getInstance()
							.getmRandomKey());
				}
			}
		} else {
			// Any actType other than 119 or 110, including a missing one read as "null", falls
			// into the expiry date and CVV2 branch.
			String ActType = ((Map<String, Object>) DataCenter.getInstance().getmAPayCardVerify()).get("actType") + "";
			if ("119".equals(ActType)||"110".equals(ActType)) {
				// 取款密码
				ll_password.setVisibility(View.VISIBLE);
				sb_password.setSipDelegator(Main.getInstance());
				sb_password.clearText();
				setPassworddRulesCard(sb_password);
				sb_password.setRandomKey_S(DataCenter.getInstance()
						.getmRandomKey());
			} else {
				// 信用卡
				ll_date.setVisibility(View.VISIBLE);
				edt_month.setText("");
				edt_year.setText("");
				ll_cvv2.setVisibility(View.VISIBLE);
				sb_cvv2.setSipDelegator(Main.getInstance());
				setCvv2Rules(sb_cvv2);
				sb_cvv2.clearText();
				sb_cvv2.setRandomKey_S(DataCenter.getInstance()
						.getmRandomKey());
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(-1,
							null);
			break;
		case R.id.ok:
			// The same getProLogin value that loadView used picks the branch, so the rows checked
			// match the rows shown.
			if (DataCenter.getInstance().getProLogin() == 0) {
				// 手机
				phoneModifySum();
			} else {
				// 卡
				cardModifySum();
			}
			break;
		case R.id.get_smc:
			// time is in seconds: an interval of 60 gives TimeCount 60000 ms with 1000 ms ticks,
			// and the countdown starts on the button before the request is sent.
			TimeCount timer = new TimeCount(time * 1000, 1000L);
			timer.count(btn_get_smc);
			ProtocolControler.getInstance().getData(
					15,
					13);
			break;
		case R.id.last:
			// Previous step closes this view through Main, whereas top_back goes through the
			// controller with -1.
			Main.getInstance().finishView();
			break;
		default:
			break;
		}
	}

	/** 手机用户金钱签约修改限额接口 **/
	private void phoneModifySum() {

		Map<String, Object> resultData = new HashMap<String, Object>();
		ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
		boolean is;
		// Each visible factor is first checked for emptiness, to give its own prompt, then written
		// into params under Smc or Otp by setPassworldValues; a false result stops without
		// sending.
		if (rl_phone.getVisibility() == View.VISIBLE) {
			String pht = sb_phone_code.getText().toString().trim();
			if ("".equals(pht)) {
				showDialog("请输入短信中的手机交易码" , Main.getInstance());
				return;
			}
			if (!setPassworldValues(Main.getInstance(), sb_phone_code, params,
					"Smc")) {
				return;
			}
		}
		if (ll_command.getVisibility() == View.VISIBLE) {
			String usp = sb_command.getText().toString().trim();
			if ("".equals(usp)) {
				showDialog("请输入动态口令牌上的6位数字" , Main.getInstance());
				return;
			}
			 is = setPassworldValues(Main.getInstance(),
					sb_command, params, "Otp");
			if (!is) {
				return;
			}
		}
		// 请求参数
		params.put("token", DataCenter.getInstance().getToken());
		params.remove("_combinId");
		ProtocolControler.getInstance().getData(
				14, params);
	}

	/** 卡用户金钱签约修改限额接口 **/
	private void cardModifySum() {

		Map<String, Object> resultData = new HashMap<String, Object>();
		boolean is;
		ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
		// The withdrawal password goes into resultData under atmPassword only when its row is
		// visible.
		if (ll_password.getVisibility() == View.VISIBLE) {
			if ("".equals(sb_password.getText().toString().trim())) {
				showDialog("请输入银行卡取款密码（6位数字）" , Main.getInstance());
				return;
			}
			is = setPassworldValues(Main.getInstance(),
					sb_password, resultData, "atmPassword");
			if (!is) {
				return;
			}
		}

		// The CVV2 row is shown together with the date row, so its visibility marks the credit
		// card case.
		if (ll_cvv2.getVisibility() == View.VISIBLE) {
			String strMonth = edt_month.getText().toString().trim();
			String strYear = edt_year.getText().toString().trim();
			String strCVV2 = sb_cvv2.getText().toString().trim();
			if ("".equals(strMonth)) {
				showDialog("请输入信用卡有效期月份" , Main.getInstance());
				return;
			}
			if ("".equals(strYear)) {
				showDialog("请输入信用卡有效期年份" , Main.getInstance());
				return;
			}
			if ("".equals(strCVV2)) {
				showDialog("请输入信用卡签名栏末三位数字" , Main.getInstance());
				return;
			}
			boolean result;
			// Both parts use the zxf_two_number rule, with the month added to the list first, and
			// are checked before the CVV2 value is read out.
			RegexpBean bean3 = new RegexpBean("", strYear,
					"zxf_two_number");
			RegexpBean bean4 = new RegexpBean("", strMonth,
					"zxf_two_number");
			regexps.add(bean4);
			regexps.add(bean3);
			result = ProtocolControler.getInstance().regexpDateAndAlert(regexps);
			if (!result) {
				return;
			}
			is = setPassworldValues(Main.getInstance(), sb_cvv2, resultData,
					"cvv2Value");
			if (!is) {
				return;
			}
			String myear;
			
			// Single digits are left-padded with 0, and expDate is month then year: month 3 with
			// year 27 gives 0327.
			if(edt_year.getText().toString().length()<2){
				
				 myear = "0" +edt_year.getText().toString();
			}else{
				 myear = edt_year.getText().toString();
			}
			String mmounth;
			if(edt_month.getText().toString().length()<2){
				mmounth = "0" +edt_month.getText().toString();
			}else{
				mmounth = edt_month.getText().toString();
			}
			resultData.put("expDate", mmounth + myear);

		}
		
		// Common card fields come from DataCenter; agreementId uses + "", so a missing value
		// becomes "null", while the String casts pass null through.
		resultData.put("acctNo", DataCenter.getInstance()
				.getmAcctNoForProtocol());
		resultData.put("cardType",((Map<String, Object>) DataCenter.getInstance().getmAPayCardVerify()).get("actType") + "");
		resultData.put("merchantNo", (String) DataCenter.getInstance()
				.getProSignDetailInfo().get("bocNo"));
		resultData.put("agreementId", DataCenter.getInstance()
				.getProSignDetailInfo().get("agreementId")+"");
		resultData.put("holderMerId", (String) DataCenter.getInstance()
				.getProSignDetailInfo().get("holderMerId"));
		// The new limit is the value that passed validation on the first step.
		resultData.put("newDailyQuota", ProtocolModifySumFristView.str_self_sum);
		resultData.put("token", DataCenter.getInstance().getToken());
		
		// params and resultData are now the same object, so merchantName added here is also part
		// of the request sent below.
		this.params = resultData;
		this.params.put("merchantName", (String) DataCenter.getInstance()
				.getProSignDetailInfo().get("merchantName"));
		
		
		ProtocolControler.getInstance().getData(
				14, resultData);
	}
	
	// 发送手机验证码成功
	public void showPhoneCodeSuccess() {
		// Shows the notice with the login mobile number formatted by getPhoneNumber and the
		// current time value; with time 60 the user is told to retry after 60 seconds.
		tv_phone_send.setVisibility(View.VISIBLE);
		String str_phone_num = DataCenter.getInstance().getLoginInfo().get("mobile") + "";
		tv_phone_send.setText("\t已向您" + getPhoneNumber(str_phone_num)
				+ "手机发送手机交易码，若" + time + "秒内未收到短信，请点击重新获取。");
	}

}
