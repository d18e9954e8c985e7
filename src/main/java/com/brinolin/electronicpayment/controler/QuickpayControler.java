package com.brinolin.electronicpayment.controler;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayCloseView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayLoginView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayMainView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayMessageView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayNicknameView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayOpenOneView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayOpenProtocolView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayOpenThreeView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayOpenTwoView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayQueryLoginView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayQueryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 银行快付的接口管理器
 * @ClassName: QuickpayControler
 */
public class QuickpayControler extends BaseControler {

	private static final String	TAG						= "QuickpayControler";

	/**
	 * Server method names written into BiiRequestBody.setMethod; each request in this class
	 * carries exactly one of them.
	 */
	private static String				CPAYCARDPAYMENTVERIFY	= "CPayCardPaymentVerify";
	public static String				CPAYNICKNAMEVERIFY		= "CPayNicknameVerify";
	public static String				CPAYOPENSUBMIT			= "CPayOpenSubmit";
	public static final String	CPAYHINTINFOSUBMIT		= "CPayHintInfoSubmit";
	public static final String	CPAYNICKNAMESUBMIT		= "CPayNicknameSubmit";
	public static final String	CPAYCLOSESUBMIT			= "CPayCloseSubmit";
    /**
     * Parameter key for the hint text, spelled with a lower-case c, unlike the CPAYHINTINFOSUBMIT
     * method name; it is used both to read the form map and to send the new hint.
     */
    public static final String  CPAYHINTINFO             = "cPayHintInfo";
	public static final String	CPAYTRANSQUERYSUBMIT	= "CPayTransQuerySubmit";
	public static final String	CPAYDETAILQUERYSUBMIT	= "CPayDetailQuerySubmit";	// 详情
	private static String				EPAYSMSMSGGETANDSEND	= "EPaySmsMsgGetAndSend";
	private static String				EPAYSMSMSGCONFIRM		= "EPaySmsMsgConfirm";
	/**
	 * Parameter keys; several requests below write the same keys as literals ("epayTransType",
	 * "sendSMSType", "token"), so these values must match those literals.
	 */
	public static final String	EPAYTRANSTYPE			= "epayTransType";
	public static final String	SENDSMSTYPE				= "sendSMSType";
	public static final String	TOKEN					= "token";

	/**
	 * Last non-null parameter map passed to responseOnclick; a later call with null data keeps the
	 * older map, and httpSendCpayGetTokenMobileCode reads its SMS type from here.
	 */
	private Map<String, Object>	map;

	/**
	 * Private so that callbacks and views all share the object returned by getInstance.
	 */
	private QuickpayControler(){
		map = null;
	}

	private static QuickpayControler	instance				= null;

	/**
	 * Creates the controller on the first call and returns that same object afterwards, so the
	 * cached form fields survive between a request and its callback.
	 */
	public static QuickpayControler getInstance() {
		if (instance == null) {
			instance = new QuickpayControler();
		}
		return instance;
	}

	// 交易对比
	public static final String	CPAY					= "CPay";
	/**
	 * Map key under which the user's SMS transaction code arrives; other branches read it with the
	 * literal "Smc".
	 */
	public static final String	SMC						= "Smc";

