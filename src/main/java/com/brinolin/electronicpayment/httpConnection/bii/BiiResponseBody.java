/*
 * Bean for one response element whose result is typed Object because its JSON shape differs by
 * method, so a reader must check the runtime type (String, Map or List) before casting. error is
 * meant to be read when status is anything other than "01".
 */
package com.brinolin.electronicpayment.httpConnection.bii;

/**
 * BII响应体：{"method":"...","status":"01","result":...,"error":{"code":"...","message":"..."}}。
 * status为"01"时成功，结果在result中（字符串、对象解析为Map、数组解析为List）；否则error给出错误码和信息
 */
public class BiiResponseBody {
	/** 接口方法名 */
	private String method;
	/** 状态码，"01"为成功 */
	private String status;
	/** 结果 */
	private Object result;
	/** 错误信息 */
	private BiiError error;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public BiiError getError() {
		return error;
	}

	public void setError(BiiError error) {
		this.error = error;
	}
}
