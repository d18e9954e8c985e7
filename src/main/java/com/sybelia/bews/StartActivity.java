/*
 * Launch screen that binds DownLoadService, asks the server for the latest version, and routes the
 * user by the reply. onCreate binds the service in initData and then sends the version request.
 * doSucess either opens MainActivity or opens UpdateVersionDialogActivity for a result, and it
 * stores the force flag and download URL. onActivityResult later combines the dialog's answer with
 * that saved flag to download, continue to MainActivity, or close the app. The back key opens an
 * exit dialog whose confirm button is handled in onClick.
 */
package com.sybelia.bews;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;

import com.brinolin.electronicpayment.R;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.Map;

// 启动界面，检查版本更新
public class StartActivity extends BaseActivity implements View.OnClickListener {
	private String urlStr;
	private String force;// 是否强制更新 0不强更
	private Intent intent;
	private final static int UPDATE_VERSION_REQUEST_CODE = 100;
	/**
	 * Local constant 100, the code UpdateVersionDialogActivity passes to setResult on confirm. A
	 * cancel there leaves Android's default RESULT_CANCELED (0), which takes the else branch of
	 * onActivityResult.
	 */
	private static final int RESULT_OK = 100;

	/**
	 * Set only in onServiceConnected, so it stays null until the binding made in initData
	 * completes; onActivityResult calls it when a download is confirmed.
	 */
	private DownLoadService downLoadService;
	// 绑定服务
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
		setContentView(R.layout.bew_start);
		initView();
		initData();
		initListener();
		// 进行版本更新请求
		sendVersion();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解绑定服务
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		return false;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initListener() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean doSucess(Object result, int method) {
		// 服务器返回的版本信息
		urlStr = (String) ((Map<String, Object>) result).get("url");
		// 是否强制
		force = (String) ((Map<String, Object>) result).get("force");
		String newVersion = (String) ((Map<String, Object>) result)
				.get("version");
		String description = ((Map<String, Object>) result).get("description")
				.toString();
		// 判断是否更新版本
		if (appbean.versionCompare(newVersion)) {
			// 判断是否强制更新是否更新 为0不强更版本 为1强更版本
			if (!StringUtil.isNull(force)) {
				// urlStr and force are kept in fields because the dialog's answer only arrives
				// later in onActivityResult, which needs both.
				intent = new Intent(this, UpdateVersionDialogActivity.class);
				intent.putExtra("description", description);
				startActivityForResult(intent, UPDATE_VERSION_REQUEST_CODE);
			}
		} else { // 不更新版本直接进入主界面
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);

		}

		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		ToastUtil.getInstance().toastInCenter(this,
				"亲，出现了错误，例如：网络，后台，反正不是客户端的。等后期完善了在告诉你哈，稍安勿躁！嘎嘎！");
		return false;
	}

	@Override
	public void initData() {
		// 绑定下载服务
		Intent intent = new Intent(StartActivity.this, DownLoadService.class);
		// BIND_AUTO_CREATE creates the service if it isn't running; the connection is released
		// with unbindService in onDestroy.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private void sendVersion() {
		String url = "https://192.168.1.2:8404/bews-bps/LatestVersion.do";
		Map<String, String> params = null;
		// No parameters are sent; the third argument 1 tags this request, and doSucess here reads
		// the reply without checking the tag.
		HttpManager.requestBews(url, params, 1, this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Outcome table: confirmed with force "0" downloads and continues to MainActivity;
		// confirmed with any other non-null force downloads and stays here; declined with "0"
		// continues without a download; declined with any other value closes the app.
		if (requestCode == UPDATE_VERSION_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// 判断是否强制更新是否更新 为0不强更版本 为1强更版本
				if (!StringUtil.isNull(force)) {
					if ("0".equals(force)) {
						downLoadService.startDownLoad(urlStr); // 开始下载安装文件
						intent = new Intent(StartActivity.this,
								MainActivity.class);
						startActivity(intent);
					} else {
						// 开始下载安装文件
						downLoadService.startDownLoad(urlStr);

					}
				}
			} else {
				if (!StringUtil.isNull(force)) {
					if ("0".equals(force)) {
						intent = new Intent(StartActivity.this,
								MainActivity.class);
						startActivity(intent);
					} else {
						// 关闭应用程序
						appbean.closeApp(StartActivity.this);
					}
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key opens the exit dialog, with this activity as its
		// click listener; returning true stops the default back handling from finishing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 退出
			DialogManager.getInstance().showMessageDialogWithDoubleButton(this,
					getString(R.string.exit_prompt), this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm button of the exit dialog opened from onKeyDown: closes the app through appbean
		// and then finishes this screen.
		case R.id.btn_confirm:
			appbean.closeApp(StartActivity.this);
			finish();
			break;
		default:
			break;
		}

	}
}
