/*
 * Shows an order and lets the user pick one of three pay ways; the server verifies the order, and
 * its reply leads either to balance payment or to the remote client service. The order JSON comes
 * in the "result" extra, or a built-in sample is used when there is none. parseData turns it into
 * the map that fills the labels and the verify request. A click stores the way in type and posts
 * the verify request tagged 18; doSucess then opens PayBewsActivity for a result or calls bocPay
 * with the bound service and payHandle. payResult hands the outcome to BewsService at most once,
 * and finish() sends null when nothing was sent yet.
 */
package com.sybelia.bews.pay.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.IRemoteClientService;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.RemoteClientService;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.appcenter.aidl.BewsService;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class PayMainActivity extends BaseActivity implements OnClickListener {
	
	private LinearLayout layoutPayBews, layoutPayCb, layoutPayBU;
	private Map<String, String> mapBewsInfo;
	private String billStr;
	private String type;
	/** 订单由其他应用经 BewsService 交来，支付结果尚未交回 */
	private boolean handed;
	
	/**
	 * Set once the bind made in onCreate completes and reset to null on disconnect; bocPay gets
	 * whatever this holds when the verify reply arrives.
	 */
	IRemoteClientService mIRemoteService;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIRemoteService = IRemoteClientService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIRemoteService = null;
		}
	};
	private TextView textMerchantNO, textPayType, textOrderNO, textCurrencyCode, textOrderAmount,
			textOrderTime, textOrderNote;
	
	/**
	 * RESULT_OK here is 10, matching the code PayBewsActivity returns, and it hides the platform's
	 * value inside this class.
	 */
	private final int PAY_BALANCE_REQUEST_CODE = 100;
	private final int RESULT_OK = 10;
	
	/**
	 * Handles a message whose obj is the payment result string (this handler is passed to bocPay):
	 * it shows the result, reports it to BewsService, then closes the page.
	 */
	private Handler payHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(PayMainActivity.this, "支付结果：  " + msg.obj, Toast.LENGTH_LONG).show();
			payResult((String) msg.obj);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_pay_bill_info_activity);
		// 中国银行支付经中行电子支付客户端的远程服务完成
		bindService(new Intent(this, RemoteClientService.class), mConnection, BIND_AUTO_CREATE);

		// initData comes first because initView fills the labels from mapBewsInfo, which parseData
		// sets.
		initData();
		initView();
		initListener();
	}

	public void initView() {
		layoutPayBews = (LinearLayout) findViewById(R.id.layout_pay_bews);
		layoutPayCb = (LinearLayout) findViewById(R.id.layout_pay_cb);
		layoutPayBU = (LinearLayout) findViewById(R.id.layout_pay_bank_unicom);
		
		textMerchantNO = (TextView) findViewById(R.id.text_merchant_no);
		textPayType = (TextView) findViewById(R.id.text_pay_type);
		textOrderNO = (TextView) findViewById(R.id.text_order_no);
		textCurrencyCode = (TextView) findViewById(R.id.text_currency_code);
		textOrderAmount = (TextView) findViewById(R.id.text_order_amount);
		textOrderTime = (TextView) findViewById(R.id.text_order_time);
		textOrderNote = (TextView) findViewById(R.id.text_order_note);
		
		textMerchantNO.setText(mapBewsInfo.get("merchantNo"));
		textPayType.setText(mapBewsInfo.get("payType"));
		textOrderNO.setText(mapBewsInfo.get("orderNo"));
		textCurrencyCode.setText(mapBewsInfo.get("curCode"));
		textOrderAmount.setText(mapBewsInfo.get("orderAmount"));
		textOrderTime.setText(mapBewsInfo.get("orderTime"));
		textOrderNote.setText(mapBewsInfo.get("orderNote"));

		setTopTitle(getString(R.string.bew_pay));
	}

	public void initListener() {
		layoutPayBews.setOnClickListener(this);
		layoutPayCb.setOnClickListener(this);
		layoutPayBU.setOnClickListener(this);
	}

	public void initData() {
		billStr = getIntent().getStringExtra("result");
		// handed is true only when a caller supplied the order, so the built-in sample below never
		// reports back.
		handed = billStr != null;

		// test data, for the entry that hands no order (the safety tab's)
		if (!handed) {
		billStr = "{\"payType\":\"payType的值\", \"merchantNo\":\"merchantNo的值\", \"orderNo\":\"orderNo的值\", "
				+ "\"curCode\":\"curCode的值\",\"orderAmount\":\"orderAmount的值\", \"orderTime\":\"20130321132413\", "
				+ "\"orderNote\":\"orderNote的值\", \"orderUrl\":\"http://merchant.example\", " + "\"signData\":\"xx\"}";
		}

		parseData(billStr);
		setBackBtnVisible();
	}

	public boolean doSucess(Object result, int method) {
		if (method == 18) {
			// onClick sets type before the request: "01" parses to 1 and "02" to 2. "03" parses to
			// 3, which has no case, so it only reaches super.
			int types = Integer.valueOf(type);
			switch(types){
			case 1:
				Intent intent = new Intent(this, PayBewsActivity.class);
				intent.putExtra("bewsParams", "");
				startActivityForResult(intent, PAY_BALANCE_REQUEST_CODE);
				break;
				
			case 2:
				String payOrderStr = "{\"result\":{\"custTranId\":\"\", \"tranType\":\"01\", \"merchantNo\":\"\", "
						+ "\"orderNo\":\"\", \"curCode\":\"\",\"orderAmount\":\"\", \"orderTime\":\"20130321132413\", "
						+ "\"orderNote\":\"\", \"orderUrl\":\"http://203.0.113.182:8087/SimMerchant/showPara.do\",  "
						+ "\"mNormalData\":\"{c=123, d=456}\", \"signature\":\"xx\"},\"payType\":\"0\"}";
				// A handed-in order replaces the built-in string, so bocPay gets the caller's
				// order as given.
				if (handed) {
					payOrderStr = billStr;
				}
				bocPay(mIRemoteService, payHandle, payOrderStr);

				break;
			}
		}
		return super.doSucess(result, method);
	};

	public boolean doFailure(Throwable error, int errorNo, String strMsg, int method) {

		return super.doFailure(error, errorNo, strMsg, method);
	}

	public boolean httpCallBackPreFilter(Object result, int method) {
		return super.httpCallBackPreFilter(result, method);
	}

	/**
	 * <br>Description: 字符串转对象
	 * @param json
	 */
	private void parseData(String json) {
		JSONObject bill = JSONObject.parseObject(json);
		// 中行电子支付客户端的订单格式：{"result":{订单},"payType":"0"}
		if (bill.containsKey("result")) {
			bill.getJSONObject("result").put("payType", bill.getString("payType"));
			bill = bill.getJSONObject("result");
		}
		mapBewsInfo = (Map) bill;
	}

	/**
	 * <br>Description: 把支付结果（离开未支付为 null）交回调起支付的 BewsService
	 */
	private void payResult(String result) {
		// Clearing handed before reporting makes this one-shot, so the null sent by finish() after
		// a real result is dropped.
		if (handed) {
			handed = false;
			BewsService.getInstance().stopPay(result);
		}
	}

	@Override
	public void finish() {
		// Every way out reports first, so leaving without paying sends null to BewsService if
		// nothing was reported yet.
		payResult(null);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_pay_bews:
			type =  "01";
			payFromBews();
			break;

		case R.id.layout_pay_cb:
			type = "02";
			payFromBews();
			break;
		case R.id.layout_pay_bank_unicom:
			type = "03";
			payFromBews();
			break;
		default:
			break;
		}
	}
	/**
	 * <br>Description: 提交订单信息进行支付校验
	 */
	private void payFromBews() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("payWay", type);
		maps.put("merchantNo", mapBewsInfo.get("merchantNo"));
		maps.put("payType", mapBewsInfo.get("payType"));
		maps.put("orderNo", mapBewsInfo.get("orderNo"));
		maps.put("curCode", mapBewsInfo.get("curCode"));
		maps.put("orderAmount", mapBewsInfo.get("orderAmount"));
		maps.put("orderTime", mapBewsInfo.get("orderTime"));
		maps.put("orderNote", mapBewsInfo.get("orderNote"));
		// These three fields are always sent empty, whatever the parsed order holds, and the reply
		// is tagged 18.
		maps.put("orderUrl", "");
		maps.put("orderTimeoutDate", "");
		maps.put("signData", "");
		
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/PayVerify.do", maps, 18, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case PAY_BALANCE_REQUEST_CODE:
			// Only code 10 from PayBewsActivity counts; any other result leaves this page open for
			// another choice.
			if(resultCode == RESULT_OK){
				payResult(data.getStringExtra("result"));
				ToastUtil.getInstance().toastInCenter(this, "支付成功");
				finish();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
