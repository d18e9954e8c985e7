/*
 * Shows the app center screen, whose right-hand user area is visible only while appbean reports no
 * login. onCreate sets the layout first because the init steps look views up in it. onResume
 * re-checks login each time the screen returns, and a tap opens LoginActivty with type
 * register_out unless the user has logged in by then.
 */
package com.sybelia.bews.appcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;

public class AppCenterMainActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private RelativeLayout lytUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_appcenter_main);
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
		((TextView) findViewById(R.id.tvTitleName)).setText(getResources().getString(R.string.bew_tab_1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appbean.isLogin()) {
			lytUser.setVisibility(View.GONE);
		}else {
			lytUser.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_right:
			// Login is read again at tap time; if it is now true, the area is hidden instead.
			if (!appbean.isLogin()) {
				intent = new Intent();
				intent.setClass(this, LoginActivty.class);
				intent.putExtra("type", "register_out");
				startActivity(intent);
			}else {
				lytUser.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
