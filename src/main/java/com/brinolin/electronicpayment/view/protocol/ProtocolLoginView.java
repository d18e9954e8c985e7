/*
 * Builds a single shared login dialog with two forms and swaps them inside one container. The
 * phone form takes a number, a password from a SipBox secure keyboard and an optional graphic
 * code; the card form takes a card number, the last four phone digits and a graphic code. loadView
 * inflates the frame, wires the shared click listener, builds both forms, shows a "getting" text
 * in place of the code and sends a getData request. ProtocolControler's current protocol and the
 * "plugin" parameter then decide which form is shown and whether the tabs appear. Each login tap
 * checks for empty fields, runs the regex rules through the controller, pops the view and hands a
 * parameter map to getData.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录界面
 */
public class ProtocolLoginView extends ShowView implements View.OnClickListener {
	private static final String TAG = ProtocolLoginView.class.getSimpleName();
	private View view;
	/* 登录 手机号 */
	private Button cancel, btn_phone, btn_card, btn_login;
	private LayoutInflater inflater;
	private LinearLayout container, ll_cut, ll_navigation;
	// 手机登录
	private EditText edt_phone_num, edt_phone_code;
	private SipBox sb_password;
	private ImageView img_phone_code;
	private TextView tv_phone_code;
	private RelativeLayout imgValidation_rlyt;
	private View phone_view, card_view;
	// 银行卡
	private EditText edt_card_num, edt_mobile_four, edt_card_code;
	private ImageView img_card_code;
	private TextView tv_card_code;
	/**
	 * One instance is shared through getInstance, but every loadView call re-inflates the layouts
	 * and overwrites all widget fields, so setValidateImg and setImageLayout act on the views from
	 * the latest loadView.
	 */
	private static ProtocolLoginView protocolLoginView;

	private CheckBox chk_isRem;
	/**
	 * Opened in loadView from the "config" preferences; it holds "proLogin", the remembered phone
	 * number, and "checked", the state of the remember checkbox.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * 账号
	 * */
	private String mAcctNo;

	/** 私有构造 */
	private ProtocolLoginView() {
	}

	/** 返回本类实例 */
	public static ProtocolLoginView getInstance() {
		// Created lazily on the first call and reused afterwards; the constructor is private, so
		// this is the only way to get an instance.
		if (protocolLoginView == null)
			protocolLoginView = new ProtocolLoginView();
		return protocolLoginView;
	}

	@Override
	public View loadView(Object param) {
		inflater = LayoutInflater.from(Main.getInstance());
		sharedPreferences = Main.getInstance().getSharedPreferences("config", 0);
		view = inflater.inflate(R.layout.dia_padd_login, null);
		initial();
		// Both forms are built here even though the phone form is shown first, so the card widgets
		// used on the next lines and in setValidateImg exist; the card form is built second, so
		// btn_login ends up holding its button.
		View content = initialPhoneLoginView();
		initialCardLoginView();

		img_card_code.setVisibility(View.GONE);
		tv_card_code.setVisibility(View.VISIBLE);
		tv_card_code
				.setText(DataCenter.getInstance().getAct().getResources().getString(R.string.validation_getting));
		img_phone_code.setVisibility(View.GONE);
		tv_phone_code.setVisibility(View.VISIBLE);
		tv_phone_code
				.setText(DataCenter.getInstance().getAct().getResources().getString(R.string.validation_getting));
		ProtocolControler.getInstance().getData(4, 1);
		btn_phone.setBackgroundResource(R.drawable.login_title_btn_left);
		btn_phone.setTextColor(Color.WHITE);
		btn_card.setTextColor(Color.BLACK);
		btn_card.setBackgroundResource(R.drawable.login_title_btn_right_down);
		container.removeAllViews();
		container.addView(content);
		ll_cut.setVisibility(View.VISIBLE);
		// For PROTOCOLSIGN the tab row is hidden and only the phone form stays. For PROTOCOLQUERY
		// the next block also hides it and shows a newly inflated card form, which replaces
		// card_view and every card field.
		if (ProtocolControler.getInstance().getProtocol() == ProtocolMainView.PROTOCOLSIGN) {
			ll_cut.setVisibility(View.GONE);
		}
		if (ProtocolControler.getInstance().getProtocol() == ProtocolMainView.PROTOCOLQUERY) {
			ll_cut.setVisibility(View.GONE);
			container.removeAllViews();
			content = initialCardLoginView();
			container.addView(content);
		}
		// With the "plugin" parameter the phone tab is hidden, and performClick runs the
		// login_normal branch of onClick to put card_view in the container. The card tab is then
		// hidden too, leaving the card form alone.
		if ("plugin".equals(param)) {
			btn_phone.setVisibility(View.GONE);
			btn_card.performClick();
			btn_card.setVisibility(View.GONE);
		}
		return view;
	}

