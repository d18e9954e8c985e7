/*
 * Drives the multi-step flow for changing a payment protocol's limits as a chain of server
 * requests, passing each follow-up callback to requestData by method name. Setup runs
 * receive-modify, then pre-login (kept in mApayModifyPreLogin), then conversation and random-key
 * requests, ending on the login view. Login type 21 or 22, stored in loginType, steers the later
 * branches: one path confirms a security factor and then submits with the token; the other
 * verifies an SMS code and then submits card or ATM credentials. Both submissions end in the same
 * callback, which shows the result page and, ten seconds later, logs out and hands the JSON result
 * back. All state lives in fields of one shared instance, so the steps must run in this order.
 */
package com.brinolin.electronicpayment.controler;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.httpConnection.ELEHttpManager;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.protocol.ModiFyProtocol;
import com.brinolin.electronicpayment.view.business.protocol.ProtocolPayLogin;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改协议
 */
public class BusinessModiFyProtocolControler extends BaseControler {
	private static final String TAG = "BusinessModiFyProtocolControler";
	/**
	 * View state codes passed to loadView and getData; getData also takes 4, 21 and 22, where 21
	 * and 22 double as login types.
	 */
	public static final int mPROTOCOL_MODIFY01 = 25;//登录后页面
	public static final int mPROTOCOL_MODIFY02 = 26;//确定修改协议页面
	public static final int mPROTOCOL_MODIFY03 = 27;//修改协议成功页面
	public static final int mAPAYRECVMODIFY = 28;
	public static final int mMODIFYPROTOCOLLOGIN = 29;
	public static final int mQUICK_PAY_FIXPRE_GETMESSAGE = 30;
	public static final String APAYRECVMODIFY = "ApayRecvModify";
	public static final String APAYMODIFYPRELOGIN="ApayModifyPreLogin";//登录前调用
	/**
	 * Set only by getData(21) or getData(22); while it is still -1, the non-21 branches are taken
	 * everywhere.
	 */
	int loginType = -1;
	public final static String APAYBMODIFYLOGIN = "ApayBModifyLogin";//登录请求
	public final static String APAYCMODIFYLOGIN = "ApayCModifyLogin";
	/**
	 * The caller's form map, kept between steps; requestSecurityFactorCallBack adds entries to it,
	 * and the SMS path reads qotpMobileCode and the card fields from it.
	 */
	Map<String,String>safeInfo= null;
	public final String mAPAYBMODIFYCONFIRM = "ApayBModifyConfirm";
	/**
	 * Pre-login result map; DayQuota, Currency and MerchantName are read from it later, so the
	 * pre-login callback must have run first.
	 */
	Object mApayModifyPreLogin = null;
	String DayQuota = "";
	Object reusltObj = null;
	Object securityFactor = null;
	
	/** 普通交易提交 方法 */
	public final String mAPAYBMODIFYSUBMIT = "ApayBModifySubmit";
	
	public final String mAPAYCMODIFYSUBMIT = "ApayCModifySubmit";//修改协议提交
	/** 提交结果 */
	Object mSubmitResult = null;
	/**
	 * 验证短信验证码 方法
	 */
	private final String mVERIFYQOTPMOBILECODE = "VerifyQotpMobileCode";
	private final String REQUESTPHOENMSGTOPR = "GetQotpMobileCode";//获取手机短信验证码
	private String currency = "";
	private String merchantName = "";
	
	public static final String ISMODIFY = "isModify";
	
	/** 实例 */
	private static BusinessModiFyProtocolControler m_Self = null;

	/**
	 * Created on the first call and reused afterwards, so all field state persists across flows.
	 */
	public static BusinessModiFyProtocolControler getInstance() {
		if (null == m_Self) {
			m_Self = new BusinessModiFyProtocolControler();
		}
		return m_Self;
	}


