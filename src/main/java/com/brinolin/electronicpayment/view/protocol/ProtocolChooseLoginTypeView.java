/*
 * Singleton screen that lets the user choose between phone-number login and bank-card login.
 * loadView inflates a fresh layout and routes the phone row, the card row and the back button to
 * this listener. Back finishes the Main activity. Either row pops this screen from Main and then
 * asks ProtocolControler for the next step: code 30 with DataCenter's login info for phone login,
 * or code 10 with null for card login.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

public class ProtocolChooseLoginTypeView extends ShowView implements View.OnClickListener {

	private static ProtocolChooseLoginTypeView instance  = null;
	
	RelativeLayout phoneLogin_rlyt = null;
	RelativeLayout cardLogin_rlyt = null;
	Button back_btn = null;
	
	private View view;
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	
	private ProtocolChooseLoginTypeView(){
		
	}
	
	public static ProtocolChooseLoginTypeView getInstance(){
		if(instance==null){
			instance = new ProtocolChooseLoginTypeView();
		}
		return instance;
	}
	@Override
	public View loadView(Object obj) {
		// Each load inflates a new view, so the three widget fields always point at the view most
		// recently returned.
		view = inflater.inflate(R.layout.logintypechoose_activity, null);
		phoneLogin_rlyt = (RelativeLayout) view.findViewById(R.id.phoneLoginRlyt);
		cardLogin_rlyt = (RelativeLayout) view.findViewById(R.id.cardLoginRlyt);
		back_btn = (Button)view.findViewById(R.id.chooseViewBackBtn);
		phoneLogin_rlyt.setOnClickListener(this);
		cardLogin_rlyt.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.chooseViewBackBtn:
			Main.getInstance().finish();
			break;
		//选择手机号登录
		case R.id.phoneLoginRlyt:
			// This screen is popped before the request, so it is off the view stack by the time
			// the controller acts.
			Main.getInstance().popView();
			ProtocolControler.getInstance().getData(30, DataCenter.getInstance().getLoginInfo());
			break;
		//选择银行卡登录
		case R.id.cardLoginRlyt:
			Main.getInstance().popView();
			ProtocolControler.getInstance().getData(10, null);
			break;
		default:
			break;
		}
	}
	
}
