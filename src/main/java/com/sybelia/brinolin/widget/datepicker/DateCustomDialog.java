/*
 * A title-less dialog built in code holds a DatePicker set to the given date and a confirm button.
 * Confirm dismisses the dialog and reports the picker's current date to the optional listener. The
 * picker is protected so subclasses can read the selection.
 */
package com.sybelia.brinolin.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

/**
 * 日期选择框: 一个日期控件和一个确定按钮, 点确定时关闭并回调所选日期
 */
public class DateCustomDialog extends Dialog {

	/** 确定按钮的回调, monthOfYear 从 0 开始 */
	public interface OnOnlyBtClickListener {
		void onOnlyBtClick(int year, int monthOfYear, int dayOfMonth);
	}

	protected DatePicker datePicker;

	/**
	 * @param monthOfYear
	 *            初始月份, 从 0 开始
	 */
	public DateCustomDialog(Context context, final OnOnlyBtClickListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		// No change listener is set: the date is read only when confirm is pressed.
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		layout.addView(datePicker);
		Button button = new Button(context);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// The month is passed on 0-based, as the picker reports it; callers add 1 for
					// display.
					listener.onOnlyBtClick(datePicker.getYear(), datePicker.getMonth(),
							datePicker.getDayOfMonth());
				}
			}
		});
		layout.addView(button);
		setContentView(layout);
	}
}
