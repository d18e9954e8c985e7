/*
 * Singleton detail page for one payment agreement. loadView fills its fields from the agreement
 * map, formatting values through inherited helpers, and shows the limit-modification area only for
 * status V. The unsign button stores the agreement identifiers in the static params map and sends
 * request 16. unsign(obj) builds a confirmation dialog whose inputs depend on factorList: Smc
 * shows the SMS input and code button, and Otp shows the token input. Its OK button adds those
 * values and the token to the same params and sends request 21. The fields time, timer and
 * tv_phone_send are shared between that dialog, the get_smc click and showPhoneCodeSuccess.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议详情页
 * 
 */
public class ProtocolDetailView extends ShowView implements View.OnClickListener {
	private static final String TAG = ProtocolDetailView.class.getSimpleName();
	/** 单例 */
	private static ProtocolDetailView protocolDetailView = null;
	/** view */
	private View view = null;
	/** 返回 */
	private Button btn_back = null;
	/** 修改限额 */
	private Button btn_modify_sum = null;
	/** 协议解约 */
	private Button btn_unsign = null;
	/** 协议编号 */
	private TextView tv_agree_id = null;
	/** 客户名称 */
	private TextView tv_client_name = null;
	/** 证件类型 */
	private TextView tv_identity_type = null;
	/** 证件号码 */
	private TextView tv_identity_num = null;
	/** 商户名称 */
	private TextView tv_business_name = null;
	/** 商户编号 */
	private TextView tv_business_id = null;
	/** 卡号 */
	private TextView tv_card_id = null;
	/** 日限额 */
	private TextView tv_day_sum = null;
	/** 状态 */
	private TextView tv_status = null;
	/** 签约日期 */
	private TextView tv_sign_date = null;
	/** 签约渠道 */
	private TextView tv_sign_channel = null;
	/** 签约终端 */
	private TextView tv_sign_terminal = null;
	/** 手机号 */
	private TextView tv_phone_num = null;
	/** 修改限额 */
	private LinearLayout ll_modify = null;
	/** 协议编号 */
	private String strAgreementId;
	/** 商户编号 */
	private String strHolderId;
	/**
	 * Filled from bocNo and sent as merchantNo when unsigning.
	 */
	private String strMerchantId;
	
	private TextView tv_phone_send = null;
	
	private RelativeLayout rl_phone = null;
	private LinearLayout ll_command = null;
	/**password控件*/
	private SipBox sb_phone_code = null;
	private SipBox sb_command  = null;
	/**获取手机交易码*/
	private Button btn_get_smc = null;
	/**计时器*/
	private TimeCount timer;
	/**设置LayoutInflater*/
	private LayoutInflater inflater = LayoutInflater.from(DataCenter
			.getInstance().getAct());
	private int time;
	/**公共参数*/
	public static Map params;
	private ProtocolDetailView() {
		// The constructor runs once, through getInstance, so params starts empty only until the
		// first unsign click.
		params = new HashMap();
	}

