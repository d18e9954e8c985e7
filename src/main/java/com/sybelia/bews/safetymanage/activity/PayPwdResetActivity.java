/*
 * Sets a new payment password using a token passed in by the launching intent. Three fields are
 * each limited to six characters and bound to a CCBKeyboard, but Continue reads only the new and
 * confirm fields. Each of those is checked, transformed, and posted with the token as request 16.
 * Success sets result 10 and finishes the screen.
 */
package com.sybelia.bews.safetymanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 忘记支付密码
 *
 */
public class PayPwdResetActivity extends BaseActivity implements View.OnClickListener {

	private final int PAY_PWD_AMEND_REQUEST = 101;
	/**
	 * This field hides Activity.RESULT_OK (-1), so here RESULT_OK means 10.
	 */
	private final int RESULT_OK = 10;
	
	private EditText etCurrentPwd;
	private EditText etNewPwd;
	private EditText etAgainPwd;
	private Button btnContinue;
	
	private String token;
	
	private CCBKeyboard keyboard1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_safety_reset_pay_pwd);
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
	}

	@Override
	public void initListener() {
		btnContinue.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setTopTitle(getString(R.string.bew_pay_psw_reset));
		setBackBtnVisible();
		
		etCurrentPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		keyboard1 = new CCBKeyboard(this, R.id.lytPayPwd);
        keyboard1.setUITextField(etCurrentPwd, 6, true);
        etNewPwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        keyboard1 = new CCBKeyboard(this, R.id.lytPayPwd);
        keyboard1.setUITextField(etNewPwd, 6, true);
        etAgainPwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        keyboard1 = new CCBKeyboard(this, R.id.lytPayPwd);
        keyboard1.setUITextField(etAgainPwd, 6, true);
        
		// The token is null if the extra is absent; it is sent as-is with the reset request.
		token = getIntent().getStringExtra("token");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			String newPayPassword = etNewPwd.getText().toString().trim();
			// Both fields use the same check and show the same message; the first field that fails
			// stops the request.
			if (!RegularCheckUtil.checkMessageNumberLength(newPayPassword)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "支付密码为6位数字", null);
				return;
			}
			String confirmPayPassword = etAgainPwd.getText().toString().trim();
			if (!RegularCheckUtil.checkMessageNumberLength(confirmPayPassword)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "支付密码为6位数字", null);
				return;
			}
			// Uses the same transformation as the amend screen: BaseCryptUtil.crypt on the
			// default-charset bytes, then StringUtils.getPassword.
			requestResetPayPwd(StringUtils.getPassword(BaseCryptUtil.crypt(newPayPassword.getBytes())),
			                   StringUtils.getPassword(BaseCryptUtil.crypt(confirmPayPassword.getBytes())));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A result of 10 for request 101 closes this screen too.
		case PAY_PWD_AMEND_REQUEST:
			if (RESULT_OK == resultCode) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 忘记支付密码二次确认
	 */
	private void requestResetPayPwd(String newPayPassword, String confirmPayPassword) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("confirmPayPassword", confirmPayPassword);
		map.put("newPayPassword", newPayPassword);
		map.put("token", token);
		DialogManager.getInstance().showProgressDialog(this);
		// Request code 16 links the reply to the success branch in doSucess.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/ResetPayPasswordResult.do", map, 16, this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		switch (method) {
		case 16:
			// Reports 10 to the caller before finishing.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		return super.doSucess(result, method);
	}

}
