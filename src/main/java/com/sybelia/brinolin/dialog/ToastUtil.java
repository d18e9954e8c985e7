package com.sybelia.brinolin.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息(Toast), 新的提示替换还在显示的旧提示
 */
public class ToastUtil {
	private static ToastUtil instance;
	private Toast toast;

	public static synchronized ToastUtil getInstance() {
		if (instance == null) {
			instance = new ToastUtil();
		}
		return instance;
	}

	/**
	 * 在屏幕中间显示提示
	 */
	public void toastInCenter(Context context, String message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
