/*
 * Shows the confirmation step of opening quick pay. It displays the name, card and phone from the
 * DataCenter verify map, plus the nickname passed in as the load parameter. Each load stores that
 * parameter, inflates a new view, fills it and binds the buttons. The confirm button and the top
 * cancel button share one listener, which loads controller code 0 with no parameter, so either
 * button ends the flow the same way.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.Map;

public class QuickpayOpenThreeView extends ShowView {
	private static QuickpayOpenThreeView instance;
	private TextView text_name;
	private TextView text_cardNumber;
	private TextView text_nickName;
	private TextView text_phoneNumber;
	private Button btn_confirm;
	private Button btn_cancle;
	private String one_nickName;
	private QuickpayOpenThreeView(){
		
	}
	
	public static QuickpayOpenThreeView getInstance(){
		if (instance == null) {
			instance = new QuickpayOpenThreeView();
		}
		return instance;
	}


	@Override
	public View loadView(Object param) {
		// The parameter must be a String or null; anything else throws ClassCastException.
		this.one_nickName = (String) param;
		View v = initView();
		initData();
		initListener();
		return v;
	}
	
	private View initView(){
		View v = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_quickpay_open_three, null);
		text_name = (TextView) v.findViewById(R.id.text_open3_name);
		text_cardNumber = (TextView) v.findViewById(R.id.text_open3_cardNumber);
		text_nickName = (TextView) v.findViewById(R.id.text_open3_nickName);
		text_phoneNumber = (TextView) v.findViewById(R.id.text_open3_phoneNumber);
		btn_cancle = (Button) v.findViewById(R.id.top_cancle);
		btn_confirm = (Button) v.findViewById(R.id.btn_open3_confirm);
		return v;
	}
	
	private void initData(){
		Map<String, Object> verifyResponseMap = (Map) DataCenter.getInstance().getmCPayCardPaymentVerify();
		// Each key read here, including cardNickname, must be present in the verify map, since
		// toString on a missing value throws NullPointerException.
		String name = verifyResponseMap.get("name").toString();
		String actType = verifyResponseMap.get("actType").toString();
		String acctNo = verifyResponseMap.get("acctNo").toString();
		verifyResponseMap.get("cardNickname").toString();
		String mobile = verifyResponseMap.get("mobile").toString();
		text_name.setText(name);
		text_cardNumber.setText(getCardName(actType)+"\n"+getCardNumber(acctNo));
		text_phoneNumber.setText(getPhoneNumber(mobile));
		//第一个界面有昵称，就用第一个界面的信息，否则显示-
		if (one_nickName == null || one_nickName.equals("")) {
			text_nickName.setText("-");
		}else {
			text_nickName.setText(one_nickName);
		}
	}
	
	private void initListener(){
		btn_confirm.setOnClickListener(confirmListener);
		// Cancel reuses the confirm listener, so both buttons lead to the same place.
		btn_cancle.setOnClickListener(confirmListener);
	}

	View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//调转到首界面
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
}
