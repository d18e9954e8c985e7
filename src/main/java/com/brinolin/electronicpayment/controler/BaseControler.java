/*
 * Base class for screen controllers that talk to the payment server. A subclass builds a
 * BiiRequest and passes it to requestData, naming a success method and an HTTP-error method. A
 * worker thread sends the request, and a Handler then calls the named public method by reflection,
 * passing either the response object or the integer HTTP code. Before a success callback runs,
 * errorMessage checks the status of the first response body and turns a failure into a dialog, a
 * logout or a captcha refresh. The helper requests (conversation id, tokens, random key, security
 * factor, login entry) each store a callback name in a field and call it once DataCenter holds the
 * result. Cookies, the login tab state, the shared wait dialog and the last error text are static,
 * so every controller shares them.
 */
package com.brinolin.electronicpayment.controler;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.BiiHttpEngine;
import com.brinolin.electronicpayment.httpConnection.ELEHttpManager;
import com.brinolin.electronicpayment.httpConnection.bii.BiiError;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.RegexpUtils;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.BusinessFirst;
import com.brinolin.electronicpayment.view.business.BusinessQuickPayLogin;
import com.brinolin.electronicpayment.view.ele.EleLoginView;
import com.brinolin.electronicpayment.view.protocol.ProtocolLoginView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayLoginView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayMainView;
import com.brinolin.electronicpayment.widget.CustomDialog;
import com.brinolin.electronicpayment.widget.WaittingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 功能 1、接口调用 2、登录方法 3、登陆状态确认
 * 
 */
public abstract class BaseControler implements ControlerObserver {
	/**
	 * Login tab values that mTab_login can hold; sendHttpLogout treats the first two as needing a
	 * server Logout call and the last two as needing only a local cookie clear.
	 */
	public static final int LOGIN_FIRST_TAB = 450;
	public static final int LOGIN_SECOND_TAB_LEFT = 451;
	public static final int LOGIN_SECOND_TAB_RIGHT = 452;
	public static final int LOGIN_THRID_TAB = 453;

	/**
	 * Server method names written into request bodies by the token and login-entry helpers below.
	 */
	public static final String PSNGETTOKENIDLOGINPRE = "PSNGetTokenIdLoginPre";
	public static final String PSNGETTOKENIDLOGINPRELOGINED = "PSNGetTokenId";
	public static final String FPASS_SVRPASSWORDCHOOSE = "PsnCommonQueryOprLoginInfo";

	private static final String PsnQryLoginStatus = "PsnQryLoginStatus";

	private static final String TAG = "BaseControler";
	public static String BASE_HTTP_URL = "https://api.payment.example/BII/api.do";

	public static String BASE_HTTP_URL_PROTAL = "https://portal.payment.example/PGWPortal/api.do";

	public static String BASE_HTTP_URL_IMG = "https://api.payment.example/BII/";
	public static String IMG_URL = "ImageValidationNew/validation.gif";
	public static CustomDialog dialog = null;
	/**
	 * Static cookie store shared by every controller; it is filled through addCookie and sent as
	 * one Cookie header by getRequestImg.
	 */
	private static Map<String, String> cookieMap = new HashMap<String, String>();

	/** 网络请求时的框 */
	protected static WaittingDialog httpDialog = null;

	/** BII平台的错误信息 */
	public static String errorMessage = null;
	/** The network check of every request reads it; nothing calls setContext, so it starts as the activity. */
	protected Context context = DataCenter.getInstance().getAct();
	protected ControlerObserver m_Ob = null;
	/** activity */
	protected Activity act = DataCenter.getInstance().getAct();

	/** 各业务层显示view类 */
	protected ShowView mView = null;

	/**
	 * The last captcha path and display type passed to getRequestImg, kept so that the captcha
	 * error dialog in errorMessage can fetch the same image again.
	 */
	private String imgUrl = "";

	private int imgGetType = 0;

	/**
	 * Static, so the login state set by one controller is seen by all of them; logout,
	 * sendHttpLogout and the home listener reset it to 0, meaning not logged in.
	 */
	protected static int mTab_login = 0;

	/** 是否走业务资源流程的标示 */
	public static boolean isBusinessClient = false;

	/**
	 * When true and a response comes back as an error, the handler re-requests the after-login
	 * token; the handler clears it after every success response.
	 */
	protected boolean isToken = false;

	/**
	 * Same as isToken, but it triggers requestForToken (the pre-login token) on an error response.
	 */
	protected boolean isQuickPayToken = false;

	protected String quickPayTokenString = null;

	public static Map<String, String> getCookieMap() {
		return cookieMap;
	}

	/**
	 * Splits only at the first "=", so "sid=a=b" is stored as name "sid" with value "a=b". The
	 * string must contain "=", or reading cookies[1] throws ArrayIndexOutOfBoundsException. Adding
	 * a name that is already stored replaces its value.
	 */
	public static void addCookie(String cookie) {
		String[] cookies = cookie.split("=", 2);
		String name = cookies[0];
		String value = cookies[1];
		cookieMap.put(name, value);
	}

	/** The stored cookies as one Cookie header: name=value pairs joined by "; ". */
	public static String getCookieHeader() {
		// For a map holding a=1 and b=2 this returns "a=1; b=2", or "b=2; a=1", because the order
		// follows HashMap iteration. An empty map gives "".
		StringBuilder cookies = new StringBuilder();
		for (Map.Entry<String, String> ck : cookieMap.entrySet()) {
			if (cookies.length() > 0) {
				cookies.append("; ");
			}
			cookies.append(ck.getKey()).append("=").append(ck.getValue());
		}
		return cookies.toString();
	}

