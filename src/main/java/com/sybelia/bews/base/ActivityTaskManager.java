/*
 * Keeps one process-wide, synchronized list of registered activities in registration order, and
 * treats the last entry as the current screen. clearActivityTask finishes every listed activity
 * that is not already finishing, then empties the list.
 */
package com.sybelia.bews.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理: 每个界面在 onCreate 时登记, clearActivityTask 关闭全部已登记的界面
 */
public class ActivityTaskManager {

	private static ActivityTaskManager instance;

	/** 已登记的界面, 最后登记的在末尾 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTaskManager() {
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	/**
	 * 登记界面, 同时去掉已经关闭的界面
	 */
	public synchronized void saveActivity(Activity activity) {
		// Iterating backwards keeps indexes valid while finishing entries are removed.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/**
	 * 当前界面(最后登记的), 没有时为 null
	 */
	public synchronized Activity getActivity() {
		if (activityList.isEmpty()) {
			return null;
		}
		return activityList.get(activityList.size() - 1);
	}

	/**
	 * 移除当前界面(最后登记的)
	 */
	public synchronized void clearCurrentActivity() {
		if (!activityList.isEmpty()) {
			// Removes only the list entry; the activity itself is not finished.
			activityList.remove(activityList.size() - 1);
		}
	}

	/**
	 * 关闭全部已登记的界面并清空
	 */
	public synchronized void clearActivityTask() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
