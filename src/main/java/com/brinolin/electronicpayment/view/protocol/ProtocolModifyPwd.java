/*
 * Shows the form for changing the mobile banking password and sends the old, new and repeated new
 * passwords to ProtocolControler. One lazily created instance is shared. Each loadView inflates a
 * fresh layout, binds the three SipBox inputs to Main with the current DataCenter random key, and
 * clears them. onClick checks the boxes in the order old, new, confirm, and stops at the first
 * empty box or failed setPassworldValues. Request 26 goes out only once oldPass, newPass and
 * newPass2 are all in resultData.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.HashMap;
import java.util.Map;

public class ProtocolModifyPwd extends ShowView implements View.OnClickListener {
	private static final String TAG = "ProtocolModifyPwd";
	private static ProtocolModifyPwd protocolModifyPwd;
	private View view;
	private LayoutInflater inflater;
	private Button btn_back, btn_next;
	private SipBox sb_new_pwd, sb_old_pwd, sb_sure_pwd;

	private ProtocolModifyPwd() {
		super();
		this.inflater = LayoutInflater.from(Main.getInstance());
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the constructor
	 * reads Main.getInstance(), so Main must exist before the first call.
	 */
	public static ProtocolModifyPwd getInstance() {
		if(protocolModifyPwd == null) {
			protocolModifyPwd = new ProtocolModifyPwd();
		}
		return protocolModifyPwd;
	}

	@Override
	public View loadView(Object data) {
		this.view = inflater.inflate(R.layout.phone_pro_modifypwd, null);
		
		this.sb_new_pwd = (SipBox) this.view
				.findViewById(R.id.new_pwd);
		sb_new_pwd.setCipherType(0);
		sb_old_pwd = (SipBox) this.view
				.findViewById(R.id.old_pwd);
		sb_old_pwd.setCipherType(0);
		sb_sure_pwd=(SipBox) this.view
				.findViewById(R.id.sure_pwd);
		sb_sure_pwd.setCipherType(0);

		this.btn_back = (Button) this.view.findViewById(R.id.top_back);
		this.btn_back.setOnClickListener(this);

		this.btn_next = (Button) this.view.findViewById(R.id.next);
		this.btn_next.setOnClickListener(this);
	
		// 设置SipBox需要
		sb_new_pwd.setSipDelegator(Main.getInstance());
		// All three boxes get the random key held by DataCenter at load time; a key that changes
		// later reaches them only when loadView runs again.
		sb_new_pwd.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
		setNewPassworddRules(sb_new_pwd);

		sb_old_pwd.setSipDelegator(Main.getInstance());
		sb_old_pwd.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
		// The old password box gets the ordinary password rules, while the new and confirm boxes
		// get the new-password rules.
		setPassworddRules(sb_old_pwd);
	
		sb_sure_pwd.setSipDelegator(Main.getInstance());
		sb_sure_pwd.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
		setNewPassworddRules(sb_sure_pwd);
		
		sb_new_pwd.clearText();
		sb_old_pwd.clearText();
		sb_sure_pwd.clearText();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(
					-1, null);
			break;

		case R.id.next:
			Map<String, Object> resultData = new HashMap<String, Object>();
			// loginName is always sent as an empty string from this page.
			resultData.put("loginName", "");
			if ("".equals(sb_old_pwd.getText().toString())) {
				showDialog("请输入原手机银行密码", Main.getInstance());
				return;
			}
			// The empty check runs first so the user sees the specific prompt; setPassworldValues
			// then writes the box value into resultData under oldPass, and a false result stops
			// the click without sending anything.
			if (!setPassworldValues(Main.getInstance(), sb_old_pwd, resultData,
					"oldPass")) {
				return;
			}
			if ("".equals(sb_new_pwd.getText().toString())) {
				showDialog("请输入新手机银行密码", Main.getInstance());
				return;
			}
			if (!setPassworldValues(Main.getInstance(), sb_new_pwd, resultData,
					"newPass")) {
				return;
			}
			if ("".equals(sb_sure_pwd.getText().toString())) {
				showDialog("请再次输入新手机银行密码", Main.getInstance());
				return;
			}
			if (!setPassworldValues(Main.getInstance(), sb_sure_pwd, resultData,
					"newPass2")) {
				return;
			}
			// Reached only after all three values have been stored, each in the same order as the
			// prompts.
			ProtocolControler.getInstance().getData(
					26, resultData);
			break;
		default:
			break;
		}
	}

	private void setSipBox(SipBox sipBox) {
		sipBox.setSipDelegator(Main.getInstance());
		sipBox.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
	}
}
