package com.sybelia.bews.protocol.model;

/**
 * 钱包请求报文: {"header":{...},"request":{"id":...,"params":{...}}}
 */
public class BewsRequest {
	private BewsRequestHeader header;
	private BewsRequestBody request;

	public BewsRequestHeader getHeader() {
		return header;
	}

	public void setHeader(BewsRequestHeader header) {
		this.header = header;
	}

	public BewsRequestBody getRequest() {
		return request;
	}

	public void setRequest(BewsRequestBody request) {
		this.request = request;
	}
}
