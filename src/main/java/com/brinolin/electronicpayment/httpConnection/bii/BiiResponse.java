/*
 * Bean receiving the response array; each element becomes a BiiResponseBody at the index of the
 * request body it answers.
 */
package com.brinolin.electronicpayment.httpConnection.bii;

import java.util.List;

/**
 * BII响应，BiiHttpEngine用fastjson从 {"response":[{...}]} 解析得到
 */
public class BiiResponse {
	/** 响应体列表，与请求体一一对应 */
	private List<BiiResponseBody> response;

	public List<BiiResponseBody> getResponse() {
		return response;
	}

	public void setResponse(List<BiiResponseBody> response) {
		this.response = response;
	}
}