	/** 初始化控件 */
	private void initial() {
		cancel = (Button) view.findViewById(R.id.login_close);
		btn_phone = (Button) view.findViewById(R.id.login_tele);
		btn_card = (Button) view.findViewById(R.id.login_normal);

		cancel.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		btn_card.setOnClickListener(this);

		container = (LinearLayout) view.findViewById(R.id.dialong_pad_main_ll_content);
		ll_cut = (LinearLayout) view.findViewById(R.id.ll_cut);
		ll_navigation = (LinearLayout) view.findViewById(R.id.navigation);
		ll_navigation.setVisibility(View.GONE);
	}

	/** 手机登录界面 */
	private View initialPhoneLoginView() {
		phone_view = inflater.inflate(R.layout.phone_pro_login, null);
		edt_phone_num = (EditText) phone_view.findViewById(R.id.ed_login_phone);
		sb_password = (SipBox) phone_view.findViewById(R.id.ed_password_phone);
		sb_password.setCipherType(0);
		edt_phone_code = (EditText) phone_view.findViewById(R.id.imagecode_edit_text);
		img_phone_code = (ImageView) phone_view.findViewById(R.id.phoneusercode);
		img_phone_code.setOnClickListener(this);
		imgValidation_rlyt = (RelativeLayout) phone_view.findViewById(R.id.imgvalidation_rlyt);
		// The phone form's graphic-code row starts hidden; setImageLayout shows it, and phoneLogin
		// asks for a code only while the row is visible.
		imgValidation_rlyt.setVisibility(View.GONE);
		tv_phone_code = (TextView) phone_view.findViewById(R.id.phoneusercode_tv);
		tv_phone_code.setOnClickListener(this);
		// Not clickable while a code is being fetched; only the failure branch of setValidateImg
		// makes it clickable again, so the user can retry.
		tv_phone_code.setClickable(false);
		btn_login = (Button) phone_view.findViewById(R.id.login_button_tele);
		btn_login.setOnClickListener(this);
		chk_isRem = (CheckBox) phone_view.findViewById(R.id.checkBox_rememberphone);
		// 读取保存的手机号
		String strPhone = sharedPreferences.getString("proLogin", "");
		// The saved number is filled in before the TextWatcher below is attached, so loading it
		// does not trigger the watcher.
		if (!"".equals(strPhone)) {
			edt_phone_num.setText(getPhoneNumber(strPhone));
		}
		edt_phone_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to a value that contains '*' wipes the whole field, so such a value
				// must be retyped in full. The setText("") call fires this callback again, but the
				// empty text has no '*', so it stops there.
				if (edt_phone_num.getText().toString().contains("*"))
					edt_phone_num.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 获取记住手机号CheckBox的选择状态
		boolean checked = sharedPreferences.getBoolean("checked", true);
		chk_isRem.setChecked(checked);
		sb_password.clearText();// 清除密码中的字符
		edt_phone_code.setText(""); // 图形验证码清空
		sb_password.setSipDelegator(Main.getInstance());
		setPassworddRules(sb_password);
		return phone_view;
	}

