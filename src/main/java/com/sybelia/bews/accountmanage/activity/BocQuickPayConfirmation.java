/*
 * Confirmation step of the quick-pay flow: it shows card, phone, name and amount views with a
 * verification code input, and opens RechargeSucceedActivity when the confirm button is pressed.
 * The views are looked up as locals and are neither filled in nor read by this class. No extras
 * travel to the success screen.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;

/**
 * 中行快捷支付确认提交
 */
public class BocQuickPayConfirmation extends BaseActivity implements View.OnClickListener  {
    //重新获取验证码按钮
    private Button btnAgainAcquire;
    //确认提交按钮
    private Button btnAffirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_bocquickpaycon_firmationmessage);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        TextView tvBankCardNum = (TextView) findViewById(R.id.tvBankCardNum);
        TextView tvPhoneNum = (TextView)findViewById(R.id.tvPhoneNum);
        TextView tvUserName = (TextView)findViewById(R.id.tvUserName);
        TextView tvRechargeMoney = (TextView)findViewById(R.id.tvRechargeMoney);
        EditText etInputCheckingNum = (EditText)findViewById(R.id.etInputCheckingNum);
        // Only the two buttons are kept as fields, since initListener needs them after initView
        // returns.
        btnAgainAcquire = (Button)findViewById(R.id.btnAgainAcquire);
        btnAffirm = (Button)findViewById(R.id.btnAffirm);
    }

    @Override
    public void initListener() {
        btnAgainAcquire.setOnClickListener(this);
        btnAffirm.setOnClickListener(this);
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
        // btnAgainAcquire also reports here but falls to default, so only btnAffirm starts a
        // screen.
        switch(v.getId()){
        case R.id.btnAffirm :
            Intent intent = new Intent();
            intent.setClass(this,RechargeSucceedActivity.class);
            startActivity(intent);
            break;
        default:
            break;
            
        }
    }

}
