/*
 * Runs as a bound service that downloads an APK to a fixed folder on external storage and shows
 * percentage progress in a custom notification. Once the file arrives it opens the system
 * installer, but only if the archive's package name and set of signatures match the installed app.
 * A client binds, gets the instance through DownLoadServiceBinder and calls startDownLoad.
 * onCreate must already have built the notification, its RemoteViews and the FinalHttp client, and
 * the download callbacks update and re-post that one shared notification.
 */
package com.sybelia.bews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.brinolin.electronicpayment.R;
import com.sybelia.brinolin.dialog.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 用于下载新版本软件的本地服务
 * 
 */
public class DownLoadService extends Service{

	/**
	 * 下载APK到SD卡
	 */
	private FinalHttp mFinalHttp;

	/** 通知栏 */
	private Notification mNotification = null;

	/** 通知栏管理器 */
	private NotificationManager mNotificationManager = null;

	/** 通知栏显示的id */
	private static final int NOTIFICATION_ID = 18;

	/**
	 * Every bind returns this same binder, whose only job is to hand back this service instance.
	 */
	private Binder mBinder = new DownLoadServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Built once so that startDownLoad and each progress callback re-post the same object
		// under NOTIFICATION_ID instead of stacking new notifications.
		mNotification = new Notification(R.drawable.bew_icon,
				getResources().getString(R.string.bew_version_hint),
				System.currentTimeMillis());

		// The bar's maximum is 100, so the percentage computed in onLoading can be passed to it
		// directly.
		mNotification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.bew_notification_layout);
		// 初始化进度条
		mNotification.contentView.setProgressBar(R.id.proBar, 100, 0, false);

		// 初始化进度文字
		mNotification.contentView.setTextViewText(R.id.tvPro, "0%");

		// 获取通知管理器
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 获取FinalHttp
		mFinalHttp = new FinalHttp();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Removes the progress notification so it does not outlive the service.
		mNotificationManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	/**
	 * 开始下载APK
	 * 
	 * @param url
	 */
	public void startDownLoad(final String url) {
		// Posting before the download begins shows the bar at 0% straight away.
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		downLoadClient(url);
	}

	/**
	 * 下载APK
	 * 
	 * @param url
	 */
	private void downLoadClient(final String url) {
		String dir = Environment.getExternalStorageDirectory()
				+ "/BOCLLDOWNLOAD";
		String fileName = dir + "/BEWS.apk";
		File fileDir = new File(dir);
		// The folder is created only when missing. If mkdirs returns false the user gets a toast
		// and nothing is downloaded, while an exception here is only logged and the download still
		// goes ahead.
		if (!fileDir.exists()) {
			try {
				if (!fileDir.mkdirs()) {
					ToastUtil.getInstance().toastInCenter(
							DownLoadService.this,
							getResources().getString(
									R.string.no_search_sd_card));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mFinalHttp.download(url, fileName, false,
				new AjaxCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						// Multiplying before dividing, in long arithmetic, keeps the result from
						// truncating to 0 early; for example 512000 of 2048000 bytes gives
						// 51200000 / 2048000 = 25.
						int i = (int) (current * 100 / count);
						mNotification.contentView.setProgressBar(R.id.proBar,
								100, i, false);

						// 更新进度文字
						mNotification.contentView.setTextViewText(R.id.tvPro,
								i + "%");
						// Changing the RemoteViews does not redraw the notification, so it is
						// posted again under the same id on each update.
						mNotificationManager.notify(NOTIFICATION_ID,
								mNotification);
					}

					@Override
					public void onSuccess(File t) {
						// The notification is cancelled before verification, so it disappears
						// whether or not the installer opens.
						mNotificationManager.cancel(NOTIFICATION_ID);
						// The installer opens only for a non-null file that passes the package and
						// signature check; otherwise the file stays on disk and nothing is shown.
						if (t != null && matchesInstalledPackage(t)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// NEW_TASK is required because the activity is started from a Service
							// context, not from an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							String type = "application/vnd.android.package-archive";
							intent.setDataAndType(Uri.fromFile(t), type);
							startActivity(intent);
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						mNotificationManager.cancel(NOTIFICATION_ID);
						ToastUtil.getInstance().toastInCenter(
								DownLoadService.this,
								strMsg != null ? strMsg : String.valueOf(t));
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean matchesInstalledPackage(File apk) {
		// Reads the archive's package info with signatures and rejects it if there is none, it has
		// no signatures, or its package name differs from this app's. It then compares its
		// signatures with the installed app's. Any exception counts as a mismatch.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order and duplicates: archive {A, B} matches installed {B,
			// A}, but {A} does not match {A, B}.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Binder容器，用于返回service
	 */
	public class DownLoadServiceBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}
}
