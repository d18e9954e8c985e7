/*
 * regexpDate runs check on each bean in list order and returns the first error text, so the caller
 * gets a String on failure and Boolean.TRUE only when every bean passes. check picks the label,
 * the pass result and the message by rule name in one if-chain, and only afterwards turns an empty
 * value into the "请输入" prompt, so empty input reports as missing rather than as bad format.
 * lengthOf supplies the weighted length for the nickname and reserved-info limits and for
 * TextWatcherLimit.
 */
package com.brinolin.electronicpayment.regex;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 按规则名校验输入。规则（名称 - 接受的值）：
 * <ul>
 * <li>smc - 手机交易码，6位数字</li>
 * <li>zxf_four_number - 4位数字（手机号后四位）</li>
 * <li>zxf_four_word_or_number - 4位字母或数字（图形验证码）</li>
 * <li>login_phone_number、longMobile - 手机号码，1开头的11位数字</li>
 * <li>card_number1、zxf_sixteen_number - 银行卡号，16至19位数字</li>
 * <li>nickname_tips - 支付卡别名，中文、字母或数字，不超过20位英文字符（10位中文字符）</li>
 * <li>lx_cardno_or_nickname - 银行卡号或支付卡别名，如上两条</li>
 * <li>zxf_special_char - 预留信息，不超过60位英文字符（30位中文字符），不含空白和 &lt; &gt; " ' &amp; \ % ;</li>
 * <li>LimitAmount - 金额，小数点前1至11位数字，可带1至2位小数，且大于0</li>
 * <li>zxf_cvv2_cardexpiredate - 信用卡有效期，月份加年份共4位数字，例如"0827"</li>
 * <li>zxf_two_number - 2位数字（有效期的月份或年份）</li>
 * </ul>
 * 中文等非ASCII字符按2位计。
 */
public class RegexpUtils {
	/**
	 * Whole value must be 16 to 19 digits; spaces or dashes fail.
	 */
	private static final String CARD = "^\\d{16,19}$";
	private static final String MOBILE = "^1\\d{10}$";
	/**
	 * Only ASCII letters, digits and CJK ideographs U+4E00 to U+9FA5; the length limit is applied
	 * separately through lengthOf.
	 */
	private static final String NICKNAME = "^[A-Za-z0-9\\u4e00-\\u9fa5]+$";
	/**
	 * One or more characters, none of them whitespace, the ideographic space U+3000 or the listed
	 * symbols.
	 */
	private static final String SPECIAL_CHAR = "^[^\\s\\u3000<>\"'&\\\\%;]+$";
	/**
	 * "0.00" matches here and is then rejected by the greater-than-zero test; "12." fails because
	 * a dot needs one or two digits after it.
	 */
	private static final String AMOUNT = "^\\d{1,11}(\\.\\d{1,2})?$";

	/**
	 * 依次校验各项，遇到第一项不通过即停止
	 * 
	 * @return 全部通过时为Boolean.TRUE，否则为该项的错误提示（String）：值为空时是"请输入"加名称，格式不符时是该规则的提示
	 * @throws IllegalArgumentException
	 *             规则名未知时
	 */
	public static Object regexpDate(ArrayList<RegexpBean> list, Context context) {
		// An empty list returns Boolean.TRUE.
		for (int i = 0; i < list.size(); i++) {
			String error = check(list.get(i));
			if (error != null) {
				return error;
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * 校验一项，通过时返回null，否则返回错误提示
	 */
	private static String check(RegexpBean bean) {
		String rule = bean.getRegexp();
		// Null becomes "" so it reaches the empty-input prompt instead of failing in matches.
		String value = bean.getValue() == null ? "" : bean.getValue();
		String label;
		String message;
		boolean ok;
		// This rule always uses its fixed label and ignores the bean's name.
		if ("smc".equals(rule)) {
			label = "手机交易码";
			ok = value.matches("^\\d{6}$");
			message = "手机交易码由6位数字组成";
		} else if ("zxf_four_number".equals(rule)) {
			label = name(bean, "手机号后四位");
			ok = value.matches("^\\d{4}$");
			message = label + "格式有误，应为4位数字";
		} else if ("zxf_four_word_or_number".equals(rule)) {
			label = name(bean, "图形验证码");
			ok = value.matches("^[A-Za-z0-9]{4}$");
			message = label + "格式有误，应为4位字母或数字";
		} else if ("login_phone_number".equals(rule) || "longMobile".equals(rule)) {
			label = name(bean, "手机号码");
			ok = value.matches(MOBILE);
			message = label + "格式有误，应为11位数字";
		} else if ("card_number1".equals(rule) || "zxf_sixteen_number".equals(rule)) {
			label = name(bean, "银行卡号");
			ok = value.matches(CARD);
			message = label + "格式有误，应为16至19位数字";
		} else if ("nickname_tips".equals(rule)) {
			label = name(bean, "支付卡别名");
			ok = isNickname(value);
			message = label + "格式有误，应不超过20位英文字符（10位中文字符），只能包含中文、字母和数字";
		} else if ("lx_cardno_or_nickname".equals(rule)) {
			label = name(bean, "支付卡号或支付卡别名");
			ok = value.matches(CARD) || isNickname(value);
			message = label + "格式有误";
		} else if ("zxf_special_char".equals(rule)) {
			label = name(bean, "预留信息");
			ok = value.matches(SPECIAL_CHAR) && lengthOf(value) <= 60;
			message = "输入的" + label + "格式有误，应不超过60位英文字符（30位中文字符），不包含特殊字符（制表符，空格等）";
		} else if ("LimitAmount".equals(rule)) {
			label = name(bean, "金额");
			// && skips parseDouble when the pattern fails, so only well-formed amounts are parsed.
			ok = value.matches(AMOUNT) && Double.parseDouble(value) > 0;
			message = label + "最多14位（小数点前最多11位数字、小数点后最多2位数字）由大于0的数据组成";
		} else if ("zxf_cvv2_cardexpiredate".equals(rule)) {
			label = name(bean, "信用卡有效期");
			ok = value.matches("^\\d{4}$");
			message = label + "格式有误";
		} else if ("zxf_two_number".equals(rule)) {
			label = name(bean, "信用卡有效期");
			ok = value.matches("^\\d{2}$");
			message = label + "格式有误，月份和年份应各为2位数字";
		} else {
			// Thrown before the empty test, so an unknown rule fails even for empty input.
			throw new IllegalArgumentException("unknown rule: " + rule);
		}
		// The pattern was already tested, but an empty value reports the missing-input prompt
		// instead of the format message.
		if (value.length() == 0) {
			return "请输入" + label;
		}
		return ok ? null : message;
	}

	private static String name(RegexpBean bean, String defaultName) {
		String name = bean.getName();
		return (name == null || name.length() == 0) ? defaultName : name;
	}

	private static boolean isNickname(String value) {
		// Ten Chinese characters weigh 20 and pass; eleven weigh 22 and fail; twenty letters pass.
		return Pattern.matches(NICKNAME, value) && lengthOf(value) <= 20;
	}

	/**
	 * 字符长度，非ASCII字符（如中文）按2计
	 */
	static int lengthOf(CharSequence s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Counts per UTF-16 unit, so a character outside the BMP, stored as two surrogates,
			// weighs 4.
			len += s.charAt(i) > 0x7f ? 2 : 1;
		}
		return len;
	}
}
