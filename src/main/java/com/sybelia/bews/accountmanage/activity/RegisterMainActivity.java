/*
 * First step of registration. It collects a phone number, a 4-character image code and agreement
 * to the terms, then posts them to the server. If the post succeeds, it opens
 * RegisterMessageCodeActivity and waits for a result. When that screen returns 10, this screen
 * also returns 10 and finishes, so the whole chain closes. The terms screen is opened for a result
 * too, and the checkbox is set from the isAgree flag it sends back.
 */
package com.sybelia.bews.accountmanage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class RegisterMainActivity extends BaseActivity implements View.OnClickListener {

	private Button btnContinue;
	private TextView tvProtocol;
	private LinearLayout lytBack;
	private CheckBox cbIsAgree;
	private EditText etUserName, etCheckCode;
	/**
	 * Filled in onClick just before nextSkip runs, then read again by nextSkip and doSucess. So
	 * they hold the values that last passed the checks.
	 */
	private String userNameStr,etCheckCodeStr;
	private ImageView imageCode;
	private Intent intent;
	//是否同意协议 1为同意 0为不同意
	private String agreement = "1";
	// 密保问题
	private String questionID,answerStr,tokenStr;
	private Dialog dialog = null;
	private int position = 0;
	/**
	 * Request codes that onActivityResult uses to tell the two child screens apart.
	 */
	private final int REQUEST_MSG_CODE = 100;
	private final int REQUEST_PROTOCOL_CODE = 101;
	/**
	 * Set to 10, not the platform RESULT_OK, so every screen in this flow must call setResult(10)
	 * for its result to be accepted here.
	 */
	private final int RESULT_OK = 10;
	/**
	 * initData points this at the most recently created instance so other code can reach it.
	 */
	public static RegisterMainActivity registerMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_register_main_new);
		// 初始化view
		initView();
		// 初始化数据
		initData();
		// 初始化监听器
		initListener();
	}

	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
		case 2:
			intent = new Intent();
			intent.setClass(this, RegisterMessageCodeActivity.class);
			// The key must match, spelling included, the one RegisterMessageCodeActivity reads in
			// initData.
			intent.putExtra("mobileNubmer", userNameStr);
			startActivityForResult(intent, REQUEST_MSG_CODE);
			break;
		}
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		
		return super.doFailure(t, errorNo, strMsg, Method);
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {

		return super.httpCallBackPreFilter(result, method);
	}

    /**
     * 初始化View
     */
	@Override
	public void initView() {
		cbIsAgree = (CheckBox) findViewById(R.id.cbIsAgree);
		tvProtocol = (TextView) findViewById(R.id.tvProtocol);
		lytBack = (LinearLayout) findViewById(R.id.layout_back);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etCheckCode = (EditText) findViewById(R.id.etCheckCode);
		imageCode = (ImageView) findViewById(R.id.imageCode);
	}

    /**
     * 初始化监听器
     */
	@Override
	public void initListener() {
		lytBack.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		imageCode.setOnClickListener(this);
	}

    /**
     * 初始化数据
     */
	@Override
	public void initData() {
		registerMainActivity = this;
		TextView title = (TextView)findViewById(R.id.tvTitleName);
		title.setText(getResources().getString(R.string.bew_register));
		lytBack.setVisibility(View.VISIBLE);
		// Html.fromHtml turns the <u> tag into real underlining, so only the terms title is
		// underlined and the leading "同意" is not.
		tvProtocol.setText(Html.fromHtml("同意<u>" + getResources().getString(R.string.bew_register_checkbox_hint) + "</u>"));
		//获取验证码图片
		getImageCheckCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvProtocol:
				intent = new Intent();
				intent.setClass(this, RegisterProtocolActivity.class);
				startActivityForResult(intent, REQUEST_PROTOCOL_CODE);
				break;
			case R.id.btnContinue:
				// 下一步 下一步 继续
				userNameStr = etUserName.getText().toString().trim();
				// If the check fails, a dialog is shown and the method returns, so the code field
				// and the checkbox are never looked at.
				if (!RegularCheckUtil.checkPhoneNumberLength(userNameStr)) {
					DialogManager.getInstance().showMessageDialogWithSingleButton(this, getString(R.string.register_mobileNo_null), null);
					return;
				}

				etCheckCodeStr = etCheckCode.getText().toString().trim();
				// Only the length of the trimmed text is checked. For example, " 1234 " becomes
				// "1234" and passes.
				if (etCheckCodeStr.length() != 4) {
					DialogManager.getInstance().showMessageDialogWithSingleButton(this, "图片验证码为4位数字", null);
					return;
				}
				
				// If the box is not ticked, a toast is shown and no request is sent.
				if (cbIsAgree.isChecked()) {
					nextSkip();
				} else {
					ToastUtil.getInstance().toastInCenter(this, getResources().getString(R.string.register_protocol_null));
				}
				break;
			case R.id.layout_back:
				finish();
				break;
			case R.id.imageCode:
				// 获取验证码
				getImageCheckCode();
				etCheckCode.setText("");
				etCheckCode.requestFocus();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 请求服务后台验证用户名
	 */
	private void nextSkip() {
		// nextSkip is only reached from the continue branch after the box was found ticked, so the
		// value sent here is "1".
		if (cbIsAgree.isChecked()) {
			agreement = "1";
		} else {
			agreement = "0";
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("loginName", userNameStr);
		maps.put("agreement",agreement);
		maps.put("imageCode", etCheckCodeStr);
		// The dialog shown here is closed at the start of doSucess.
		DialogManager.getInstance().showProgressDialog(this);
		// Tag 2 is the value doSucess switches on to tell that this reply leads to the SMS step.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/RegisterGetPermation.do", maps, 2, this);
	}
	
	/**
	 * 获取安全密保
	 */
	private void getSafetyQuestion() {
		// Sends an empty map with tag 14. doSucess has no branch for 14, so a success only closes
		// the progress dialog.
		Map<String, String> maps = new HashMap<String, String>();
		DialogManager.getInstance().showProgressDialog(this);
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryAllQuestions.do", maps, 14, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_MSG_CODE:
			// The SMS step returns 10 only after the pay password step returned 10. Passing it on
			// here closes the last screen of the chain.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_PROTOCOL_CODE:
			if (resultCode == RESULT_OK) {
				// data is not null on this path, because RegisterProtocolActivity always sends an
				// intent along with code 10.
				boolean isAgree = data.getBooleanExtra("isAgree", false);
				if (isAgree) {
					cbIsAgree.setChecked(true);
				} else {
					cbIsAgree.setChecked(false);
				}
			}
			break;
		}
	}
	
	private void getImageCheckCode() {
		// 获取验证码
		String url = "https://192.168.1.2:8404/bews-bps/ImageCode.do";
		// Loads the image straight into imageCode, with bew_loading given as the drawable to use.
		// It is called on open and on each tap of the image.
		HttpManager.requestBitmap(imageCode, url, R.drawable.bew_loading, this);
	}
}
