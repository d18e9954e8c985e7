/*
 * Shows the home screen of the stand-alone client and sends each menu tap on to the matching
 * activity. onCreate stores the display size in LayoutValue before the layout is inflated,
 * registers with ScreenManager, and marks BaseControler as not in business-client mode. Taps on
 * the query, quick, pro and online items all open Main with a type string naming the function; the
 * account item and the phone number build their own intents.
 */
package com.brinolin.electronicpayment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.globle.LayoutValue;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.utils.DeviceUtils;
import com.brinolin.electronicpayment.widget.CustomDialog;
import com.brinolin.electronicpayment.widget.ScreenManager;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.base.application.BaseApplication;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;

/***
 * 支持客户端的主页面
 * 
 */
public class HomeActivity extends Activity implements OnClickListener {

	private TextView text_tel;
	private Intent intent;
	/**
	 * Holds the latest created instance for getInstance; it is null before onCreate.
	 */
	private static HomeActivity home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogGloble.d("HomeActivity", "width=" + DeviceUtils.getDisplayWidth(this) + "   height="
				+ DeviceUtils.getDisplayHeight(this));
		// Set before setContentView so that code reading these static sizes already sees this
		// device's values.
		LayoutValue.SCREEN_WIDTH = DeviceUtils.getDisplayWidth(this);
		LayoutValue.CONTENTHEIGHT = DeviceUtils.getDisplayHeight(this);
		setContentView(R.layout.home_activity);
		ScreenManager.getScreenManager().pushActivity(this);
		init();
		home = this;
		BaseControler.isBusinessClient = false;
	}

	private void init() {
		TextView tv_pay_record_search = (TextView) findViewById(R.id.tv_pay_record_search);
		View rl_middle_item_quick = findViewById(R.id.rl_middle_item_quick);
		View rl_middle_item_pro = findViewById(R.id.rl_middle_item_pro);
		View rl_middle_item_mobile = findViewById(R.id.rl_middle_item_mobile);
		View rl_middle_item_tong = findViewById(R.id.rl_middle_item_tong);
		text_tel = (TextView) findViewById(R.id.text_bottom_tel);
		tv_pay_record_search.setOnClickListener(this);
		rl_middle_item_quick.setOnClickListener(this);
		rl_middle_item_pro.setOnClickListener(this);
		rl_middle_item_mobile.setOnClickListener(this);
		rl_middle_item_tong.setOnClickListener(this);
		text_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tap starts from an intent aimed at Main. An id not listed still opens Main, just
		// without a type.
		intent = new Intent();
		intent.setClass(getApplicationContext(), Main.class);
		switch (v.getId()) {
		// 查询
		case R.id.tv_pay_record_search:
			intent.setType("QUERY");
			break;
		case R.id.rl_middle_item_quick:
			intent.setType("QUICK");
			break;
		case R.id.rl_middle_item_pro:
			intent.setType("PRO");
			break;
		case R.id.rl_middle_item_mobile:
			intent.setType("ONLINE");
			break;
		case R.id.rl_middle_item_tong:
			// Replaces the Main intent: a logged-in user, as reported by BaseApplication, goes to
			// the account screen and anyone else goes to login.
			BaseApplication appbean = (BaseApplication) getApplication();
			intent = new Intent();
			if (appbean.isLogin()) {
				intent.setClass(this, MyAccountMainActivity.class);
			} else {
				intent.setClass(this, LoginActivty.class);
			}
			break;
		case R.id.text_bottom_tel:// 电话
			String phone = text_tel.getText().toString();
			// ACTION_CALL dials the number shown in the footer straight away.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	public static HomeActivity getInstance() {
		return home;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			final CustomDialog exitDialog = new CustomDialog(HomeActivity.this);
			try {
				exitDialog.initCommonDialog().setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
						finish();
						// After finish, System.exit(0) ends the whole process, including any other
						// activities still open.
						System.exit(0);
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				}).setMessage("您是否要退出中行电子支付客户端？").show();
			} catch (Exception e) {
			}
		}
		return false;
	}
}