	/**
	 * Open-flow inputs cached by HTTP_QUICKPAY_OPEN_STEP_ONE and read later by the SMS confirm,
	 * nickname check and open submit, then copied into the views on success.
	 */
	private String						one_message;																														// 开通银快付设置查询备注内，保存备注
	private String						one_nickname;																														// 开通银快付设置查询备注内，保存别名
	private String						one_smc;																																// 开通银快付设置的手机交易码
	/**
	 * Hint and nickname edits are held here from their STEP_ONE branch until the submit that
	 * follows the SMS confirm, because those builders take no arguments.
	 */
	private String						fixMessage1_message;
	private String						fixMessage1_smc;
	private String						fixNickname1_nickname;
	private String						fixNickname1_smc;
	/**
	 * Passed to Main.setQuitButtonShow after a successful login.
	 */
	public static final int	QUICKPAY												= 500;																							// 银快付模块返回键标识
	// 登陆
	public static final int		HTTP_QUICKPAY_LOGIN_VERIFY			= 101;
	// 获取手机验证码
	public static final int		HTTP_GET_PHONECODE							= 102;
	// 开通
	public static final int		HTTP_QUICKPAY_OPEN_STEP_ONE			= 103;																							// 分2步
	public static final int		HTTP_QUICKPAY_OPEN_STEP_TWO			= 104;
	// 解绑
	public static final int		HTTP_QUICKPAY_CLOSE_STEP_ONE		= 105;
	public static final int		HTTP_QUICKPAY_CLOSE_TOKEN				= 110;
	// 改别名
	public static final int		HTTP_QUICKPAY_FIXNICKNAME_STEP_ONE	= 106;
	public static final int		HTTP_QUICKPAY_FIXNICKNAME_TOKEN			= 107;
	// 改备注
	public static final int		HTTP_QUICKPAY_FIXMESSAGE_STEP_ONE		= 108;
	public static final int		HTTP_QUICKPAY_FIXMESSAGE_TOKEN			= 109;
	// 查询
	public static final int		HTTP_QUICKPAY_QUERY_STEP_ONE				= 111;
	public static final int		HTTP_QUICKPAY_QUERY_LOGIN_TOKEN			= 112;
	public static final int		HTTP_QUICKPAY_QUERY_STEP_QUERY			= 113;
	public static final int		HTTP_QUICKPAY_QUERY_DETAIL					= 114;
	/** 获取系统时间 */
	public static final String	PSNCOMMONQUERYSYSTEMDATETIMEFORLOGINPRE	= "PsnCommonQuerySystemDateTimeForLoginPre";
	/**
	 * Request codes for responseOnclick; 100 is also passed literally to getRequestImg as the
	 * image request id.
	 */
	public static final int		HTTP_VALIDATION											= 100;
	/********************************** 页面管理 **********************************************************/
	public static final int		VIEW_QUICKPAY_MAIN									= 0;
	/**
	 * View ids for loadView, grouped by tens per flow (login, open, close, hint, nickname, query),
	 * with the units digit giving the step.
	 */
	public static final int		VIEW_QUICKPAY_LOGIN									= 10;
	public static final int		VIEW_QUICKPAY_OPEN_ONE							= 20;
	public static final int		VIEW_QUICKPAY_OPEN_PROTOCOL					= 21;
	public static final int		VIEW_QUICKPAY_OPEN_TWO							= 22;
	public static final int		VIEW_QUICKPAY_OPEN_THREE						= 23;
	public static final int		VIEW_QUICKPAY_CLOSE_ONE							= 30;
	public static final int		VIEW_QUICKPAY_CLOSE_TWO							= 31;
	public static final int		VIEW_QUICKPAY_FIX_MESSAGE_ONE				= 40;
	public static final int		VIEW_QUICKPAY_FIX_MESSAGE_TWO				= 41;
	public static final int		VIEW_QUICKPAY_SET_NICKNAME_ONE			= 50;
	public static final int		VIEW_QUICKPAY_SET_NICKNAME_TWO			= 51;
	public static final int		VIEW_QUICKPAY_QUERY_LOGIN						= 60;
	public static final int		VIEW_QUICKPAY_QUERY_MAIN						= 61;
	public static final int		VIEW_QUICKPAY_QUERY_DETAIL					= 62;



	/**
	 * Builds the view for the given id, then always closes the loading dialog, refreshes act from
	 * DataCenter, hides the keyboard and hands the view to Main. The data argument reaches only
	 * the open-one and protocol views; the other cases pass null, a cached field or their own id.
	 */
	@Override
	public void loadView(int responseID, Object data) {
		View view = null;
		switch (responseID) {
		// 银快付首页
		case VIEW_QUICKPAY_MAIN:
			// 回主界面
			Main.getInstance().clearViewStack();
			// The view stack is cleared before the main view is built, so the main view becomes
			// the bottom of the stack.
			view = QuickpayMainView.getInstance().loadView(null);
			break;
		// 登录
		case VIEW_QUICKPAY_LOGIN:
			view = QuickpayLoginView.getInstance().loadView(null);
			break;
		// 开通，一：输入卡信息
		case VIEW_QUICKPAY_OPEN_ONE:
			view = QuickpayOpenOneView.getInstance().loadView(data);
			break;
		// 开通,协议
		case VIEW_QUICKPAY_OPEN_PROTOCOL:
			view = QuickpayOpenProtocolView.getInstance().loadView(data);
			break;
		// 开通，二：输入提示信息和密码
		case VIEW_QUICKPAY_OPEN_TWO:
			// Uses one_nickname cached by HTTP_QUICKPAY_OPEN_STEP_ONE instead of data, so that
			// branch must have run first in this session.
			view = QuickpayOpenTwoView.getInstance().loadView(one_nickname);
			break;
		// 开通，三：输入验证码
		case VIEW_QUICKPAY_OPEN_THREE:
			view = QuickpayOpenThreeView.getInstance().loadView(one_nickname);
			break;
		// 解绑，一：
		case VIEW_QUICKPAY_CLOSE_ONE:
			// One view class serves both close steps; the id passed tells it which step to render,
			// as with the hint, nickname and query views below.
			view = QuickpayCloseView.getInstance().loadView(VIEW_QUICKPAY_CLOSE_ONE);
			break;
		// 解绑，二：
		case VIEW_QUICKPAY_CLOSE_TWO:
			view = QuickpayCloseView.getInstance().loadView(VIEW_QUICKPAY_CLOSE_TWO);
			break;
		// 改备注1
		case VIEW_QUICKPAY_FIX_MESSAGE_ONE:
			view = QuickpayMessageView.getInstance().loadView(VIEW_QUICKPAY_FIX_MESSAGE_ONE);
			break;
		// 改备注2
		case VIEW_QUICKPAY_FIX_MESSAGE_TWO:
			view = QuickpayMessageView.getInstance().loadView(VIEW_QUICKPAY_FIX_MESSAGE_TWO);
			break;
		// 改别名1
		case VIEW_QUICKPAY_SET_NICKNAME_ONE:
			view = QuickpayNicknameView.getInstance().loadView(VIEW_QUICKPAY_SET_NICKNAME_ONE);
			break;
		// 改别名2
		case VIEW_QUICKPAY_SET_NICKNAME_TWO:
			view = QuickpayNicknameView.getInstance().loadView(VIEW_QUICKPAY_SET_NICKNAME_TWO);
			break;
			// 查询登录
		case VIEW_QUICKPAY_QUERY_LOGIN:
			view = QuickpayQueryLoginView.getInstance().loadView(null);
			break;
			
		case VIEW_QUICKPAY_QUERY_MAIN:
			view = QuickpayQueryView.getInstance().loadView(VIEW_QUICKPAY_QUERY_MAIN);
			break;
			
		case VIEW_QUICKPAY_QUERY_DETAIL:
			view = QuickpayQueryView.getInstance().loadView(VIEW_QUICKPAY_QUERY_DETAIL);
			break;
			
		// An unknown id leaves view null, and null is still passed to Main.setView below.
		default:
			break;
		}
		// Runs for every id, so each callback that ends by loading a view also dismisses the
		// loading dialog this way.
		showHttpDialog(false);
		act = DataCenter.getInstance().getAct();
		hideSoftKeyBoard(true);
		Main.getInstance().setView(view);
	}

