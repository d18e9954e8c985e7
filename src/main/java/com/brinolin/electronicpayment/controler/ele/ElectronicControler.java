/*
 * Drives the mobile-banking payment screens: getData starts a chain of server calls for a request
 * state, and loadView maps a page state to one of the page singletons and shows it. Each call is a
 * single-body BiiRequest whose success callback is named by a string, and each callback stores its
 * result in DataCenter before making the next call or loading a page. The opening, quota-change
 * and add-account chains all follow the same order before their password page: conversation id,
 * security factor, a Pre call, login token, random key. The fields data, state, flag, openmorecard
 * and mSetHighCost carry values from one step to a later callback, so a second chain started
 * before the first finishes overwrites them.
 */
package com.brinolin.electronicpayment.controler.ele;

import android.view.View;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.CardBiz;
import com.brinolin.electronicpayment.globle.ConstantGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ele.EleChange;
import com.brinolin.electronicpayment.view.ele.EleOpenCard;
import com.brinolin.electronicpayment.view.ele.EleOpenOne;
import com.brinolin.electronicpayment.view.ele.EleOpened;
import com.brinolin.electronicpayment.view.ele.EleQueryView;
import com.brinolin.electronicpayment.view.ele.Electornic;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机银行支付
 */
public class ElectronicControler extends BaseControler {

	/**
	 * Holds the dialog most recently built by showIfOpen, showOpened, showClose or the
	 * empty-account branch; the button listeners dismiss through this field, so each newer dialog
	 * replaces the reference they use.
	 */
	public CustomDialog customDialog;
	
	
	private static ElectronicControler ele;
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ElectronicControler getInstance(){
		if(ele == null){
			ele=new ElectronicControler();
		}
		return ele; 
	}
	/**
	 * 手机银行支付first页面
	 */
	public static final int ELE_FIRST=100;
	/**
	 * 手机银行支付已开通页面
	 */
	public static final int ELE_OPENED=101;
	/**
	 * 手机银行支付未开通页面
	 */
	public static final int ELE_UNOPEN=102;
	public static final int ELE_AGREE_PRO = 103;
	/**通讯标识查询*/
	public static final String EP_COMMONQUERYALLACCOUNT = "PsnCommonQueryAllChinaBankAccount";
	// 手机银行支付查询额度
	public static final String EP_DATASTRING_QUOTA = "PsnEpayQueryEpayQuota";
	/**
	 * Same method name as EP_DATASTRING_QUOTA; both quota requests below send EP_DATASTRING_QUOTA.
	 */
	public static final String EP_QUERYEPAYQUOTA = "PsnEpayQueryEpayQuota";
	
	/**
	 * Sent by sentReqPsnSVRLimitQuery; its result is stored as the private limit just before the
	 * opened page is shown.
	 */
	public static final String EP_QUERYLIMIT = "PsnSVRLimitQuery";
	
	/**
	 * Requested with serviceId PB200C1 for opening and for changing the quota, and PB200C2 for
	 * adding an account; the reply supplies the _combinId sent with the following Pre call.
	 */
	public static final String EP_GETSECURITYFACTOR = "PsnGetSecurityFactor";
	/**
	 * The Pre call runs first and leads to the password page; the final call is sent later from
	 * getData(ELE_OPEN) with the login token.
	 */
	public static final String EP_OPENONLINESERVICEFULLPRE = "PsnEpayOpenOnlineServiceFullPre";
	public static final String EP_OPENONLINESERVICEFULL = "PsnEpayOpenOnlineServiceFull";
	/**
	 * Quota pair: the Pre call is sent from the security-factor callback, and the final call from
	 * getData(ELE_CHANGE).
	 */
	public static final String PE_SETEPAYQUOTAPRE = "PsnEpaySetEpayQuotaPre";
	public static final String PE_SETEPAYQUOTA = "PsnEpaySetEpayQuota";
	/**
	 * Cancelling an account is a single call, with no Pre step and no security factor.
	 */
	public static final String PE_CANCELONLINEPAYMENTACCOUNT = "PsnEpayCancelOnlinePaymentAccount";
	public static final String PE_SETONLINEPAYMENTACCOUNT = "PsnEpaySetOnlinePaymentAccount";
	public static final String PE_SETONLINEPAYMENTACCOUNTPRE = "PsnEpaySetOnlinePaymentAccountPre";
	// 获取开通手机银行支付账户
	public static final String EP_GETOPENONLINESERVICEACCOUNT = "PsnEpayGetOpenOnlineServiceAccount";
	
	// 关闭手机银行支付
	public static final String EP_CLOSEONLINESERVICE = "PsnEpayCloseOnlineService";
	// 查询系统时间
	public static final String PSNCOMMONQUERYSYSTEMDATETIMEFORLOGINPRE = "PsnCommonQuerySystemDateTimeForLoginPre";
	

