/*
 * Holds one Calendar and converts between it and text through format strings, where tokenAt tries
 * each token at every position and both the parsing constructor and format walk the format the
 * same way, treating any non-token character as a literal. The minus methods go through add, which
 * clones the calendar before changing it, so no public method alters the calendar a DateTime
 * holds. lt and lteq compare epoch milliseconds.
 */
package com.brinolin.electronicpayment.datetime;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期时间，按格式串解析和输出。格式串中YYYY为年，MM为月，DD为日，hh为时，mm为分，ss为秒，其余字符原样对应，
 * 例如"YYYY/MM/DD hh:mm:ss"。
 */
public class DateTime {
	/**
	 * Parallel with FIELDS: index t maps a token to its Calendar field, and index 1 (MM) is the
	 * one whose value is shifted by one in both directions because Calendar months start at 0.
	 */
	private static final String[] TOKENS = { "YYYY", "MM", "DD", "hh", "mm", "ss" };
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	private final Calendar calendar;

	private DateTime(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * 按格式解析，例如new DateTime("2014/03/05", "YYYY/MM/DD")。每个字段读至多格式所示位数的数字（"2014/3/5"同样可解析）；
	 * 文本比格式长时多出的部分不读，格式中没有的字段为0（日期为1）。
	 * 
	 * @throws IllegalArgumentException
	 *             文本与格式不符时
	 */
	public DateTime(String text, String format) {
		// Defaults by token index; month 1 becomes January after the minus-one below.
		int[] values = { 0, 1, 1, 0, 0, 0 };
		int pos = 0;
		int i = 0;
		if (text == null) {
			throw new IllegalArgumentException("date text is null");
		}
		// i walks the format and pos walks the text; text left after the format ends is never
		// checked.
		while (i < format.length()) {
			int token = tokenAt(format, i);
			if (token < 0) {
				if (pos >= text.length() || text.charAt(pos) != format.charAt(i)) {
					throw new IllegalArgumentException("'" + text + "' does not match " + format);
				}
				pos++;
				i++;
				continue;
			}
			int width = TOKENS[token].length();
			int start = pos;
			// Stops at the token width or the first non-digit, so "YYYYMMDD" reads "20140305" as
			// 2014, 03, 05, while "YYYY/MM/DD" also reads "2014/3/5" because MM stops at the
			// slash.
			while (pos < text.length() && pos - start < width && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
			// A token that matched zero digits is a mismatch, not a zero.
			if (pos == start) {
				throw new IllegalArgumentException("'" + text + "' does not match " + format);
			}
			values[token] = Integer.parseInt(text.substring(start, pos));
			i += width;
		}
		calendar = new GregorianCalendar(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
		// Non-lenient so that out-of-range fields fail when the time is computed on the next line
		// instead of rolling into the next month.
		calendar.setLenient(false);
		// 校验日期合法，例如2月30日抛出IllegalArgumentException
		calendar.getTimeInMillis();
	}

	/**
	 * 当前时间（本机时区）
	 */
	public static DateTime now() {
		Calendar c = new GregorianCalendar();
		// Cleared so now() carries whole seconds, like any value parsed from text.
		c.set(Calendar.MILLISECOND, 0);
		return new DateTime(c);
	}

	/**
	 * 按格式输出，各字段补零至格式所示位数，例如"YYYY/MM/DD"得到"2014/03/05"
	 */
	public String format(String format) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < format.length()) {
			int token = tokenAt(format, i);
			if (token < 0) {
				sb.append(format.charAt(i));
				i++;
				continue;
			}
			int value = calendar.get(FIELDS[token]);
			if (token == 1) {
				value++;
			}
			String s = String.valueOf(value);
			// Pads up to the token width but never truncates, so a five-digit year prints all five
			// digits.
			for (int k = s.length(); k < TOKENS[token].length(); k++) {
				sb.append('0');
			}
			sb.append(s);
			i += TOKENS[token].length();
		}
		return sb.toString();
	}

	public DateTime minusDays(int days) {
		return add(Calendar.DAY_OF_MONTH, -days);
	}

	/**
	 * 减月数，日不存在时取该月最后一天，例如3月31日减1个月为2月28日（闰年29日）
	 */
	public DateTime minusMonths(int months) {
		return add(Calendar.MONTH, -months);
	}

	/**
	 * 减年数，闰年2月29日减1年为2月28日
	 */
	public DateTime minusYears(int years) {
		return add(Calendar.YEAR, -years);
	}

	/** 是否早于when */
	public boolean lt(DateTime when) {
		return calendar.getTimeInMillis() < when.calendar.getTimeInMillis();
	}

	/** 是否早于或等于when */
	public boolean lteq(DateTime when) {
		return calendar.getTimeInMillis() <= when.calendar.getTimeInMillis();
	}

	/**
	 * 时分秒都为0时为"YYYY/MM/DD"，否则为"YYYY/MM/DD hh:mm:ss"
	 */
	@Override
	public String toString() {
		if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0) {
			return format("YYYY/MM/DD");
		}
		return format("YYYY/MM/DD hh:mm:ss");
	}

	/**
	 * Lenient so that day arithmetic rolls across month and year ends; Calendar.add clamps the day
	 * when a month or year change lands on a missing date, e.g. March 31 minus one month gives
	 * February 28.
	 */
	private DateTime add(int field, int amount) {
		Calendar c = (Calendar) calendar.clone();
		c.setLenient(true);
		c.add(field, amount);
		return new DateTime(c);
	}

	/** 格式串在index处的字段序号，不是字段时为-1 */
	private static int tokenAt(String format, int index) {
		for (int t = 0; t < TOKENS.length; t++) {
			if (format.startsWith(TOKENS[t], index)) {
				return t;
			}
		}
		return -1;
	}
}
