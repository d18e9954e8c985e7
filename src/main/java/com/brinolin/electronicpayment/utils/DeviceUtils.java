/*
 * Static helpers reading display metrics from the context's resources and the active network from
 * ConnectivityManager.
 */
package com.brinolin.electronicpayment.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备相关的工具：屏幕尺寸、单位换算、网络状态
 */
public class DeviceUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dip转为像素，四舍五入
	 */
	public static int dip2px(float dipValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds half up, e.g. 3dip at density 1.5 gives 4.5 + 0.5 =
		// 5px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service reports no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network also reports false.
		return info != null && info.isConnected();
	}
}
