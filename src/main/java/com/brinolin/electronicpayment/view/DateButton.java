/*
 * Displayed text is what the picker starts from: showDatePicker parses the shown YYYY/MM/DD,
 * falling back to the held DateTime and then to today, and the picker callback writes both the
 * text and the held date. setDate updates both as well, but a null date leaves the old text on the
 * button.
 */
package com.brinolin.electronicpayment.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.brinolin.electronicpayment.datetime.DateTime;

import java.util.Calendar;

/**
 * 日期按钮：持有并以 YYYY/MM/DD 显示一个日期，点击时弹出日期选择框，选中的日期写回按钮。
 * 查询界面从按钮文字读取日期；调用方可用 setOnClickListener 换成自己的选择框。
 */
public class DateButton extends Button {
	private static final String FORMAT = "YYYY/MM/DD";
	/** 按钮持有的日期 */
	private DateTime date;

	public DateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Button keeps a single click listener, so a caller's setOnClickListener replaces this
		// one.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
	}

	/**
	 * 设置并显示日期
	 */
	public void setDate(DateTime date) {
		this.date = date;
		if (date != null) {
			setText(date.format(FORMAT));
		}
	}

	/**
	 * 以按钮显示的日期（无法解析时用持有的日期，再不行用今天）为初值弹出日期选择框
	 */
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String[] ymd = getText().toString().split("/");
		// Falls back only when the text does not split into three parts; e.g. an empty text splits
		// to one part.
		if (ymd.length != 3 && date != null) {
			ymd = date.format(FORMAT).split("/");
		}
		if (ymd.length == 3) {
			try {
				year = Integer.parseInt(ymd[0].trim());
				// DatePickerDialog months are zero-based.
				month = Integer.parseInt(ymd[1].trim()) - 1;
				day = Integer.parseInt(ymd[2].trim());
			} catch (NumberFormatException e) {
				// 保留今天
			}
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// Month turned back to 1-based and zero-padded, so the text parses with FORMAT and
				// looks the same as what setDate shows.
				String text = String.format("%04d/%02d/%02d", y, m + 1, d);
				date = new DateTime(text, FORMAT);
				setText(text);
			}
		}, year, month, day).show();
	}
}
