package com.sybelia.brinolin.http.jsonUtil;

import com.alibaba.fastjson.JSON;

/**
 * JSON 与对象的转换
 */
public class MyJSON {

	public static <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}
