package com.sybelia.bews.base.utils;

import java.util.regex.Pattern;

/**
 * 输入项校验
 */
public class RegularCheckUtil {

	/** 手机号码: 1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** 短信验证码与支付(登录)密码: 6 位数字 */
	private static final Pattern SIX_DIGITS = Pattern.compile("^\\d{6}$");

	/** 昵称最少与最多的字节数(GBK, 一个汉字两个字节) */
	private static final int NICKNAME_MIN = 4;
	private static final int NICKNAME_MAX = 20;

	/**
	 * 手机号码是否合格
	 */
	public static boolean checkPhoneNumberLength(String phoneNumber) {
		return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
	}

	/**
	 * 短信验证码或 6 位数字密码是否合格
	 */
	public static boolean checkMessageNumberLength(String number) {
		return number != null && SIX_DIGITS.matcher(number).matches();
	}

	/**
	 * 昵称是否太短(按字节计, 调用方传入 GBK 字节转成的 ISO8859-1 串)
	 * 
	 * @return 太短(含空)时为 true
	 */
	public static boolean checkNickNameLittle(String nickname) {
		return nickname == null || nickname.length() < NICKNAME_MIN;
	}

	/**
	 * 昵称是否不超过最大长度(按字节计)
	 * 
	 * @return 不超过时为 true
	 */
	public static boolean checkNickNameMax(String nickname) {
		return nickname != null && nickname.length() <= NICKNAME_MAX;
	}
}
