/*
 * Runs mobile-banking login as a chain of requests in which each callback starts the next. getData
 * with LOGIN_PRE or ISOPENED records the caller's flag. User-name login then leads to conversation
 * creation, a login random number (skipped when the plugin is already started), a password-choose
 * step and onlinePayLoginCallBack. That callback opens either the password-change screen or
 * sendRequestForIfOpened. sendRequestForIfOpened reads flag: common query hands control to
 * CommonQueryControler, while anything else asks whether online payment is open and routes to
 * ElectronicControler. Callbacks are passed to requestData as strings naming public methods of
 * this class.
 */
package com.brinolin.electronicpayment.controler.ele;

import android.view.View;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.CommonQueryControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LayoutValue;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.ele.EleLoginView;
import com.brinolin.electronicpayment.view.ele.EleModifyPwd;
import com.brinolin.electronicpayment.view.ele.EleModifyPwdSuccessView;
import com.brinolin.electronicpayment.view.ele.Electornic;
import com.brinolin.electronicpayment.view.protocol.SendRequestBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录Controler EleLoginControler
 * 
 */
public class EleLoginControler extends BaseControler {

	private static String USER_NAME_LOGIN = "LoginWP7";// 包括图片验证码的登录
	/** 判断手机银行是否开通 接口 */
	public static final String EP_OPENED = "PsnEpayIsOpenOnlinePayment";

	/**
	 * 登录界面
	 */
	public static final int LOGIN_PRE = 50;
	/**
	 * 登录 方法
	 */
	public static final int LOGIN = 51;

	public static final int LOGIN_IMAGE = 1000;

	/**
	 * Passed to Main.setQuitButtonShow for every flow except common query, which passes 3.
	 */
	public static final int ELEQUIT = -200;

	/**
	 * 判断手机银行是否开通
	 */
	public static final int ISOPENED = 52;

	/**
	 * 修改手机银行密码
	 */
	public static final int MODIFY_PWD = 60;

	/**
	 * 手机银行密码修改成功界面
	 */
	public static final int MODIFY_PWD_SUCCESS = 61;

	private static final String TAG = "EleLoginControler";

	/**
	 * Caller tag, an Electornic constant such as COMMON_QUERY, set only by LOGIN_PRE and ISOPENED.
	 * randomKeyForLogin, sendRequestForIfOpened and its callback read it to pick where login
	 * leads. The singleton holds one value, so a newer call overwrites it.
	 */
	private String flag = null;

	private static EleLoginControler ec;

	public static EleLoginControler getInstance() {
		if (ec == null) {
			ec = new EleLoginControler();
		}
		return ec;
	}
	
	
	/**
	 * Set in the LOGIN state and read when the login response arrives, together with username, to
	 * decide what is saved to preferences.
	 */
	private boolean isRemember = false;
	private String username = null;
	
	@Override
	public void responseUIChange(View v) {

	}

	@Override
	public void loadView(int state, Object o) {
		// States other than the three cases leave v null, and that null is passed to setView.
		View v = null;
		switch (state) {
		case LOGIN_PRE:
			v = EleLoginView.getInstance().loadView(o);
			break;
		case MODIFY_PWD:
			v = EleModifyPwd.getInstance().loadView(o);
			break;
		case MODIFY_PWD_SUCCESS:
			v = EleModifyPwdSuccessView.getInstance().loadView(o);
			break;
		}
		act = DataCenter.getInstance().getAct();
		Main.getInstance().setView(v);
	}

