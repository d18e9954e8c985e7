/*
 * Shows the quick pay protocol text with the cardholder name from the DataCenter verify map, and
 * reports the user's choice back to the first opening step. A new view is inflated on every load.
 * Close and agree both pop two views and reload with "isCache", the string that
 * QuickpayOpenOneView.loadView tests to keep cached input. Agree also ticks that view's static
 * check box. Disagree pops one view, reloads code 0 with "isCache" and unticks the box.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.Map;

public class QuickpayOpenProtocolView extends ShowView {
	private static QuickpayOpenProtocolView instance;
	private Button btn_cancle;
	private TextView text_protocol_jia;
	private Button btn_disagree;
	private Button btn_agree;

	private QuickpayOpenProtocolView() {
		
	}

	public static QuickpayOpenProtocolView getInstance() {
		if (instance == null) {
			instance = new QuickpayOpenProtocolView();
		}
		return instance;
	}

	@Override
	public View loadView(Object param) {
		// No view is cached here, unlike the first step, so each load builds new widgets and
		// initListener binds to those.
		View v = initView();
		initData();
		initListener();
		return v;
	}

	private View initView() {
		View v = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_pro_txt, null);
		text_protocol_jia = (TextView) v.findViewById(R.id.jia);
		btn_cancle = (Button) v.findViewById(R.id.close);
		btn_disagree = (Button) v.findViewById(R.id.disagree);
		btn_agree = (Button) v.findViewById(R.id.agree);
		TextView title = (TextView) v.findViewById(R.id.pro_title);
		title.setText(Main.getInstance().getResources().getString(R.string.quickpay_protocol_inner_title));
		TextView content = (TextView) v.findViewById(R.id.content);
		content.setText(Main.getInstance().getResources().getString(R.string.quickpay_content));
		return v;
	}
	
	private void initData() {
		Map<String, Object> map = (Map) DataCenter.getInstance().getmCPayCardPaymentVerify();
		// A cast rather than toString, so a missing name leaves the text empty instead of
		// throwing; a value that is not a String throws ClassCastException.
		String name = (String) map.get("name");
		text_protocol_jia.setText(name);
	}
	
	private void initListener() {
		btn_cancle.setOnClickListener(cancleListener);
		btn_disagree.setOnClickListener(disagreeListener);
		btn_agree.setOnClickListener(agreeListener);
	}
	
	View.OnClickListener cancleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 关闭协议
			Main.getInstance().popView(2);
			QuickpayControler.getInstance().loadView(20, "isCache");
		}
	};
	
	View.OnClickListener disagreeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 不同意协议
			Main.getInstance().popView();
			QuickpayControler.getInstance().loadView(0, "isCache");
			// QuickpayOpenOneView.mCheckBox must already exist here, otherwise setCheckBoxFlag
			// throws.
			QuickpayOpenOneView.setCheckBoxFlag(false);
		}
	};
	
	View.OnClickListener agreeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 同意协议
			Main.getInstance().popView(2);
			QuickpayControler.getInstance().loadView(20, "isCache");
			// The box is ticked after the reload, so if that reload runs
			// QuickpayOpenOneView.initData, its cached path keeps this value rather than resetting
			// it.
			QuickpayOpenOneView.setCheckBoxFlag(true);
		}
	};
}
