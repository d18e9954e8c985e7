package com.sybelia.brinolin.http;

/**
 * 网络请求的回调, 都在 UI 线程调用; method 为发起请求时给的请求编号
 */
public interface HttpCallBack {

	/**
	 * 请求成功且预处理没有发现错误
	 * 
	 * @param result
	 *            响应报文的 result (JSONObject)
	 */
	boolean doSucess(Object result, int method);

	/**
	 * 连接失败或响应无法解析
	 * 
	 * @param errorNo
	 *            HTTP 状态码, 没有时为 -1
	 */
	boolean doFailure(Throwable t, int errorNo, String errorMsg, int method);

	/**
	 * 对响应(BewsResponse)做预处理, 有错误时返回 true, 此时不再调用 doSucess
	 */
	boolean httpCallBackPreFilter(Object result, int method);

	/**
	 * 请求被用户中断(关闭了等待框)
	 */
	boolean doBreak(int method);
}