	/** 银行卡登录界面 */
	private View initialCardLoginView() {
		card_view = inflater.inflate(R.layout.dia_pad_login_carduser, null);
		edt_card_num = (EditText) card_view.findViewById(R.id.ed_login_card);
		edt_mobile_four = (EditText) card_view.findViewById(R.id.ed_card_phoneno);
		edt_card_code = (EditText) card_view.findViewById(R.id.card_code_et);
		img_card_code = (ImageView) card_view.findViewById(R.id.cardusercode);
		tv_card_code = (TextView) card_view.findViewById(R.id.cardusercode_tv);
		img_card_code.setOnClickListener(this);
		tv_card_code.setOnClickListener(this);
		tv_card_code.setClickable(false);
		btn_login = (Button) card_view.findViewById(R.id.login_button_normal);
		btn_login.setOnClickListener(this);
		edt_card_num.setText("");
		edt_mobile_four.setText("");
		edt_card_code.setText("");
		return card_view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 关闭登录界面
		case R.id.login_close:
			// The secure keyboard is hidden first so it does not stay open after the view is
			// replaced; the target passed to loadView depends on whether DataCenter reports a
			// plugin start.
			sb_password.hideSecurityKeyBoard();
			if (DataCenter.getInstance().isPluginStart()) {
				ProtocolControler.getInstance().loadView(28, null);
			} else {
				ProtocolControler.getInstance().loadView(-1, null);
			}
			break;
		case R.id.cardusercode:
		case R.id.cardusercode_tv:
			img_card_code.setVisibility(View.GONE);
			tv_card_code.setVisibility(View.VISIBLE);
			// Made unclickable during the fetch so repeated taps do not send more requests.
			tv_card_code.setClickable(false);
			tv_card_code.setText(DataCenter.getInstance().getAct().getResources()
					.getString(R.string.validation_getting));
			ProtocolControler.getInstance().getData(4, 1);
			break;
		case R.id.login_button_normal:
			cardLogin();
			break;
		case R.id.phoneusercode:
		case R.id.phoneusercode_tv:
			img_phone_code.setVisibility(View.GONE);
			tv_phone_code.setVisibility(View.VISIBLE);
			tv_phone_code.setClickable(false);
			tv_phone_code
					.setText(DataCenter.getInstance().getAct().getResources().getString(R.string.validation_getting));
			ProtocolControler.getInstance().getData(4, 1);
			break;
		case R.id.login_button_tele:
			// The number is saved after every login tap, even when phoneLogin stops at a
			// validation dialog.
			phoneLogin();
			savaPhoneNum();
			break;
		case R.id.login_tele:
			btn_phone.setBackgroundResource(R.drawable.login_title_btn_left);
			btn_phone.setTextColor(Color.WHITE);
			btn_card.setTextColor(Color.BLACK);
			btn_card.setBackgroundResource(R.drawable.login_title_btn_right_down);
			container.removeAllViews();
			// The tabs swap the form views already built instead of re-inflating them, so text
			// typed in either form survives switching.
			container.addView(phone_view);
			break;
		case R.id.login_normal:
			btn_phone.setTextColor(Color.BLACK);
			btn_card.setTextColor(Color.WHITE);
			btn_phone.setBackgroundResource(R.drawable.login_title_btn_left_down);
			btn_card.setBackgroundResource(R.drawable.login_title_btn_right);
			container.removeAllViews();
			container.addView(card_view);
			break;
		default:
			break;
		}
	}

	// 手机登录
	private void phoneLogin() {
		String str_phone_num = edt_phone_num.getText().toString();
		String password = sb_password.getText().toString();
		String str_img_code = edt_phone_code.getText().toString();
		// A number containing "****" is replaced with the number stored under "proLogin"; if
		// nothing is stored, the result is empty and the next check asks for a number.
		if (str_phone_num.contains("****")) {
			str_phone_num = sharedPreferences.getString("proLogin", "");
		}
		// Empty checks run in this order: phone, password, then graphic code, which is checked
		// only while its row is visible. Only the first failure is shown.
		if ("".equals(str_phone_num)) {
			showDialog("请输入手机号码", Main.getInstance());
		} else if ("".equals(password)) {
			showDialog("请输入手机银行密码", Main.getInstance());
		} else if (imgValidation_rlyt != null && imgValidation_rlyt.getVisibility() != View.GONE && "".equals(str_img_code)) {
			showDialog("请输入图形验证码", Main.getInstance());
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
			// The phone number is checked against the "longMobile" rule; the password never goes
			// through the regex checks.
			RegexpBean bean1 = new RegexpBean("", str_phone_num,
					"longMobile");
			regexps.add(bean1);
			// 密码不在正则中验证
			if (imgValidation_rlyt != null && imgValidation_rlyt.getVisibility() != View.GONE) {
				RegexpBean bean3 = new RegexpBean("图形验证码", str_img_code, "zxf_four_word_or_number");
				regexps.add(bean3);
				map.put("validationChar", str_img_code);
			}
			// When regexpDateAndAlert returns false, nothing is sent and the view stays open.
			boolean result = ProtocolControler.getInstance().regexpDateAndAlert(regexps);
			if (result) {
				map.put("loginName", str_phone_num);
				map.put("segment", "1");
				// setPassworldValues writes the password from the SipBox into the map under
				// "password"; if it returns false, the request is not sent.
				boolean is = setPassworldValues(Main.getInstance(), sb_password, map, "password");// 使用安全键盘返回的值
				if (is) {
					LogGloble.d(TAG, "str_phone_num=" + str_phone_num);
					// The view is popped before the request, and the map carries loginName,
					// segment "1", password and, when the code row is shown, validationChar.
					Main.getInstance().popView();
					ProtocolControler.getInstance().getData(0, map);
				}
			}
		}
	}

	// 银行卡登录
	private void cardLogin() {
		String str_card_num = edt_card_num.getText().toString();
		String str_phone_no = edt_mobile_four.getText().toString();
		String str_card_code = edt_card_code.getText().toString();
		// All three card fields are mandatory, unlike the phone form, where the graphic code
		// depends on the row's visibility.
		if ("".equals(str_card_num)) {
			showDialog("请输入银行卡号", Main.getInstance());
		} else if ("".equals(str_phone_no)) {
			showDialog("请输入手机号码后四位", Main.getInstance());
		} else if ("".equals(str_card_code)) {
			showDialog("请输入图形验证码", Main.getInstance());
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
			RegexpBean bean1 = new RegexpBean("", str_card_num, "zxf_sixteen_number");
			RegexpBean bean2 = new RegexpBean("手机号后四位", str_phone_no, "zxf_four_number");
			RegexpBean bean3 = new RegexpBean("图形验证码", str_card_code, "zxf_four_word_or_number");
			regexps.add(bean1);
			regexps.add(bean2);
			regexps.add(bean3);
			boolean result = ProtocolControler.getInstance().regexpDateAndAlert(regexps);
			if (result) {
				// mAcctNo keeps the card number only after all three rules pass; acctNo, mobileL4
				// and validationChar are then sent after the view is popped.
				mAcctNo = str_card_num;
				map.put("acctNo", str_card_num);
				map.put("mobileL4", str_phone_no);
				map.put("validationChar", str_card_code);
				Main.getInstance().popView();
				ProtocolControler.getInstance().getData(1, map);
			}
		}
	}

	/**
	 * 设置图形验证码
	 */
	public void setValidateImg(Object drawable) {
		// A String is shown as text in both code slots and a Drawable as the image in both.
		// Anything else, null included, shows the failure text and makes the text clickable for a
		// retry. Call this only after loadView, since it uses widgets created there.
		if (drawable != null && drawable instanceof String) {// 如果无图形验证码的情况
			tv_card_code.setVisibility(View.VISIBLE);
			img_card_code.setVisibility(View.GONE);
			tv_card_code.setText((String) drawable);
			tv_phone_code.setVisibility(View.VISIBLE);
			img_phone_code.setVisibility(View.GONE);
			tv_phone_code.setText((String) drawable);
		} else if (drawable != null && drawable instanceof Drawable) {
			img_card_code.setImageDrawable((Drawable) drawable);
			tv_card_code.setVisibility(View.GONE);
			img_card_code.setVisibility(View.VISIBLE);
			img_phone_code.setImageDrawable((Drawable) drawable);
			tv_phone_code.setVisibility(View.GONE);
			img_phone_code.setVisibility(View.VISIBLE);
		} else {
			tv_card_code.setVisibility(View.VISIBLE);
			tv_card_code.setText(DataCenter.getInstance().getAct().getResources()
					.getString(R.string.validation_getting_failure));
			tv_card_code.setClickable(true);
			img_card_code.setVisibility(View.GONE);
			tv_phone_code.setVisibility(View.VISIBLE);
			tv_phone_code.setText(DataCenter.getInstance().getAct().getResources()
					.getString(R.string.validation_getting_failure));
			tv_phone_code.setClickable(true);
			img_phone_code.setVisibility(View.GONE);
		}
	}

	/**
	 * 手机登陆时，图形验证码是否显示
	 * 
	 * @param visible_flag
	 */
	public void setImageLayout(boolean visible_flag, boolean getImgFlag) {
		// Showing the row fetches a new code only when getImgFlag is true; hiding it never
		// fetches.
		if (visible_flag) {
			imgValidation_rlyt.setVisibility(View.VISIBLE);
			if (getImgFlag)
				ProtocolControler.getInstance().getData(4, 1);
		} else {
			imgValidation_rlyt.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存手机登录手机号
	 */
	public void savaPhoneNum() {
		if (chk_isRem != null) {
			// The checkbox state is saved on every call, whatever happens to the number.
			boolean checked = chk_isRem.isChecked();
			sharedPreferences.edit().putBoolean("checked", checked).commit();
			// 如果记住手机号被选中
			if (checked) {
				String strPhoneNum = edt_phone_num.getText().toString();
				// A value containing "****" is never saved, so the stored number is kept. Shorter
				// entries are skipped as well: a 7-character entry leaves the previous value,
				// while an 11-character one is stored.
				if (!strPhoneNum.contains("****")) {
					if (strPhoneNum.length() >= 11)
						sharedPreferences.edit().putString("proLogin", strPhoneNum).commit();
				}
			} else {
				// Unticking clears the stored number, so phoneLogin can no longer resolve a "****"
				// value and the next loadView leaves the field empty.
				sharedPreferences.edit().putString("proLogin", "").commit();
			}
		}
	}

}
