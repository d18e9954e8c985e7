/*
 * Runs the login form, which takes a card number or nickname, the last four phone digits and an
 * image code. Each loadView inflates the layout, attaches listeners and at once sends request 100
 * to fetch the image code. setValidationImg displays what it is given: a String as text, a
 * Drawable as the image, and anything else as a failure message that can be tapped to fetch again.
 * Login first checks for blanks in judgeNull, then checks three regex rules, and only then sends
 * request 101 with the three values.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 中银快付登陆界面
 */
public class QuickpayLoginView extends ShowView {
	/**
	 * One shared view; widget fields are replaced on every loadView.
	 */
	private static QuickpayLoginView instance;
	private Button btn_cancle;
	private Button btn_login;
	private ImageView mImageValidation;
	private EditText edt_card;
	private EditText edt_phone;
	private EditText edt_validation;
	private TextView text_imageValidation;
	
	public static QuickpayLoginView getInstance(){
		if(instance == null){
			instance = new QuickpayLoginView();
		}
		return instance;
	}
	
	private QuickpayLoginView(){
		super();
	}

	@Override
	public View loadView(Object o) {
		View v = initView();
		initListener();
		QuickpayControler.getInstance().responseOnclick(100, null);
		return v;
	}

	private View initView() {
		View v = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_quickpay_login, null);
		btn_cancle = (Button)v.findViewById(R.id.top_cancle);
		mImageValidation = (ImageView)v.findViewById(R.id.imageValidation);
		edt_card = (EditText)v.findViewById(R.id.quickpay_login_cardname);
		edt_phone = (EditText)v.findViewById(R.id.quickpay_login_phone4);
		edt_validation = (EditText)v.findViewById(R.id.quickpay_login_picture);
		btn_login = (Button)v.findViewById(R.id.quickpay_btn_login);
		text_imageValidation = (TextView)v.findViewById(R.id.text_imageValidation);
		
		// The card field takes focus on every inflate.
		edt_card.setFocusable(true); 
		edt_card.setFocusableInTouchMode(true); 
		edt_card.requestFocus();
		
		// index is the main list position last tapped; position 3 labels the button as query,
		// every other position as login.
		if(QuickpayMainView.index != 3){
			btn_login.setText("登录");
		}else{
			btn_login.setText("查询");
		}
		return v;
	}
	
	private void initListener(){
		btn_cancle.setOnClickListener(cancleListener);
		mImageValidation.setOnClickListener(imageValidationListener);
		text_imageValidation.setOnClickListener(imageValidationListener);
		// The label stays unclickable until setValidationImg reports a failure; a tap then fetches
		// again through this same listener.
		text_imageValidation.setClickable(false);
		btn_login.setOnClickListener(loginListener);
	}
	
	OnClickListener cancleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
			
		}
	};
	
	OnClickListener imageValidationListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Shows the "getting" text in place of the image and disables the label so further
			// taps do nothing until a result arrives, then sends request 100 again.
			text_imageValidation.setVisibility(View.VISIBLE);
			text_imageValidation.setClickable(false);
			text_imageValidation.setText(DataCenter.getInstance().getAct()
					.getResources().getString(R.string.validation_getting));
			mImageValidation.setVisibility(View.GONE);
			QuickpayControler.getInstance().responseOnclick(100, null);
		}
	};
	
	
	OnClickListener loginListener = new OnClickListener() {
		// Listener fields keep the last input; onClick refreshes all three before judgeNull reads
		// them.
		String cardNumber = null;
		String phoneNumber = null;
		String validationNumber = null;
		@Override
		public void onClick(View v) {
			cardNumber = edt_card.getText().toString();
			phoneNumber = edt_phone.getText().toString();
			validationNumber = edt_validation.getText().toString();
			if(judgeNull()){
			HashMap<String, String> map = new HashMap<String, String>();
			ArrayList<RegexpBean> regexs = new ArrayList<RegexpBean>();
			RegexpBean card = new RegexpBean("", cardNumber, "lx_cardno_or_nickname");
			RegexpBean phone = new RegexpBean("手机号后四位", phoneNumber,"zxf_four_number" );
			RegexpBean validation = new RegexpBean("图形验证码", validationNumber,"zxf_four_word_or_number" );
			regexs.add(card);
			regexs.add(phone);
			regexs.add(validation);
			// All three rules are checked together, and request 101 is sent only when the result
			// is true; the values are sent untrimmed.
			boolean result = QuickpayControler.getInstance().regexpDateAndAlert(regexs);
			if(result){
				map.put("acctNoOrNickname", cardNumber);//卡号或者昵称
				map.put("mobileL4", phoneNumber);//手机号后四位
				map.put("validationChar", validationNumber);//验证码
			QuickpayControler.getInstance().responseOnclick(101, map);
			}}
		}
		
		// Whitespace-only card input gives the format message and empty input gives the prompt,
		// e.g. "  " gives the first and "" the second. The phone input is only checked for blank
		// after trimming. The image code follows the same two cases as the card.
		private boolean judgeNull(){
			boolean result = false;
			if(!cardNumber.equals("") && cardNumber.trim().equals("")){
				showDialog("支付卡号或者支付卡别名格式有误", Main.getInstance());
			}else if(cardNumber.trim().equals("")){
				showDialog("请输入支付卡号或支付卡别名", Main.getInstance());
			}else if(phoneNumber.trim().equals("")){
				showDialog("请输入手机号码后四位", Main.getInstance());
			}else if(!validationNumber.equals("") && validationNumber.trim().equals("")){
				showDialog("图形验证码格式有误", Main.getInstance());
			}else if(validationNumber.equals("")){
				showDialog("请输入图形验证码", Main.getInstance());
			}else{
				result = true;
			}
			return result;
		}
	};
	
	/**
	 * The String branch and the failure branch use text_imageValidation without a check, so
	 * loadView must have run first; only the Drawable branch guards on mImageValidation.
	 */
	public void setValidationImg(Object d){
		if(d != null && d instanceof String){
			text_imageValidation.setVisibility(View.VISIBLE);
			mImageValidation.setVisibility(View.GONE);
			text_imageValidation.setText((String) d);
		}else if(d != null && d instanceof Drawable){
			if(mImageValidation != null){
				text_imageValidation.setVisibility(View.GONE);
				mImageValidation.setVisibility(View.VISIBLE);
				mImageValidation.setImageDrawable((Drawable) d);
			}
		}else{
			text_imageValidation.setVisibility(View.VISIBLE);
			text_imageValidation.setText(
					DataCenter.getInstance().getAct().getResources().getString(R.string.validation_getting_failure));
			// Makes the failure text tappable, so a tap triggers imageValidationListener and
			// fetches again.
			text_imageValidation.setClickable(true);
			mImageValidation.setVisibility(View.GONE);
		}
	}
}
