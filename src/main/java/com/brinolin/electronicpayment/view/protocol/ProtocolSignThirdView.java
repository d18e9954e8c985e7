/*
 * Shows the confirmation step of signing and collects the extra security codes the server asks
 * for. loadView hides the SMS row, the token row and the send notice, then reveals each one named
 * in the factorList of DataCenter's security factor map, preparing its SipBox with rules and the
 * shared random key. The summary is read from ProtocolSignSecondView's params map. sign() extends
 * that map with the entered codes and the customer's identity data before calling
 * ProtocolControler.getData(20, params). The SMS button starts a countdown and requests a code,
 * and showPhoneCodeSuccess is public so the result can be reported back.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.List;
import java.util.Map;

/**
 * 签约业务第三步
 */
public class ProtocolSignThirdView extends ShowView implements View.OnClickListener {

	private final static String TAG = ProtocolSignThirdView.class
			.getSimpleName();
	private static ProtocolSignThirdView protocolSignThirdView;
	private View view;
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	/** 姓名 */
	private TextView tv_name;
	/** 商户名称 **/
	private TextView tv_business_name;
	/** 商户编号 **/
	private TextView tv_business_id;
	/** 签约卡号 **/
	private TextView tv_sign_card;
	/** 单笔限额 **/
	private TextView tv_per_day;
	/** 单日累计限额 ***/
	private TextView tv_day_sum;
	/** 自设单日累计限额 ***/
	private TextView tv_self_sum;
	/** 动态口令输入框 ***/
	private SipBox sb_command;
	/** 短信验证码输入框 **/
	private SipBox sb_phone;
	/** 短信发送提示 **/
	private TextView tv_phone_send;
	/** 短信按钮 **/
	private Button btn_phone;
	/** 上一步 **/
	private Button btn_last;
	/** 确认按钮 **/
	private Button btn_ok;
	/** 返回键 **/
	private Button btn_back;
	/**
	 * Points at ProtocolSignSecondView's params map rather than a copy, so entries written here
	 * are visible to that view and to the fourth step.
	 */
	public Map<String, Object> params;
	private LinearLayout ll_command;
	private RelativeLayout rl_phone;
	/** 倒计时器 **/
	private TimeCount timer;
	/** 短信倒计时时间 */
	private int time;

	private ProtocolSignThirdView() {

	}

	public static ProtocolSignThirdView getInstance() {
		if (protocolSignThirdView == null) {
			protocolSignThirdView = new ProtocolSignThirdView();
		}
		return protocolSignThirdView;
	}

	@Override
	public View loadView(Object transaction) {
		view = inflater.inflate(R.layout.phone_pro_sign_business_third, null);
		tv_name = (TextView) view.findViewById(R.id.name);
		tv_business_name = (TextView) view.findViewById(R.id.business_name);
		tv_business_id = (TextView) view.findViewById(R.id.business_id);
		tv_sign_card = (TextView) view.findViewById(R.id.sign_card);
		tv_per_day = (TextView) view.findViewById(R.id.per_sum);
		tv_day_sum = (TextView) view.findViewById(R.id.day_sum);
		tv_self_sum = (TextView) view.findViewById(R.id.self_sum);
		tv_phone_send = (TextView) view
				.findViewById(R.id.payment_phone_code_send);
		sb_command = (SipBox) view.findViewById(R.id.command);
		sb_command.setCipherType(0);
		sb_phone = (SipBox) view.findViewById(R.id.edt_smc);
		sb_phone.setCipherType(0);
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_back.setOnClickListener(this);
		btn_last = (Button) view.findViewById(R.id.last);
		btn_last.setOnClickListener(this);
		btn_ok = (Button) view.findViewById(R.id.ok);
		btn_ok.setOnClickListener(this);
		btn_phone = (Button) view.findViewById(R.id.get_smc);
		btn_phone.setOnClickListener(this);
		rl_phone = (RelativeLayout) view.findViewById(R.id.rl_phone);
		ll_command = (LinearLayout) view.findViewById(R.id.ll_command);
		// All optional rows start hidden, so only the factors named in this load's factorList
		// appear.
		tv_phone_send.setVisibility(View.GONE);
		rl_phone.setVisibility(View.GONE);
		ll_command.setVisibility(View.GONE);
		Map map = DataCenter.getInstance()
				.getSecurityFactorMap();
		if (map.get("smcTrigerInterval") != null) {
			time = Integer.parseInt(map.get("smcTrigerInterval") + "");
		}
		List list = JSONUtil.jsonArray2List((JSONArray) map.get("factorList"));
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map2 = (Map<String, Object>) list.get(i);
			Map<String, Object> field = (Map<String, Object>) map2.get("field");
			String name = field.get("name") + "";
			// Factor names are matched ignoring case; a factor with any other name shows nothing.
			if ("Smc".equalsIgnoreCase(name)) {
				rl_phone.setVisibility(View.VISIBLE);
				sb_phone.clearText();
				sb_phone.setSipDelegator(Main.getInstance());
				setSmcRules(sb_phone);
				sb_phone.setRandomKey_S(DataCenter.getInstance()
						.getmRandomKey());
				// A countdown left over from a previous load is stopped and the button label is
				// restored, so the user can request a new code at once.
				if (timer != null) {
					timer.cancel();
				}
				btn_phone.setText("点击获取");
				btn_phone.setBackgroundResource(R.drawable.smc_button);
			}
			if ("Otp".equalsIgnoreCase(name)) {
				ll_command.setVisibility(View.VISIBLE);
				sb_command.clearText();
				sb_command.setSipDelegator(Main.getInstance());
				setOtpRules(sb_command);
				sb_command.setRandomKey_S(DataCenter.getInstance()
						.getmRandomKey());
			}
		}
		// Assigned after the factor loop; sign() reads the same map again directly from
		// ProtocolSignSecondView.
		params = ProtocolSignSecondView.getInstance().params;

