/*
 * Runs a two-screen flow for setting a payment card's nickname (cardNickname) inside one shared
 * singleton view. Type 50 builds the entry screen with the new-nickname and trade-code inputs, and
 * type 51 builds the confirmation screen. Each load runs initView, initData and initListener in
 * that order. Card details come from the DataCenter verify map. On screen 50 a get-code click must
 * come before the next click, which validates the inputs and sends them through QuickpayControler.
 * The newNickname left in the singleton by that click is what a later type-51 load shows and
 * writes back into the map.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickpayNicknameView extends ShowView {

	private static QuickpayNicknameView instance;

	/** 别名 */
	public static final String NEWNICKNAME = "newNickname";
	private View mView;
	/** 姓名 */
	private TextView text_nick1_name;
	/** 卡号 */
	private TextView text_nick1_cardNumber;
	/** 手机号 */
	private TextView text_nick1_phoneNumber;
	/** 别名 */
	private TextView text_nick1_nickname;
	/** 第二步的姓名、卡号、手机号、新别名 */
	private TextView text_nick2_name, text_nick2_cardNumber, text_nick2_phoneNumber, text_nick2_nickname;
	/** 交易码提示 */
	public TextView text_smc_information;
	/** 新别名 */
	private TextView text_nick1_newNickname;
	/** 交易码 */
	private EditText edt_nick1_tradeCode;
	/** 返回按钮 */
	private Button btn_nick1_back;
	/** 获取交易码按钮 */
	private Button btn_nick1_getCode;
	/** 下一步按钮 */
	private Button btn_nick1_next;

	private Button btn_nick2_cancle;

	/** 完成按钮 */
	private Button btn_nick2_complete;
	private EditText edt_nick1_nickname;
	/** 原别名布局 */
	private LinearLayout layout_nick1_nickname;

	private String name;
	private String cardType;
	private String cardNumber;
	private String nickname;
	private String phoneNumber;
	private String newNickname;
	private String tradeCode;
	private TimeCount timeCount;
	/**
	 * Set by the get-code click and reset on every type-50 load; the next-step check needs it to
	 * be true.
	 */
	private boolean smcBtnClicked=false;
	
	/**
	 * Static, so the last confirmed nickname survives later loads and is shown when the map has no
	 * nickname.
	 */
	public static String confirmNewNickname ;

	private QuickpayNicknameView() {

	}

	/**
	 * Creates the view on the first call and reuses it, so the field values carry over from one
	 * screen to the next.
	 */
	public static QuickpayNicknameView getInstance() {
		if (instance == null) {
			instance = new QuickpayNicknameView();
		}
		return instance;
	}

	@Override
	public View loadView(Object obj) {
		// obj must be a non-null Integer. Any type other than 50 or 51 gives a null view.
		int type = (Integer) obj;
		mView = initView(type);
		initData(type);
		initListener(type);
		return mView;
	}

	/**
	 * Type 50 also sets the get-code button's background; type 51 looks up only its display fields
	 * and two buttons.
	 */
	private View initView(int type) {
		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(Main.getInstance());
		switch (type) {
		case 50:
			view = mInflater.inflate(R.layout.phone_quickpay_set_nickname_one, null);
			text_nick1_name = (TextView) view.findViewById(R.id.text_nick1_name);
			text_nick1_cardNumber = (TextView) view.findViewById(R.id.text_nick1_cardNumber);
			text_nick1_phoneNumber = (TextView) view.findViewById(R.id.text_nick1_phoneNumber);
			text_nick1_nickname = (TextView) view.findViewById(R.id.text_nick1_old_nickname);
			text_smc_information = (TextView) view.findViewById(R.id.text_smc_information);
			text_nick1_newNickname = (TextView) view.findViewById(R.id.text_nick1_new_nickname);
			layout_nick1_nickname = (LinearLayout) view.findViewById(R.id.layout_nick1_nickname);
			edt_nick1_nickname = (EditText) view.findViewById(R.id.edt_nick1_new_nickname);
			edt_nick1_tradeCode = (EditText) view.findViewById(R.id.edt_nick1_tradeCode);
			btn_nick1_back = (Button) view.findViewById(R.id.top_back);
			btn_nick1_getCode = (Button) view.findViewById(R.id.btn_nick1_getCode);
			btn_nick1_getCode.setBackgroundResource(R.drawable.smc_button);
			btn_nick1_next = (Button) view.findViewById(R.id.btn_nick1_next);
			break;
		case 51:
			view = mInflater.inflate(R.layout.phone_quickpay_set_nickname_two, null);
			text_nick2_name = (TextView) view.findViewById(R.id.text_nick2_name);
			text_nick2_cardNumber = (TextView) view.findViewById(R.id.text_nick2_cardNumber);
			text_nick2_phoneNumber = (TextView) view.findViewById(R.id.text_nick2_phoneNumber);
			text_nick2_nickname = (TextView) view.findViewById(R.id.text_nick2_nickname);
			btn_nick2_complete = (Button) view.findViewById(R.id.btn_nick2_complete);
			btn_nick2_cancle = (Button) view.findViewById(R.id.top_cancle);
			break;
		}
		return view;
	}

	private void initData(int type) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) DataCenter.getInstance().getmCPayCardPaymentVerify();
		name = map.get("name").toString();
		cardType = map.get("actType").toString();
		cardNumber = map.get("acctNo").toString();
		phoneNumber = map.get("mobile").toString();
		nickname = (String) map.get("cardNickname");
		switch (type) {
		case 50:
			initGetSmsButton(Main.getInstance(),btn_nick1_getCode,timeCount);
			smcBtnClicked=false;
			text_nick1_name.setText(name);
			// Unlike the message flow, this screen always shows the card name and number, whatever
			// the login type.
			text_nick1_cardNumber.setText(getCardName(cardType)+"\n"+ getCardNumber(cardNumber));
			text_nick1_phoneNumber.setText(getPhoneNumber(phoneNumber));

			// An existing nickname, or failing that the last confirmed one, is shown with the
			// change hint. With neither, the old-nickname row is hidden and the first-time label
			// and hint are used.
			if (nickname != null && !nickname.equals("")) {
				layout_nick1_nickname.setVisibility(View.VISIBLE);
				text_nick1_nickname.setText(nickname);
				edt_nick1_nickname.setHint(R.string.hint_newNickname);
			} else if (confirmNewNickname!=null&&!confirmNewNickname.equals("")){
				layout_nick1_nickname.setVisibility(View.VISIBLE);
				text_nick1_nickname.setText(confirmNewNickname);
				edt_nick1_nickname.setHint(R.string.hint_newNickname);
			}else {
				layout_nick1_nickname.setVisibility(View.GONE);
				text_nick1_newNickname.setText(R.string.quickpay_cardnickname);
				edt_nick1_nickname.setHint(R.string.hint_nickname);
			}
			break;
		case 51:
			text_nick2_name.setText(name);
			text_nick2_cardNumber.setText(getCardName(cardType)+"\n"+ getCardNumber(cardNumber));
			text_nick2_phoneNumber.setText(getPhoneNumber(phoneNumber));
			// Shows the newNickname from the last next click on screen 50; if that click never
			// ran, the field is unset.
			text_nick2_nickname.setText(newNickname);
			confirmNewNickname = newNickname;
			// Saves the new nickname into the map and DataCenter, so the next type-50 load treats
			// it as the current nickname.
			map.put("cardNickname", newNickname);
			DataCenter.getInstance().setmCPayCardPaymentVerify(map);
			// Also copied to QuickpayCloseView's singleton and the static confirm field so that
			// other screens see it.
			QuickpayCloseView.getInstance().newNickName = newNickname;
			break;
		}
	}

	private void initListener(int type) {
		switch (type) {
		case 50:
			btn_nick1_back.setOnClickListener(backListener);
			btn_nick1_next.setOnClickListener(nextListener);
			btn_nick1_getCode.setOnClickListener(getCodeListener);
			break;
		case 51:
			btn_nick2_complete.setOnClickListener(completeListener);
			btn_nick2_cancle.setOnClickListener(backListener);
			break;
		}
	}

	// 返回
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both back and cancel load controller view 0 without keeping any input.
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	// 获取交易码
	View.OnClickListener getCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same SMS request as the message flow except for the ALIASSET SMS type, sent with
			// action 102.
			Map<String,String> map=new HashMap<String,String>();
			map.put("epayTransType", "CPay");
			map.put("sendSMSType", "ALIASSET");
			smcBtnClicked=true;
			QuickpayControler.getInstance().responseOnclick(102, map);
			// A new TimeCount is made for each click with 60000 and 1000 as its arguments, then
			// run on the clicked view.
			timeCount=new TimeCount(60000L, 1000L);
			timeCount.count(v);
		}
	};
	// 下一步
	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The inputs are copied into the fields first, because judgeNull and the regex beans
			// read the fields.
			getEdittext();
			if (judgeNull()) {
				Map<String, String> map = new HashMap<String, String>();
				ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
				RegexpBean znickName = new RegexpBean("",newNickname, "nickname_tips");
				RegexpBean zsmc = new RegexpBean("", tradeCode, "smc");
				lists.add(znickName);
				lists.add(zsmc);
				// Action 106 is sent only when the nickname matches nickname_tips and the code
				// matches smc.
				boolean result = QuickpayControler.getInstance().regexpDateAndAlert(lists);
				if (result) {
					map.put(NEWNICKNAME, newNickname);
					map.put("Smc", tradeCode);
					QuickpayControler.getInstance().responseOnclick(106, map);
				}
			}
		}

		// Only the first failing check shows a dialog. For example, "   " reaches the first branch
		// (not empty but blank), while "" falls to the second and asks for a nickname.
		private boolean judgeNull() {
			boolean rightNumber = false;
			if (!"".equals(newNickname) && newNickname.trim().equals("")){
				showDialog("支付卡别名格式有误，请重新输入", Main.getInstance());
			} else if (newNickname.trim().equals("")||newNickname == null) {
				showDialog("请输入需设置的支付卡别名", Main.getInstance());
			} else if ((tradeCode.trim().equals("") || tradeCode == null) && smcBtnClicked) {
				showDialog("请输入短信中的手机交易码", Main.getInstance());
			} else if (!smcBtnClicked) {
				showDialog("请先获取手机交易码", Main.getInstance());
			} else {
				rightNumber = true;
			}
			return rightNumber;

		}
	};
	// 新别名确认
	View.OnClickListener completeListener = new View.OnClickListener() {

		// Confirming only goes back to controller view 0, since the data was written back when the
		// screen loaded.
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
		}
	};

	/**
	 * Reads both boxes as strings, giving "" for empty input.
	 */
	private void getEdittext() {
		newNickname = edt_nick1_nickname.getText().toString();
		tradeCode = edt_nick1_tradeCode.getText().toString();
	}
}
