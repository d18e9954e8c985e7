/*
 * Recharge entry screen: it shows an amount field and two payment-method buttons, and starts the
 * quick-pay flow through BocQuickPay. The amount field and explanation text are looked up as
 * locals only, so the amount is neither read nor put on the intent.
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
 * 充值输入金额,选择充值方式
 */
public class RechargeInputInfoActivity extends BaseActivity implements
    View.OnClickListener {
    
    private Intent intent;//目标意图
    private Button bocPhonePay = null;//中行手机支付按钮
    private Button bocPhoneQuickPay = null;//中行手机快捷支付按钮
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_recharge_account_homepage);
        initView();
        initData();
        // initListener runs after initView, since the listeners are attached to the buttons that
        // initView finds.
        initListener();
    }


    @Override
    public boolean httpCallBackPreFilter(Object result, int method) {
        return false;
    }

    @Override
    public void initView() {
        EditText etMoney = (EditText) findViewById(R.id.etMoney);
        TextView tvRechargeExplain = (TextView) findViewById(R.id.tvRechargeExplain);
        bocPhonePay = (Button)findViewById(R.id.boc_phone_pay);
        bocPhoneQuickPay = (Button)findViewById(R.id.boc_phone_quick_pay);
    }

    @Override
    public void initListener() {
        bocPhonePay.setOnClickListener(this);
        bocPhoneQuickPay.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tvTitleName)).setText(getResources()
                .getString(R.string.bew_accountputmoney));
        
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
        switch (v.getId()) {
        // The phone-pay button is registered in initListener, but its case does nothing.
        case R.id.boc_phone_pay:
            break;
        case R.id.boc_phone_quick_pay:
            intent = new Intent();
            intent.setClass(this,BocQuickPay.class);
            // Opens BocQuickPay with no extras; that screen leads on to BocQuickPayConfirmation
            // and then to RechargeSucceedActivity.
            startActivity(intent);
            break;
        default:
            break;
        }
        
    }

}
