/*
 * Drives the common-query screens (a login step, a transaction record list and a record detail),
 * all shown through the Main singleton. Entry goes through loadView with the login state, which
 * hands control to EleLoginControler tagged with Electornic.COMMON_QUERY. When that login
 * finishes, EleLoginControler calls getData with the same state. getData then chains three steps
 * in order: a request for all China Bank accounts, then a request for the server date and time,
 * and only then the loading of the record view. Later record searches go through getData with the
 * record state and refill the same view from the response.
 */
package com.brinolin.electronicpayment.controler;

import android.view.View;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.controler.ele.EleLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.ConstantGloble;
import com.brinolin.electronicpayment.globle.LayoutValue;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.commonquery.CommonQueryDetailView;
import com.brinolin.electronicpayment.view.commonquery.CommonQueryRecordView;
import com.brinolin.electronicpayment.view.ele.Electornic;
import com.brinolin.electronicpayment.view.protocol.SendRequestBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonQueryControler extends BaseControler {
	/**
	 * Created on the first getInstance call and reused afterwards; the private constructor keeps
	 * this the only instance.
	 */
	private static CommonQueryControler instance;
	private final static String TAG = "CommonQueryControler";
	/**
	 * State codes shared by loadView and getData; EleLoginControler passes COMMON_QUERY_LOGINVIEW
	 * back into getData when its login completes.
	 */
	public final static int COMMON_QUERY_LOGINVIEW = 1;
	public final static int COMMON_QUERY_RECORD_VIEW = 2;
	public final static int COMMON_QUERY_DETAIL_VIEW = 3;
	private String PSNCOMMONQUERYSYSTEMDATETIME = "PsnCommonQuerySystemDateTime";

	private String PSNEPAYQUERYALLTYPERECORD = "PsnEpayQueryAllTypeRecord";

	public static final String EP_COMMONQUERYALLACCOUNT = "PsnCommonQueryAllChinaBankAccount";

	/**
	 * Set true when the plugin is already started at login or when the record view loads; exposed
	 * through isCommonQueryLogin.
	 */
	private boolean isLogin = false;

	private CommonQueryControler() {

	}


	public static CommonQueryControler getInstance() {
		if (instance == null) {
			instance = new CommonQueryControler();
		}
		return instance;
	}

	@Override
	public void responseUIChange(View v) {

	}

	@Override
	public void loadView(int state, Object o) {
		View view = null;
		act = Main.getInstance();
		switch (state) {
		case COMMON_QUERY_LOGINVIEW:
			// Both branches leave the rest of the login to EleLoginControler with the COMMON_QUERY
			// tag, which is what routes control back here; the view stack is cleared first in
			// either case.
			if (DataCenter.getInstance().isPluginStart()) {
				isLogin = true;
				// 手机银行已启动，直接会登录
				EleLoginControler.getInstance().getData(
						EleLoginControler.ISOPENED, Electornic.COMMON_QUERY);
				Main.getInstance().clearViewStack();
			} else {
				// 手机银行还未启动
				isLogin = false;
				EleLoginControler.getInstance().getData(
						EleLoginControler.LOGIN_PRE, Electornic.COMMON_QUERY);
				Main.getInstance().clearViewStack();
			}
			break;
		case COMMON_QUERY_RECORD_VIEW:
			// 记录查询界面
			isLogin = true;

			view = CommonQueryRecordView.getInstance().loadView(o);
			LayoutValue.LEWFTMENUINDEX = 3;
			Main.getInstance().dataChanged();
			// Only the exact string "resume" pops; any other o, including the null passed after
			// the date-time response, pushes the freshly loaded view.
			if ("resume".equals(o)) {
				// Back from the detail: the record view under it comes back, not pushed again
				Main.getInstance().finishView();
			} else {
				Main.getInstance().setView(view);
			}
			break;
		case COMMON_QUERY_DETAIL_VIEW:
			// 缴费详情
			view = CommonQueryDetailView.getInstance().loadView(o);
			Main.getInstance().setView(view);
			showHttpDialog(false);
			break;
		default:
			LogGloble.e(TAG, "the State is not exist when loading the view");
			showHttpDialog(false);
			break;
		}
	}

	/**
	 * 集成接口集合
	 * 
	 * @param state
	 *            状态
	 * @param o
	 *            传入值
	 */
	@Override
	public void getData(int state, Object o) {
		switch (state) {
		case COMMON_QUERY_LOGINVIEW:
			// 登录
			CommonQueryRecordView.getInstance().setContext(Main.getInstance());
			// 请求所有中行账户
			sendRequestForQueryAllChinaBankAccount();
			break;
		case COMMON_QUERY_RECORD_VIEW:
			// o must be a Map of String params; it is sent unchanged as the record query's params.
			sendEpayQueryAllTypeRecord((Map<String, String>) o);
			break;
		case COMMON_QUERY_DETAIL_VIEW:
			break;
		default:
			LogGloble.e(TAG, "the State is not exist when getData");
			break;
		}
	}

	/**
	 * 查询所有中行账户
	 */
	public void sendRequestForQueryAllChinaBankAccount() {

		Map<String, Object> data = new HashMap<String, Object>();

		// Filters accounts by ConstantGloble.cardType; unlike the date-time and record requests,
		// no conversation id is set on this body.
		data.put("accountType", ConstantGloble.cardType);
		// http请求
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();
		body1.setMethod(EP_COMMONQUERYALLACCOUNT);
		body1.setParams(data);

		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);

		// The two strings name callback methods of this class, so renaming those methods means
		// changing these strings too.
		requestData(false, BASE_HTTP_URL, "post", re,
				"sendRequestForQueryAllChinaBankAccountCallback",
				"requestErrorCallback");
	}

	/**
	 * 查询所有中行账户 回调
	 */
	public void sendRequestForQueryAllChinaBankAccountCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		// Only the first body is read because the request carried a single body.
		BiiResponseBody resBody = resBodys.get(0);
		Object result = resBody.getResult();

		// The result goes to both DataCenter and the record view before the date-time request, so
		// the accounts are in place when the record view is built.
		DataCenter.getInstance().setAllCards(result);
		CommonQueryRecordView.getInstance().setAllAccount(result);
		httpSendPsnCommonQuerySystemDateTime(PSNCOMMONQUERYSYSTEMDATETIME);
	}

	/** 请求系统时间 */
	public void httpSendPsnCommonQuerySystemDateTime(String method) {
		BiiHeader head = new BiiHeader();
		BiiRequest re = new BiiRequest();
		re.setHeader(head);
		BiiRequestBody body1 = new BiiRequestBody();

		body1.setConversationId(DataCenter.getInstance().getmConversationID());
		body1.setParams(null);
		body1.setMethod(method + "");

		List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
		bodyList.add(body1);
		re.setRequest(bodyList);
		requestData(false, BASE_HTTP_URL, "post", re,
				"httpSendPsnCommonQuerySystemDateTimeCallback",
				"requestErrorCallback");
	}

	/** 请求系统时间 回调 */
	public void httpSendPsnCommonQuerySystemDateTimeCallback(Object resultObj) {
		BiiResponse res = (BiiResponse) resultObj;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		Object result = resBody.getResult();
		// The date is read under the key "dateTme"; if that key is absent the view receives null.
		String dataTime = (String) ((Map<String, Object>) result).get("dateTme");
		CommonQueryRecordView.getInstance().setDateTime(dataTime);
		// 进入记录查询界面
		loadView(COMMON_QUERY_RECORD_VIEW, null);
		showHttpDialog(false);
	}

	// 查询所有交易记录
	private void sendEpayQueryAllTypeRecord(Map<String, String> o) {
		SendRequestBean sendBean = new SendRequestBean();
		sendBean.setMethod(PSNEPAYQUERYALLTYPERECORD);
		sendBean.setConvesationId(DataCenter.getInstance().getmConversationID());
		sendBean.setParams(o);
		sendBean.setSuccessCallBack("sendPsnEpayQueryAllTypeRecordCallBack");
		sendBean.setFailedCallBack("requestErrorCallback");
		sendRequest(sendBean);
	}

	/**
	 * Wraps the bean in a one-body request; unlike the two requests above, it uses the requestData
	 * overload with a trailing boolean, passed here as true.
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
				sendRequestBean.getFailedCallBack(), true);
	}

	public void sendPsnEpayQueryAllTypeRecordCallBack(Object o) {
		BiiResponse res = (BiiResponse) o;
		List<BiiResponseBody> resBodys = res.getResponse();
		BiiResponseBody resBody = resBodys.get(0);
		Object result = resBody.getResult();
		// Reloads the record view in place with the search result; no view is pushed here, unlike
		// the record state in loadView.
		CommonQueryRecordView.getInstance().loadView(result);
	}

	public boolean isCommonQueryLogin(){
		return isLogin;
	}
}
