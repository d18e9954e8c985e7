/*
 * First step of the quick-pay flow reached from RechargeInputInfoActivity: it shows card number
 * and phone fields and a next button that opens BocQuickPayConfirmation. The fields are only
 * looked up, and nothing typed into them is put on the intent.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;

/**
 * 中行快捷支付填写信息
 */
public class BocQuickPay extends BaseActivity implements View.OnClickListener {
    // 下一步按钮
    private Button btnNextStep;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_bocphonequickpay);
        // initView runs before initListener because the listener is attached to the button that
        // initView finds; initData is not called here.
        initView();
        initListener();
    }
    @Override
    public boolean httpCallBackPreFilter(Object result, int method) {
        return false;
    }

    @Override
    public void initView() {
        btnNextStep = (Button) findViewById(R.id.btnNextStep);
        //银行卡号编辑框
        EditText etBankCardNum = (EditText) findViewById(R.id.etBankCardNum);
        //手机号编辑框
        EditText etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
    }

    @Override
    public void initListener() {
        btnNextStep.setOnClickListener(this);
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
    @Override
    public void onClick(View v) {
        // Only btnNextStep is registered with this listener, so every click here opens the
        // confirmation screen without checking the view id.
        Intent intent = new Intent();
        intent.setClass(this,BocQuickPayConfirmation.class);
        startActivity(intent);
    }

}
