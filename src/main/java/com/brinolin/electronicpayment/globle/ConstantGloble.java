/*
 * Holds the app-wide constants that other classes read: environment names, HTTP client limits and
 * timeouts, keys for passing HTTP results to callbacks, header names, cookie storage names,
 * supported card type codes and logging switches. Nothing here changes at run time. The only
 * computed values are the log flags. They are derived once at class load from the level names
 * LOG_LEVER and WRITE_LOG_LEVER through LOG_LEVER_MAP, so the map has to be initialised first,
 * which its position above them ensures.
 */
package com.brinolin.electronicpayment.globle;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局变量常驻类，收集保存工程里的常量数据
 */
public class ConstantGloble {
	/**
	 * 分割符
	 */
	public static final String SLASH = "|";

	/***************************************************************************
	 * 参数配置信息
	 **************************************************************************/
	/**
	 * 默认本地化方式
	 */
	public static final String DEFAULT_LOCAL = "ZH_cn";
	/**
	 * 默认URI编码
	 */
	public static final String DEFAULT_ENCODE = "UTF-8";

	/**
	 * 加密方式 0-内部加密方式 1-base64加密或解密
	 */
	public static final int CIPHERTYPE = 0;

	/**
	 * 环境常量类
	 */
	public static final String ENV_DEV = "DEV";
	/**
	 * Recognised environment names, one per deployment stage.
	 */
	public static final String ENV_SIT = "SIT";
	public static final String ENV_UAT = "UAT";
	public static final String ENV_PPT = "PPT";
	public static final String ENV_PRD = "PRD";
	/**
	 * Active environment, holding the same value as ENV_PRD.
	 */
	public static final String ENV = "PRD";
	

	/***************************************************************************
	 * 版本号配置信息
	 **************************************************************************/

	/**
	 * 版本号
	 */
	public static final String VERSION_CODE = "8";

	/***************************************************************************
	 * 网络配置信息
	 **************************************************************************/
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	/**
	 * Default ports for the two schemes above.
	 */
	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;
	/**
	 * 内容字符集
	 */
	public static final String CONTENT_CHARSET = "utf-8";
	/**
	 * 最大连接数
	 */
	public static final int MAX_TOTAL_CONNECTIONS = 20;
	/**
	 * 每个路由最大连接数
	 */
	public static final int CONN_PER_ROUTE_BEAN = 12;
	/**
	 * 连接超时
	 */
	public static final int CONNECTION_TIME_OUT = 20 * 1000;
	/**
	 * 套接字缓冲区大小
	 */
	public static final int SOCKET_BUFFER_SIZE = 8 * 1024;

	/**
	 * POST请求类型
	 */
	public static final String GO_METHOD_POST = "post";

	/**
	 * Lower-case method name used alongside GO_METHOD_POST.
	 */
	public static final String GO_METHOD_GET = "get";

	/***************************************************************************
	 * 安全关键字信息
	 **************************************************************************/
	public static final String APP_OS = "Android";

	/*************************************** 请求接收 ************************************/
	/**
	 * 接收Http请求回调函数
	 */
	public static final String HTTP_CALLBACK_METHOD = "callBackMethod";

	/**
	 * 接收Http请求回调对象
	 */
	public static final String HTTP_CALLBACK_OBJECT = "callBackObject";

	/**
	 * 接收Http请求错误码
	 */
	public static final String HTTP_RESULT_CODE = "httpResultCode";

	/**
	 * 接收Http请求数据Model
	 */
	public static final String HTTP_RESULT_DATA = "resultData";

	/**
	 * 默认Http请求错误回调方法
	 */
	public static final String HTTP_ERROR_CODE_DEFAULT_CALLBACK = "commonHttpErrorCallBack";

	/**
	 * 服务器返回错误码
	 */
	public static final int HTTP_CONTENT = 300;

	/**
	 * 网络连接错误码
	 */
	public static final int HTTP_CODE = 301;
	/** http请求码 */
	public static final String HTTP_RESPOSE_CODE = "resposecode";
	/**
	 * Key under which the response body travels, paired with HTTP_RESPOSE_CODE.
	 */
	public static final String HTTP_RESPOSE_CONTENT = "content";
	/** http消息观察者 */
	public static final String HTTP_OBSERVER = "observer";

	/*************************************** 发出请求 结束 ************************************/

	/**
	 * 关闭应用的广播Action
	 */
	public static final String ACTION_CLOSE_APP = "cn.boc.client.close_app";

