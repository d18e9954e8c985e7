/*
 * Bean for one call inside a BII request: the getters supply the method, conversationId and params
 * keys, and params may be any Map, written out as a JSON object. Fields left null are dropped from
 * the output, so a body without a conversation id simply has no conversationId key.
 */
package com.brinolin.electronicpayment.httpConnection.bii;

import java.util.Map;

/**
 * BII请求体：接口方法名、会话id和参数，序列化为 {"conversationId":"...","method":"...","params":{...}}，值为null的字段不输出
 */
public class BiiRequestBody {
	/** 接口方法名 */
	private String method;
	/** 会话id */
	private String conversationId;
	/** 参数 */
	private Map<?, ?> params;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public Map<?, ?> getParams() {
		return params;
	}

	public void setParams(Map<?, ?> params) {
		this.params = params;
	}
}
