/*
 * Extends the date dialog with a today default and formats the picker's current selection as a
 * compact yyyyMMdd or dashed yyyy-MM-dd string.
 */
package com.sybelia.brinolin.widget.datepicker;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * 查询用的日期选择框, 给出所选日期的 yyyyMMdd 和 yyyy-MM-dd 两种写法
 */
public class DatePickerDialogOfBank extends DateCustomDialog {

	/** 初始为今天 */
	public DatePickerDialogOfBank(Context context, OnOnlyBtClickListener listener) {
		// Each field comes from its own Calendar in the device's time zone. Calendar.MONTH is
		// 0-based, matching the picker.
		this(context, listener, Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public DatePickerDialogOfBank(Context context, OnOnlyBtClickListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}

	/** 所选日期, 如 20240105 */
	public String getDateStr() {
		// Adding 1 turns the 0-based month into a calendar month, and US locale keeps ASCII
		// digits; year 2024, month 0, day 5 gives "20240105".
		return String.format(Locale.US, "%04d%02d%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}

	/** 所选日期, 如 2024-01-05 */
	public String getDateSignStr() {
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}
}
