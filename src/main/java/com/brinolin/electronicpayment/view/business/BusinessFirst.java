/*
 * Shows the order summary screen where the user chooses a payment method, using order data already
 * stored in DataCenter. loadView inflates the layout and shows the payment entries allowed by the
 * order's ArrayPayCatalog and the BewsPay flag. It wires each entry either to the business
 * controller or to an order-verify request, then fills the order text fields. The BEWS entry posts
 * a JSON request and, when the reply has status code 0, opens PayLoginActivity with the
 * transaction number and merchant name from the reply. One shared instance is kept, and isStart
 * records that the screen has been loaded.
 */
package com.brinolin.electronicpayment.view.business;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.widget.CustomDialog;
import com.sybelia.bews.myaccount.dataCenter.BiiInfoBean;
import com.sybelia.bews.payplug.PayLoginActivity;
import com.sybelia.bews.protocol.model.BewsRequest;
import com.sybelia.bews.protocol.model.BewsRequestBody;
import com.sybelia.bews.protocol.model.BewsRequestHeader;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.jsonUtil.MyJSON;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.sybelia.brinolin.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 订单信息页面，选择支付方式。
 * 
 */
public class BusinessFirst extends ShowView {

	/**
	 * Created on the first getInstance call and reused afterwards, so the widget fields below
	 * always refer to the most recently loaded view.
	 */
	private static BusinessFirst instance;
	/**
	 * Set to true by loadView; nothing in this class resets it.
	 */
	public static boolean isStart=false;   //进入商户客户端的标志

	public static BusinessFirst getInstance() {
		if (instance == null) {
			instance = new BusinessFirst();
		}
		return instance;
	}