	@Override
	public void getData(int value, Object data) {

	}

	@Override
	public void responseUIChange(View v) {

	}

	@Override
	public void responseOnclick(int value, Object data) {
		// Only a non-null data replaces the stored map; calls made with null (the token codes)
		// never touch it.
		if (data != null) {
			map = (Map<String, Object>)data;
		}
		
		switch (value) {
		case HTTP_VALIDATION:
			getRequestImg(IMG_URL, 100);
			break;
		case HTTP_QUICKPAY_LOGIN_VERIFY:
			// 银快付登录
			DataCenter.getInstance().clearConversation();
			// Requires the map to carry acctNoOrNickname; the conversation is cleared first so the
			// login below starts a new one.
			String acctNoOrNickname = map.get("acctNoOrNickname").toString();
			// Drops any cached open-form input left from an earlier card.
			DataCenter.getInstance().setmCPayOpenEdittextCache(null);	
			// 判断卡号
			if (isNumberic(acctNoOrNickname)) {
				// Example: "6217001234" is all digits, so the flag is "1" (card); "wang01" has
				// letters, so it is "2" (nickname). An empty entry also counts as digits and gives
				// "1".
				map.put("cardOrNicknameflag", "1");
			} else {
				map.put("cardOrNicknameflag", "2");
			}
			// 先保存这个数据，用于交易完成后，友好提示，用的是卡号还是别名
			DataCenter.getInstance().setMhttp_quickpay_login_verify(map);
			// The same map, now carrying the flag, is both kept in DataCenter for getLoginType and
			// sent as the login parameters.
			httpRequestCPayCardPaymentVerify(map);
			break;

		case HTTP_GET_PHONECODE:

			// The builder reads the SMS type from the field map, which here is the same object as
			// the argument.
			httpSendCpayGetTokenMobileCode(map);
			break;

		case HTTP_QUICKPAY_OPEN_STEP_ONE: // 绑定
			// Cached because sendReqForOpenMessageSure and the later callbacks take no arguments;
			// all three keys must be present.
			one_message = map.get("message").toString();
			one_nickname = map.get("nickname").toString();
			one_smc = map.get("Smc").toString();
			sendReqForOpenMessageSure();
			break;

		case HTTP_QUICKPAY_OPEN_STEP_TWO: // 绑定
			// The map is forwarded and the builder adds token, hint and nickname into it, so the
			// caller's map is changed.
			sendReqForCriCardOpen(map);
			break;
		case HTTP_QUICKPAY_CLOSE_STEP_ONE://解绑
			// Unlike the open, hint and nickname flows, the close screen's map is sent unchanged
			// as the SMS confirm parameters.
			sendReqForCloseMessageSure(map);

			break;
		case HTTP_QUICKPAY_FIXNICKNAME_STEP_ONE: // 改别名
			// Cached for sendReqForNewNickConfirm, which runs only after the SMS code is accepted.
			fixNickname1_nickname = map.get("newNickname").toString();
			fixNickname1_smc = map.get("Smc").toString();
			sendReqForNewNickMessageSure();// to 改别名
			break;

		case HTTP_QUICKPAY_FIXNICKNAME_TOKEN:
			// requestForToken is given the name of the method to call back; getNikeNameToken then
			// opens the first nickname screen.
			requestForToken("getNikeNameToken",null);
			break;

		case HTTP_QUICKPAY_FIXMESSAGE_STEP_ONE:
			// Read through the CPAYHINTINFO and SMC constants rather than literals.
			fixMessage1_message = map.get(CPAYHINTINFO).toString();
			fixMessage1_smc = map.get(SMC).toString();
			sendReqForHintMessageSure();// to 改备注
			break;

		case HTTP_QUICKPAY_FIXMESSAGE_TOKEN: // 改备注状态
			requestForToken("getMessageToken",null);
			break;
			
		case HTTP_QUICKPAY_CLOSE_TOKEN: // tip 解绑状态
			requestForToken("getCloseToken", null);
			break;
			
		case HTTP_QUICKPAY_QUERY_STEP_ONE:// 交易查询
			// The query screen's map is sent unchanged as the SMS confirm parameters.
			sendReqForQuerySure(map);
			break;
			
		case HTTP_QUICKPAY_QUERY_LOGIN_TOKEN://查询登录状态
			requestForToken("getQueryToken",null);
			break;
			
		case HTTP_QUICKPAY_QUERY_STEP_QUERY://查询的方法
			httpSendCPayTransQuerySubmit(map);
			break;
			
		case HTTP_QUICKPAY_QUERY_DETAIL://详细信息
			httpSendCPayQueryDetailSubmit(map);
			break;
		default:
			break;
		}
	}
	
