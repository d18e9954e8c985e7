/*
 * Builds the result page shown after a daily quick-pay limit change, as one shared instance
 * created on first request. loadView inflates a fresh layout on every call, wires both buttons to
 * onClick, and fills the fields from the static ProtocolModifySumSecondView.params map, which must
 * already be filled in. DataCenter's getProLogin value picks the data sources: 0 takes everything
 * from that map, while any other value also reads the bank limits from DataCenter and the change
 * date from the argument. onClick either steps back through ProtocolControler or clears the
 * stacked pages and re-runs the agreement query.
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
import com.brinolin.electronicpayment.datetime.DateTime;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.Map;

/**
 * 修改快捷支付限额第三页面
 *
 */
public class ProtocolModifySumThirdView extends ShowView implements View.OnClickListener {
	/**日志tag*/
	private static final String TAG = ProtocolModifySumThirdView.class.getSimpleName();
	/**
	 * Root of the most recently inflated layout; each loadView call replaces it and rebinds every
	 * field below.
	 */
	private View view;
	/**填充器*/
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	/**views*/
	/** 协议编号 */
	private TextView tv_agree_id;
	/** 商户名称 */
	private TextView tv_business_name;
	/**商户编号 */
	private TextView tv_business_id;
	/**签约银行卡 */
	private TextView tv_sign_id;
	/** 签约日期*/
	private TextView tv_sign_date;
	/** 修改日期*/
	private TextView tv_modify_date;
	/** 单笔限额*/
	private TextView tv_per_sum;
	/**日累计限额*/
	private TextView tv_day_sum;
	/**修改日累计限额*/
	private TextView tv_self_sum;
	
	private Button btn_back,btn_complish;
	// -------------ViewsEnd--------------
	private static ProtocolModifySumThirdView protocolModifySumThirdView;
	/**单例模式*/
	private ProtocolModifySumThirdView(){
		
	}
	/**单例模式*/
	public static ProtocolModifySumThirdView getInstance(){
		// Created on first call only, so later calls return the same object and its fields carry
		// over between displays.
		if (protocolModifySumThirdView == null) {
			protocolModifySumThirdView = new ProtocolModifySumThirdView();
		}
		return protocolModifySumThirdView;
	}
	@Override
	@SuppressWarnings("unchecked")
	public View loadView(Object obj) {
			// A new layout is inflated each time, so nothing shown by an earlier call is reused.
			view = inflater.inflate(R.layout.phone_pro_modify_transum_third,null);
			tv_agree_id = (TextView) view.findViewById(R.id.agree_id);
			tv_business_name = (TextView) view.findViewById(R.id.business_name);
			tv_business_id = (TextView) view.findViewById(R.id.business_id);
			tv_sign_id = (TextView) view.findViewById(R.id.sign_id);
			tv_sign_date = (TextView) view.findViewById(R.id.sign_date);
			tv_modify_date = (TextView) view.findViewById(R.id.modify_date);
			tv_per_sum = (TextView) view.findViewById(R.id.per_sum);
			tv_day_sum = (TextView) view.findViewById(R.id.day_sum);
			tv_self_sum = (TextView) view.findViewById(R.id.self_sum);
		
			btn_back = (Button) view.findViewById(R.id.top_back);
			btn_back.setOnClickListener(this);			
			btn_complish = (Button)view.findViewById(R.id.complish);
			btn_complish.setOnClickListener(this); 
			// Mode 0 fills every field from the second page's params and hides the ll_date block.
			if(DataCenter.getInstance().getProLogin() == 0){
				Map<String,Object> map_1 = ProtocolModifySumSecondView.params;
				view.findViewById(R.id.ll_date).setVisibility(View.GONE);
				tv_agree_id.setText(map_1.get("agreementId")+"");
				tv_business_name.setText( map_1.get("merchantName")+"");
				tv_business_id.setText( map_1.get("holderMerId")+"");
				// The card line joins the card name from cardType with the number from cardNo; the
				// other mode reads acctNo instead.
				tv_sign_id.setText(getCardName(map_1.get("cardType")+"")+getCardNumber(map_1.get("cardNo")+""));
				tv_sign_date.setText(DataCenter.getInstance().getProSignDetailInfo().get("signDate") + "");
				// The change date shown here is the device's current date in the "YYYY/MM/DD"
				// pattern, not a value from the response.
				tv_modify_date.setText(DateTime.now().format("YYYY/MM/DD"));
				tv_per_sum.setText(getMoney(map_1.get("bankSingleQuota")+""));
				tv_day_sum.setText(getMoney(map_1.get("bankDailyQuota")+""));
				tv_self_sum.setText(getMoney(map_1.get("newDailyQuota")+""));
				
			}
			else{
				Map<String,Object> map_2 = ProtocolModifySumSecondView.params;
				// In this mode obj must be a Map holding modifyDate; a null or non-Map argument
				// fails at the cast below.
				view.findViewById(R.id.ll_date).setVisibility(View.VISIBLE);
				tv_agree_id.setText(map_2.get("agreementId")+"");
				tv_business_name.setText( map_2.get("merchantName")+"");
				tv_business_id.setText( map_2.get("holderMerId")+"");
				tv_sign_id.setText(getCardName(map_2.get("cardType")+"")+getCardNumber(map_2.get("acctNo")+""));
				tv_sign_date.setText(getDate(DataCenter.getInstance().getProSignDetailInfo().get("signDate") + ""));
				tv_modify_date.setText(getDate(((Map<String,Object>)obj).get("modifyDate") + ""));
				tv_self_sum.setText(getMoney(map_2.get("newDailyQuota")+""));
				// Only the new daily limit comes from params here; both bank limits come from
				// DataCenter's stored quota map.
				tv_day_sum.setText(getMoney(DataCenter.getInstance().getProQuota().get("bankDailyQuota")+""));
				tv_per_sum.setText(getMoney(DataCenter.getInstance().getProQuota().get("bankSingleQuota")+""));
				
			}
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back:
			// Asks ProtocolControler to load view index -1 with no data.
			ProtocolControler.getInstance().loadView(-1,null);
			break;
		case R.id.complish:
				// Pops the stack range from three below its size up to its size; with 5 views this
				// calls popView(2, 5).
				Main.getInstance().popView(Main.getInstance().viewStackSize()-3,Main.getInstance().viewStackSize());		
				if(DataCenter.getInstance().getProLogin() == 0)
				{
					ProtocolControler.getInstance().httpPsnEpayQueryAgreementPaySignRelation(0);
				}
				else{
					//清除缓存内存
					ProtocolSignBusinessView.getInstance().cachedatas.clear();
					ProtocolControler.getInstance().sendApayCardAgreeQuery(0);
				}
			
			break;
		default:
			break;
		}
		
	}

}