	@Override
	public void loadView(int state, Object parm) {
		isBusinessClient = true;
		View v = null;
		switch(state){
		case mMODIFYPROTOCOLLOGIN:
			// The login view also starts a fresh download of the login image.
			v=ProtocolPayLogin.getInstance().loadView(ISMODIFY);
			getRequestImg(IMG_URL);
			break;
		case mPROTOCOL_MODIFY01:
			// Card login (22) passes 24 to modifyOneLoadView; any other login type passes 23.
			if (loginType == 22) {// 信用卡登录
				v = ModiFyProtocol.getInstance().modifyOneLoadView(DayQuota, parm, mApayModifyPreLogin, 24);
			}
			else {
				v = ModiFyProtocol.getInstance().modifyOneLoadView(DayQuota, parm, mApayModifyPreLogin, 23);
			}
			break;
		case mPROTOCOL_MODIFY02:
			v = ModiFyProtocol.getInstance().modifyTWOLoadView(securityFactor);
			break;
		case mPROTOCOL_MODIFY03:
			v = ModiFyProtocol.getInstance().modifyThreeLoadView(mApayModifyPreLogin, mSubmitResult);
			break;
		}
		showHttpDialog(false);
		BusinessClientActivity.getInstance().setView(v);//加载布局
	}


	@Override
	public void getData(int state, Object parm) {
		isBusinessClient = true;
		switch (state) {
		case mAPAYRECVMODIFY:
			sendRequestApayRecvModify(parm);
			break;
		case 4:
			getRequestImg(IMG_URL);
			break;
		case mPROTOCOL_MODIFY01:
			// Type 21 first fetches a security factor using the form map; other types go straight
			// to the token request.
			if (loginType == 21) {
				safeInfo =(Map<String, String>) parm;
				requestForSecurityFactor("requestSecurityFactorCallBack",
						"PB202", true);
			}
			else {
				requestForToken("requestModifyProtocolCallBack", "", true);
			}
			break;
		case mPROTOCOL_MODIFY02:
			// Type 21 submits the form map directly; other types keep it and verify the SMS code
			// first.
			if (loginType == 21) {
				isQuickPayToken = true;
				requestModifyProtocol02Net(parm);
			}
			else {
				safeInfo =(Map<String, String>) parm;
				requestQotpMobileCodeToModifyProtocol(null);
			}
			break;
		case mQUICK_PAY_FIXPRE_GETMESSAGE:
			requestPhoneToModifyProtocol(parm);
			break;
		case 21:
			loginType = 21;
			// phoneNumber is shown later when an SMS code is requested; a null parm, as sent from
			// psnQryLoginCallback, leaves it unchanged.
			if (parm != null) {
				phoneNumber = ShowView.getPhoneNumber((String) ((Map<String, Object>)parm).get("loginName"));
			}
			sendRequestApayBModifyLogin(parm);
			break;
			
		case 22:
			loginType = 22;
			sendRequestApayCModifyLogin(parm);
			break;
		}

	}

	private void sendRequestApayRecvModify(Object parm){
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(APAYRECVMODIFY);
		body1.setParams((Map<String, String>)parm);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(true, BASE_HTTP_URL_PROTAL, "post", re, "sendRequestApayRecvModifyCallback", "requestErrorCallback");
	}

	/**
	 * Uses only the first response body; its result must be a Map of strings, because it becomes
	 * the pre-login request's params.
	 */
	public void sendRequestApayRecvModifyCallback(Object resultObj){
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		Object result = resBody.getResult();
		sendRequestApayModifyPreLogin(result);
	}

	private void sendRequestApayModifyPreLogin(Object parm){
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(APAYMODIFYPRELOGIN);
		body1.setParams((Map<String, String>)parm);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(false, BASE_HTTP_URL, "post", re, "sendRequestApayModifyPreLoginCallback", "requestErrorCallback");
	}

	/**
	 * Keeps the pre-login result for later steps, then chains conversation id, random key and
	 * finally the login view.
	 */
	public void sendRequestApayModifyPreLoginCallback(Object resultObj){
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		mApayModifyPreLogin = resBody.getResult();
		requestConversationIDLoginPre("getTokenForUserNameLogin", false);

	}

