/*
 * Gesture check screen: the user draws a pattern that LockPatternUtils compares against the stored
 * one, with the remaining attempt count loaded from the application. Each wrong or too-short
 * pattern decrements the count, saves it and shows it; a match resets it to 5 and closes the
 * screen. At zero a message dialog is shown with this activity as its click listener. Forgetting
 * the gesture or switching user clears the stored pattern, opens LoginActivty, clears login data
 * and finishes, and the back key is swallowed.
 */
package com.sybelia.bews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.accountmanage.view.LockPatternView;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.List;

/**
 * 代表需要在应用打开的是检测的手势界面 检测手势
 */
public class CheckGesturePwdActivity extends BaseActivity implements
		View.OnClickListener, LockPatternView.OnPatternListener {

	private TextView tvForgetGesture;
	private TextView tvOtherUser;
	private TextView tvUserName;
	private LockPatternView lockPatternView;
	private LockPatternUtils lockPatternUtils;
	private int drawPwdNumber;

	protected void onCreate(Bundle savedInstanceState) {
		// Base onCreate must run first so appbean is set before initData reads it.
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.bew_checck_gesture_psw_layout);
		// initView has to come before initListener, which attaches listeners to the views found
		// there.
		initView();
		initData();
		initListener();

	}

	@Override
	public void initView() {
		tvForgetGesture = (TextView) this.findViewById(R.id.tvForgetGesture);
		tvOtherUser = (TextView) this.findViewById(R.id.tvOtherUser);
		tvUserName = (TextView) this.findViewById(R.id.tvUserName);
		lockPatternView = (LockPatternView) this
				.findViewById(R.id.lockPatternView);
		lockPatternUtils = new LockPatternUtils(CheckGesturePwdActivity.this);
		
	}

	@Override
	public void initListener() {
		tvForgetGesture.setOnClickListener(this);
		tvOtherUser.setOnClickListener(this);
		lockPatternView.setOnPatternListener(this);
	}

	@Override
	public void initData() {
		
		// Local copy of the remaining attempts; every change is written back through
		// saveDrawPwdNumber.
		drawPwdNumber = appbean.getDrawPwdNumber();
		// The saved user name is shown after formatting by StringUtil.getThreeFourThreeString.
		tvUserName.setText(StringUtil
				.getThreeFourThreeString(getUserName()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super is not called, so the default back handling never starts and back does nothing
			// here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Built on every click but used only in the forget-gesture branch.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivty.class);
		switch (v.getId()) {
			case R.id.btn_confirm:
				// 对话框确认按钮,按忘记手势密码处理
				tvForgetGesture.performClick();
	
			break;
			case R.id.tvOtherUser:// 切换用户
				tvForgetGesture.performClick();
				break;
			case R.id.tvForgetGesture:// 忘记手势密码事件
	
				// 清空手势密码设置
				lockPatternUtils.clearLock();
	
				// 启动登陆界面
				intent.putExtra("isShow", "false");
				intent.putExtra("type", "check");
				startActivity(intent);
	
				// 清空登录数据
				appbean.logOutClear();
				// Closing the gesture screen leaves the started login screen on top.
				finish();
				break;
		}
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// 检测手势密码
		if (drawPwdNumber > 0) {
			// Patterns of four or fewer cells are never compared and count as a failure.
			if (pattern.size() > 4) {

				// 比较手势
				lockPatternUtils.getLockPaternString();
				LockPatternUtils.patternToString(pattern);
				// Only a return value of 1 counts as a match.
				if (lockPatternUtils.checkPattern(pattern) != 1) {// 比较失败
					// Clearing after 500 ms leaves the wrong display visible briefly.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lockPatternView.clearPattern();
						}
					}, 500);
	
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// 显示剩余可输入次数
	
					// 剩余次数 -1
					drawPwdNumber = drawPwdNumber - 1;
					appbean.saveDrawPwdNumber(drawPwdNumber);
					tvUserName.setText("密码错误，还可以输入"
							+ drawPwdNumber + "次");
					if (drawPwdNumber == 0) {
						DialogManager.getInstance()
								.showMessageDialogWithSingleButton(
										this,
										getString(R.string.gesture_error_five),
										this);
					}
				} else {
					// A match restores the full count of 5 for the next check.
					appbean.saveDrawPwdNumber(5);
					this.finish();
				}
	
			} else {
				// 剩余次数 -1
				drawPwdNumber = drawPwdNumber - 1;
				if (drawPwdNumber == 0) {
					DialogManager.getInstance()
							.showMessageDialogWithSingleButton(
									this,
									getString(R.string.gesture_error_five),
									this);
				}
				// 保存剩余次数
				appbean.saveDrawPwdNumber(drawPwdNumber);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						lockPatternView.clearPattern();
					}
				}, 500);
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				tvUserName.setText("密码错误，还可以输入"
						+ drawPwdNumber + "次");
			}
		} else {
			DialogManager.getInstance().showMessageDialogWithSingleButton(this,
					getString(R.string.gesture_error_five), this);
		}
	}

	@Override
	public String getUserName() {
		SharedPreferences sp = this.getSharedPreferences(
				"historyName", MODE_PRIVATE);
		String userName = sp.getString("historyName", "");
		return userName;

	}

	protected void onDestroy() {
		super.onDestroy();
		// The task manager's current entry is cleared only when it is an instance of this class.
		if (ActivityTaskManager.getInstance().getActivity().getClass().getSimpleName()
				.equals("CheckGesturePwdActivity")) {
			ActivityTaskManager.getInstance().clearCurrentActivity();
		}
	}

}
