/*
 * Builds the payment-method selection screen for the business flow and passes every result to a
 * ControlerObserver instead of acting on it. creatView inflates the layout, shows the net-payment
 * and quick-payment entries named in the catalog codes, wires the listeners and hands the finished
 * view to the observer through responseUIChange. Each click listener sends one of the integer
 * action codes below through responseOnclick, so the observer picks the next step. The cancel
 * button asks for confirmation first.
 */
package com.brinolin.electronicpayment.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ControlerObserver;
import com.brinolin.electronicpayment.widget.CustomDialog;

public class BusinessLoginView extends ShowView{

	/**
	 * The observer is stored in the inherited mOb field and receives both the built view and every
	 * click code from this class.
	 */
	public BusinessLoginView(ControlerObserver ob) {
		this.mOb = ob;
	}
	
	/**
	 * Action and page codes shared with the observer; here only NET_CARD_PAY_CLICK,
	 * QUICK_PAY_CLICK, INIT_PAGE and EPAYLOGOUT are used.
	 */
	public static final int NET_CARD_PAY_CLICK = 550;
	public static final int PROTOCAL_PAY_CLICK = 551;
	public static final int QUICK_PAY_CLICK =552;   //快捷支付点击
	public static final int NET_CARD_LOGIN_PAGE = 553;
	public static final int PROTOCAL_PAY_LOGIN_PAGE = 554;
	public static final int QUICK_PAY_LOGIN_PAGE = 555;
	public static final int INIT_PAGE = 556;//支付方式选择显示
	public static final int LOGIN_NORMAL_LOGIN = 557;
	public static final int LOGIN_USERNAME_LOGIN = 558;
	public static final int EPAYLOGOUT = 595;
	/**
	 * Kept so the confirm dialog in closeClick has a context; replaced on each creatView call.
	 */
	Activity mAct = null;

	/**
	 * Only INIT_PAGE inflates a layout here. Catalog code "1" reveals net payment and "2" reveals
	 * quick payment; other codes are ignored, and a repeated code just sets the same visibility
	 * again.
	 */
	public void creatView(Activity act,int flag,String[] arrayPayCatalog) {
		mAct = act;
		LayoutInflater inflate = LayoutInflater.from(act);
		if (flag == INIT_PAGE) {
			m_View = inflate.inflate(R.layout.phone_business_pay_type, null); //支付方式选择
		}
		int size = arrayPayCatalog.length;
		for (int i = 0; i < size; i++) {
			String arrayPayCata = arrayPayCatalog[i];
			if(arrayPayCata.equals("1")){
				m_View.findViewById(R.id.business_net_pay).setVisibility(View.VISIBLE);
			}
			if(arrayPayCata.equals("2")){
				m_View.findViewById(R.id.business_quick_pay).setVisibility(View.VISIBLE);
			}
		}
		if(INIT_PAGE == flag){
			initOnclickForInitListener();
		}
		mOb.responseUIChange(m_View);
	}
	

	@Override
	public View loadView(Object Obj) {
		return null;
	}

	public void initOnclickForInitListener(){
		// 网银支付
		m_View.findViewById(R.id.business_net_pay).setOnClickListener(netCardPayClick);
		m_View.findViewById(R.id.business_quick_pay).setOnClickListener(quickPayClick);
		//取消
		m_View.findViewById(R.id.top_cancle).setOnClickListener(closeClick);
	}
	
	/**
	 * 快捷支付响应
	 */
	public OnClickListener quickPayClick = new OnClickListener() {
		public void onClick(View v) {
			mOb.responseOnclick(QUICK_PAY_CLICK, null);
		}
	};
	
	/**
	 * 网银支付响应
	 */
	public OnClickListener netCardPayClick = new OnClickListener() {
		public void onClick(View v) {
			mOb.responseOnclick(NET_CARD_PAY_CLICK, null);
		}
	};
	/**
	 * 关闭界面
	 */
	public OnClickListener closeClick = new OnClickListener() {
		public void onClick(View v) {
			new CustomDialog(mAct)
					.initCommonDialog()
					.setMessage("您是否要退出中行电子支付客户端？")
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the confirm button reports EPAYLOGOUT; the cancel handler does
							// nothing.
							mOb.responseOnclick(EPAYLOGOUT, null);
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					}).show();
			
		}
	};

}
