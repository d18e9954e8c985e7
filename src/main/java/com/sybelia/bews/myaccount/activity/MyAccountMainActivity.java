/*
 * Account home screen: it shows the logged-in user's nickname, formatted phone number, last login
 * time and a balance fetched from the server, and routes taps to balance details, recharge, bills,
 * transfer and pay-password change. Network calls go through HttpManager.requestBews with a
 * numeric request id (20 for balance, 6 for logout), and responses come back to doSucess, which
 * branches on that id. The logout button only opens a two-button dialog with this activity as its
 * listener; the request itself is sent from the R.id.btn_confirm case. Results from the
 * pay-password and transfer screens come back to onActivityResult and are shown as toasts.
 */
package com.sybelia.bews.myaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.base.utils.DateFormatUtil;
import com.sybelia.bews.safetymanage.activity.PayPwdAmendActivity;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MyAccountMainActivity extends BaseActivity implements
		View.OnClickListener {
	/** 登出 */
	private Button btnLogout;
	/** 昵称 */
	private TextView textNickname;
	/** 手机号码 */
	private TextView textPhoneNumber;
	/** 上次登陆时间 */
	private TextView textLastTime;
	/** 余额 */
	private TextView textBalance;
	/** 余额区域 */
	private LinearLayout layoutBalance;
	/** 充值 */
	private LinearLayout layoutRecharge;
	/** 我的账单 */
	private LinearLayout layoutMyBills;
	/** 支付密码修改 */
	private LinearLayout layoutPayPswModify;
	/** 转账 */
	private LinearLayout layoutTransferAccount;
	/**
	 * This field is reused for every navigation from this screen and holds only the last Intent
	 * built.
	 */
	private Intent intent;
	/** 修改支付密码请求码 */
	private static final int MODIFY_PAY_REQUEST_CODE = 100;
	/** 转账请求码 */
	private static final int TRANSFER_ACCOUNT_REQUEST_CODE = 101;
	/** 充值请求码 */
	private static final int RECHARGE_INPUT_REQUEST_CODE = 102;
	
	/**
	 * Success code compared with the resultCode from the pay-password and transfer screens. It is
	 * 10, so those screens must finish with 10 for the success toast to appear.
	 */
	static final int RESULT_OK = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_myaccount_main_activity);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is re-queried on every resume, so the figure updates after returning from
		// recharge or transfer. On first launch this request runs right after the one sent from
		// initData.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryBalance.do", new HashMap<String, String>(), 20, this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		// The dialog is dismissed for every response, whatever the request id, since the balance
		// query from initData and the logout both show the progress dialog first.
		DialogManager.getInstance().dissMissProgressDialog();
		if (method == 20) {
			@SuppressWarnings("unchecked")
			Map<String, String> resultMap = (Map<String, String>) result;
			// The balance string is shown exactly as received, with no formatting.
			String balanceStr = resultMap.get("balance");
			textBalance.setText(balanceStr);
		// 执行登出
		} else if (method == 6) {
			intent = new Intent();
			intent.setClass(this, LoginActivty.class);
			startActivity(intent);
			// 退出时，把登录数据清空。
			appbean.logOutClear();
		}
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		return super.doFailure(t, errorNo, strMsg, Method);
	}

	@Override
	public boolean httpCallBackPreFilter(Object object, int Method) {
		return super.httpCallBackPreFilter(object, Method);
	}

	@Override
	public void initView() {
		textNickname = (TextView) findViewById(R.id.text_nickname);
		textPhoneNumber = (TextView) findViewById(R.id.text_phonenumber);
		textLastTime = (TextView) findViewById(R.id.text_last_login_time);
		textBalance = (TextView) findViewById(R.id.text_balance);
		layoutBalance = (LinearLayout) findViewById(R.id.layout_balance);
		layoutRecharge = (LinearLayout) findViewById(R.id.layout_recharge);
		layoutMyBills = (LinearLayout) findViewById(R.id.layout_bills);
		layoutPayPswModify = (LinearLayout) findViewById(R.id.layout_pay_psw_modify);
		layoutTransferAccount = (LinearLayout) findViewById(R.id.layout_pay_transger_account);
		btnLogout = (Button) findViewById(R.id.btnLogout);
	}

	@Override
	public void initListener() {
		layoutBalance.setOnClickListener(this);
		layoutRecharge.setOnClickListener(this);
		layoutMyBills.setOnClickListener(this);
		layoutPayPswModify.setOnClickListener(this);
		layoutTransferAccount.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Shown before the balance request; doSucess dismisses it when the id 20 response arrives.
		DialogManager.getInstance().showProgressDialog(this);
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryBalance.do", new HashMap<String, String>(), 20, this);
		setBackBtnVisible();
		setTopTitle(getString(R.string.bew_my_account));
		// When the login map is null or empty, the three profile labels keep their layout text.
		if (appbean.getLoginMaps() != null && !appbean.getLoginMaps().isEmpty()) {
			// 显示昵称
			textNickname.setText(appbean.getLoginMaps().get("nickname"));
			// 显示手机号码
			textPhoneNumber.setText(StringUtil.getThreeFourThreeString(appbean
					.getLoginMaps().get("loginName")));
			// 显示上次登陆时间
			textLastTime.setText(DateFormatUtil.formatDateStr(
					appbean.getLoginMaps().get("lastLoginTime"), true));
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 登出
		case R.id.btn_confirm:
			sendLogoutRequest();
			break;
		// 查看余额 收支明细
		case R.id.layout_balance:
			intent = new Intent();
			intent.setClass(this, QueryIncomeAndExpensesActivity.class);
			startActivity(intent);
			break;
		// 充值
		case R.id.layout_recharge:
			intent = new Intent();
			intent.setClass(this, RechargeInputAmountActivity.class);
			startActivityForResult(intent, RECHARGE_INPUT_REQUEST_CODE);
			break;
		// 我的账单
		case R.id.layout_bills:
			intent = new Intent();
			intent.setClass(this, MyBillsListActivity.class);
			startActivity(intent);
			break;
		// 转账
		case R.id.layout_pay_transger_account:
			intent = new Intent();
			intent.setClass(this, TransferAccountActivity.class);
			startActivityForResult(intent, TRANSFER_ACCOUNT_REQUEST_CODE);
			break;
		// 支付密码修改
		case R.id.layout_pay_psw_modify:
			intent = new Intent();
			intent.setClass(this, PayPwdAmendActivity.class);
			startActivityForResult(intent, MODIFY_PAY_REQUEST_CODE);
			break;
		case R.id.btnLogout:
			DialogManager.getInstance().showMessageDialogWithDoubleButton(this,
					getString(R.string.bew_safety_logout_prompt), this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 修改支付密码返回
		case MyAccountMainActivity.MODIFY_PAY_REQUEST_CODE:
			if(resultCode==MyAccountMainActivity.RESULT_OK){
				ToastUtil.getInstance().toastInCenter(this,
						"支付密码修改成功");
			}
			break;
			// This case falls through to default, which only breaks, so nothing else follows the
			// toast.
			case TRANSFER_ACCOUNT_REQUEST_CODE:
				if(resultCode==MyAccountMainActivity.RESULT_OK){
					ToastUtil.getInstance().toastInCenter(this,
							"支付成功");
				}
			default:
				break;
			}
		}
	
	/**
	 * 发送登出请求
	 */
	private void sendLogoutRequest() {
		DialogManager.getInstance().showProgressDialog(this);
		// Sent with null parameters under request id 6. The reply is handled in doSucess, which
		// opens the login screen and clears the login data.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/Logout.do", null, 6, this);
	}

}