	/**
	 * ELE_CHANGE_PRE starts the quota-change chain and ELE_CHANGE submits it; both are getData
	 * states, not loadView states.
	 */
	public static final int ELE_CHANGE = 156;

	public static final int ELE_CHANGE_PRE = 155;
	// 点击开通显示的对话框
	public static final int ELE_OPENCARD_DIALOG = 255;
	// 开通服务页面
	//选择账户页面
	public static final int ELE_OPEN_STEP_ONE = 191;
	// 输入交易额度页面
	public static final int ELE_OPEN_STEP_TWO = 192;
	//输入交易密码和验证码页面
	public static final int ELE_OPEN_STEP_THREE = 193;
	/** 成功页面 */
	public static final int ELE_OPEN_STEP_FOUR = 194;
	
	/**
	 * Quota-change pages handled by EleChange: step two is shown once the random key arrives, and
	 * step three once the new quota is saved.
	 */
	public static final int ELE_CHANGR_STEP_ONE = 200;
	public static final int ELE_CHANGR_STEP_TWO = 201;
	public static final int ELE_CHANGR_STEP_THREE = 202;
	/**
	 * getData state that closes the whole service; the confirm button in showClose starts the same
	 * chain directly.
	 */
	public static final int ELE_CLOSE = 154;
	
	//新增添加账户
	public static final int ELE_OPENCARD_STEP_ONE = 251;
	/**
	 * Add-account pages handled by EleOpenCard: step two follows the SetOnlinePaymentAccountPre
	 * chain, and step three follows the final set call.
	 */
	public static final int ELE_OPENCARD_STEP_TWO = 252;
	public static final int ELE_OPENCARD_STEP_THREE = 253;
	/**
	 * Page state shown through EleOpened after an account is cancelled.
	 */
	public static final int ELE_CLOSECARD = 254;
	/** 点击取的所有账户并开始判断 */
	public static final int ELE_GET_CARD = 150;
	/** 已开通服务账户和该服务限制的时间段 */
	public static final int ELE_OPEN_PRE = 152;
	/** 同意协议 */
	public static final int ELE_OPEN = 153;
	/** 查询额度 */
	public static final int ELE_GET_QUTA = 151;
	/** 手机银行支付----交易查询view */
	public static final int VIEW_ELE_QUERY = 120;
	/** 手机银行-----支付交易查询---交易明细查询 */
	public static final int VIEW_ELE_QUERY_DETAIL = 121;
	/** 交易查询 */
	public static final int ELE_QUERY = 122;
	/** 条件查询交易明细 */
	public static final int ELE_QUERY_DETAIL = 123;
	/** 查询服务器时间 */
	public static final int ELE_QUERY_SERVICE_DATE = 124;

	// 调用接口返回标识符
	/** 开通服务 */
	public static final int ELE_OPEN_MORECARD = 157;
	/** 开通服务下个页面 */
	public static final int ELE_OPEN_MORECARD_NEXT = 158;
	/**
	 * getData state whose param must be a CardBiz; its account id is sent to cancel that account.
	 */
	public static final int ELE_CLOSE_MORECARD = 160;
	/** 开通服务第三个页面 */
	public static final int ELE_OPEN_MORECARD_THIRD = 159;
	
	/**
	 * Request map for the current getData call. Each call resets it to a new map, and states that
	 * take a map param replace it with the caller's map, which is then written to. The
	 * security-factor callback later reads quota from this field, so the ELE_OPEN_PRE and
	 * ELE_CHANGE_PRE params must carry a quota.
	 */
	private  Map<String, Object> data;

	/**
	 * Quota captured at ELE_CHANGE_PRE and sent at ELE_CHANGE; because it is built by string
	 * concatenation, a missing quota becomes the text "null".
	 */
	private String mSetHighCost;
	/**
	 * Records which chain asked for the security factor: 152 (ELE_OPEN_PRE),
	 * ELE_OPEN_MORECARD_NEXT, or 155 (ELE_CHANGE_PRE). It is set when the request is sent and read
	 * by the callback to choose the next Pre call.
	 */
	private int state = 0;
	/**
	 * First id taken from the latest security-factor reply, sent as _combinId.
	 */
	private String combinlist = null;
	
	private String PSNEPAYQUERYONLINEPAYMENTRECORD = "PsnEpayQueryOnlinePaymentRecord";
	
	//业务交易查询分开api
	private final String PSNEPAYQUERYPAYMENTDETAIL = "PsnEpayQueryPaymentDetail";
	
