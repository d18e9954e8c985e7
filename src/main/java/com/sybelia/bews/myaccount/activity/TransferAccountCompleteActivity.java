/*
 * Shows the last step of a transfer: the recipient phone number and amount come from the launching
 * Intent, and a balance query (request code 20) starts as soon as the screen opens. When the
 * continue button is pressed, the 6-digit password is checked, encrypted and posted with the token
 * as request code 23. doSucess takes both responses by code: code 20 fills the balance text, and
 * code 23 returns result 10 to the caller and closes the screen.
 */
package com.sybelia.bews.myaccount.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class TransferAccountCompleteActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvbanalce, tvTransfreAccountHint;
	private EditText etPassword;
	private Button btnContinue;
	private CCBKeyboard keyboard1;
	private Intent intent;
	private String phoneNo, money, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_transfer_account_complete);
		// initView must run first, because initData writes to the hint and password views that it
		// looks up.
		initView();
		initData();
		initListener();
		// The progress dialog stays up until doSucess dismisses it when the balance response
		// arrives.
		DialogManager.getInstance().showProgressDialog(this);
		// 20: balance query
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryBalance.do", new HashMap<String, String>(), 20, this);
	}

	@Override
	public void initView() {
		tvbanalce = (TextView) findViewById(R.id.tvbanalce);
		tvTransfreAccountHint = (TextView) findViewById(R.id.tvTransfreAccountHint);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnContinue = (Button) findViewById(R.id.btnContinue);
	}

	@Override
	public void initListener() {
		btnContinue.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setBackBtnVisible();
		setTopTitle("我要付款");
		// The length filter and the 6 passed to the keyboard both cap the password at six
		// characters.
		etPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		keyboard1 = new CCBKeyboard(this, R.id.layoutSuibian);
		keyboard1.setUITextField(etPassword, 6, true);

		intent = getIntent();
		// The Intent must carry extras; if getExtras returns null, these calls throw
		// NullPointerException.
		phoneNo = intent.getExtras().getString("phoneNo");
		money = intent.getExtras().getString("money");
		token = intent.getExtras().getString("token");
		tvTransfreAccountHint.setText("向	" + phoneNo + "	转账" + money + "元");

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			String pwd = etPassword.getText().toString().trim();
			// If the check fails, only a dialog asking for a 6-digit password is shown, and no
			// request is sent.
			if (!RegularCheckUtil.checkMessageNumberLength(pwd)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "请输入支付密码（6位数字）", null);
			} else {
				sendHttpPassword(pwd);
			}
			break;

		}

	}

	private void sendHttpPassword(String pwd) {
		// getBytes uses the platform default charset, which is enough for a digits-only password.
		String password = StringUtils.getPassword(BaseCryptUtil.crypt(pwd.getBytes()));
		DialogManager.getInstance().showProgressDialog(this);
		DialogManager.getInstance().goneCloseBtn();
		Map<String, String> map = new HashMap<String, String>();
		map.put("payPassword", password);
		map.put("token", token);
		// 23: transfer confirmation
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/TransferConfirm.do", map, 23, this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissProgressDialog();
		// The code matches the request code passed to requestBews, so each response is handled by
		// its own branch.
		switch (method) {
		case 20:
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) result;
			String balance = map.get("balance");
			tvbanalce.setText(balance + "元");
			break;
		case 23:
			// Result code 10 tells the launching activity that the transfer was confirmed.
			setResult(10);
			finish();
			break;

		}

		// The base class's doSucess is called for every request code after the branch-specific
		// handling.
		return super.doSucess(result, method);
	}
}
