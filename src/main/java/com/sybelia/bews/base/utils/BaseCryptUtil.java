package com.sybelia.bews.base.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密: 支付密码和登录密码发送前先经此处理, 再由 StringUtils.getPassword 整理
 */
public class BaseCryptUtil {

	/**
	 * SHA-256 摘要后做 Base64 编码(Base64.DEFAULT, 结果带换行)
	 * 
	 * @param data
	 *            密码的字节
	 * @return 编码后的摘要, data 为 null 时为 null
	 */
	public static String crypt(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
			return Base64.encodeToString(digest, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