	/** 获取银快付登录方式 -- 卡登陆或别名登陆
	 * <p>Title: getLoginType</p>
	 * @return 1 卡方式登陆<br>2 别名方式登陆
	 */
	public int getLoginType(){
		// Defaults to 2 (nickname) when nothing was stored; only the exact string "1" gives 1, so
		// a missing or other flag also yields 2.
		int loginType = 2;
		Map mhttp_quickpay_login_verify = DataCenter.getInstance().getMhttp_quickpay_login_verify();
		if (mhttp_quickpay_login_verify != null) {
			String cardOrNicknameflag = (String)mhttp_quickpay_login_verify.get("cardOrNicknameflag");//1卡号登录、2别名登录
			if("1".equals(cardOrNicknameflag)){
				loginType = 1;
			}else{
				loginType = 2;
			}
		}else{
			LogGloble.e(TAG,"the login type is not stored , maybe you not login success or you not stored the login type");
		}
		return loginType;
	}
	
	/**
	 * CPayCardPaymentVerify cpay登录
	 * */
	public void httpRequestCPayCardPaymentVerify(Object obj) {
		// No conversation id is set on this body, unlike the later requests; the callback takes it
		// from the result via setConversationID.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(CPAYCARDPAYMENTVERIFY);
		body.setParams((Map<String, Object>)obj);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(true, BASE_HTTP_URL, "post", requser, "httpRequestCPayCardPaymentVerifyCallback",
				"requestErrorCallback");
	}

	/**
	 * Stores the login result and its conversation id, then chooses the next step from
	 * openCPayFlag and QuickpayMainView.index (0 close, 1 hint, 2 nickname, 3 query, per the
	 * switch below).
	 */
	public void httpRequestCPayCardPaymentVerifyCallback(Object resultObj) {

		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> listBodys = res.getResponse();
		BiiResponseBody body = listBodys.get(0);

		Object result = body.getResult();
		DataCenter.getInstance().setmCPayCardPaymentVerify(result);
		setConversationID(result);

		// A new card login marks the query module as not logged in, so the query SMS step must be
		// passed again.
		QuickpayMainView.isLogin = true;
		QuickpayQueryLoginView.isQueryLogin = false;//查询模块未登录
		// and the close screen shows this card's own reserved message
		QuickpayCloseView.newMessage = null;
		// Shows the quit button, then pops one view off Main's stack before the next screen is
		// loaded.
		Main.getInstance().setQuitButtonShow(QUICKPAY);
		Main.getInstance().popView();
		// The result must contain openCPayFlag; "0" is the not-yet-opened case, as the dialog text
		// below shows.
		String openCPayFlag = ((Map<String, Object>)result).get("openCPayFlag").toString();
		// Example: flag "0" with index 3 goes straight to the query token; with index 1 or 2 it
		// shows the not-opened dialog over the main view; with any other index it opens step one.
		if(openCPayFlag.equals("0")){ // 登录成功后的判断
			if (QuickpayMainView.index == 3) {//查询模块
				getInstance().responseOnclick(HTTP_QUICKPAY_QUERY_LOGIN_TOKEN, null);
			}else {
				// Loading the main view clears the stack, so the dialog or the open screen appears
				// over a fresh main view.
				getInstance().loadView(VIEW_QUICKPAY_MAIN ,null);// 显示界面1
				/** 改备注、改别名时弹出提示框，其余跳转到开通页面 */
				if(QuickpayMainView.index == 1 || QuickpayMainView.index == 2){
					ShowView.showDialog("该银行卡尚未开通中银快付功能", DataCenter.getInstance().getAct());
				}else{
					getInstance().loadView(VIEW_QUICKPAY_OPEN_ONE, null);// 显示界面1
				}
			}
		}else{
			// An opened card goes to the token request of the chosen flow; an index outside 0 to 3
			// matches no case and nothing further happens.
			switch (QuickpayMainView.index) {
		        case 0://解绑
		        	getInstance().responseOnclick(HTTP_QUICKPAY_CLOSE_TOKEN, null);
			        break;
		        case 1://改备注
		        	getInstance().responseOnclick(HTTP_QUICKPAY_FIXMESSAGE_TOKEN, null);
			        break;
		        case 2: //改别名
		        	getInstance().responseOnclick(HTTP_QUICKPAY_FIXNICKNAME_TOKEN, null);
			        break;
		        case 3://查询
		        	getInstance().responseOnclick(HTTP_QUICKPAY_QUERY_LOGIN_TOKEN, null);
		        	break;
		    }
		}
	}

