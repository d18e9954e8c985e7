/*
 * Drives the online bank payment screens of the business client by sending requests to the server
 * and choosing the view to show from the replies. getData starts each step. The first step asks
 * for security factors, then sends an order confirmation built from the pre-login order data, then
 * fetches a random key and a token before loadView shows the confirm screen with the stored
 * confirmation result. The second step submits the order and stores the reply in businessResult,
 * which loadView shows and which is later handed back as JSON when control returns to the business
 * client. Each reply reaches a public callback whose name is passed as a string to requestData or
 * requestForToken, so those names must stay in step with the strings.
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
import com.brinolin.electronicpayment.view.business.online.OnlinePay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessOnlinePayControler extends BaseControler {
	
	public static final String BPAYINSTALLMENTSTRAIL = "BpayInstallmentsTrail";
	
	public final String mEPAYLOGOUT = "EpayLogout";
	
	//网银支付
	public static final int NETPAY_NEXTSTEP_ONE = 12;
	public static final int NETPAY_NEXTSTEP_TWO = 13;
	public static final int NETPAY_NEXTSTEP_THREE = 14;
	
	//业务回调
	public static final int GOTOBUSINESSCLIENT = 15;
	
	//电子支付退出
	public static final int EPAYLOGOUT = 16;
	
	public static final int ONLINE_AMORIZATION_INFO = 17;
	
	public static final int ONLINE_AMORIZATION_SERVICECHARGE = 18;
	
	/**
	 * Account chosen at the first step; it is kept here because the later submit request reads it
	 * again, so the submit relies on step one having run on this instance.
	 */
	private String accountId = "";
	
	/**
	 * Result of the order submit; it stays null until the submit callback runs, and getData with
	 * GOTOBUSINESSCLIENT serializes whatever is here with fastjson.
	 */
	public Object businessResult = null;
	
	private static BaseControler mSelf=null;
	/**
	 * Lazily creates one shared controller; every caller gets the same instance, so accountId and
	 * the stored results carry across screens.
	 */
	public static BusinessOnlinePayControler getInstanse(){
		if(mSelf==null){
			mSelf=new BusinessOnlinePayControler();
		}
		return (BusinessOnlinePayControler)mSelf;
	}
	
	
	@Override
	public void responseUIChange(View s) {
		
	}
	
	@Override
	public void loadView(int state, Object model){
		isBusinessClient = true;
		View v = null;
		// Step two ignores the model argument and uses the confirmation result saved by the
		// confirm-type callback; an unknown state leaves v null, and null is passed to setView.
		switch (state) {
		case NETPAY_NEXTSTEP_ONE:
			v = OnlinePay.getInstance().loadView(model);
			break;
		case NETPAY_NEXTSTEP_TWO:
			v = OnlinePay.getInstance().payComfirmLoadView(mBpayOrderPrepareConfirm);
			break;
		case NETPAY_NEXTSTEP_THREE:
			v = OnlinePay.getInstance().payCompleteLoadView(model);
			break;

		default:
			break;
		}
		// Runs for every state, after the view is built.
		showHttpDialog(false);
		BusinessClientActivity.getInstance().setView(v);
	}
	
	@Override
	public void getData(int state, Object param){
		isBusinessClient = true;
		switch (state) {
		case NETPAY_NEXTSTEP_ONE:
			// The param is turned into a string with toString, so a null param throws here before
			// any request is sent.
			accountId = param.toString();
			sendRequestForNetpayNextStep(null);
			break;
		case NETPAY_NEXTSTEP_TWO:
			isQuickPayToken = true;
			sendRequestForNetpayComfirm(param);
			break;
		case EPAYLOGOUT:
			ePayLoginOut();
			break;
		case GOTOBUSINESSCLIENT:
			// Logs out first and then hands the serialized submit result back through stopPay.
			logout();
			BusinessClientActivity.getInstance().stopPay(JSON.toJSONString(businessResult));
			break;
		case ONLINE_AMORIZATION_INFO:
			httpSendPsnGetInstallmentsInfo();
			break;
		case ONLINE_AMORIZATION_SERVICECHARGE:
			installmentsTrailForTokenPre();
			break;
		default:
			break;
		}
	}
	
	/**token预处理*/
	private void installmentsTrailForTokenPre() {
		// The token is fetched first; the named method then runs and reads it from DataCenter for
		// the trial request.
		requestForToken("httpSendBpayInstallmentsTrail");
	}

	
	private void httpSendPsnGetInstallmentsInfo(){
		BiiHeader header = new BiiHeader();
		BiiRequest request = new BiiRequest();
		request.setHeader(header);
		BiiRequestBody requestBody = new BiiRequestBody();
		requestBody.setConversationId(DataCenter.getInstance().getmConversationID());
		// The method name is borrowed from the quick-pay controller and sent with no params.
		requestBody.setMethod(BusinessQuickpayControler.PSNGETINSTALLMENTSINFO);
		requestBody.setParams(null);
		List<BiiRequestBody> lists = new ArrayList<BiiRequestBody>();
		lists.add(requestBody);
		request.setRequest(lists);
		requestData(BASE_HTTP_URL, "post", request, "httpSendPsnGetInstallmentsInfoCallBack", "requestErrorCallback");
	}
	
	public void httpSendPsnGetInstallmentsInfoCallBack(Object resultObj){
		BiiResponse response = (BiiResponse)resultObj;
		BiiResponseBody body = response.getResponse().get(0);
		Map<String, String> params = (Map<String, String>)body.getResult();
		// Stores the minimum order amount from the reply and only shows the amortization part when
		// DataCenter reports amortization is on.
		DataCenter.getInstance().setMinOrderAmt(params.get("minOrderAmt"));
		if(DataCenter.getInstance().isAmorization())
			OnlinePay.getInstance().showAmortization();
	}
	
	/**
	 * 	网上支付分期试算接口,获取网上支付分期试算信息成功后,显示网上支付分期试算界面
	 */
	public void httpSendBpayInstallmentsTrail(Object object) {
		BiiHeader header = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(header);
		BiiRequestBody requestBody = new BiiRequestBody();
		requestBody.setConversationId(DataCenter.getInstance().getmConversationID());
		Map<String, Object> params = new HashMap<String, Object>();
		String numberOfPeriods = DataCenter.getInstance().getNumberOfPeriods();
		DecimalFormat df = new DecimalFormat("00");
		// Pads the period count to two digits, for example "3" becomes 3.0 and then "03", while
		// "12" stays "12"; a non-numeric value throws NumberFormatException.
		numberOfPeriods = df.format(Double.parseDouble(numberOfPeriods));
		params.put("numberOfPeriods", numberOfPeriods);// 期数
		params.put("token", DataCenter.getInstance().getToken());// token
		params.put("installmentAmount",
				DataCenter.getInstance().getMoneyOfPeriods());// 每期金额
		// The account sequence comes from the stored order-login map, not from the accountId
		// field; concatenation with an empty string turns a missing value into "null".
		params.put("accountSeq",
				((Map<String, Object>) DataCenter.getInstance().getmBpayOrderLogin()).get("accountId")
						+ "");// 账户序号
		requestBody.setMethod(BPAYINSTALLMENTSTRAIL);
		requestBody.setParams(params);
		List<BiiRequestBody> lists = new ArrayList<BiiRequestBody>();
		lists.add(requestBody);
		re.setRequest(lists);
		requestData(BASE_HTTP_URL, "post", re, "httpSendBpayInstallmentsTrailCallBack",
				"requestErrorCallback");
	}
	public void httpSendBpayInstallmentsTrailCallBack(Object resultObj){
		BiiResponse response = (BiiResponse)resultObj;
		BiiResponseBody body = response.getResponse().get(0);
		Map<String, String> params = (Map<String, String>)body.getResult();
		// Saves the whole trial result map before the trial view is shown, so that view can read
		// it from DataCenter.
		DataCenter.getInstance().setAmorization_info(params);
		OnlinePay.getInstance().showInstallmentsTrail();
	}
	
	
	private void ePayLoginOut(){
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body = new BiiRequestBody();
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setMethod(mEPAYLOGOUT);
		body.setParams(null);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re, "mEpayLogoutCallBack", "requestErrorCallback");
	}
	
	public void mEpayLogoutCallBack(Object oFResult){
		logout();
		// Clears the session first, then passes code 403 with no data to responseOnclick.
		responseOnclick(403, null);
	}
	
	
	public void setBusinessResult(Object businessResult) {
		this.businessResult = businessResult;
	}


	private final String PSNGETSECURITYFACTOR = "PsnGetSecurityFactor";
	private final String mBPAYORDERCONFIRM = "BpayOrderConfirm";
	/**
	 * 	网银支付下一步
	 * */
	private void sendRequestForNetpayNextStep(Object ob){
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(PSNGETSECURITYFACTOR);
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		HashMap<String, String> map = new HashMap<String, String>();
		// 网银支付的服务类型为PB200
		map.put("serviceId", "PB200");
		body.setParams(map);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body);
		re.setRequest(bodyList);
		// The reply goes to the security-factor callback, which continues the chain to the confirm
		// request.
		requestData(true, BASE_HTTP_URL, "post", re, "sendRequestForPsnGetSecurityFactorCallback01",
				"requestErrorCallback");
	}
	public void sendRequestForPsnGetSecurityFactorCallback01(Object resultObj){
		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		Map<String, Object> idsMap = (Map<String, Object>) resBody.getResult();
		List<Map<String, Object>> m = (List<Map<String, Object>>) idsMap.get("_combinList");
		List<String> id = new ArrayList<String>();
		// Collects the id of each combination entry that has one, in list order; entries without
		// an id are skipped.
		for(int i = 0; i < m.size(); i++){
			if(m.get(i).containsKey("id")){
				id.add(m.get(i).get("id").toString());
			}
		}
		Map<String, Object> mEpayOrderPreLoginMap = (Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin();
		Map<String, Object> map = (Map<String, Object>) DataCenter.getInstance().getmBpayOrderLogin();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("accountId", accountId);
		// Only the first id is sent; if no entry had an id, get(0) throws
		// IndexOutOfBoundsException and the chain stops.
		data.put("_combinId", id.get(0));
		data.put("orderTime", mEpayOrderPreLoginMap.get("OrderTime"));
		data.put("orderNo", mEpayOrderPreLoginMap.get("OrderNo"));
		data.put("merchantName", mEpayOrderPreLoginMap.get("MerchantName"));
		data.put("currency", mEpayOrderPreLoginMap.get("CurCode"));
		data.put("orderAmount", mEpayOrderPreLoginMap.get("OrderAmount"));
		sendRequestForNetpayConfirmType(data);
	}
	
	/**
	 * Reply of the order-confirm request, kept until the token step finishes and loadView builds
	 * the confirm screen from it.
	 */
	private Object mBpayOrderPrepareConfirm = null;
	/**
	 * 	网银支付判断下一步类型
	 * */
	private void sendRequestForNetpayConfirmType(Object ob){
		Map<String, Object> map = (Map<String, Object>) ob;
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(mBPAYORDERCONFIRM);
		// Non-installment orders send "0" for both fields. For installment orders the plan flag
		// and the card flag are checked in turn. If both are "0", the card branch runs second and
		// its values overwrite the plan ones. If neither is "0", no installment fields are added.
		if(!DataCenter.getInstance().isFenQiOrder()){
			map.put("isInstallment", "0");
			map.put("numberOfPeriods", "0");
		}else{
			if("0".equals(DataCenter.getInstance().PlanPayFlag)){
				map.put("isInstallment", "2");
				DecimalFormat df = new DecimalFormat("00");
				String numberOfPeriods = df.format(Double.parseDouble((String) ((Map<String, Object>)DataCenter
						.getInstance().getmEpayOrderPreLogin()).get("PlanNumber")));
				map.put("numberOfPeriods", numberOfPeriods);
			}
			// Card installments take the period count chosen by the user from DataCenter, padded
			// the same way, for example "6" becomes "06".
			if("0".equals(DataCenter.getInstance().cardPlanPayFlag)){
				map.put("isInstallment", "1");
				DecimalFormat df = new DecimalFormat("00");
				String numberOfPeriods = df.format(Double.parseDouble(DataCenter.getInstance().getNumberOfPeriods()));
				map.put("numberOfPeriods", numberOfPeriods);
			}
		}
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setParams(map);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body);
		re.setRequest(bodyList);
		requestData(false, BASE_HTTP_URL, "post", re, "sendRequestForNetpayConfirmTypeCallback",
				"requestErrorCallback");
	}
	public void sendRequestForNetpayConfirmTypeCallback(Object resultObj){
		BiiResponse res = (BiiResponse)resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		mBpayOrderPrepareConfirm = resBody.getResult();
		// The random key is requested next; its callback then asks for a token, and only the token
		// callback shows the confirm screen.
		sendRequesttForUernameLoginRandomKey("requestNetPayRandomKeyCallback", null, false);
	}
	public void requestNetPayRandomKeyCallback(Object resultObj){
		requestForToken("getTokenNETPayCommitCallBack", null, false);
	}
	public void getTokenNETPayCommitCallBack(Object param){
		loadView(NETPAY_NEXTSTEP_TWO, null);
	}
	
	private final String mBPAYORDERSUBMIT = "BpayOrderSubmit";
	/**
	 * 	网银支付网上支付提交
	 * */
	private void sendRequestForNetpayComfirm(Object ob){
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(mBPAYORDERSUBMIT);
		Map<String, Object> mEpayOrderPreLoginMap = (Map<String, Object>) DataCenter.getInstance().getmEpayOrderPreLogin();
		Map<String, Object> map = (Map<String, Object>) DataCenter.getInstance().getmBpayOrderLogin();
		// The caller's map is filled in place, so the keys below are added to the object passed to
		// getData; a null param throws at the first put.
		Map<String, Object> data = (Map<String, Object>) ob;
		data.put("accountId", accountId);
		data.put("orderTime", mEpayOrderPreLoginMap.get("OrderTime"));
		data.put("orderNo", mEpayOrderPreLoginMap.get("OrderNo"));
		data.put("merchantName", mEpayOrderPreLoginMap.get("MerchantName"));
		data.put("currency", mEpayOrderPreLoginMap.get("CurCode"));
		data.put("orderAmount", mEpayOrderPreLoginMap.get("OrderAmount"));
		data.put("token", DataCenter.getInstance().getToken());
		data.put("remarkId", DataCenter.getInstance().getRemarks().get("remarkId"));
		data.put("remark", DataCenter.getInstance().getRemarks().get("remark"));
		//分期付款
		if(!DataCenter.getInstance().isFenQiOrder()){
			data.put("isInstallment", "0");
			data.put("numberOfPeriods", "0");
			data.put("installmentAmount", "0");
			data.put("planFirstAmount", "0");
		} else {
			// As in the confirm request, the plan branch sends the period count from the pre-login
			// PlanNumber with zero amounts. A card branch that also matches replaces these values
			// with the user's period count, per-period amount and first repayment amount.
			if("0".equals(DataCenter.getInstance().PlanPayFlag)){
				data.put("isInstallment", "2");
				DecimalFormat df = new DecimalFormat("00");
				String numberOfPeriods = df.format(Double.parseDouble((String) ((Map<String, Object>)DataCenter
						.getInstance().getmEpayOrderPreLogin()).get("PlanNumber")));
				data.put("numberOfPeriods", numberOfPeriods);
				data.put("installmentAmount", "0");
				data.put("planFirstAmount", "0");
			}
			if("0".equals(DataCenter.getInstance().cardPlanPayFlag)){
				data.put("isInstallment", "1");
				data.put("installmentAmount", DataCenter.getInstance().getMoneyOfPeriods());
				DecimalFormat df = new DecimalFormat("00");
				String numberOfPeriods = df.format(Double.parseDouble(DataCenter.getInstance().getNumberOfPeriods()));
				data.put("numberOfPeriods", numberOfPeriods);
				data.put("planFirstAmount", DataCenter.getInstance().getFirstRefundAmount());
			}
		}
		body.setConversationId(DataCenter.getInstance().getmConversationID());
		body.setParams(data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body);
		re.setRequest(bodyList);
		requestData(true, BASE_HTTP_URL, "post", re, "sendRequestForPsnGetNetpayConfirmCallback", "requestErrorCallback");
	}
	
	public void sendRequestForPsnGetNetpayConfirmCallback(Object resultObj){
		BiiResponse res = (BiiResponse)resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		// Kept in the field so a later GOTOBUSINESSCLIENT call can return it, then shown on the
		// completion screen.
		businessResult = resBody.getResult();
		loadView(NETPAY_NEXTSTEP_THREE, businessResult);
	}
	
	
	
}