	@Override
	public void loadView(int state, Object param) {
		View v = null ;
		switch (state) {
		case ELE_FIRST:
			Main.getInstance().clearViewStack();
			v = Electornic.getInstance().loadView(param);
			break;
			//已开通
		case ELE_OPENED:
		case ELE_CLOSECARD:
		case ELE_OPENCARD_DIALOG:
		// These numeric states also open EleOpened; 501 is reached as well through getData(501)
		// once a token has been fetched.
		case 500:
		case 501:
		case 900:
			v = EleOpened.getInstance().loadView(state);
			break;
			// 点击查询
		case VIEW_ELE_QUERY:
			v = EleQueryView.getInstance().loadView(VIEW_ELE_QUERY);
			break;
			//点击查询详细信息，如查询契约明细或者支付明细
		case VIEW_ELE_QUERY_DETAIL:
			v = EleQueryView.getInstance().loadView(VIEW_ELE_QUERY_DETAIL);
			break;
			// 更改限额
		case ELE_CHANGR_STEP_ONE:
		case ELE_CHANGR_STEP_TWO:
		case ELE_CHANGR_STEP_THREE:
			v = EleChange.getInstance().loadView(state);
			break;
			// 开通服务页面
		case ELE_OPEN_STEP_ONE:
		case ELE_OPEN_STEP_TWO:
		case ELE_OPEN_STEP_THREE:
		case ELE_OPEN_STEP_FOUR:
		// State 800 opens EleOpenOne like the four step constants, and 850 below opens
		// EleOpenCard.
		case 800:
			v = EleOpenOne.getInstance().loadView(state);
			break;
			//新增添加账户页面
		case ELE_OPENCARD_STEP_ONE:
		case ELE_OPENCARD_STEP_TWO:
		case ELE_OPENCARD_STEP_THREE:
		case 850:
			v = EleOpenCard.getInstance().loadView(state);
			break;
		default:
			break;
		}
		// 获取activity
		act = DataCenter.getInstance().getAct();
		// The activity is refreshed from DataCenter before the keyboard is hidden. Every page
		// change then hides the progress dialog that getData showed when the chain began.
		hideSoftKeyBoard(true);
		Main.getInstance().setView(v);

		showHttpDialog(false);
	}

