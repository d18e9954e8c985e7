/*
 * Message-center screen: it sets its title and shows a top-right login entry only while appbean
 * reports no logged-in user. Tapping the entry opens LoginActivty. onCreate runs initView, then
 * initData, then initListener, because the listener is attached to lytUser, which initView must
 * find first.
 */
package com.sybelia.bews.msgcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;

public class MsgCenterMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 右上角登录入口
	 */
	private RelativeLayout lytUser;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bew_msgcenter_main);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		lytUser = (RelativeLayout) findViewById(R.id.layout_right);
	}

	@Override
	public void initListener() {
		lytUser.setOnClickListener(this);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.tvTitleName)).setText(getResources()
				.getString(R.string.bew_tab_3));
	}
	
	/**
	 * The check runs on each resume rather than once in onCreate, so coming back from the login
	 * screen after signing in hides the entry.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//判断用户是否已经登录
		//用户已登录,隐藏登录入口
		if(appbean.isLogin()){
			lytUser.setVisibility(View.GONE);
		}else{
			//用户未登录，显示登录入口。
			lytUser.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_right:
			intent=new Intent();
			intent.setClass(this, LoginActivty.class);
			// This screen passes "type" as "register_out" to LoginActivty; the logout path in
			// MyAccountMainActivity starts the same screen without this extra.
			intent.putExtra("type", "register_out");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