	/** 单例 */
	public static ProtocolDetailView getInstance() {
		if (protocolDetailView == null) {
			protocolDetailView = new ProtocolDetailView();
		}
		return protocolDetailView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View loadView(Object obj) {
		view = inflater.inflate(R.layout.phone_pro_detail, null);
		tv_agree_id = (TextView) view.findViewById(R.id.agree_id);
		tv_client_name = (TextView) view.findViewById(R.id.client_name);
		tv_identity_type = (TextView) view.findViewById(R.id.identity_type);
		tv_identity_num = (TextView) view.findViewById(R.id.identity_num);
		tv_business_name = (TextView) view.findViewById(R.id.business_name);
		tv_business_id = (TextView) view.findViewById(R.id.business_id);
		tv_card_id = (TextView) view.findViewById(R.id.card_id);
		tv_day_sum = (TextView) view.findViewById(R.id.day_sum);
		tv_status = (TextView) view.findViewById(R.id.status);
		tv_sign_date = (TextView) view.findViewById(R.id.sign_date);
		tv_sign_channel = (TextView) view.findViewById(R.id.sigin_channel);
		tv_sign_terminal = (TextView) view.findViewById(R.id.sign_terminal);
		tv_phone_num = (TextView) view.findViewById(R.id.phone_num);
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_back.setOnClickListener(this);
		btn_modify_sum = (Button) view.findViewById(R.id.modify_sum);
		btn_modify_sum.setOnClickListener(this);
		btn_unsign = (Button) view.findViewById(R.id.unsign);
		btn_unsign.setOnClickListener(this);
		ll_modify = (LinearLayout) view.findViewById(R.id.ll_modify);
		
		// With a null obj the view is returned as inflated, with no data and ll_modify at its
		// layout default.
		if (obj == null) {
			
		} else {
			Map<String, Object> data = (Map<String, Object>) obj;
			// The modify area is hidden first and re-shown below only for status V.
			ll_modify.setVisibility(View.GONE);
			// Concatenating with "" turns a missing value into the text "null" instead of
			// throwing; a missing agreementId would be shown and later sent as "null".
			strAgreementId = ""+data.get("agreementId");
			//协议编号
			tv_agree_id.setText(strAgreementId);
			// The tag keeps the raw agreementId object, which the modify click passes unchanged to
			// request 11.
			btn_modify_sum.setTag(data.get("agreementId"));
			//客户名称
			tv_client_name.setText(""+data.get("holderName"));
			//证件类型
			tv_identity_type.setText(getidentityType(""+data.get("identityType")));
			//证件号码
			tv_identity_num.setText(getCardNumber(""+data.get("identityNumber")));
			//商户名称
			tv_business_name.setText(""+data.get("merchantName"));
			strHolderId = ""+data.get("holderMerId");
			strMerchantId = ""+data.get("bocNo");
			//商户编号
			tv_business_id.setText(strHolderId);
			//卡号
			tv_card_id.setText(getCardName(""+data.get("cardType"))
					+ getCardNumber(""+data.get("cardNo")));
			//日限额
			tv_day_sum.setText(getMoney(""+data.get("dailyQuota")));
			tv_status.setText(getState(""+data.get("status")));
			// equalsIgnoreCase means both "V" and "v" enable modification.
			if("V".equalsIgnoreCase(""+data.get("status"))){
				ll_modify.setVisibility(View.VISIBLE);
			}
			//签约日期
			tv_sign_date.setText(getDate(""+data.get("signDate")));
			tv_sign_channel.setText(getChannel(""+data.get("signChannel"),""+data.get("signVerifyType")));
			// For sign channel "2" the terminal row is hidden; for any other channel it shows the
			// formatted terminal flag.
			if("2".equals(""+data.get("signChannel"))){
				tv_sign_terminal.setVisibility(View.GONE);
			}else{
				tv_sign_terminal.setText(getTerminal(""+data.get("signTerminalFlag")));				
			}
			tv_phone_num.setText(getPhoneNumber(""+data.get("mobileNumber")));
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回按钮
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(6,
					null);
			break;
		case R.id.modify_sum:
			ProtocolControler.getInstance().getData(11,
					v.getTag());
			break;
		case R.id.unsign:
			// A new map replaces params on each click, so Smc, Otp and token values from an
			// earlier dialog are dropped.
			Map map =new HashMap();
			map.put("agreementId", strAgreementId);
			map.put("holderMerId", strHolderId);
			map.put("merchantNo", strMerchantId);
			params = map;
			ProtocolControler.getInstance().getData(16,
					map);
			break;
		//获取手机交易码
		case R.id.get_smc:
			// time comes from the last unsign call that carried smcTrigerInterval. If none has, it
			// is 0 and the timer is TimeCount(0, 1000L).
			timer=new TimeCount(time*1000, 1000L);
			timer.count(btn_get_smc);
			// Request 15 is sent with the integer 9 as its argument.
			ProtocolControler.getInstance().getData(15, 9);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void unsign(Object obj) {
		// A new dialog is built on each call, and tv_phone_send, the SipBoxes and the layouts are
		// rebound to it, so showPhoneCodeSuccess and the OK handler act on the latest dialog.
		final CustomDialog customDialog = new CustomDialog(Main.getInstance());
		View custView = inflater.inflate(R.layout.phone_pro_unsign_confirm,
				null);
		Button btn_cancel = (Button) custView.findViewById(R.id.cancel);
		TextView info = (TextView) custView.findViewById(R.id.info);
		// The merchant name comes from DataCenter's stored detail map, not from obj.
		info.setText("您确定要与"+DataCenter.getInstance().getProSignDetailInfo().get("merchantName")+"解除协议支付的签约吗?");
		tv_phone_send = (TextView) custView.findViewById(R.id.payment_phone_code_send);
		tv_phone_send.setVisibility(View.GONE);
		Button btn_ok = (Button) custView.findViewById(R.id.ok);
		sb_phone_code = (SipBox) custView.findViewById(R.id.edt_smc);
		sb_phone_code.setCipherType(0);
		sb_command = (SipBox) custView.findViewById(R.id.command);
		sb_command.setCipherType(0);
		rl_phone = (RelativeLayout) custView.findViewById(R.id.rl_phone);
		ll_command = (LinearLayout) custView.findViewById(R.id.ll_command);
		// Both input groups start hidden. Only factors named in factorList reveal them, and the OK
		// handler requires only the visible ones.
		rl_phone.setVisibility(View.GONE);
		ll_command.setVisibility(View.GONE);
		// With a null obj no factor is read and get_smc is not wired in this dialog, so OK sends
		// params with just the token added.
		if(obj!=null){
			Map<String,Object> resultMap = (Map<String, Object>) obj;
			// The interval is optional; when it is absent, time keeps its previous value.
			if(resultMap.get("smcTrigerInterval")!=null){
				time = Integer.parseInt(resultMap.get("smcTrigerInterval").toString());				
			}
			btn_get_smc = (Button) custView.findViewById(R.id.get_smc);
			btn_get_smc.setOnClickListener(this);
			// factorList must be a fastjson JSONArray whose entries are maps holding a "field"
			// map; that map's name is matched without regard to case.
			List factorList = JSONUtil.jsonArray2List((JSONArray) resultMap.get("factorList"));
			for(int i=0;i<factorList.size();i++){
				Map<String,Object> map1 = (Map<String, Object>) factorList.get(i);
				Map<String,Object> field = (Map<String, Object>) map1.get("field");
				String str = ""+field.get("name");
				//手机动态密码
				if("Smc".equalsIgnoreCase(str)){
					rl_phone.setVisibility(View.VISIBLE);
					sb_phone_code.setSipDelegator(Main.getInstance());
					setSmcRules(sb_phone_code);
					// An SMS factor stops any running countdown and resets the code button, so a
					// fresh dialog starts clickable.
					if(timer!=null){
						timer.cancel();
					}
					btn_get_smc.setText("点击获取");
					btn_get_smc.setBackgroundResource(R.drawable.smc_button);
					sb_phone_code.clearText();
					sb_phone_code.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
				}
				if("Otp".equalsIgnoreCase(str)){
					ll_command.setVisibility(View.VISIBLE);
					sb_command.clearText();
					sb_command.setSipDelegator(Main.getInstance());
					setOtpRules(sb_command);
					sb_command.clearFocus();
					sb_command.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
				}
			}
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View view) {
				// Removes any leftover _combinId entry so it is not sent along with this request.
				params.remove("_combinId");
				//smc
				if(rl_phone.getVisibility()==View.VISIBLE){
					// An empty box shows a prompt and returns with the dialog still open.
					if("".equals(sb_phone_code.getText()+"")){
						showDialog("请输入手机交易码",Main.getInstance());
						return;
					}
					// setPassworldValues writes the box's value into params under "Smc". A false
					// result aborts, keeping the dialog open.
					boolean isp=setPassworldValues(Main.getInstance(),sb_phone_code,params,"Smc");
					if(!isp){
						return;
					}
				}
				//otp
				if(ll_command.getVisibility()==View.VISIBLE){
					if("".equals(sb_command.getText()+"")){
						showDialog("请输入动态口令牌上的6位数字",Main.getInstance());
						return;
					}
					boolean isc=setPassworldValues(Main.getInstance(),sb_command,params,"Otp");
					if(!isc){
						return;
					}
				}
				// The token is added and the dialog dismissed only after every visible input has
				// passed, and then request 21 is sent.
				params.put("token", DataCenter.getInstance().getToken());
				customDialog.dismiss();
				ProtocolControler.getInstance().getData(21, params);
			}
		});
		customDialog.setContentView(custView);
		customDialog.show();
	}

	public void unsignComplish(Object obj) {
		final CustomDialog customDialog = new CustomDialog(Main.getInstance());
		View custView = inflater.inflate(R.layout.phone_pro_unsign_complish,
				null);
		Button btn_ok = (Button) custView.findViewById(R.id.confirm);
		// OK closes the dialog, pops the current view from Main, and then sends request 22 with 0.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				Main.getInstance().popView();
				ProtocolControler.getInstance().getData(22, 0);
			}
		});
		customDialog.setContentView(custView);
		customDialog.show();
	}
	/**
	 * 发送短信验证码成功
	 */
	public void showPhoneCodeSuccess(){
		// tv_phone_send is the notice from the latest unsign dialog. Before any unsign call it is
		// null, and this line throws.
		tv_phone_send.setVisibility(View.VISIBLE);
		String str_phone_num = ""+DataCenter.getInstance().getLoginInfo().get("mobile");
		// The stated wait is the shared time, so an interval of 60 reads "若60秒".
		tv_phone_send.setText("\t已向您"+getPhoneNumber(str_phone_num)+"手机发送手机交易码，若"+time+"秒内未收到短信，请点击重新获取。");
	}
}
