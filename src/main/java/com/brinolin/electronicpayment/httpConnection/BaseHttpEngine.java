/*
 * Sends HTTP GET or POST requests over one static Apache HttpClient, shows and hides a shared
 * loading dialog around each call, and returns the outcome as a HashMap whose "resposecode" entry
 * holds the HTTP status or an error code. initProxy must run first, because it builds the static
 * client with its connection pool, redirect handler and optional proxy route. httpSend then
 * prepares a Looper, builds the request through subclass hooks for URL, headers and body, and
 * executes it after a connectivity check. It also stores Set-Cookie headers in BaseControler and
 * passes 200 responses to the subclass's convertResponse. The current request objects live in
 * instance fields, so setCancleFlag can abort them from another thread.
 */
package com.brinolin.electronicpayment.httpConnection;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.utils.DeviceUtils;
import com.sybelia.brinolin.utils.StringUtil;
import com.brinolin.electronicpayment.widget.WaittingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * <HttpEngine的基类>
 * 
 */
public abstract class BaseHttpEngine {
	private final static String TAG = "BaseHttpEngine";//获取Log使用的标群
	/**
	 * Shared by every engine instance; it stays null until initProxy runs, so any execute before
	 * that fails.
	 */
	protected static DefaultHttpClient sClient = null;//此HTTP客户端的DefaultHttpClient对象
	/**
	 * Set by initProxy: true only when the system reports a default proxy host and Wi-Fi is off.
	 */
	protected static boolean needProxy = false;//程序是否需要通过网络代理
	protected static String hostname = "";//网络代理的主机名称
	protected static int hostport = 0;//网络代理的端口号
	/**
	 * Static, so every engine opens, replaces and closes the same dialog.
	 */
	protected static WaittingDialog pd;//loading界面对象(正在通信，请稍候！)
	protected boolean cancleFlag = false;//判断是否执行取消操作
	/**
	 * Holds the request being built or sent, so later steps and setCancleFlag can reach it.
	 */
	protected HttpGet httpGet = null;//HttpGet
	protected HttpPost httpPost = null;//HttpPost
	/**
	 * Set by dealWithCookieKey from the request path each time a POST is generated.
	 */
	protected String cookieKey = null;//cookieKey
	protected boolean alertFlag = true;//是否弹出loading界面

	/**
	 * @param cancleFlag
	 *            the cancleFlag to set
	 */
	public void setCancleFlag(boolean cancleFlag) {
		// Aborting makes a blocked sClient.execute throw, and httpSend turns that into resposecode
		// 500; setting false aborts nothing.
		this.cancleFlag = cancleFlag;
		if (this.cancleFlag) {
			// 取消
			if (httpGet != null) {
				httpGet.abort();
			}
			if (httpPost != null) {
				httpPost.abort();
			}
		}
	}