	@Override
	public void getData(int state, Object o) {
		// Every state shows the progress dialog before its request, including MODIFY_PWD_SUCCESS.
		showHttpDialog(true);
		switch (state) {
		case LOGIN_PRE:
			flag = (String) o;
			// 登录
			requestConversationIDLoginPre("ele", true);
			break;
		case LOGIN:
			HashMap<String, Object> map = o == null ? new HashMap<String, Object>() : (HashMap<String, Object>) o;
			// Removed so it is not sent as a login parameter. Without it (the user-name query's
			// login passes no map) the name is not remembered.
			isRemember = Boolean.TRUE.equals(map.remove("isRemember"));
			// Kept until the response arrives; with no map passed it is null.
			username = (String)map.get("loginName");
			sendLoginForUsername(map);
			break;
		case ISOPENED:
			flag = (String) o;
			// A started plugin goes through conversation creation and the password-choose step
			// before the open check; otherwise the open check runs at once.
			if (DataCenter.getInstance().isPluginStart()) {
				senLoginWP7CallBack(null, true);
			} else {
				sendRequestForIfOpened(null, true);
			}
			break;
		case MODIFY_PWD_SUCCESS:
			// No extra arguments are passed, and sendRequestForIfOpened reads neither parameter
			// anyway.
			sendRequestForIfOpened(null);
			break;
		case MODIFY_PWD:
			SendRequestBean sendBean = new SendRequestBean();
			// The map is sent as the password-change params; only a success callback is set on the
			// bean.
			Map params = (Map) o;
			sendBean.setMethod(NAMEPASSWORDMODMOBILE);
			sendBean.setConvesationId(DataCenter.getInstance()
					.getmConversationID());
			sendBean.setParams(params);
			sendBean.setSuccessCallBack("sendNamePasswordModMobileCallBack");
			sendRequest(sendBean);
			break;
		}
	}

	private static final String PSNCREATCONVERSATION = "PSNCreatConversation";
	private static final String PSNGETRANDOMLOGINPRE = "PSNGetRandomLoginPre";
	private static final String NAMEPASSWORDMODMOBILE = "NamePasswordModMobile";

	public void ele(Object o) {
		sendRequesttForUernameLoginRandomKey("randomKeyForLogin", null, false);
	}

	public void randomKeyForLogin(Object o) {
		// Only the common-query flow selects the third left-menu entry before the login view is
		// shown.
		if (Electornic.COMMON_QUERY.equals(flag)) {
			LayoutValue.LEWFTMENUINDEX = 3;
			Main.getInstance().dataChanged();
		}
		loadView(LOGIN_PRE, null);
	}

	// 用户登录PsnQryLogin
	public void psnQryLoginCallback(Object data) {
		// "0" logs in with no params, so isRemember becomes false and the stored user name is
		// cleared; "1" shows the image-code layout; any other value or null is only logged.
		if (data != null) {
			LogGloble.d(TAG, data.toString());
			if ("0".equals(data)) {
				getData(LOGIN, null);
			} else if ("1".equals(data)) {
				EleLoginView.getInstance().setImageLayout(true, true);
			} else {
				LogGloble.d(TAG, "PsnQryLoginCallback error");
			}
		} else {
			LogGloble.d(TAG, "PsnQryLoginCallback null");
		}
	}

	/**
	 * 发送http请求 （根据用户名登录）
	 * @param data
	 */
	private void sendLoginForUsername(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();

		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(USER_NAME_LOGIN + "");
		body1.setParams((HashMap<String, Object>) data);

		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		requestData(BASE_HTTP_URL, "post", re, "sendsendLoginForUsername",
				"requestErrorCallback", false);
	}

