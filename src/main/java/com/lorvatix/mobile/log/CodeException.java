/*
 * Checked exception carrying an integer error code beside its message, read back through getCode.
 */
package com.lorvatix.mobile.log;

/**
 * 带错误码的异常，错误码多为密码器返回的错误码
 */
public class CodeException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 错误码 */
	private final int code;

	public CodeException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** 获取错误码 */
	public int getCode() {
		return code;
	}
}
