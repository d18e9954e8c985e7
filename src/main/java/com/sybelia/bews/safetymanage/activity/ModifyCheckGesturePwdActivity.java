/*
 * Checks a drawn gesture pattern against the stored lock, with a limited number of attempts. The
 * attempt count is read from appbean and saved back after every failure, so it carries over
 * between visits. A match resets the count to 5 and finishes with result code 10. A wrong or
 * too-short pattern lowers the count, shows the attempts left, and at zero shows a dialog. The
 * forget and other-user actions clear the stored lock, log out and open the login screen. The back
 * key is blocked.
 */
package com.sybelia.bews.safetymanage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.accountmanage.view.LockPatternView;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.List;

public class ModifyCheckGesturePwdActivity extends BaseActivity implements
        View.OnClickListener,LockPatternView.OnPatternListener{
    private TextView tvUserName;
    private TextView tvForgetGesture;
    private LockPatternView lockPatternView;
    private TextView tvOtherUser;
    private LockPatternUtils lockPatternUtils;
    /**
     * Loaded in initData, lowered by one per failed attempt, and saved through
     * appbean.saveDrawPwdNumber each time.
     */
    private int drawPwdNumber;//手势密码错误的解锁次数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_modify_checck_gesture_psw_layout);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        tvForgetGesture = (TextView) findViewById(R.id.tvForgetGesture);
        tvOtherUser = (TextView) findViewById(R.id.tvOtherUser);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        lockPatternUtils = new LockPatternUtils(this);
        
    }

    @Override
    public void initListener() {
        tvForgetGesture.setOnClickListener(this);
        tvOtherUser.setOnClickListener(this);
        lockPatternView.setOnPatternListener(this);
        setBackBtnVisible();
    }

    @Override
    public void initData() {
    	drawPwdNumber = appbean.getDrawPwdNumber();
        // The name comes from the "historyName" preference read by getUserName and is formatted by
        // StringUtil.getThreeFourThreeString.
        tvUserName.setText(StringUtil.getThreeFourThreeString(getUserName()));
        setTopTitle("手势密码验证");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, so the Activity's default
        // back handling is skipped.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(
                keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The intent to the login screen is built for every click, but only the forget-gesture
        // branch uses it.
        Intent intent = new Intent();
        intent.setClass(this, LoginActivty.class);
        switch (v.getId()) {
        case R.id.btn_confirm:
            // btn_confirm and tvOtherUser both reuse the forget-gesture branch through
            // performClick.
            tvForgetGesture.performClick();
            break;
        case R.id.tvForgetGesture:
            // Clears the stored pattern and opens login with isShow as the string "false" and type
            // "check". It then logs out through appbean and finishes.
            lockPatternUtils.clearLock();
            intent.putExtra("isShow", "false");
            intent.putExtra("type", "check");
            startActivity(intent);
            appbean.logOutClear();	//登出
            finish();
            break;
        case R.id.tvOtherUser:
            tvForgetGesture.performClick();
            break;
        default:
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
    	// With no attempts left, no pattern is checked and only the limit dialog is shown.
    	if (drawPwdNumber>0) {
    		// Patterns of 4 cells or fewer count as failures without comparison. For example, with
    		// 3 attempts left a 4-cell pattern drops the count to 2 and the message shows 2.
    		if (pattern.size()>4) {
    			lockPatternUtils.getLockPaternString();
    			LockPatternUtils.patternToString(pattern);
    			// Any checkPattern result other than 1 is treated as a wrong pattern.
    			if (lockPatternUtils.checkPattern(pattern) != 1) {
    				// 错误时延迟后清除
    				new Handler().postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						lockPatternView.clearPattern();
    					}
    				}, 500);
    				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    				drawPwdNumber--;
    				// Saving right away means leaving the screen does not restore the lost
    				// attempt.
    				appbean.saveDrawPwdNumber(drawPwdNumber);

    				tvUserName.setText("密码错误，还可以输入" + drawPwdNumber + "次");
    				if (drawPwdNumber == 0) {
    					DialogManager.getInstance().showMessageDialogWithSingleButton(
    							ModifyCheckGesturePwdActivity.this,
    							getString(R.string.gesture_error_five), ModifyCheckGesturePwdActivity.this);
    				}
    			} else {
    				// 成功的时候需要把解锁次数变成5次
    				appbean.saveDrawPwdNumber(5);
    				// Result code 10 tells the caller that the gesture was verified.
    				setResult(10);
    				finish();
    			}
    		}else {
    			drawPwdNumber--;
    			// Here the zero check runs before saving, unlike the other branch, but the saved
    			// value is the same.
    			if (drawPwdNumber==0) {
    				DialogManager.getInstance().showMessageDialogWithSingleButton(ModifyCheckGesturePwdActivity.this,
    					getString(R.string.gesture_error_five), ModifyCheckGesturePwdActivity.this);
    			}
    			appbean.saveDrawPwdNumber(drawPwdNumber);
    			new Handler().postDelayed(new Runnable() {
    				@Override
    				public void run() {

    					lockPatternView.clearPattern();
    				}
    			}, 500);
    			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    			tvUserName.setText("密码错误，还可以输入"+drawPwdNumber+"次");
    		}
    	}else {
    		DialogManager.getInstance().showMessageDialogWithSingleButton(ModifyCheckGesturePwdActivity.this,
    				getString(R.string.gesture_error_five), ModifyCheckGesturePwdActivity.this);
    	}
        
    
    }

	@Override
	public String getUserName() {

		// Reads key "historyName" from the private "historyName" preferences and returns an empty
		// string when it is absent.
		SharedPreferences sp = getSharedPreferences("historyName",
				Context.MODE_PRIVATE);
		String userName = sp.getString("historyName", "");// 历史用户名
		return userName;
	}
    

@Override
protected void onDestroy() {
    super.onDestroy();
    // If the activity that ActivityTaskManager currently tracks is named CheckGesturePwdActivity,
    // it is cleared from the manager.
    if (ActivityTaskManager.getInstance().getActivity().getClass().getSimpleName().equals("CheckGesturePwdActivity")) {
		ActivityTaskManager.getInstance().clearCurrentActivity();
	}
}
}