	/** Reads the image that the connection answers, then closes its stream and the connection. */
	public static Drawable readImage(HttpURLConnection urlCon) throws IOException {
		// The nested finally blocks close the stream first and disconnect second, and both run
		// even if decoding throws.
		try {
			InputStream in = urlCon.getInputStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} finally {
			urlCon.disconnect();
		}
	}

	public static boolean isCookieEmpty() {
		return cookieMap.isEmpty();
	}

	public static void clearCookieMap() {
		cookieMap.clear();
	}

	public Activity getAct() {
		return act;
	}

	public void setAct(Activity act) {
		this.act = act;
	}

	/**
	 * Clears only the session state kept here and in DataCenter; it sends nothing to the server,
	 * so a server-side Logout is done separately by sendHttpLogoutCommon.
	 */
	public static void logout() {
		clearCookieMap();
		mTab_login = 0;
		DataCenter.getInstance().clearConversation();
	}

	/**
	 * 
	 * @param cont
	 *            binding context
	 */
	public void setContext(Context cont) {
		context = cont;
	}

	/**
	 * 
	 * @param ob
	 */
	public void setObserver(ControlerObserver ob) {
		m_Ob = ob;
	}

	/**
	 * 显示数据
	 */
	public abstract void loadView(int viewCode, Object obj);

	/**
	 * 获取数据
	 */
	public abstract void getData(int dataType, Object data);

