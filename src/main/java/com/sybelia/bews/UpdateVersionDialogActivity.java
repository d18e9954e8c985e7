/*
 * Dialog-style screen that shows the update text passed in the "description" extra and reports the
 * user's choice to StartActivity. Confirm sets result code 100 before finishing. Cancel finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.sybelia.bews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

// 版本信息更新窗口
public class UpdateVersionDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvHint;
	private TextView tvCancle;
	private TextView tvConfirm;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature because Android rejects window features
		// requested once the content is set.
		setContentView(R.layout.bew_update_version);

		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {

		tvHint = (TextView) findViewById(R.id.tvHint);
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
		intent = getIntent();
		tvHint.setText(intent.getStringExtra("description"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancle:
			finish();
			break;
		case R.id.tvConfirm:
			// 确认更新，StartActivity 以 100 判断
			setResult(100);
			finish();
			break;
		}
	}
}
