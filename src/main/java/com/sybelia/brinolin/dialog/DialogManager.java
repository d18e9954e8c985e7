package com.sybelia.brinolin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.brinolin.http.HttpManager;

/**
 * 对话框管理: 提示框(一个或两个按钮)和等待框, 界面都在代码里生成.
 * 提示框的确定按钮 id 为 R.id.btn_confirm, 点击后关闭提示框再调用传入的监听.
 */
public class DialogManager {
	private static DialogManager instance;

	/** 当前的提示框 */
	private Dialog messageDialog;
	/** 当前的等待框 */
	private Dialog progressDialog;
	/** 等待框的关闭按钮 */
	private Button closeBtn;

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * 一个按钮(确定)的提示框
	 * 
	 * @param listener
	 *            点确定时调用, 可为 null
	 */
	public void showMessageDialogWithSingleButton(Context context, String message,
			View.OnClickListener listener) {
		showMessageDialog(context, message, listener, false);
	}

	/**
	 * 两个按钮(确定, 取消)的提示框, 取消只关闭
	 * 
	 * @param listener
	 *            点确定时调用, 可为 null
	 */
	public void showMessageDialogWithDoubleButton(Context context, String message,
			View.OnClickListener listener) {
		showMessageDialog(context, message, listener, true);
	}

	private void showMessageDialog(Context context, String message,
			final View.OnClickListener listener, boolean withCancel) {
		if (isFinishing(context)) {
			return;
		}
		dismiss(messageDialog);
		final Dialog dialog = newDialog(context);
		int pad = dp(context, 16);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setMinimumWidth(dp(context, 260));

		TextView text = new TextView(context);
		text.setText(message);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad, 0, pad);
		layout.addView(text);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button confirm = new Button(context);
		confirm.setId(R.id.btn_confirm);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(dialog);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (withCancel) {
			Button cancel = new Button(context);
			cancel.setText("取消");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss(dialog);
				}
			});
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(buttons);

		dialog.setContentView(layout);
		dialog.setCancelable(withCancel);
		messageDialog = dialog;
		dialog.show();
	}

	/**
	 * 显示等待框; 它的关闭按钮关闭等待框并中断进行中的请求
	 */
	public void showProgressDialog(Context context) {
		if (isFinishing(context)) {
			return;
		}
		dismiss(progressDialog);
		final Dialog dialog = newDialog(context);
		int pad = dp(context, 16);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中,请稍候...");
		text.setPadding(pad, 0, pad, 0);
		layout.addView(text);
		closeBtn = new Button(context);
		closeBtn.setText("×");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(dialog);
				HttpManager.breakRequests();
			}
		});
		layout.addView(closeBtn);

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		progressDialog = dialog;
		dialog.show();
	}

	/**
	 * 隐藏当前等待框的关闭按钮(不可中断的请求)
	 */
	public void goneCloseBtn() {
		if (closeBtn != null) {
			closeBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭等待框
	 */
	public void dissMissProgressDialog() {
		dismiss(progressDialog);
		progressDialog = null;
	}

	/**
	 * 关闭本类显示的对话框(提示框和等待框)
	 */
	public void dissMissCustomDialog() {
		dismiss(messageDialog);
		messageDialog = null;
		dissMissProgressDialog();
	}

	private static Dialog newDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 所在界面已销毁
			}
		}
	}

	private static boolean isFinishing(Context context) {
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	private static int dp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