	/**
	 * 执行前的操作,预留空函数
	 * 
	 * @param params
	 *            param
	 * @return 返回泛型Object
	 */
	protected Object paramsPre(Object params) {
		return params;
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param url
	 *            url
	 * @param method
	 *            method请求方法（POST或者GET）
	 * @param context
	 *            context
	 * @param params
	 *            params请求信息
	 * @param dialogFlag
	 *            dialogFlag
	 * @param act
	 *            act
	 * @return 返回信息的Map
	 * @throws Exception
	 */
	public HashMap<String, Object> httpSend(String url, String method,
			Context context, Object params, boolean dialogFlag, Activity act)
			throws Exception {
		looperPrepare();
		HttpResponse response = null;
		try {
			// Subclasses may override paramsPre to replace the params before they are logged and
			// sent.
			params = paramsPre(params);
			logRequestStart(url, params);
			// With dialogFlag true the dialog is opened here and closed in finally, so act must be
			// non-null whenever dialogFlag is true.
			checkAndSetAlertStatus(dialogFlag, dialogFlag, act);
			// The match is case-sensitive: "get" sends a GET; "post", "" or null send a POST; any
			// other value, such as "GET", leaves response null, so dealWithResponse returns
			// resposecode 500.
			if ("get".equals(method)) {
				response = doGet(url, context, params);
			} else if ("post".equals(method) || "".equals(method)
					|| method == null) {
				response = doPost(url, context, params);
			}
			return dealWithResponse(response, context);
		} catch (Exception e) {
			e.printStackTrace();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// NetworkErrorException comes from execute when there is no connectivity and maps to
			// 100; any other failure, an abort included, maps to 500.
			if (e instanceof NetworkErrorException) {
				map.put("resposecode", 100);
			} else {
				map.put("resposecode", 500);
			}
			return map;
		} finally {
			logRequestEnd(url);
			checkAndSetAlertStatus(dialogFlag, false, act);
		}
	}

	/**
	 * get 请求
	 * 
	 * @param url
	 *            url
	 * @param context
	 *            context
	 * @param params
	 *            params
	 * @return HttpResponse
	 * @throws Exception
	 *             异常处理
	 */
	protected HttpResponse doGet(String url, Context context, Object params)
			throws Exception {
		HttpResponse response = null;
		// The returned value is ignored, so an implementation must assign the httpGet field, which
		// httpGetHeaderSet and execute read.
		gennerateHttpGet(url, params);
		// 头部
		httpGetHeaderSet();
		// GET请求发送
		response = execute(httpGet, context);
		return response;
	}

	/**
	 * post 请求
	 * 
	 * @param url
	 *            url
	 * @param context
	 *            context
	 * @param params
	 *            params
	 * @return HttpResponse
	 * @throws Exception
	 */
	protected HttpResponse doPost(String url, Context context, Object params)
			throws Exception {
		HttpResponse response = null;
		// Post的请求的生成
		gennerateHttpPost(url);
		// Http post 头域的设置
		httpPostHeaderSet();
		// Http post 实体设置
		httpPostEntitySet(params);
		// 发送Post的请求
		response = execute(httpPost, context);
		return response;
	}

	/**
	 * 生成Http Get请求
	 * 
	 * @param url
	 *            url
	 * @param parames
	 *            parames
	 * @return HttpGet
	 */
	protected abstract HttpGet gennerateHttpGet(String url, Object parames);

	/**
	 * 请求参数的转换
	 * 
	 * @param parameters
	 *            parameters
	 * @return Object
	 */
	protected abstract Object convertParameters(Object parameters);

	/**
	 * 响应结果转换
	 * 
	 * @param response
	 *            response
	 * @param result
	 *            HashMap
	 * @throws Exception
	 */
	protected abstract void convertResponse(HttpResponse response,
			HashMap<String, Object> result) throws Exception;

	/**
	 * 生成Http Post请求
	 * 
	 * @param url
	 *            url
	 * @return HttpPost
	 */
	public HttpPost gennerateHttpPost(String url) {
		// Storing the request in the field comes first, because the header, entity and execute
		// steps of doPost all read httpPost.
		httpPost = new HttpPost(ELEHttpManager.toServer(url));
		String host = httpPost.getURI().getHost();
		String path = httpPost.getURI().getPath();
		dealWithCookieKey(host, path);
		return httpPost;
	}

	/**
	 * 发送Post请求时的头信息
	 */
	abstract protected void httpPostHeaderSet();

	/**
	 * 发送GET请求时的头信息
	 */
	protected void httpGetHeaderSet() {
		// 请求头中用户代理
		httpGet.setHeader("User-Agent", getUserAgent());
		// 对于CookieMap中的不为空的情况，将内容中的cookie放在head中
		if (!BaseControler.isCookieEmpty()) {
			for (String name : BaseControler.getCookieMap().keySet()) {
				// Only cookie names are logged; the combined header carries the values.
				LogGloble.i("Cookie", "Cookie: " + name);
			}
			httpGet.setHeader("Cookie", BaseControler.getCookieHeader());
		}
	}

	/**
	 * 发送Post请求的实体信息
	 * 
	 * @param params
	 *            params
	 */
	abstract protected void httpPostEntitySet(Object params);

	/**
	 * 判断并取出响应信息
	 * 
	 * @param response
	 *            response
	 * @param context
	 *            context
	 * @return HashMap
	 * @throws Exception
	 *             异常
	 */
	protected HashMap<String, Object> dealWithResponse(HttpResponse response,
			Context context) throws Exception {
		HashMap<String, Object> result = new HashMap<String, Object>();
		int reCode = 0;
		try {
			// A null response, for example from a doGet that returns null, throws here and is
			// answered with resposecode 500.
			reCode = response.getStatusLine().getStatusCode();
			result.put("resposecode", reCode);
		} catch (Exception e) {
			// 避免空指针
			e.printStackTrace();
			result.put("resposecode", 500);
			return result;
		}
		Header[] headers = response.getAllHeaders();
		LogGloble.i(TAG, "------  Headers log Start ------------");
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			// Set-Cookie values are masked in the log but still passed to BaseControler.addCookie
			// below.
			LogGloble.i("Header ", header.getName() + "="
					+ ("Set-Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue()));
			if (header.getName().equalsIgnoreCase("Set-Cookie")) {
				BaseControler.addCookie(header.getValue());
			}
		}
		LogGloble.i(TAG, "------  Headers log end  ------------");
		// Only a 200 is parsed; any other status yields a map with just resposecode.
		if (reCode == 200) {
			convertResponse(response, result);
		} else if (response.getEntity() != null) {
			// Consuming the unread body frees the pooled connection for the next request on the
			// shared client.
			response.getEntity().consumeContent();
		}
		return result;
	}

	/**
	 * 检测和设置警告状态
	 * 
	 * @param alertFlag
	 *            alertFlag
	 * @param status
	 *            status
	 * @param act
	 *            act
	 */
	public void checkAndSetAlertStatus(boolean alertFlag, boolean status,
			Activity act) {
		if (alertFlag) {
			setAlertStatus(status, act);
		}
	}

	/**
	 * 设置警告状态
	 * 
	 * @param flag
	 *            to set
	 * @param act
	 *            act
	 */
	protected void setAlertStatus(final boolean flag, final Activity act) {
		// The dialog must be touched on the UI thread, so both opening and closing are posted
		// there even when httpSend runs on a worker thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (flag) {
					LogGloble.v(TAG, "HttpEngine " + hashCode()
							+ " open loading dialog");
					try {
						// A dialog still left by an earlier call is dismissed before the new one
						// replaces it in the static field.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					pd = null;
					pd = new WaittingDialog(
							act,
							R.style.Theme_Dialog,
							"正在通信，请稍候！");
					// The dialog is shown only when it is bound to this activity; a failure to
					// show is logged, not thrown.
					if (pd.getCurrentContent() == act) {
						try {
							if (!pd.isShowing()) {
								pd.show();
							}
						} catch (Exception e) {
							LogGloble.w(TAG, "HttpEngine " + hashCode()
									+ " showing loading dialog BadTokenException",
									e);
						}
					}
				} else {
					LogGloble.v(TAG, "HttpEngine " + hashCode()
							+ " close loading dialog");
					// Closing dismisses whichever dialog is in the static field, which may be one
					// opened by another engine.
					if (pd != null) {
						if (pd.isShowing()) {
							try {
								pd.dismiss();
							} catch (Exception e) {
								LogGloble
										.w(TAG,
												"HttpEngine "
														+ hashCode()
														+ " close loading dialog BadTokenException",
												e);
							}
						}
					} else {
						LogGloble.v(TAG, "HttpEngine " + hashCode()
								+ " pd is null");
					}
				}
			}
		});
	}

	/**
	 * 处理CookieKey
	 * 
	 * @param host
	 *            host
	 * @param path
	 *            路径
	 */
	protected void dealWithCookieKey(String host, String path) {
		// 处理cookie 使用
		String contextPath = "";
		// Example: path "/app/login.do" splits into "", "app" and "login.do", so contextPath is
		// "app" and cookieKey becomes "/app/login.do.app"; an empty path gives "" plus ".".
		if (!StringUtil.isNullOrEmpty(path)) {
			String[] paths = path.split("/");
			if (!StringUtil.isNullOrEmpty(path)) {
				if (paths.length > 1) {
					contextPath = paths[1];
				}
			}
		}
		cookieKey = path + "." + contextPath;
		LogGloble.i(TAG, getClass().getSimpleName() + " CookieKey is"
				+ cookieKey);
	}

	/**
	 * 记录请求开始打印的Log文
	 * 
	 * @param url
	 *            url
	 * @param params
	 *            参数
	 */
	public void logRequestStart(String url, Object params) {
		LogGloble.w(TAG, getClass().getSimpleName() + " " + hashCode()
				+ "  url= " + url + " start");
		LogGloble.i(TAG, "url:" + url);
		LogGloble.i(TAG, "params:" + params);
	}

	/**
	 * 记录请求结束打印的Log文
	 * 
	 * @param url
	 *            url
	 */
	public void logRequestEnd(String url) {
		LogGloble.w(TAG, getClass().getSimpleName() + " " + hashCode()
				+ " url= " + url + " end");
	}

	/**
	 * 初始化Looper
	 */
	public void looperPrepare() {
		// Looper.prepare throws if the thread already has a Looper, as on the main thread or on a
		// second call in the same worker; that case is only logged.
		try {
			// 不准备的话，会出现looper的错误
			Looper.prepare();
		} catch (Exception e) {
			LogGloble.w(TAG, "Looper.prepare error");
		}
	}

	/**
	 * 初始化配置信息问题和网络代理
	 * 
	 * @throws Exception
	 */
	public static void initProxy(Context con) throws Exception {
		LogGloble.v(TAG, "initProxy ...");
		HttpParams params = new BasicHttpParams();
		// 初始化配置信息
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, getUserAgent());
		// The pool allows at most 12 connections to one host and 20 overall.
		ConnPerRoute connPerRoute = new ConnPerRouteBean(12);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, 20);
		// 超时设置

		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Connecting and reading each time out after 20000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		KeyStore trustStore = KeyStore.getInstance(KeyStore
				.getDefaultType());
		// Loading with null creates an empty key store.
		trustStore.load(null, null);

		SSLSocketFactory sf = new MySSLSocketFactory(
				trustStore);
		sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

		// 多个http请求用同一个HttpClient发送时，使用ThreadSafeClientConnManager
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// 生产环境
		if ("PRD".equals("PRD")) {

			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
		}
		// 开发测试环境
		else {
			schReg.register(new Scheme("https", sf, 443));
		}

		// The thread-safe manager allows several engines on different threads to share sClient at
		// once.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		// 创建HttpClient对象
		sClient = new DefaultHttpClient(conMgr, params);

		// 设置http请求302跳转处理（默认对于302错误跳转是不处理的）
		setRedirection();

		String proxyHost = Proxy.getDefaultHost();
		needProxy = (proxyHost != null);
		WifiManager wifiManager = (WifiManager) con
				.getSystemService(Context.WIFI_SERVICE);
		// When Wi-Fi is on, no proxy is used even if a default proxy host exists.
		if (wifiManager.isWifiEnabled()) {
			needProxy = false;
		}
		if (needProxy) {
			hostname = Proxy.getDefaultHost();
			hostport = Proxy.getDefaultPort();
			HttpHost proxy = new HttpHost(hostname, hostport);
			sClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			// Reset so that a later call without a proxy clears values from an earlier one.
			hostname = "";
			hostport = 0;
		}
	}

	/**
	 * HTTP的302的错误处理
	 */
	protected static void setRedirection() {
		sClient.setRedirectHandler(new DefaultRedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response,
					HttpContext context) {
				boolean isRedirect = super.isRedirectRequested(response,
						context);
				// 301, 302, 303 and 307 are followed whatever the request method, even when the
				// default handler declines.
				if (!isRedirect) {
					int responseCode = response.getStatusLine()
							.getStatusCode();
					if (responseCode == 302 || responseCode == 301
							|| responseCode == 303 || responseCode == 307) {
						return true;
					}
				}
				return isRedirect;
			}

			@Override
			public URI getLocationURI(HttpResponse response,
					HttpContext context) throws ProtocolException {

				Header locationHeader = response.getLastHeader("Location");
				if (locationHeader == null) {
					throw new ProtocolException("Received redirect response "
							+ response.getStatusLine() + " but no location header");
				}
				// Get location
				String newUri = locationHeader.getValue();
				// Convert
				URI uri = URI.create(newUri);
				// A relative Location is resolved against the absolute form of the current
				// request; for example "b.do" after a request for "/app/a.do" becomes "/app/b.do"
				// on the same target host.
				if (!uri.isAbsolute()) {
					HttpHost target = (HttpHost) context
							.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					try {
						URI requestURI = new URI(request.getRequestLine().getUri());
						URI absoluteRequestURI = URIUtils.rewriteURI(requestURI,
								target, true);
						uri = URIUtils.resolve(absoluteRequestURI, uri);
					} catch (URISyntaxException ex) {
						throw new ProtocolException(ex.getMessage(), ex);
					}
				}
				return uri;
			}
		});
	}

	// Get请求
	public HttpResponse execute(HttpGet get, Context con) throws Exception {
		HttpResponse response = null;
		// This exception becomes resposecode 100 in httpSend.
		if (!DeviceUtils.haveInternet(con)) {
			LogGloble.v(TAG, "get 没有网络可用");
			throw new NetworkErrorException(
					"错误信息");
		} else {
			LogGloble.v(TAG, "execute HttpGet " + get.hashCode() + " start ...");
			// Behind a proxy, the route proxy set in initProxy carries the request.
			response = sClient.execute(get);
			LogGloble.v(TAG, "execute HttpGet " + get.hashCode() + " finish ...");
		}
		return response;
	}

	// Post请求
	public HttpResponse execute(HttpPost post, Context con) throws Exception {
		HttpResponse response = null;
		if (!DeviceUtils.haveInternet(con)) {
			LogGloble.v(TAG, "post 没有网络可用");
			throw new NetworkErrorException("");
		} else {
			LogGloble.v(TAG, "execute HttpPost " + post.hashCode() + " start ...");
			// Both branches send the same way; only the one without a proxy also logs the status
			// code.
			if (needProxy) {
				response = sClient.execute(post);
			} else {
				response = sClient.execute(post);
				LogGloble.v(TAG, "execute HttpPost StatusCode: " + response.getStatusLine().getStatusCode());
				LogGloble.v(TAG, "execute HttpPost " + post.hashCode() + " finish ...");
			}
		}
		return response;
	}

	/**
	 * inputStream2String 将输入流转换成String型
	 * 
	 * @param inStream
	 *            InputStream
	 * @return String
	 * @throws Exception
	 *            异常
	 */
	public static String inputStream2String(InputStream inStream)
			throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			// Bytes are gathered until end of stream and decoded once, so a UTF-8 character split
			// across two 1024-byte reads still decodes correctly; the input stream is left open
			// for the caller to close.
			while ((len = inStream.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			return new String(outSteam.toByteArray(), "UTF-8");
		} finally {
			outSteam.close();
		}
	}

	/**
	 * The same fixed string goes into the client's default parameters and into each request's
	 * User-Agent header.
	 */
	public static String getUserAgent() {
		String userAgent = "Q-ANDR|1.1.3";
		return userAgent;
	}

	/**
	 * 将参数名称和值加在url的末尾
	 * 
	 * @param url
	 *            url
	 * @param nameValuePairs
	 *            参数List
	 * @return 合成路径
	 */
	protected String addListParamsToHttpUrl(String url,
			List<NameValuePair> nameValuePairs) {
		// Example: "/q" with the pair k = "a b" becomes "/q?k=a+b", and an empty or null list
		// leaves the URL unchanged.
		if (!StringUtil.isNullOrEmpty(nameValuePairs)) {
			if (!url.endsWith("?")) {
				url += "?";
			}
			String paramString = URLEncodedUtils.format(nameValuePairs,
					"utf-8");
			url += paramString;
			LogGloble.i(TAG, "addListParamsToHttpUrl coded url->" + url);
		}
		return url;
	}

	/**
	 * @param alertFlag
	 *            the alertFlag to set
	 */
	public void setAlertFlag(boolean alertFlag) {
		this.alertFlag = alertFlag;
	}

}
