/*
 * First step of resetting the payment password. The user enters a login phone number, and the
 * server is asked for permission. On success, ModifyMsgActivity is opened for the next step. The
 * request is tagged 2 so doSucess can recognise its reply, and phoneNumberStr is kept from the
 * click so it can be passed on. When ModifyMsgActivity returns result 10, this screen returns 10
 * to its own caller and closes.
 */
package com.sybelia.bews.accountmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.bews.safetymanage.activity.ModifyMsgActivity;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记支付密码
 */
public class ForgetPayPwdActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText etUserName;
    private Button btnContinue;
    private String phoneNumberStr ; 
    private Intent intent;
    private final int REQUEST_MSG_CODE = 100;
    /**
     * Local result code 10, used both to recognise success from ModifyMsgActivity and to report it
     * upward with the same value.
     */
    private final int RESULT_OK = 10; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_forget_pay_pwd);
        initView();
        initData();
        initListener();
        
    }

    @Override
    public void initView() {
        etUserName = (EditText) findViewById(R.id.etUserName);
        btnContinue = (Button) findViewById(R.id.btnContinue);
    }

    @Override
    public void initListener() {
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setBackBtnVisible();
        setTopTitle("忘记密码");
    }

    @Override
    public boolean doSucess(Object result, int method) {
        // The progress dialog opened in sendPhoneNumber is closed first, before the tag is
        // checked.
        DialogManager.getInstance().dissMissProgressDialog();
        switch (method) {
        case 2:
            intent = new Intent();
            intent.setClass(this, ModifyMsgActivity.class);
            // The number trimmed at click time is passed on under the key mobileNubmer, not the
            // field's current text.
            intent.putExtra("mobileNubmer", phoneNumberStr);
            intent.putExtra("skipType", String.valueOf(1));
            startActivityForResult(intent, REQUEST_MSG_CODE);
            break;

        default:
            break;
        }

        return super.doSucess(result, method);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnContinue:
            phoneNumberStr = etUserName.getText().toString().trim();
            // The number is trimmed before the length check, so surrounding spaces don't count; a
            // failing check shows a one-button message and sends nothing.
            if (RegularCheckUtil.checkPhoneNumberLength(phoneNumberStr)) {
                sendPhoneNumber(phoneNumberStr);
            } else {
                DialogManager.getInstance().showMessageDialogWithSingleButton(
                        this, getString(R.string.register_mobileNo_null), null);
            }

            break;

        default:
            break;
        }

    }

    // 下一步输入手机验证码
    private void sendPhoneNumber(String number) {
        DialogManager.getInstance().showProgressDialog(this);
        String url = "https://192.168.1.2:8404/bews-bps/ResetPayPsdGetPermation.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", number);

        // 2 tags this request; doSucess opens the next screen only for that tag.
        HttpManager.requestBews(url, params, 2, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_MSG_CODE:
            // Any other result, including the user backing out, leaves this screen open for
            // another try.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }

    }
}
