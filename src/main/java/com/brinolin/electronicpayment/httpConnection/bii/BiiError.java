/*
 * Bean for the error object of a BII response body, filled through its setters when the JSON is
 * mapped; both fields stay null when the response carries no error.
 */
package com.brinolin.electronicpayment.httpConnection.bii;

/**
 * BII错误信息：错误码和提示
 */
public class BiiError {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
