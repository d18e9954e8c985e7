package com.brinolin.electronicpayment.httpConnection;

import android.content.Context;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * <版本检查等非BII请求的http管理>
 * 
 * The server addresses in the code can be pointed at another server with the system property
 * electronicpayment.server (for example http://127.0.0.1:8080): toServer then swaps the scheme,
 * host and port of every address for that one and keeps the path.
 */
public class ELEHttpManager {
	public static final String SERVER_SETTING = "electronicpayment.server";

	/**
	 * 初始化共用的HttpClient
	 */
	public static void init(Context context) {
		try {
			BaseHttpEngine.initProxy(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送Post请求
	 */
	public static HttpResponse execute(HttpPost post, Context context) throws Exception {
		if (BaseHttpEngine.sClient == null) {
			init(context);
		}
		post.setURI(URI.create(toServer(post.getURI().toString())));
		return new BiiHttpEngine().execute(post, context);
	}

	/**
	 * 按设置替换服务器地址
	 */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		URI uri = URI.create(url);
		String rest = url.substring((uri.getScheme() + "://" + uri.getRawAuthority()).length());
		return server.replaceAll("/+$", "") + rest;
	}
}
