/*
 * Drives the agreement-payment screens by chaining server calls. getData maps a numeric request
 * code to a request, and sendRequest wraps it in a single-body BiiRequest posted to BASE_HTTP_URL.
 * Each response reaches the public method whose name was given as the success callback, which
 * either sends the next request or calls loadView with a numeric screen code. Login mode,
 * conversation id, random key, token and details chosen on earlier screens live in the shared
 * DataCenter singleton, while this instance keeps the entry choice, pending sign parameters, the
 * unsign confirm result and the source of an SMS request. The flows depend on that order: for
 * example, the unsign confirm reads the agreement detail stored by an earlier detail query, and
 * signing reads the parameters stored by request code 20 before the token reply arrives.
 */
package com.brinolin.electronicpayment.controler;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.protocol.ProtocolCardLoginConfirmView;
import com.brinolin.electronicpayment.view.protocol.ProtocolChooseLoginTypeView;
import com.brinolin.electronicpayment.view.protocol.ProtocolDetailView;
import com.brinolin.electronicpayment.view.protocol.ProtocolLoginView;
import com.brinolin.electronicpayment.view.protocol.ProtocolMainView;
import com.brinolin.electronicpayment.view.protocol.ProtocolModifyPwd;
import com.brinolin.electronicpayment.view.protocol.ProtocolModifyPwdSuccessView;
import com.brinolin.electronicpayment.view.protocol.ProtocolModifySumFristView;
import com.brinolin.electronicpayment.view.protocol.ProtocolModifySumSecondView;
import com.brinolin.electronicpayment.view.protocol.ProtocolModifySumThirdView;
import com.brinolin.electronicpayment.view.protocol.ProtocolQueryDetailView;
import com.brinolin.electronicpayment.view.protocol.ProtocolQueryView;
import com.brinolin.electronicpayment.view.protocol.ProtocolSignBusinessView;
import com.brinolin.electronicpayment.view.protocol.ProtocolSignFirstView;
import com.brinolin.electronicpayment.view.protocol.ProtocolSignFourthView;
import com.brinolin.electronicpayment.view.protocol.ProtocolSignSecondView;
import com.brinolin.electronicpayment.view.protocol.ProtocolSignThirdView;
import com.brinolin.electronicpayment.view.protocol.ProtocolTxt;
import com.brinolin.electronicpayment.view.protocol.SendRequestBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议签约中央控制器
 * 
 */
public class ProtocolControler extends BaseControler {
	/**
	 * Log tag used when each request is sent and when a list result is unpacked.
	 */
	private static final String TAG = ProtocolControler.class.getSimpleName();
	private static ProtocolControler protocolControler;
	/**
	 * 签约<br>
	 * (卡登录验证短信码)
	 */
	private static final String APAYCARDVERIFY = "APayCardVerify";
	/**
	 * 协议支付查询<br>
	 * (协议查询)
	 */
	private static final String APAYCARDAGREEQUERY = "ApayCardAgreeQuery";
	/**
	 * 手机登录获取签约限额
	 */
	private static final String PSNEPAYQUERYAGREEMENTQUOTA = "PsnEpayQueryAgreementQuota";
	/**
	 * 签约<br>
	 * (获取银行限额)<br>
	 * 卡登录 走这个接口 。赠送查询获得限额
	 */
	private static final String APAYCARDAGREEBANKQUOTAQUERY = "ApayCardAgreeBankQuotaQuery";
	/**
	 * 卡登录修改签约金额提交
	 */
	private static final String APAYCARDAGREEMODIFYSUBMIT = "ApayCardAgreeModifySubmit";
	/**
	 * 协议支付卡删除<br>
	 * (删除)
	 */
	private static final String APAYCARDAGREECANCELSUBMIT = "ApayCardAgreeCancelSubmit";
	/**
	 * 协议支付查询<br>
	 * (银行卡交易查询)
	 */
	private static final String APAYCARDTRANSQUERYLIST = "ApayCardTransQueryList";
	/**
	 * 协议支付查询<br>
	 * (交易详情)
	 */
	private static final String APAYCARDTRANSQUERYDETAIL = "ApayCardTransQueryDetail";
	/**
	 * 卡登录<br>
	 * (确认短信验证码)
	 */
	private static final String EPAYSMSMSGCONFIRM = "EPaySmsMsgConfirm";
	/**
	 * Method that asks for a random key. It is reused by the login, sign, modify-sum and unsign
	 * chains, and each stores the reply with setmRandomKey before the next screen or request.
	 */
	private static final String PSNGETRANDOMLOGINPRE = "PSNGetRandomLoginPre";
	/**
	 * 登录预交易创建会话
	 */
	private static final String PSNCREATCONVERSATIONLOGINPRE = "PSNCreatConversationLoginPre";
	/**
	 * 创建会话
	 */
	private static final String PSNCREATCONVERSATION = "PSNCreatConversation";
	/**
	 * 登录预交易获取token id
	 */
	private static final String PSNGETTOKENIDLOGINPRE = "PSNGetTokenIdLoginPre";
	/**
	 * Login method sent by request code 0, with wp7LoginType set to 2.
	 */
	private static final String LOGINWP7 = "LoginWP7";
	/**
	 * Agreement detail query used by request codes 7 and 25 when the login mode is not 1; mode 1
	 * uses ApayCardAgreeQueryDetail instead.
	 */
	private static final String PSNEPAYQUERYSIGNRELATIONDETAIL = "PsnEpayQuerySignRelationDetail";
	/**
	 * 金账户登录<br>
	 * (获取金账户可以关联的银行卡)
	 */
	private static final String PSNCOMMONQUERYALLCHINABANKACCOUNT = "PsnCommonQueryAllChinaBankAccount";
	/**
	 * 签约<br>
	 * (获取签约商户)
	 */
	private static final String PSNEPAYQUERYAGREEMENTPAYMERCHANT = "PsnEpayQueryAgreementPayMerchant";
	/**
	 * 获取系统时间
	 */
	private static final String PSNCOMMONQUERYSYSTEMDATETIME = "PsnCommonQuerySystemDateTime";
	/**
	 * 发送短信验证码
	 */
	private static final String PSNSENDSMSCODETOMOBILE = "PsnSendSMSCodeToMobile";
	/**
	 * Payment-record query sent by phoneLoginQuery when the login mode is 0.
	 */
	private static final String PSNEPAYQUERYAGREEPAYMENTRECORD = "PsnEpayQueryAgreePaymentRecord";
	/**
	 * 查询已签约商户
	 */
	private static final String PSNEPAYQUERYAGREEMENTPAYSIGNRELATION = "PsnEpayQueryAgreementPaySignRelation";
	/**
	 * 登录预交易获取系统时间
	 */
	private static final String PSNCOMMONQUERYSYSTEMDATETIMEFORLOGINPRE = "PsnCommonQuerySystemDateTimeForLoginPre";
	/**
	 * 修改登录密码
	 */
	private static final String NAMEPASSWORDMODMOBILE = "NamePasswordModMobile";
	/**
	 * 获取安全因子
	 */
	private static final String PSNGETSECURITYFACTOR = "PsnGetSecurityFactor";
	/**
	 * 获取tonken id
	 */
	private static final String PSNGETTOKENID = "PSNGetTokenId";
	/**
	 * 协议修改签约金额
	 */
	private static final String PSNEPAYMODIFYAGREEMENTPAY = "PsnEpayModifyAgreementPay";
	/**
	 * 协议修改签约金额确认
	 */
	private static final String PSNEPAYMODIFYAGREEMENTPAYCONFIRM = "PsnEpayModifyAgreementPayConfirm";
	/**
	 * 协议支付签约
	 */
	private static final String PSNEPAYSIGNAGREEMENTPAY = "PsnEpaySignAgreementPay";
	/**
	 * 协议支付签约确认
	 */
	private static final String PSNEPAYSIGNAGREEMENTPAYCONFIRM = "PsnEpaySignAgreementPayConfirm";
	/**
	 * 协议删除确认
	 */
	private static final String PSNEPAYREMOVEAGREEMENTPAYCONFIRM = "PsnEpayRemoveAgreementPayConfirm";
	/**
	 * 协议删除提交
	 */
	private static final String PSNEPAYREMOVEAGREEMENTPAY = "PsnEpayRemoveAgreementPay";