	/**
	 * 登录回调
	 */
	public void sendsendLoginForUsername(Object resultObj) {
		Map<String, Object> map = null;
		if (resultObj != null) {
			BiiResponse res = (BiiResponse) resultObj;
			List<BiiResponseBody> resBodys = res.getResponse();
			BiiResponseBody resBody = resBodys.get(0);
			Object o = resBody.getResult();

			map = (Map<String, Object>) o;
		}

		// With the plugin started, the login info kept in DataCenter replaces the response map,
		// even when resultObj was null.
		if (DataCenter.getInstance().isPluginStart()) {
			map = DataCenter.getInstance().getLoginInfo();
		}
		// 需要验证图片
		if (needValidationChars(map)) {
			// 不是主客户 不能登录
			if ("10".equals(""+map.get("combinStatus"))) {
				logout();
				showHttpDialog(false);
				ShowView.showDialog("请使用主客户进行登录",
						DataCenter.getInstance().getAct());
			} else {
				
				/** 使用SharedPreferences保存用户名 */
				if(isRemember){
					Main.getInstance().getSharedPreferences("config", 0).edit().putString("LOGIN_USERNAME", username).commit();	
				}else{
					Main.getInstance().getSharedPreferences("config", 0).edit().putString("LOGIN_USERNAME", "").commit();	
				}
				// onlinePayLoginCallBack later reads loginStatus from this stored map.
				DataCenter.getInstance().setmPhoneLogin(map);
				senLoginWP7CallBack(null);
			}
		} else {
			setImgView();
		}
	}

	@Override
	public void setImgView() {
		EleLoginView.getInstance().setImageLayout(true, true);
	}

	// 手机银行创建会话
	public void senLoginWP7CallBack(Object resultObj) {

		SendRequestBean sendBean = new SendRequestBean();
		sendBean.setMethod(PSNCREATCONVERSATION);
		sendBean.setSuccessCallBack("sendPSNCreatConversationCallBack");
		sendRequestOfDialog(sendBean, false);
	}

	// 手机银行创建会话
	public void senLoginWP7CallBack(Object resultObj, boolean flag) {

		// The parameter flag shadows the field of the same name; here it is only the boolean
		// handed to requestData, true when coming from ISOPENED.
		SendRequestBean sendBean = new SendRequestBean();
		sendBean.setMethod(PSNCREATCONVERSATION);
		sendBean.setSuccessCallBack("sendPSNCreatConversationCallBack");
		sendRequestOfDialog(sendBean, flag);

	}

	/** 创建会话回调 */
	public void sendPSNCreatConversationCallBack(Object resultObj) {
		// The result text becomes the conversation id; the old conversation is cleared before the
		// new id is stored, and later requests read it from DataCenter.
		String conversationId = "" + getStrResult(resultObj);
		DataCenter.getInstance().clearConversation();
		DataCenter.getInstance().setmConversationID(conversationId);

		// A started plugin skips the login random number; both branches reach the password-choose
		// step and then onlinePayLoginCallBack.
		if (DataCenter.getInstance().isPluginStart()) {
			sendRequestSVRPasswordChoose(null, "onlinePayLoginCallBack", true);
		} else {
			// 获取登录随机数
			SendRequestBean sendBean = new SendRequestBean();
			sendBean.setMethod(PSNGETRANDOMLOGINPRE);
			sendBean.setSuccessCallBack("sendLoginAfterPSNGetRandomLoginPreCallBack");
			sendBean.setConvesationId(DataCenter.getInstance()
					.getmConversationID());
			sendRequestOfDialog(sendBean, false);
		}

	}

	/** 登录回调 */
	public void sendLoginAfterPSNGetRandomLoginPreCallBack(Object resultObj) {
		String randomNum = "" + getStrResult(resultObj);
		// The random number is stored before the password-choose step, which is sent with false as
		// its last argument.
		DataCenter.getInstance().setmRandomKey(randomNum);
		sendRequestSVRPasswordChoose(null, "onlinePayLoginCallBack", false);
	}

	public void onlinePayLoginCallBack(Object obj) {
		Map<String, Object> data = (Map<String, Object>) DataCenter
				.getInstance().getmPhoneLogin();
		// Concatenation turns a missing loginStatus into "null", which leads to the
		// password-change screen; only "0" proceeds to the open check.
		String loginStatus = data.get("loginStatus") + "";
		// 如果是普通客户要修改密码
		if ("0".equals(loginStatus)) {
			sendRequestForIfOpened(null, false);
		} else {
			loadView(MODIFY_PWD, null);
		}
	}

