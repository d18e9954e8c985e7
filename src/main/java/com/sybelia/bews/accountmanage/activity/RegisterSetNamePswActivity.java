/*
 * Form for a user name, a password and its confirmation. Both password fields are limited to 20
 * characters and each is tied to its own CCBKeyboard over the same layout. The finish button opens
 * RegisterResultActivity. All three callbacks return false, since this screen sends nothing to the
 * server.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.brinolin.widget.CCBKeyboard;

public class RegisterSetNamePswActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName,etPassWord,etAgainPwd;
	private Button btnFinish;
	private CCBKeyboard keyboard1;
	private CCBKeyboard keyboard2;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_register_set_namepwd);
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
		etUserName = (EditText)findViewById(R.id.etUserName);
		etPassWord = (EditText)findViewById(R.id.etPassWord);
		etAgainPwd = (EditText)findViewById(R.id.etAgainPwd);
		btnFinish = (Button)findViewById(R.id.btnFinish);
	}

	@Override
	public void initListener() {
		btnFinish.setOnClickListener(this);
	}

	@Override
	public void initData() {
		TextView title = (TextView)findViewById(R.id.tvTitleName);
		title.setText(getResources().getString(R.string.bew_register));

		// The length filter and the keyboard both use a limit of 20. If one is changed, the other
		// must change too.
		etPassWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		//显示软键盘with overlay键盘的视图资源ID
		keyboard1 = new CCBKeyboard(this,R.id.setNamePwdlayout);
		//设置UI - 将文本框高亮显示
		keyboard1.setUITextField(etPassWord, 20, true);

		etAgainPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		// A separate keyboard instance for the confirm field. It uses the same overlay layout id
		// as keyboard1.
		keyboard2 = new CCBKeyboard(this, R.id.setNamePwdlayout);
		keyboard2.setUITextField(etAgainPwd, 20, true);
		
		setBackBtnVisible();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same back action as the result screen: the left title button closes this screen.
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnFinish:
			nextSkip();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses startActivity, not startActivityForResult, so this screen gets no result back and stays
	 * below the result screen.
	 */
	private void nextSkip() {
		intent = new Intent();
		intent.setClass(this, RegisterResultActivity.class);
		startActivity(intent);
	}
}
