package com.brinolin.electronicpayment.httpConnection.bii;

/**
 * BII请求头。调用方不设置任何字段，序列化为{}
 */
public class BiiHeader {
}
