/*
 * Top-level BII request bean; the getter names give the JSON keys header and request, and the
 * request list holds every body sent in one call, answered in the same order in BiiResponse.
 */
package com.brinolin.electronicpayment.httpConnection.bii;

import java.util.List;

/**
 * BII请求，BiiHttpEngine用fastjson序列化为 {"header":{},"request":[{...}]}
 */
public class BiiRequest {
	/** 请求头 */
	private BiiHeader header;
	/** 请求体列表 */
	private List<BiiRequestBody> request;

	public BiiHeader getHeader() {
		return header;
	}

	public void setHeader(BiiHeader header) {
		this.header = header;
	}

	public List<BiiRequestBody> getRequest() {
		return request;
	}

	public void setRequest(List<BiiRequestBody> request) {
		this.request = request;
	}
}