	/**
	 * Result of the unsign confirm request in the mode-0 chain, handed to
	 * ProtocolDetailView.unsign once the token arrives. Request code 16 sets it to null in mode 1,
	 * where no confirm request is sent.
	 */
	private Map proRemoveAgreementPayConfirm;
	/**
	 * 卡登录 验证短信码 成功标志
	 */
	public boolean phone_code_success;
	/**
	 * Entry choice read from the protocol key of the request-code-10 data, or -1 when the plugin
	 * start flag is set. After login, 0 opens the signed-merchant query, 2 replays request code
	 * 24, and any other value opens the merchant list (request code 17).
	 */
	private int protocol;
	/**
	 * Sign parameters kept by request code 20 until the token reply arrives.
	 * sendSignPSNGetTokenIdLoginPreCallBack adds the token to this same map and sends it, so it
	 * must be a mutable Map.
	 */
	private Object signParams;
	/**
	 * 协议下发短信验证码 PsnSendSMSCodeToMobile notice 标识
	 */
	private int phoneSrc;

	private ProtocolControler() {

	}

	/**
	 * Returns the shared instance, creating it on the first call. Every callback in this class
	 * works on the same fields, so state set in one step, such as protocol or signParams, is
	 * visible to the later step.
	 */
	public static ProtocolControler getInstance() {
		if (protocolControler == null) {
			protocolControler = new ProtocolControler();
		}
		return protocolControler;
	}

	/**
	 * Does nothing; screen changes in this controller happen in loadView.
	 */
	@Override
	public void responseUIChange(View view) {

	}

	/**
	 * Maps a screen code to the matching singleton view, installs it in Main and hides the
	 * progress dialog that getData showed. Codes 0 and 29 both open the login view, passing null
	 * or the text plugin; codes 22, 27 and 28 ignore data. Any code without a case, such as -1
	 * used after an empty query or after plugin card login, clears the view stack, hides the soft
	 * keyboard and shows the main protocol view.
	 */
	@Override
	public void loadView(int viewState, Object data) {
		View view = null;
		switch (viewState) {
		case 0:
			view = ProtocolLoginView.getInstance().loadView(null);
			break;
		case 1:
			view = ProtocolCardLoginConfirmView.getInstance().loadView(data);
			break;
		case 6:
			view = ProtocolSignBusinessView.getInstance().loadView(data);
			break;
		case 7:
			view = ProtocolDetailView.getInstance().loadView(data);
			break;
		case 8:
			view = ProtocolQueryView.getInstance().loadView(data);
			break;
		case 9:
			view = ProtocolQueryDetailView.getInstance().loadView(data);
			break;
		case 12:
			view = ProtocolModifySumFristView.getInstance().loadView(data);
			break;
		case 13:
			view = ProtocolModifySumSecondView.getInstance().loadView(data);
			break;
		case 14:
			view = ProtocolModifySumThirdView.getInstance().loadView(data);
			break;
		case 17:
			view = ProtocolSignFirstView.getInstance().loadView(data);
			break;
		case 18:
			view = ProtocolSignSecondView.getInstance().loadView(data);
			break;
		case 19:
			view = ProtocolSignThirdView.getInstance().loadView(data);
			break;
		case 20:
			view = ProtocolSignFourthView.getInstance().loadView(data);
			break;
		case 22:
			view = ProtocolTxt.getInstance().loadView(null);
			break;
		case 26:
			view = ProtocolModifyPwd.getInstance().loadView(data);
			break;
		case 27:
			view = ProtocolModifyPwdSuccessView.getInstance().loadView(null);
			break;
		case 28:
			view = ProtocolChooseLoginTypeView.getInstance().loadView(null);
			break;
		case 29:
			view = ProtocolLoginView.getInstance().loadView("plugin");
			break;
		default:
			// 其余状态回到协议主页
			Main.getInstance().clearViewStack();
			this.hideSoftKeyBoard(true);
			view = ProtocolMainView.getInstance().loadView(data);
			break;
		}
		// act is refreshed after the view is built, so dialogs later shown from this controller,
		// such as the error in sendPsnCommonQueryOprLoginInfoCallBack, use the current activity.
		act = DataCenter.getInstance().getAct();
		Main.getInstance().setView(view);
		showHttpDialog(false);
	}

	/**
	 * Installs an already chosen view directly; unlike the numeric overload, it does not hide the
	 * progress dialog or clear the view stack.
	 */
	public void loadView(ShowView showView, Object data) {
		View view = showView.loadView(data);
		act = DataCenter.getInstance().getAct();
		Main.getInstance().setView(view);
	}

