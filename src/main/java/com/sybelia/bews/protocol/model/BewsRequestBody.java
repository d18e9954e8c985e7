package com.sybelia.bews.protocol.model;

import java.util.Map;

/**
 * 钱包请求报文体: 请求编号和请求参数
 */
public class BewsRequestBody {
	/** 请求编号 */
	private String id;
	/** 请求参数 */
	private Map<String, String> params;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