	@Override
	public void getData(int state, Object param) {
		// A new map on each call, so values from an earlier chain carry over only when a case
		// replaces this map with param.
		data = new HashMap<String, Object>();

		showHttpDialog(true);
		switch (state) {
		case ELE_OPENED:
			// A value of 0 marks the flow as not add-account, so the callback goes on to the quota
			// and limit queries and ends on ELE_OPENED.
			sendRequestForPsnEpayGetOpenOnlineServiceAccount(0);
			break;
		case ELE_QUERY:
			// 查询交易明细
			data = (Map<String, Object>) param;
			httpSendPsnEpayQueryOnlinePaymentRecord(data);
			break;
		case ELE_QUERY_DETAIL:
			// 查询交易详情
			data = (Map<String, Object>) param;
			httpSendPsnEpayQueryPaymentDetail(data);
			break;
		case ELE_QUERY_SERVICE_DATE:
			httpSendPsnCommonQuerySystemDateTime();
			break;
		// 获取账户
		case ELE_GET_CARD:
			// Asks for all accounts of type ConstantGloble.cardType. With ELE_GET_CARD as the
			// flag, the callback shows ELE_OPEN_STEP_ONE when the list is not empty.
			data.put("accountType", ConstantGloble.cardType);
			sendRequestForQueryAllChinaBankAccount(data, ELE_GET_CARD);
			break;
			// 查额度
		case ELE_GET_QUTA:
			// The quota reply is stored and then shown as ELE_OPEN_STEP_TWO.
			data.put("serviceId", "PB200");
			sentReqPsnEpayQueryEpayQuota(data);
			break;
			// 修改额度
		case ELE_CHANGE:
			data = (Map<String, Object>) param;
			data.put("serviceId", "PB200");
			// Sends the quota saved at ELE_CHANGE_PRE, not one from param, so ELE_CHANGE_PRE must
			// run earlier on this instance.
			data.put("quota", mSetHighCost);
			data.put("token", DataCenter.getInstance().getTokenAfterLogin());
			// isToken is set each time a login token is put into the params, here and in the other
			// token-bearing states.
			isToken=true;
			sendRequestForPsnEpaySetEpayQuota(data);
			break;
			// 更改限额
		case ELE_CHANGE_PRE:
			data = (Map<String, Object>) param;
			// For example, a quota of 500 becomes "500", and an absent key becomes "null".
			mSetHighCost = "" + data.get("quota");
			// The named method runs once a conversation id has been obtained; it asks for the
			// security factor tagged 155.
			this.requestConversationID("requestConversationForGetSecurityFactor", true);
			break;
			// 开通服务
		case ELE_OPEN:
			data = (Map<String, Object>) param;
			data.put("token", DataCenter.getInstance().getTokenAfterLogin());
			// devicePrint is a fixed value: empty here, and a literal in ELE_OPEN_MORECARD_THIRD.
			data.put("devicePrint", "");
			isToken=true;
			sendRequestForPsnEpayOpenOnlineServiceFull(data);
			break;
			// 开通服务页面
		case ELE_OPEN_PRE:
			data = (Map<String, Object>) param;
			// Keeps param in data only so that the security-factor callback can read its quota;
			// the callback is named by this string, which matches the method spelled
			// setConverstionFroSecurity.
			this.requestConversationID("setConverstionFroSecurity", true);
			break;
		// This block declares a local data, so the field keeps the empty map from the top of
		// getData. The ELE_OPEN_MORECARD flag makes the account callback fetch the opened accounts
		// instead of showing step one.
		case ELE_OPEN_MORECARD: {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("accountType", ConstantGloble.cardType);
			sendRequestForQueryAllChinaBankAccount(data, ELE_OPEN_MORECARD);
			break;
		}
		case ELE_OPEN_MORECARD_NEXT:
			this.requestConversationID("setConverstionForSecurity", true);
			break;
		case ELE_OPEN_MORECARD_THIRD: {
			// Local map shadowing the field; the caller's map gets the token and devicePrint added
			// to it.
			Map<String, Object> data = (Map<String, Object>) param;
			data.put("token", DataCenter.getInstance().getTokenAfterLogin());
			data.put("devicePrint", "123456");
			isToken=true;
			sendRequestForPsnEpaySetOnlinePaymentAccount(data);
			break;
		}
		case ELE_CLOSE:
			requestConversationID("setConverstionForCloseOnlinePay", true);
			break;
		case ELE_CLOSE_MORECARD: {
			// Param must be a CardBiz; any other type throws ClassCastException at this cast.
			CardBiz mBiz = (CardBiz) param;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("accountId", mBiz.getmAccountId());
			data.put("token", DataCenter.getInstance().getTokenAfterLogin());
			isToken=true;
			sendRequestForPsnEpayCancelOnlinePaymentAccount(data);
			break;
		}
		case 501:
			// Uses the one-argument conversation request; the chain goes on through
			// getConversionForDifview and createDifview to page 501.
			requestConversationID("getConversionForDifview");
			break;
		default:
			break;
		}
	}
	public void getConversionForDifview(Object resultObj){
		// Second step of state 501: after the conversation id, fetch a login token, then
		// createDifview shows page 501.
		requestForTokenAfterLogin("createDifview");
	}
	
	public void  createDifview(Object resultObj){
		loadView(501, null);
	}

	/**
	 * Opening chain: asks for the factor of serviceId PB200C1, tagged 152, the value of
	 * ELE_OPEN_PRE.
	 */
	public void setConverstionFroSecurity(Object resultObj) {
	Map<String, String> data1 = new HashMap<String, String>();
	data1.put("serviceId", "PB200C1");
		sendRequestForPsnGetSecurityFactor(data1, 152);
	}

	/**
	 * Add-account chain: serviceId PB200C2, tagged ELE_OPEN_MORECARD_NEXT, which makes the
	 * callback send SetOnlinePaymentAccountPre.
	 */
	public void setConverstionForSecurity(Object resultObj) {
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("serviceId", "PB200C2");
		sendRequestForPsnGetSecurityFactor(data1, ELE_OPEN_MORECARD_NEXT);
	}

	/**
	 * Quota-change chain: same serviceId as opening, but tagged 155 (ELE_CHANGE_PRE), which sends
	 * the callback to its last branch.
	 */
	public void requestConversationForGetSecurityFactor(Object resultObj) {
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("serviceId", "PB200C1");
		sendRequestForPsnGetSecurityFactor(data1, 155);
	}

