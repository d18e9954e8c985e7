/*
 * Static logger that sends INFO and ERROR lines to android.util.Log under one tag and, once init
 * has set a path, also appends them with a timestamp to a file. init and write share the path and
 * the size limit under the class lock. Until init runs, only the system log receives messages.
 */
package com.lorvatix.mobile.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 密码键盘日志：写到 android.util.Log，并在 {@link #init} 之后追加到日志文件。
 * 文件超过大小上限时从头重写。
 */
public final class MLog {

	private static final String TAG = "cfca_sip";

	/** 日志文件路径，未初始化时为 null，只写 android.util.Log */
	private static String logPath;
	/** 日志文件大小上限（字节） */
	private static int maxSize;

	private MLog() {
	}

	/**
	 * 设置日志文件
	 *
	 * @param path
	 *            日志文件的完整路径
	 * @param size
	 *            日志文件大小上限（字节）
	 */
	public static synchronized void init(String path, int size) {
		logPath = path;
		maxSize = size;
	}

	/** 记录一般信息 */
	public static void traceInfo(String msg) {
		Log.i(TAG, msg);
		write("INFO", msg);
	}

	/** 记录错误 */
	public static void traceError(String msg) {
		Log.e(TAG, msg);
		write("ERROR", msg);
	}

	private static synchronized void write(String level, String msg) {
		if (logPath == null) {
			return;
		}
		File file = new File(logPath);
		// 超过上限时不再追加，而是重写文件
		boolean append = file.length() < maxSize;
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
					.format(new Date());
			writer.write(time + " " + level + " " + msg + "\n");
		} catch (IOException e) {
			// Write failures only reach the system log, so traceInfo and traceError never throw.
			Log.w(TAG, "cannot write " + logPath + ": " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
