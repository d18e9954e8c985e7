/*
 * Second registration step. It shows the phone number passed in, sends an SMS code as soon as it
 * opens, and starts a 60-second countdown that blocks resending until it ends. Continue checks the
 * typed code's length and posts it with tag 4. The server's reply carries a token, which is passed
 * to RegisterSetPayPwdActivity, opened for a result. A result of 10 from that screen is passed
 * back up and this screen finishes.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class RegisterMessageCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText etMessageCode;
	private Button btnSendMessageCode,btnContinue;
	private LinearLayout lytBack;
	private Intent intent;
	private TextView tvCheckCodeHint;
	private String tokenStr;
	private String mobileCodeStr;
	/**
	 * Kept so onDestroy can cancel it. Each send creates a new timer in this field.
	 */
	private CountDownTimer countDownTimer;
	private final int REQUEST_SET_PAY_PAW = 100;
	/**
	 * Same value of 10 as the other screens in the flow, so results are matched by it and not by
	 * the platform constant.
	 */
	private final int RESULT_OK = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_register_mobilecode);
		// 初始化view
		initView();
		// 初始化数据
		initData();
		// 初始化监听器
		initListener();
	}

	@Override
	public boolean doSucess(Object result, int method) {
		// For tag 4, the result is cast to a Map<String,String> and its "token" entry is sent on.
		// The SMS send (tag 3) has no branch, so it only closes the dialog. The method returns
		// false.
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
		case 4:
			tokenStr = ((Map<String,String>)result).get("token");
			intent = new Intent();
			intent.setClass(this, RegisterSetPayPwdActivity.class);
			intent.putExtra("type", "register");
			intent.putExtra("token", tokenStr);
			startActivityForResult(intent, REQUEST_SET_PAY_PAW);
			break;
		}
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		return super.doFailure(t, errorNo, strMsg, Method);
	}

	@Override
	public void initView() {
		tvCheckCodeHint = (TextView) findViewById(R.id.tvCheckCodeHint);
		etMessageCode = (EditText) findViewById(R.id.etMessageCode);
		btnSendMessageCode = (Button) findViewById(R.id.btnSendMessageCode);
		lytBack = (LinearLayout)findViewById(R.id.layout_back);
		btnContinue = (Button)findViewById(R.id.btnContinue);
	}

	@Override
	public void initListener() {
		btnSendMessageCode.setOnClickListener(this);
		lytBack.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		// Must come after setOnClickListener. performClick runs the send branch of onClick at
		// once, so the SMS goes out and the countdown starts when the screen opens.
		btnSendMessageCode.performClick();
	}

	@Override
	public void initData() {
		TextView title = (TextView)findViewById(R.id.tvTitleName);
		title.setText(getResources().getString(R.string.bew_register));
		lytBack.setVisibility(View.VISIBLE);
		intent = getIntent();
		// If the "mobileNubmer" extra is missing, string concatenation adds the text "null" to the
		// hint.
		if (intent != null) {
			String mobileNumberStr = intent.getStringExtra("mobileNubmer");
			String checkCodeHintStr = getResources().getString(R.string.bew_register_checkcode_hint) + mobileNumberStr;
			tvCheckCodeHint.setText(checkCodeHintStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendMessageCode:
			//发送短信  倒数计时
			btnSendMessageCode.setClickable(false);
			countDownTimer = new CountDownTimer(60000,1000){
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division cuts off the fraction. For example, 59400 ms left shows
					// "59秒".
					btnSendMessageCode.setText(millisUntilFinished / 1000 + "秒");
				}
				
				@Override
				public void onFinish() {
					btnSendMessageCode.setText("重新发送");
					btnSendMessageCode.setClickable(true);
				}
			}.start();
			// Sent with an empty map and tag 3. The phone number is not part of this request.
			sendMessageCode();
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.btnContinue:
			mobileCodeStr = etMessageCode.getText().toString().trim();
			// If the length check fails, a dialog is shown and no verify request is sent.
			if (!RegularCheckUtil.checkMessageNumberLength(mobileCodeStr)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,getString(R.string.register_message_length), this);
				return;
			}
			nextSkip();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 请求服务后台验证短信验证码返回token信息
	 */
	private void nextSkip() {
		// The dialog opened here is closed when doSucess handles tag 4.
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobileCode", mobileCodeStr);
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/RegisterMobileCodeVerify.do", map, 4, this);
	}

	/**
	 * 发送短信
	 */
	private void sendMessageCode() {
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/GetMobileCode.do", new HashMap<String,String>(), 3, this);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the screen is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SET_PAY_PAW:
			// Passing 10 on makes RegisterMainActivity finish as well.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
