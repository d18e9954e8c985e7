/*
 * Abstract base activity: onCreate stores the application as BaseApplication and registers every
 * instance with ActivityTaskManager, while subclasses supply initView, initData and initListener.
 * As the HttpCallBack, httpCallBackPreFilter checks each response's status code before any success
 * handling, showing a dialog and dismissing the progress dialog on error, and doFailure does the
 * same cleanup for failed requests. It also keeps the last user name in shared preferences and
 * runs remote pay calls off the main thread.
 */
package com.sybelia.bews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.IRemoteClientService;
import com.brinolin.electronicpayment.R;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.bews.base.application.BaseApplication;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpCallBack;
import com.sybelia.brinolin.utils.StringUtil;

/**
 * 界面基类
 */
public abstract class BaseActivity extends Activity implements HttpCallBack {
	/** 公用的 Application */
	public BaseApplication appbean;
	public TextView middleTitle;
	public LinearLayout layoutBack;
	private Context mContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for building the login intent inside the status 2001 dialog callback.
		mContext = this;
		appbean = (BaseApplication) getApplication();
		// Registration lets clearActivityTask close every screen when a response with status 2001
		// is confirmed.
		ActivityTaskManager.getInstance().saveActivity(this);
		// 判断是否系统进程被杀死
		if (filterSystemkill(savedInstanceState)) {
		}
	}

	public void setBackBtnVisible() {
		// Layouts without layout_back are left untouched; when present, the back area finishes the
		// activity when clicked.
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		if (null != layoutBack) {
			layoutBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			layoutBack.setVisibility(View.VISIBLE);
		}

	}

	public void setTopTitle(String string) {
		// Does nothing if the layout has no tvTitleName.
		middleTitle = (TextView) findViewById(R.id.tvTitleName);

		if (null != middleTitle) {
			middleTitle.setText(string);
		}
	}

	/**
	 * 初始化view
	 */
	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	protected void onStart() {
		super.onStart();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 在回调中做具体业务实现
	 * 
	 * @param result
	 * @param method
	 */

	@Override
	public boolean doSucess(Object result, int method) {
		// Default returns false; subclasses override it for their own result handling.
		return false;

	}

	/**
	 * 请求出错的时候,公共处理的地方
	 * 
	 * @param errorMsg
	 * @param method
	 */

	@Override
	public boolean doFailure(Throwable t, int errorNo, String errorMsg,
			int method) {
		// Every failure shows a centred toast and closes any open progress dialog.
		ToastUtil.getInstance().toastInCenter(this,
				this.getString(R.string.bew_failed_request));
		DialogManager.getInstance().dissMissProgressDialog();

		return false;
	}

	/**
	 * 对返回结果的状态码做统一预处理,有错误时返回true
	 * 
	 * @param result
	 */

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		// The result must be a BewsResponse; its status code string decides the branch.
		BewsResponse bewsResponse = (BewsResponse) result;
		String codeStr = bewsResponse.getStatus().getCode();
		String messageStr = bewsResponse.getStatus().getMsg();
		// An empty code stays -1 and falls to the default branch, so it is treated as an error; a
		// non-numeric code throws NumberFormatException from parseInt.
		int statusCode = -1;
		if (!StringUtil.isNullOrEmpty(codeStr)) {
			statusCode = Integer.parseInt(codeStr);
		}
		boolean isHasError = false;
		switch (statusCode) {
			case 0:
				isHasError = false;
	
				break;
			case 2001:
				// Confirming this dialog clears the login flag, closes all tracked activities and
				// opens LoginActivty.
				DialogManager.getInstance().showMessageDialogWithSingleButton(
						this, messageStr, new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								appbean.setLogin(false);
	
								ActivityTaskManager.getInstance()
										.clearActivityTask();
								Intent intent = new Intent(mContext,
										LoginActivty.class);
								startActivity(intent);
	
							}
						});
				isHasError = true;
				break;
			default:
				// Any other nonzero code shows the server message with a button that only closes
				// the dialog.
				DialogManager.getInstance().showMessageDialogWithSingleButton(
						this, messageStr, new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
	
							}
						});
				isHasError = true;
				break;
		}
	
		// The progress dialog is dismissed only on error; on code 0 the caller goes on and handles
		// it.
		if (isHasError) {
			DialogManager.getInstance().dissMissProgressDialog();
		}
		return isHasError;

	}

	/** 添加在 onCreate 判断当前是否为系统回收后重建 */
	private boolean filterSystemkill(Bundle savedInstanceState) {
		// True exactly when the activity is being recreated from saved state.
		return savedInstanceState != null;
	}

	/**
	 * 接收activit回传的结果
	 * */

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存当前进程被系统杀死的状态
	 */

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is written on every save.
		outState.putBoolean("system_kill", true);

	}

	public void saveUserName(String userNameStr) {
		SharedPreferences sp = this.getSharedPreferences(
				"historyName", MODE_PRIVATE);
		// commit writes synchronously, so a getUserName call right after sees the new value.
		sp.edit()
				.putString("historyName", userNameStr)
				.commit();
	}

	public String getUserName() {
		SharedPreferences sp = this.getSharedPreferences(
				"historyName", MODE_PRIVATE);
		// Returns an empty string when no name was ever saved.
		String userName = sp.getString("historyName", "");
		return userName;

	}

	@Override
	public boolean doBreak(int menthod) {

		return false;
	}
	protected void bocPay(final IRemoteClientService mIRemoteService, final Handler payHandle, final String businessResult) {
		// The pay call on the remote service runs on a worker thread. Its result reaches payHandle
		// as a message with what 10. On RemoteException the message carries no result.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// The call blocks this worker thread until the remote service replies.
					String result = mIRemoteService.pay(businessResult);
					Message message = new Message();
					message.what = 10;
					message.obj = result;
					// The Handler delivers the message on the thread of its own looper, not on
					// this worker.
					payHandle.sendMessage(message);
				} catch (RemoteException e) {
					e.printStackTrace();
					payHandle.sendEmptyMessage(10);
				}
			}
		}).start();
	}
}
