/*
 * Hosts four sections in one screen: a bottom RadioGroup picks a section, and the chosen activity
 * is started through the LocalActivityManager, with its window's decor view replacing the current
 * content of lytBody. The account and security sections show the login screen instead while the
 * application bean reports not logged in. A separate highlight button, rabTab, slides between
 * quarter-width offsets to mark the choice, and its background and label change when the slide
 * ends. currIndex is the state shared by the animation, its end listener and checkRadioButton. The
 * back key asks for confirmation, and the dialog's confirm button closes the app.
 */
package com.sybelia.bews;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.appcenter.activity.AppCenterMainActivity;
import com.sybelia.bews.base.application.BaseApplication;
import com.sybelia.bews.msgcenter.activity.MsgCenterMainActivity;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;
import com.sybelia.bews.safetymanage.activity.SafetyMainActivity;
import com.sybelia.brinolin.dialog.DialogManager;

public class MainActivity extends ActivityGroup implements 
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/** 主页面声明变量 */
	public static MainActivity mainActivity = null;

	/** 应用对象 */
	private BaseApplication appbean;

	/** 四个多选按钮 */
	private RadioGroup footRadioGroup;

	/** 主体部分 */
	private LinearLayout lytBody;

	/** 底部RadioButton */
	private RadioButton rabTab, rabAppCentre, rabMyAccount,
			rabFavorableMessage, rabSafetySetting;

	/** tabbar显示 标记位 */
	private int zero = 0 , currIndex = 0, one, two, three;

	/** Intent */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_main);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 加载布局
	 */
	private void initView() {
		footRadioGroup = (RadioGroup) findViewById(R.id.radGroupFootMean);
		lytBody = (LinearLayout) findViewById(R.id.lytBody);
		rabTab = (RadioButton) findViewById(R.id.rabTab);
		rabAppCentre = (RadioButton) findViewById(R.id.rabAppCentre);
		rabMyAccount = (RadioButton) findViewById(R.id.rabMyAccount);
		rabFavorableMessage = (RadioButton) findViewById(R.id.rabFavorableMessage);
		rabSafetySetting = (RadioButton) findViewById(R.id.rabSafetySetting);
	}

	/**
	 * 数据 加载
	 */
	private void initData() {
		mainActivity = this;
		appbean = (BaseApplication) getApplication();
		Display currDisplay = getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		int displayWidth = currDisplay.getWidth();
		@SuppressWarnings("unused")
		int displayHeight = currDisplay.getHeight();
		// Each tab takes a quarter of the screen width; on a 1080-pixel screen the offsets are 0,
		// 270, 540 and 810.
		one = displayWidth / 4;
		two = one * 2;
		three = one * 3;

		intent = new Intent();
		intent.setClass(MainActivity.this, LoginActivty.class);
	}

	/**
	 * 监听
	 */
	private void initListener() {
		footRadioGroup.setOnCheckedChangeListener(this);
		// Tapping the highlight selects the app centre tab.
		rabTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rabAppCentre.performClick();
			}
		});
		
		// Must run after the checked-change listener is set, so that the first selection goes
		// through onCheckedChanged and loads the app centre.
		rabAppCentre.performClick();//進入應用中心
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		closeInputMethodWindow(footRadioGroup);// 关此时的输入界面
		Animation animation = null;
		int check = 0;
		switch (checkedId) {
		// Each case sets the target index, loads the section and builds a slide from the current
		// tab's offset to the target's. For example, moving from index 2 to the account tab slides
		// from two to one, 540 to 270 on a 1080-pixel screen.
		case R.id.rabAppCentre: // 应用中心
			check = 0;
			generateAndAddView(MainActivity.this,
					AppCenterMainActivity.class, "rabAppCentre");

			// Only this case handles currIndex 0 to itself, with a zero-length slide.
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, 0, 0, 0);
			} else if (currIndex == 0) {
				animation = new TranslateAnimation(0, 0, 0, 0);
			}
			
			break;
		case R.id.rabMyAccount: // 我的账户
			check = 1;
			// The login screen and the account screen use different local ids, so they are kept as
			// separate embedded activities.
			if (appbean.isLogin()) {
				generateAndAddView(MainActivity.this,
						MyAccountMainActivity.class, "rabMyAccount");
			}else {
				generateAndAddView(MainActivity.this, LoginActivty.class, "rabMyAccountLogin");
			}
			
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one, 0, 0);
			}else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(three, one, 0, 0);
			}
			
			break;
		case R.id.rabFavorableMessage: // 优惠信息
			check = 2;
			generateAndAddView(MainActivity.this, MsgCenterMainActivity.class, "rabFavorableMessage");
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, two, 0, 0);
			}else if (currIndex == 1) {
				animation = new TranslateAnimation(one ,two, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(three, two, 0, 0);
			}
			
			break;
		case R.id.rabSafetySetting: // 安全设置
			check = 3;
			if (appbean.isLogin()) {
				generateAndAddView(MainActivity.this, SafetyMainActivity.class,
						"rabSafetySetting");
			}else {
				generateAndAddView(MainActivity.this, LoginActivty.class, "rabSafetyLogin");
			}
			
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, three, 0, 0);
			}else if (currIndex == 1) {
				animation = new TranslateAnimation(one, three, 0, 0);
			}else if (currIndex == 2) {
				animation = new TranslateAnimation(two, three, 0, 0);
			}
			
			break;
		default:
			break;
		}

		// Updated before the animation starts so that the end listener below reads the new index.
		currIndex = check;
		// fillAfter keeps rabTab at its end offset after the 150 ms slide, not snapping back.
		animation.setFillAfter(true);
		animation.setDuration(150);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the slide ends, the highlight's background and label are set for the new
				// tab.
				switch (currIndex) {
				case 0:
					rabTab.setBackgroundResource(R.drawable.bew_one_select);
					rabTab.setText(getResources().getString(R.string.bew_tab_1));
					break;
				case 1:
					rabTab.setBackgroundResource(R.drawable.bew_two_select);
					rabTab.setText(getResources().getString(R.string.bew_tab_2));
					break;
				case 2:
					rabTab.setBackgroundResource(R.drawable.bew_three_select);
					rabTab.setText(getResources().getString(R.string.bew_tab_3));
					break;
				case 3:
					rabTab.setBackgroundResource(R.drawable.bew_four_select);
					rabTab.setText(getResources().getString(R.string.bew_tab_4));
					break;
				default:
					break;
				}
			}
		});
		rabTab.startAnimation(animation);
	}

	/**
	 * 启动指定的Activity并将其界面放入主体部分
	 */
	private View generateAndAddView(Context con, Class<?> clazz, String name) {
		View view = null;
		try {
			// Only one section view is shown at a time, so the body is cleared before the new view
			// is added.
			if (lytBody.getChildCount() != 0) { // 先清空再添加
				lytBody.removeAllViews();
			}
			Intent intent = new Intent();
			intent.setClass(this, clazz);
			// Embedded login screens get isShow "false", which LoginActivty uses to keep its back
			// button hidden.
			if (name.equals("rabMyAccountLogin") ||
					name.equals("rabSafetyLogin")) { // 屏蔽登录界面头
				intent.putExtra("isShow", "false");
			}
			// The embedded activity's decor view is resized to fill the body. Any exception is
			// only logged, and the method returns whatever view had been assigned.
			Window window = getLocalActivityManager().startActivity(name,
					intent);
			view = window.getDecorView();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			lytBody.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 关闭软键盘输入 框
	 * 
	 * @param view
	 */
	public void closeInputMethodWindow(View view) { // 如果当前有输入区在编辑状态的话，强制将其置于不可编辑状态
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null || view == null) {
			return;
		}
		// The view is made unfocusable and then focus is requested, taking focus away from any
		// text field being edited, before the keyboard is hidden through the view's window token.
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.requestFocus();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * 重写手机返回按钮按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first press, with repeat count 0, opens the two-button dialog. This
			// activity is the click listener, so confirming arrives in onClick, and returning true
			// keeps the activity from being finished directly.
			DialogManager.getInstance().showMessageDialogWithDoubleButton(this,
					getString(R.string.exit_prompt), this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reloads the section that currIndex holds. For 1 and 3 it loads the account and security
	 * screens directly, without the login check that onCheckedChanged applies.
	 */
	public void checkRadioButton() {
		switch (currIndex) {
		case 0:// 强制到应用中心
			rabAppCentre.performClick();
			break;
		case 1:// 强制到我的账户
			generateAndAddView(this, MyAccountMainActivity.class, "rabMyAccount");
			break;
		case 2:// 强制到优惠信息
			rabFavorableMessage.performClick();
			break;
		case 3:// 强制到安全设置
			generateAndAddView(this, SafetyMainActivity.class,
					"rabSafetySetting");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog's confirm button closes the app through the application bean and then
		// finishes this activity.
		case R.id.btn_confirm:
			appbean.closeApp(this);
			finish();
			break;

		}
	}
}
