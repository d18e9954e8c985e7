/*
 * Runs the protocol-payment login dialog, which offers a phone-user form (phone number, SIP
 * password and an optional image code) and a card-user form (card number, last four phone digits
 * and an image code). loadView picks the layout from its argument: an order Map fills in the order
 * details, while null or the string "isModify" uses the modify-flow layout. Both forms go into one
 * container, the card form first and hidden, the phone form second, and the tab listeners switch
 * between them by child position. The login handlers check the input, then send a map to the
 * modify controller or the pay controller, with code 21 for phone and 22 for card. The instance is
 * shared, so loadView must run before any listener or setter that uses its views.
 */
package com.brinolin.electronicpayment.view.business.protocol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessModiFyProtocolControler;
import com.brinolin.electronicpayment.controler.BusinessProtocolPayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolPayLogin extends ShowView {
	
	EditText ed_login_card ;
	EditText ed_card_phoneno;
	EditText card_code_et;
	EditText ed_login_name;
	SipBox ed_password;
	EditText imagecode_edit_text;
	private static ProtocolPayLogin m_Self = null;
	/**
	 * Set once, when the shared instance is built, so it keeps the activity that was current on
	 * the first getInstance call.
	 */
	Activity mAct = DataCenter.getInstance().getAct();
	private Map map = (Map) DataCenter.getInstance().getmEpayOrderPreLogin();
	List<Map<String, Object>> list =null;
	SharedPreferences sharedPreferences = null;
	
	Button login_tele_btn;
	Button login_normal_btn;
	String isModify = null;	//是否是修改流程   是："isModify"
	/**
	 * Holds the login name that was saved in preferences or typed by the user; logintelClick sends
	 * it as loginName.
	 */
	String str1 = "";
	/**
	 * This is a single shared instance, so its fields, such as str1, carry over from one loadView
	 * call to the next; isModify is set again by each loadView.
	 */
	public static ProtocolPayLogin getInstance() {
		if (m_Self == null) {
			m_Self = new ProtocolPayLogin();
		}
		return m_Self;
	}

	@Override
	public View loadView(Object data) {
		// Cleared on every load so a previous modify flow cannot send a later pay login to the
		// modify controller.
		isModify = null;
		// Precondition: data is null, the string "isModify" or an order Map. A Map never equals
		// the string, so any Map takes this branch and is cast.
		if (data != null && !data.equals("isModify") ) {  //带订单信息的登录
			m_View = LayoutInflater.from(BusinessClientActivity
					.getInstance()).inflate(R.layout.dia_pay_login, null);
			initOrderInfo02((Map) data);
		}else{	//修改流程登录
			if(data!=null){
				// Only the modify flow sets isModify. Both login handlers compare it to "isModify" to
				// choose the modify controller over the pay controller.
				isModify = data.toString();
			}
			m_View = LayoutInflater.from(BusinessClientActivity
					.getInstance()).inflate(R.layout.dia_padd_login, null);
		}
		
		ViewGroup contentView = (ViewGroup)m_View.findViewById(R.id.dialong_pad_main_ll_content);
		// Clearing the container makes the two views added below its only children, at index 0
		// (card) and 1 (phone), which the tab listeners depend on.
		contentView.removeAllViews();
		View v = getViewFormXML(mAct, R.layout.dia_pad_login_phoneuser_protocol);
		
		login_tele_btn = ((Button)m_View.findViewById(R.id.login_tele));
		login_normal_btn = ((Button)m_View.findViewById(R.id.login_normal));
		login_tele_btn.setBackgroundResource(R.drawable.login_title_btn_left);
		ed_login_name = (EditText) v.findViewById(R.id.ed_login_name);
		// Preferences are fetched once and reused by later loads and by logintelClick.
		if (sharedPreferences == null) {
			sharedPreferences = mAct.getSharedPreferences("config",
					Activity.MODE_PRIVATE);
		}
		str1 = sharedPreferences.getString(
				"PROTOCAL_PAY_LOGIN_PAGE", "");
		// A non-empty saved name means "remember" was ticked last time, so the box is ticked again
		// and the field is prefilled.
		if(!"".equals(str1)){
			CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
			cb.setChecked(true);
			ed_login_name.setText(getPhoneNumber(str1));
		}
		
		// The watcher is added after the prefill, so the prefilled text is not cleared. Any later
		// edit to text that contains '*' empties the whole field. The empty text that results has
		// no '*', so the listener does not loop.
		ed_login_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if(ed_login_name.getText().toString().contains("*")){
					ed_login_name.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		
		ed_password = ((SipBox)v.findViewById(R.id.ed_password));
		ed_password.setCipherType(0);
		imgValidation_pro_llyt = (LinearLayout)v.findViewById(R.id.imgValidation_pro_llyt);
		// Hidden by default; setImageLayout shows it when an image code is needed.
		imgValidation_pro_llyt.setVisibility(View.GONE);
		img = (ImageView)v.findViewById(R.id.phoneusercode);
		// Tapping the image always asks the modify controller for a new image (code 4), in either
		// flow; setImg then shows the result.
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BusinessModiFyProtocolControler.getInstance(). getData(
						4, null);
			}
		});
		// mAct must implement CFCASipDelegator, or this cast throws.
		ed_password.setSipDelegator((CFCASipDelegator) mAct);
		setPassworddRules(ed_password);
		
		imagecode_edit_text = (EditText) v.findViewById(R.id.imagecode_edit_text);
		
		View v1 = getViewFormXML(mAct, R.layout.dia_pad_login_carduser);
		ed_login_card = (EditText) v1.findViewById(R.id.ed_login_card);
		ed_card_phoneno = (EditText) v1.findViewById(R.id.ed_card_phoneno);
		card_code_et = (EditText) v1.findViewById(R.id.card_code_et);
		secodeTab = ((ImageView)v1.findViewById(R.id.cardusercode));
		secodeTab.setVisibility(View.VISIBLE);
		(v1.findViewById(R.id.cardusercode_tv)).setVisibility(View.GONE);
		secodeTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BusinessModiFyProtocolControler.getInstance(). getData(
						4, null);
			}
		});
		
		// The card view is added first and hidden, and the phone view second, so the phone form
		// shows by default.
		if(v1!=null){
			v1.setVisibility(View.GONE);
			contentView.addView(v1);
		}
		if(v!=null){
			contentView.addView(v);//默认展示tele登陆界面
		}
		
		// Listeners are wired only after the layout is inflated. The two login buttons are
		// null-checked because a layout may not contain them.
		initOnclickListener();
		return m_View;
	}
	
	public void initOnclickListener() {
		(m_View.findViewById(R.id.login_tele)).setOnClickListener(teleClick);
		(m_View.findViewById(R.id.login_normal)).setOnClickListener(normalClick);
		(m_View.findViewById(R.id.login_close)).setOnClickListener(closeClick);
		
		View v = (m_View.findViewById(R.id.login_button_normal));
		if(v != null)
			v.setOnClickListener(loginNormalClick);
		
		View v1 = (m_View.findViewById(R.id.login_button_tele));
		if(v1 != null)
			v1.setOnClickListener(logintelClick);
	}
	
	
	/**
	 * Fills the order panel from the keys OrderNo, OrderTime, OrderNote, CurCode, Amount and
	 * MerchantName. OrderNo, OrderTime and CurCode must be non-null, since toString is called on
	 * them.
	 */
	private void initOrderInfo02( Map mpOrder) {
		 ((TextView)m_View.findViewById(R.id.protocolshopidnum)).setText(mpOrder.get("OrderNo").toString());
		((TextView)m_View.findViewById(R.id.protocoladatemes)).setText(getDate(mpOrder.get("OrderTime").toString()));
		((TextView)m_View.findViewById(R.id.goods_datial)).setText(""+mpOrder.get("OrderNote"));
		// For CurCode "001" the amount is shown as "人民币" + getMoney(amount) + "元"; for any other
		// code, getCurCode's text is put after the amount.
		if ("001".equals(mpOrder.get("CurCode").toString())) {
			String money = "人民币" + getMoney("" + mpOrder.get("Amount")) + "元";
			((TextView)m_View.findViewById(R.id.order_amount)).setText(formatCurCodeAndMoney(money));

		} else {
			String curCode = getCurCode(mpOrder.get("CurCode").toString());
			String money =getMoney(mpOrder.get("Amount").toString())+curCode;
			((TextView)m_View.findViewById(R.id.order_amount)).setText(formatCurCodeAndMoney(money));
		}
		((TextView)m_View.findViewById(R.id.merchant_name)).setText(""+mpOrder.get("MerchantName"));
		
	}

	/**
	 * 手机验证码图片
	 */
	private ImageView img;
	
	/**
	 * 卡用户验证码图片
	 */
	private ImageView secodeTab;
	
	/**
	 * Shows the same image code picture in both forms. A view not yet bound by loadView is
	 * skipped.
	 */
	public void setImg(Drawable d) {
		if (img != null) {
			img.setImageDrawable(d);
		}
		if(secodeTab != null){
			secodeTab.setImageDrawable(d);
		}
	}
	
	/**
	 * 显示或者隐藏图形验证码
	 * @param visible_flag
	 */
	public void setImageLayout(boolean visible_flag, boolean getImgFlag) {
		// imgValidation_pro_llyt is set by loadView, so this must not be called before a view is
		// loaded. getImgFlag also asks for a new image, using code 4.
		if(visible_flag){
			imgValidation_pro_llyt.setVisibility(View.VISIBLE);
			if(getImgFlag){
				BusinessModiFyProtocolControler.getInstance(). getData(
						4, null);
			}
		}
		else 
			imgValidation_pro_llyt.setVisibility(View.GONE);
	}
	
	public OnClickListener loginNormalClick = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
			String bean1Value = ed_login_card.getText().toString();
			String bean2Value = ed_card_phoneno.getText().toString(); //手机后4位
			String bean3Value = card_code_et.getText().toString(); //图形验证码

			// Fields are checked in order (card, phone digits, image code), and only the first
			// empty one is reported.
			if(bean1Value.trim()==null||bean1Value.trim().length()<=0){
				showDialog("请输入银行卡号",mAct);
				return;
			}

			if(bean2Value.trim()==null||bean2Value.trim().length()<=0){
				showDialog("请输入手机号码后四位",mAct);
				return;
			}

			if(bean3Value.trim()==null||bean3Value.trim().length()<=0){
				showDialog("请输入图形验证码",mAct);
				return;
			}

			RegexpBean reb = new RegexpBean("",bean1Value,"card_number1");
			RegexpBean reb2 = new RegexpBean("手机号后四位",bean2Value,"zxf_four_number");
			RegexpBean reb3 = new RegexpBean("图形验证码",bean3Value,"zxf_four_word_or_number");
			lists.add(reb);
			lists.add(reb2);
			lists.add(reb3);
			// The request is sent only when every bean passes its named rule.
			boolean result = regexpDateAndAlert(lists,mAct);
			if(result){
				HashMap<String, String> cardMap = new HashMap<String, String>();
				cardMap.put("cardNo", bean1Value);
				cardMap.put("mobileL4", bean2Value);
				cardMap.put("validationChar", bean3Value);
				// Card login uses code 22 with the keys cardNo, mobileL4 and validationChar.
				if("isModify".equals(isModify)){
					BusinessModiFyProtocolControler.getInstance().getData(22,
							cardMap );
				}else{
					BusinessProtocolPayControler.getInstanse().getData(22,
							cardMap );
				}

			}
		}
	};

	private boolean passwordSet = false;	//密码控件取值是否成功
	
	public OnClickListener logintelClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String name = ed_login_name.getText().toString().trim();
			String password = ed_password.getText().toString().trim();
			String validation = imagecode_edit_text.getText().toString().trim();
			HashMap<String, Object> map = new HashMap<String, Object>();
			boolean result ;
			if(name.equals("") || name ==null){
				showDialog("请输入手机号码",mAct);
				return;
			}
			if(password.equals("") || password == null){
				showDialog("请输入手机银行密码",mAct);
				return;
			}
			// The image code is required only while its layout is not GONE, that is, after
			// setImageLayout(true, ...).
			if(imgValidation_pro_llyt != null && imgValidation_pro_llyt.getVisibility() != View.GONE &&( validation.equals("") || validation == null)){
				showDialog("请输入图形验证码",mAct);
				return;
			}else{
				// If the field still contains '*' and str1 is set, the stored str1 is sent instead
				// of the shown text. Otherwise the typed text replaces str1.
				int index = ed_login_name.getText().toString().indexOf("*");
				if (Utils.isObjectEmpty(str1) || index == -1) {
					str1 =ed_login_name.getText().toString();
				}
				map.put("loginName", str1);
				map.put("segment", "1");
				map.put("wp7LoginType", "2");
				ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
				RegexpBean reb = new RegexpBean("",str1,"login_phone_number");
				lists.add(reb);
				RegexpBean reb3 = new RegexpBean("图形验证码",imagecode_edit_text.getText().toString(),"zxf_four_word_or_number");
				// validationChar and its rule are added only when the image code area is shown,
				// which matches the check above.
				if(imgValidation_pro_llyt != null && imgValidation_pro_llyt.getVisibility() != View.GONE){
					map.put("validationChar", imagecode_edit_text.getText().toString());
					lists.add(reb3);
				}
				result = regexpDateAndAlert(lists,mAct);
				if(!result){
					return ;
				}
				// The name is saved or cleared after the checks pass but before the password is
				// read. A failed password read therefore still updates the stored name.
				CheckBox cb = (CheckBox) m_View.findViewById(R.id.checkBox1);
				if (cb.isChecked()) {
						sharedPreferences.edit().putString(
								"PROTOCAL_PAY_LOGIN_PAGE", str1)
								.commit();
				} else {
						sharedPreferences.edit().putString(
								"PROTOCAL_PAY_LOGIN_PAGE", "")
								.commit();
				}
				// setPassworldValues puts the SIP value into map under "password". Nothing is sent
				// unless it reports success.
				passwordSet = setPassworldValues(mAct,ed_password, map, "password");	//sip控件如果成功，返回true,否则false
				if(passwordSet){
					// Phone login uses code 21 and goes to the modify controller only in the
					// modify flow.
					if("isModify".equals(isModify)){
						BusinessModiFyProtocolControler.getInstance(). getData(
								21, map);
					}else{
						BusinessProtocolPayControler.getInstanse(). getData(
								21, map);
					}
				}
			}

		}
	};
	
	
	// 登录页面切换按钮
	/**
	 * phoneUser登录页按钮
	 */
	public OnClickListener teleClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Shows child 1 (phone form) and hides child 0 (card form), using the order set up in
			// loadView.
			arg0.setBackgroundResource(R.drawable.login_title_btn_left);
			((Button)arg0).setTextColor(Color.WHITE);
			if(login_normal_btn != null){
				login_normal_btn.setBackgroundResource(R.drawable.login_title_btn_right_down);
				login_normal_btn.setTextColor(Color.BLACK);
			}
			
			ViewGroup contentView = (ViewGroup)m_View.findViewById(R.id.dialong_pad_main_ll_content);
			contentView.getChildAt(0).setVisibility(View.GONE);
			contentView.getChildAt(1).setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * cardUser登录页按钮
	 */
	public OnClickListener normalClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// The mirror of teleClick: it shows the card form at index 0 and hides the phone form
			// at index 1.
			arg0.setBackgroundResource(R.drawable.login_title_btn_right);
			((Button)arg0).setTextColor(Color.WHITE);
			if(login_tele_btn != null){
				login_tele_btn.setBackgroundResource(R.drawable.login_title_btn_left_down);
				login_tele_btn.setTextColor(Color.BLACK);
			}
			
			ViewGroup contentView = (ViewGroup)m_View.findViewById(R.id.dialong_pad_main_ll_content);
			contentView.getChildAt(0).setVisibility(View.VISIBLE);
			contentView.getChildAt(1).setVisibility(View.GONE);
		}
	};
	
	/**
	 * 支付页关闭按钮
	 */
	public View.OnClickListener closeClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Asks for confirmation first. Only the positive button stops the payment, through
			// stopPay(null); the negative handler does nothing itself.
			new CustomDialog(mAct).initCommonDialog()
			.setMessage(
					"您是否要退出中行电子支付客户端？")
			.setPositiveButton("确定",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							BusinessClientActivity.getInstance().stopPay(null);
						}
					})
			.setNegativeButton("取消",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							return;
						}
					}).show();
		}
	};
	
	/**
	 * 图形验证码的父容器
	 */
	LinearLayout imgValidation_pro_llyt;
}
