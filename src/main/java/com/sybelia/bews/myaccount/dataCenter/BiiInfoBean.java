/*
 * Provides two process-wide maps: one for the bill being viewed and one for the order awaiting
 * payment. Callers get the same map each time and read or fill it directly.
 */
package com.sybelia.bews.myaccount.dataCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 账单与订单数据中心
 */
public class BiiInfoBean {

	/** 当前查看的账单详情(QueryBillDetails.do 返回) */
	private static final Map<String, String> billInfo = new HashMap<String, String>();

	/** 待支付的订单(商户订单数据, OrderVerify.do 的请求参数) */
	private static final Map<String, String> orderVerifyInfo = new HashMap<String, String>();

	/**
	 * 当前账单详情
	 */
	public static Map<String, String> getInstance() {
		return billInfo;
	}

	/**
	 * 待支付的订单
	 */
	public static Map<String, String> getOrderVerifyInstance() {
		return orderVerifyInfo;
	}
}
