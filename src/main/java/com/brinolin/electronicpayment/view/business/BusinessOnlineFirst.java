/*
 * Builds and runs the merchant online-payment login screen: it inflates the layout, fills the
 * order summary from the pre-login order map in DataCenter, sets up a remark spinner with a
 * free-text option, and wires the phone, secure password and image-code inputs. The login click
 * checks the inputs, saves or clears the remembered phone number in preferences, writes the
 * password and chosen remark, then passes the parameter map to BusinessLoginControler. Because the
 * class is a singleton, fields such as str1 and sharedPreferences survive between loadView calls.
 * setImg and setImageLayout work on views that loadView creates, so they depend on it having run.
 */
package com.brinolin.electronicpayment.view.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessOnlineFirst extends ShowView {
	private static BusinessOnlineFirst instance;
	/**
	 * 手机号输入框
	 */
	EditText ed_login_name;
	SipBox ed_password;
	EditText imagecode_edit_text;
	/**
	 * 登录按钮
	 */
	Button login_tele_btn;
	/**
	 * 上下文
	 */
	Activity mAct;
	// 首选项工具类
	SharedPreferences sharedPreferences = null;
	String str1 = "";
	// 图形验证码布局
	private LinearLayout imgValidation_llyt;
	private LinearLayout ll_custom_remark;// 自定义备注
	private EditText edit_memor;
	private ImageView img;
	private Spinner spinner_memor;
	private ArrayList<HashMap> list_memory;
	private Map map;
	private String remarkId_str;
	private String remark_str;

	/**
	 * Creates the instance on the first call; every later call returns that same object, so view
	 * references are replaced on each loadView.
	 */
	public static BusinessOnlineFirst getInstance() {
		if (instance == null) {
			instance = new BusinessOnlineFirst();
		}
		return instance;
	}

	@Override
	public View loadView(Object obj) {

		// The order map must hold OrderNo and CurCode, because initOrderInfo calls toString on
		// both.
		map = (Map) DataCenter.getInstance().getmEpayOrderPreLogin();
		m_View = LayoutInflater.from(BusinessClientActivity.getInstance())
				.inflate(R.layout.dia_pad_login_phoneuser, null);
		// 备注
		memoryInforProcess(BusinessClientActivity.getInstance());
		// Hands the scroll view to the activity through its public field.
		BusinessClientActivity.getInstance().scrollView = (ScrollView) m_View
				.findViewById(R.id.sv_login);

		// 获取手机号输入框实例
		ed_login_name = (EditText) m_View.findViewById(R.id.ed_login_name);
		mAct = DataCenter.getInstance().getAct();

		initOrderInfo(map);
		// 记住登录页面的手机号，选中"记住我的登陆手机号"的复选框
		if (sharedPreferences == null) {
			// Created once and then kept, because the singleton's field survives later loads; the
			// file is private to the app.
			sharedPreferences = mAct.getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		// An empty stored value means no remembered number, so the checkbox stays unticked and the
		// field stays blank.
		str1 = sharedPreferences.getString("NET_CARD_LOGIN_PAGE", "");
		if (!"".equals(str1)) {
			((CheckBox) m_View.findViewById(R.id.checkBox1)).setChecked(true);
			ed_login_name.setText(getPhoneNumber(str1));
		}

		ed_login_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit while the field holds a '*' wipes the whole value, so a shown saved
				// number can only be replaced, not patched. Clearing the field fires this listener
				// again, but an empty text has no '*', so it does not loop.
				if (ed_login_name.getText().toString().contains("*"))
					ed_login_name.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 登录密码
		ed_password = (SipBox) m_View.findViewById(R.id.ed_password);
		// 设置控件的cipherType属性
		ed_password.setCipherType(0);
		// 设置密码规则
		setPassworddRules(ed_password);
		ed_password.setSipDelegator(BusinessClientActivity.getInstance());
		imagecode_edit_text = (EditText) m_View
				.findViewById(R.id.imagecode_edit_text);

		// 获取图形验证码显示布局
		imgValidation_llyt = (LinearLayout) m_View
				.findViewById(R.id.imgValidation_llyt);
		// Stays hidden until setImageLayout(true, ...) shows it; while hidden, the login click
		// does not ask for an image code.
		imgValidation_llyt.setVisibility(View.GONE);

		// The same request is sent on load, on a tap of the image, and from setImageLayout when
		// getImgFlag is true.
		BusinessLoginControler.getInstanse().getData(4, null);
		// 图形验证码
		img = (ImageView) m_View.findViewById(R.id.phoneusercode);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BusinessLoginControler.getInstanse().getData(4, null);
			}
		});

		// 登录
		login_tele_btn = (Button) m_View.findViewById(R.id.login_button_tele);
		login_tele_btn.setOnClickListener(logintelClick);
		// 关闭
		m_View.findViewById(R.id.login_close).setOnClickListener(closeClick);
		return m_View;
	}

	/**
	 * The null check covers calls made before loadView has found the image view.
	 */
	public void setImg(Drawable draw) {
		if (img != null) {
			img.setImageDrawable(draw);
		}
	}

	private void initOrderInfo(Map<String, Object> map) {
		// Concatenating with "" turns a missing key into the text "null", so the check below must
		// reject that string as well as empty ones.
		String fenqi_qishu = "" + map.get("PlanNumber");
		if (!Utils.isObjectEmpty(fenqi_qishu)
				&& !"null".equals(fenqi_qishu)) {
			((LinearLayout) m_View.findViewById(R.id.fenqi_qishu_visibal))
					.setVisibility(View.VISIBLE);
			((TextView) m_View.findViewById(R.id.fenqi_qishu)).setText(""
					+ map.get("PlanNumber"));
		}
		((TextView) m_View.findViewById(R.id.protocolshopidnum)).setText(map
				.get("OrderNo").toString());
		((TextView) m_View.findViewById(R.id.protocoladatemes)).setText(
				formatDate((String) map.get("OrderTime")));
		((TextView) m_View.findViewById(R.id.goods_datial)).setText(""
				+ map.get("OrderNote"));
		// A currency code of "001" puts the amount between the two labels; any other code puts
		// getCurCode's text after the amount, e.g. "12.00" followed by that text.
		if ("001".equals(map.get("CurCode").toString())) {
			String order_amount = "人民币"
					+ getMoney("" + map.get("OrderAmount")) + "元";
			((TextView) m_View.findViewById(R.id.order_amount))
					.setText(formatCurCodeAndMoney(order_amount));
		} else {
			String curCode = getCurCode(map.get("CurCode").toString());
			String order_amount = getMoney("" + map.get("OrderAmount"))
					+ curCode;
			((TextView) m_View.findViewById(R.id.order_amount))
					.setText(formatCurCodeAndMoney(order_amount));
		}
		((TextView) m_View.findViewById(R.id.merchant_name)).setText(""
				+ map.get("MerchantName"));
	}

	private void memoryInforProcess(Activity act) {
		ll_custom_remark = (LinearLayout) m_View
				.findViewById(R.id.linear_remark);
		ll_custom_remark.setVisibility(View.VISIBLE);
		edit_memor = (EditText) m_View.findViewById(R.id.edit_remarks);
		edit_memor.addTextChangedListener(new TextWatcherLimit(mAct, edit_memor,
				60));
		spinner_memor = (Spinner) m_View.findViewById(R.id.spinner_remarks);
		spinner_memor.setVisibility(View.VISIBLE);
		// The cast keeps the DataCenter list object itself, so adding the custom entry changes the
		// shared list. The scan below stops the entry being added a second time when the view is
		// loaded again.
		list_memory = (ArrayList<HashMap>) DataCenter.getInstance()
				.getmQueryOrderRemarkList();
		if (list_memory == null) {
			list_memory = new ArrayList<HashMap>();
		}
		HashMap<String, String> memoryMap = new HashMap<String, String>();
		boolean isHas = false;
		if (list_memory != null) {
			for (HashMap<String, String> map1 : list_memory) {
				if ("999".equals(map1.get("remarkId"))) {
					isHas = true;
				}
			}
		}
		if (!isHas) {
			memoryMap.put("remarkId", "999");
			memoryMap.put("remark", "自定义");
			// Put at index 0 so it is the spinner's first entry.
			list_memory.add(0, memoryMap);
		}
		// ArrAdapter returns each map's remark text as the item, so the spinner shows remark
		// strings rather than whole maps.
		ArrAdapter madapter = new ArrAdapter(act, R.layout.cardnumber_item,
				list_memory);
		madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_memor.setAdapter(madapter);
		spinner_memor
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The entry with id "999" is the custom remark entry, wherever it sits in
						// the list, so only that choice shows the free-text box.
						if ("999".equals(list_memory.get(position).get("remarkId"))) {
							ll_custom_remark.setVisibility(View.VISIBLE);
						} else {
							ll_custom_remark.setVisibility(View.GONE);
						}
						// Assumes every entry has a non-null remarkId; these two fields feed the
						// login click when the custom box is hidden.
						remarkId_str = list_memory.get(position).get(
								"remarkId").toString();
						remark_str = (String) list_memory.get(position).get(
								"remark");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Returns the last remark picked in the spinner, or null before any selection.
	 */
	public String getRemark() {
		return remark_str;
	}

	/** 关闭监听器 */
	public View.OnClickListener closeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing replaces this screen with a freshly loaded BusinessFirst view.
			BusinessClientActivity.getInstance().setView(
					BusinessFirst.getInstance().loadView(null));
		}
	};
	private boolean passwordValid = false;

	/** 登录手机号码监听器 */
	public View.OnClickListener logintelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, Object> loginParamMap = new HashMap<String, Object>();
			String userName = ed_login_name.getText().toString().trim();
			String loginPwd = ed_password.getText().toString().trim();
			String imageCode = imagecode_edit_text.getText().toString().trim();

			if (userName.equals("") || userName == null) {
				showDialog("请输入手机号码", mAct);
				return;
			}
			if (loginPwd.equals("") || loginPwd == null) {
				showDialog("请输入手机银行密码", mAct);
				return;
			}
			// An image code is required only while its layout is showing.
			if ((imgValidation_llyt != null
					&& imgValidation_llyt.getVisibility() != View.GONE && imageCode
					.equals(""))
					|| imageCode == null) {
				showDialog("请输入图形验证码", mAct);
				return;
			}
			// 输入框显示的是带星号的已保存号码时，沿用已保存的号码
			int index = ed_login_name.getText().toString().indexOf("*");
			// Example: with a saved number in str1 and a field whose text contains '*', str1 is
			// kept and sent. If nothing is saved, or the user typed a number without '*', the
			// field text replaces str1.
			if (Utils.isObjectEmpty(str1) || index == -1) {
				str1 = ed_login_name.getText().toString();
			}
			loginParamMap.put("loginName", str1);
			loginParamMap.put("segment", "1");
			loginParamMap.put("wp7LoginType", "2");
			ArrayList<RegexpBean> regexpList = new ArrayList<RegexpBean>();
			RegexpBean regExpUserName = new RegexpBean("", str1,
					"login_phone_number");
			regexpList.add(regExpUserName);

			if ((imgValidation_llyt != null && imgValidation_llyt
					.getVisibility() != View.GONE)) {
				RegexpBean regexpBeanImageCode = new RegexpBean("图形验证码",
						imagecode_edit_text.getText().toString(),
						"zxf_four_word_or_number");
				regexpList.add(regexpBeanImageCode);
				loginParamMap.put("validationChar",
						imagecode_edit_text.getText().toString());
			}
			// Nothing is saved or sent unless every rule in regexpList passes.
			boolean isregxp = regexpDateAndAlert(regexpList, mAct);
			if (isregxp) {
				boolean ischeck = ((CheckBox) m_View
						.findViewById(R.id.checkBox1)).isChecked();
				// A ticked box stores the number just used; an unticked box clears it so the next
				// load starts blank.
				if (ischeck) {
					sharedPreferences.edit()
							.putString("NET_CARD_LOGIN_PAGE", str1).commit();
				} else {
					sharedPreferences.edit()
							.putString("NET_CARD_LOGIN_PAGE", "").commit();
				}
				// 将密码控件的值写入登录参数
				passwordValid = setPassworldValues(mAct, ed_password,
						loginParamMap, "password");
				if (passwordValid) {
					HashMap<String, String> memoryMapValue = new HashMap<String, String>();
					// A hidden custom box means a listed remark was picked, so the spinner's
					// stored id and text are used. Otherwise id "999" is paired with the typed
					// text.
					if (ll_custom_remark.getVisibility() != View.VISIBLE) {
						memoryMapValue.put("remarkId", remarkId_str);
						memoryMapValue.put("remark", remark_str);
						DataCenter.getInstance().setRemarks(memoryMapValue);
					} else {
						memoryMapValue.put("remarkId", "999");
						memoryMapValue.put("remark",
								edit_memor.getText().toString());
						DataCenter.getInstance().setRemarks(memoryMapValue);
					}
					BusinessLoginControler.getInstanse().getData(5,
							loginParamMap);
				}
			}

		}
	};

	/**
	 * visible_flag shows or hides the image-code row; getImgFlag, when showing it, also requests a
	 * new image. imgValidation_llyt must already be set by loadView.
	 */
	public void setImageLayout(boolean visible_flag, boolean getImgFlag) {
		if (visible_flag) {
			imgValidation_llyt.setVisibility(View.VISIBLE);
			if (getImgFlag) {

				BusinessLoginControler.getInstanse().getData(4, null);
			}
		} else {
			imgValidation_llyt.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps its own reference to the backing list so getItem can read the remark key from each
	 * map.
	 */
	class ArrAdapter extends ArrayAdapter {
		ArrayList<HashMap> map;

		public ArrAdapter(Context context, int textViewResourceId,
				List<HashMap> objects) {
			super(context, textViewResourceId, objects);
			map = (ArrayList<HashMap>) objects;
		}

		@Override
		public Object getItem(int position) {
			return map.get(position).get("remark");
		}
	}
}
