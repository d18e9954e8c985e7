/*
 * Dialog-style screen that asks for a nickname and checks its length before returning it. Length
 * is measured in GBK bytes: the text is encoded in GBK and decoded as ISO8859-1, giving one
 * character per byte. Cancel closes without setting a result. Confirm returns the trimmed nickname
 * with result code 10 once both length checks pass.
 */
package com.sybelia.bews.safetymanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.base.utils.RegularCheckUtil;
import com.sybelia.brinolin.dialog.DialogManager;

import java.io.UnsupportedEncodingException;

/**
 * @Title : CheckNickNameDialogActivity.java
 * @Package : com.sybelia.bews.safetymanage.activity
 * @Description : 检查昵称对话框
 */
public class CheckNickNameDialogActivity extends BaseActivity implements View.OnClickListener {
	private EditText etNikeName;

	private TextView tvCancle, tvConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bew_set_gesture_check);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		etNikeName = (EditText) findViewById(R.id.etInputNikeName);
		
		tvCancle = (TextView) findViewById(R.id.tvCancle);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
	}

	@Override
	public void initListener() {
		tvCancle.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tvCancle:
			finish();
			break;
		case R.id.tvConfirm:
			// Hides the soft keyboard through the static MainActivity instance before validating.
			MainActivity.mainActivity.closeInputMethodWindow(v);
			String nikeNameStr = etNikeName.getText().toString().trim();

			// If GBK is unsupported this stays empty, so both checks run on an empty string.
			String checkNickNameStr = "";
			try {
				// Each GBK byte becomes one ISO8859-1 character, so the length counts bytes: "ab中"
				// becomes 4 characters, because the Chinese character takes two.
				checkNickNameStr = new String(nikeNameStr.getBytes("GBK"),
						"ISO8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The too-short check runs first and the too-long check second. Only input that passes
			// both is returned.
			if (RegularCheckUtil.checkNickNameLittle(checkNickNameStr)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,
						getString(R.string.nikename_little_length), null);
			} else if (!RegularCheckUtil.checkNickNameMax(checkNickNameStr)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this,
						getString(R.string.nikename_max_length), null);
			} else {
				Intent intent = new Intent();
				// The caller receives the trimmed original text, not the byte-counted conversion.
				intent.putExtra("nikename", nikeNameStr);
				intent.setClass(this, SafetyMainActivity.class);
				setResult(10, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
}
