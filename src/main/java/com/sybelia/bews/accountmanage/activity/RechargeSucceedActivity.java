/*
 * End screen of the quick-pay flow, opened from BocQuickPayConfirmation; it only sets its layout.
 */
package com.sybelia.bews.accountmanage.activity;

import android.os.Bundle;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;

/**
 * 手机充值成功界面
 */
public class RechargeSucceedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate calls none of initView, initListener or initData, which are empty, and both
        // HTTP callbacks return false.
        setContentView(R.layout.bew_rechargesucceedpage);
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

    @Override
    public boolean doSucess(Object result, int method) {
        return false;
    }

    @Override
    public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
        return false;
    }

}
