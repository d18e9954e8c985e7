/*
 * Registers with the base screen class and runs the three init hooks in the same order as the
 * other screens, but sets no content view. Each hook has an empty body, and every network callback
 * returns false.
 */
package com.sybelia.bews.accountmanage.activity;

import android.os.Bundle;

import com.sybelia.bews.BaseActivity;

public class ResetLoginPswActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void initData() {
		
	}

}