	/**
	 * Each request builder here has the same shape: one BiiRequestBody in a BiiRequest with a new
	 * BiiHeader, the conversation id from DataCenter, a method constant and the params map, posted
	 * to BASE_HTTP_URL. The success callback and requestErrorCallback are named by string, so a
	 * callback method's name and its string must match. This one submits the added payment
	 * account.
	 */
	private void sendRequestForPsnEpaySetOnlinePaymentAccount(
			Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PE_SETONLINEPAYMENTACCOUNT);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpaySetOnlinePaymentAccountCallback",
				"requestErrorCallback", false);
	}

	public void sendRequestForPsnEpaySetOnlinePaymentAccountCallback(
			Object resultObj) {
		// Callbacks read only the first response body. This result is not used beyond getResult;
		// the add-account result page follows.
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		resBody.getResult();
		loadView(ELE_OPENCARD_STEP_THREE, null);

	}

	/**
	 * Cancels one payment account using the accountId and token built in
	 * getData(ELE_CLOSE_MORECARD).
	 */
	private void sendRequestForPsnEpayCancelOnlinePaymentAccount(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PE_CANCELONLINEPAYMENTACCOUNT);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpayCancelOnlinePaymentAccountCallback",
				"requestErrorCallback", false);
	}

	public void sendRequestForPsnEpayCancelOnlinePaymentAccountCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		resBody.getResult();
		// Shows the cancel result through EleOpened.
		loadView(ELE_CLOSECARD, null);

	}

	/**
	 * Submits the new quota with the token; its callback shows the quota-change result page.
	 */
	private void sendRequestForPsnEpaySetEpayQuota(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PE_SETEPAYQUOTA);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpaySetEpayQuotaCallback",
				"requestErrorCallback", false);
	}

	public void sendRequestForPsnEpaySetEpayQuotaCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		resBody.getResult();
		loadView(ELE_CHANGR_STEP_THREE, null);
	}

	/**
	 * Saves newState before sending so that the shared callback knows which chain it serves.
	 */
	private void sendRequestForPsnGetSecurityFactor(Object data, int newState) {
		state = newState;
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(EP_GETSECURITYFACTOR);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnGetSecurityFactorCallback",
				"requestErrorCallback", false);
	}

	@Override
	public void sendRequestForPsnGetSecurityFactorCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		Map<String, Object> result = (Map<String, Object>) resBody.getResult();
		List<Map<String, Object>> combinList = (List<Map<String, Object>>) result
				.get("_combinList");

		List<String> id = new ArrayList<String>();
		// Collects the id of each entry that has one.
		for (int i = 0; i < combinList.size(); i++) {

			if (combinList.get(i).containsKey("id")) {
				id.add(combinList.get(i).get("id") + "");
			}
			// Reassigned on every pass to the first collected id, so it ends as the first id
			// found. For example, entries with ids x and y give x. An empty list skips the loop
			// and keeps the earlier value, which is null before any reply.
			combinlist = id.get(0) + "";

		}
		Map<String, Object> data1 = new HashMap<String, Object>();
		data1.put("_combinId", combinlist);
		// Opening chain: the quota comes from the data field set at ELE_OPEN_PRE.
		if (state == 152) {
			data1.put("quota", data.get("quota") + "");
			sendRequestForPsnEpayOpenOnlineServiceFullPre(data1);
		} else if (state == ELE_OPEN_MORECARD_NEXT) {
			// The add-account Pre call takes no quota.
			sendRequestForPsnEpaySetOnlinePaymentAccountPre(data1);

		} else {
			// Quota-change chain, and any other state: the quota comes from the ELE_CHANGE_PRE
			// param still held in data.
			data1.put("quota", data.get("quota") + "");
			sendRequestForPsnEpaySetEpayQuotaPre(data1);
		}
	}

	/**
	 * Add-account Pre call carrying _combinId; the chain then goes on to a token and a random key.
	 */
	private void sendRequestForPsnEpaySetOnlinePaymentAccountPre(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PE_SETONLINEPAYMENTACCOUNTPRE);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpaySetOnlinePaymentAccountPreCallback",
				"requestErrorCallback", false);
	}

	public void sendRequestForPsnEpaySetOnlinePaymentAccountPreCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		// Stores the Pre result before the token request, so the step-two page can read it from
		// DataCenter.
		DataCenter.getInstance().setmPsnEpaySetOnlinePaymentAccountPre(
				resBody.getResult());
		requestForTokenAfterLogin("setTokenForConView", false);
	}
	public void setTokenForConView(Object resultObj){
		// After the token, requests the random key with requestRandomkeyForOpenMore as its
		// callback.
		sendRequesttForUernameLoginRandomKey("requestRandomkeyForOpenMore", null, false);
	}

	public void requestRandomkeyForOpenMore(Object resultObj) {
		// Loads the page first and then passes it the random key read from DataCenter.
		loadView(ELE_OPENCARD_STEP_TWO, null);
		EleOpenCard.getInstance().setRandomKeyForOpenMore(DataCenter.getInstance().getmRandomKey());
	}

	/**
	 * Quota Pre call carrying _combinId and the quota.
	 */
	private void sendRequestForPsnEpaySetEpayQuotaPre(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PE_SETEPAYQUOTAPRE);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpaySetEpayQuotaPreCallback",
				"requestErrorCallback", false);
	}

	public void sendRequestForPsnEpaySetEpayQuotaPreCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		resBody.getResult();

		// Stores the Pre result, then fetches a login token and a random key before the password
		// page.
		DataCenter.getInstance().setmPsnEpaySetEpayQuotaPre(
				resBody.getResult());
		requestForTokenAfterLogin("tokenForcreateView", false);

	}
	public void tokenForcreateView(Object resultObj){
		sendRequesttForUernameLoginRandomKey("requestRandomkeyForChange", null, false);
	}
	public void requestRandomkeyForChange(Object resultObj){
		// Loads EleChange step two, then gives it the random key.
		loadView(ELE_CHANGR_STEP_TWO, null);
		EleChange.getInstance().setRandomKeyForSetQota(DataCenter.getInstance().getmRandomKey());
		
	}

	/**
	 * Opening Pre call carrying _combinId and the quota from the ELE_OPEN_PRE param.
	 */
	private void sendRequestForPsnEpayOpenOnlineServiceFullPre(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(EP_OPENONLINESERVICEFULLPRE);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpayOpenOnlineServiceFullPreCallback",
				"requestErrorCallback", false);

	}

	public void sendRequestForPsnEpayOpenOnlineServiceFullPreCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		// Stores the Pre result, then runs token, random key, and step three in that order.
		DataCenter.getInstance().setmOpenOnlineServiceFullPreResult(
				resBody.getResult());
		requestForTokenAfterLogin("requestToken", false);
	}
	public void requestToken(Object resultObj){
		sendRequesttForUernameLoginRandomKey("requestRandomkey", null, false);
	}
	public void requestRandomkey(Object resultObj) {
		// The page is loaded before setRandomKey is called on EleOpenOne.
		loadView(ELE_OPEN_STEP_THREE, null);
		EleOpenOne.getInstance().setRandomKey(
				DataCenter.getInstance().getmRandomKey());

	}

	/*
	 * 判断
	 */
	public void showIfOpen() {
		// Asks whether to open the service. Confirm starts getData(ELE_GET_CARD) and then
		// dismisses; cancel only dismisses.
		customDialog = new CustomDialog(Main.getInstance()); 
		customDialog.initCommonDialog().setPositiveButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getData(ELE_GET_CARD, null);
						customDialog.dismiss();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();

			}
		}).setMessage("您尚未开通手机银行支付功能，现在要开通吗？").show();
	}

	/*
	 * 关闭成功
	 */
	public void showOpened() {
		customDialog = new CustomDialog(Main.getInstance());
		// Single-button notice after closing; its button returns to ELE_FIRST, which clears the
		// view stack.
		customDialog.initSingleButtonDialog()
				.setPositiveButton("返回", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						loadView(ELE_FIRST, null);
						customDialog.dismiss();
					}
				}).setMessage("您已成功关闭手机银行支付服务!").show();
	}

	public void showClose() {
		// Confirm calls requestConversationID directly instead of getData(ELE_CLOSE), so getData
		// does not show the progress dialog on this path; cancel reloads the first page.
		customDialog = new CustomDialog(Main.getInstance());
		customDialog.initCommonDialog().setPositiveButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						requestConversationID("setConverstionForCloseOnlinePay",
								true);
						customDialog.dismiss();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadView(ELE_FIRST, null);
				customDialog.dismiss();

			}
		}).setMessage("您确定要关闭手机银行支付服务吗？").show();
	}

	public void setConverstionForCloseOnlinePay(Object resultObj) {
	   // Close chain, step two: fetch a login token, then setTokenForCloseOnlinePay sends the
	   // close call.
	   requestForTokenAfterLogin("setTokenForCloseOnlinePay", false);
	}
	public void setTokenForCloseOnlinePay(Object resultObj){
		Map<String, String> data = new HashMap<String, String>();
		// Sends only the token.
		data.put("token", DataCenter.getInstance().getTokenAfterLogin());
		isToken=true;
		sentReqPsnEpayCloseOnlineService( data);
	}

	/**
	 * Public, unlike the other builders; it is called here only from setTokenForCloseOnlinePay.
	 */
	public void sentReqPsnEpayCloseOnlineService(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(EP_CLOSEONLINESERVICE);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sentReqPsnEpayCloseOnlineServiceCallback",
				"requestErrorCallback", false);

	}

	public void sentReqPsnEpayCloseOnlineServiceCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		resBody.getResult();
		// Ends with a dialog instead of loadView, so the progress dialog is hidden here.
		showHttpDialog(false);
		showOpened();

	}

	// 查询线上账户
	private int flag;

	/**
	 * Saves accountFlag for the callback: ELE_OPEN_MORECARD leads to the opened-accounts query,
	 * and any other value leads to ELE_OPEN_STEP_ONE. No conversation id is set on this request.
	 */
	private void sendRequestForQueryAllChinaBankAccount(Object data,
			int accountFlag) {
		flag = accountFlag;
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(EP_COMMONQUERYALLACCOUNT);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForQueryAllChinaBankAccountCallback",
				"requestErrorCallback", false);
	}

	/**
	 * 查询线上账户后返回
	 * 
	 * @param resultObj
	 */
	@SuppressWarnings("unchecked")
	public void sendRequestForQueryAllChinaBankAccountCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		final List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		// The raw result is stored before it is cast to a list of account maps.
		DataCenter.getInstance().setQueryAllChinaBankAccount(
				resBody.getResult());

		List<Map<String, Object>> list = (List<Map<String, Object>>) resBody
				.getResult();
		// A null or empty list hides the progress dialog and shows a notice whose button listener
		// has an empty body.
		if (list == null || list.size() == 0) {
			showHttpDialog(false);
			customDialog = new CustomDialog(Main.getInstance());
			customDialog.initSingleButtonDialog()
					.setMessage("无符合条件的账户")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		} else {
			// The add-account flow first needs the already opened accounts before its dialog page.
			if (flag == ELE_OPEN_MORECARD) {
				sendRequestForPsnEpayGetOpenOnlineServiceAccount(ELE_OPEN_MORECARD);

			} else {
				loadView(ELE_OPEN_STEP_ONE, resBody.getResult());
			}

		}
	}

	/**
	 * 查额度接口
	 * 
	 * @param data
	 */
	private void sentReqPsnEpayQueryEpayQuota(Object data) {
		// Quota query for the opening flow; no conversation id is set.
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(EP_DATASTRING_QUOTA);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForQueryEpayQuotaCallback",
				"requestErrorCallback", false);

	}

	public void sendRequestForQueryEpayQuotaCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		// The result is also stored as the opened-quota value, and it is passed to loadView, where
		// the step-two page receives only the state.
		DataCenter.getInstance().setQueryEpayQuotaOpened(resBody.getResult());
		loadView(ELE_OPEN_STEP_TWO, resBody.getResult());

	}

	@Override
	public void responseUIChange(View v) {

	}

	/**
	 * Flow marker for the opened-accounts callback: ELE_OPEN_MORECARD shows the add-account dialog
	 * page, and any other value goes on to the quota query.
	 */
	private int openmorecard;

	/**
	 * Sends no params.
	 */
	private void sendRequestForPsnEpayGetOpenOnlineServiceAccount(int moreCard) {
		openmorecard = moreCard;
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(EP_GETOPENONLINESERVICEACCOUNT);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpayGetOpenOnlineServiceAccountCallback",
				"requestErrorCallback", false);
	}

	public void sendRequestForPsnEpayGetOpenOnlineServiceAccountCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		DataCenter.getInstance().setmGetOpenOnlineServiceAccount(
				resBody.getResult());
		// The add-account flow stops at the dialog page; the opened flow goes on to the quota and
		// then the limit queries.
		if (openmorecard == ELE_OPEN_MORECARD) {
			loadView(ELE_OPENCARD_DIALOG, null);
		} else {
			// 可以进行查额度的工作了！
			Map<String, String> data = new HashMap<String, String>();
			data.put("serviceId", "PB200");
			sentReqPsnEpayQueryEpayQuotaOpened(data);
		}

	}

	/**
	 * 查额度接口 查已开通用户 限额
	 * 
	 * @param data
	 */
	private void sentReqPsnEpayQueryEpayQuotaOpened(Object data) {
		// Same method as sentReqPsnEpayQueryEpayQuota, with a different callback that goes on to
		// the limit query.
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(EP_DATASTRING_QUOTA);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForQueryEpayQuotaOpenedCallback",
				"requestErrorCallback", false);

	}

	public void sendRequestForQueryEpayQuotaOpenedCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		DataCenter.getInstance().setQueryEpayQuotaOpened(resBody.getResult());
		// When the plugin has started, the limit query is sent at once with null params; otherwise
		// a conversation id is requested first, with sentReqPsnSVRLimitQuery named as its
		// callback.
		if (DataCenter.getInstance().isPluginStart()) {
			sentReqPsnSVRLimitQuery(null);
		} else {
			requestConversationID("sentReqPsnSVRLimitQuery", false);
		}

	}


	 /**
	  * Public because requestConversationID calls it by name.
	  */
	 public void sentReqPsnSVRLimitQuery(Object data){
			BiiHeader head = new BiiHeader();
			BiiRequest re = new BiiRequest();
			re.setHeader(head);
			BiiRequestBody body1 = new BiiRequestBody();
			body1.setConversationId(DataCenter.getInstance().getmConversationID());
			body1.setMethod(EP_QUERYLIMIT);
			body1.setParams((Map) data);
			List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
			bodyList.add(body1);
			re.setRequest(bodyList);
			requestData(BASE_HTTP_URL, "post", re, "sentReqPsnSVRLimitQueryCallback", "requestErrorCallback", false);
			
	}
	 public void sentReqPsnSVRLimitQueryCallback(Object resultObj){
			BiiResponse res = (BiiResponse) resultObj;
			BiiResponseBody resBody = res.getResponse().get(0);
			 DataCenter.getInstance().setmLimitPrivate(resBody.getResult());
			 // Stores the limit, then shows the opened page, which ends the ELE_OPENED chain.
			 loadView(ELE_OPENED, null);	
	}

	/**
	 * Final opening call with the token and an empty devicePrint.
	 */
	private void sendRequestForPsnEpayOpenOnlineServiceFull(Object data) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(EP_OPENONLINESERVICEFULL);
		body1.setParams((Map) data);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"sendRequestForPsnEpayOpenOnlineServiceFullCallback",
				"requestErrorCallback", false);
	}

	/**
	 * 调用接口返回结果
	 * 
	 * @param resultObj
	 */
	public void sendRequestForPsnEpayOpenOnlineServiceFullCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		Map<String, String> result = (Map<String, String>) resBody.getResult();
		// 弹出结果页面
		Main.getInstance().popView(3);
		// popView(3) runs first, and then the step-four result page is loaded.
		loadView(ELE_OPEN_STEP_FOUR, null);

	}

	/**
	 * Requests the server date with null params and the current conversation id; the reply leads
	 * to the query page.
	 */
	public void httpSendPsnCommonQuerySystemDateTime() {
		BiiHeader header = new BiiHeader();
		BiiRequest request = new BiiRequest();
		request.setHeader(header);

		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setParams(null);
		body1.setMethod(PSNCOMMONQUERYSYSTEMDATETIMEFORLOGINPRE);
		List<BiiRequestBody> lists = new ArrayList<BiiRequestBody>();
		lists.add(body1);
		request.setRequest(lists);
		String REQUESTURL = BASE_HTTP_URL;
		requestData(REQUESTURL, "post", request,
				"httpSendPsnCommonQuerySystemDateTimeCallback",
				"requestErrorCallback", false);

	}

	/***
	 * 获取系统时间返回
	 * 
	 * @param resultObj
	 */
	public void httpSendPsnCommonQuerySystemDateTimeCallback(Object resultObj) {
		BiiResponse response = (BiiResponse) resultObj;

		BiiResponseBody body1 = response.getResponse().get(0);
		Object result = body1.getResult();
		// Reads the key spelled dateTme; if that key is absent, the system date is set to null.
		String dateTime = ((Map<String, String>) result).get("dateTme");
		DataCenter.getInstance().setSystemDate(dateTime);
		// Empties EleQueryView.allList before the query page is loaded.
		EleQueryView.getInstance().allList.clear();
		loadView(VIEW_ELE_QUERY, null);
	}

	// 交易查询
	private void httpSendPsnEpayQueryOnlinePaymentRecord(Object params) {
		// Payment-record query using the caller's criteria map from getData(ELE_QUERY).
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PSNEPAYQUERYONLINEPAYMENTRECORD );
		body1.setParams((Map) params);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"httpSendPsnEpayQueryOnlinePaymentRecordCallback",
				"requestErrorCallback", false);
	}

	public void httpSendPsnEpayQueryOnlinePaymentRecordCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		Object result = resBody.getResult();
		DataCenter.getInstance().setmPsnEpayQueryOnlinePaymentRecord(result);
		// Passes the result to setConversationID and then fills the list on the current page; no
		// page is loaded here.
		setConversationID(result);
		EleQueryView.getInstance().fillData2ListView(result);
	}

	// 查询明细
	private void httpSendPsnEpayQueryPaymentDetail(Object params) {
		// Detail query using the caller's map from getData(ELE_QUERY_DETAIL).
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setMethod(PSNEPAYQUERYPAYMENTDETAIL);
		body1.setParams((Map<String, Object>) params);
		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(BASE_HTTP_URL, "post", re,
				"httpSendhttpSendPsnEpayQueryPaymentDetailCallback",
				"requestErrorCallback", false);
	}

	/**
	 * The callback string above repeats httpSend to match this method's name exactly.
	 */
	public void httpSendhttpSendPsnEpayQueryPaymentDetailCallback(
			Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		BiiResponseBody resBody = res.getResponse().get(0);
		Object result = resBody.getResult();
		setConversationID(result);
		DataCenter.getInstance().setmPsnEpayQueryPaymentDetail(result);
		loadView(VIEW_ELE_QUERY_DETAIL, null);
	}
}
