/*
 * Stand-in for the vendor's native SIP cipher (com.lorvatix.mobile.sipcryptor, a JNI library that
 * cannot be had): the result of one SipCryptorJni call, written from its callers.
 */
package com.lorvatix.mobile.sipcryptor;

/**
 * 密码器调用结果：错误码（0 为成功）和字符串结果
 */
public final class JniResult {

	private final int errorCode;
	private final String stringResult;

	JniResult(int errorCode, String stringResult) {
		this.errorCode = errorCode;
		this.stringResult = stringResult;
	}

	/** 错误码，0 表示成功 */
	public int getErrorCode() {
		return errorCode;
	}

	/** 字符串结果，失败时为 null */
	public String getStringResult() {
		return stringResult;
	}
}
