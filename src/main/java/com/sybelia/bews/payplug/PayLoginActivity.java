/*
 * Shows the payment login screen. It collects a login name, a six-digit payment password and a
 * remark, sends them for verification, and on success opens the payment confirmation screen.
 * onCreate wires the views, loads a list of saved remarks with request code 28 and then attaches
 * listeners. doSucess branches on the request code: 28 fills the spinner and 18 (login verify)
 * starts the confirm screen. The field remarkStr is shared between the spinner callback and
 * loginDispose, so the remark comes either from the chosen spinner entry or from the free-text
 * field.
 */
package com.sybelia.bews.payplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.accountmanage.activity.RegisterMainActivity;
import com.sybelia.bews.base.utils.BaseCryptUtil;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.bews.base.utils.StringUtils;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.EditTextUtils;
import com.sybelia.brinolin.utils.StringUtil;
import com.sybelia.brinolin.widget.CCBKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayLoginActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	private Button btnRegister;
	private Button btnLogin;
	
	private EditText etUserName;  //用户名
	private EditText etPassword;  //密码
	private EditText etRemarks;  //备注
	private CCBKeyboard keyboard1;
	private Intent intent;
	/**
	 * Used only to start the register screen for a result; the matching case in onActivityResult
	 * takes no action.
	 */
	private final int REQUEST_REGISTER_CODE=100;
	private Spinner spin;
	private String userNameStr;
	private String remarkStr;
	/**
	 * data holds the raw remark maps from the server, and spinData holds the names shown. spinData
	 * has the extra custom entry at index 0, so spinner position p matches data index p-1.
	 */
	private List<Map<String, String>> data;
	private List<String> spinData;
	private ArrayAdapter<String> adapter;
	private String transNumber;
	private String merchantName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData and initListener both use the views it looks
		// up.
		setContentView(R.layout.bew_pay_login);
		initView();
		initData();
		initListener();
	}

	@Override
	public boolean doSucess(Object result, int method) {
		// method is the request code passed to HttpManager.requestBews: 18 is login verify and 28
		// is the remark query.
		Log.i("infoq", "result method"+method);
		// Dismisses the progress dialog that loginDispose or getRemarksData showed before sending.
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
		case 18:
			// The verify response is a string map; its balance and token are passed on to the
			// confirm screen with the order data kept from the launching intent.
			Map<String, String> map = (Map<String, String>) result;
			intent=new Intent();
			intent.setClass(this, PayConfirmActicvity.class);
			intent.putExtra("balance", map.get("balance"));
			intent.putExtra("transNumber", transNumber);
			intent.putExtra("merchantName", merchantName);
			intent.putExtra("loginName", userNameStr);
			intent.putExtra("consumerRemark", remarkStr);
			intent.putExtra("token", map.get("token"));
			// isShow is true only for an 11-character login name, the length loginDispose accepts
			// for a phone number. A 16- or 19-character card number gives false.
			if (userNameStr.length()==11) {
				intent.putExtra("isShow", true);

			}else {
				intent.putExtra("isShow", false);

			}
			startActivity(intent);
			// Finishing removes the login screen, so going back from the confirm screen does not
			// return here.
			this.finish();
			break;
		case 28:
			// The remark response is a map whose "datas" entry is a list of maps. The "name" of
			// each map is appended after the custom entry.
			List<Map<String, String>> list=(List<Map<String, String>>) ((Map<String, Object>)result).get("datas");
			data.addAll(list);
			int len=data.size();
	        for(int i=0;i<len;i++){
	        	spinData.add(data.get(i).get("name"));
	        }
	        // Without this call the spinner would keep showing only the custom entry.
	        adapter.notifyDataSetChanged();
	        break;
		default:
			break;
		}
		
		
		// Returns false for every method code.
		return false;
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
		return super.doFailure(t, errorNo, strMsg, Method);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		btnRegister=(Button) findViewById(R.id.btnRegister);
		btnLogin=(Button) findViewById(R.id.btnLogin);
		etUserName=(EditText) findViewById(R.id.etUserName);
		etPassword=(EditText) findViewById(R.id.etPassword);
		etRemarks=(EditText) findViewById(R.id.etRemarks);
		spin=(Spinner) findViewById(R.id.spin);
	}

	@Override
	public void initListener() {
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		spin.setOnItemSelectedListener(this);
	}

	@Override
	public void initData() {
		
		setBackBtnVisible();
		// transNumber and merchantName come from the caller. They are sent in the verify request
		// and forwarded to the confirm screen.
		transNumber = getIntent().getStringExtra("transNumber");
		merchantName = getIntent().getStringExtra("merchantName");
		// 设置标题名字
		TextView	 btnTitleName = (TextView) findViewById(R.id.tvTitleName);
		btnTitleName.setText(getResources()
				.getString(R.string.bew_login));		
		intent=getIntent();
		// Caps input at 6 characters, the same length given to the custom keyboard and required by
		// loginDispose.
		etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		//初始化键盘
		keyboard1=new CCBKeyboard(this, R.id.loginLayout);
		keyboard1.setUITextField(etPassword, 6, true);
		data=new ArrayList<Map<String, String>>();
		spinData=new ArrayList<String>();
		// Index 0 is the custom choice. Selecting it shows etRemarks for free text instead of
		// using a saved remark.
		spinData.add("自定义");
        adapter=new ArrayAdapter<String>(this, R.layout.bew_array_adapter_tv, spinData);
        adapter.setDropDownViewResource(R.layout.bew_sipnner_item);
		spin.setAdapter(adapter);
		EditTextUtils.setLengthMatcher(this, etRemarks, 60);
		// Sends request 28 at startup. Its result reaches doSucess, which fills the spinner.
		getRemarksData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			intent=new Intent();
			intent.setClass(this, RegisterMainActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER_CODE);
			break;
		case R.id.btnLogin:
			loginDispose();
			break;
		default:
			break;
		}
	}
	private void loginDispose() {
		// Kept in a field because doSucess reads it later for the extras and for the isShow length
		// test.
		userNameStr=etUserName.getText().toString().trim();//得到用户名
		int len=userNameStr.length();
		// Only lengths 11, 16 or 19 pass. For example, a 12-character entry shows the dialog and
		// sends no request.
		if (len!=11&&len!=16&&len!=19) {
			DialogManager.getInstance().showMessageDialogWithSingleButton(this, "请输入正确的手机号或中银通预付卡卡号", null);
		}else {
			String passwordStr=etPassword.getText().toString().trim();//得到密码
			if (!RegularCheckUtil.checkMessageNumberLength(passwordStr)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "支付密码为6位数字",  null);
			}else {
				// The password is encrypted with BaseCryptUtil and formatted by
				// StringUtils.getPassword, and only this form is put in the request.
				String requestPwd = StringUtils.getPassword(BaseCryptUtil
						.crypt(passwordStr.getBytes()));//密码加密

				//查看备注信息是否为空
				if (etRemarks.getVisibility()==View.VISIBLE) {
					remarkStr=etRemarks.getText().toString().trim();
					if (StringUtil.isNull(remarkStr)) {
						DialogManager.getInstance().showMessageDialogWithSingleButton(this, "请输入备注信息", null);
						// Returns without a request when the custom remark is empty.
						return;
					}
				}
				Map<String, String> map=new HashMap<String, String>();
				map.put("loginName", userNameStr);
				map.put("payPassword", requestPwd);
				map.put("transNumber", transNumber);
				map.put("consumerRemark", remarkStr);
				DialogManager.getInstance().showProgressDialog(this);
				// Request code 18 sends the response to the first case in doSucess.
				HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/PayVerify.do", map, 18, this);
			}
		}
	}
	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		
		
		return super.httpCallBackPreFilter(result, method);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_REGISTER_CODE:
			
			
			
			break;

		default:
			break;
		}
	}
	/**
	 * 请求本人备注信息
	 */
	private void getRemarksData() {
		// Sends the remark query with an empty parameter map, behind a progress dialog that
		// doSucess dismisses.
		DialogManager.getInstance().showProgressDialog(this);
		Map<String, String> map=new HashMap<String, String>();
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryConsumerRemarks.do", map, 28, this);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 means custom text. Any other position hides the field and uses that name as
		// the remark; for spinData ["自定义", "A"], position 1 sets remarkStr to "A".
		if (position==0) {
			etRemarks.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE hides the field but keeps its space in the layout.
			etRemarks.setVisibility(View.INVISIBLE);
			remarkStr=spinData.get(position);
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
}