	/**
	 * Turns a request code into a server call. The progress dialog is shown first and is normally
	 * hidden by loadView or by the last callback of the chain. Many branches test
	 * DataCenter.getProLogin: 0 is set after the password-login chain, 1 after card-login
	 * confirmation, and -1 on logout. The type of data depends on the code: a Map for 0, 1, 14,
	 * 20, 21 and 26, a String id for 7, 9, 25 and mode-0 13, an Integer for 15 and 18, and
	 * anything whose text is a number for 4 and mode-0 22.
	 */
	@Override
	public void getData(int params, Object data) {
		Map param = null;
		showHttpDialog(true);
		switch (params) {
		case 0: {
			// 发送登录请求
			SendRequestBean bean = new SendRequestBean();
			bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			bean.setMethod(ProtocolControler.LOGINWP7);
			param = (Map) data;
			// The caller's map is changed in place before it is sent.
			param.put("wp7LoginType", "2");
			bean.setParams(param);
			bean.setSuccessCallBack("senLoginWP7CallBack");
			sendRequest(bean);
			break;
		}
		case 1:
			// Card login starts a fresh conversation and stores the account number, which
			// cardLoginQuery and sendApayCardAgreeQuery later send as acctNo. The map must be a
			// HashMap, because httpRequestAPayCardVerify casts it.
			DataCenter.getInstance().clearConversation();
			DataCenter.getInstance().setmAcctNoForProtocol(
					(String) ((Map) data).get("acctNo"));
			httpRequestAPayCardVerify(data);
			break;
		case 2:
			sendCardLoginSecondConfirm(data);
			break;
		case 4:
			// The image fetch does not go through the callback chains here, so the dialog shown
			// above is hidden right away.
			getRequestImg(IMG_URL, Integer.parseInt("" + data));
			showHttpDialog(false);
			break;
		case 5:
			sendReqForMessage(data);
			break;
		case 7: {
			// 签约详情
			SendRequestBean request = new SendRequestBean();
			param = new HashMap();
			param.put("agreementId", (String) data);
			// Mode 1 sends the stored conversation id; otherwise the request carries none. Both
			// answers go to one callback, which stores the detail that the later modify and unsign
			// steps read.
			if (DataCenter.getInstance().getProLogin() == 1) {
				request.setMethod("ApayCardAgreeQueryDetail");
				request.setConvesationId(DataCenter.getInstance()
						.getmConversationID());
			} else {
				request.setMethod(ProtocolControler.PSNEPAYQUERYSIGNRELATIONDETAIL);
			}
			request.setParams(param);
			request.setSuccessCallBack("sendApayCardAgreeQueryDetailCallBack");
			sendRequest(request);
			break;
		}
		case 8:
			if (DataCenter.getInstance().getProLogin() == 0) {
				phoneLoginQuery(data);
			} else {
				cardLoginQuery(data);
			}
			break;
		case 9: {
			// 交易详情
			SendRequestBean request = new SendRequestBean();
			param = new HashMap();
			String orderSeq = (String) data;
			param.put("orderSeq", orderSeq);
			request.setMethod(ProtocolControler.APAYCARDTRANSQUERYDETAIL);
			request.setConvesationId(DataCenter.getInstance().getmConversationID());
			request.setParams(param);
			request.setSuccessCallBack("sendApayCardTransQueryDetailCallBack");
			sendRequest(request);
			break;
		}
		case 10: {
			// 创建登录前会话
			BaseControler.clearCookieMap();
			// protocol decides where the flow goes once login finishes. In plugin start it is -1,
			// and sendLoginAfterPSNGetRandomLoginPreCallBack does not read it there, because that
			// path returns to the main view.
			if (!DataCenter.getInstance().isPluginStart()) {
				protocol = Integer.parseInt("" + ((Map) data).get("protocol"));
			} else {
				protocol = -1;
			}
			SendRequestBean bean = new SendRequestBean();
			bean.setMethod(ProtocolControler.PSNCREATCONVERSATIONLOGINPRE);
			bean.setParams(null);
			bean.setSuccessCallBack("sendPSNCreatConversationLoginPre");
			sendRequest(bean);
			break;
		}
		// Quota lookup for the modify-sum flow. Mode 0 goes straight to screen 12; mode 1 stores
		// the bank quota in DataCenter first.
		case 11: {
			SendRequestBean bean = new SendRequestBean();
			if (DataCenter.getInstance().getProLogin() == 0) {
				bean.setMethod(ProtocolControler.PSNEPAYQUERYAGREEMENTQUOTA);
				bean.setConvesationId(DataCenter.getInstance().getmConversationID());
				bean.setSuccessCallBack("sendPsnEpayQueryAgreementQuotaCallBack");
			} else {
				bean.setMethod(ProtocolControler.APAYCARDAGREEBANKQUOTAQUERY);
				bean.setConvesationId(DataCenter.getInstance().getmConversationID());
				bean.setSuccessCallBack("sendApayCardAgreeBankQuotaQueryCallBack");
			}
			sendRequest(bean);
			break;
		}
		// Uses the mode-0 quota query whatever the login mode is.
		case 12: {
			SendRequestBean bean = new SendRequestBean();
			bean.setMethod(ProtocolControler.PSNEPAYQUERYAGREEMENTQUOTA);
			bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			bean.setSuccessCallBack("sendPsnEpayQueryAgreementQuotaCallBack");
			sendRequest(bean);
			break;
		}
		case 13: {
			SendRequestBean bean = new SendRequestBean();
			// Mode 0 gets a security factor for the serviceId passed in, then goes through the
			// confirm, token and random-key steps before showing the second modify screen. Mode 1
			// only gets a token and a random key, then shows screen 13 with no data.
			if (DataCenter.getInstance().getProLogin() == 0) {
				// 获取安全因子
				param = new HashMap();
				String serviceId = (String) data;
				param.put("serviceId", serviceId);
				bean.setMethod(ProtocolControler.PSNGETSECURITYFACTOR);
				bean.setConvesationId(DataCenter.getInstance().getmConversationID());
				bean.setParams(param);
				bean.setSuccessCallBack("sendModifySumPsnGetSecurityFactorCallBack");
			} else {
				bean.setMethod(ProtocolControler.PSNGETTOKENIDLOGINPRE);
				bean.setSuccessCallBack("sendPSNGetTokenIdLoginPreCallBack");
				bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			}
			sendRequest(bean);
			break;
		}
		case 14: {
			SendRequestBean bean = new SendRequestBean();
			// The two modes use different submit methods but share the callback that shows screen
			// 14 with the reply.
			param = (Map) data;
			if (DataCenter.getInstance().getProLogin() == 0) {
				bean.setMethod(ProtocolControler.PSNEPAYMODIFYAGREEMENTPAY);
			} else {
				bean.setMethod(ProtocolControler.APAYCARDAGREEMODIFYSUBMIT);
			}
			bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			bean.setParams(param);
			bean.setSuccessCallBack("sendPsnEpayModifyAgreementPayCallBack");
			sendRequest(bean);
			break;
		}
		case 15: {
			// 发送短信验证码
			SendRequestBean bean = new SendRequestBean();
			bean.setMethod(ProtocolControler.PSNSENDSMSCODETOMOBILE);
			// phoneSrc is read back when the reply arrives, and data must be an Integer or the
			// cast fails. This request sets no conversation id.
			phoneSrc = (Integer) data;
			bean.setSuccessCallBack("sendPsnSendSMSCodeToMobileCallBack");
			sendRequest(bean);
			break;
		}
		case 16: {
			// 解约
			SendRequestBean bean = new SendRequestBean();
			bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			if (DataCenter.getInstance().getProLogin() == 0) {
				param = new HashMap();
				param.put("serviceId", "PB202C");
				bean.setMethod(ProtocolControler.PSNGETSECURITYFACTOR);
				bean.setParams(param);
				bean.setSuccessCallBack("sendUnsignPsnGetSecurityFactorCallBack");
			} else {
				bean.setMethod(ProtocolControler.PSNGETTOKENIDLOGINPRE);
				bean.setParams(param);
				bean.setSuccessCallBack("sendUnsignPSNGetTokenIdLoginPreCallBack");
				proRemoveAgreementPayConfirm = null;
			}
			sendRequest(bean);
			break;
		}
		case 17:
			// 刷新商户列表
			httpPsnEpayQueryAgreementPayMerchant(null);
			break;
		case 18:
			// 刷新银行卡列表
			httpPsnCommonQueryAllChinaBankAccount(data);
			break;
		case 19: {
			// 获取安全因子
			SendRequestBean bean = new SendRequestBean();
			param = new HashMap();
			param.put("serviceId", "PB202");
			bean.setMethod(ProtocolControler.PSNGETSECURITYFACTOR);
			bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			bean.setParams(param);
			bean.setSuccessCallBack("sendSignSumPsnGetSecurityFactorCallBack");
			sendRequest(bean);
			break;
		}
		case 20:
			// The map is kept for the token callback, which adds the token and submits it.
			this.signParams = data;
			this.sendSignPSNGetTokenIdLoginPre();
			break;
		case 21: {
			// Final unsign submit. Both modes share a callback that tells ProtocolDetailView the
			// removal is done.
			param = (Map) data;
			SendRequestBean bean = new SendRequestBean();
			if (DataCenter.getInstance().getProLogin() == 0) {
				bean.setMethod(ProtocolControler.PSNEPAYREMOVEAGREEMENTPAY);
			} else {
				bean.setMethod(ProtocolControler.APAYCARDAGREECANCELSUBMIT);
			}
			bean.setConvesationId(DataCenter.getInstance().getmConversationID());
			bean.setParams(param);
			bean.setSuccessCallBack("sendPsnEpayRemoveAgreementPayCallBack");
			sendRequest(bean);
			break;
		}
		case 22:
			// Mode 0 pages signed merchants by the numeric data. Mode 1 clears the cached list and
			// asks for the first page of card agreements.
			if (DataCenter.getInstance().getProLogin() == 0) {
				httpPsnEpayQueryAgreementPaySignRelation(Integer.parseInt("" + data));
			} else {
				ProtocolSignBusinessView.getInstance().cachedatas.clear();
				sendApayCardAgreeQuery(0);
			}
			break;
		case 23:
			// Same as code 17: reloads the merchant list.
			this.getData(17, null);
			break;
		case 24:
			// Mode 0 fetches the system time and then opens the query screen with -1. Mode 1
			// clears the plugin flag and replays the card-login confirm step; that step fetches
			// the login time and then lists agreements when protocol is 0, or opens screen 8
			// otherwise.
			if (DataCenter.getInstance().getProLogin() == 0) {
				httpPsnCommonQuerySystemDateTime(null);
			} else {
				DataCenter.getInstance().setPluginStart(false);
				sendCardLoginSecondConfirmCallback(null);
			}
			break;
		case 25: {
			// 签约信息
			SendRequestBean request = new SendRequestBean();
			param = new HashMap();
			param.put("agreementId", (String) data);
			if (DataCenter.getInstance().getProLogin() == 1) {
				request.setMethod("ApayCardAgreeQueryDetail");
				request.setConvesationId(DataCenter.getInstance()
						.getmConversationID());
			} else {
				request.setMethod(ProtocolControler.PSNEPAYQUERYSIGNRELATIONDETAIL);
			}
			request.setParams(param);
			request
					.setSuccessCallBack("sendApayCardAgreeQueryDetailFromAdapterCallBack");
			sendRequest(request);
			break;
		}
		case 26: {
			// 修改密码
			SendRequestBean request = new SendRequestBean();
			param = (Map) data;
			request.setMethod(ProtocolControler.NAMEPASSWORDMODMOBILE);
			request.setConvesationId(DataCenter.getInstance().getmConversationID());
			request.setParams(param);
			request.setSuccessCallBack("sendNamePasswordModMobileCallBack");
			sendRequest(request);
			break;
		}
		case 27:
			// Same branching on protocol as at the end of the password-login chain, replayed
			// without logging in again.
			if (protocol == 0) {
				ProtocolSignBusinessView.getInstance().cachedatas.clear();
				httpPsnEpayQueryAgreementPaySignRelation(0);
			} else if (protocol == 2) {
				this.getData(24, null);
			} else {
				this.getData(17, null);
			}
			break;
		case 30:
			// Forces login mode 0 and restarts the chain from the server password-control query.
			DataCenter.getInstance().setProLogin(0);
			sendRequestSVRPasswordChoose(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a paged payment-record query for mode 0. data must hold startDate and endDate, or
	 * toString fails. Example: a map with only those two keys becomes currentIndex 0, pageSize 10
	 * and _refresh true; adding currentIndex 10 sends currentIndex 10 with _refresh false.
	 */
	private void phoneLoginQuery(Object data) {
		SendRequestBean bean = new SendRequestBean();
		Map params = new HashMap();
		Map temp = (Map) data;
		params.put("startDate", temp.get("startDate").toString());
		params.put("endDate", temp.get("endDate").toString());
		params.put("pageSize", "10");
		if (temp.get("currentIndex") == null) {
			params.put("currentIndex", "0");
			params.put("_refresh", "true");
		} else {
			params.put("_refresh", "false");
			params.put("currentIndex", temp.get("currentIndex")
					.toString());
		}
		params.put("instalmentPlan", "0");
		bean.setMethod(ProtocolControler.PSNEPAYQUERYAGREEPAYMENTRECORD);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setParams(params);
		bean.setSuccessCallBack("sendPsnEpayQueryAgreePaymentRecordCallBack");
		sendRequest(bean);
	}

	/**
	 * Shows the returned page directly on the query view, without going through the numeric
	 * loadView.
	 */
	public void sendPsnEpayQueryAgreePaymentRecordCallBack(Object resultObj) {
		Map map = ((Map) this.getResult(resultObj));
		this.loadView(ProtocolQueryView.getInstance(), map);
	}

	/**
	 * Card-mode counterpart of phoneLoginQuery. It follows the same paging rules, adds the account
	 * number stored by request code 1, and omits instalmentPlan; the reply opens screen 8.
	 */
	private void cardLoginQuery(Object data) {
		SendRequestBean bean = new SendRequestBean();
		Map params = new HashMap();
		Map temp = (Map) data;
		params.put("startDate", (temp.get("startDate").toString()));
		params.put("endDate", temp.get("endDate").toString());
		params.put("acctNo", DataCenter.getInstance().getmAcctNoForProtocol());
		params.put("pageSize", "10");
		if (temp.get("currentIndex") == null) {
			params.put("currentIndex", "0");
			params.put("_refresh", "true");
		} else {
			params.put("_refresh", "false");
			params.put("currentIndex", temp.get("currentIndex")
					.toString());
		}
		bean.setMethod(APAYCARDTRANSQUERYLIST);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setParams(params);
		bean.setSuccessCallBack("sendApayCardTransQueryListCallBack");
		sendRequest(bean);

	}

	/**
	 * 金账户登录<br>
	 * (获取金账户可以关联的银行卡)
	 * 
	 * @param data
	 */
	public void httpPsnCommonQueryAllChinaBankAccount(Object data) {
		// data is the Integer position of the chosen merchant in ProtocolSignFirstView.datas, and
		// that entry's flags decide the account types sent.
		SendRequestBean bean = new SendRequestBean();
		Map params = new HashMap();

		List cardIdTypes = new ArrayList();
		List datas = ProtocolSignFirstView.getInstance().datas;
		int pos = (Integer) data;
		Map bankCardMap = (Map) datas.get(pos);
		// Each flag adds its first code only when its value equals 1, but for the second and third
		// flags the remaining codes are added whenever the key exists. Example: isDebitCard 1,
		// isQccCard 0 and no isCreditCard gives [119, 109]; isCreditCard 1 alone gives [103, 107,
		// 108]. With no flags the list is empty.
		if (bankCardMap.get("isDebitCard") != null) {
			if ("1".equals(bankCardMap.get("isDebitCard"))) {
				cardIdTypes.add("119");
			}
		}
		if (bankCardMap.get("isQccCard") != null) {
			if ("1".equals(bankCardMap.get("isQccCard"))) {
				cardIdTypes.add("104");
			}
			cardIdTypes.add("109");
		}
		if (bankCardMap.get("isCreditCard") != null) {
			if ("1".equals(bankCardMap.get("isCreditCard"))) {
				cardIdTypes.add("103");
			}
			cardIdTypes.add("107");
			cardIdTypes.add("108");
		}
		params.put("accountType", cardIdTypes);
		bean
				.setMethod(ProtocolControler.PSNCOMMONQUERYALLCHINABANKACCOUNT);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setParams(params);
		bean
				.setSuccessCallBack("sendPsnCommonQueryAllChinaBankAccountCallBack");
		sendRequest(bean);
	}

	/**
	 * 查询签约商户
	 * 
	 * @param data
	 */
	public void httpPsnEpayQueryAgreementPayMerchant(Object data) {

		// Asks for the first page of 10 with an empty merchant filter; data is unused.
		SendRequestBean bean = new SendRequestBean();
		Map params = new HashMap();
		params.put("currentIndex", "0");
		params.put("pageSize", "10");
		params.put("merchant", "");
		bean
				.setMethod(ProtocolControler.PSNEPAYQUERYAGREEMENTPAYMERCHANT);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setParams(params);
		bean.setSuccessCallBack("sendPsnEpayQueryAgreementPayMerchantCallBack");
		sendRequest(bean);
	}

	/**
	 * 签约<br>
	 * (卡登录验证短信码)
	 * 
	 * @param data
	 */
	public void httpRequestAPayCardVerify(Object data) {
		// data must be a HashMap, because of the cast below.
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.APAYCARDVERIFY);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setParams((HashMap) data);
		bean.setSuccessCallBack("httpRequestAPayCardVerifyCallback");
		this.sendRequest(bean);
	}

	/**
	 * Stores the verification reply, passes it to setConversationID, and shows the SMS confirm
	 * screen with the same map.
	 */
	public void httpRequestAPayCardVerifyCallback(Object objresult) {
		Map data = (Map) getResult(objresult);
		DataCenter.getInstance().setmAPayCardVerify(data);
		ProtocolControler.getInstance().setConversationID(data);
		loadView(1, data);

	}

	/**
	 * 签约<br>
	 * (卡登录获取并发送短信码)
	 * 
	 * @param params
	 */
	private void sendReqForMessage(Object params) {
		// Cleared each time a new SMS code is requested.
		phone_code_success = false;
		SendRequestBean request = new SendRequestBean();
		request.setMethod("EPaySmsMsgGetAndSend");
		request.setConvesationId(DataCenter.getInstance().getmConversationID());
		request.setParams((HashMap) params);
		request.setSuccessCallBack("sendReqForMessageCallback");
		sendRequest(request);

	}

	/**
	 * An empty account list shows a message and hides the dialog without changing screens;
	 * otherwise screen 18 lists the accounts. The result must be a JSON array.
	 */
	public void sendPsnCommonQueryAllChinaBankAccountCallBack(Object resultObj) {
		List list = this.getListResult(resultObj);
		if (list.size() == 0) {
			ShowView.showDialog("您关联的银行卡账户暂不支持签约该商户", Main.getInstance());
			showHttpDialog(false);
		} else {
			this.loadView(18, list);
		}
	}

	/**
	 * 保存签约限额
	 */
	public void sendUnsignPsnEpayQueryAgreementQuotaCallBack(Object resultObj) {
		// Stores the quota for later screens. It runs after screen 17 is already shown, so it only
		// needs to hide the dialog.
		Map map = this.getResult(resultObj);
		DataCenter.getInstance().setProQuota(map);
		showHttpDialog(false);
	}

	/**
	 * 协议签约<br>
	 * (发送短信验证码)
	 * 
	 * @param resultObj
	 */
	public void sendReqForMessageCallback(Object resultObj) {
		// Lets the confirm screen report that the code was sent; confirming the code itself is
		// request code 2.
		ProtocolCardLoginConfirmView.getInstance().showPhoneCodeSuccess();
		showHttpDialog(false);
	}

	/**
	 * Step two of the mode-0 unsign chain. jsonArray2Map turns _combinList into a map whose id is
	 * stored as the security factor and sent as _combinId. The other fields come from the detail
	 * stored by request code 7 or 25, so one of those must run first. Each value is joined to an
	 * empty string, so a missing key is sent as the text null; merchantNo is taken from bocNo.
	 */
	public void sendUnsignPsnGetSecurityFactorCallBack(Object resultObj) {
		Map map = this.getResult(resultObj);
		Map temp = JSONUtil.jsonArray2Map((JSONArray) map.get("_combinList"));
		DataCenter.getInstance().setSecurityFactor(temp.get("id") + "");
		// 解约确认提交
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNEPAYREMOVEAGREEMENTPAYCONFIRM);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean
				.setSuccessCallBack("sendPsnEpayRemoveAgreementPayConfirmCallBack");

		Map temp1 = DataCenter.getInstance().getProSignDetailInfo();
		Map param = new HashMap();
		param.put("_combinId", temp.get("id") + "");
		param.put("agreementId", temp1.get("agreementId") + "");
		param.put("cardNo", temp1.get("cardNo") + "");
		param.put("cardType", temp1.get("cardType") + "");
		param.put("dailyQuota", temp1.get("dailyQuota") + "");
		param.put("holderMerId", temp1.get("holderMerId") + "");
		param.put("merchantName", temp1.get("merchantName") + "");
		param.put("merchantNo", temp1.get("bocNo") + "");
		param.put("signDate", temp1.get("signDate") + "");
		bean.setParams(param);
		// The same map object goes to ProtocolDetailView and to the request, so a later change on
		// either side is seen by both.
		ProtocolDetailView.params = param;
		sendRequest(bean);

	}

	/**
	 * Keeps the confirm result for the unsign screen, then asks for a random key on the same
	 * conversation.
	 */
	public void sendPsnEpayRemoveAgreementPayConfirmCallBack(Object resultObj) {
		proRemoveAgreementPayConfirm = this.getResult(resultObj);
		SendRequestBean bean = new SendRequestBean();
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setMethod(ProtocolControler.PSNGETRANDOMLOGINPRE);
		bean.setSuccessCallBack("sendUnsignGetRandomLoginPreCallBack");
		sendRequest(bean);
	}

	/**
	 * Stores the random key and asks for a token. The reply goes to the same callback that mode 1
	 * reaches directly from request code 16.
	 */
	public void sendUnsignGetRandomLoginPreCallBack(Object resultObj) {
		String random = this.getStrResult(resultObj);
		DataCenter.getInstance().setmRandomKey(random);

		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNGETTOKENID);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean
				.setSuccessCallBack("sendUnsignPSNGetTokenIdLoginPreCallBack");
		sendRequest(bean);
	}

