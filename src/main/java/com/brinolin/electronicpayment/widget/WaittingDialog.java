/*
 * Builds a waiting dialog entirely in code: a spinning ProgressBar and a message in a horizontal
 * row on a translucent black background. A touch outside does not dismiss it. The Context given at
 * construction is kept so callers can ask which Activity shows the dialog.
 */
package com.brinolin.electronicpayment.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求等待框：转圈和提示文字，界面在代码中生成
 */
public class WaittingDialog extends Dialog {
	/** 创建时所在的Activity */
	private Context context;
	private TextView messageView;

	public WaittingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.context = context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 16 dp to pixels; at density 2.0 this gives 32 px of padding.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		messageView = new TextView(context);
		messageView.setTextColor(0xFFFFFFFF);
		// Left padding only, so the text sits apart from the spinner.
		messageView.setPadding(padding, 0, 0, 0);
		messageView.setText(message);
		layout.addView(messageView);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 等待框所在的Activity（创建时传入的Context）
	 */
	public Context getCurrentContent() {
		return context;
	}
}
