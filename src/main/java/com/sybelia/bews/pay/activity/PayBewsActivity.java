/*
 * Shows the account balance and takes a six-digit payment password, then has the server verify it
 * and hands the verification's notify data back to the caller. initData shows a progress dialog
 * and sends a balance query tagged 20, and doSucess puts the reply into the balance text. The pay
 * button sends the transformed password tagged 19. When that succeeds, the activity finishes with
 * result code 10 and puts the notify data as a JSON string in the "result" extra, which
 * PayMainActivity reads.
 */
package com.sybelia.bews.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.BaseCryptUtil;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.bews.base.utils.StringUtils;
import com.sybelia.bews.myaccount.dataCenter.BiiInfoBean;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.widget.CCBKeyboard;

import java.util.HashMap;
import java.util.Map;

public class PayBewsActivity extends BaseActivity implements OnClickListener{

	private TextView textBalance;
	private Map<String, String> mapBewsInfo;
	private Button btnPay;
	private EditText editPayPassword;
	private CCBKeyboard keyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_pay_bews_activity);
		
		// initView must run first, because initData sets the length filter and the keyboard on the
		// password field that initView looks up.
		initView();
		initData();
		initListener();
	}
	
	

	@Override
	public void initView() {
		textBalance = (TextView) findViewById(R.id.text_account_balance);
		editPayPassword = (EditText) findViewById(R.id.edit_password);
		btnPay = (Button) findViewById(R.id.btn_pay);
	}

	@Override
	public void initListener() {
		btnPay.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mapBewsInfo = BiiInfoBean.getOrderVerifyInstance();
		setBackBtnVisible();
		setTopTitle(getString(R.string.bew_account_balance_pay));
		
		// The progress dialog stays up until doSucess dismisses it, and tag 20 sends the reply to
		// the balance branch there.
		DialogManager.getInstance().showProgressDialog(this);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/QueryBalance.do", new HashMap<String, String>(), 20, this);
		
		// Caps the field at six characters, the same length the custom keyboard is given for it.
		editPayPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		keyboard = new CCBKeyboard(this, R.id.lytPayPwd);
		keyboard.setUITextField(editPayPassword, 6, true);
	}
	/**
	 * <br>Description: 提交支付密码校验
	 * @param password
	 */
	private void payFromBews(String password) {
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("payPassword", password);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/PayPasswordVerify.do", maps, 19, this);
	}
	/**
	 * <br>Description: 字符串转对象
	 * @param json
	 */
	private void parseData(String json) {
		mapBewsInfo = (Map<String, String>) JSONObject.parse(json);
	}
	
	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissCustomDialog();
		switch (method) {
		case 19:
			Intent data = new Intent();
			// The notify value is serialized back to JSON so it can travel as a string extra.
			data.putExtra("result", JSON.toJSONString(((Map<String, Object>) result).get("notify")));
			// Code 10 is the value PayMainActivity checks as its own RESULT_OK, not the platform's
			// RESULT_OK.
			setResult(10, data);
			finish();
			break;
		case 20:
			Map<String, String> map = (Map<String, String>) result;
			String balanceStr = map.get("balance");
			textBalance.setText(balanceStr);
			break;
		default:
			break;
		}

		return super.doSucess(result, method);
	}
	@Override
	public boolean doFailure(Throwable error, int errorNo, String strMsg,
			int method) {
		
		return super.doFailure(error, errorNo, strMsg, method);
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		return super.httpCallBackPreFilter(result, method);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_pay:
			String payPwd = editPayPassword.getText().toString().trim();
			// A failing check shows a single-button dialog asking for six digits, and nothing is
			// sent.
			if(!RegularCheckUtil.checkMessageNumberLength(payPwd)){
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "支付密码为六位数字", null);
				return;
			}
			// What is sent is the output of crypt followed by getPassword, not the typed digits.
			payPwd = BaseCryptUtil.crypt(payPwd.getBytes());
			payPwd = StringUtils.getPassword(payPwd);
			payFromBews(payPwd);
			break;

		default:
			break;
		}
	}

}
