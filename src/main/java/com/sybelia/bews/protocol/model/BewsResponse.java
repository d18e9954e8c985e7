package com.sybelia.bews.protocol.model;

/**
 * 钱包响应报文: {"status":{"code":"0","msg":"..."},"result":{...}}
 * code 为 "0" 表示成功, result 为业务数据(解析后是 JSONObject)
 */
public class BewsResponse {
	private Status status;
	private Object result;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 响应状态: 返回码和提示信息
	 */
	public static class Status {
		private String code;
		private String msg;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