	/**
	 * EPaySmsMsgGetAndSend
	 * 获取手机短信验证码
	 * */
	public void httpSendCpayGetTokenMobileCode(Map<String, Object> parm) {
		// Sends the SMS code request and, before it goes out, shows the masked phone number hint
		// on the view that matches sendSMSType. The phone number comes from the stored login
		// result, so login must have succeeded first.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(EPAYSMSMSGGETANDSEND);
		body.setParams(parm);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);

		String mobile = (String)((Map<String, Object>)DataCenter.getInstance().getmCPayCardPaymentVerify())
				.get("mobile");
		// Taken from the field map, not from parm; sendSMSType must be present, and an unknown
		// type updates no label but the request is still sent.
		String requestType = (String)map.get("sendSMSType");
		if (requestType.equals("BOCNETCLOSE")) {//解绑
			// 0 is View.VISIBLE in Android.
			QuickpayCloseView.getInstance().text_smc_information.setVisibility(0);
			QuickpayCloseView.getInstance().text_smc_information.setText("已向您" + ShowView.getPhoneNumber(mobile)
					+ "手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		} else if (requestType.equals("OBLIGATEUPDATE")) { //更改备注
			QuickpayMessageView.getInstance().text_smc_information.setVisibility(0);
			QuickpayMessageView.getInstance().text_smc_information.setText("已向您" + ShowView.getPhoneNumber(mobile)
					+ "手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		} else if (requestType.equals("ALIASSET")) {//设置别名
			QuickpayNicknameView.getInstance().text_smc_information.setVisibility(0);
			QuickpayNicknameView.getInstance().text_smc_information.setText("已向您" + ShowView.getPhoneNumber(mobile)
					+ "手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		} else if (requestType.equals("RECORDSQUERY")){//交易查询
			QuickpayQueryLoginView.getInstance().text_smc_information.setVisibility(0);
			QuickpayQueryLoginView.getInstance().text_smc_information.setText("已向您" + ShowView.getPhoneNumber(mobile)
					+ "手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		} else if (requestType.equals("BOCNETOPEN")) {//开通中银快付
			QuickpayOpenOneView.getInstance().text_smc_information.setVisibility(0);
			QuickpayOpenOneView.getInstance().text_smc_information.setText("已向您" + ShowView.getPhoneNumber(mobile)
					+ "手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		}
		// The hint labels are set before this call, not in its callback, which is empty.
		requestData(BASE_HTTP_URL, "post", requser, "sendReqForMessageCallback",
				"requestErrorCallback");
	}

	public void sendReqForMessageCallback(Object resultObj) {
	}

	/**
	 * EPaySmsMsgConfirm
	 * 验证短信验证码--开始验证
	 * 
	 * */
	// 验证手机验证码
	public void sendReqForOpenMessageSure() {
		// Builds its own confirm parameters with the BOCNETOPEN type and the code cached in
		// one_smc.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(EPAYSMSMSGCONFIRM);
		Map<String, String> map11 = new HashMap<String, String>();
		map11.put("epayTransType", "CPay");
		map11.put("sendSMSType", "BOCNETOPEN");
		map11.put("Smc", one_smc);
		body.setParams(map11);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(true, BASE_HTTP_URL, "post", requser, "sendReqForOpenMessageSureCallback",
				"requestErrorCallback");
	}

	/**
	 * A blank nickname, for example "  ", trims to "" and skips CPayNicknameVerify; otherwise the
	 * nickname is checked first. Both paths reach getOpenNonickToken through requestForToken.
	 */
	public void sendReqForOpenMessageSureCallback(Object resultObj) {//验证手机验证码回调
		if (one_nickname.trim().equals("") || one_nickname == null) {// 输入数据后，检验是否输入了别名
			/** 没有别名：不验证别名，直接跳转 */
			requestForToken("getOpenNonickToken", null);
		} else {
			sendReqForCheckNick();// 验证别名
		}
	}

	/**
	 * requestForToken callback for the close flow; it opens the first close screen.
	 */
	public void getCloseToken(Object obj) {
		getInstance().loadView(VIEW_QUICKPAY_CLOSE_ONE, null);
	}

	/**
	 * Sends the close screen's map as-is; the caller must supply every confirm key.
	 */
	public void sendReqForCloseMessageSure(Object obj) {
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(EPAYSMSMSGCONFIRM);
		Map<String, String> params = (Map<String, String>)obj;
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(true, BASE_HTTP_URL, "post", requser, "sendReqForCloseMessageSureCallback",
				"requestErrorCallback");
	}

	/**
	 * Once the SMS code is accepted, the flag is raised and the close submit follows, the same
	 * pattern as the hint and nickname flows.
	 */
	public void sendReqForCloseMessageSureCallback(Object resultObj) {// 验证短信验证码回调

		isQuickPayToken = true;
		sendReqForQuickCloseConfirm();
	}

	/**
	 * The close submit carries only the token held in DataCenter.
	 */
	public void sendReqForQuickCloseConfirm() {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(CPAYCLOSESUBMIT);// 设置方法
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		Map<String, String> params = new HashMap<String, String>();
		params.put(TOKEN, DataCenter.getInstance().getToken());
		body.setParams(params);

		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		re.setRequest(list);
		requestData(false, BASE_HTTP_URL, "post", re, "sendReqForQuickCloseConfirmCallback",
				"requestErrorCallback");
	}

	/**
	 * Whatever the first assignments, isLogin, isClose and isOpen all end false; the session is
	 * then logged out, and only after that is the close result screen loaded.
	 */
	public void sendReqForQuickCloseConfirmCallback(Object resultObj) {// 解绑成功回调
		QuickpayMainView.isClose = true;// 关闭后true
		QuickpayMainView.isOpen = false;
		QuickpayMainView.isLogin = false;
		// Pops the current view, hides the quit button and shows the version text again.
		Main.getInstance().popView();// 返回主页
		Main.getInstance().btn_quit.setVisibility(View.GONE);
		Main.getInstance().text_version.setVisibility(View.VISIBLE);
		QuickpayMainView.isLogin = false;
		QuickpayMainView.isClose = false;
		QuickpayMainView.isOpen = false;
		// 解绑后退出登录
		BaseControler.logout();
		getInstance().loadView(VIEW_QUICKPAY_CLOSE_TWO, null);
	}

	/**
	 * CPayNicknameVerify
	 * 验证别名
	 * */
	public void sendReqForCheckNick() {
		// Checks whether the nickname cached in one_nickname is free before the open flow
		// continues.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(CPAYNICKNAMEVERIFY);
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardNickname", one_nickname);
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(false, BASE_HTTP_URL, "post", requser, "sendReqForCheckNickCallback",
				"requestErrorCallback");
	}

	/**
	 * checkResult "Y" means the nickname is free and the token request follows; any other value
	 * stops the flow with a dialog.
	 */
	public void sendReqForCheckNickCallback(Object resultObj) {// 验证别名回调

		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> listBodys = res.getResponse();
		BiiResponseBody body = listBodys.get(0);
		Object result = body.getResult();
		String checkResult = (String)((Map<String, Object>)result).get("checkResult");
		if (checkResult.equals("Y")) {// 别名可用
			requestForToken("getOpenNonickToken", null);
		} else {// 别名已经存在，不可用
			// The loading dialog is closed here by hand because this path loads no view, and
			// loadView is what normally closes it.
			showHttpDialog(false);
			ShowView.showDialog("该支付卡别名已经存在！", Main.getInstance());
		}

	}

	/**
	 * requestForToken callback for the open flow; it asks for the random key and names
	 * getRandomNonick as the next step.
	 */
	public void getOpenNonickToken(Object obj) {
		// 获取随机因子

		sendRequesttForUernameLoginRandomKey("getRandomNonick", null);
	}

	/**
	 * The key is handed over after loadView, so it is set on the open-two view instance that has
	 * just been shown.
	 */
	public void getRandomNonick(Object obj) {// 获取随机因子回调
		getInstance().loadView(VIEW_QUICKPAY_OPEN_TWO, null);
		QuickpayOpenTwoView.getInstance().setRandomKeyForPassword(DataCenter.getInstance()
				.getmRandomKey());

	}

	// 开通卡，终于到最后一步
	public void sendReqForCriCardOpen(Map<String, Object> parm) {
		// Final open step; it adds the token, the cached hint (key equal to CPAYHINTINFO) and the
		// cached nickname into the caller's map before sending it.
		isQuickPayToken = true;
		Log.i("tag", one_message);
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(CPAYOPENSUBMIT);
		parm.put("token", DataCenter.getInstance().getToken());
		parm.put("cPayHintInfo", one_message);
		parm.put("cardNickname", one_nickname);
		body.setParams(parm);

		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(BASE_HTTP_URL, "post", requser, "sendReqForCriCardOpenCallback", "requestErrorCallback");
	}

	/**
	 * Marks the card as opened and copies the cached hint and nickname into the hint, nickname and
	 * close views so those screens show the new values, then shows the last open step.
	 */
	public void sendReqForCriCardOpenCallback(Object resultObj) {// 开通卡回调
		isQuickPayToken = true;
		QuickpayMainView.isOpen = true;
		QuickpayMainView.isClose = false;
		QuickpayMessageView.confirmNewHintMessage = one_message;
		QuickpayNicknameView.confirmNewNickname = one_nickname;
		QuickpayCloseView.newMessage = one_message;
		loadView(VIEW_QUICKPAY_OPEN_THREE, null);
	}

	/**
	 * EPaySmsMsgConfirm
	 * 修改备注：先验证手机交易码，然后提交备注
	 * 
	 * */

	public void sendReqForHintMessageSure() {
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(EPAYSMSMSGCONFIRM);
		Map<String, String> params = new HashMap<String, String>();
		params.put("epayTransType", "CPay");
		params.put("sendSMSType", "OBLIGATEUPDATE");
		params.put("Smc", fixMessage1_smc);
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(true, BASE_HTTP_URL, "post", requser, "sendReqForHintMessageSureCallback",
				"requestErrorCallback");
	}

	/**
	 * After the code is accepted, the hint submit follows, carrying the token.
	 */
	public void sendReqForHintMessageSureCallback(Object resultObj) {
		isQuickPayToken = true;
		sendReqForHintMessageConfirm();
	}

	/**
	 * Confirms the query SMS code using the query screen's map unchanged.
	 */
	public void sendReqForQuerySure(Map<String, Object> parm) {//交易查询
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(EPAYSMSMSGCONFIRM);
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setParams(parm);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(BASE_HTTP_URL, "post", requser, "sendReqForQuerySureCallback", "requestErrorCallback");
	}

	/**
	 * Marks the query module as logged in, so getQueryToken later skips the login screen, then
	 * fetches the server date before opening the query screen.
	 */
	public void sendReqForQuerySureCallback(Object resultObj) {//对查询的成功回调
		isQuickPayToken = true;
		QuickpayQueryLoginView.isQueryLogin = true; //查询模块已经登录
		httpSendPsnCommonQuerySystemDateTime();
	}
	/** 获取系统时间 
	 * <p>Title: httpSendPsnCommonQuerySystemDateTime</p>
	 */
	public void httpSendPsnCommonQuerySystemDateTime() {
		// Sends no parameters, only the conversation id.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setParams(null);
		body.setMethod(PSNCOMMONQUERYSYSTEMDATETIMEFORLOGINPRE);

		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(BASE_HTTP_URL, "post", requser, "httpSendPsnCommonQuerySystemDateTimeCallback",
				"requestErrorCallback");
	}
	@SuppressWarnings("unchecked")
	public void httpSendPsnCommonQuerySystemDateTimeCallback(Object resultObj) {
		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> list = res.getResponse();
		BiiResponseBody body = list.get(0);
		Object result = body.getResult();
		String systemDate = (String)((Map<String,Object>)result).get("dateTme");
		DataCenter.getInstance().setSystemDate(systemDate);
		Main.getInstance().popView();
		getInstance().loadView(VIEW_QUICKPAY_QUERY_MAIN, null);

	}

	public void sendReqForHintMessageConfirm() {
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(CPAYHINTINFOSUBMIT);// 设置方法
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		Map<String, String> params = new HashMap<String, String>();
		params.put(TOKEN, DataCenter.getInstance().getToken());
		params.put(CPAYHINTINFO, fixMessage1_message);
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(false, BASE_HTTP_URL, "post", requser, "sendReqForHintMessageConfirmCallback",
				"requestErrorCallback");
	}

	/**
	 * Shows the hint-change result step.
	 */
	public void sendReqForHintMessageConfirmCallback(Object resultObj) {
		getInstance().loadView(VIEW_QUICKPAY_FIX_MESSAGE_TWO, null);
	}

	/**
	 * requestForToken callback for the nickname flow; it opens the first nickname screen.
	 */
	public void getNikeNameToken(Object obj) {

		getInstance().loadView(VIEW_QUICKPAY_SET_NICKNAME_ONE, null);

	}
	/**
	 * requestForToken callback for the hint flow; it opens the first hint screen.
	 */
	public void getMessageToken(Object obj) {

		getInstance().loadView(VIEW_QUICKPAY_FIX_MESSAGE_ONE, null);

	}

	/**
	 * isQueryLogin is set by sendReqForQuerySureCallback and cleared on every card login, so the
	 * SMS login screen appears once per card login.
	 */
	public void getQueryToken(Object obj) {//进入交易查询的回调
		if(QuickpayQueryLoginView.isQueryLogin){// 如果查询模块已经登陆过就跳入到查询界面
			getInstance().loadView(VIEW_QUICKPAY_QUERY_MAIN, null);
		}else{
			getInstance().loadView(VIEW_QUICKPAY_QUERY_LOGIN, null);
		}

	}
	/**
	 * Sends the nickname cached in fixNickname1_nickname together with the token.
	 */
	public void sendReqForNewNickConfirm() {
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(CPAYNICKNAMESUBMIT);// 设置方法
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		Map<String, String> params = new HashMap<String, String>();
		params.put(TOKEN, DataCenter.getInstance().getToken());
		params.put("newNickname", fixNickname1_nickname);
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(false, BASE_HTTP_URL, "post", requser, "sendReqForNewNickConfirmCallback",
				"requestErrorCallback");

	}

	/**
	 * Shows the nickname-change result step.
	 */
	public void sendReqForNewNickConfirmCallback(Object resultObj) {
		getInstance().loadView(VIEW_QUICKPAY_SET_NICKNAME_TWO, null);
	}


	/**
	 * Confirms the SMS code for a nickname change with type ALIASSET and the code cached in
	 * fixNickname1_smc.
	 */
	public void sendReqForNewNickMessageSure() {//改别名--验证手机验证码
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(EPAYSMSMSGCONFIRM);
		Map<String, String> map11 = new HashMap<String, String>();
		map11.put("epayTransType", "CPay");
		map11.put("sendSMSType", "ALIASSET");
		map11.put("Smc", fixNickname1_smc);
		body.setParams(map11);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(true, BASE_HTTP_URL, "post", requser, "sendReqForNewNickMessageSureCallback",
				"requestErrorCallback");
	}

	/**
	 * After the code is accepted, the nickname submit follows.
	 */
	public void sendReqForNewNickMessageSureCallback(Object resultObj) {
		isQuickPayToken = true;
		sendReqForNewNickConfirm();
	}
	
	
	/** tips to 交易查询
	 * <p>Title: httpSendCPayTransQuerySubmit</p>
	 */
	public void httpSendCPayTransQuerySubmit(Map<String, Object> parm) {//查询发送方法
		// Sends the query screen's filter map as-is under CPayTransQuerySubmit.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setParams(parm);
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(CPAYTRANSQUERYSUBMIT);

		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);

		requestData(BASE_HTTP_URL, "post", requser, "httpSendCPayTransQuerySubmitCallback",
				"requestErrorCallback");
	}

	/**
	 * Stores the result and its conversation id, then fills the query list in the view already
	 * shown, without switching views.
	 */
	public void httpSendCPayTransQuerySubmitCallback(Object resultObj) {//查询成功的回调
		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> list = res.getResponse();
		BiiResponseBody body = list.get(0);
		Object result = body.getResult();
		DataCenter.getInstance().setmCPayTransQuerySubmit(result);
		setConversationID(result);
		QuickpayQueryView quickpayQueryView = QuickpayQueryView.getInstance();
		quickpayQueryView.fillData2ListView(result);
	}
	/** tips to 详细查询
	 * <p>Title: httpSendCPayQueryDetailSubmit</p>
	 * @param parm
	 */
	public void httpSendCPayQueryDetailSubmit(Map<String, Object> parm) {//查询详情发送方法
		// Sends the chosen record's map as-is under CPayDetailQuerySubmit.
		BiiHeader header = new BiiHeader();
		BiiRequest requser = new BiiRequest();
		requser.setHeader(header);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setParams(parm);
		body.setMethod(CPAYDETAILQUERYSUBMIT);

		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		requser.setRequest(list);
		requestData(BASE_HTTP_URL, "post", requser, "httpSendCPayQueryDetailSubmitCallback",
				"requestErrorCallback");

	}

	/**
	 * Stores the detail result before loading the detail view, so the view can read it from
	 * DataCenter.
	 */
	public void httpSendCPayQueryDetailSubmitCallback(Object resultObj) {//查询详情成功的回调
		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> list = res.getResponse();
		BiiResponseBody body = list.get(0);
		Object result = body.getResult();
		DataCenter.getInstance().setmCPayDetailQuerySubmit(result);
		getInstance().loadView(VIEW_QUICKPAY_QUERY_DETAIL, null);
	}

	/** 判断输入的是否是数字 以此区别别名和卡号登陆
	 * <p>Title: isNumberic</p>
	 * @param str
	 */
	public static boolean isNumberic(String str) {
		// Scans from the last character and stops at the first non-digit. Example: "62a1" checks
		// '1' (digit), then 'a', and returns false. An empty string never enters the loop and
		// returns true; str must not be null. Character.isDigit also accepts Unicode digits
		// outside 0 to 9.
		char[] chars = str.toCharArray();
		boolean isInt = true;
		int sz = chars.length;

		for (int i = sz; --i >= 0;) {
			isInt = isInt && Character.isDigit(chars[i]);

			if (!isInt) {
				break;
			}
		}
		return isInt;
	}

	@Override
	public void onKeyDownBack(Button btn) {


	}
	/**
	 * 请求登录接口获取ConversationID
	 */
	public void requestCon() {
		// Requests a conversation id and names loginPreCallBack as the next step.
		requestConversationIDLoginPre("loginPreCallBack");
	}

	public void loginPreCallBack(Object resultObj) {
		// The index passed as data does not reach the login view, because the login case of
		// loadView passes null.
		getInstance().loadView(VIEW_QUICKPAY_LOGIN, QuickpayMainView.index);
	}

}
