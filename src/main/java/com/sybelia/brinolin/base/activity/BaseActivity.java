/*
 * Provides default behaviour for an activity that also receives HTTP callbacks. When the activity
 * is recreated from saved state, any subclass other than MainActivity finishes at once. A failed
 * request shows a single-button connection-error dialog, and every callback returns false.
 */
package com.sybelia.brinolin.base.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brinolin.electronicpayment.R;
import com.sybelia.brinolin.MainActivity;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpCallBack;

/***
 * 
 * @ClassName: BaseActivity
 * @Description: Activity基类
 */
public class BaseActivity extends Activity implements HttpCallBack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The early return only ends this method. A subclass's onCreate still continues after
		// super.onCreate, even when finish() was called.
		if (filterSystemkill(savedInstanceState)) {
			return;
		}
	}

	/***
	 * 
	 * @Description: 过滤被系统kill后恢复的界面，恢复时返回true
	 * 
	 */
	private boolean filterSystemkill(Bundle savedInstanceState) {
		if (savedInstanceState != null) {// 程序不是正常启动，是从系统内存中恢复的
			if (!(this instanceof MainActivity)) {// 如果不是主画面，则finish
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores a marker in outState. filterSystemkill checks only whether the restored bundle is
		// non-null, not this key.
		outState.putBoolean("system_kill", true);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		DialogManager.getInstance().showMessageDialogWithSingleButton(this,
				getResources().getString(R.string.http_connect_error), null);
		return false;
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		return false;
	}

	@Override
	public boolean doBreak(int menthod) {
		return false;
	}
}