	/**
	 * <h1>向服务器发送的cookie请求头标志</h1><BR>
	 * <B>Common:</B> HTTP协议头Header
	 */
	public static final String COOKIE = "Cookie";

	/**
	 * <h1>用户代理请求头字段名</h1><BR>
	 * <B>Common:</B> HTTP协议头Header
	 */
	public static final String USER_AGENT = "User-Agent";

	/**
	 * <h1>附加用户代理前缀</h1><BR>
	 * <B>Common:</B> HTTP协议头Header
	 */
	public static final String APP_USER_AGENT_PREFIX = "Q-ANDR";

	/**
	 * <h1>全局变量_Android应用版本号</h1><BR>
	 * <B>Common:</B> 全局唯一
	 */
	public static final String APP_VERSION = "1.1.3";

	/**
	 * <h1>保存客户端Cookies的配置文件名</h1>
	 */
	public static final String CLIENT_COOKIES_FILE_NAME = "client_cookies_file";

	/**
	 * <h1>ClientCookies的Key前缀</h1>
	 */
	public static final String CLIENT_COOKIES_PREFIX = "client_cookies_";

	/**
	 * Threshold for console logging; it must be one of the keys of LOG_LEVER_MAP, otherwise the
	 * lookup below returns null and unboxing it throws while the class loads.
	 */
	public static final String LOG_LEVER = "error";

	/**
	 * Maps each level name to its android.util.Log priority, from VERBOSE as the lowest (2) to
	 * ERROR as the highest (6); the entries are filled by an instance initialiser in an anonymous
	 * subclass.
	 */
	public static final Map<String, Integer> LOG_LEVER_MAP = new HashMap<String, Integer>() {
		// The anonymous subclass inherits Serializable from HashMap, so it declares its own serial
		// version.
		private static final long serialVersionUID = 1L;

		{
			put("verbose", android.util.Log.VERBOSE);
			put("debug", android.util.Log.DEBUG);
			put("info", android.util.Log.INFO);
			put("warn", android.util.Log.WARN);
			put("error", android.util.Log.ERROR);
		}

	};

	/**
	 * Each flag is true when its priority is at or above the threshold; with "error" (6), VERBOSE
	 * gives 2 >= 6, which is false, and only LOG_FLAG_ERROR ends up true.
	 */
	public static final boolean LOG_FLAG_VERBOSE = android.util.Log.VERBOSE >= LOG_LEVER_MAP
			.get(LOG_LEVER);
	public static final boolean LOG_FLAG_DEBUG = android.util.Log.DEBUG >= LOG_LEVER_MAP
			.get(LOG_LEVER);
	public static final boolean LOG_FLAG_INFO = android.util.Log.INFO >= LOG_LEVER_MAP
			.get(LOG_LEVER);
	public static final boolean LOG_FLAG_WARN = android.util.Log.WARN >= LOG_LEVER_MAP
			.get(LOG_LEVER);
	public static final boolean LOG_FLAG_ERROR = android.util.Log.ERROR >= LOG_LEVER_MAP
			.get(LOG_LEVER);
	public static final String _PAD = "";

	/**
	 * <h1>支持的银行卡类型</h1>
	 */
	public static final String[] cardType = { "103", "104", "107", "108", "109", "119" };

	/**
	 * Separate threshold for written logs; "verbose" maps to 2, the lowest priority, so every
	 * WRITE_LOG_FLAG below is true, for example WARN gives 5 >= 2.
	 */
	public static final String WRITE_LOG_LEVER = "verbose";
	public static final boolean WRITE_LOG_FLAG_VERBOSE = android.util.Log.VERBOSE >= LOG_LEVER_MAP
			.get(WRITE_LOG_LEVER);
	public static final boolean WRITE_LOG_FLAG_DEBUG = android.util.Log.DEBUG >= LOG_LEVER_MAP
			.get(WRITE_LOG_LEVER);
	public static final boolean WRITE_LOG_FLAG_INFO = android.util.Log.INFO >= LOG_LEVER_MAP
			.get(WRITE_LOG_LEVER);
	public static final boolean WRITE_LOG_FLAG_WARN = android.util.Log.WARN >= LOG_LEVER_MAP
			.get(WRITE_LOG_LEVER);
	public static final boolean WRITE_LOG_FLAG_ERROR = android.util.Log.ERROR >= LOG_LEVER_MAP
			.get(WRITE_LOG_LEVER);

	/** socket超时时间 */
	public static final int SOCKET_TIME_OUT = 20 * 1000;
}