	/**
	 * End of both unsign preparations: stores the token, hides the dialog, and hands the confirm
	 * result to the detail view (null in mode 1).
	 */
	public void sendUnsignPSNGetTokenIdLoginPreCallBack(Object resultObj) {
		String token = this.getStrResult(resultObj);
		DataCenter.getInstance().setToken(token);

		this.showHttpDialog(false);
		ProtocolDetailView.getInstance().unsign(proRemoveAgreementPayConfirm);

	}

	/**
	 * 获取签约商户列表回调
	 * 
	 * @param resultObj
	 */
	public void sendPsnEpayQueryAgreementPayMerchantCallBack(Object resultObj) {
		// Shows the merchant list first, then queries the quota; that quota callback only stores
		// it.
		List map = this.getListResult(resultObj);
		this.loadView(17, map);
		// 获取签约限额
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNEPAYQUERYAGREEMENTQUOTA);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean
				.setSuccessCallBack("sendUnsignPsnEpayQueryAgreementQuotaCallBack");
		sendRequest(bean);

	}

	/**
	 * Removal done; the detail view is told with null data.
	 */
	public void sendPsnEpayRemoveAgreementPayCallBack(Object resultObj) {
		ProtocolDetailView.getInstance().unsignComplish(null);
		showHttpDialog(false);
	}

	/**
	 * Sign confirm for request code 19. The combined-list id is stored as the security factor and
	 * added to the map held by ProtocolSignSecondView.params. That map is changed in place, so it
	 * must already exist.
	 */
	public void sendSignSumPsnGetSecurityFactorCallBack(Object resultObj) {
		Map map = this.getResult(resultObj);
		Map temp = JSONUtil.jsonArray2Map((JSONArray) map.get("_combinList"));
		DataCenter.getInstance().setSecurityFactor(temp.get("id") + "");
		// 签约确认
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNEPAYSIGNAGREEMENTPAYCONFIRM);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setSuccessCallBack("sendPsnEpaySignAgreementPayConfirmCallBack");
		Map params = ProtocolSignSecondView.getInstance().params;
		params.put("_combinId", temp.get("id") + "");
		bean.setParams(params);
		sendRequest(bean);

	}

	/**
	 * Keeps the confirm reply in DataCenter and continues with a system-time request, then a
	 * random-key request, before screen 19 is shown.
	 */
	public void sendPsnEpaySignAgreementPayConfirmCallBack(Object resultObj) {
		// 保存协议签约确认核心里返回的数据
		Map map = this.getResult(resultObj);
		DataCenter.getInstance().setSecurityFactorMap(map);
		// 获取系统日期
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNCOMMONQUERYSYSTEMDATETIME);
		bean.setSuccessCallBack("sendSignPsnCommonQuerySystemDateTimeCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(bean);

	}

	public void sendSignPsnCommonQuerySystemDateTimeCallBack(Object resultObj) {
		// The server key is dateTme as written; a missing key stores the text null.
		String date = this.getResult(resultObj).get("dateTme") + "";
		DataCenter.getInstance().setSystemDate(date);

		// 获取随机数请求。
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNGETRANDOMLOGINPRE);
		bean.setSuccessCallBack("sendSignPSNGetRandomLoginPreCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(bean);
	}

	/**
	 * Asks for a pre-login token. Its reply completes the sign submit using signParams, so request
	 * code 20 must set signParams before this runs.
	 */
	public void sendSignPSNGetTokenIdLoginPre() {
		// 获取tonken
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNGETTOKENIDLOGINPRE);
		bean.setSuccessCallBack("sendSignPSNGetTokenIdLoginPreCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(bean);
	}

	/**
	 * Adds the token to signParams and submits the signing; the reply is shown on screen 20.
	 */
	public void sendSignPSNGetTokenIdLoginPreCallBack(Object resultObj) {
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNEPAYSIGNAGREEMENTPAY);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		((Map) signParams).put("token", this.getStrResult(resultObj));
		bean.setParams((Map) signParams);
		bean.setSuccessCallBack("sendPsnEpaySignAgreementPayCallBack");
		sendRequest(bean);
	}

	/**
	 * Last step before screen 19: the random key must be stored before that screen loads.
	 */
	public void sendSignPSNGetRandomLoginPreCallBack(Object resultObj) {
		String random = this.getStrResult(resultObj);
		DataCenter.getInstance().setmRandomKey(random);
		this.loadView(19, null);
	}

	/**
	 * 修改签约金额获取tokenId
	 * 
	 * @param resultObj
	 */
	public void sendPSNGetTokenIdLoginPreCallBack(Object resultObj) {
		// Mode-1 modify-sum chain from request code 13: stores the token, then fetches a random
		// key before screen 13 is shown with no data.
		String token = this.getStrResult(resultObj);
		DataCenter.getInstance().setToken(token);

		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNGETRANDOMLOGINPRE);
		bean.setSuccessCallBack("sendSumPSNGetRandomLoginPreCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(bean);

	}

	public void sendSumPSNGetRandomLoginPreCallBack(Object resultObj) {
		String random = this.getStrResult(resultObj);
		DataCenter.getInstance().setmRandomKey(random);
		this.loadView(13, null);
	}

	/**
	 * Mode-0 modify-sum confirm. As in the unsign chain, the combined-list id becomes the security
	 * factor and _combinId, and the card fields come from the stored agreement detail.
	 * bankDailyQuota, bankSingleQuota and newDailyQuota come from static fields of
	 * ProtocolModifySumFristView, so that screen must have set them. currency is fixed to 001, and
	 * the map is also shared with ProtocolModifySumSecondView.params.
	 */
	public void sendModifySumPsnGetSecurityFactorCallBack(Object resultObj) {
		Map map = this.getResult(resultObj);
		Map temp = JSONUtil.jsonArray2Map((JSONArray) map.get("_combinList"));
		DataCenter.getInstance().setSecurityFactor(temp.get("id") + "");
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNEPAYMODIFYAGREEMENTPAYCONFIRM);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean
				.setSuccessCallBack("sendPsnEpayModifyAgreementPayConfirmCallBack");

		Map temp1 = DataCenter.getInstance().getProSignDetailInfo();
		Map param = new HashMap();
		param.put("_combinId", temp.get("id") + "");
		param.put("agreementId", temp1.get("agreementId") + "");
		param.put("bankDailyQuota", ProtocolModifySumFristView.str_day_sum);
		param.put("bankSingleQuota", ProtocolModifySumFristView.str_per_sum);
		param.put("cardNo", temp1.get("cardNo") + "");
		param.put("cardType", temp1.get("cardType") + "");
		param.put("dailyQuota", temp1.get("dailyQuota") + "");
		param.put("holderMerId", temp1.get("holderMerId") + "");
		param.put("merchantName", temp1.get("merchantName") + "");
		param.put("merchantNo", temp1.get("bocNo") + "");
		param.put("currency", "001");
		param.put("newDailyQuota", ProtocolModifySumFristView.str_self_sum);
		ProtocolModifySumSecondView.params = param;
		bean.setParams(param);
		sendRequest(bean);
	}

	/**
	 * Mode-1 quota reply: stored in DataCenter and shown on screen 12.
	 */
	public void sendApayCardAgreeBankQuotaQueryCallBack(Object resultObj) {
		Map map = this.getResult(resultObj);
		DataCenter.getInstance().setProQuota(map);
		this.loadView(12, map);
	}

	/**
	 * 修改金额确认信息 - 第一步
	 * 
	 * @param resultObj
	 */
	public void sendPsnEpayModifyAgreementPayConfirmCallBack(Object resultObj) {
		// Stores the confirm reply; the second modify screen is loaded with it once a token and a
		// random key have been fetched.
		Map map = this.getResult(resultObj);
		DataCenter.getInstance().setProModifyAgreementPayConfirm(map);

		// 获取tknid
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod(ProtocolControler.PSNGETTOKENID);
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setSuccessCallBack("sendModifySumPSNGetTokenIdCallBack");
		sendRequest(bean);
	}

	public void sendModifySumPSNGetTokenIdCallBack(Object resultObj) {
		String tokeId = this.getStrResult(resultObj);
		DataCenter.getInstance().setToken(tokeId);
		SendRequestBean bean = new SendRequestBean();
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		bean.setMethod(ProtocolControler.PSNGETRANDOMLOGINPRE);
		bean.setSuccessCallBack("sendModifySumGetRandomLoginPreCallBack");
		sendRequest(bean);
	}

	/**
	 * Loads the second modify screen with the stored confirm reply rather than with this response.
	 */
	public void sendModifySumGetRandomLoginPreCallBack(Object resultObj) {
		String randomNum = this.getStrResult(resultObj);
		DataCenter.getInstance().setmRandomKey(randomNum);
		loadView(ProtocolModifySumSecondView.getInstance(), DataCenter
				.getInstance().getProModifyAgreementPayConfirm());
	}

	/**
	 * 修改签约金额查询限额
	 */
	public void sendPsnEpayQueryAgreementQuotaCallBack(Object resultObj) {
		// The mode-0 quota reply goes straight to screen 12 without being stored, unlike the
		// mode-1 callback.
		Map map = this.getResult(resultObj);
		this.loadView(12, map);
	}

	/**
	 * 修改金额确认
	 * 
	 * @param resultObj
	 */

	public void sendPsnEpayModifyAgreementPayCallBack(Object resultObj) {
		this.loadView(14, this.getResult(resultObj));
	}

	/**
	 * 修改密码
	 */
	public void sendNamePasswordModMobileCallBack(Object resultObj) {
		// After the password change, the login mode is set to 0 and success screen 27 is shown.
		Main.getInstance().setQuitButtonShow(-2);
		DataCenter.getInstance().setProLogin(0);
		loadView(27, null);
	}

	/**
	 * 创建登录前请求交易ID
	 * 
	 * @param resultObj
	 */
	public void sendPSNCreatConversationLoginPre(Object resultObj) {
		// The reply text becomes the new conversation id after the old one is cleared; the
		// random-key request passes that id directly.
		String tokenId = this.getStrResult(resultObj);
		DataCenter.getInstance().clearConversation();
		DataCenter.getInstance().setmConversationID(tokenId);

		// 获取随机数
		SendRequestBean bean = new SendRequestBean();
		bean.setConvesationId(tokenId);
		bean.setMethod(ProtocolControler.PSNGETRANDOMLOGINPRE);
		bean.setSuccessCallBack("sendPSNGetRandomLoginPreCallBack");
		sendRequest(bean);
	}

	/**
	 * 创建获取随机数
	 * 
	 * @param resultObj
	 */
	public void sendPSNGetRandomLoginPreCallBack(Object resultObj) {
		// Ends the pre-login chain. With the random key stored, the login view opens normally
		// (screen 0) or in plugin form (screen 29).
		String randomNum = this.getStrResult(resultObj);
		DataCenter.getInstance().setmRandomKey(randomNum);
		if (!DataCenter.getInstance().isPluginStart()) {
			loadView(0, null);
		} else {
			loadView(29, null);
		}

	}

	/**
	 * 发送登陆请求回掉
	 */
	public void senLoginWP7CallBack(Object resultObj) {
		// The login reply is stored as login info, and outside plugin start the login view saves
		// the phone number. When needValidationChars returns true, the chain continues with the
		// password-control query; otherwise setImgView is called and the user stays on the login
		// screen.
		Map map = (Map) this.getResult(resultObj);
		DataCenter.getInstance().setLoginInfo(map);
		if (!DataCenter.getInstance().isPluginStart()) {
			ProtocolLoginView.getInstance().savaPhoneNum();
		}
		if (this.needValidationChars(map)) {
			sendRequestSVRPasswordChoose(null);
		} else
			this.setImgView();

	}

	/**
	 * 服务器密码控件选择请求
	 */
	public void sendRequestSVRPasswordChoose(Object data) {
		// data is unused, and the request carries no conversation id.
		SendRequestBean bean = new SendRequestBean();
		bean.setMethod("PsnCommonQueryOprLoginInfo");
		bean.setSuccessCallBack("sendPsnCommonQueryOprLoginInfoCallBack");
		sendRequest(bean);
	}

	/**
	 * 服务器返回控件选择类型
	 */
	public void sendPsnCommonQueryOprLoginInfoCallBack(Object resultObj) {
		// Overwrites the login info stored by senLoginWP7CallBack, and segmentId must be present
		// or toString throws. Segment 10 logs out and shows an error whose button returns to the
		// main view; any other value creates the post-login conversation.
		DataCenter.getInstance().setLoginInfo(this.getResult(resultObj));
		// 判断手机银行版本，10 为查询版
		String safeType = this.getResult(resultObj).get("segmentId").toString();
		if ("10".equals(safeType)) {
			logout();
			showHttpDialog(false);
			showErrorMessage("查询版手机银行不支持支付，请开通理财版或贵宾版手机银行",
					act,
					new android.view.View.OnClickListener() {

						public void onClick(View v) {
							loadView(-1, null);
						}
					});
		} else {
			SendRequestBean bean = new SendRequestBean();
			bean.setMethod(ProtocolControler.PSNCREATCONVERSATION);
			bean.setSuccessCallBack("sendPSNCreatConversationCallBack");
			sendRequest(bean);
		}

	}

	/**
	 * 创建会话回调
	 * 
	 * @param resultObj
	 */
	public void sendPSNCreatConversationCallBack(Object resultObj) {
		// Replaces the pre-login conversation with the one returned here, then fetches a random
		// key for it.
		String token = this.getStrResult(resultObj);
		DataCenter.getInstance().clearConversation();
		DataCenter.getInstance().setmConversationID(token);
		SendRequestBean request = new SendRequestBean();
		request.setMethod(ProtocolControler.PSNGETRANDOMLOGINPRE);
		request
				.setSuccessCallBack("sendLoginAfterPSNGetRandomLoginPreCallBack");
		request.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(request);
	}

	/**
	 * Reads loginStatus from the login info stored by sendPsnCommonQueryOprLoginInfoCallBack.
	 * Status 0 sets mode 0; in plugin start it returns to the main view, and otherwise it routes
	 * by protocol. Any other status, including a missing key compared as the text null, opens the
	 * password-change screen 26.
	 */
	public void sendLoginAfterPSNGetRandomLoginPreCallBack(Object resultObj) {
		String randomKey = this.getStrResult(resultObj);
		DataCenter.getInstance().setmRandomKey(randomKey);
		Map map = DataCenter.getInstance().getLoginInfo();
		if ("0".equals(map.get("loginStatus") + "")) {
			Main.getInstance().setQuitButtonShow(-2);
			DataCenter.getInstance().setProLogin(0);
			if (DataCenter.getInstance().getPluginStart()) {
				getInstance().loadView(-1, null);
			} else {
				if (protocol == 0) {
					ProtocolSignBusinessView.getInstance().cachedatas.clear();
					httpPsnEpayQueryAgreementPaySignRelation(0);
				} else if (protocol == 2) {
					this.getData(24, null);
				} else
					this.getData(17, null);
			}
		} else {
			// 需要修改登录密码
			this.loadView(26, null);
		}

	}

	/**
	 * 查询已签约商户列表
	 */
	public void httpPsnEpayQueryAgreementPaySignRelation(int currentIndex) {
		// Pages signed merchants 10 at a time. Index 0 clears ProtocolSignBusinessView's cached
		// list and sends _refresh true; any other index keeps the cache and sends _refresh false.
		SendRequestBean bean = new SendRequestBean();
		Map params = new HashMap();
		bean
				.setMethod(ProtocolControler.PSNEPAYQUERYAGREEMENTPAYSIGNRELATION);
		bean
				.setSuccessCallBack("sendPsnEpayQueryAgreementPaySignRelationCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		params.put("currentIndex", currentIndex + "");
		params.put("pageSize", "10");
		if (currentIndex != 0)
			params.put("_refresh", "false");
		else {
			ProtocolSignBusinessView.getInstance().cachedatas.clear();
			params.put("_refresh", "true");
		}
		bean.setParams(params);
		sendRequest(bean);

	}

	/**
	 * 查询系统时间
	 */
	public void httpPsnCommonQuerySystemDateTime(Object data) {
		// data is unused; the reply stores the time and opens the query screen.
		SendRequestBean bean = new SendRequestBean();
		Map params = new HashMap();
		bean
				.setMethod(ProtocolControler.PSNCOMMONQUERYSYSTEMDATETIME);
		bean
				.setSuccessCallBack("sendPsnCommonQuerySystemDateTimeCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(bean);
	}

	/**
	 * Stores the server time as the login time and opens screen 8 with -1 as data.
	 */
	public void sendPsnCommonQuerySystemDateTimeCallBack(Object resultObj) {
		Map map = this.getResult(resultObj);
		String date = map.get("dateTme") + "";
		DataCenter.getInstance().setProLogTime(date);
		this.loadView(8, -1);
	}

	/**
	 * recordNumber is parsed from its text, so it may arrive as a number or a string. Zero returns
	 * to the main view and shows a message; otherwise screen 6 lists the page.
	 */
	public void sendPsnEpayQueryAgreementPaySignRelationCallBack(Object resultObj) {
		Map map = this.getResult(resultObj);
		int record = Integer.parseInt(map.get("recordNumber") + "");
		if (record == 0) {
			loadView(-1, null);
			showHttpDialog(false);
			ShowView.showDialog("您尚未签约任何商户的协议支付服务",
					Main.getInstance());
		} else {
			this.loadView(6, map);
		}
	}

	/**
	 * 卡登录确认登录
	 * 
	 * @param params
	 */
	public void sendCardLoginSecondConfirm(Object params) {
		// Card-login SMS confirm; data must be a HashMap. In plugin start the callback returns to
		// the main view in mode 1; otherwise the login-time step follows.
		SendRequestBean request = new SendRequestBean();
		request.setMethod(EPAYSMSMSGCONFIRM);
		request.setConvesationId(DataCenter.getInstance().getmConversationID());
		request.setParams((HashMap) params);
		if (DataCenter.getInstance().getPluginStart()) {
			request.setSuccessCallBack("sendPluginCardLoginSecondConfirmCallback");
		} else {
			request.setSuccessCallBack("sendCardLoginSecondConfirmCallback");
		}
		sendRequest(request);
	}

	/**
	 * Plugin path: mode 1 is set after the main view is loaded, and no login time is fetched.
	 */
	public void sendPluginCardLoginSecondConfirmCallback(Object resultObj) {
		loadView(-1, null);
		DataCenter.getInstance().setProLogin(1);
	}

	/**
	 * 卡登录确认登录成功
	 * 
	 * @param resultObj
	 */
	public void sendCardLoginSecondConfirmCallback(Object resultObj) {
		// Mode 1 is set right after the time request is handed to sendRequest. Request code 24
		// also calls this with null, which works because the argument is not read.
		SendRequestBean bean = new SendRequestBean();
		bean
				.setMethod(ProtocolControler.PSNCOMMONQUERYSYSTEMDATETIMEFORLOGINPRE);
		bean
				.setSuccessCallBack("sendPsnCommonQuerySystemDateTimeForLoginPreCallBack");
		bean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendRequest(bean);
		DataCenter.getInstance().setProLogin(1);
	}

	/**
	 * 获取系统时间
	 * 
	 * @param resultObj
	 */
	public void sendPsnCommonQuerySystemDateTimeForLoginPreCallBack(
			Object resultObj) {
		// Stores the login time. Outside plugin start, protocol 0 lists the card's agreements from
		// index 0, and any other value opens screen 8 with -1; in plugin start nothing further
		// happens here.
		Map map = this.getResult(resultObj);
		String date = map.get("dateTme") + "";
		DataCenter.getInstance().setProLogTime(date);
		Main.getInstance().setQuitButtonShow(-2);
		if (!DataCenter.getInstance().getPluginStart()) {
			if (protocol == 0) {
				ProtocolSignBusinessView.getInstance().cachedatas.clear();
				sendApayCardAgreeQuery(0);

			} else
				this.loadView(8, -1);
		}
	}

	/**
	 * 协议支付查询<br>
	 * (协议查询)
	 * 
	 * @param currentIndex
	 */
	public void sendApayCardAgreeQuery(int currentIndex) {
		// Card-mode agreement list, 10 per page, for the account number stored by request code 1.
		// The callers here clear the cached list before asking for index 0.
		SendRequestBean request = new SendRequestBean();
		HashMap params = new HashMap();
		params.put("acctNo", DataCenter.getInstance().getmAcctNoForProtocol());
		params.put("pageSize", "10");
		params.put("currentIndex", currentIndex + "");
		request.setMethod(ProtocolControler.APAYCARDAGREEQUERY);
		request.setConvesationId(DataCenter.getInstance().getmConversationID());
		request.setParams(params);
		request.setSuccessCallBack("sendApayCardAgreeQueryCallBack");
		sendRequest(request);
	}

	public void sendPsnSendSMSCodeToMobileCallBack(Object result) {
		// 13 reports to the second modify screen, 9 to the detail view and 19 to the third sign
		// screen; any other value only hides the dialog.
		if (this.phoneSrc == 13) {
			ProtocolModifySumSecondView.getInstance().showPhoneCodeSuccess();
		} else if (this.phoneSrc == 9) {
			ProtocolDetailView.getInstance().showPhoneCodeSuccess();
		} else if (this.phoneSrc == 19) {
			ProtocolSignThirdView.getInstance().showPhoneCodeSuccess();
		}
		showHttpDialog(false);
	}

	public void sendApayCardAgreeQueryCallBack(Object result) {
		Map map = this.getResult(result);
		// Unlike the mode-0 callback, recordNumber is cast straight to Integer, so the parsed
		// result must hold a number here.
		int record = (Integer) map.get("recordNumber");
		if (record == 0) {
			loadView(-1, null);
			ShowView.showDialog("您尚未签约任何商户的协议支付服务", Main.getInstance());
			showHttpDialog(false);
		} else {
			this.loadView(6, map);
		}
	}

	public void sendApayCardTransQueryListCallBack(Object result) {
		Map map = this.getResult(result);
		this.loadView(8, map);
	}

	public void sendApayCardAgreeQueryDetailCallBack(Object result) {
		Map map = this.getResult(result);
		DataCenter.getInstance().setProSignDetailInfo(map);
		this.loadView(7, map);
	}

	/**
	 * The detail is stored for the unsign chain, then request code 16 starts that chain without
	 * showing the detail screen.
	 */
	public void sendApayCardAgreeQueryDetailFromAdapterCallBack(Object result) {
		Map map = this.getResult(result);
		DataCenter.getInstance().setProSignDetailInfo(map);
		this.getData(16, null);
	}

	public void sendApayCardTransQueryDetailCallBack(Object result) {
		Map map = this.getResult(result);
		this.loadView(9, map);
	}

	public void sendPsnEpaySignAgreementPayCallBack(Object result) {
		this.loadView(20, this.getResult(result));
	}

	/**
	 * Resets the login mode to -1, drops cookies and the conversation, removes Main's container
	 * and finishes Main; sendLoginOutCallBack does the same when used as a response callback.
	 */
	public void loginOut() {
		DataCenter.getInstance().setProLogin(-1);
		this.clearCookieMap();
		DataCenter.getInstance().clearConversation();
		Main.getInstance().removeContainer();
		Main.getInstance().finish();
	}

	public void sendLoginOutCallBack(Object objresult) {
		DataCenter.getInstance().setProLogin(-1);
		this.clearCookieMap();
		DataCenter.getInstance().clearConversation();
		Main.getInstance().removeContainer();
		Main.getInstance().finish();
	}

	/**
	 * Copies the bean's method, conversation id and params into one request body, wraps it in a
	 * BiiRequest with a new header, and posts it to BASE_HTTP_URL. The success and failure
	 * callbacks are passed on by name and are not run here.
	 */
	public void sendRequest(final SendRequestBean sendRequestBean) {
		LogGloble.d(TAG, "发送请求" + sendRequestBean.getMethod());
		BiiHeader biiHeader = new BiiHeader();
		BiiRequest biiRequest = new BiiRequest();
		biiRequest.setHeader(biiHeader);

		BiiRequestBody body = new BiiRequestBody();
		body.setMethod(sendRequestBean.getMethod());

		body.setConversationId(sendRequestBean.getConvesationId());
		body.setParams(sendRequestBean.getParams());

		List<BiiRequestBody> biiRequestBodies = new ArrayList<BiiRequestBody>();
		biiRequestBodies.add(body);
		biiRequest.setRequest(biiRequestBodies);
		requestData(BASE_HTTP_URL, "post", biiRequest, sendRequestBean
				.getSuccessCallBack(), sendRequestBean.getFailedCallBack(),
				false);
	}

	/**
	 * All three result helpers read only the first response body; this one casts its result to
	 * Map.
	 */
	public Map getResult(Object resultObj) {
		BiiResponse biiResponse = (BiiResponse) resultObj;
		BiiResponseBody biiResponseBody = (BiiResponseBody) biiResponse
				.getResponse().get(0);
		Map mapResult = (Map) biiResponseBody.getResult();
		return mapResult;
	}

	public String getStrResult(Object resultObj) {
		BiiResponse biiResponse = (BiiResponse) resultObj;
		BiiResponseBody biiResponseBody = (BiiResponseBody) biiResponse
				.getResponse().get(0);
		// A null result becomes the text null.
		String result = biiResponseBody.getResult() + "";
		return result;
	}

	public List getListResult(Object resultObj) {
		BiiResponse biiResponse = (BiiResponse) resultObj;
		BiiResponseBody biiResponseBody = (BiiResponseBody) biiResponse
				.getResponse().get(0);
		// getClass is called on the result before conversion, and the result must be a JSONArray.
		LogGloble.d(TAG, " resBody.getResult calss = "
				+ biiResponseBody.getResult().getClass());
		List list = JSONUtil.jsonArray2List((JSONArray) biiResponseBody
				.getResult());
		return list;
	}

	/**
	 * Lets other code read or replace the entry choice that routes the flow after login.
	 */
	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	@Override
	public void setImgView() {
		super.setImgView();
		ProtocolLoginView.getInstance().setImageLayout(true, true);
	}
}
