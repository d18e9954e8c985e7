package com.sybelia.bews.base.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 把 BaseCryptUtil.crypt 的结果整理成发送给后台的密码: 去掉换行与空白, null 为空串
	 */
	public static String getPassword(String crypted) {
		if (crypted == null) {
			return "";
		}
		return crypted.replaceAll("\\s", "");
	}
}
