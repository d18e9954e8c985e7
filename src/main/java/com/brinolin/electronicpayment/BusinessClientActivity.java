/*
 * Hosts the business-client payment flow that Logo opens when it was handed order data. onCreate
 * registers the instance in a static field and in DataCenter, reads the "result" and "bew_type"
 * extras, and hands the parsed result to BusinessLoginControler, which then pushes pages through
 * setView into the container. As the CFCASipDelegator it scrolls the layout so a SipBox is not
 * covered by the secure keyboard. stopPay ends the flow and either returns a result to the caller
 * or notifies RemoteClientService, depending on bew_type.
 */
package com.brinolin.electronicpayment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSONException;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.BusinessLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.BusinessFirst;
import com.brinolin.electronicpayment.view.business.online.OnlinePay;
import com.brinolin.electronicpayment.widget.CustomDialog;
import com.sybelia.bews.myaccount.activity.RechargeInputAmountActivity;
import com.sybelia.brinolin.utils.StringUtil;

public class BusinessClientActivity extends Activity implements CFCASipDelegator {

	/**
	 * Set in onCreate and read through getInstance, so other classes reach the most recently
	 * created activity; it stays null until onCreate has run.
	 */
	private static BusinessClientActivity businessClientActivity = null;
	/** 当前View间的跳转 */
	private LinearLayout mRelative;
	/** 容器 */
	private RelativeLayout container;

	/** 控制器 */
	private BaseControler controler = null;

