/*
 * Final step of registration. It takes the token from the SMS step out of the intent and shows two
 * 6-digit pay password fields driven by CCBKeyboard. Continue checks both, encrypts each one and
 * posts them with the token under tag 21. On success it shows a toast, sets result 10 and
 * finishes. That result makes RegisterMessageCodeActivity and then RegisterMainActivity close in
 * turn.
 */
package com.sybelia.bews.accountmanage.activity;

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
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.widget.CCBKeyboard;

import java.util.HashMap;
import java.util.Map;

public class RegisterSetPayPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText etNewPwd;
	private EditText etAgainPwd;
	private Button btnContinue;
	private CCBKeyboard keyboard1;
	private String token;
	/**
	 * 10 is the code the SMS step checks for before passing it on.
	 */
	private final int RESULT_OK = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_register_set_pay_pwd);
		// 初始化view
		initView();
		// 初始化数据
		initData();
		// 初始化监听器
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			String newPayPassword = etNewPwd.getText().toString().trim();
			// Uses the same length check as the SMS code screen. If it fails, a dialog is shown
			// and nothing is sent.
			if (!RegularCheckUtil.checkMessageNumberLength(newPayPassword)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "支付密码为6位数字", null);
				return;
			}
			// The two entries are not compared here. Each is checked on its own, then both are
			// sent.
			String confirmPayPassword = etAgainPwd.getText().toString().trim();
			if (!RegularCheckUtil.checkMessageNumberLength(confirmPayPassword)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "支付密码为6位数字", null);
				return;
			}
			// getBytes uses the default charset. For digit-only input this gives the plain ASCII
			// bytes before encryption.
			String newLoginPassWord = StringUtils.getPassword(BaseCryptUtil.crypt(newPayPassword.getBytes()));
			String confirmLoginPassword = StringUtils.getPassword(BaseCryptUtil.crypt(confirmPayPassword.getBytes()));
			// The values passed on are the encrypted forms, not the typed digits.
			requestResetPayPwd(newLoginPassWord, confirmLoginPassword);
			break;
		default:
			break;
		}
	}
	@Override
	public void initView() {
		etNewPwd = (EditText)findViewById(R.id.etNewPwd);
		etAgainPwd = (EditText)findViewById(R.id.etAgainPwd);
		btnContinue = (Button)findViewById(R.id.btnContinue);
	}

	@Override
	public void initListener() {
		btnContinue.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setTopTitle(getResources().getString(R.string.bew_register));
		setBackBtnVisible();

		//新密码输入框设置6位数字密码长度
		etNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		//显示软键盘with overlay键盘的视图资源ID
		keyboard1 = new CCBKeyboard(this, R.id.lytPayPwd);
		//设置UI - 将文本框高亮显示
		keyboard1.setUITextField(etNewPwd, 6, true);

		//确认密码输入框设置6位数字密码长度
		etAgainPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// keyboard1 now points to the second keyboard, which is tied to etAgainPwd.
		keyboard1 = new CCBKeyboard(this, R.id.lytPayPwd);
		keyboard1.setUITextField(etAgainPwd, 6, true);
		//获取token
		token = getIntent().getStringExtra("token");
	}

	/**
	 * token comes from initData and is null if the "token" extra was missing.
	 */
	private void requestResetPayPwd(String newPayPassword,String confirmPayPassword) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("payPassword", newPayPassword);
		map.put("confirmPayPassword", confirmPayPassword);
		map.put("token", token);
		// The dialog opened here is closed at the start of doSucess.
		DialogManager.getInstance().showProgressDialog(this);
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/RegisterCompleteInfo.do", map, 21,this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
			// There is no break, but this is the last case, so control goes on to the super call.
			// Unlike the other screens, this one returns the base class's result.
			case 21://注册完成
				ToastUtil.getInstance().toastInCenter(this, "注册成功！");
				setResult(RESULT_OK);
				finish();
		}
		return super.doSucess(result, method);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only calls super. This screen starts no child screens.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