		tv_name.setText(DataCenter.getInstance().getSecurityFactorMap()
				.get("userName")
				+ "");
		tv_business_name.setText(params.get("cnName") + "");
		tv_business_id.setText(params.get("holderMerId") + "");
		tv_sign_card.setText(getCardName(params.get("accountType") + "")
				+ getCardNumber(params.get("accountNumber") + ""));
		tv_per_day.setText(getMoney(params.get("singleQuota") + ""));
		tv_day_sum.setText(getMoney(params.get("dayQuota") + ""));
		tv_self_sum.setText(getMoney(params.get("inputQuota") + ""));
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(-1, null);
			break;
		case R.id.get_smc:
			// The duration is time converted to milliseconds, with one-second ticks; e.g. an
			// interval of 60 gives a 60000 ms countdown shown on btn_phone.
			timer = new TimeCount((time * 1000), 1000L);
			timer.count(btn_phone);
			ProtocolControler.getInstance().getData(15, 19);
			break;
		case R.id.last:
			Main.getInstance().finishView();
			break;
		case R.id.ok:
			sign();
			break;
		}

	}

	/**
	 * 签约
	 */
	private void sign() {
		Map<String, Object> params = ProtocolSignSecondView.getInstance().params;
		// Visibility decides which codes are required: a hidden row is skipped, so only the
		// factors revealed in loadView are checked.
		if (rl_phone.getVisibility() == View.VISIBLE) {
			// 校验短信验证码数据
			boolean isp = setPassworldValues(Main.getInstance(), sb_phone,
					params, "Smc");
			if (!isp) {
				return;
			}
		}
		if (ll_command.getVisibility() == View.VISIBLE) {
			// The token box is checked for emptiness before setPassworldValues is called; a false
			// result from either check ends sign() with nothing sent.
			String strSec = sb_command.getText().toString();
			if ("".equals(strSec)) {
				showDialog("请输入动态口令牌上的6位数字", Main.getInstance());
				return;
			}
			// 动态口令数据
			boolean isc = setPassworldValues(Main.getInstance(), sb_command,
					params, "Otp");
			if (!isc) {
				return;
			}
		}
		// _combinId is dropped before sending, and the identity number, identity type and user
		// name are each appended to an empty string, so a missing value is sent as the text null.
		params.remove("_combinId");
		params.put("devicePrint", "");
		params.put("mobile", DataCenter.getInstance().getSecurityFactorMap()
				.get("mobile"));
		params.put("devicePrint", "");
		params.put("identityNumber", DataCenter.getInstance()
				.getSecurityFactorMap().get("identityNumber")
				+ "");
		params.put("identityType",
				DataCenter.getInstance().getSecurityFactorMap()
						.get("identityType")
						+ "");
		params.put("userName",
				DataCenter.getInstance().getSecurityFactorMap().get("userName")
						+ "");
		ProtocolControler.getInstance().getData(20, params);
	}

	/**
	 * 短信验证发送成功
	 */
	public void showPhoneCodeSuccess() {
		// The number shown is read from the login info, not from the security factor map that
		// supplies the mobile parameter in sign().
		tv_phone_send.setVisibility(View.VISIBLE);
		String str_phone_num = DataCenter.getInstance().getLoginInfo()
				.get("mobile")
				+ "";
		tv_phone_send.setText("\t已向您"
				+ getPhoneNumber(str_phone_num)
				+ "手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
	}
}
