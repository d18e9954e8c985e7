/*
 * Builds and drives the merchant quick-pay login screen: it shows the pending order read from
 * DataCenter and collects the pay card number or alias, the last four phone digits, the image
 * captcha and a payment remark. loadView inflates the layout, fills the order details, wires the
 * listeners, then asks BusinessLoginControler for a captcha image, which comes back through
 * setImageValidation. On login, the inputs are first checked for emptiness and then against regex
 * rules. Only when both checks pass are the login map and the remark map stored in DataCenter and
 * sent with request 100.
 */
package com.brinolin.electronicpayment.view.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BusinessLoginControler;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户快捷支付登录界面
 */
public class BusinessQuickPayLogin extends ShowView {
	/**
	 * The single shared screen object; each loadView call re-inflates rootView and reassigns every
	 * view field on this same instance.
	 */
	private static BusinessQuickPayLogin instance;
	/** 商户名称 **/
	private TextView merchant_name;
	/** 支付金额 **/
	private TextView order_amount;
	/** 订单号 **/
	private TextView protocolshopidnum;
	/** 订单时间 **/
	private TextView protocoladatemes;
	/** 订单描述 **/
	private TextView goods_datial;
	/** 取消按钮 **/
	private Button btn_cancel;
	/** 登录按钮 **/
	private Button btn_login;
	/** 支付卡卡号 **/
	private EditText edt_cardNumber;
	/** 手机号码后四位 **/
	private EditText edt_phone4;
	/**
	 * Inflated with a null parent, so it is attached only by whoever receives it from loadView.
	 */
	private View rootView;
	/** 登录界面输入的支付卡卡号 **/
	private String cardNumber;
	/** 登录界面输入的手机号码后4位 **/
	private String phone4;
	/** 登录界面输入的图形验证码 **/
	private String imgValidation;
	/** 图形验证码 **/
	private EditText edt_validation;
	/** 图形验证码图片 **/
	private ImageView img_validation;

	/** 商户名称 **/
	private String strMerchantName;
	/** 支付金额 **/
	private String strOrderAmount;
	/** 支付币种 **/
	private String strOrderStyle;
	/** 订单号 **/
	private String strOrderNo;
	/** 订单详情 **/
	private String strOderDetail;
	/** 订单时间 **/
	private String strOrderDate;
	/** 支付方式 **/
	private String planPayFlag;
	/**
	 * Installment row, shown only when PlanPayFlag is "0".
	 */
	private LinearLayout layout_order_fenqi;
	private TextView text_order_fenqi;
	private String strOrderFenqi;
	
	private TextView text_imageValidation;//获取图形验证码失败后显示的"请重新获取"
	
	/**
	 * Adapter whose items are remark maps; the spinner displays each map's "remark" value instead
	 * of the map itself.
	 */
	class ArrAdapter extends ArrayAdapter{
		ArrayList<HashMap> map;