	@Override
	public View loadView(Object Obj) {
		View contenView = LayoutInflater.from(BusinessClientActivity.getInstance())
				.inflate(R.layout.phone_business_pay_type, null);
		isStart=true;   //标志位设为true
		// ArrayPayCatalog is turned into text and tested with contains, so a value such as "12" or
		// "[1, 2]" shows both net and quick payment. The entry must be present, or toString throws
		// a NullPointerException.
		String arrays = ((Map<String, Object>) (DataCenter.getInstance()
				.getmEpayOrderPreLogin())).get("ArrayPayCatalog").toString();
		// 根据接口获取画面上的支付方式
		if(arrays.contains("1")){
			contenView.findViewById(R.id.business_net_pay).setVisibility(View.VISIBLE);
			contenView.findViewById(R.id.business_net_pay_text).setVisibility(View.VISIBLE);

		}
		if(arrays.contains("2")){
			contenView.findViewById(R.id.business_quick_pay).setVisibility(View.VISIBLE);
			contenView.findViewById(R.id.business_quick_pay_text).setVisibility(View.VISIBLE);

		}
		
		
		contenView.findViewById(R.id.business_quick_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick payment asks the controller to load a view with code 1, while net payment
				// asks it for data with code 6; both codes go straight to BusinessLoginControler.
				BusinessLoginControler.getInstanse().loadView(1,null);
			}
		});
		contenView.findViewById(R.id.business_net_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessLoginControler.getInstanse().getData(6, null);
			}

		});
		String bewsPay = (String) DataCenter.getInstance().getBewsPay();
		// The BEWS entry appears only when the stored flag is exactly "1"; calling equals on the
		// literal means a null flag just leaves it hidden.
		if("1".equals(bewsPay)){
			contenView.findViewById(R.id.bews_pay_text).setVisibility(View.VISIBLE);
			contenView.findViewById(R.id.bews_pay).setVisibility(View.VISIBLE);
			contenView.findViewById(R.id.bews_pay).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestBewOrderVerify();
				}
			});
		}
		// "关闭" 按钮的事件
		contenView.findViewById(R.id.top_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomDialog(BusinessClientActivity.getInstance())
				.initCommonDialog()
				.setMessage("您是否要退出中行电子支付客户端？")
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming stops the whole payment through the activity; the cancel
						// handler does nothing.
						BusinessClientActivity.getInstance().stopPay(null);
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();
			}
		});

		merchant_name = (TextView) contenView.findViewById(R.id.merchant_name);
		order_amount = (TextView) contenView.findViewById(R.id.order_amount);
		protocolshopidnum = (TextView) contenView.findViewById(R.id.protocolshopidnum);
		protocoladatemes = (TextView) contenView.findViewById(R.id.protocoladatemes);
		goods_datial = (TextView) contenView.findViewById(R.id.goods_datial);

		// The instalment row starts hidden, and initOrderInfomationData shows it again only for
		// instalment orders.
		layout_order_fenqi = (LinearLayout) contenView.findViewById(R.id.fenqi_qishu_visibal);
		text_order_fenqi = (TextView) contenView.findViewById(R.id.fenqi_qishu);
		layout_order_fenqi.setVisibility(View.GONE);

		// Must run after the findViewById lookups above, because it writes into those widget
		// fields.
		initOrderInfomationData();

		return contenView;
	}

	private TextView merchant_name;
	private TextView order_amount;
	private TextView protocolshopidnum;
	private TextView protocoladatemes;
	private TextView goods_datial;
	
	private LinearLayout layout_order_fenqi;
	private TextView text_order_fenqi;

	/**
	 * Raw order values, copied from the pre-login map each time the view loads.
	 */
	private String strMerchantName;
	private String strOrderAmount;
	private String strOrderDate;
	private String strOrderNo;
	private String strOrderStyle;
	private String strOderDetail;
	private String planPayFlag;
	private String strOrderFenqi;

	/**
	 * Every value is read with a String cast, so a non-String entry in the map throws
	 * ClassCastException.
	 */
	private void initOrderInfomationData() {
		Map<String, Object> mapEpayOrderPreLogin = (Map<String, Object>) DataCenter
				.getInstance().getmEpayOrderPreLogin();
		strMerchantName = (String) mapEpayOrderPreLogin.get("MerchantName");
		strOrderAmount = (String) mapEpayOrderPreLogin.get("OrderAmount");
		strOrderNo = (String) mapEpayOrderPreLogin.get("OrderNo");
		strOrderDate = (String) mapEpayOrderPreLogin.get("OrderTime");
		strOrderStyle = (String) mapEpayOrderPreLogin.get("CurCode");
		strOderDetail = (String) mapEpayOrderPreLogin.get("OrderNote");
		planPayFlag = (String) mapEpayOrderPreLogin.get("PlanPayFlag");

		// 商户名称
		merchant_name.setText(strMerchantName);
		// 订单金额 美元，人民币，欧元，日元。。。。。
		if ("001".equals(strOrderStyle)) {
			String str = "人民币" + getMoney(strOrderAmount) + "元";
			order_amount.setText(formatCurCodeAndMoney(str));
		} else {
			String curCode = getCurCode(strOrderStyle);
			String str = getMoney(strOrderAmount) + curCode;
			order_amount.setText(formatCurCodeAndMoney(str));
		}
		// 商户订单号
		protocolshopidnum.setText(strOrderNo);
		// 交易日期
		protocoladatemes.setText(formatDate(strOrderDate));
		// 商品详情
		goods_datial.setText(strOderDetail);
		// 分期信息
		if (planPayFlag.equals("0")) {
			layout_order_fenqi.setVisibility(View.VISIBLE);
			strOrderFenqi = (String) mapEpayOrderPreLogin.get("PlanNumber");
			text_order_fenqi.setText(strOrderFenqi);
			layout_order_fenqi.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Opens a progress dialog that the success or failure callback in requestBews later dismisses.
	 */
	private void requestBewOrderVerify() {
		// 请求网络，显示加载框
		DialogManager.getInstance().showProgressDialog(BusinessClientActivity.getInstance());
		Map<String, String> params = BiiInfoBean.getOrderVerifyInstance();

		// 请求签名
		String signatureStr = params.get("signature");

		// The signature value is also stored under signData, so the map sent in the request
		// carries it under both keys.
		params.put("signData", signatureStr);
		// 请求网络
		requestBews("https://203.0.113.2:8404/bews-bps/OrderVerify.do", params, 26);
	}

	/**
	 * Wraps params in a request body with a random id from 0 to 999999999 and a newly built
	 * header. The whole request is turned into JSON and posted as UTF-8, with the URL first passed
	 * through ELEHttpManager.toServer.
	 */
	private void requestBews(final String url, Map<String, String> params, final int requestFlag) {
		BewsRequestBody requstBody = new BewsRequestBody();
		requstBody.setId(String.valueOf(new Random().nextInt(1000000000)));
		requstBody.setParams(params);
		BewsRequest bewsRequest = new BewsRequest();
		BewsRequestHeader header = new BewsRequestHeader();
		bewsRequest.setHeader(header);
		bewsRequest.setRequest(requstBody);
		// 请求
		FinalHttp finalHttp = new FinalHttp();
		StringEntity entity;
		try {
			entity = new StringEntity(MyJSON.toJSONString(bewsRequest), "UTF-8");
			LogGloble.d("httpManage", url + "  --request----    " + MyJSON.toJSONString(bewsRequest));
			finalHttp.addHeader("Content-Type", "application/json;charset=utf-8");
			finalHttp.post(com.brinolin.electronicpayment.httpConnection.ELEHttpManager.toServer(url), entity, "application/json;charset=utf-8", new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					LogGloble.d("httpManage", url + "  --response----    " + result);
					if (!StringUtil.isNullOrEmpty(result)) {
						BewsResponse bewsResponse = MyJSON.parseObject(result,BewsResponse.class);
						Map<String, String> mapRet = (Map<String, String>) bewsResponse.getResult();
						String codeStr = bewsResponse.getStatus().getCode();
						String messageStr = bewsResponse.getStatus().getMsg();
						// A missing code stays -1, so it is handled like any other non-zero
						// status: the server message is shown, the progress dialog closes and the
						// method returns. A code that is not a number makes parseInt throw.
						int code = -1;
						if (!StringUtil.isNullOrEmpty(codeStr)) {
							code = Integer.parseInt(codeStr);
						}
						if (code != 0) {
							DialogManager.getInstance().showMessageDialogWithSingleButton(
																BusinessClientActivity.getInstance(),
																messageStr,
																	new OnClickListener() {
																		@Override
																		public void onClick(View v) {
																		}
																	});
							// 请求失败关闭加载框
							DialogManager.getInstance().dissMissProgressDialog();
							return;
						}
						// Status 0 starts PayLoginActivity, passing transNumber and merchantName
						// from the result map as extras.
						Intent intent = new Intent(BusinessClientActivity.getInstance(), PayLoginActivity.class);
						intent.putExtra("transNumber", mapRet.get("transNumber"));
						intent.putExtra("merchantName", mapRet.get("merchantName"));
						BusinessClientActivity.getInstance().startActivity(intent);
					}
					// Also reached when the result is null or empty, so the progress dialog closes
					// even when nothing is parsed.
					DialogManager.getInstance().dissMissProgressDialog();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A network failure only closes the progress dialog; no message is shown.
					DialogManager.getInstance().dissMissProgressDialog();
				}
			});
		} catch (UnsupportedEncodingException e) {
			// The exception is only logged, and no request is posted.
			LogGloble.exceptionPrint(e);
		}
	}

}
