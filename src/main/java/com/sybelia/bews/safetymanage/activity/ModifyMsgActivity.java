/*
 * SMS-code verification step shared by two flows, chosen by the skipType extra. "0" modifies the
 * safety question (request 10) and "1" resets the payment password (request 15). Opening the
 * screen sends an SMS code at once (request 3) by clicking the send button. Submit checks the
 * code's length and sends it for verification. On success the returned token opens the next screen
 * for a result, and result 10 from that screen is passed up to this screen's caller.
 */
package com.sybelia.bews.safetymanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.SmsCodeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 修改安全问题和支付密码重置的短信验证界面
 *
 */

public class ModifyMsgActivity extends BaseActivity implements
        View.OnClickListener {
    private Button btnSubmit;
    private EditText editMessageCode;
    private Button btnSendMsg;
    private String strMessageCode;
    private TextView tvCheckCodeHint;
    private String skipType;
    /**
     * Both next screens are started with this code, so onActivityResult handles them the same way.
     */
    private static final int MODIFY_SAFETY_QUESTION_REQUEST_CODE = 100;  //修改安全问题的requestcode
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_modify_nickname_input_msg_activity);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        tvCheckCodeHint = (TextView) findViewById(R.id.tvCheckCodeHint);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSendMsg = (Button) findViewById(R.id.btn_send_messagecode);
        
        editMessageCode = (EditText) findViewById(R.id.edit_message_code);
        // SmsCodeUtils wraps the send button. Its click sends request 3 with no parameters.
        SmsCodeUtils.getInstance().addSmsCodeListner(btnSendMsg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/GetMobileCode.do", null, 3, ModifyMsgActivity.this);
                    }
                });
    }

    @Override
    public void initListener() {
        btnSubmit.setOnClickListener(this);
        // Runs after initView registered the send handler, so the SMS code is requested as soon as
        // the screen opens.
        btnSendMsg.performClick();
    }
    @Override
    public void initData() {
        intent=getIntent();
        if (intent!=null) {
        	// The phone number from the "mobileNubmer" extra is appended to the hint text.
        	String mobileNumberStr=intent.getStringExtra("mobileNubmer");
        	String checkCodeHintStr=getResources().getString(R.string.bew_register_checkcode_hint)+mobileNumberStr;
        	tvCheckCodeHint.setText(checkCodeHintStr);
        }
        setTopTitle("忘记密码");
        setBackBtnVisible();
        intent=getIntent();
        if (intent!=null) {
        	// excuseNext compares skipType with equals, so it must be set here before submit is
        	// pressed.
        	skipType=intent.getStringExtra("skipType");
        }
    }
    
    @Override
    public boolean doSucess(Object result, int method) {
    	// Method codes 10 and 15 match the requests sent by excuseNext. Each branch forwards the
    	// returned token to its own next screen.
    	if (10==method) {
    		Map<String, String> resultMap=(Map<String, String>) result;
    		intent=new Intent();
    		String token= resultMap.get("token");
    		intent.putExtra("token", token);
        	intent.setClass(this, ModifySafetyQuestionActiviy.class);
        	startActivityForResult(intent, MODIFY_SAFETY_QUESTION_REQUEST_CODE);
        	
    	}else if (15==method) {
    		Map<String, String> resultMap=(Map<String, String>) result;
    		intent=new Intent();
    		String token= resultMap.get("token");
    		intent.putExtra("token", token);
        	intent.setClass(this, PayPwdResetActivity.class);
        	startActivityForResult(intent, MODIFY_SAFETY_QUESTION_REQUEST_CODE);
        	
    	}
    	// Dismissed after every successful response, whatever the method code, and then the base
    	// class decides the return value.
    	DialogManager.getInstance().dissMissProgressDialog();
        return super.doSucess(result, method);
    }
    @Override
    public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
    	return super.doFailure(t, errorNo, strMsg, Method);
    }
    
    @Override
    public boolean httpCallBackPreFilter(Object result, int method) {
    	return super.httpCallBackPreFilter(result, method);
    }
    
    private void excuseNext() {
    	//校验短信验证码
    	Map<String, String> map=new HashMap<String, String>();
    	// strMessageCode is set in onClick just before this method runs.
    	map.put("mobileCode", strMessageCode);
    	DialogManager.getInstance().showProgressDialog(this);
    	// A skipType other than "0" or "1" sends no verify request.
    	if (skipType.equals("0")) {
    		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/ModifySafetyQuestionVerify.do", map, 10, this);
    	}else if (skipType.equals("1")) {
    		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/ResetPayPasswordVerify.do", map, 15, this);
    	}
    	
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_submit:
            strMessageCode = editMessageCode.getText().toString()
                    .trim();
            
            // An invalid code shows the length message and sends nothing.
            if (!RegularCheckUtil.checkMessageNumberLength(strMessageCode)) {
                DialogManager.getInstance().showMessageDialogWithSingleButton(this,
                        getString(R.string.register_message_length), this);
            }else {
                excuseNext();
            }
            break;

        default:
            break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case MODIFY_SAFETY_QUESTION_REQUEST_CODE:
			// Result 10 means the next screen finished its flow. This screen then returns 10 and
			// closes so the caller can close too; other result codes leave it open.
			if (resultCode==10) {
				setResult(10);
				finish();
			}
			break;

		default:
			break;
		}
    }
}