	/**
	 * Shared by the quit button and the back-key handler; each opens a new dialog and stores it
	 * here so its button listeners can dismiss it.
	 */
	private CustomDialog exitDialog;
	/** 退出按钮 */
	public ImageView btn_quit;
	public TextView text_tel;
	public TextView text_version;
	public ScrollView scrollView;
	/**
	 * Raw JSON handed in through the "result" extra and parsed in initPage.
	 */
	private String mBusinessResult = null;
	/**
	 * Only the value "bew" changes how stopPay ends the flow.
	 */
	private String bew_type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.businessmain);
		businessClientActivity = this;
		DataCenter.getInstance().setAct(this);
		container = (RelativeLayout) findViewById(R.id.container);
		mRelative = (LinearLayout) findViewById(R.id.business_main);

		// Cookies held by BaseControler are cleared before any controller runs, so a new payment
		// session carries nothing over from an earlier one.
		BaseControler.clearCookieMap();
		Intent intent = getIntent();
		mBusinessResult = intent.getStringExtra("result");
		bew_type = intent.getStringExtra("bew_type");
		// initPage must run after mBusinessResult is read, because it parses that field.
		initPage();
		btn_quit = (ImageView) findViewById(R.id.btn_bottom_right_quit);
		text_version = (TextView) findViewById(R.id.text_bottom_right_version);
		text_version.setText(getVersionCode());
		text_tel = (TextView) findViewById(R.id.text_bottom_tel);
		text_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = text_tel.getText().toString();
				// ACTION_CALL dials the number straight away instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
	}

	/***
	 * 当主页面没有退出按钮时，显示退出按钮
	 * 
	 * @param flag
	 *            0是业务登录页面调用的，1是其他页面调用的
	 */
	public void setQuitButtonShow(final int flag) {
		// Shows the quit button in place of the version label, and after a confirmed logout swaps
		// them back. A flag of 0 reloads the business login view and 1 exits through OnlinePay;
		// any other value only hides the button.
		btn_quit.setVisibility(View.VISIBLE);
		text_version.setVisibility(View.GONE);
		btn_quit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog = new CustomDialog(BusinessClientActivity.this);
				exitDialog.initCommonDialog().setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						btn_quit.setVisibility(View.GONE);
						text_version.setVisibility(View.VISIBLE);
						exitDialog.dismiss();
						ShowView.showDialog("退出成功！", BusinessClientActivity.this);
						if (flag == 0) {
							// 是业务登录页面，就将退出按钮放在业务登录页面上。
							BusinessLoginControler.getInstanse().loadView(0, null);
						} else if (flag == 1) {
							// 是OnlinePay页面，就将注销按钮放在OnlinePay页面上。
							// 将业务重新注销
							OnlinePay.getInstance().businessExit();
						}
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				}).setMessage("您是否要注销登录？").show();
			}
		});
	}

	public void setView(View v) {
		// Only one page is shown at a time, so the old one is removed first; passing null leaves
		// the container empty.
		container.removeAllViews();
		if (v != null) {
			container.addView(v);
		}
	}

	public static BusinessClientActivity getInstance() {
		return businessClientActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, so holding Back opens a single
		// dialog; confirming calls stopPay(null), so no result is passed on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitDialog = new CustomDialog(BusinessClientActivity.this);
			exitDialog.initCommonDialog().setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					stopPay(null);
				}
			}).setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			}).setMessage("您是否要退出中行电子支付客户端？").show();
		}
		return false;
	}

	/**
	 * 初始化页面
	 */
	public void initPage() {
		controler = BusinessLoginControler.getInstanse();
		try {
			// Any parse or controller failure is only printed, which leaves the controller without
			// business info.
			Object resultMap = JSONUtil.parseJsonResponse(mBusinessResult);
			((BusinessLoginControler) controler).setBusinessInfo(resultMap);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterKeyboardHidden(SipBox sipBox, int keyboardHeight) {
		// Undoes both scrolls that beforeKeyboardShow may have applied.
		mRelative.scrollTo(0, 0);
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	@Override
	public void beforeKeyboardShow(SipBox sipBox, int keyboardHeight) {
		try {
			// 通过设置SipBox的Tag来解决panel的平移
			if (sipBox.getTag() != null) {
				int y = (Integer) sipBox.getTag();
				int diff = getWindowHeight() - y - sipBox.getHeight();
				if (diff < keyboardHeight) {
					int mlp = keyboardHeight - diff;
					mRelative.scrollTo(0, mlp);
				}
			} else {
				// Without a stored tag the position is measured now, and the inner scrollView is
				// also moved by the same amount.
				int location[] = new int[2];
				sipBox.getLocationOnScreen(location);
				int y = location[1];
				int diff = getWindowHeight() - y - sipBox.getHeight();
				if (diff < keyboardHeight) {
					int mlp = keyboardHeight - diff;
					mRelative.scrollTo(0, mlp);
					if (scrollView != null) {
						scrollView.scrollBy(0, mlp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("BusinessClientActivity", e.getMessage());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SipBox sipbox = (SipBox) findViewById(R.id.ed_password);
		if (sipbox != null) {
			sipbox.setCipherType(0);
			// 这里取得SipBox的y值，作为Tag值，用于在beforeKeyboardShow里面判断是否有必要平移Panel
			if (sipbox.getTag() == null) {
				int location[] = new int[2];
				sipbox.getLocationOnScreen(location);
				int y = location[1];
				sipbox.setTag(y);
			}
		}
	}

	private int getWindowHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public void afterClickDown(SipBox sipBox) {
		sipBox.hideSecurityKeyBoard();
	}

	/**
	 * 退出电子支付
	 * 
	 * @param accountResultMobile
	 *            返回信息
	 */
	public void stopPay(String accountResultMobile) {
		// With "bew" the result goes back to the launching activity with result code 10, but only
		// when StringUtil.isNull reports the text as not null. Otherwise the remote service is
		// told, if one exists.
		if ("bew".equals(bew_type)) {
			if (!StringUtil.isNull(accountResultMobile)) {
				Intent result = new Intent();
				result.setClass(this, RechargeInputAmountActivity.class);
				result.putExtra("result", accountResultMobile);
				setResult(10, result);
			}
			finish();
		} else {
			// 由Logo（"orderInfo"）启动时没有绑定的远程服务，只结束页面
			if (RemoteClientService.getInstance() != null) {
				RemoteClientService.getInstance().stopPay(accountResultMobile);
			}
			finish();
		}
	}

	/**
	 * Activity结束
	 */
	@Override
	public void finish() {
		super.finish();
		// Every path that ends this activity goes through finish, so BusinessFirst.isStart is
		// reset on each exit.
		BusinessFirst.isStart = false;
	}

	/********* 获取当前版本号 ************/
	public String getVersionCode() {
		PackageManager pm = getPackageManager();
		String str = "";
		try {
			PackageInfo pf = pm.getPackageInfo(getPackageName(), 0);
			str = "V " + pf.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// If the package lookup fails, a fixed label is shown instead.
			str = "V 2.0.";
		}
		return str;
	}

}