	private void sendRequestForIfOpened(Object data, Object... obj) {
		// For common query, control leaves this class: CommonQueryControler requests the accounts
		// and the date and then shows its record view, and no open check is sent.
		if (Electornic.COMMON_QUERY.equals(flag)) {
			Main.getInstance().setQuitButtonShow(3);
			CommonQueryControler.getInstance().getData(
					CommonQueryControler.COMMON_QUERY_LOGINVIEW, "");
		} else {
			Main.getInstance().setQuitButtonShow(ELEQUIT);
			DataCenter.getInstance().setOnlineLogin(true);
			// 判断手机银行 是否开通
			BiiHeader head = new BiiHeader();
			BiiRequest re = new BiiRequest();
			re.setHeader(head);
			BiiRequestBody body1 = new BiiRequestBody();

			body1.setConversationId(DataCenter.getInstance()
					.getmConversationID());
			body1.setMethod(EP_OPENED + "");

			List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
			bodyList.add(body1);
			re.setRequest(bodyList);

			requestData(BASE_HTTP_URL, "post", re,
					"sendRequestForIfOpenedCallback", "requestErrorCallback",
					false);

		}

	}

	public void sendRequestForIfOpenedCallback(Object o) {
		BiiResponse res = (BiiResponse) o;
		BiiResponseBody resBody = res.getResponse().get(0);
		resBody.getResult();

		// 取到值 是否开通
		Boolean isOpen = (Boolean) resBody.getResult();
		// The top view is popped before either outcome loads its own.
		Main.getInstance().popView();
		// When opened, a flag other than the three checked does nothing after the pop.
		if (isOpen) {// 已开通
			if (Electornic.ELE_MYPHONEBANK.equals(flag)) {
				ElectronicControler.getInstance().getData(101, null);
			} else if (Electornic.ELE_CLOSE_OPEN.equals(flag)) {
				ElectronicControler.getInstance().loadView(100, null);
				ElectronicControler.getInstance().showClose();
			} else if (Electornic.ELE_QUERY.equals(flag)) {
				ElectronicControler.getInstance().getData(ElectronicControler.ELE_QUERY_SERVICE_DATE, null);
			}
		} else {// 未开通
			// Not opened: loadView(100) and showIfOpen run whatever the flag.
			ElectronicControler.getInstance().loadView(100, null);
			ElectronicControler.getInstance().showIfOpen();
		}

	}

	/**
	 * Same as sendRequestOfDialog with false as the last requestData argument.
	 */
	public void sendRequest(SendRequestBean sendRequestBean) {
		LogGloble.d(TAG, "发送请求" + sendRequestBean.getMethod());
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		
		body1.setMethod(sendRequestBean.getMethod());
		body1.setConversationId(sendRequestBean.getConvesationId());
		body1.setParams(sendRequestBean.getParams());

		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		requestData(BASE_HTTP_URL, "post", re,
				sendRequestBean.getSuccessCallBack(),
				sendRequestBean.getFailedCallBack(), false);
	}

	public void sendRequestOfDialog(SendRequestBean sendRequestBean,
			boolean flag) {
		LogGloble.d(TAG, "发送请求" + sendRequestBean.getMethod());
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();

		body1.setMethod(sendRequestBean.getMethod());
		body1.setConversationId(sendRequestBean.getConvesationId());
		body1.setParams(sendRequestBean.getParams());

		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		requestData(BASE_HTTP_URL, "post", re,
				sendRequestBean.getSuccessCallBack(),
				sendRequestBean.getFailedCallBack(), flag);
	}

	public void sendNamePasswordModMobileCallBack(Object resultObj) {
		// Pops the password-change form so the success view takes its place.
		Main.getInstance().popView();
		loadView(MODIFY_PWD_SUCCESS, null);
	}

	/**
	 * Reads the first body's result as text; a null result becomes "null".
	 */
	public String getStrResult(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = (BiiResponseBody) res.getResponse().get(0);
		String result = "" + resBody.getResult();
		return result;

	}
	public String getFalg(){
		return flag;
	}
}
