/*
 * Each method forwards its tag and message to the Log method of the same level.
 */
package com.brinolin.electronicpayment.globle;

import android.util.Log;

/**
 * 日志输出类，对android.util.Log的封装。消息为null时输出"null"，因为Log不接受null消息
 */
public class LogGloble {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	/**
	 * 输出异常堆栈
	 */
	public static void exceptionPrint(Throwable tr) {
		// Logs at error level under the fixed tag Exception, using the throwable's toString as the
		// message and passing the throwable so Log appends its stack trace.
		Log.e("Exception", String.valueOf(tr), tr);
	}
}
