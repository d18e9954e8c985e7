/*
 * Changes a payment password using three input fields, each limited to six characters and bound to
 * its own CCBKeyboard. Continue checks every field with RegularCheckUtil and passes each value
 * through BaseCryptUtil.crypt and then StringUtils.getPassword. The three results are posted as
 * request 17; on success the screen sets result 10 and finishes. The forgot-password link opens
 * ModifyMsgActivity with skipType "1" under request code 103. A result of 10 from that screen also
 * closes this one.
 */
package com.sybelia.bews.safetymanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.BaseCryptUtil;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.bews.base.utils.StringUtils;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.widget.CCBKeyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改支付密码
 *
 */
public class PayPwdAmendActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes that onActivityResult matches on; each branch acts only when the returned code
	 * equals RESULT_OK.
	 */
	private final int PAY_PWD_AMEND_REQUEST = 101;
	/**
	 * This field hides Activity.RESULT_OK (-1), so inside this class RESULT_OK means 10, both for
	 * results received and for the result this screen sends.
	 */
	private final int RESULT_OK = 10;
	private final int CHECK_GESTURE_REQUEST_CODE = 102;
	private final int MODIFY_MSG_REQUEST_CODE = 103;
	/**
	 * Shared by both paths that launch ModifyMsgActivity; each path builds a fresh Intent before
	 * using it.
	 */
	private Intent intent;

	private EditText etCurrentPwd;
	private EditText etNewPwd;
	private EditText etAgainPwd;
	private Button btnContinue;
	private TextView tvForgetPwd;
	
	private CCBKeyboard keyboard1;
	private CCBKeyboard keyboard2;
	private CCBKeyboard keyboard3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_safety_amend_pwd);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		etCurrentPwd = (EditText) findViewById(R.id.etCurrentPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etAgainPwd = (EditText) findViewById(R.id.etAgainPwd);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
	}

	@Override
	public void initListener() {
		btnContinue.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setTopTitle("支付密码修改");
		setBackBtnVisible();
		// Wrapping the string resource in u tags and parsing it with Html.fromHtml shows the link
		// text underlined.
		tvForgetPwd.setText(Html.fromHtml("<u>"+getResources().getString(R.string.bew_forget_pay_psw)+"</u>"));
		
		//输入六位支付密码输入框
		etCurrentPwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		// Each field gets its own keyboard attached to the lytPayPwd container, with a length of 6
		// that matches the field's LengthFilter.
		keyboard1 = new CCBKeyboard(this, R.id.lytPayPwd);
        keyboard1.setUITextField(etCurrentPwd, 6, true);
        etNewPwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        keyboard2 = new CCBKeyboard(this, R.id.lytPayPwd);
        keyboard2.setUITextField(etNewPwd, 6, true);
        etAgainPwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        keyboard3 = new CCBKeyboard(this, R.id.lytPayPwd);
        keyboard3.setUITextField(etAgainPwd, 6, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			String currentPwd = etCurrentPwd.getText().toString().trim();
			// Fields are checked in order, and the first failure shows a message naming that field
			// and returns before any request is sent.
			if (!RegularCheckUtil.checkMessageNumberLength(currentPwd)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "当前支付密码为6位数字", null);
				return;
			}
			String newPayPassword = etNewPwd.getText().toString().trim();
			if (!RegularCheckUtil.checkMessageNumberLength(newPayPassword)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "新支付密码为6位数字", null);
				return;
			}
			String confirmPayPassword = etAgainPwd.getText().toString().trim();
			if (!RegularCheckUtil.checkMessageNumberLength(confirmPayPassword)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "确认新支付密码为6位数字", null);
				return;
			}
			// Each password's bytes, in the platform default charset, go through
			// BaseCryptUtil.crypt and then StringUtils.getPassword; only these transformed strings
			// are passed on.
			requestMoidfyPayPwd(StringUtils.getPassword(BaseCryptUtil.crypt(currentPwd.getBytes())),
			                    StringUtils.getPassword(BaseCryptUtil.crypt(newPayPassword.getBytes())),
			                    StringUtils.getPassword(BaseCryptUtil.crypt(confirmPayPassword.getBytes())));
			break;
		case R.id.tvForgetPwd:
			intent = new Intent();
			intent.setClass(PayPwdAmendActivity.this, ModifyMsgActivity.class);
			// skipType is sent as the string "1", not as an int extra.
			intent.putExtra("skipType", String.valueOf(1));
			
			startActivityForResult(intent, MODIFY_MSG_REQUEST_CODE);
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// When a child screen reports 10, this screen closes as well, returning the user to
		// whatever opened it.
		case PAY_PWD_AMEND_REQUEST:
			if (RESULT_OK == resultCode) {
				finish();
			}
			break;
		// A success result for request code 102 leads on to ModifyMsgActivity, the same way the
		// forgot-password link does.
		case CHECK_GESTURE_REQUEST_CODE:
			if (RESULT_OK == resultCode) {
				intent = new Intent();
				intent.setClass(PayPwdAmendActivity.this, ModifyMsgActivity.class);
				intent.putExtra("skipType", String.valueOf(1));
				startActivityForResult(intent, MODIFY_MSG_REQUEST_CODE);
			}
			break;
		case 	MODIFY_MSG_REQUEST_CODE:
			if (RESULT_OK == resultCode) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改支付密码
	 */
	private void requestMoidfyPayPwd(String oldPayPassword,
			String newPayPassword, String confirmPayPassword) {
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("oldPayPassword", oldPayPassword);
		maps.put("newPayPassword", newPayPassword);
		maps.put("confirmPayPassword", confirmPayPassword);
		// Request code 17 is the key doSucess uses to recognise this reply.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/ModifyPayPassword.do", maps, 17, this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissProgressDialog();
		switch(method){
		// Any other request code skips straight to the superclass handling.
		case 17:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.doSucess(result, method);
	}

}
