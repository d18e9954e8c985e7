/*
 * Small date helpers: zero-padded month/day text, strict parsing of eight-digit dates after
 * removing '-' and '/', and comparison of two such strings through that parser.
 */
package com.brinolin.electronicpayment.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 月和日补零拼为"MM/DD"，例如(3, 5)得到"03/05"
	 */
	public static String getTime(int month, int day) {
		return (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day;
	}

	/**
	 * 解析"yyyyMMdd"，例如"20140305"。日期中的"-"和"/"先去掉，所以"2014-03-05"也可解析
	 * 
	 * @throws IllegalArgumentException
	 *             不是合法日期时
	 */
	public static Date String2Date(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient so "20140230" throws instead of becoming March 2.
		sdf.setLenient(false);
		try {
			return sdf.parse(date.replace("-", "").replace("/", ""));
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date: " + date, e);
		}
	}

	/**
	 * 比较两个日期（格式同String2Date）：start早于end为负数，相同为0，晚于为正数
	 */
	public static int compare(String start, String end) {
		// Either string failing to parse throws before any comparison.
		return String2Date(start).compareTo(String2Date(end));
	}
}
