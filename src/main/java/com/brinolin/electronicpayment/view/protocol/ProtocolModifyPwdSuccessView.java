/*
 * Shows the page that confirms the password change succeeded, with a single finish button. The one
 * shared instance inflates a new layout on every loadView and ignores the data argument. The
 * finish button asks ProtocolControler for request 27 with no data.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.view.ShowView;

/**
 * 金钱签约——修改密码成功页面
 *
 */
public class ProtocolModifyPwdSuccessView extends ShowView implements
		View.OnClickListener {
	private static final String TAG = ProtocolModifyPwdSuccessView.class
			.getSimpleName();

	/** 视图页面 **/
	private View view;

	private static ProtocolModifyPwdSuccessView protocolModifyPwdSuccessView;
	/** 资源工具类 **/
	private LayoutInflater inflater;
	/**完成按钮**/
	private Button btn_complish;
	
	private ProtocolModifyPwdSuccessView() {
		super();
		this.inflater = LayoutInflater.from(Main.getInstance());
	}

	// 单例
	public static ProtocolModifyPwdSuccessView getInstance() {
		if (protocolModifyPwdSuccessView == null)
			protocolModifyPwdSuccessView = new ProtocolModifyPwdSuccessView();
		return protocolModifyPwdSuccessView;
	}
	@Override
	public View loadView(Object data) {
		// Because each call inflates a new layout, the click listener is attached again to the new
		// button every time.
		this.view = inflater.inflate(R.layout.phone_pro_pwdsuceess,
				null);
		
		btn_complish=(Button) this.view.findViewById(R.id.complish);
		btn_complish.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.complish://完成按钮
				ProtocolControler.getInstance().getData(27, null);
				break;
			default:
				break;
			}	
	}

}
