/*
 * Runs the security-settings screen. Each row click either opens another activity for a result or
 * sends an HTTP request, and onActivityResult and doSucess carry the flow on once those return.
 * Returns are told apart by request code. Three rows share the gesture-check step, and skipType
 * records which row started it. A bound download service is kept for the update flow, and the
 * password-free payment checkbox state is stored in shared preferences.
 */
package com.sybelia.bews.safetymanage.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.DownLoadService;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.UpdateVersionDialogActivity;
import com.sybelia.bews.accountmanage.activity.GesturePswSetActivity;
import com.sybelia.bews.pay.activity.PayMainActivity;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/***
 * 
 * @Description: 安全设置主页面
 */
public class SafetyMainActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes let onActivityResult tell which launched activity returned, so each must
	 * differ from the others and from gestureDialogRequstCode (100).
	 */
	private static final int CHECK_GESTURE_REQUEST_CODE = 103;
	private static final int MODIFY_MSG_REQUEST_CODE = 104;
	private static final int MODIFY_PAY_REQUEST_CODE = 102;
	private static final int UPDATE_VERSION_REQUEST_CODE = 101;
	private Intent intent;

	private LinearLayout layoutSafetyQuestionModify, layoutPayPswModify,
			layoutGestureModify, layoutExemptionPsw, layoutVersionUpdate,
			layoutServiceTel, layoutPayPswReset;

	private LinearLayout layoutNicknameModify;

	private Button btnLogout;

	private CheckBox cbSamllPay;

	/**
	 * Request code for the nickname dialog. Its success result gestureDialogResultOk (10) equals
	 * this class's RESULT_OK field.
	 */
	public final int gestureDialogRequstCode = 100;
	public final int gestureDialogResultOk = 10;

	/**
	 * urlStr and force are filled by the version query in doSucess and read later, when
	 * UpdateVersionDialogActivity returns.
	 */
	private String urlStr;

	private String force;

	private DownLoadService downLoadService;


	/**
	 * The binder is delivered asynchronously after bindService in initData, and onServiceConnected
	 * keeps its DownLoadService for the update download.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			DownLoadService.DownLoadServiceBinder binder = (DownLoadService.DownLoadServiceBinder) service;
			downLoadService = binder.getService();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_safety_main_activity);
		initView();
		// initData runs before initListener, so setChecked restoring the saved state does not fire
		// saveIsCheck and rewrite the preference.
		initData();
		initListener();
	}

	@Override
	public void initView() {
		layoutSafetyQuestionModify = (LinearLayout) findViewById(R.id.layout_safety_question_modify);
		layoutNicknameModify = (LinearLayout) findViewById(R.id.layout_nickname_modify);
		layoutPayPswModify = (LinearLayout) findViewById(R.id.layout_pay_psw_modify_);
		layoutPayPswReset = (LinearLayout) findViewById(R.id.layout_pay_psw_reset);
		layoutGestureModify = (LinearLayout) findViewById(R.id.layout_gesture_modify);
		layoutExemptionPsw = (LinearLayout) findViewById(R.id.layout_exemption_psw);
		layoutVersionUpdate = (LinearLayout) findViewById(R.id.layout_checked_update);
		layoutServiceTel = (LinearLayout) findViewById(R.id.layout_service_tel);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		cbSamllPay = (CheckBox) findViewById(R.id.cbSamllPay);
	}

	@Override
	public void initListener() {
		layoutPayPswModify.setOnClickListener(this);
		layoutGestureModify.setOnClickListener(this);
		layoutExemptionPsw.setOnClickListener(this);
		layoutVersionUpdate.setOnClickListener(this);
		layoutServiceTel.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		layoutSafetyQuestionModify.setOnClickListener(this);
		layoutPayPswReset.setOnClickListener(this);
		layoutNicknameModify.setOnClickListener(this);
		// 记录免密码支付的按钮勾选状态
		cbSamllPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				saveIsCheck(isChecked);
			}
		});

	}

	@Override
	public void initData() {
		setTopTitle(getString(R.string.bew_safety));
		// Restores the stored checkbox state, which is false when nothing was saved yet.
		cbSamllPay.setChecked(getIsCheck());
		// Paired with unbindService in onDestroy.
		bindService(new Intent(this, DownLoadService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}

	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissProgressDialog();
		// method is the code passed to requestBews: 1 for the version query and 6 for logout. The
		// nickname check (13) has no case here and goes straight to super.
		switch (method) {
		// 最新版本查询
		case 1:
			urlStr = (String) ((Map<?, ?>) result).get("url");
			force = (String) ((Map<?, ?>) result).get("force");
			String version = (String) ((Map<?, ?>) result).get("version");
			// toString is used instead of a cast, so a non-String description is accepted. A
			// missing one throws NullPointerException, whereas the casts above just yield null.
			String description = ((Map<?, ?>) result).get("description").toString();
			// The dialog opens only when versionCompare reports true and force is non-empty.
			// Otherwise the bew_checked_update_new_version toast is shown.
			if (appbean.versionCompare(version)) {
				if (!StringUtil.isNull(force)) {
					intent = new Intent(this, UpdateVersionDialogActivity.class);
					intent.putExtra("description", description);
					startActivityForResult(intent, UPDATE_VERSION_REQUEST_CODE);
				}
			} else {
				ToastUtil.getInstance().toastInCenter(
						this,
						getResources().getString(
								R.string.bew_checked_update_new_version));
			}
			break;
		// 退出登录
		case 6:
			intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// startActivity only queues the launch, so login data is cleared before MainActivity
			// actually appears.
			appbean.logOutClear();
			break;
		
		}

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
	
	/***
	 * 用于区分点击的是哪个条目
	 */
	private int skipType = -1;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The logout dialog gets this activity as its click listener, so its confirm button, id
		// btn_confirm, lands in this switch.
		case R.id.btn_confirm:
			sendLogoutRequest();
			break;
		case R.id.btnLogout:
			DialogManager.getInstance().showMessageDialogWithDoubleButton(this,
					getString(R.string.bew_safety_logout_prompt), this);
			break;
		case R.id.layout_safety_question_modify:
			intent = new Intent();
			intent.setClass(this, ModifyCheckGesturePwdActivity.class);
			startActivityForResult(intent,
					CHECK_GESTURE_REQUEST_CODE);
			// Setting skipType after startActivityForResult still works, because the result
			// arrives later, in onActivityResult.
			skipType = 0;
			break;
		case R.id.layout_nickname_modify:
			intent = new Intent(this, CheckNickNameDialogActivity.class);
			startActivityForResult(intent, gestureDialogRequstCode);
			break;
		case R.id.layout_pay_psw_modify_:
			intent = new Intent();
			intent.setClass(this, PayPwdAmendActivity.class);
			startActivityForResult(intent,MODIFY_PAY_REQUEST_CODE);
			break;
		case R.id.layout_pay_psw_reset:
			// performClick runs the question-modify branch synchronously and sets skipType to 0.
			// The next line then overrides it with 1, so swapping the two lines would leave 0.
			layoutSafetyQuestionModify.performClick();
			skipType = 1;
			break;
		case R.id.layout_gesture_modify:
			layoutSafetyQuestionModify.performClick();
			skipType = 2;
			break;
		case R.id.layout_exemption_psw:
			intent = new Intent();
			intent.setClass(this, PayMainActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_checked_update:
			sendVersion();
			break;
		case R.id.layout_service_tel:
			intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			// The int is concatenated, giving "tel:123456". ACTION_CALL places the call directly,
			// which needs the CALL_PHONE permission.
			intent.setData(Uri.parse("tel:" + 123456));
			startActivity(intent);
			break;
		}
	}

	private void sendLogoutRequest() {
		DialogManager.getInstance().showProgressDialog(this);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/Logout.do", null,
				6, this);
	}

	private void sendCheckNikeNameRequest(String nikeNameStr) {
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickname", nikeNameStr);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/NicknameVerify.do", map,
				13, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// A case label must be a constant. gestureDialogRequstCode is final and initialized with a
		// literal, so it qualifies.
		case gestureDialogRequstCode:
			if (resultCode == gestureDialogResultOk) {
				String nikeNameStr = data.getStringExtra("nikename");

				sendCheckNikeNameRequest(nikeNameStr);
			} else {
				return;
			}
			break;
		case UPDATE_VERSION_REQUEST_CODE:
			// UpdateVersionDialogActivity confirms with 100, as StartActivity reads it
			if (resultCode == 100) {
				// force "0": on confirm (100), start the download and finish this screen; on any
				// other result, just finish. Any other non-empty force: confirm downloads and
				// stays here, any other result closes the app via closeApp. Empty force does
				// nothing.
				if (!StringUtil.isNull(force)) {
					if ("0".equals(force)) {
						downLoadService.startDownLoad(urlStr);
						finish();
					} else {
						downLoadService.startDownLoad(urlStr);
					}
				}
			} else {
				if (!StringUtil.isNull(force)) {
					if ("0".equals(force)) {
						finish();
					} else {
						appbean.closeApp(this);
					}
				}
			}
			break;
		case MODIFY_PAY_REQUEST_CODE:
			// RESULT_OK resolves to this class's field (10), not Activity.RESULT_OK (-1). So the
			// launched activity must return 10.
			if (resultCode == RESULT_OK) {
				ToastUtil.getInstance().toastInCenter(this, "修改成功");
			} else {
				return;
			}
		
			break;
		case CHECK_GESTURE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				intent = new Intent();
				// skipType 2 (gesture row) opens GesturePswSetActivity. Skip type 0 or 1 opens
				// ModifyMsgActivity with the login name. Every case also gets skipType as the
				// string "0", "1" or "2".
				if (skipType == 2) {
					intent.setClass(this, GesturePswSetActivity.class);
					intent.putExtra("type", "safetyMainActivity");
				} else {
					intent.setClass(this, ModifyMsgActivity.class);
					intent.putExtra("mobileNubmer", appbean.getLoginMaps().get("loginName"));
				}
				intent.putExtra("skipType", String.valueOf(skipType));
				startActivityForResult(intent,MODIFY_MSG_REQUEST_CODE);
			} else {
				return;
			}
			break;
		case MODIFY_MSG_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				ToastUtil.getInstance().toastInCenter(this, "重置成功");	
			}else{
				return;
			}
			break;
		}

	}

	private void sendVersion() {
		DialogManager.getInstance().showProgressDialog(this);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/LatestVersion.do", null,
				1, this);
	}

	/**
	 * Hides the inherited Activity.RESULT_OK inside this class, so every unqualified RESULT_OK
	 * here means 10.
	 */
	static final int RESULT_OK = 10;

	/**
	 * 保存免密码支付的勾选状态
	 */
	public void saveIsCheck(boolean ischeck) {
		// The preference file and the key are both named "isCheck". commit writes synchronously on
		// the calling thread.
		SharedPreferences sp = this.getSharedPreferences("isCheck",
				MODE_PRIVATE);
		sp.edit().putBoolean("isCheck", ischeck).commit();
	}

	/***
	 * 
	 * 获取存储的sp值
	 */
	public boolean getIsCheck() {
		SharedPreferences sp = this.getSharedPreferences("isCheck",
				MODE_PRIVATE);
		boolean isCheck = sp.getBoolean("isCheck", false);
		return isCheck;
	}
}
