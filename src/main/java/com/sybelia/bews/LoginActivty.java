/*
 * Implements the login screen, which collects a phone number, a six-digit payment password and a
 * four-digit image code, checks them locally, encrypts the password and posts them as request 0.
 * The reply passes through httpCallBackPreFilter, where a failure refreshes the image code, and
 * then reaches doSucess. On success the user name and the response map are stored in the
 * application bean, and the screen opens either the gesture setup screen or the account screen,
 * depending on the "type" extra. The saved user name is shown masked and is swapped back for the
 * real value when the form is submitted.
 */
package com.sybelia.bews;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.R;
import com.sybelia.bews.accountmanage.activity.ForgetPayPwdActivity;
import com.sybelia.bews.accountmanage.activity.GesturePswSetActivity;
import com.sybelia.bews.accountmanage.activity.RegisterMainActivity;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.base.utils.BaseCryptUtil;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.bews.base.utils.StringUtils;
import com.sybelia.bews.bean.LoginBean;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;
import com.sybelia.brinolin.widget.CCBKeyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 * 
 */
public class LoginActivty extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes let onActivityResult tell which child screen has returned.
	 */
	private final int REQUEST_REGISTER_CODE = 100;

	private final int MODIFY_MSG_REQUEST_CODE = 101;

	/**
	 * Child screens are expected to return this value (10) on success. Inside this class it
	 * shadows Activity.RESULT_OK, so onActivityResult compares against 10.
	 */
	private final int RESULT_OK = 10;

	/** 图片验证码 */
	private ImageView imageCode;

	/** 免费注册 btn */
	private Button btnRegister;

	/** 登录 btn */
	private Button btnLogin;

	/** 用户名 输入框 */
	private EditText etUserName;

	/** 密码 输入框 */
	private EditText etPassword;

	/** 校验码 输入框 */
	private EditText etCheckCode;

	/** 修改安全问题 */
	private LinearLayout lytSafetyQuestion;
	
	/** 忘记密码 */
	private TextView tvForget;

	/** 键盘 */
	private CCBKeyboard keyboard1;

	/** 用户名 */
	private String userNameStr;

	/**
	 * Holds the incoming intent in initData and is reused later for each outgoing navigation
	 * intent.
	 */
	private Intent intent;

	/** 屏蔽返回按钮 标记 值 */
	private String isShow;

	/**
	 * The value "check" sends a successful login to the gesture setup screen instead of the
	 * account screen.
	 */
	private String type;
	
	/**
	 * The saved user name read in initData. It is shown masked, and loginDispose maps the masked
	 * text back to this value.
	 */
	private String historyName;
	
	private LockPatternUtils lockPatternUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_login);
		initView();
		initData();
		initListener();
	}

	@Override
	public boolean doSucess(Object result, int method) {
		// The progress dialog opened in loginDispose is dismissed before any result is handled.
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
		// Request id 0 is the login call made in loginDispose.
		case 0:
			ToastUtil.getInstance().toastInCenter(LoginActivty.this,
					getString(R.string.bew_login_success));
			saveUserName(userNameStr);// 保存用户名
			LoginBean logB = new LoginBean();
			// On every successful login the count stored through saveDrawPwdNumber is reset to 5.
			appbean.saveDrawPwdNumber(5);
			// The same result object is parsed into a LoginBean and also stored in the application
			// bean as the login map.
			JSONObject jsonO = (JSONObject) result;
			logB.parse(jsonO);
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) result;
			appbean.setLoginMaps(map);
			appbean.setLogin(true);
			intent = new Intent();
			if ("check".equals(type)) {
				// 忘记手势密码后重新登录: 重新设置手势密码
				intent.setClass(LoginActivty.this, GesturePswSetActivity.class);
				intent.putExtra("type", type);
			} else {
				intent.setClass(LoginActivty.this, MyAccountMainActivity.class);
			}
			startActivity(intent);
			// Finishing removes the login screen, so going back from the next screen does not
			// return here.
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		return super.doFailure(t, errorNo, strMsg, Method);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etCheckCode = (EditText) findViewById(R.id.etCheckCode);
		tvForget = (TextView) findViewById(R.id.tvForget);
		imageCode = (ImageView) findViewById(R.id.imageCode);
	}

	@Override
	public void initListener() {
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		imageCode.setOnClickListener(this);
		// Typing into the masked saved name, which contains '*', clears the whole field so the
		// user enters a fresh number. The setText call fires the watcher again, but the empty text
		// holds no '*', so it stops there.
		etUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (etUserName.getText().toString().contains("*")) {
					etUserName.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initData() {
		((TextView)findViewById(R.id.tvTitleName)).setText(getResources().getString(R.string.bew_login));
		intent = getIntent();
		isShow = intent.getStringExtra("isShow");
		type = intent.getStringExtra("type");
		historyName = getUserName();
		lockPatternUtils = new LockPatternUtils(this);
		// The back button stays hidden only when the launcher passed isShow "false", as
		// MainActivity does for embedded login screens.
		if (isShow != null) {
			if (isShow.equals("false")) {

			} else {
				setBackBtnVisible();
			}
		} else {
			setBackBtnVisible();
		}
		// Shows the saved name in the same masked form that loginDispose compares against on
		// submit.
		if (!StringUtil.isNull(historyName)) {
			etUserName.setText(StringUtil.getThreeFourThreeString(historyName));
		}
		// The password field is capped at six characters and is driven by the CCBKeyboard bound to
		// it with length 6.
		etPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		keyboard1 = new CCBKeyboard(this, R.id.loginLayout);
		keyboard1.setUITextField(etPassword, 6, true);
		tvForget.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.bew_forget_password)
				+ "</u>"));
		// A fresh image code is fetched each time the screen is created.
		getImageCheckCode();
	}

	@Override
	public void onClick(View v) {
		// On every click the keyboard is restored and its delegate, if any, is told before the
		// click itself is handled.
		keyboard1.restore();
		CCBKeyboard.CCBKeyboardDelegate delegate=keyboard1.getDelegate();
		if(delegate!=null){
			delegate.doClick();
		}
		switch (v.getId()) {
		case R.id.tvForget:
			intent = new Intent();
			intent.setClass(LoginActivty.this, ForgetPayPwdActivity.class);
			// skipType "1" is passed to the forgot-password screen; a successful result arrives
			// under MODIFY_MSG_REQUEST_CODE.
			intent.putExtra("skipType", String.valueOf(1));
			startActivityForResult(intent, MODIFY_MSG_REQUEST_CODE);
			break;
		case R.id.imageCode:
			// A new image is requested, and the old code is cleared and the field focused, because
			// an earlier entry would no longer match.
			getImageCheckCode();
			etCheckCode.setText("");
			etCheckCode.requestFocus();
			break;
		case R.id.btnRegister:
			intent = new Intent();
			intent.setClass(LoginActivty.this, RegisterMainActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER_CODE);
			break;
		case R.id.btnLogin:
			loginDispose();
			break;
		default:
			break;
		}
	}
	
	private void loginDispose() {
		// If the trimmed input still equals the masked saved name, the user did not edit it, so
		// the real saved name is used. For example, a masked display of the saved number maps back
		// to the full number.
		userNameStr = etUserName.getText().toString().trim();
		if (userNameStr.equals(StringUtil
				.getThreeFourThreeString(historyName))) {
			userNameStr = historyName;
		}
		// The checks run in order: phone number length, then password length, then a code of
		// exactly 4 characters. The first failure shows a dialog and stops.
		if (!RegularCheckUtil.checkPhoneNumberLength(userNameStr)) {
			DialogManager.getInstance().showMessageDialogWithSingleButton(
					LoginActivty.this,
					getString(R.string.register_mobileNo_null), null);
		} else {
			String passwordStr = etPassword.getText().toString().trim();
			if (!RegularCheckUtil.checkMessageNumberLength(passwordStr)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(
						LoginActivty.this, "请输入支付密码（6位数字）", null);
			} else {
				// The password bytes are encrypted with BaseCryptUtil and formatted by
				// StringUtils.getPassword. Only this value goes into the request map.
				String requestPwd = StringUtils.getPassword(BaseCryptUtil.crypt(passwordStr.getBytes()));
				String etCheckCodeStr = etCheckCode.getText().toString().trim();
				if (etCheckCodeStr.length() != 4) {
					DialogManager.getInstance().showMessageDialogWithSingleButton(
							LoginActivty.this, "图片验证码为4位数字", null);
				} else {
					// Logging in as someone other than the saved user clears the lock held by
					// lockPatternUtils.
					if (!StringUtil.isNull(historyName) && !historyName.equals(userNameStr)) {
						lockPatternUtils.clearLock();
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginName", userNameStr);
					map.put("payPassword", requestPwd);
					map.put("imageCode", etCheckCodeStr);
					DialogManager.getInstance().showProgressDialog(LoginActivty.this);
					// Method id 0 links the reply to case 0 in doSucess and httpCallBackPreFilter.
					HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/Login.do", map, 0, LoginActivty.this);	
				}
			}
		}
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		// The status code starts at -1 and stays -1 if it is empty or cannot be parsed, and a
		// parse failure also shows an error dialog. For request 0, "0" means success, while any
		// other value, including -1, refreshes the image code.
		BewsResponse bewsResponse = (BewsResponse) result;
		String codeStr = bewsResponse.getStatus().getCode();
		int statusCode = -1;
		if (!StringUtil.isNullOrEmpty(codeStr)) { // 后台返回码
			try {
				statusCode = Integer.parseInt(codeStr);
			} catch (Exception e) {
				DialogManager.getInstance()
				.showMessageDialogWithSingleButton(LoginActivty.this,
						"后台数据异常", null);
			}
		}
		switch (method) {
		case 0:
			// 登录失败时刷新图片验证码
			if (statusCode != 0) {
				// performClick goes through onClick, which also clears and refocuses the code
				// field.
				imageCode.performClick();
			}
			break;
		default:
			break;
		}
		return super.httpCallBackPreFilter(result, method);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 查询安全问题列表
	 */
	@SuppressWarnings("unused")
	private void getSafetyQuestion() {
		// Sends an empty parameter map under method id 14, with a progress dialog shown.
		Map<String, String> maps = new HashMap<String, String>();
		DialogManager.getInstance().showProgressDialog(LoginActivty.this);
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryAllQuestions.do", maps,
				14, LoginActivty.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After a successful registration the password and code fields are cleared and focus moves
		// to the user name for a fresh login.
		case REQUEST_REGISTER_CODE:
			if (resultCode == RESULT_OK) {
				etCheckCode.setText("");
				etPassword.setText("");
				etUserName.requestFocus();
			}
			break;
		case MODIFY_MSG_REQUEST_CODE:
			// After a successful payment-password reset both fields are cleared and a confirmation
			// toast is shown.
			if (resultCode == RESULT_OK) {
				etCheckCode.setText("");
				etPassword.setText("");
				ToastUtil.getInstance().toastInCenter(LoginActivty.this, "支付密码重置成功");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取到图片验证码
	 */
	private void getImageCheckCode() {
		// Loads the image code from the server into imageCode, passing the bew_loading drawable.
		HttpManager.requestBitmap(this.imageCode,
				"https://192.168.1.2:8404/bews-bps/ImageCode.do", R.drawable.bew_loading,
				this);
	}

}
