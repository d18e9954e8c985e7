/*
 * Singleton screen for confirming a bank-card login with an SMS trade code. Each loadView inflates
 * a fresh layout, resets the request flag and the countdown, and fills the card and phone text
 * from the passed map and DataCenter. Tapping the code button starts a countdown and asks
 * ProtocolControler for a code. showPhoneCodeSuccess reveals the notice, and clickLogin submits
 * only when both the notice is visible and the flag is set. loadView has to run before the click
 * handlers or showPhoneCodeSuccess, because the widgets are null until it binds them.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用银行卡做为登录方式登录
 * 
 * 
 */
public class ProtocolCardLoginConfirmView extends ShowView implements
		View.OnClickListener {
	private static final String TAG = ProtocolCardLoginConfirmView.class
			.getSimpleName();
	/** view */
	private View view = null;
	/** 单例 */
	private static ProtocolCardLoginConfirmView protocolCardLoginConfirmView = null;
	/** 卡号 */
	private TextView tv_card_num = null;
	/** 手机号 */
	private TextView tv_phone_num = null;
	/** 点击获取成功 */
	private TextView tv_phone_send = null;
	/** 手机短信输入框 */
	private EditText edt_phone_code = null;
	/** 点击获取 */
	private Button btn_phone_code = null;
	/** 取消 */
	private Button btn_cancel = null;
	/** 下一步 */
	private Button btn_next_step = null;
	/** 获取手机号 */
	private String str_phone_num = null;
	/**设置LayoutInflater*/
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	/**计时器*/
	private TimeCount timer;
	/**短信验证码时间*/
	private int time;
	/**是否获取短信验证码*/
	private boolean getcode_flag=false;
	/** 单例 */
	private ProtocolCardLoginConfirmView() {
	}

	/** 单例 */
	public static ProtocolCardLoginConfirmView getInstance() {
		// The instance lives across showings; loadView rebinds all its widgets each time.
		if (protocolCardLoginConfirmView == null) {
			protocolCardLoginConfirmView = new ProtocolCardLoginConfirmView();
		}
		return protocolCardLoginConfirmView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View loadView(Object obj) {
		// Clearing the flag stops a code requested during an earlier showing from satisfying the
		// check in clickLogin.
		getcode_flag=false;
		view = inflater.inflate(R.layout.dia_protalpay_login_vertify_code, null);
		tv_card_num = (TextView) view.findViewById(R.id.tv_card_number_val);
		tv_phone_num = (TextView) view.findViewById(R.id.quickpay_phonenumber_val);
		tv_phone_send = (TextView) view.findViewById(R.id.payment_phone_code_send);
		edt_phone_code = (EditText) view.findViewById(R.id.quickpay_pwd_val);
		btn_phone_code = (Button) view.findViewById(R.id.cardusercode);
		btn_phone_code.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(this);
		btn_next_step = (Button) view.findViewById(R.id.quickpay_step_two_confirm);
		btn_next_step.setOnClickListener(this);
		// Stops any countdown left from an earlier showing before the button is reset below.
		if(timer!=null){
			timer.cancel();
		}
		// The notice stays hidden until showPhoneCodeSuccess runs, and clickLogin treats its
		// visibility as proof that a code was sent.
		tv_phone_send.setVisibility(View.INVISIBLE);
		// obj must be a Map that contains actType, smcTrigerInterval and mobile. A missing key
		// throws NullPointerException on toString, and a non-numeric interval throws
		// NumberFormatException.
		Map<String,Object> result = (Map<String, Object>) obj;
		String type = getCardName(result.get("actType").toString());
		String cardNum = getCardNumber(DataCenter.getInstance().getmAcctNoForProtocol());
		// The interval is in seconds; onClick multiplies it by 1000, so 60 becomes
		// TimeCount(60000, 1000L).
		time=Integer.parseInt(result.get("smcTrigerInterval").toString());
		tv_card_num.setText(type+cardNum);
		str_phone_num = result.get("mobile").toString();
		tv_phone_num.setText(getPhoneNumber(str_phone_num));
		edt_phone_code.setText("");
		// Returns the code button to its initial clickable state, whatever the previous countdown
		// left behind.
		btn_phone_code.setText("点击获取");
		btn_phone_code.setClickable(true);
		btn_phone_code.setBackgroundResource(R.drawable.smc_button);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cardusercode:
			getcode_flag=true;
			// A new timer is created on each tap: a duration in milliseconds with one-second
			// ticks, driving btn_phone_code.
			timer=new TimeCount(time*1000, 1000L);
			timer.count(btn_phone_code);
			HashMap<String, String> params =new HashMap<String, String>();
			if(ProtocolControler.getInstance().getProtocol()==2){
				params.put("epayTransType", "APay");
				params.put("sendSMSType", "TRANSQUERY");
			}else{
				params.put("epayTransType", "APay");
				params.put("sendSMSType", "TRANSQUERY");
			}
			// Sends request code 5 with the SMS parameters. The notice only appears later, through
			// showPhoneCodeSuccess.
			ProtocolControler.getInstance().getData(5, params);
			break;
		case R.id.cancel:
			// The cancel target depends on the plugin-start flag: view 28 when it is set, view -1
			// otherwise.
			if(DataCenter.getInstance().getPluginStart()){
				ProtocolControler.getInstance().loadView(28, null);
			}else{
				ProtocolControler.getInstance().loadView(-1, null);
			}
			break;
		case R.id.quickpay_step_two_confirm:
			clickLogin();
			break;
		default:
			break;
		}
	}

	/**点击登录卡信息*/
	private void clickLogin(){
		//smc
		String str_phone_code = edt_phone_code.getText().toString();
		// The notice is made visible only by showPhoneCodeSuccess, and the flag only by tapping
		// the code button, so both steps must have happened.
		if(tv_phone_send.getVisibility()!=View.VISIBLE||!getcode_flag){
			showDialog("请先获取手机交易码",Main.getInstance());
		}else if("".equals(str_phone_code)){
			showDialog("请输入短信中的手机交易码",Main.getInstance());
		}else{
			// The code is checked with the "smc" rule. When regexpDateAndAlert returns false,
			// nothing is sent.
			RegexpBean reg = new RegexpBean("", str_phone_code, "smc");
			ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
			lists.add(reg);
			boolean isResult = ProtocolControler.getInstance()
					.regexpDateAndAlert(lists);
			if (isResult) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("epayTransType", "APay");
				params.put("sendSMSType", "RELATIONQUERY");
				params.put("Smc", str_phone_code);
				// Removes this screen from Main before request code 2 carries the code with
				// sendSMSType RELATIONQUERY.
				Main.getInstance().popView();
				ProtocolControler.getInstance().getData(2, params);
			}
		}
	}
	
	/**
	 * 发送短信验证码成功
	 */
	public void showPhoneCodeSuccess(){
		// Uses tv_phone_send and str_phone_num from the most recent loadView.
		tv_phone_send.setVisibility(View.VISIBLE);
		tv_phone_send.setText("\t已向您"+getPhoneNumber(str_phone_num)+"手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
	}
}
