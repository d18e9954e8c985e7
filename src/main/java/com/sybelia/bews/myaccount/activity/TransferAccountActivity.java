/*
 * Collects a payee phone number and an amount, checks them locally, and asks the server to verify
 * the transfer (request 22). The token from the verification reply goes with the phone number and
 * formatted amount to TransferAccountCompleteActivity. When that screen returns 10, this screen
 * returns 10 to its own caller and closes.
 */
package com.sybelia.bews.myaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机转账页面
 */
public class TransferAccountActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText etPhoneNo;
	private EditText etTransferAccountMoney;
	private Button btnNext;
	
	private String phoneNo;
	private String transferAccountMoney;
	private Intent intent;
	private final int COMPLETE_REQUEST_CODE = 100;		//完成请求码
	/**
	 * Declared as 10, hiding Activity.RESULT_OK; the completion screen must return 10 for this
	 * screen to close.
	 */
	private final int RESULT_OK = 10;					//成功
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_transfer_account);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
		etTransferAccountMoney = (EditText) findViewById(R.id.etTransferAccountMoney);
		btnNext = (Button) findViewById(R.id.btnNext);
	}

	@Override
	public void initListener() {
		btnNext.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setBackBtnVisible();
		setTopTitle("我要付款");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			checkInformation();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the phone number first, then the amount; each failed check shows a dialog and stops
	 * before any request is sent.
	 */
	private void checkInformation() {
		// 检查手机号码
		phoneNo = etPhoneNo.getText().toString().trim();
		if (!RegularCheckUtil.checkPhoneNumberLength(phoneNo)) {
			DialogManager.getInstance().showMessageDialogWithSingleButton(this, getString(R.string.register_mobileNo_null), null);
			return;
		}
		
		//检查付款金额
		transferAccountMoney = etTransferAccountMoney.getText().toString().trim();
		if ("".equals(transferAccountMoney)) {
			DialogManager.getInstance().showMessageDialogWithSingleButton(this, "请输入付款金额", null);
			return;
		} else if(".".equals(transferAccountMoney)) {
			DialogManager.getInstance().showMessageDialogWithSingleButton(this, "付款金额最大为1000元", null);
			return;
		}else{
			Float money = Float.valueOf(transferAccountMoney);
			// Accepts amounts above 0 up to 1000; both 1000.5 and 0 are rejected.
			if((money > 1000) || money <= 0){
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "付款金额最大为1000元", null);
				return;
			}

			//小数点后面判断
			if(transferAccountMoney.contains(".")){
				// Example: "10.125" has three digits after the point and is rejected.
				String[] length = transferAccountMoney.split("\\.");
				if(length.length == 2){
					if(length[1].length() > 2){
						DialogManager.getInstance().showMessageDialogWithSingleButton(this, "充值金额最多1000元，小数点后最多两位", null);
						return;
					}
				}
			}
			// Formatted by StringUtil with 2 and stripped of commas, then sent and passed on in
			// that form.
			transferAccountMoney = StringUtil.parseStringPattern(transferAccountMoney, 2);
			transferAccountMoney = transferAccountMoney.replace(",", "");
		}
		
		sendHttpInformation();
	}

	private void sendHttpInformation() {
		DialogManager.getInstance().showProgressDialog(this);
		String url = "https://192.168.1.2:8404/bews-bps/TransferVerify.do";
		Map<String,String> map = new HashMap<String, String>();
		map.put("gatherNumber", phoneNo);
		map.put("amount", transferAccountMoney);
		// Method code 22 sends the reply to doSucess.
		HttpManager.requestBews(url,map, 22, this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		// The progress dialog is dismissed for every reply code.
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
		case 22:
			//获取校验token
			String token = (String)((Map<String, String>) result).get("token");
			
			intent = new Intent();
			intent.putExtra("phoneNo", phoneNo);
			intent.putExtra("money", transferAccountMoney);
			// The completion screen receives the verification token together with the phone number
			// and amount.
			intent.putExtra("token", token);
			intent.setClass(TransferAccountActivity.this, TransferAccountCompleteActivity.class);
			startActivityForResult(intent, COMPLETE_REQUEST_CODE);
			break;

		default:
			break;
		}
		return super.doSucess(result, method);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case COMPLETE_REQUEST_CODE:
			// Only result 10 closes this screen; any other result leaves the entry open for
			// editing.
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
