/*
 * Holds one process-wide Activity stack so that popAllActivity can finish every page, for example
 * on exit. Only Activities passed to pushActivity are closed.
 */
package com.brinolin.electronicpayment.widget;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈，用于退出时关闭所有页面
 */
public class ScreenManager {
	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * 压入Activity，已在栈中的先移除再压到栈顶
	 */
	public void pushActivity(Activity activity) {
		// Each push prunes null or finishing entries so closed pages do not linger.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
		// Removing first keeps each Activity in the stack at most once, now on top.
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	/**
	 * 从栈顶起依次finish所有Activity（已finish的跳过）并清空栈
	 */
	public void popAllActivity() {
		while (!activityStack.empty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
