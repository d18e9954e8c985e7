/*
 * Turns a drawn pattern into a digit string and keeps it under one key in a private
 * SharedPreferences file. Saving, reading, comparing and clearing all go through that key, and
 * comparison is an exact string match against patternToString of the new attempt.
 */
package com.sybelia.bews.accountmanage.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 手势密码的保存与比较, 保存在 SharedPreferences 中
 */
public class LockPatternUtils {

	private static final String PREFS_NAME = "lockPattern";
	private static final String KEY_PATTERN = "lockPattern";

	private final SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 图案转为字符串: 每个点按 行*3+列 记一位数字, 如左上到右下的对角线为 "048"
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		// A null pattern maps to the empty string, so saving null stores "" instead of removing
		// the key.
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	/**
	 * 保存手势密码
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		preferences.edit().putString(KEY_PATTERN, patternToString(pattern))
				.commit();
	}

	/**
	 * 已保存的手势密码串, 未设置时为 null
	 */
	public String getLockPaternString() {
		return preferences.getString(KEY_PATTERN, null);
	}

	/**
	 * 与已保存的手势密码比较
	 * 
	 * @return 1 一致, 0 不一致, -1 未设置手势密码
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = getLockPaternString();
		if (saved == null) {
			return -1;
		}
		// Each cell becomes one digit from 0 to 8, so equal strings mean the same cells in the
		// same order.
		return saved.equals(patternToString(pattern)) ? 1 : 0;
	}

	/**
	 * 清除手势密码
	 */
	public void clearLock() {
		// After removal getLockPaternString returns null again, so checkPattern reports -1.
		preferences.edit().remove(KEY_PATTERN).commit();
	}
}
