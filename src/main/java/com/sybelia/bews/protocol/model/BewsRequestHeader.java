package com.sybelia.bews.protocol.model;

/**
 * 钱包请求报文头: 客户端类型和版本
 */
public class BewsRequestHeader {
	/** 客户端类型 */
	private String device = "android";
	/** 客户端版本 */
	private String version = "1.0";

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