		public ArrAdapter(Context context, int textViewResourceId,
				List<HashMap> objects) {
			super(context, textViewResourceId, objects);
			map = (ArrayList<HashMap>) objects;
		}
		@SuppressWarnings("unchecked")
		public Object getItem(int position) {
			// Reads the list captured in the constructor, so position must be a valid index into
			// list_memory.
			return map.get(position).get("remark");
		};
	}
	private LinearLayout ll_custom_remark;
	private EditText edit_memor;
	private Spinner spinner_memor;
	private ArrayList<HashMap> list_memory;
	private String remark_str;
	private String remarkId_str;
	private BusinessQuickPayLogin(){};
	/**
	 * Lazily creates the single instance with no locking, so every caller shares the listeners and
	 * view fields.
	 */
	public static BusinessQuickPayLogin getInstance(){
		if(instance==null){
			instance=new BusinessQuickPayLogin();
		}
		return instance;
	}
	
	
	@Override
	public View loadView(Object obj) {
		// The order matters: initData and initListener use the view fields that initView assigns,
		// and the captcha reply needs text_imageValidation and img_validation to exist.
		initView();
		initData();
		initListener();
		//请求图形验证码
		BusinessLoginControler.getInstanse().getData(272,null);
		return rootView;
	}
	private void initView(){
		rootView = LayoutInflater.from(BusinessClientActivity.getInstance()).inflate(
				R.layout.phone_business_quickpay_login, null);
		merchant_name=(TextView) rootView.findViewById(R.id.merchant_name);
		order_amount=(TextView) rootView.findViewById(R.id.order_amount);
		protocolshopidnum=(TextView) rootView.findViewById(R.id.protocolshopidnum);
		protocoladatemes=(TextView) rootView.findViewById(R.id.protocoladatemes);
		goods_datial=(TextView) rootView.findViewById(R.id.goods_datial);
		edt_cardNumber=(EditText) rootView.findViewById(R.id.business_quickpay_login_cardname);
		edt_phone4=(EditText) rootView.findViewById(R.id.business_quickpay_login_phone4);
		edt_validation=(EditText) rootView.findViewById(R.id.business_quickpay_login_picture);
		img_validation=(ImageView) rootView.findViewById(R.id.imageValidation);
		btn_cancel = (Button) rootView.findViewById(R.id.top_cancle);
		btn_login=(Button) rootView.findViewById(R.id.business_quickpay_btn_login);
		layout_order_fenqi = (LinearLayout) rootView.findViewById(R.id.fenqi_qishu_visibal);
		text_order_fenqi = (TextView) rootView.findViewById(R.id.fenqi_qishu);
		text_imageValidation=(TextView) rootView.findViewById(R.id.text_imageValidation);
		// Runs last because it looks up the remark views in rootView, which was inflated just
		// above.
		memoryInforProcess(BusinessClientActivity.getInstance());
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		/** 获取商户订单信息 **/
		Object objEpayOrderPreLogin = DataCenter.getInstance().getmEpayOrderPreLogin();
		@SuppressWarnings("unchecked")
		Map<String, Object> mapEpayOrderPreLogin = (Map<String, Object>) objEpayOrderPreLogin;
				strMerchantName =(String) mapEpayOrderPreLogin.get("MerchantName");
				strOrderAmount=(String) mapEpayOrderPreLogin.get("OrderAmount");
				strOrderNo=(String) mapEpayOrderPreLogin.get("OrderNo");
				strOrderDate=(String) mapEpayOrderPreLogin.get("OrderTime");
				strOrderStyle=(String) mapEpayOrderPreLogin.get("CurCode");
				strOderDetail=(String) mapEpayOrderPreLogin.get("OrderNote");
				planPayFlag=(String) mapEpayOrderPreLogin.get("PlanPayFlag");
		//处理数据
		merchant_name.setText(strMerchantName);
		// Currency code "001" is shown as 人民币 + amount + 元; any other code places getCurCode's
		// text after the amount, and both results go through formatCurCodeAndMoney.
		if ("001".equals(strOrderStyle)) {
			String text = "人民币" + getMoney(strOrderAmount) + "元";
			order_amount.setText(formatCurCodeAndMoney(text));
		}else {// 币种转换
			String curCode = getCurCode(strOrderStyle);
			String text = getMoney(strOrderAmount) + curCode;
			order_amount.setText(formatCurCodeAndMoney(text));
		}
		protocolshopidnum.setText(strOrderNo);
		protocoladatemes.setText(formatDate(strOrderDate));
		goods_datial.setText(strOderDetail);
		// When PlanPayFlag is "0", PlanNumber is shown and the installment row becomes visible;
		// for any other flag the row keeps its layout default.
		if (planPayFlag.equals("0")) {
			strOrderFenqi=(String) mapEpayOrderPreLogin.get("PlanNumber");
			text_order_fenqi.setText(strOrderFenqi);
			layout_order_fenqi.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 监听事件
	 */
	private void initListener(){
		btn_cancel.setOnClickListener(cancleListener);
		btn_login.setOnClickListener(loginListener);
		img_validation.setOnClickListener(imageValidationListener);
		text_imageValidation.setOnClickListener(imageValidationListener);
		// The hint text starts out untappable; only the fallback branch of setImageValidation
		// enables it, so retrying by tapping the text is possible only after that failure.
		text_imageValidation.setClickable(false);
	}
	/**
	 * 返回事件
	 */
	View.OnClickListener cancleListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel asks the login controller for view 0 and does not read any field typed on
			// this screen.
			BusinessLoginControler.getInstanse().loadView(0, null);
		}
	};
	/**
	 * Receives the captcha result: a String is shown in place of the image, a Drawable becomes the
	 * image, and null or any other type shows the generic "get again" text and makes it tappable.
	 */
	public void setImageValidation(Object obj){//返回结果
		if (obj != null && obj instanceof String) {
			text_imageValidation.setVisibility(View.VISIBLE);//"请重新获取"文字显示
			img_validation.setVisibility(View.GONE);
			text_imageValidation.setText((String)obj);//解析接口失败，提示信息
		}else if(obj != null && obj instanceof Drawable){
			text_imageValidation.setVisibility(View.GONE);//"请重新获取"文字不显示
			img_validation.setVisibility(View.VISIBLE);
			img_validation.setImageDrawable((Drawable) obj);
		}else {
			// Fallback branch, reached for null or an object that is neither a String nor a
			// Drawable.
			text_imageValidation.setVisibility(View.VISIBLE);
			text_imageValidation.setText(DataCenter.getInstance()
					.getAct().getResources().getString(R.string.validation_getting_failure));//"请重新获取"
			text_imageValidation.setClickable(true);
			img_validation.setVisibility(View.GONE);
		}
	}
	/**
	 * 点击图片验证码
	 */
	View.OnClickListener imageValidationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the "getting" text and blocks further taps before sending the same captcha
			// request loadView sends, so one tap cannot start a second request while the first is
			// pending.
			text_imageValidation.setVisibility(View.VISIBLE);//"正在获取"文字显示
			text_imageValidation.setClickable(false);//"正在获取"不可点击
			text_imageValidation.setText(DataCenter.getInstance().getAct().getResources().getString(R.string.validation_getting));//"正在获取"
			img_validation.setVisibility(View.GONE);
			BusinessLoginControler.getInstanse().getData(272,null);
		}
	};
	View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cardNumber = edt_cardNumber.getText().toString();
			phone4 = edt_phone4.getText().toString();
			imgValidation = edt_validation.getText().toString();

			// judgeNull stops at the first empty field and shows one dialog for it, so the regex
			// checks below run only when all three fields are filled.
			if (judgeNull()) {
				boolean result = true;
				HashMap<String, String> map = new HashMap<String, String>();
				ArrayList<RegexpBean> regexs = new ArrayList<RegexpBean>();
				RegexpBean regex1 = new RegexpBean("", cardNumber, "lx_cardno_or_nickname");
				RegexpBean regex2 = new RegexpBean("手机号后四位",phone4, "zxf_four_number");
				RegexpBean regex3 = new RegexpBean("图片验证码",imgValidation, "zxf_four_word_or_number");
				regexs.add(regex1);
				regexs.add(regex2);
				regexs.add(regex3);
				// The three rules are checked together by QuickpayControler; a false result stops
				// the login and no data is stored.
				result=QuickpayControler.getInstance().regexpDateAndAlert(regexs);
				if (result) {
					map.put("cardNo",cardNumber);
					map.put("mobileL4",phone4);
					map.put("validationChar",imgValidation);
					// The login fields are stored in DataCenter and also sent as the payload of
					// request 100.
					DataCenter.getInstance().setmCpayOrderLogin(map);
					HashMap<String, String> map2 = new HashMap<String, String>();
					// A hidden custom row means a listed remark was picked, so the id and text
					// saved by the spinner are used; a visible row sends id "999" with the typed
					// text, even if it is empty.
					if(ll_custom_remark.getVisibility()!=View.VISIBLE){
						map2.put("remarkId", remarkId_str);
						map2.put("remark", remark_str);
						DataCenter.getInstance().setRemarks(map2);
					}else{
						map2.put("remarkId", "999");
						map2.put("remark", edit_memor.getText().toString());
						DataCenter.getInstance().setRemarks(map2);
					}
					
					// Sent only after both DataCenter writes, so the stored login and remark data
					// are already in place when the request starts.
					BusinessLoginControler.getInstanse().getData(100, map);
				}
			}
		}
		
		/**
		 * 判空处理
		 */
		private boolean judgeNull() {
			// Checks card, phone digits and captcha in that order; any null or empty value returns
			// false after its dialog.
			boolean result=false;
			
			if (cardNumber == null || cardNumber.equals("")) {
				showDialog("请输入支付卡号或者支付卡别名", BusinessClientActivity.getInstance());
				return result;
			}
			if (phone4 == null || phone4.equals("")) {
				showDialog("请输入手机号码后四位", BusinessClientActivity.getInstance());
				return result;
			}
			if (imgValidation == null || imgValidation.equals("")) {
				showDialog("请输入图形验证码", BusinessClientActivity.getInstance());
				return result;
			}
			
			return true;
		}

	};
	private void memoryInforProcess(Activity act) {
		Activity mAct = DataCenter.getInstance().getAct();
		ll_custom_remark = (LinearLayout) rootView.findViewById(R.id.linear_remark);
		// The custom remark row starts visible; the spinner's selection handler then hides or
		// shows it.
		ll_custom_remark.setVisibility(View.VISIBLE);
		
		edit_memor = (EditText) rootView.findViewById(R.id.edit_remarks);
		edit_memor.addTextChangedListener(new TextWatcherLimit(mAct, edit_memor, 60));
		
		spinner_memor = (Spinner) rootView.findViewById(R.id.spinner_remarks);
		spinner_memor.setVisibility(View.VISIBLE);
		//获取备注信息
		list_memory = (ArrayList) DataCenter.getInstance().getmQueryOrderRemarkList();
		HashMap map = new HashMap();
		boolean isHas = false;
		// The scan looks for an existing "999" entry, so the custom entry is never added twice,
		// for example when loadView runs again on a list that already holds it.
		if(list_memory != null){
			for (HashMap hashMap : list_memory) {
				if("999".equals(hashMap.get("remarkId"))){
					isHas = true;
				}
			}
		}
		// With no "999" entry, the custom entry "自定义" is inserted at index 0; a null list is first
		// replaced by a new empty list.
		if(!isHas){
			if(list_memory == null){
				list_memory = new ArrayList<HashMap>();
			}
			map.put("remarkId", "999");
			map.put("remark", "自定义");
			list_memory.add(0,map);
		}
		// Built on list_memory itself, so ArrAdapter.getItem and onItemSelected both index the
		// same list that the custom entry may have just been added to.
		ArrAdapter adapter = new ArrAdapter(act, R.layout.cardnumber_item, list_memory);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_memor.setAdapter(adapter);
		spinner_memor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The entry with id "999" is treated as the custom entry, wherever it sits in the
				// list.
				if("999".equals(list_memory.get(position).get("remarkId"))){
					ll_custom_remark.setVisibility(View.VISIBLE);
				}else{
					ll_custom_remark.setVisibility(View.GONE);
				}
				// remarkId is converted with toString, while remark is cast to String, so a
				// non-String remark value would fail the cast.
				String remarkId = list_memory.get(position).get("remarkId").toString();
				remarkId_str = remarkId;
				String remark = (String) list_memory.get(position).get("remark");
				remark_str = remark;
			}
		});
		
	}
	/**
	 * Returns the remark text from the last spinner selection, or null if the spinner has never
	 * reported one; typed custom text is not included.
	 */
	public String getRemark(){
		return remark_str;		
	}

}
