/*
 * Last screen of registration. The success button opens LoginActivty, while the failure button or
 * the left title button closes this screen. It makes no network requests, and all three callbacks
 * return false.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;

//注册结果页面
public class RegisterResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvRegisterFinish;
	private Button btnSuccess,btnFailure;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_register_result);
		// 初始化view
		initView();
		// 初始化数据
		initData();
		// 初始化监听器
		initListener();
	}

	@Override
	public boolean doSucess(Object result, int method) {
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		return false;
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		return false;
	}

	@Override
	public void initView() {
		tvRegisterFinish = (TextView) findViewById(R.id.tvRegisterFinish);
		btnSuccess = (Button) findViewById(R.id.btnSuccess);
		btnFailure = (Button) findViewById(R.id.btnFailure);
	}

	@Override
	public void initListener() {
		btnSuccess.setOnClickListener(this);
		btnFailure.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The title is set through the view directly here, while initData also calls
		// setBackBtnVisible from the base class.
		TextView title = (TextView)findViewById(R.id.tvTitleName);
		title.setText(getResources().getString(R.string.bew_register));
		setBackBtnVisible();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btnLeft falls through to the failure case, so both just finish.
		case R.id.btnLeft:
		case R.id.btnFailure:
			finish();
			break;
		case R.id.btnSuccess:
			intent = new Intent();
			intent.setClass(this, LoginActivty.class);
			// Starts the login screen without calling finish, so this screen stays on the back
			// stack below it.
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
