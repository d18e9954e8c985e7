/*
 * Confirms a payment the server has already verified. It shows the order from the map held by
 * BiiInfoBean together with account details from intent extras, and the confirm button sends
 * transNumber and token tagged 25. httpCallBackPreFilter checks each reply's status code first and
 * turns nonzero codes into a message dialog. After a successful confirmation the page switches to
 * a finished state; from then on both the confirm button and the back key send the notify data,
 * joined as key=value pairs, to RemoteClientService and then close the app. The recharge link
 * opens RechargeInputAmountActivity and refreshes the shown balance when that page returns code
 * 10.
 */
package com.sybelia.bews.payplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.RemoteClientService;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.bews.myaccount.activity.RechargeInputAmountActivity;
import com.sybelia.bews.myaccount.dataCenter.BiiInfoBean;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayConfirmActicvity extends BaseActivity implements OnClickListener{
	
	/**
	 * Read from the "isShow" extra, which defaults to true, and decides whether the recharge link
	 * is visible.
	 */
	private boolean isShow;
	private static final int RECHARGE_INPUT_REQUEST_CODE = 100;
	private TextView textMerchantNO, textPayType, textOrderNO, textCurrencyCode, textOrderAmount,
			textOrderTime, textOrderNote, textBalance, textRecharge, textMerchantName, 
			textPayAccount, textConsumerRemarks, textPaySuccess;
	private LinearLayout layoutSuccessHeader;
	private Button btnConfirm;
	/**
	 * mapBewsCallback starts empty and is replaced by the "notify" map when confirmation succeeds.
	 */
	private Map<String, String> mapBewsInfo, mapBewsCallback;
	private String billStr, balance, payAccount, merchantName, consumerRemarks, transNumber, 
		token, orderNO;
	/**
	 * True until confirmation succeeds; after that the back key no longer just finishes but
	 * reports and exits.
	 */
	private boolean isBack = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_pay_confirm_activity);
		
		// initData must run first, because initView reads the extras and the shared order map that
		// initData loads.
		initData();
		initView();
		initListener();
	}

	@Override
	public void initView() {
		layoutSuccessHeader = (LinearLayout) findViewById(R.id.layout_success_header);
		textPaySuccess = (TextView) findViewById(R.id.text_pay_success);
		textMerchantNO = (TextView) findViewById(R.id.text_merchant_no);
		textPayType = (TextView) findViewById(R.id.text_pay_type);
		textOrderNO = (TextView) findViewById(R.id.text_order_no);
		textCurrencyCode = (TextView) findViewById(R.id.text_currency_code);
		textOrderAmount = (TextView) findViewById(R.id.text_order_amount);
		textOrderTime = (TextView) findViewById(R.id.text_order_time);
		textOrderNote = (TextView) findViewById(R.id.text_order_note);
		textRecharge = (TextView) findViewById(R.id.text_recharge);
		textBalance = (TextView) findViewById(R.id.text_bew_account_balance);
		textMerchantName = (TextView) findViewById(R.id.text_merchant_name);
		textConsumerRemarks = (TextView) findViewById(R.id.text_consumer_remarks);
		textPayAccount = (TextView) findViewById(R.id.text_pay_account);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		
		textMerchantNO.setText(mapBewsInfo.get("merchantNo"));
		textPayType.setText(mapBewsInfo.get("payType"));
		orderNO = mapBewsInfo.get("orderNo");
		textOrderNO.setText(orderNO);
		// The currency label is a fixed string resource, not the order's curCode.
		textCurrencyCode.setText(R.string.order_style1);
		textOrderAmount.setText(mapBewsInfo.get("orderAmount"));
		textOrderTime.setText(mapBewsInfo.get("orderTime"));
		textOrderNote.setText(mapBewsInfo.get("orderNote"));
		textPayAccount.setText(payAccount);
		textBalance.setText(balance);
		textMerchantName.setText(merchantName);
		textConsumerRemarks.setText(consumerRemarks);
		if(isShow){
			textRecharge.setVisibility(View.VISIBLE);
		}else{
			textRecharge.setVisibility(View.GONE);
		}
		
		setTopTitle(getString(R.string.bew_pay));
	}

	@Override
	public void initListener() {
		textRecharge.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void initData() {
		billStr = getIntent().getStringExtra("");
		transNumber = getIntent().getStringExtra("transNumber");
		token = getIntent().getStringExtra("token");
		balance = getIntent().getStringExtra("balance");
		payAccount = getIntent().getStringExtra("loginName");
		merchantName = getIntent().getStringExtra("merchantName");
		consumerRemarks = getIntent().getStringExtra("consumerRemark");
		isShow = getIntent().getBooleanExtra("isShow", true);
		
		// Order fields come from the map held by BiiInfoBean, not from the intent.
		mapBewsInfo = BiiInfoBean.getOrderVerifyInstance();
		mapBewsCallback = new HashMap<String, String>();
		
		setBackBtnVisible();
	}
	/**
	 * <br>Description: 字符串转对象
	 * @param json
	 */
	private void parseData(String json) {
		mapBewsInfo = (Map<String, String>) JSONObject.parse(json);
	}
	/**
	 * <br>Description: 提交支付确认请求
	 */
	private void requestPayConfirm() {
		DialogManager.getInstance().showProgressDialog(this);
		DialogManager.getInstance().goneCloseBtn();
		Map<String, String> map = new HashMap<String, String>();
		map.put("transNumber", transNumber);
		map.put("token", token);
		HttpManager.requestBews("https://203.0.113.2:8404/bews-bps/PayConfirm.do", map, 25, this);
	}
	/**
	 * <br>Description: 将回调数据拼接为 key=value&key=value 形式
	 * @return
	 */
	private String creatResultStr(){
		// Each entry becomes key=value& in the map's key order, then the last & is cut, so {a=1,
		// b=2} gives "a=1&b=2". The map must hold at least one entry, because an empty string
		// makes substring(0, -1) throw.
		StringBuffer strBuffer = new StringBuffer("");
		for(Iterator<String> iterator = mapBewsCallback.keySet().iterator(); iterator.hasNext();){
			String key = iterator.next();
			String value = mapBewsCallback.get(key);
			strBuffer.append(key + "=" + value + "&");
		}
		String resultStr = strBuffer.toString();
		
		return resultStr.substring(0, resultStr.length()-1);
	}
	/**
	 * <br>Description: 把支付结果交给绑定的远程服务；由Logo（"orderInfo"）启动时没有绑定的远程服务
	 */
	private void stopPay() {
		if (RemoteClientService.getInstance() != null) {
			RemoteClientService.getInstance().stopPay(creatResultStr());
		}
	}
	/**
	 * <br>Description: 关闭所有页面并退出应用
	 */
	private void goBussinessClient(){
		// Clears the tracked activity stack, finishes BusinessClientActivity if an instance
		// exists, then asks appbean to close the app.
		ActivityTaskManager.getInstance().clearActivityTask();
		if(BusinessClientActivity.getInstance() != null){
			BusinessClientActivity.getInstance().finish();
		}
		appbean.closeApp(this);
	}

	@Override
	public boolean doSucess(Object result, int method) {
		DialogManager.getInstance().dissMissProgressDialog();
		if(method == 25){
			// Switches to the finished state: the success header is shown, the recharge link is
			// hidden, the back button is gone and isBack is cleared.
			layoutSuccessHeader.setVisibility(View.VISIBLE);
			textRecharge.setVisibility(View.INVISIBLE);
			btnConfirm.setText(R.string.bew_finish);
			layoutBack.setVisibility(View.GONE);
			isBack = false;
			
			textPaySuccess.setText(getString(R.string.bew_order_number) + orderNO + getString(R.string.bew_pay_bill_success));
			Map<String, Object> mapResult = (Map<String, Object>) result;
			mapBewsCallback = (Map<String, String>) mapResult.get("notify");
			// balance is read with toString, so a success reply must carry it.
			String balanceStr = mapResult.get("balance").toString();
			textBalance.setText(balanceStr);
			// Replaces this activity as the button's listener, so later taps report and exit
			// instead of sending PayConfirm again.
			btnConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPay();
					goBussinessClient();
				}
			});
		}else if(method == 20){
			Map<String, String> map = (Map<String, String>) result;
			String balanceStr = map.get("balance");
			textBalance.setText(balanceStr);
		}

		return super.doSucess(result, method);
	}
	@Override
	public boolean doFailure(Throwable error, int errorNo, String strMsg,
			int method) {
		
		return super.doFailure(error, errorNo, strMsg, method);
	}

	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		// A missing or empty code leaves -1, which counts as a failure; a non-numeric code makes
		// parseInt throw.
		BewsResponse bewsResponse = (BewsResponse) result;
		int code = -1;
		String codeStr = bewsResponse.getStatus().getCode();
		String messageStr = bewsResponse.getStatus().getMsg();
		if(!StringUtil.isNullOrEmpty(codeStr)){
			code = Integer.parseInt(codeStr);
		}
		
		// Any nonzero code shows the server's message, drops the progress dialog and returns true;
		// only code 0 returns false. Code 2001 gets a null listener, and other codes get an empty
		// one.
		if(code != 0 ){
			if(code == 2001){
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, messageStr, null);
			}else{
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, messageStr, new OnClickListener() {
					public void onClick(View v) {
					}
				});
			}
			
			DialogManager.getInstance().dissMissProgressDialog();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.text_recharge:
			Intent intent = new Intent(this, RechargeInputAmountActivity.class);
			intent.putExtra("type", "pay");
			startActivityForResult(intent, RECHARGE_INPUT_REQUEST_CODE);
			break;
		case R.id.btn_confirm:
			requestPayConfirm();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown still runs after either branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(isBack){
        		finish();
        	}else{
        		stopPay();
        		goBussinessClient();
        	}
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case RECHARGE_INPUT_REQUEST_CODE:
			// The balance is updated only when the recharge page returns code 10 and its balance
			// extra passes the StringUtil.isNull check.
			if(resultCode == 10){
				String balance = data.getStringExtra("balance");
				if(!StringUtil.isNull(balance)){
					textBalance.setText(balance);
				}
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
