/*
 * Holds one request: a method name, an optional conversation id, a parameter map, and the names of
 * the success and failure callbacks. It only stores values; its getters and setters do no checking
 * or copying.
 */
package com.brinolin.electronicpayment.view.protocol;

import java.util.Map;

/**
 * 封装请求信息
 */
public class SendRequestBean {

	/** 方法名 */
	private String method;
	/** 会话 */
	private String convesationId;
	/** 参数 */
	private Map params;
	/** 成功回调 */
	private String successCallBack;
	/** 失败回调 */
	private String failedCallBack = "requestErrorCallback";

	public SendRequestBean() {

	}

	/**
	 * 构建有会话请求
	 * 
	 * @param method
	 * @param convesationId
	 * @param params
	 * @param successCallBack
	 * @param failedCallBack
	 */
	public SendRequestBean(String method, String convesationId, Map params,
			String successCallBack, String failedCallBack) {
		this.method = method;
		this.convesationId = convesationId;
		this.params = params;
		this.successCallBack = successCallBack;
		this.failedCallBack = failedCallBack;
	}

	/**
	 * 无会话参数请求的构建
	 * 
	 * @param method
	 * @param params
	 * @param successCallBack
	 */
	public SendRequestBean(String method, Map params, String successCallBack) {
		this.method = method;
		this.params = params;
		this.successCallBack = successCallBack;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getConvesationId() {
		return convesationId;
	}

	public void setConvesationId(String convesationId) {
		this.convesationId = convesationId;
	}

	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params;
	}

	public String getSuccessCallBack() {
		return successCallBack;
	}

	public void setSuccessCallBack(String successCallBack) {
		this.successCallBack = successCallBack;
	}

	public String getFailedCallBack() {
		return failedCallBack;
	}

	public void setFailedCallBack(String failedCallBack) {
		this.failedCallBack = failedCallBack;
	}

}
