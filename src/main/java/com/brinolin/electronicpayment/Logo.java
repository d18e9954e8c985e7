/*
 * Shows the full-screen launch page and records how the app was started. onCreate saves the
 * "orderInfo" extra and, when the "starter" extra marks a launch from the mobile banking app,
 * stores that app's cookie and online-login state in DataCenter before ELEFidgetManager.init runs.
 * startView then opens HomeActivity when no order data came in, or BusinessClientActivity with
 * that data as "result", and closes this page.
 */
package com.brinolin.electronicpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.httpConnection.ELEFidgetManager;

/***
 * app进入启动页面
 * 
 */
public class Logo extends Activity {
	/**
	 * Static so startView can use this activity; startView must only run after onCreate, or
	 * context is null.
	 */
	private static Activity context;
	private static final String TAG = "Logo";
	/** 手机银行跳转到本进程传递过来的信息 */
	static String mBusinessResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo);
		context = this;
		Intent orderInfo = getIntent();
		mBusinessResult = orderInfo.getStringExtra("orderInfo");
		// 当有手机银行跳转的时候，将DataCenter的isPluginStart置为true，表示插件启动
		Intent pluginIntent = getIntent();
		if (pluginIntent != null && "com.brinolin.bocmbci".equals(pluginIntent.getStringExtra("starter"))) {
			LogGloble.e(TAG, pluginIntent.toString());
			DataCenter.getInstance().setPluginStart(true);
			DataCenter.getInstance().setCookie(pluginIntent.getStringExtra("loginedCookie"));
			DataCenter.getInstance().setOnlineLogin(true);
			pluginIntent.getStringExtra("loginInfo");
		} else {
			// 不是通过插件启动的时候，将DataCenter的isPluginStart置为false
			DataCenter.getInstance().setPluginStart(false);
		}
		try {
			ELEFidgetManager.init(this);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} // 初始化配置信息
	}

	public static void startView() {
		// For example, a launch without "orderInfo" leaves mBusinessResult null, so the home
		// screen opens; any non-empty order text opens the business client instead.
		if (Utils.isObjectEmpty(mBusinessResult)) {
			Intent intent = new Intent(context, HomeActivity.class);
			context.startActivity(intent);
			context.finish();
		} else {
			Intent intent = new Intent(context, BusinessClientActivity.class);
			intent.putExtra("result", mBusinessResult);
			context.startActivity(intent);
			context.finish();
		}
	}
}
