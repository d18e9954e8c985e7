/*
 * Thin helpers over fastjson: parsing text to Map, List or a plain value, copying a JSONArray into
 * a List, and merging an array's objects into one Map.
 */
package com.brinolin.electronicpayment.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fastjson解析结果的转换工具
 */
public class JSONUtil {

	/**
	 * 解析JSON文本：对象为Map(JSONObject)，数组为List(JSONArray)，其余为对应的值
	 * 
	 * @throws com.alibaba.fastjson.JSONException
	 *             文本不是合法JSON时
	 */
	public static Object parseJsonResponse(String json) {
		return JSON.parse(json);
	}

	/**
	 * JSONArray转为List，元素不变（对象为Map）。null得到空List
	 */
	public static List<Object> jsonArray2List(JSONArray array) {
		List<Object> list = new ArrayList<Object>();
		if (array != null) {
			// Copies element references, so nested objects remain the same JSONObject instances.
			list.addAll(array);
		}
		return list;
	}

	/**
	 * 将JSONArray中各对象的键值合并为一个Map，同名的键取靠前元素的值。 例如[{"id":"1"},{"id":"2","name":"a"}]得到{id=1, name=a}；null或空数组得到空Map
	 */
	public static Map<String, Object> jsonArray2Map(JSONArray array) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (array != null) {
			// Walks from the last element to the first so that earlier elements are put last and
			// overwrite later ones for the same key.
			for (int i = array.size() - 1; i >= 0; i--) {
				Object item = array.get(i);
				// Elements that are not objects, such as strings or nested arrays, are skipped.
				if (item instanceof Map) {
					map.putAll((Map<String, Object>) item);
				}
			}
		}
		return map;
	}
}
