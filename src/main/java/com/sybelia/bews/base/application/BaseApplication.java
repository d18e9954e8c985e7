/*
 * Holds login state and login data for the process, stores the remaining gesture-attempt count in
 * SharedPreferences, and compares version strings. A lifecycle callback counts started activities:
 * when the count drops to zero the app is marked as backgrounded. The next start while so marked
 * calls checkGesture, which opens the gesture check screen for a logged-in user with a saved
 * pattern. Logging out and closing the app both reset the login fields, and closing also finishes
 * every activity registered with ActivityTaskManager.
 */
package com.sybelia.bews.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.CheckGesturePwdActivity;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.base.ActivityTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 公用的 Application: 保存登录状态和登录返回的数据, 手势密码剩余次数;
 * 应用从后台回到前台时, 已登录且设置过手势密码则先检测手势密码
 */
public class BaseApplication extends Application {

	/** 保存手势密码剩余次数的文件与键 */
	private static final String PREFS_NAME = "bewsApp";
	private static final String KEY_DRAW_PWD_NUMBER = "drawPwdNumber";

	/** 是否已登录 */
	private boolean isLogin;

	/** 登录返回的数据(loginName, nickname, lastLoginTime ...) */
	private Map<String, String> loginMaps;

	/** 已开始(可见)的界面数, 为 0 时应用在后台 */
	private int startedCount;

	/**
	 * Starts false, so the first launch never triggers a gesture check; only a return after all
	 * activities stopped does.
	 */
	private boolean wasInBackground;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStarted(Activity activity) {
				startedCount++;
				// A count of 1 here means this is the first visible activity since the app went to
				// the background.
				if (startedCount == 1 && wasInBackground) {
					wasInBackground = false;
					checkGesture(activity);
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedCount--;
				if (startedCount == 0) {
					wasInBackground = true;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * 回到钱包界面时, 已登录且有手势密码则打开手势密码检测界面
	 */
	private void checkGesture(Activity activity) {
		// Skips the check when not logged in, when the gesture screen itself is returning (so it
		// is not opened over itself), for activities of other types, or when no pattern is saved.
		if (!isLogin || activity instanceof CheckGesturePwdActivity
				|| !(activity instanceof BaseActivity || activity instanceof MainActivity)
				|| new LockPatternUtils(this).getLockPaternString() == null) {
			return;
		}
		activity.startActivity(new Intent(activity, CheckGesturePwdActivity.class));
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public Map<String, String> getLoginMaps() {
		return loginMaps;
	}

	public void setLoginMaps(Map<String, String> loginMaps) {
		// Stores a copy, so later changes to the caller's map are not seen here.
		this.loginMaps = loginMaps == null ? null : new HashMap<String, String>(loginMaps);
	}

	/**
	 * 登出: 清空登录状态与登录数据
	 */
	public void logOutClear() {
		isLogin = false;
		loginMaps = null;
	}

	/**
	 * 退出应用: 登出并关闭全部界面
	 */
	public void closeApp(Activity activity) {
		logOutClear();
		ActivityTaskManager.getInstance().clearActivityTask();
		// The passed activity is finished as well, even if it was never registered.
		activity.finish();
	}

	/**
	 * 保存手势密码剩余可输入次数
	 */
	public void saveDrawPwdNumber(int number) {
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putInt(KEY_DRAW_PWD_NUMBER, number).commit();
	}

	/**
	 * 手势密码剩余可输入次数, 未保存过为 5
	 */
	public int getDrawPwdNumber() {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt(
				KEY_DRAW_PWD_NUMBER, 5);
	}

	/**
	 * 比较服务器版本号与本应用的版本号(versionName), 按点分的数字逐段比较
	 * 
	 * @param newVersion
	 *            服务器返回的版本号, 如 1.2.0
	 * @return 服务器版本较新时为 true
	 */
	public boolean versionCompare(String newVersion) {
		if (newVersion == null || newVersion.trim().length() == 0) {
			return false;
		}
		String currentVersion;
		try {
			currentVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (currentVersion == null) {
			currentVersion = "";
		}
		// Splits on dots and compares part by part as integers, padding the shorter version with
		// zeros. "1.10" against "1.9" is newer because 10>9, and "1.2" against "1.2.0" is equal,
		// so the result is false.
		String[] newParts = newVersion.trim().split("\\.");
		String[] currentParts = currentVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(newParts.length, currentParts.length); i++) {
			int n = i < newParts.length ? versionPart(newParts[i]) : 0;
			int c = i < currentParts.length ? versionPart(currentParts[i]) : 0;
			if (n != c) {
				return n > c;
			}
		}
		return false;
	}

	private int versionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// A part that is not a number, such as "0-beta", counts as 0.
			return 0;
		}
	}
}