	/**
	 * Sends the request on a new thread and hands the outcome to handler as message 300 (a success
	 * with content) or 301 (any other HTTP result). The callback names must belong to public
	 * methods of the runtime class: the success method takes Object and the error method takes
	 * int. objects[0] may be a Boolean for the engine's dialog flag, or an Integer followed by a
	 * String key.
	 */
	public void requestData(final String url, final String method, final BiiRequest body, final String successCallBackMethod, final String httpErrorCodeCallBack, final Object... objects) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BiiHttpEngine eng = new BiiHttpEngine();
					BiiHttpEngine.initProxy(act);
					HashMap<String, Object> result = null;
					// The dialog flag defaults to true when no Boolean comes first; the boolean
					// overload of requestData always passes false here.
					boolean dialogFlag = true;
					if (objects.length > 0 && (objects[0] instanceof Boolean)) {
						dialogFlag = (Boolean) objects[0];
					}
					result = eng.httpSend(url, method, context, body, dialogFlag, act);
					LogGloble.d("BaseControler", "result=" + result);
					// A null result from httpSend is only logged, so neither callback runs and any
					// wait dialog stays as it is.
					if (result == null) {
						LogGloble.i("httprequest", "cancled");
					} else {
						Map<String, Object> resultMap = new HashMap<String, Object>();
						// Success needs both content and code 200. If "resposecode" is absent,
						// unboxing it throws, and the catch below only logs the failure.
						if (result.get("content") != null && (Integer) result.get("resposecode") == 200) {
							BiiResponse resultData = (BiiResponse) result.get("content");
							resultMap.put("resultData", resultData);
							resultMap.put("callBackMethod", successCallBackMethod);
							// The extra key is stored under the text of the integer, for example
							// type 5 with key "x" gives the entry "5" -> "x". The handler here
							// reads only resultData and callBackMethod.
							if (objects != null && objects.length > 0 && objects[0] instanceof Integer) {
								int type = (Integer) objects[0];
								if (objects.length > 1) {
									String key = (String) objects[1];
									resultMap.put(type + "", key);
								}
							}
							// Handing the result to the handler moves the callback off the worker
							// thread onto the thread that owns the handler's looper.
							Message msg = handler.obtainMessage(300, resultMap);
							handler.sendMessage(msg);
						} else {
							// For a non-200 response, or a 200 without content, only the HTTP code
							// travels on, and it may be null.
							Integer httpCode = (Integer) result.get("resposecode");
							resultMap.put("resultData", httpCode);
							resultMap.put("callBackMethod", httpErrorCodeCallBack);
							Message msg = handler.obtainMessage(301, resultMap);
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e1) {
					// Any exception during sending is logged, and nothing reaches either callback.
					LogGloble.w("ControlCenter", "httpEngine request error", e1);
				}
			}
		}).start();

	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the controller, so
	 * callbacks run on that thread. A method found by getMethod must be public. An exception
	 * thrown inside the callback arrives as InvocationTargetException and is only logged. A null
	 * callback name, or a cast failing here, is logged and then rethrown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300: {
				Object resultData = ((HashMap) msg.obj).get("resultData");
				String callBackMethod = (String) ((HashMap) msg.obj).get("callBackMethod");
				/** 验证码处理 */
				boolean loginFlag = loginErrorCatch(resultData);
				// setImgView is an empty hook in this class; subclasses can override it to react
				// to a failed login-method response.
				if (!loginFlag) {
					setImgView();
				}
				// On an error status the success callback is skipped. At most the pending token
				// requests are re-sent with a null callback name, so their results are stored but
				// call nothing further.
				boolean error = errorMessage(resultData);
				if (error) {
					if (isToken) {
						requestForTokenAfterLogin(null);
					}
					isToken = false;
					if (isQuickPayToken) {
						requestForToken(null);
					}
					isQuickPayToken = false;

				} else {
					isToken = false;
					isQuickPayToken = false;
					Method mHttpCallbackMethod;
					try {
						LogGloble.d(TAG, "callBackMethod=" + callBackMethod);
						// The lookup needs a public method that takes exactly one parameter of
						// type Object; an overload taking a narrower type is not found.
						mHttpCallbackMethod = BaseControler.this.getClass().getMethod(callBackMethod, Object.class);
						mHttpCallbackMethod.invoke(BaseControler.this, resultData);
					} catch (SecurityException e) {
						LogGloble.w("ControlCenter", "SecurityException ", e);
					} catch (NoSuchMethodException e) {
						LogGloble.w("ControlCenter", "NoSuchMethodException ", e);
					} catch (IllegalArgumentException e) {
						LogGloble.w("ControlCenter", "IllegalArgumentException ", e);
					} catch (IllegalAccessException e) {
						LogGloble.w("ControlCenter", "IllegalAccessException ", e);
					} catch (InvocationTargetException e) {
						LogGloble.w("ControlCenter", "InvocationTargetException ", e);
					} catch (NullPointerException e) {
						LogGloble.w("ControlCenter", "NullPointerException ", e);
						throw e;
					} catch (ClassCastException e) {
						LogGloble.w("ControlCenter", "ClassCastException ", e);
						throw e;
					}
				}
			}
				break;
			case 301: {
				Integer resultData = (Integer) ((HashMap) msg.obj).get("resultData");
				String callBackMethod = (String) ((HashMap) msg.obj).get("callBackMethod");
				try {
					Method mHttpCallbackMethod;
					// Error callbacks are looked up with a primitive int parameter, such as
					// requestErrorCallback(int).
					mHttpCallbackMethod = BaseControler.this.getClass().getMethod(callBackMethod, int.class);
					mHttpCallbackMethod.invoke(BaseControler.this, resultData);
				} catch (SecurityException e) {
					LogGloble.w("ControlCenter", "SecurityException ", e);
				} catch (NoSuchMethodException e) {
					LogGloble.w("ControlCenter", "NoSuchMethodException ", e);
				} catch (IllegalArgumentException e) {
					LogGloble.w("ControlCenter", "IllegalArgumentException ", e);
				} catch (IllegalAccessException e) {
					LogGloble.w("ControlCenter", "IllegalAccessException ", e);
				} catch (InvocationTargetException e) {
					LogGloble.w("ControlCenter", "InvocationTargetException ", e);
				} catch (NullPointerException e) {
					LogGloble.w("ControlCenter", "NullPointerException ", e);
					throw e;
				} catch (ClassCastException e) {
					LogGloble.w("ControlCenter", "ClassCastException ", e);
					throw e;
				}
			}
				break;
			}
		}
	};

	/**
	 * Only view code 403 does anything; it closes the controller's activity.
	 */
	public void responseOnclick(int viewCode, Object data) {
		switch (viewCode) {
		case 403:
			// 关闭接口
			act.finish();
			break;
		}
	}

	/**
	 * 请求验证码图片
	 * 
	 * @param urlPath
	 *            显示图片地址
	 * @param type
	 *            显示验证码图片类型
	 */
	public void getRequestImg(final String urlPath, final int type) {
		// Fetches a captcha image on a worker thread, then delivers it on the UI thread to the
		// login view chosen by type.
		LogGloble.d("TAG", "请求图形验证码");
		// The path and type are stored before the fetch so that errorMessage can repeat it on a
		// captcha error.
		this.imgUrl = urlPath;
		this.imgGetType = type;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The image base path and urlPath are joined and passed through
					// ELEHttpManager.toServer before the connection opens.
					URL url = new URL(ELEHttpManager.toServer(BASE_HTTP_URL_IMG + urlPath));
					HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
					urlCon.setRequestMethod("GET");
					String MULTIPART_FORM_DATA = "multipart/form-data";
					urlCon.setRequestProperty("Accept-Encoding", "default");
					urlCon.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
					urlCon.setRequestProperty("CONNECT", "Keep-Alive");
					urlCon.setRequestProperty("Accept-Charset", "utf-8");
					urlCon.setRequestProperty("Accept", "*/*");
					urlCon.setRequestProperty("Content-Type", MULTIPART_FORM_DATA);
					urlCon.setRequestProperty("Login-Type", "user");
					urlCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					// 设置请求头
					urlCon.setReadTimeout(10 * 1000);
					urlCon.setConnectTimeout(18 * 1000);
					urlCon.setDoOutput(true);
					urlCon.setDoInput(true);
					urlCon.setUseCaches(false);
					// The session cookies go with the image request only when some are stored;
					// without them no Cookie header is set.
					if (!isCookieEmpty()) {
						urlCon.setRequestProperty("Cookie", getCookieHeader());
					}
					final Drawable d = readImage(urlCon);
					System.out.println(d);
					// Type 100 goes to the quick-pay login, 272 to the business quick-pay login, 1
					// to the protocol login and 1000 to the ele login. Any other type drops the
					// image without notice.
					act.runOnUiThread(new Runnable() {
						public void run() {
							if (type == 100) {
								QuickpayLoginView.getInstance().setValidationImg(d);
							} else if (type == 272) {
								BusinessQuickPayLogin.getInstance().setImageValidation(d);
							} else if (type == 1) {
								LogGloble.d("TAG", "d===" + d);
								ProtocolLoginView.getInstance().setValidateImg(d);
							} else if (type == 1000) {
								EleLoginView.getInstance().setImg(d);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 登录、请求数据返回错误信息处理
	 * 
	 * @param resultObj
	 * @return true 返回错误信息; false 返回正常
	 */
	public boolean errorMessage(Object resultObj) {
		// Returns true when the first response body's status is not STATUSOK, after showing the
		// matching dialog; returns false otherwise. Only the first body is checked. The wait
		// dialog is hidden in both cases. The message is also kept in the static errorMessage for
		// showErrorMessage(Activity).
		boolean z = true;
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		String status = resBody.getStatus();
		// The wait dialog is hidden before any branch, so success callbacks start with it already
		// closed.
		showHttpDialog(false);
		if (!status.equals(STATUSOK)) {
			BiiError error = resBody.getError();
			String code = error.getCode();
			errorMessage = error.getMessage();
			// 会话失效、账户锁定等需要退出的错误
			if ("otp.token.false.lock".equals(code) || "otp.token.true.lock".equals(code) || "role.invalid_user".equals(code) || "validation.session_invalid".equals(code) || "epay.acctpayment.errormobile.count".equals(code)
					|| "epay.acctpayment.atmpassword.count".equals(code) || "service.atm.password.error.overflow".equals(code) || "validation.login_lock".equals(code) || "validation.login_blacklist".equals(code)
					|| "validation.session_invalid".equals(code) || "validation.session_timeout".equals(code) || "validation.resubmit_same_session".equals(code) || "conversationMap.null".equals(code)) {
				// For session-loss and lock codes, the business-client flow gets a dialog whose OK
				// logs out and stops the payment. Otherwise the home listener resets all login
				// state and finishes Main.
				if (isBusinessClient) {
					if (!BusinessClientActivity.getInstance().isFinishing()) {
						new CustomDialog(BusinessClientActivity.getInstance()).initSingleButtonDialog().setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								logout();
								BusinessClientActivity.getInstance().stopPay(null);
							}
						}).setMessage(errorMessage).show();
					}
				} else {
					showErrorMessage(errorMessage, Main.getInstance(), home);
				}
			} else if (code != null && (code.startsWith("E00") || (code.startsWith("PGW") && !BusinessFirst.isStart))) {
				// Codes starting "E00", and codes starting "PGW" while BusinessFirst.isStart is
				// false, get the same logout-and-stop dialog on the current DataCenter activity,
				// and only if that activity is not finishing.
				if (!DataCenter.getInstance().getAct().isFinishing()) {
					new CustomDialog(DataCenter.getInstance().getAct()).initSingleButtonDialog().setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logout();
							BusinessClientActivity.getInstance().stopPay(null);
						}
					}).setMessage(errorMessage).show();
				}
			} else if (code != null && "validation.validationImage".equals(code)) {
				// On a captcha error, OK puts refresh text on the login view chosen by imgGetType
				// and requests the captcha again using the stored path and type.
				errorMessage = error.getMessage();
				String errorMessage = error.getMessage();
				showErrorMessage(errorMessage, DataCenter.getInstance().getAct(), new View.OnClickListener() {
					public void onClick(View v) {
						if (imgGetType == 100) {
							QuickpayLoginView.getInstance().setValidationImg("正在刷新");
						} else if (imgGetType == 272) {
							BusinessQuickPayLogin.getInstance().setImageValidation("正在刷新");
						} else if (imgGetType == 1) {
							ProtocolLoginView.getInstance().setValidateImg("正在刷新");
						} else if (imgGetType == 1000) {
							EleLoginView.getInstance().setImg("正在刷新");
						}
						getRequestImg(imgUrl, imgGetType);
					}
				});
			} else {
				// Any other error code shows a plain dialog.
				String errorMessage = error.getMessage();
				if (isBusinessClient) {
					// This reassigns the controller's act field, so later calls that use act, such
					// as hideSoftKeyBoard or responseOnclick, work on this activity.
					act = BusinessClientActivity.getInstance();
				} else {
					act = DataCenter.getInstance().getAct();
				}
				ShowView.showDialog(errorMessage, act);
			}
		} else {
			z = false;
		}
		return z;
	}

	/**
	 * 错误信息对话框
	 * 
	 * @param errorInfo
	 *            错误信息
	 * @param act
	 *            当前Activity
	 * @param listener
	 *            监听事件
	 */

	public static void showErrorMessage(String errorInfo, Activity act, View.OnClickListener listener) {
		// The listener runs when OK is pressed; a null listener is handed straight to
		// CustomDialog.
		new CustomDialog(act).initSingleButtonDialog().setMessage(errorInfo).setPositiveButton("确定", listener).show();
	}

	public static void showErrorMessage(Activity act) {
		// Shows the stored error once and clears it, so a second call shows nothing until
		// errorMessage records a new failure.
		if (errorMessage != null) {
			ShowView.showDialog(errorMessage + "", act);
		}
		errorMessage = null;
	}

	/**
	 * Full reset used after session-loss errors: it clears the quick-pay flags, the online and
	 * protocol login state, the cookies, the conversation and the view stack, then finishes Main.
	 */
	private View.OnClickListener home = new View.OnClickListener() {
		public void onClick(View v) {
			QuickpayMainView.isLogin = false;
			QuickpayMainView.isClose = false;
			QuickpayMainView.isOpen = false;
			DataCenter.getInstance().setOnlineLogin(false);
			mTab_login = 0;
			DataCenter.getInstance().setProLogin(-1);
			clearCookieMap();
			DataCenter.getInstance().clearConversation();
			Main.getInstance().clearViewStack();
			Main.getInstance().removeContainer();
			Main.getInstance().finish();
		}
	};

	/**
	 * 用作用户登陆在线前的，正则判断，成功返回失败返回 字符串
	 * 
	 * @param regexps
	 * @return boolean true，成功
	 */
	@Override
	public boolean regexpDateAndAlert(ArrayList<RegexpBean> regexps) {
		boolean z;
		// RegexpUtils.regexpDate returns a String describing the first failure, and anything else
		// counts as a pass, so an error text is shown and false is returned only in the String
		// case.
		Object object = RegexpUtils.regexpDate(regexps, act);
		// 正则校验
		// 正则验证失败
		if (object instanceof String) {
			String errorinfo = (String) object;
			ShowView.showDialog(errorinfo, act);
			z = false;
		} else {
			z = true;
		}
		return z;
	}

	/**
	 * 退出功能
	 * 
	 * @return
	 */
	public boolean sendHttpLogout() {
		// The return value only says whether the confirmation dialog was shown. The logout itself
		// happens later, and only if the user confirms.
		boolean logoutFlag = true;
		if (mTab_login == LOGIN_FIRST_TAB || mTab_login == LOGIN_SECOND_TAB_LEFT) {
			logoutFlag = true;

		} else if (mTab_login == LOGIN_SECOND_TAB_RIGHT || mTab_login == LOGIN_THRID_TAB) {
			logoutFlag = true;
		} else {
			logoutFlag = false;
			ShowView.showDialog("您尚未登录不需要退出", act);
		}
		if (logoutFlag) {
			ShowView.showDialogSureOrCancle("是否确认退出?", act, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mTab_login is checked again when OK is pressed, not when the dialog opens,
					// so a change made in between decides the path taken.
					if (mTab_login == LOGIN_FIRST_TAB || mTab_login == LOGIN_SECOND_TAB_LEFT) {
						sendHttpLogoutCommon();
						mTab_login = 0;
					} else if (mTab_login == LOGIN_SECOND_TAB_RIGHT || mTab_login == LOGIN_THRID_TAB) {
						// 走一般的退出路程
						clearCookieMap();
						ShowView.showDialog("登出成功！", act);
						mTab_login = 0;
					}
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		return logoutFlag;
	}

	/**
	 * 登出基电子支付调用
	 */
	public void sendHttpLogoutCommon() {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		final String LOGOUT = "Logout";
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(LOGOUT);
		body1.setParams(null);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		// No dialog flag is passed, so the engine receives its default of true; the result arrives
		// in sendHttpLogoutCallback.
		requestData(BASE_HTTP_URL, "post", re, "sendHttpLogoutCallback", "requestErrorCallback");
	}

	/**
	 * Called by reflection with the HTTP code, which is not used. The business flow ends with
	 * logout and a stopped payment, while any other flow only shows a message.
	 */
	public void requestErrorCallback(int code) {
		showHttpDialog(false);
		if (isBusinessClient && !BusinessFirst.isStart) {
			new CustomDialog(BusinessClientActivity.getInstance()).initSingleButtonDialog().setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
					BusinessClientActivity.getInstance().stopPay(null);
				}
			}).setMessage("对不起，通讯失败，请稍后重试").show();
		} else {
			ShowView.showDialog("对不起，通讯失败，请稍后重试", DataCenter.getInstance().getAct());
		}
	}

	/**
	 * 退出成功方法回调
	 * 
	 * @param resultObj
	 */
	public void sendHttpLogoutCallback(Object resultObj) {
		// Clears the session, restores the quit and version views on Main, and loads view 0 of
		// QuickpayControler.
		Log.i("tag", "1------------->");
		logout();
		Main.getInstance().btn_quit.setVisibility(View.GONE);
		Main.getInstance().text_version.setVisibility(View.VISIBLE);
		QuickpayMainView.isLogin = false;
		mTab_login = 0;
		ShowView.showDialog("退出成功！", act);
		// 调整到二级菜单第一个
		QuickpayControler.getInstance().loadView(0, null);

	}

	/**
	 * Name of the method to call once the after-login token is stored; a null name means nothing
	 * is called.
	 */
	private String mTokenLoginedCallback = null;

	/**
	 * 快速支付登录之后token 获取
	 */
	public void requestForTokenAfterLogin(String callbackFunction, Object... objects) {

		// Requests the after-login token using the current conversation id. A Boolean in
		// objects[0] routes through the boolean overload (true also shows the wait dialog). With
		// no Boolean, the engine gets its default dialog flag.
		mTokenLoginedCallback = callbackFunction;
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PSNGETTOKENIDLOGINPRELOGINED);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		if (objects != null && objects.length > 0 && (objects[0] instanceof Boolean)) {
			if ((Boolean) objects[0])
				requestData(true, BASE_HTTP_URL, "post", re, "requestForTokenAfterLoginCallback", "requestErrorCallback");
			else
				requestData(false, BASE_HTTP_URL, "post", re, "requestForTokenAfterLoginCallback", "requestErrorCallback");
		} else
			requestData(BASE_HTTP_URL, "post", re, "requestForTokenAfterLoginCallback", "requestErrorCallback");
	}

	/**
	 * token
	 * 
	 * @param resultObj
	 */
	public void requestForTokenAfterLoginCallback(Object resultObj) {
		// Saves the token in DataCenter, then calls the stored method with a null argument.
		// Reflection failures are printed and not passed on.
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		DataCenter.getInstance().setTokenAfterLogin((String) resBody.getResult());
		if (mTokenLoginedCallback != null) {
			try {
				Method callbackMethod = getClass().getMethod(mTokenLoginedCallback, Object.class);
				callbackMethod.invoke(BaseControler.this, (Object) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 缓存回调函数名
	private String mTokenCallback = null;
	// 缓存回调参数
	private Object mTokenObject = null;

	/**
	 * 登录前Token获取
	 */
	public void requestForToken(String callbackFunction, Object... objects) {

		// Stores the callback name and its argument before sending, because the response arrives
		// later on the handler thread.
		mTokenCallback = callbackFunction;
		// 缓存回调参数
		if (objects != null && !"".equals(objects) && objects.length > 0) {
			// The argument is replaced only when at least one object is given; a call with none
			// keeps the argument from an earlier call.
			mTokenObject = (Object) objects[0];
		}

		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		LogGloble.i("------------", DataCenter.getInstance().getmConversationID());
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PSNGETTOKENIDLOGINPRE);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		// The dialog choice sits in objects[1] here, because objects[0] is the argument kept for
		// the callback.
		if (objects != null && objects.length > 1 && (objects[1] instanceof Boolean)) {
			if ((Boolean) objects[1])
				requestData(true, BASE_HTTP_URL, "post", re, "requestForTokenCallback", "requestErrorCallback");
			else
				requestData(false, BASE_HTTP_URL, "post", re, "requestForTokenCallback", "requestErrorCallback");
		} else {
			// Unlike the other helpers, the default path here passes false as the engine's dialog
			// flag.
			requestData(BASE_HTTP_URL, "post", re, "requestForTokenCallback", "requestErrorCallback", false);
		}
	}

	/**
	 * token
	 * 
	 * @param resultObj
	 */
	public void requestForTokenCallback(Object resultObj) {
		// Saves the pre-login token in DataCenter and then calls the stored method with the cached
		// argument.
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		DataCenter.getInstance().setToken((String) resBody.getResult());
		// 执行缓存回调处理
		if (mTokenCallback != null) {
			try {
				Method callbackMethod = getClass().getMethod(mTokenCallback, Object.class);
				callbackMethod.invoke(BaseControler.this, mTokenObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The three conversation requests below all share mConversationIDCallback, so a second request
	 * sent before the first answer replaces the first one's callback.
	 */
	private final String PSNCREATCONVERSATIONLOGINPRE = "PSNCreatConversationLoginPre";
	private String mConversationIDCallback = null;

	/**
	 * 请求登录前ConversationID
	 */
	public void requestConversationIDLoginPre(String callbackFunction, Object... obj) {
		// No conversation id is set on this body, because it asks the server to create one.
		mConversationIDCallback = callbackFunction;
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(PSNCREATCONVERSATIONLOGINPRE);
		body1.setParams(null);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		if (obj != null && obj.length > 0 && (obj[0] instanceof Boolean)) {
			if ((Boolean) obj[0])
				requestData(true, BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
			else
				requestData(false, BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
		} else
			requestData(BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
	}

	private final String PSNCREATCONVERSATION = "PSNCreatConversation";

	/**
	 * 请求登陆前ConversationID
	 */
	public void requestConversationID(String callbackFunction, Object... objects) {
		// Same as requestConversationIDLoginPre except for the server method name; it also sends
		// no conversation id.
		mConversationIDCallback = callbackFunction;
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(PSNCREATCONVERSATION);
		body1.setParams(null);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		if (objects != null && objects.length > 0 && (objects[0] instanceof Boolean)) {
			if ((Boolean) objects[0])
				requestData(true, BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
			else
				requestData(false, BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
		} else
			requestData(BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
	}

	/**
	 * 请求验证码手机支付二维码需要已登录的
	 */
	public void requestConversationIDForQR(String callbackFunction) {
		mConversationIDCallback = callbackFunction;
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		// Unlike the other two conversation requests, this one sends the current conversation id,
		// and it always leaves the engine's dialog flag at its default.
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PSNCREATCONVERSATION);
		body1.setParams(null);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re, "requestConversationIDCallback", "requestErrorCallback");
	}

	/**
	 * ConversationID
	 * 
	 * @param resultObj
	 */
	public void requestConversationIDCallback(Object resultObj) {
		// The id is saved before the callback, so the callback can read it from DataCenter. A null
		// callback name makes getMethod throw, and that is printed here, so only the id is saved.
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		Object result = resBody.getResult();
		setConversationID(result);
		try {
			Method callbackMethod = getClass().getMethod(mConversationIDCallback, Object.class);
			callbackMethod.invoke(BaseControler.this, (Object) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存ConversationID
	 * 
	 * @param result
	 */
	public void setConversationID(Object result) {
		// Takes the id from a Map's "conversationId" entry or uses a String result as it is. A
		// null, any other type, or a Map without that key leaves the stored id unchanged.
		if (result != null) {
			if (result instanceof Map) {
				if ((((Map) result).get("conversationId") != null)) {
					String conversationId = (String) ((Map) result).get("conversationId");
					DataCenter.getInstance().setmConversationID(conversationId);
				}
			} else if (result instanceof String) {// 电子支付登录后的结果
				DataCenter.getInstance().setmConversationID((String) result);
			}
		}
	}

	private final String PSNGETSECURITYFACTOR = "PsnGetSecurityFactor";

	/**
	 * Callback name and service id for the security-factor request; the cached object becomes the
	 * "serviceId" parameter through toString.
	 */
	private String mSecurityFactorCallback = null;

	private Object mSecurityFactorObject = null;

	/**
	 * 请求保存factor
	 */
	public void requestForSecurityFactor(String callbackFunction, Object... objects) {

		mSecurityFactorCallback = callbackFunction;
		// 缓存回调参数
		if (objects != null && !"".equals(objects) && objects.length > 0) {
			// As in requestForToken, the cached object is kept when no objects are passed. It is
			// then read with toString, so it must be non-null by the time the request is built.
			mSecurityFactorObject = (Object) objects[0];
		}
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(PSNGETSECURITYFACTOR);
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("serviceId", mSecurityFactorObject.toString());
		body1.setParams(map);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		// objects[1] holds the dialog choice, as in requestForToken.
		if (objects != null && objects.length > 1 && (objects[1] instanceof Boolean)) {
			if ((Boolean) objects[1]) {
				requestData(true, BASE_HTTP_URL, "post", re, "sendRequestForPsnGetSecurityFactorCallback", "requestErrorCallback");
			} else
				requestData(false, BASE_HTTP_URL, "post", re, "sendRequestForPsnGetSecurityFactorCallback", "requestErrorCallback");
		} else
			requestData(BASE_HTTP_URL, "post", re, "sendRequestForPsnGetSecurityFactorCallback", "requestErrorCallback");
	}

	/**
	 * 电子支付方法名返回
	 * 
	 * @param resultObj
	 */
	public void sendRequestForPsnGetSecurityFactorCallback(Object resultObj) {
		// Stores the whole result as the combination list and then stores the first collected id
		// as the security factor. For example, _combinList [{id:8},{name:x},{id:4}] collects ids
		// "8" and "4" and stores "8".
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		Map<String, Object> result = (Map<String, Object>) resBody.getResult();
		DataCenter.getInstance().setCombinList(resBody.getResult());
		List<Map<String, Object>> combinList = (List<Map<String, Object>>) result.get("_combinList");
		List<String> ids = new ArrayList<String>();
		// Entries without an "id" key are skipped. The list must contain at least one id, or
		// ids.get(0) throws.
		for (int i = 0; i < combinList.size(); i++) {
			if (combinList.get(i).containsKey("id")) {
				ids.add(combinList.get(i).get("id").toString());
			}
		}
		DataCenter.getInstance().setSecurityFactor(ids.get(0));
		try {
			// The stored method receives the same cached object that was sent as serviceId.
			Method callbackMethod = getClass().getMethod(mSecurityFactorCallback, Object.class);
			callbackMethod.invoke(BaseControler.this, mSecurityFactorObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback name and the argument handed back to it after the random key is stored.
	 */
	private String randomKeyCallback = null;
	private Object randomKeyData = null;

	/**
	 * 开发版获取随机数
	 */
	protected void sendRequesttForUernameLoginRandomKey(String callback, Object data, Object... objects) {
		randomKeyCallback = callback;
		randomKeyData = data;
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		// The method name comes from a static field declared below. The request carries the
		// current conversation id and no parameters.
		body1.setMethod(USER_NAME_LOGIN_METHOR_LOGIN_RANDOM_KEY + "");
		body1.setParams(null);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		if (objects != null && objects.length > 0 && (objects[0] instanceof Boolean)) {
			if ((Boolean) objects[0])
				requestData(true, BASE_HTTP_URL, "post", re, "sendRequesttForUernameLoginRandomKeyCallback", "requestErrorCallback");
			else
				requestData(false, BASE_HTTP_URL, "post", re, "sendRequesttForUernameLoginRandomKeyCallback", "requestErrorCallback");
		} else
			requestData(BASE_HTTP_URL, "post", re, "sendRequesttForUernameLoginRandomKeyCallback", "requestErrorCallback");
	}

	private static String USER_NAME_LOGIN_METHOR_LOGIN_RANDOM_KEY = "PSNGetRandomLoginPre";

	/**
	 * 开发版回调方法
	 * 
	 * @param resultObj
	 */
	public void sendRequesttForUernameLoginRandomKeyCallback(Object resultObj) {
		// Stores the random key in DataCenter and then calls the stored method with the data given
		// to the request.
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		String randomKey = (String) resBody.getResult();
		DataCenter.getInstance().setmRandomKey(randomKey);
		try {
			Method callbackMethod = getClass().getMethod(randomKeyCallback, Object.class);
			callbackMethod.invoke(BaseControler.this, randomKeyData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发表方法密码选择的方法名
	private String requestSVRPasswordChooseCallback = null;

	/**
	 * 转出查询从哪个入口登录
	 * 
	 * @param data
	 * @param callBack
	 * @param objs
	 */
	public void sendRequestSVRPasswordChoose(Object data, String callBack, Object... objs) {
		// The callback name is stored for sendSVRReturnDate. This request sends no conversation
		// id, and data must be a Map of strings to become the parameters.
		requestSVRPasswordChooseCallback = callBack;
		// header
		BiiHeader head = new BiiHeader();
		// request
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		// body 1
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(FPASS_SVRPASSWORDCHOOSE);
		body1.setParams((Map<String, String>) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		if (objs != null && objs.length > 0 && (objs[0] instanceof Boolean)) {
			if ((Boolean) objs[0])
				requestData(true, BASE_HTTP_URL, "post", re, "sendSVRReturnDate", "requestErrorCallback");
			else
				requestData(false, BASE_HTTP_URL, "post", re, "sendSVRReturnDate", "requestErrorCallback");
		} else {
			requestData(BASE_HTTP_URL, "post", re, "sendSVRReturnDate", "requestErrorCallback");
		}
	}

	/**
	 * 要登录的入口回调
	 * 
	 * @param resultObj
	 */
	public void sendSVRReturnDate(Object resultObj) {
		// The whole result is stored before segmentId is checked. Segment "10" ends the session
		// with a message instead of calling the callback.
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		// 发表结果存入
		DataCenter.getInstance().setmPhoneLogin(resBody.getResult());
		String passwordChooseResult = ((Map<String, Object>) resBody.getResult()).get("segmentId").toString();
		if ("10".equals(passwordChooseResult)) {
			showHttpDialog(false);
			logout();
			ShowView.showDialog("查询版手机银行不支持支付，请开通理财版或贵宾版手机银行", act);
		} else {
			// With no callback name, only the wait dialog is closed. A reflection failure also
			// closes it, so it is not left showing.
			if (requestSVRPasswordChooseCallback == null) {
				showHttpDialog(false);
				return;
			}
			try {
				Method callbackMethod = getClass().getMethod(requestSVRPasswordChooseCallback, Object.class);
				callbackMethod.invoke(BaseControler.this, (Object) null);
			} catch (Exception e) {
				showHttpDialog(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 隐藏输入法方法
	 * 
	 * @param flag
	 */
	public void hideSoftKeyBoard(boolean flag) {
		// 隐藏键盘
		View v = getAct().getWindow().peekDecorView();
		// The keyboard is hidden only when flag is true and the window already has a decor view;
		// in every other case only a log line is written.
		if (null != v && flag) {
			InputMethodManager inputManager = (InputMethodManager) getAct().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		} else {
			LogGloble.i("BaseControler", "Sorry ! I don't know how to display the softkeyboard.Maybe you need call the method: inputManager.toggleSoftInput(showFlags, hideFlags)");
		}
	}

	/**
	 * 请求等待对话框 通用
	 */
	protected void showHttpDialog(boolean flag) {
		// One static wait dialog is shared by all controllers. It is built on the current
		// DataCenter activity, and it is set to null when hidden, so the next show builds it again
		// on whatever activity is current then.
		if (flag) {
			if (null == httpDialog) {
				httpDialog = new WaittingDialog(DataCenter.getInstance().getAct(), R.style.Theme_Dialog, "正在通信，请稍候！");
			}
			if (!httpDialog.isShowing()) {
				httpDialog.show();
			}
		} else {
			if (null != httpDialog) {
				if (httpDialog.isShowing()) {
					httpDialog.dismiss();
				}
				httpDialog = null;
			}
		}
	}

	/**
	 * 可传入是否加载框标识的HTTP请求 true显示 false不显示
	 * 
	 * @param flag
	 * @param url
	 * @param method
	 * @param body
	 * @param successCallBackMethod
	 * @param httpErrorCodeCallBack
	 */
	protected void requestData(boolean flag, String url, String method, BiiRequest body, String successCallBackMethod, String httpErrorCodeCallBack) {
		// Both branches pass false as the engine's dialog flag. When flag is true, this
		// controller's own wait dialog is shown before sending.
		if (flag) {
			showHttpDialog(true);
			requestData(url, method, body, successCallBackMethod, httpErrorCodeCallBack, false);
		} else {
			requestData(url, method, body, successCallBackMethod, httpErrorCodeCallBack, false);
		}
	}

	/**
	 * 判断是否需要验证码
	 * 
	 * @param map
	 * @return true 不需要验证码 false需要
	 */
	public Boolean needValidationChars(Object map) {
		// Returns true only when map is a Map with no "needValidationChars" key.
		// {"needValidationChars":"1"} and {"needValidationChars":"0"} both give false, as does a
		// null or a non-Map. Every false result also hides the wait dialog.
		Boolean b;
		Map result = null;
		if (map != null) {
			if (map instanceof Map) {
				result = (Map) map;
				if (result.containsKey("needValidationChars") && "1".equals(result.get("needValidationChars"))) {
					LogGloble.d(TAG, "need Validation char");
					showHttpDialog(false);
					b = false;
				} else if (!result.containsKey("needValidationChars")) {
					LogGloble.d(TAG, "login success!!");
					b = true;
				} else {
					LogGloble.d(TAG, "needValidationChars value is not 1");
					showHttpDialog(false);
					b = false;
				}
			} else {
				LogGloble.d(TAG, "login callback params is null");
				showHttpDialog(false);
				b = false;
			}
		} else {
			LogGloble.d(TAG, "login callback params is null");
			showHttpDialog(false);
			b = false;
		}
		return b;
	}

	/**
	 * 查询登录状态
	 * 
	 * @param data
	 * @param successCallbackMethod
	 */
	public void psnQryLoginStatus(Object data, String successCallbackMethod) {
		// data must be a HashMap of strings and becomes the parameters. The wait dialog is always
		// shown, and failures go to requestErrorCallback.
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PsnQryLoginStatus);
		body1.setParams((HashMap<String, String>) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(true, BASE_HTTP_URL, "post", re, successCallbackMethod, "requestErrorCallback");
	}

	/**
	 * Called by the handler when loginErrorCatch returns false; it does nothing here.
	 */
	public void setImgView() {

	}

	/**
	 * Returns false only when the first body's status is not STATUSOK and its method is one of the
	 * four login methods listed. For example, a failed "LoginWP7" gives false, while a failed
	 * "Logout" gives true.
	 */
	public boolean loginErrorCatch(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		String status = resBody.getStatus();
		String method = resBody.getMethod();
		boolean result = false;
		if (status.equals(STATUSOK)) {
			result = true;
		} else if ("ApayBModifyLogin".equals(method) || "BpayOrderLogin".equals(method) || "ApayBSignLogin".equals(method) || "LoginWP7".equals(method)) {
			// 登录接口失败
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/** 状态码 成功 */
	public String STATUSOK = "01";

	public static void showDialog(String info, final Activity act) {
		boolean flag = false;
		// The alert closes the activity on OK only when the activity has a container view with no
		// children and the flow is not the business client. A missing container never closes it.
		ViewGroup v = (ViewGroup) act.findViewById(R.id.container);
		if (null != v) {
			int count = v.getChildCount();
			if (count == 0) {
				flag = true;
			}
		}
		final boolean flagForAlert = flag;
		new CustomDialog(act).initSingleButtonDialog().setMessage(info).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBusinessClient) {
					if (flagForAlert) {
						act.finish();
					}
				}
			}
		}).show();
	}
}
