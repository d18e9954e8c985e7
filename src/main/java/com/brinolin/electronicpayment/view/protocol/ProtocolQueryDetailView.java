/*
 * Shows the details of one order paid under an agreement: order fields, merchant and agreement,
 * the paying card, and paged lists of payment and refund records. loadView calls intial to inflate
 * a fresh layout and bind the fields, then reads the order from DataCenter's
 * getmApayCardTransQueryListMap. When getProLogin is 1, the payment and refund lists come from the
 * argument's listPay and listBack entries and are shown with OrderDetailPagerAdapter. Otherwise
 * the order map's single orderPayInfoList is split by each entry's backFlag and shown with
 * ProListPagerAdapter. Both buttons finish the current view and ask ProtocolControler for view 8.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.utils.JSONUtil;
import com.sybelia.brinolin.utils.StringUtil;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.protocol.adapter.ProListPagerAdapter;
import com.brinolin.electronicpayment.view.quickpay.adapter.OrderDetailPagerAdapter;

import java.util.Map;

/***
 * 查询交易详情
 *
 */
public class ProtocolQueryDetailView extends ShowView implements
		View.OnClickListener {
	/**日志tag*/
	private static final String TAG = ProtocolQueryDetailView.class.getSimpleName();
	/**
	 * Root of the layout inflated by the latest intial call; loadView returns it.
	 */
	private View view;
	/**填充器*/
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	/*********************************************Pro Views*****************************************/
	/** 订单标号 */
	private TextView tv_order_id;
	/** 订单时间 */
	private TextView tv_order_time;
	/** 订单金额 */
	private TextView tv_order_sum;
	/** 交易币种*/
	private TextView tv_tran_currency;
	/** 订单状态  */
	private TextView tv_order_status;
	/** 订单备注*/
	private TextView tv_order_note;
	/** 协议编号*/
	private TextView tv_agree_id;
	/**商户名称 */
	private TextView tv_business_name;
	/** 商户编号*/
	private TextView tv_business_id;
	/**支付账户信息  */
	private TextView tv_pay_id;
	/** 支付信息 */
	private ViewPager pay_detail_pager;
	/** 退货信息 */
	private ViewPager back_detail_pager;
	/** 退货信息 */
	private RelativeLayout backInfo;
	/**返回*/
	private Button back;
	/**确定*/
	private Button complish;
	/**终端支付信息*/
	private LinearLayout ll_terminal;

	/*********************************************Pro Views*****************************************/
	
	// -------------ViewsEnd--------------
	private static ProtocolQueryDetailView protocolQueryDetailView;
	/***支付信息*/
	private OrderDetailPagerAdapter card_pay_adapter;
	/**退款信息*/
	private OrderDetailPagerAdapter card_back_adapter;	
	/***支付信息*/
	private ProListPagerAdapter phone_pay_adapter;
	/**退款信息*/
	private ProListPagerAdapter phone_back_adapter;	
	/**
	 * Private so that instances come only from getInstance, which keeps one shared object.
	 */
	private ProtocolQueryDetailView(){
		
	}
	/**单例模式*/
	public static ProtocolQueryDetailView getInstance(){
		// Built on first request; after that the same instance, and its adapters from the last
		// display, are reused.
		if(protocolQueryDetailView == null ){
			protocolQueryDetailView = new ProtocolQueryDetailView();
		}
		return protocolQueryDetailView;
	}
	@Override
	@SuppressWarnings("unchecked")
	public View loadView(Object obj) {
		// Must run before any field is used, because it assigns every view field read below.
		intial();
		Map<String,Object> map = DataCenter.getInstance().getmApayCardTransQueryListMap();
		tv_order_id.setText(map.get("orderNo") + "");
		tv_order_time.setText(getDate(map.get("orderTime") + ""));
		tv_order_sum.setText(getMoney(map.get("orderAmount") + ""));
		tv_tran_currency.setText(getCurCode(map.get("curCode") + ""));
		tv_order_status.setText(getPayState(map.get("orderStatus") + ""));
		// A missing note shows an empty field; concatenating null with "" would otherwise display
		// the text "null".
		if(!StringUtil.isNullOrEmpty(map.get("orderNote"))){
			tv_order_note.setText(map.get("orderNote") + "");
		}
		else{
			tv_order_note.setText("" );
			
		}
		
		tv_agree_id.setText(map.get("agreementSeq") + "");
		tv_business_name.setText(map.get("merchantName") + "");
		tv_business_id.setText(map.get("holderMerId") + "");
		// Card name and card number are shown on two lines, separated by a newline.
		tv_pay_id.setText(getProCardName(map.get("cardType")+"")+"\n"+getCardNumber(map.get("cardNo") + ""));

		// Mode 1 takes the record lists from the argument rather than from the stored order map.
		if(DataCenter.getInstance().getProLogin() == 1)
		{
			// With no argument, only the order fields are filled; neither pager gets an adapter
			// and the refund block keeps its layout visibility.
			if(obj == null){
				return view;
			}
			Map<String,Object> obj_map = (Map<String,Object>)obj;
			// Both entries must be JSONArray values or absent; any other type fails at the cast.
			JSONArray orderPayInfoList = (JSONArray) obj_map.get("listPay");
			JSONArray backPayInfoList = (JSONArray) obj_map.get("listBack");
			// An empty or missing payment list leaves the pager without an adapter and only logs
			// the condition.
			if(orderPayInfoList != null && orderPayInfoList.size() >0){
				card_pay_adapter = new OrderDetailPagerAdapter(Main.getInstance(),orderPayInfoList);
				pay_detail_pager.setAdapter(card_pay_adapter); 
			}
			else{
				LogGloble.e(TAG, "No Pay information Data while show it");
			}
			// The refund block is shown only when at least one refund record exists, and hidden
			// otherwise.
			if(backPayInfoList != null && backPayInfoList.size() > 0){
				backInfo.setVisibility(View.VISIBLE);
				card_back_adapter = new OrderDetailPagerAdapter(Main.getInstance(),backPayInfoList);
				back_detail_pager.setAdapter(card_back_adapter);
			}
			else{
				backInfo.setVisibility(View.GONE);
			}
		}
		
		else{
			JSONUtil.jsonArray2Map((JSONArray)map.get("orderPayInfoList"));
			JSONArray orderPayInfoList = null;
			JSONArray backPayInfoList = null;
			// The order map must hold orderPayInfoList as a JSONArray; if the key is absent,
			// reading its size fails.
			int len = ((JSONArray) map.get("orderPayInfoList")).size();
			// With zero records both lists stay null, so the later checks leave the payment pager
			// empty and hide the refund block.
			if(len>0){
				JSONArray tempArray = (JSONArray) map.get("orderPayInfoList");
				orderPayInfoList = new JSONArray();
				backPayInfoList = new JSONArray();
				// 按退货标志拆分支付与退货记录
				for(int i=0;i<len;i++){
					// Each record needs a Boolean backFlag; a missing flag fails when unboxed. For
					// example, flags false, true, false give two payment pages and one refund
					// page, and the refund block is shown.
					if(!(Boolean)((Map<String, Object>)tempArray.get(i)).get("backFlag")){
						orderPayInfoList.add(tempArray.get(i));
					}
					else{
						backPayInfoList.add(tempArray.get(i));
					}
					
				}
			}
			else{
				LogGloble.e(TAG, "response data is not validated");
			}
			
			// Same rule as mode 1: the payment pager gets an adapter only for a non-empty list.
			if(orderPayInfoList != null && orderPayInfoList.size() >0){
				phone_pay_adapter = new ProListPagerAdapter(Main.getInstance(),orderPayInfoList);
				pay_detail_pager.setAdapter(phone_pay_adapter); 
			}
			else{
				LogGloble.e(TAG, "No Pay information Data while show it");
			}
			if(backPayInfoList != null && backPayInfoList.size() > 0){
				backInfo.setVisibility(View.VISIBLE);
				phone_back_adapter = new ProListPagerAdapter(Main.getInstance(),backPayInfoList);
				back_detail_pager.setAdapter(phone_back_adapter);
				
			}
			else{
				backInfo.setVisibility(View.GONE);
			}
			
		}
		return view;
	}
	/**
	 * Replaces every bound view with one from a newly inflated layout, so it must run before the
	 * fields are filled. The terminal payment block is always hidden.
	 */
	public void intial(){		
		view = inflater.inflate(R.layout.phone_pro_query_detail, null);
		tv_order_id = (TextView) view.findViewById(R.id.order_id);
		tv_order_time = (TextView) view.findViewById(R.id.order_time);
		tv_order_sum = (TextView) view.findViewById(R.id.order_sum);
		tv_tran_currency = (TextView) view.findViewById(R.id.tran_currency); 	
		tv_order_status = (TextView) view.findViewById(R.id.order_status);
		tv_order_note = (TextView) view.findViewById(R.id.order_note);
		tv_agree_id = (TextView) view.findViewById(R.id.agree_id);
		tv_business_name = (TextView) view.findViewById(R.id.business_name);
		tv_business_id = (TextView) view.findViewById(R.id.business_id);
		tv_pay_id =  (TextView) view.findViewById(R.id.pay_id);
		pay_detail_pager = (ViewPager) view.findViewById(R.id.pay_detail_pager);
		back_detail_pager = (ViewPager) view.findViewById(R.id.pay_listback_pager);
		backInfo = (RelativeLayout) view.findViewById(R.id.backInfo);
		back = (Button) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		complish = (Button) view.findViewById(R.id.complish);
		complish.setOnClickListener(this);
		// 隐藏终端支付信息
		view.findViewById(R.id.ll_terminal).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both buttons do the same thing: close the current view first, then load controller view
		// 8 with no data.
		case R.id.back:
			Main.getInstance().finishView();
			ProtocolControler.getInstance().loadView(8,null);
			break;
		case R.id.complish:

			Main.getInstance().finishView();
			ProtocolControler.getInstance().loadView(8,null);
			break;
		default:
			break;
		}
		
	}
}
