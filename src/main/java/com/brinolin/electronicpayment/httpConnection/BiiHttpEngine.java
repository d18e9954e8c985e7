/*
 * Sends only POST requests: the parameters go out as a UTF-8 JSON body with cookie and JSON
 * headers, and a 200 body is parsed with fastjson into a BiiResponse stored under "content". The
 * GET hooks return null, so a "get" through httpSend ends with resposecode 500.
 */
package com.brinolin.electronicpayment.httpConnection;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;

/**
 * <手机银行方式的http Engine>
 * 
 */
public class BiiHttpEngine extends BaseHttpEngine {
	private final static String TAG = "BiiHttpEngine";//获取Log使用的标群

	@Override
	protected Object convertParameters(Object parameters) {
		return null;
	}

	/*
	 * 将响应内容转换为BiiResponse，放入result的"content"中
	 */
	@Override
	public void convertResponse(HttpResponse response,
			HashMap<String, Object> result) throws Exception {

		// The base class calls this only for status 200; the body stream is closed in finally.
		InputStream is = response.getEntity().getContent();
		try {
			LogGloble.i(TAG, "convert InputStream to String...");
			String stringContent = inputStream2String(is);
			int duan = 2000;// 分段长度
			int yushu = stringContent.length() % duan;
			int zongchangdu = stringContent.length();
			// The body is logged in chunks of 2000 characters: a length of 4500 gives a remainder
			// of 500 and three chunks, [0,2000), [2000,4000) and [4000,4500); a length of 4000
			// gives exactly two.
			int duanshu = zongchangdu / duan + ((yushu > 0) ? 1 : 0);
			for (int i = 0; i < duanshu; i++) {
				if (i == 0) {
					LogGloble.i(TAG, "response Json String:" + ((i == duanshu - 1) ? stringContent
							.substring(i * duan)
							: stringContent.substring(
									i * duan, (i + 1) * duan)));
				} else {
					LogGloble.i(TAG, (i == duanshu - 1) ? stringContent
							.substring(i * duan) : stringContent.substring(i
							* duan, (i + 1) * duan));
				}
			}
			LogGloble.i(TAG, "convert Json String to BiiResponse...");
			BiiResponse biiResponse = JSON.parseObject(stringContent,
					BiiResponse.class);
			// The parsed object is the payload callers read from the map returned by httpSend.
			result.put("content", biiResponse);
		} finally {
			if (is != null) {
				is.close();
			}
		}

	}

	/*
	 * 发送GET请求
	 */
	@Override
	protected HttpResponse doGet(String url, Context context, Object params)
			throws Exception {
		// Returning null makes dealWithResponse answer with resposecode 500.
		return null;
	}

	/* 
	 * 发送Post请求
	 */
	@Override
	protected HttpResponse doPost(String url, Context context, Object params)
			throws Exception {
		HttpResponse response = null;
		gennerateHttpPost(url);
		httpPostHeaderSet();
		httpPostEntitySet(params);
		response = execute(httpPost, context);
		return response;
	}

	/*
	 * 将请求参数转为JSON作为Post实体
	 */
	@Override
	protected void httpPostEntitySet(Object params) {
		// With null params the POST goes out with no body; an encoding failure is logged and the
		// request is still sent without a body.
		if (params != null) {
			try {
				String jsonString = JSON.toJSONString(params);
				LogGloble.i(TAG, "request  == " + jsonString);
				StringEntity entity = new StringEntity(jsonString, "UTF-8");
				entity.setContentEncoding("UTF-8");
				httpPost.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				LogGloble.w(TAG, "UnsupportedEncodingException", e);
			}
		}
	}

	@Override
	protected HttpGet gennerateHttpGet(String url, Object parames) {
		return null;
	}

	@Override
	protected void httpPostHeaderSet() {
		httpPost.setHeader("User-Agent", getUserAgent());
		// The cookies collected from earlier Set-Cookie headers are sent back on each POST.
		if (!BaseControler.isCookieEmpty()) {
			httpPost.setHeader("Cookie", BaseControler.getCookieHeader());
		}
		httpPost.setHeader("Content-Type", "text/json");
		httpPost.setHeader("bfw-ctrl", "json");
		httpPost.setHeader("Accept-Language", "zh-cn");
	}

}
