/*
 * Screen for setting a lock pattern by drawing it twice. onPatternDetected runs a two-stage state
 * machine driven by opFLag. The first valid pattern is stored as a string, the second must match
 * it, and a mismatch resets to the first stage. On a match, the pattern is saved through
 * LockPatternUtils and the draw count is set to 5. The screen then either opens MainActivity or
 * returns result 10, chosen by the "type" extra read in initData.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.accountmanage.view.LockPatternView;
import com.sybelia.brinolin.dialog.ToastUtil;

import java.util.List;

/**
 * 手势图案验证设置界面
 */
public class GesturePswSetActivity extends BaseActivity implements
        View.OnClickListener, LockPatternView.OnPatternListener {

    private String gestureFirstPwdStr;
    private String gestureSecondPwdStr;
    private LockPatternView lockPatternView;
    private LockPatternUtils lockPatternUtils;
    /**
     * False while waiting for the first pattern and true while waiting for the confirmation; it is
     * set by the first valid drawing and cleared by a mismatch.
     */
    private boolean opFLag=false;
    private LinearLayout lytBack;
    private TextView tvGesturePrompt;
    private Intent intent;
    /**
     * Caller tag from the "type" extra; it stays null when the intent has no extras.
     */
    private String type;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_gesture_psw_layout);
        initView();
        initData();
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
        lytBack = (LinearLayout) findViewById(R.id.layout_back);
        tvGesturePrompt = (TextView) findViewById(R.id.tvGesturePrompt);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        lockPatternUtils = new LockPatternUtils(this);
    }

    @Override
    public void initListener() {

        lytBack.setOnClickListener(this);
        lockPatternView.setOnPatternListener(this);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tvTitleName)).setText(getResources()
                .getString(R.string.bew_gesture_title));
        lytBack.setVisibility(View.VISIBLE);
        
        tvGesturePrompt.setText("设置解锁图案");
        intent = getIntent();
        if(intent.getExtras() != null){
            type = intent.getExtras().getString("type");
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_back:
            finish();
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
        // A pattern needs at least 5 cells. A 4-cell drawing is rejected at either stage and
        // leaves opFLag unchanged, so a user at the confirmation stage can simply draw the second
        // pattern again.
        if (pattern.size()>=5) { 
            // 如果密码图案第一次已经计算好
            if (opFLag) {
                gestureSecondPwdStr = LockPatternUtils.patternToString(pattern);
                // Patterns are compared by their string form, so only the same cells in the same
                // order match.
                if (gestureFirstPwdStr.equals(gestureSecondPwdStr)) {
                    ToastUtil.getInstance().toastInCenter(this, "手势密码设置成功");
                    lockPatternUtils.saveLockPattern(pattern);
                    appbean.saveDrawPwdNumber(5);
                    // A null type, or "safetyMainActivity", takes the else branch and returns
                    // result 10 to the caller instead of opening MainActivity.
                    if(type != null && !type.equals("safetyMainActivity")){
                        intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        startActivity(intent);
                    }else{
                        setResult(10);
                    }
                    finish();    
                } else {
                  //延时清除图案
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            lockPatternView.clearPattern();
                        }

                    }, 500L);
                    // The 500 ms delay keeps the wrong drawing visible in Wrong mode before it is
                    // cleared. Resetting opFLag makes the next drawing a new first pattern, so the
                    // user starts over rather than retrying the confirmation.
                    opFLag = false;
                    lockPatternView
                            .setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    tvGesturePrompt.setText(getString(R.string.gesture_no_same));
                }

            } else {
              //延时清除图案
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lockPatternView.clearPattern();
                    }

                }, 500L);
                // The first drawing is cleared after 500 ms so the view is empty for the
                // confirmation; only its string form is kept.
                gestureFirstPwdStr = LockPatternUtils.patternToString(pattern);
                opFLag = true;
                tvGesturePrompt.setText("请确认解锁图案");

            }

        } else {
          //延时清除图案
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    lockPatternView.clearPattern();
                }

            }, 500L);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tvGesturePrompt.setText(getString(R.string.gesture_little_length));
        }
    }

}
