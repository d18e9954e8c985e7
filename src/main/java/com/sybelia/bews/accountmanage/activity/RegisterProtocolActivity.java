/*
 * Shows the terms text as a scrolling view with two buttons. Either button puts a boolean
 * "isAgree" into an intent, sets result code 10 and finishes. RegisterMainActivity ticks or clears
 * its checkbox from that flag. Leaving by other means sends no result with code 10, so the
 * caller's checkbox is left as it was.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;

public class RegisterProtocolActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvProtocol;
	private Button btnNotAgree,btnAgree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_register_protocol);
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
		tvProtocol = (TextView)findViewById(R.id.tvProtocol);
		btnNotAgree = (Button)findViewById(R.id.btnNotAgree);
		btnAgree = (Button)findViewById(R.id.btnAgree);
	}

	@Override
	public void initListener() {
		btnNotAgree.setOnClickListener(this);
		btnAgree.setOnClickListener(this);
	}

	@Override
	public void initData() {
		setBackBtnVisible();
		setTopTitle(getResources().getString(R.string.bew_register));
		// Lets the TextView scroll long text by itself, without a ScrollView around it.
		tvProtocol.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// The intent only carries the extra back. The result goes to whichever screen started this
		// one for a result.
		Intent intent = new Intent();
		intent.setClass(this, RegisterMainActivity.class);
		switch (v.getId()) {
		case R.id.btnNotAgree://不同意
			intent.putExtra("isAgree", false);
			// 10 is the value RegisterMainActivity treats as its RESULT_OK.
			setResult(10, intent);
			finish();
			break;
		case R.id.btnAgree://同意
			intent.putExtra("isAgree", true);
			setResult(10, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
