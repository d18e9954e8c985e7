/*
 * Shows the protocol text with the customer name as the first party and turns the user's answer
 * into navigation. Agree ticks ProtocolSignSecondView's checkbox and closes this view, close only
 * closes it, and disagree hands control to ProtocolControler with -1.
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
import com.brinolin.electronicpayment.view.ShowView;

/**
 * 协议阅读页面
 */
public class ProtocolTxt extends ShowView implements View.OnClickListener {

	private final static String TAG = ProtocolTxt.class.getSimpleName();
	private static ProtocolTxt protocolTxt;
	private View view;
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	/**关闭按钮**/
	private Button btn_close;
	/**同意按钮**/
	private Button btn_agree;
	/**不同意按钮**/
	private Button btn_disagree;
	/**甲方名称**/
	private TextView tv_jia;
	private ProtocolTxt() {

	}
	public static ProtocolTxt getInstance() {
		if (protocolTxt == null) {
			protocolTxt = new ProtocolTxt();
		}
		return protocolTxt;
	}

	@Override
	public View loadView(Object transaction) {
		// The layout and listeners are created only on first display; later calls reuse the same
		// view and only refresh the name.
		if(view == null){
			view = inflater.inflate(R.layout.phone_pro_txt, null);
			btn_close = (Button) view
					.findViewById(R.id.close);
			btn_close.setOnClickListener(this);
			btn_agree = (Button) view
					.findViewById(R.id.agree);
			btn_agree.setOnClickListener(this);
			btn_disagree = (Button) view
					.findViewById(R.id.disagree);
			btn_disagree.setOnClickListener(this);
			tv_jia = (TextView)view.findViewById(R.id.jia);
		}
		// The name is re-read from the login info on every display, so a change of customer is
		// reflected even though the view is reused.
		tv_jia.setText(DataCenter.getInstance().getLoginInfo().get("customerName")+"");
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.close:
			Main.getInstance().finishView();
			break;
		case R.id.agree:
			// Depends on ProtocolSignSecondView having loaded first, since cb_pro is assigned only
			// in its loadView.
			ProtocolSignSecondView.getInstance().cb_pro.setChecked(true);
			Main.getInstance().finishView();
			break;
		case R.id.disagree:
			ProtocolControler.getInstance().loadView(-1, null);
			break;
		}
	}

}
