/*
 * Shows the final, read-only summary of a completed signing. loadView combines three sources: the
 * map passed in as the transaction (agreementId, signDate, signChannel), the params map that
 * ProtocolSignSecondView filled during the earlier steps, and the user name from DataCenter's
 * security factor map. Card, date, channel and amounts are formatted through ShowView helpers.
 * Both the back and complete buttons hand control to ProtocolControler with -1 and null.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.Map;

/**
 * 签约业务 第四步
 */
public class ProtocolSignFourthView extends ShowView implements
		View.OnClickListener {

	private final static String TAG = ProtocolSignFourthView.class
			.getSimpleName();
	/**
	 * Single shared instance, created lazily by getInstance; every widget field below is
	 * reassigned on each loadView, so nothing from a previous display carries over.
	 */
	private static ProtocolSignFourthView protocolSignForthView;
	private View view;
	/** 协议编号 **/
	private TextView tv_agree_id;
	/** 姓名 */
	private TextView tv_name;
	/** 商户名称 **/
	private TextView tv_business_name;
	/** 商户编号 **/
	private TextView tv_business_id;
	/** 签约卡号 **/
	private TextView tv_sign_card;
	/** 签约卡别名 ***/
	private TextView tv_nickname;
	/** 签约日期 **/
	private TextView tv_sign_date;
	/** 签约渠道 **/
	private TextView tv_sign_channel;
	/** 签约终端 **/
	private TextView tv_sign_terminal;
	/** 单笔限额 **/
	private TextView tv_per_sum;
	/** 单日累计限额 ***/
	private TextView tv_day_sum;
	/** 自设单日累计限额 ***/
	private TextView tv_self_sum;
	/**关闭按钮***/
	private Button btn_back;
	/**完成按钮***/
	private Button btn_complish;
	/**布局加载**/
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	
	private ProtocolSignFourthView() {

	}
	/**获取单例**/
	public static ProtocolSignFourthView getInstance() {
		if (protocolSignForthView == null) {
			protocolSignForthView = new ProtocolSignFourthView();
		}
		return protocolSignForthView;
	}

	@Override
	public View loadView(Object transaction) {
		// A fresh layout is inflated on every call, unlike ProtocolTxt, which reuses its view, so
		// the listeners below are bound to new buttons each time.
		view = inflater.inflate(R.layout.phone_pro_sign_business_fourth, null);
		tv_agree_id = (TextView) view.findViewById(R.id.agree_id);
		tv_name = (TextView) view.findViewById(R.id.name);
		tv_business_name = (TextView) view.findViewById(R.id.business_name);
		tv_business_id = (TextView) view.findViewById(R.id.business_id);
		tv_sign_card = (TextView) view.findViewById(R.id.sign_card);
		tv_nickname = (TextView) view.findViewById(R.id.nickname);
		tv_sign_date = (TextView) view.findViewById(R.id.sign_date);
		tv_sign_channel = (TextView) view.findViewById(R.id.sign_channle);
		tv_sign_terminal = (TextView) view.findViewById(R.id.sign_terminal);
		tv_per_sum = (TextView) view.findViewById(R.id.per_sum);
		tv_day_sum = (TextView) view.findViewById(R.id.day_sum);
		tv_self_sum = (TextView) view.findViewById(R.id.self_sum);
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_back.setOnClickListener(this);
		btn_complish = (Button) view.findViewById(R.id.complish);
		btn_complish.setOnClickListener(this);
		// The transaction is cast without a check; a caller passing anything other than a Map
		// fails here with ClassCastException.
		Map<String,String> map = (Map<String, String>) transaction;
		// This is the same map instance the second step keeps as a public field, so the third
		// step's additions (mobile, identity, user name) are also present when it is logged below.
		Map<String,Object> params = ProtocolSignSecondView.getInstance().params;
		LogGloble.d(TAG,"map="+map);
		LogGloble.d(TAG,"params="+params);
		// Appending an empty string turns a missing value into the text null rather than throwing,
		// e.g. an absent agreementId is displayed as null.
		tv_agree_id.setText(map.get("agreementId")+"");
		tv_name.setText(DataCenter.getInstance().getSecurityFactorMap().get("userName")+"");
		tv_business_name.setText(params.get("cnName")+"");
		tv_business_id.setText(params.get("holderMerId")+"");
		// The card label is the account-type name followed by the account number, built the same
		// way as the second step's spinner entries, so the user sees matching text.
		tv_sign_card.setText(getCardName(params.get("accountType")+"")+getCardNumber(params.get("accountNumber")+""));
		tv_sign_date.setText(getDate(map.get("signDate")+""));
		tv_sign_channel.setText(getChannel(map.get("signChannel")+"", ""));
		tv_sign_terminal.setText("Android手机客户端");
		tv_per_sum.setText(getMoney(params.get("singleQuota")+""));
		tv_day_sum.setText(getMoney(params.get("dayQuota")+""));
		tv_self_sum.setText(getMoney(params.get("inputQuota")+""));
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Back and complete fall through to the same action.
		case R.id.top_back:
		case R.id.complish:
			ProtocolControler.getInstance().loadView(-1, null);
			break;
		}
	}

}
