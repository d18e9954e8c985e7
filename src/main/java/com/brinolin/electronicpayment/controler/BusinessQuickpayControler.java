/*
 * Drives the quick-pay screens of the merchant client through one shared controller object. View
 * tags passed to loadView pick a page from BusinessQuickpaySubmit or BusinessQuickpayOpen and show
 * it in BusinessClientActivity, while action tags passed to responseOnclick start server requests.
 * Each request is a BiiRequest holding one BiiRequestBody with the DataCenter conversation id, and
 * requestData is given the name of the method that receives the response. Callbacks read the first
 * response body, store results in DataCenter or businessResult, then chain to the next request or
 * load the next page, often through a token request followed by a random-key request. The last
 * page of each flow starts a ten-second timer that logs out and returns to the merchant unless the
 * complete button was clicked.
 */
package com.brinolin.electronicpayment.controler;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.quickpay.BusinessQuickpayOpen;
import com.brinolin.electronicpayment.view.business.quickpay.BusinessQuickpaySubmit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessQuickpayControler extends BaseControler {

	/**
	 * Created by getInstance on first use; the same object serves both the open and the submit
	 * flow, so businessResult and openOneHintMessage carry over between steps.
	 */
	public static BusinessQuickpayControler instance;
	//快捷支付开通
	public static final int VIEW_BUSINESS_QUICKPAY_OPEN_ONE = 0;	//第一步
	/**
	 * View tags for loadView; callbacks often pass the raw numbers, e.g. loadView(10, null) is
	 * SUBMIT_ONE and loadView(2, null) is OPEN_THREE, so changing a value here also means changing
	 * those calls.
	 */
	public static final int VIEW_BUSINESS_QUICKPAY_OPEN_TWO = 1;	//第二步
	public static final int VIEW_BUSINESS_QUICKPAY_OPEN_THREE = 2;//最后一步
	public static final int VIEW_BUSINESS_QUICKPAY_OPEN_ONE_PROTOCOL = 3;//协议页面
	public static final int VIEW_BUSINESS_QUICKPAY_OPEN_ONE_LAST = 65;//第一步点击开通返回到平台页面
	//快捷支付-支付
	public static final int VIEW_BUSINESS_QUICKPAY_SUBMIT_ONE = 10;	//第一步
	public static final int VIEW_BUSINESS_QUICKPAY_SUBMIT_TWO = 11;	//第二步
	
	//商户开通
	public static final int HTTP_BUSINESS_QUICKPAY_OPEN_ONE_GETSMC = 103; //第一步获取短信验证码
	/**
	 * Action tags for responseOnclick, numbered apart from the view tags; each one selects a
	 * single request or step in that switch.
	 */
	public static final int HTTP_BUSINESS_QUICKPAY_OPEN_ONE_FIRST = 104; //跳到第一步界面
	public static final int HTTP_BUSINESS_QUICKPAY_OPEN_ONE_NEXT = 105; //点击第一步下一步
	public static final int HTTP_BUSINESS_QUICKPAY_OPEN_TWO_CONFIRM = 106; //点击确认提交
	
	//商户提交
	public static final int HTTP_BUSINESS_QUICKPAY_SUBMIT_TOKEN = 100; //获取Token
	public static final int HTTP_BUSINESS_QUICKPAY_SUBMIT_ONE_GETSMC = 101; //获取短信验证码
	public static final int HTTP_BUSINESS_QUICKPAY_SUBMIT_ONE_NEX = 102; //点击第一步下一步
	
	/**
	 * Returns to the merchant app by handing businessResult to stopPay; also fired by the
	 * ten-second timer in go2BusinessClientPre.
	 */
	public static final int HTTP_BUSINESS_QUICKPAY_GOTO_BUSINESS = 107;
	
	//获取分期信息
	public static final int HTTP_BUSINESS_QUICKPAY_AMORIZATION_SERVICECHARGE = 108; //获取实时分期手续费
	public static final int HTTP_BUSINESS_QUICKPAY_AMORIZATION_INFO = 109;
	
	//接口名称
	public static String CPAYINSTALLMENTSTRAIL = "CpayInstallmentsTrail";//实时分期手续费试算
	/**
	 * Server method names, set on each request body through setMethod.
	 */
	public static String PSNGETINSTALLMENTSINFO = "PsnGetInstallmentsInfo";//最小还款额度
	public static String CPAYGETTOKENMOBILECODE = "CpayGetTokenMobileCode";//商户提交获取短信验证码
	public static String GETQOTPMOBILECODE = "GetQotpMobileCode";//商户开通获取短信验证码
	public static String CPAYORDERSUBMIT = "CpayOrderSubmit";//提交订单
	public static String VERUFTQITONIBUKECIDE = "VerifyQotpMobileCode";//第一步点击提交
	public static String CPAYFIRSTORDERSUBMIT = "CpayFirstOrderSubmit";//第二步点击提交
	/**
	 * Parameter key under which the DataCenter token is sent with the installment trial and both
	 * order submit requests.
	 */
	public static String TOKEN = "token";
	
	/**
	 * Result of the last successful CpayOrderSubmit or CpayFirstOrderSubmit; it is serialized to
	 * JSON for stopPay and stays null until one of them succeeds.
	 */
	public Object businessResult;
	
	/**
	 * Hint text from the open step-one form; it is stripped from the verify request and put back
	 * into the CpayFirstOrderSubmit params, so OPEN_ONE_NEXT must run before OPEN_TWO_CONFIRM or
	 * the hint sent is null.
	 */
	private  String openOneHintMessage;
	
	private BusinessQuickpayControler() {}

	/**
	 * Creates the controller lazily on the first call and returns the same object on every later
	 * call.
	 */
	public static BusinessQuickpayControler getInstance() {

		if (instance == null) {
			instance = new BusinessQuickpayControler();
		}
		return instance;
	}
	
	@Override
	public void getData(int viewTag, Object responseObj) {
	}
	
	@Override
	public void responseUIChange(View v) {
	}
	
	/**
	 * Last page view built by loadView; a page tag missing from the switch leaves it unchanged, so
	 * the previous view is shown again.
	 */
	private View v = null;
	@Override
	public void loadView(int page,Object obj) {
		// Marks the controller as serving the merchant client before switching pages; OPEN_TWO,
		// OPEN_THREE and PROTOCOL pass the literals 1, 2 and 3, which equal their tag values, so
		// every case forwards the same number it received.
		isBusinessClient = true;
		switch (page) {
		//商户提交获短信验证码
		case VIEW_BUSINESS_QUICKPAY_SUBMIT_ONE:
			v = BusinessQuickpaySubmit.getInstance().loadView(page);
			break;
		case VIEW_BUSINESS_QUICKPAY_SUBMIT_TWO:
			v = BusinessQuickpaySubmit.getInstance().loadView(page);
			break;
		case VIEW_BUSINESS_QUICKPAY_OPEN_ONE:
			v = BusinessQuickpayOpen.getInstance().loadView(page);
			break;

		case VIEW_BUSINESS_QUICKPAY_OPEN_TWO:
			v = BusinessQuickpayOpen.getInstance().loadView(1);
			break;
		//添加协议View
		case VIEW_BUSINESS_QUICKPAY_OPEN_ONE_PROTOCOL:
			v = BusinessQuickpayOpen.getInstance().loadView(3);
			break;

		case VIEW_BUSINESS_QUICKPAY_OPEN_THREE:
			v = BusinessQuickpayOpen.getInstance().loadView(2);
			break;
		case VIEW_BUSINESS_QUICKPAY_OPEN_ONE_LAST:
			v = BusinessQuickpayOpen.getInstance().loadView(page);
			break;
		default:
			break;
		}
		// 去掉加载框
		showHttpDialog(false);
		// The activity is read again from DataCenter and the view is shown before
		// go2BusinessClientPre checks whether this page needs the auto-return timer.
		act = DataCenter.getInstance().getAct();
		BusinessClientActivity.getInstance().setView(v);
		go2BusinessClientPre(page);
	}
	
	@Override
	public void responseOnclick(int viewTag, Object obj) {
		// obj is cast to a parameter map only when present; the OPEN_ONE_NEXT, OPEN_TWO_CONFIRM
		// and SUBMIT_ONE_NEX cases use the map directly, so they need a non-null map from the
		// view.
		Map<String,Object> map=null;
		if(obj!=null){
			map= (Map<String,Object>)obj;
		}
		isBusinessClient = true;
		switch (viewTag) {
		//获取Token
		case HTTP_BUSINESS_QUICKPAY_SUBMIT_TOKEN:
			// Starts the submit flow: a token, then the random key, then either the installment
			// query or the submit page, as decided in quickPayLoginRandomKeyCallback.
			requestForToken("quickPayTokenCallback",null, true);
			break;
		//商户提交获取短信验证码
		case HTTP_BUSINESS_QUICKPAY_SUBMIT_ONE_GETSMC:
			httpSendCpayGetTokenMobileCode();
			break;
		//点击下一步
		case HTTP_BUSINESS_QUICKPAY_SUBMIT_ONE_NEX:
			isQuickPayToken = true;
			getTokenCallbackForNormalConfirm(map);
			break;
		//商户开通第一步获得短信验证码
		case HTTP_BUSINESS_QUICKPAY_OPEN_ONE_GETSMC:
			httpSendGetQotpMobileCode(map);
			break;
		case HTTP_BUSINESS_QUICKPAY_OPEN_ONE_FIRST:
			// Starts the open flow: a token, then the random key, then page OPEN_ONE.
			requestForToken("quickpayOpenFirstTokenCallback", null, true);
			break;
		case HTTP_BUSINESS_QUICKPAY_OPEN_ONE_NEXT:
			// Saved here because httpSendVerifyQotpMobileCode removes the hint key from this same
			// map.
			openOneHintMessage=(String)map.get(BusinessQuickpayOpen.CPAYHINTINFO);
			httpSendVerifyQotpMobileCode(map);
			break;
		case HTTP_BUSINESS_QUICKPAY_OPEN_TWO_CONFIRM:
			isQuickPayToken = true;
			httpQuickpayFirstOrderSubmit(map);
			
			break;
			//退出客户端
		case HTTP_BUSINESS_QUICKPAY_GOTO_BUSINESS:
			// fastjson turns a null businessResult into the text "null", so leaving before any
			// submit succeeds still calls stopPay.
			BusinessClientActivity.getInstance().stopPay(JSON.toJSONString(businessResult));
			break;
			//商户提交实际手续费
		case HTTP_BUSINESS_QUICKPAY_AMORIZATION_SERVICECHARGE:
			installmentsTrailForTokenPre();
			
			break;
			
		case HTTP_BUSINESS_QUICKPAY_AMORIZATION_INFO:
			//申请额度查询
			httpSendPsnGetInstallmentsInfo();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 获取token 设置回调
	 */
	private void installmentsTrailForTokenPre() {
		// The trial request itself is the token callback, and it reads the token from DataCenter
		// when it builds its params.
		requestForToken("httpSendCpayInstallmentsTrail", null, true);
	}

	

	/**
	 * 申请额度查询
	 * */
	private void httpSendPsnGetInstallmentsInfo() {
		// Sends PsnGetInstallmentsInfo with no params; its callback decides which page comes next.
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);
		
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(PSNGETINSTALLMENTSINFO);
		body.setParams(null);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		
		requestData(BASE_HTTP_URL, "post", biiRequest, "httpSendPsnGetInstallmentsInfoCallBack", "requestErrorCallback");
	}
	
	/**
	 * Stores minOrderAmt from the first response body, then checks resultFlag in the stored
	 * cpayOrderLogin result: "1" loads SUBMIT_ONE (10), any other value loads OPEN_TWO (1); the
	 * random key is set on the page after it is loaded.
	 */
	public void httpSendPsnGetInstallmentsInfoCallBack(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		BiiResponseBody biiResponseBody = (BiiResponseBody)biiResponse.getResponse().get(0);
		
		Map<String, String> result = (Map<String,String>)biiResponseBody.getResult();
		DataCenter.getInstance().setMinOrderAmt(result.get("minOrderAmt"));
		
		// 判断登录接口中返回的结果，cpayOrderLogin
		if(((Map<String, Object>)DataCenter.getInstance().getmCpayOrderLogin()).get("resultFlag").equals("1")){
			loadView(10, null);
			BusinessQuickpaySubmit.getInstance().setRandomKeyForMsg(DataCenter.getInstance().getmRandomKey());
		}else{
			loadView(1, null);
			BusinessQuickpayOpen.getInstance().setRandomKeyForMsg(DataCenter.getInstance().getmRandomKey());
		}
	}
	
	/**
	 * 查询实际还款手续费信息
	 */
	public void httpSendCpayInstallmentsTrail(Object object){
		// The period count is rewritten to at least two digits, e.g. "6" parses to 6.0 and formats
		// as "06" while "12" stays "12"; a null or non-numeric count makes parseDouble throw.
		Map<String, Object> params = new HashMap<String,Object>();
		String numberOfPeriods = DataCenter.getInstance().getNumberOfPeriods();
		DecimalFormat df = new DecimalFormat("00");
		Double numberOfPeriodsDouble = Double.parseDouble(numberOfPeriods);
		String numberOfPeriodsString= df.format(numberOfPeriodsDouble);
		params.put("numberOfPeriods", numberOfPeriodsString);
		params.put("installmentAmount", DataCenter.getInstance().getMoneyOfPeriods());
		params.put(TOKEN, DataCenter.getInstance().getToken());
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);
		
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(CPAYINSTALLMENTSTRAIL);
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		
		requestData(BASE_HTTP_URL, "post", biiRequest, "httpSendCpayInstallmentsTrailCallBack", "requestErrorCallback");
	}
	
	/**
	 * Saves the fee trial map in DataCenter, then refreshes the submit page when resultFlag is "1"
	 * and the open page otherwise, matching the page choice made in
	 * httpSendPsnGetInstallmentsInfoCallBack.
	 */
	public void httpSendCpayInstallmentsTrailCallBack(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		BiiResponseBody biiResponseBody = (BiiResponseBody)biiResponse.getResponse().get(0);
		//获取手续费
		Map<String, String> result = (Map<String,String>)biiResponseBody.getResult();
		
		DataCenter.getInstance().setAmorization_info(result);
		
		// 判断登录接口中返回的结果，cpayOrderLogin
		if(((Map<String, Object>)DataCenter.getInstance().getmCpayOrderLogin()).get("resultFlag").equals("1")){
			BusinessQuickpaySubmit.getInstance().showInstallmentsTrail();
		}else{
			BusinessQuickpayOpen.getInstance().showInstallmentsTrail();
		}
	}
	
	/**
	 * 商户提交获取Token回调
	 * @param resultObject
	 */
	public void quickPayTokenCallback(Object resultObject) {
		// The token step is done; the random key is fetched next and its callback picks the submit
		// page.
		sendRequesttForUernameLoginRandomKey("quickPayLoginRandomKeyCallback",null, false);

		
	}
	
	/**
	 * 根据卡类型跳转页面
	 */
	public void quickPayLoginRandomKeyCallback(Object resultObject) {
		//卡类型不是119时先查询分期信息
		if(!((Map<String,Object>)DataCenter.getInstance().getmCpayOrderLogin()).get("cardType").toString().equals("119")){
			// cardType is compared through toString, so any card type other than "119" first
			// queries installment info, whose callback loads the page; "119" goes straight to
			// SUBMIT_ONE.
			responseOnclick(HTTP_BUSINESS_QUICKPAY_AMORIZATION_INFO,null);
		}else{
			loadView(10, null);
			BusinessQuickpaySubmit.getInstance().setRandomKeyForMsg(DataCenter.getInstance().getmRandomKey());
		}
	}
	
	
	/**
	 * 快捷开通第一步获取TOKEN回调
	 * @param resultObject
	 */
	public void quickpayOpenFirstTokenCallback(Object resultObject){
		// Second link of the open step-one chain after the token: the random key is fetched, then
		// quickpayOpenFirstRandomKeyCallback loads OPEN_ONE.
		sendRequesttForUernameLoginRandomKey("quickpayOpenFirstRandomKeyCallback", null, false);
	}
	
	/**
	 * 快捷开通第一步LOGIN回调
	 * @param resultObja
	 */
	public void quickpayOpenFirstRandomKeyCallback(Object resultObja){
		// The page is loaded before the random key is set on it, the same order every page change
		// in this class uses.
		loadView(0, null);
		BusinessQuickpayOpen.getInstance().setRandomKeyForMsg(DataCenter.getInstance().getmRandomKey());
	}
	
	/**
	 * 快捷开通第二步获取Token回调
	 * @param resultObject
	 */
	public void quickpayOpenGetTokenCallback(Object resultObject){
		
		// Reached after the SMS code is verified: a fresh token, then the random key, then
		// quickpayOpenRandomKeyCallback picks the next page.
		sendRequesttForUernameLoginRandomKey("quickpayOpenRandomKeyCallback", null, false);
	}
	
	/**
	 * 快捷开通第二步LOGIN回调
	 * @param resultObja
	 */
	public void quickpayOpenRandomKeyCallback(Object resultObja){
		//卡类型不是119时先查询分期信息
		if(!((Map<String,Object>)DataCenter.getInstance().getmCpayOrderLogin()).get("cardType").equals("119")){
			// Unlike quickPayLoginRandomKeyCallback, cardType is compared without toString, so
			// only a String "119" skips the installment query; in every other case the query's
			// callback loads the page.
			responseOnclick(HTTP_BUSINESS_QUICKPAY_AMORIZATION_INFO,null);
		}else{
			loadView(1, null);
			BusinessQuickpayOpen.getInstance().setRandomKeyForMsg(DataCenter.getInstance().getmRandomKey());
			
		}
		
	}
	
	
	/**
	 * 接口CpayGetTokenMobileCode 商户提交获取短信验证码
	 */
	private void httpSendCpayGetTokenMobileCode(){
		// The SMS notice is built from the stored mobileNumber and shown on the submit page before
		// the request is sent, so it appears even when the request then fails.
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);
		
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(CPAYGETTOKENMOBILECODE);
		body.setParams(null);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		//显示短信发送提示
		String temp=(String)((Map<String,Object>) DataCenter.getInstance().getmCpayOrderLogin()).get("mobileNumber");
		BusinessQuickpaySubmit.getInstance().text_smc_information.setVisibility(View.VISIBLE);
		BusinessQuickpaySubmit.getInstance().text_smc_information.setText("已向您"+ShowView.getPhoneNumber(temp)+"手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		
		requestData(BASE_HTTP_URL, "post", biiRequest, "httpSendCpayGetTokenMobileCodeCallback", "requestErrorCallback");
		
	}
	
	/**
	 * Only the first response body is read; its result goes to setConversationID and no page
	 * changes, so the user stays on the code-entry step.
	 */
	public void httpSendCpayGetTokenMobileCodeCallback(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		BiiResponseBody  biiResponseBody= (BiiResponseBody) biiResponse.getResponse().get(0);
		Object result = biiResponseBody.getResult();
		setConversationID(result);
	}
	
	/**
	 * 接口名CpayOrderSubmit 提交订单
	 */
	private void getTokenCallbackForNormalConfirm(
			Map<String, Object> params) {
		// Adds the token plus MerchantNo and OrderNo from the pre-login result to the view's
		// params; the ""+ concatenation turns a missing key into the text "null".
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);

		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(CPAYORDERSUBMIT);
		params.put(TOKEN, DataCenter.getInstance().getToken());

		//添加预交易的 MerchantNo OrderNo 值
		Map<String , Object> mm = (Map<String, Object>)DataCenter.getInstance().getmEpayOrderPreLogin();
		params.put("MerchantNo" , ""+mm.get("MerchantNo"));
		params.put("OrderNo" , ""+mm.get("OrderNo"));
	
		// 判断是不是分期交易
		if (!DataCenter.getInstance().isFenQiOrder()) {
			// 不是分期。将参数设置为0
			params.put("isInstallment", "0");
			params.put("numberOfPeriods", "0");
			params.put("planFirstAmount", "0");
			params.put("installmentAmount", "0");
		} else {
			//是分期交易，判断是那种分期交易。
			//商户分期
			if("0".equals(DataCenter.getInstance().PlanPayFlag)){
				//发送字符串
				DecimalFormat df = new DecimalFormat("00");  
				// Merchant installment: the period count comes from PlanNumber in the pre-login
				// result, padded to two digits, e.g. "3" becomes "03"; isInstallment is "2" and
				// both amounts are "0".
				String numberOfPeriods = (String)((Map<String , Object >)DataCenter.getInstance().getmEpayOrderPreLogin()).get("PlanNumber");
				Double tDouble=Double.parseDouble(numberOfPeriods);//format 返回的是字符串  
				String temString = df.format(tDouble);
				
				
				params.put("numberOfPeriods", temString);
				
				params.put("isInstallment", "2");
				params.put("planFirstAmount", "0");
				params.put("installmentAmount", "0");
				
			}
			//卡分期
			if("0".equals(DataCenter.getInstance().cardPlanPayFlag)){
				//卡分期,添加多余参数
				params.put("isInstallment", "1");
				// Card installment is checked after the merchant block, so when both flags are "0"
				// its isInstallment, period and amount values replace the merchant ones; if
				// neither flag is "0", no installment keys are sent.
				params.put("planFirstAmount", DataCenter.getInstance().getFirstRefundAmount());
				DecimalFormat df = new DecimalFormat("00");  
				
				String numberOfPeriods = DataCenter.getInstance().getNumberOfPeriods();
				
				Double tDouble=Double.parseDouble(numberOfPeriods);//format 返回的是字符串  
				String temString = df.format(tDouble);
				params.put("numberOfPeriods", temString);
				params.put("installmentAmount", DataCenter.getInstance().getMoneyOfPeriods());
			}
		}
		
		
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		
		requestData(BASE_HTTP_URL, "post", biiRequest, "getTokenCallbackForNormalConfirmCallback", "requestErrorCallback");

	}
	
	/**
	 * Keeps the submit result in businessResult and DataCenter, then loads SUBMIT_TWO (11), which
	 * starts the ten-second return timer.
	 */
	public void getTokenCallbackForNormalConfirmCallback(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		BiiResponseBody  biiResponseBody= (BiiResponseBody) biiResponse.getResponse().get(0);
		businessResult = (Object) biiResponseBody.getResult();
		Map<String,String> result = (Map<String,String>)businessResult;
		DataCenter.getInstance().setmCpayOrderSubmit(businessResult);
		loadView(11, null);
	}
	
	/**
	 * 商户开通获取短信验证码
	 * 
	 * @param obj
	 */
	public void httpSendGetQotpMobileCode(Object obj){
		// Sends the view's params unchanged as GetQotpMobileCode and shows the same SMS notice as
		// the submit flow, here on the open page.
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);

		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		
		body.setParams((Map<String,Object>)obj);
		body.setMethod(GETQOTPMOBILECODE);
		
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		//显示短信发送提示
		String temp=(String)((Map<String,Object>) DataCenter.getInstance().getmCpayOrderLogin()).get("mobileNumber");
		BusinessQuickpayOpen.getInstance().text_smc_information.setVisibility(View.VISIBLE);
		BusinessQuickpayOpen.getInstance().text_smc_information.setText("已向您"+ShowView.getPhoneNumber(temp)+"手机发送手机交易码，若60秒内未收到短信，请点击重新获取。");
		
		requestData(BASE_HTTP_URL, "post", biiRequest, "httpSendGetQotpMobileCodeCallback", "requestErrorCallback");
	}
	
	/**
	 * Handled like httpSendCpayGetTokenMobileCodeCallback: the result only updates the
	 * conversation id.
	 */
	public void httpSendGetQotpMobileCodeCallback(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		BiiResponseBody  biiResponseBody= (BiiResponseBody) biiResponse.getResponse().get(0);
		Object result = biiResponseBody.getResult();
		setConversationID(result);
	}
	
	/**
	 * 第一步“下一步”
	 */
	public void httpSendVerifyQotpMobileCode(Map<String, Object> params){
		// Strips the hint key so it is not sent with the verify request; responseOnclick has
		// already saved it in openOneHintMessage.
		params.remove(BusinessQuickpayOpen.CPAYHINTINFO);
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);

		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		
		body.setMethod(VERUFTQITONIBUKECIDE);
		body.setParams(params);
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		
		requestData(true, BASE_HTTP_URL, "post", biiRequest, "httpSendVerifyQotpMobileCodeCallback", "requestErrorCallback");
	}
	
	
	/**
	 * The conversation id is updated from the verify result before a new token is requested, and
	 * that chain ends in quickpayOpenRandomKeyCallback.
	 */
	public void httpSendVerifyQotpMobileCodeCallback(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		List<BiiResponseBody> temp = biiResponse.getResponse();
		BiiResponseBody  biiResponseBody= temp.get(0);
		Object result = biiResponseBody.getResult();
		//得到ConversationID
		setConversationID(result);
		requestForToken("quickpayOpenGetTokenCallback",null, false);
		
	}
	
	/**
	 *  开通第二步“提交”
	 */
	public void httpQuickpayFirstOrderSubmit(Map<String, Object> params){
		// Builds CpayFirstOrderSubmit with the same merchant, order and installment rules as
		// getTokenCallbackForNormalConfirm, plus the hint from step one.
		BiiHeader header = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(header);
		
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		
		body.setMethod(CPAYFIRSTORDERSUBMIT);
		//将第一步的提示信息传给后台
		params.put(BusinessQuickpayOpen.CPAYHINTINFO, openOneHintMessage);
		params.put(TOKEN, DataCenter.getInstance().getToken());
		
		//添加预交易的 MerchantNo OrderNo 值
		Map<String , Object> mm = (Map<String, Object>)DataCenter.getInstance().getmEpayOrderPreLogin();
		params.put("MerchantNo" , ""+mm.get("MerchantNo"));
		params.put("OrderNo" , ""+mm.get("OrderNo"));
	
		// 判断是不是分期交易
		if (!DataCenter.getInstance().isFenQiOrder()) {
			// 不是分期。将参数设置为0
			params.put("isInstallment", "0");
			params.put("numberOfPeriods", "0");
			params.put("planFirstAmount", "0");
			params.put("installmentAmount", "0");
		} else {
			//是分期交易，判断是那种分期交易。
			//商户分期
			if("0".equals(DataCenter.getInstance().PlanPayFlag)){
				//发送字符串
				DecimalFormat df = new DecimalFormat("00");  
				
				String numberOfPeriods = (String)((Map<String , Object >)DataCenter.getInstance().getmEpayOrderPreLogin()).get("PlanNumber");
				Double tDouble=Double.parseDouble(numberOfPeriods);//format 返回的是字符串  
				String temString = df.format(tDouble);
				
				params.put("numberOfPeriods", temString);
				
				params.put("isInstallment", "2");
				params.put("planFirstAmount", "0");
				params.put("installmentAmount", "0");
				
			}
			//卡分期
			if("0".equals(DataCenter.getInstance().cardPlanPayFlag)){
				//卡分期,添加多余参数
				params.put("isInstallment", "1");
				// As in the submit flow, card installment is checked second and overrides the
				// merchant values when both flags are "0".
				params.put("planFirstAmount", DataCenter.getInstance().getFirstRefundAmount());
				
				
				
				DecimalFormat df = new DecimalFormat("00");  
				
				String numberOfPeriods = DataCenter.getInstance().getNumberOfPeriods();
				
				Double tDouble=Double.parseDouble(numberOfPeriods);//format 返回的是字符串  
				String temString = df.format(tDouble);
				params.put("numberOfPeriods", temString);
				params.put("installmentAmount", DataCenter.getInstance().getMoneyOfPeriods());
			}
			
		}
		
		body.setParams(params);
		
		List<BiiRequestBody> list = new ArrayList<BiiRequestBody>();
		list.add(body);
		biiRequest.setRequest(list);
		
		requestData(BASE_HTTP_URL, "post", biiRequest, "getTokenCallbackForConfirmCallback", "requestErrorCallback");
	}
	
	
	/**
	 * Saves the first-order result and loads OPEN_THREE (2), which starts the return timer.
	 */
	public void getTokenCallbackForConfirmCallback(Object resultObj){
		BiiResponse biiResponse = (BiiResponse)resultObj;
		BiiResponseBody  biiResponseBody= (BiiResponseBody) biiResponse.getResponse().get(0);
		businessResult = (Object) biiResponseBody.getResult();
		Map<String , Object> temp = (Map<String, Object>)businessResult;
		
		DataCenter.getInstance().setmCpayFirstOrderSubmit(businessResult);
		loadView(2, null);
	}
	
	/**
	 * Only OPEN_THREE and SUBMIT_TWO start a thread; it sleeps 10000 ms, calls logout, and returns
	 * to the merchant unless that page's complete button was clicked in the meantime; any other
	 * tag does nothing.
	 */
	public void go2BusinessClientPre(final int viewTag){
		// 开启线程应答商户并关闭BillApp
				switch (viewTag) {
				case VIEW_BUSINESS_QUICKPAY_OPEN_THREE :
					Thread d = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(10000);
								logout();
								if(!BusinessQuickpayOpen.getInstance().isClickCompleteButton){
									responseOnclick(BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_GOTO_BUSINESS,null);
								}
							} catch (InterruptedException e) {
								// An interrupted sleep skips both the logout and the return to the
								// merchant.
								e.printStackTrace();
							}
						}
					});
					d.start();	
					break;
				case VIEW_BUSINESS_QUICKPAY_SUBMIT_TWO:
					Thread s = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(10000);
								logout();
								if(!BusinessQuickpaySubmit.getInstance().isClickCompleteButton){
									responseOnclick(BusinessQuickpayControler.HTTP_BUSINESS_QUICKPAY_GOTO_BUSINESS,null);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
							
						}
					});
					s.start();
				}
	}

	
	/**
	 * Sets the same merchant-client flag that loadView and responseOnclick already set on each
	 * call.
	 */
	public void setBusinessStatusTrue(){
		isBusinessClient = true;
	}
}