	/**
	 * Callback of requestConversationIDLoginPre; its result is ignored.
	 */
	public void getTokenForUserNameLogin(Object resultObject) {

		sendRequesttForUernameLoginRandomKey("randomKeyCallbackForNetlogin", null,
				false);
	}

	public void randomKeyCallbackForNetlogin(Object rndmKeyResultObj) {
		loadView(mMODIFYPROTOCOLLOGIN, null);
	}

	/** 返回网银登录状态 */

	public void psnQryLoginCallback(Object psnQryLoginResult) {
		if (psnQryLoginResult != null) {
			LogGloble.d(TAG, psnQryLoginResult.toString());
			if ("0".equals(psnQryLoginResult)) {// 未登录
				getData(21, null);
			} else if ("1".equals(psnQryLoginResult)) {// 已登录
				ProtocolPayLogin.getInstance().setImageLayout(true, true);
			} else {
				LogGloble.d(TAG, "PsnQryLoginCallback error");
			}
		} else {
			LogGloble.d(TAG, "PsnQryLoginCallback null");
		}
	}

	/**
	 * 登录请求
	 */
	private void sendRequestApayBModifyLogin(Object parm) {
	
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(APAYBMODIFYLOGIN);
		body1.setParams((Map<String,String>)parm);
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re, "sendRequestApayBModifyLoginCallback", "requestErrorCallback");
	}
	
	/**
	 * When needValidationChars accepts the result, this adopts its conversation id, reads DayQuota
	 * from the pre-login map and asks for password choice, whose callback opens the first modify
	 * page with this result; otherwise only the image layout is reset.
	 */
	public void sendRequestApayBModifyLoginCallback(Object resultObj){
		BiiResponse res=(BiiResponse) resultObj;
		List<BiiResponseBody> resBodys=res.getResponse();
		BiiResponseBody resBody=resBodys.get(0);
		reusltObj = resBody.getResult();
		if(needValidationChars(reusltObj)){
			setConversationID(reusltObj);
			// DayQuota must be present in the pre-login map; a missing key throws
			// NullPointerException on toString.
			DayQuota = ((Map<String, Object>)mApayModifyPreLogin).get("DayQuota").toString();
			sendRequestSVRPasswordChoose(null, "loadViewFromModifyUserLogin", false);
			BusinessClientActivity.getInstance().setQuitButtonShow(1);
		}else {
			ProtocolPayLogin.getInstance().setImageLayout(true, true);
		}
	
	}
	
	/** 进入确认修改担保交易页面 */
	public void loadViewFromModifyUserLogin(Object rndmKeyResultObj) {
		loadView(mPROTOCOL_MODIFY01, reusltObj);
	}

	/**
	 * 安全因子Callback
	 */
	
	public void requestSecurityFactorCallBack(Object result) {
		// Saves Currency and MerchantName in fields because requestModifyProtocol02Net reuses
		// them; both keys must exist or toString throws.
		Map<String, Object> map = (Map<String, Object>) mApayModifyPreLogin;
		currency = map.get("Currency").toString();
		merchantName = map.get("MerchantName").toString();
		Map<String, String> data1 = (Map<String, String>) safeInfo;
		// Concatenation with an empty string turns the security factor into text, giving "null" if
		// it is a null reference.
		data1.put("_combinId", DataCenter.getInstance().getSecurityFactor() + "");
		data1.put("currency", currency);
		data1.put("merchantName", merchantName);
		
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(mAPAYBMODIFYCONFIRM);
		body1.setParams(data1);
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(false, BASE_HTTP_URL, "post", re, "sendSecurityFactorIDCallBack", "requestErrorCallback");
	
	}

	public void sendSecurityFactorIDCallBack(Object resultObj) {
		
		BiiResponse res=(BiiResponse) resultObj;
		List<BiiResponseBody> resBodys=res.getResponse();
		BiiResponseBody resBody=resBodys.get(0);
		// Kept for modifyTWOLoadView on the second page; a token and then a random key are fetched
		// before that page loads.
		securityFactor = resBody.getResult();//安全因子
		Log.i("securityFactor-------------------------", securityFactor + "");
		requestForToken("requestModifyProtocolCallBack");
	}

	public void requestModifyProtocolCallBack(Object rndmKeyResultObj) {
		sendRequesttForUernameLoginRandomKey("modifyProtocolPayGetRandomCallback", null,
				false);
	}

	/**
	 * Reached on both login paths once the random key is back, so page two always opens after a
	 * fresh token and key.
	 */
	public void modifyProtocolPayGetRandomCallback(Object rndmKeyResultObj) {
		loadView(mPROTOCOL_MODIFY02, null);
	}

	private void requestModifyProtocol02Net(Object parm) {
		// Adds currency, merchant name and the current token into the caller's own map and sends
		// that map as the submit parameters.
		Map<String, String> data1 = (Map<String, String>) parm;
		data1.put("currency", currency);
		data1.put("merchantName", merchantName);
		data1.put("token", DataCenter.getInstance().getToken());
		
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(mAPAYBMODIFYSUBMIT);
		body1.setParams(data1);
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(true, BASE_HTTP_URL, "post", re, "requestModifyProtocol02CardCallBack", "requestErrorCallback");
		
	}

	/**
	 * Shared end of both submit paths: stores the result, also hands it to
	 * BusinessOnlinePayControler, shows the result page and starts the delayed return.
	 */
	public void requestModifyProtocol02CardCallBack(Object resultObj) {
		BiiResponse res=(BiiResponse) resultObj;
		BiiResponseBody resBody=res.getResponse().get(0);
		mSubmitResult=resBody.getResult();
		BusinessOnlinePayControler.getInstanse().setBusinessResult(mSubmitResult);
		loadView(mPROTOCOL_MODIFY03, null);
		gotoBusinessAfter10s();
	}

	/**
	 * 十秒后直接跳转
	 */
	private void gotoBusinessAfter10s() {
		
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(10 * 1000);
						logout();
						BusinessClientActivity.getInstance().stopPay(
								JSON.toJSONString(BusinessOnlinePayControler.getInstanse().businessResult));
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 输入短信验证码 */
	private void requestQotpMobileCodeToModifyProtocol(Object parm) {
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(mVERIFYQOTPMOBILECODE);
		Map<String,String> data1=new HashMap<String,String>();
		// Only the SMS code is sent here; the rest of safeInfo is used after the code is accepted.
		data1.put("qotpMobileCode", safeInfo.get("qotpMobileCode"));
		body1.setParams(data1);
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(true, BASE_HTTP_URL, "post", re, "requestQotpMobileCodeToModifyProtocolCallBack", "requestErrorCallback");
		
	}

	public void requestQotpMobileCodeToModifyProtocolCallBack(Object resultObj) {
		// Sets isQuickPayToken before the card submit, as the type-21 submit path also does.
		isQuickPayToken = true;
		requestModifyProtocol02Card(null);
	}

	
	/** 普通交易修改额度调用 */
	private void requestModifyProtocol02Card(Object parm) {
		Map<String, String> data1 = new HashMap<String, String>();
		if (Utils.isObjectEmpty(safeInfo.get("atmPassword"))) {

			data1.put("cvv2Value", safeInfo.get("cvv2Value"));
			data1.put("cvv2Value_RC", safeInfo.get("cvv2Value_RC"));
			data1.put("cardExpireDate", safeInfo.get("cardExpireDate"));

		} else {

			data1.put("atmPassword", safeInfo.get("atmPassword"));
			data1.put("atmPassword_RC", safeInfo.get("atmPassword_RC"));
		}
		// Fixed values sent unchanged on every card submit.
		data1.put("state", "41943040");
		data1.put("activ", "68617");
		data1.put("newDayQuota", safeInfo.get("newDayQuota"));
		data1.put("token", DataCenter.getInstance().getToken());
		
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(mAPAYCMODIFYSUBMIT);
		body1.setParams(data1);
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(false, BASE_HTTP_URL, "post", re, "requestModifyProtocol02CardCallBack", "requestErrorCallback");
	}

	/**
	 * 卡登录
	 */
	private void sendRequestApayCModifyLogin(Object parm){
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(APAYCMODIFYLOGIN);
		body1.setParams((Map<String,String>)parm);
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(true, BASE_HTTP_URL, "post", re, "sendRequestApayCModifyLoginCallback", "requestErrorCallback");
	}
	
	/**
	 * Card login: adopts the conversation id, takes the phone number from mobileNumber and
	 * DayQuota from the pre-login map, then opens the first modify page with the login result.
	 */
	public void sendRequestApayCModifyLoginCallback(Object resultObj){
		BiiResponse res=(BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		Object result = resBody.getResult();
		setConversationID(result);
		BusinessClientActivity.getInstance().setQuitButtonShow(1);
		phoneNumber = ShowView.getPhoneNumber((((Map<String, String>)result).get("mobileNumber").toString()));
		DayQuota = ((Map<String, Object>)mApayModifyPreLogin).get("DayQuota").toString();
		loadView(mPROTOCOL_MODIFY01, result);
		
	}
	


	/** 手机号码 */
	String phoneNumber = "";

	@Override
	public void responseUIChange(View parm) {
		
	}

	/** 请求手机号码 */
	private void requestPhoneToModifyProtocol(Object parm) {
		BiiHeader head=new BiiHeader();
		BiiRequest re=new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1=new BiiRequestBody();
		body1.setMethod(REQUESTPHOENMSGTOPR);
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		
		Map<String,String> data1=new HashMap<String,String>();
		// String concatenation sends "null" when parm is null.
		data1.put("customerDayQuota", parm + "");
		body1.setParams(data1);
		
		List<BiiRequestBody> bodyList=new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re, "requestPhoneMsgToProtocolpayCallback", "requestErrorCallback");
	}

	public void requestPhoneMsgToProtocolpayCallback(Object resultObj) {
		
		// Shows the phone number captured at login, or the empty string if none was set.
		ModiFyProtocol.getInstance().showIsGetPhoneMessage(phoneNumber);
	}

	///////////////////////////////////////
	/////////////////处理登录窗口图片//////////
	//////////////////////////////////////
		
	public void getRequestImg( final String urlPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(ELEHttpManager.toServer(BASE_HTTP_URL_IMG + urlPath));
					final HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
					urlCon.setRequestMethod("GET");
					final String MULTIPART_FORM_DATA = "multipart/form-data";
					urlCon.setRequestProperty("Accept-Encoding", "default");
					urlCon.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
					urlCon.setRequestProperty("CONNECT", "Keep-Alive");
					urlCon.setRequestProperty("Accept-Charset", "utf-8");
					urlCon.setRequestProperty("Accept", "*/*");
					urlCon.setRequestProperty("Content-Type", MULTIPART_FORM_DATA);
					urlCon.setRequestProperty("Login-Type", "user");
					urlCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					// Both timeouts are 500000 ms, which is 500 seconds.
					urlCon.setReadTimeout(500000);
					urlCon.setConnectTimeout(500000);
					urlCon.setDoOutput(true);
					urlCon.setDoInput(true);
					urlCon.setUseCaches(false);
					// Sends the stored session cookie only when one exists.
					if (!BusinessModiFyProtocolControler.isCookieEmpty()) {
						urlCon.setRequestProperty("Cookie", BaseControler.getCookieHeader());
					}
						
					final Drawable d = BaseControler.readImage(urlCon);
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProtocolPayLogin.getInstance().setImg(d);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
