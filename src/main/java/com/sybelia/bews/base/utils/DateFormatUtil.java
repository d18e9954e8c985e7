package com.sybelia.bews.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化: 后台时间为 yyyyMMddHHmmss (或 yyyyMMdd)
 */
public class DateFormatUtil {

	/**
	 * 把后台时间串转为显示格式
	 * 
	 * @param dateStr
	 *            yyyyMMddHHmmss 或 yyyyMMdd
	 * @param showTime
	 *            true 显示 yyyy-MM-dd HH:mm:ss, false 只显示 yyyy-MM-dd
	 * @return 显示用的时间, 无法解析时原样返回, null 为空串
	 */
	public static String formatDateStr(String dateStr, boolean showTime) {
		if (dateStr == null) {
			return "";
		}
		String str = dateStr.trim();
		String pattern = str.length() >= 14 ? "yyyyMMddHHmmss" : "yyyyMMdd";
		SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.CHINA);
		in.setLenient(false);
		Date date;
		try {
			date = in.parse(str);
		} catch (ParseException e) {
			return dateStr;
		}
		String out = showTime && str.length() >= 14 ? "yyyy-MM-dd HH:mm:ss"
				: "yyyy-MM-dd";
		return new SimpleDateFormat(out, Locale.CHINA).format(date);
	}
}
