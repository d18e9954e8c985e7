/*
 * Static helpers that test for blank values, test emptiness across strings, collections, maps and
 * arrays, format amounts with grouping and fixed decimals, and mask the middle of a number.
 */
package com.sybelia.brinolin.utils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 为 null 或只有空白时返回 true
	 */
	public static boolean isNull(String str) {
		// Because of trim, "   " counts as null here, while isNullOrEmpty only checks length.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 为 null, 空字符串, 空集合, 空 Map 或空数组时返回 true
	 */
	public static boolean isNullOrEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// The reflective length also covers primitive arrays, e.g. new int[0].
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	/**
	 * 金额格式化: 千分位加 scale 位小数(四舍五入), 如 ("1234.5", 2) 为 "1,234.50";
	 * 空串返回 "", 不是数字时原样返回
	 */
	public static String parseStringPattern(String text, int scale) {
		if (isNull(text)) {
			return "";
		}
		StringBuilder pattern = new StringBuilder("#,##0");
		if (scale > 0) {
			pattern.append('.');
			for (int i = 0; i < scale; i++) {
				pattern.append('0');
			}
		}
		try {
			// Commas are stripped so already formatted input such as "1,234.5" parses again. US
			// symbols keep "," and "." whatever the device locale.
			BigDecimal value = new BigDecimal(text.trim().replace(",", ""));
			DecimalFormat format = new DecimalFormat(pattern.toString(),
					new DecimalFormatSymbols(Locale.US));
			// With HALF_UP, "2.345" at scale 2 gives "2.35".
			format.setRoundingMode(RoundingMode.HALF_UP);
			return format.format(value);
		} catch (NumberFormatException e) {
			// Non-numeric input comes back untrimmed, as passed in.
			return text;
		}
	}

	/**
	 * 隐藏号码中间四位: 保留前三位, 接着四位换成 *, 其余保留, 如 "13812345678" 为 "138****5678";
	 * 不足七位时原样返回, null 返回 ""
	 */
	public static String getThreeFourThreeString(String str) {
		if (str == null) {
			return "";
		}
		if (str.length() < 7) {
			return str;
		}
		// Everything after the seventh character is kept, so a seven-character "1234567" gives
		// "123****".
		return str.substring(0, 3) + "****" + str.substring(7);
	}
}
