/*
 * Replaces the parent's length trimming with a whole-text check: after each insertion the text
 * must fit in maxLength plain characters and match the amount pattern, otherwise the characters
 * just inserted, recorded by the parent's onTextChanged, are removed and the cursor put where they
 * began.
 */
package com.brinolin.electronicpayment.regex;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

/**
 * 限额输入框的输入限制：只能输入数字和一个小数点，小数点前最多11位、后最多2位，总长不超过maxLength（如14）。
 * 不符合时撤销本次输入的字符
 */
public class DayQuotaTextWatcherLimit extends TextWatcherLimit {

	public DayQuotaTextWatcherLimit(Context context, EditText editText, int maxLength) {
		super(context, editText, maxLength);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// editCount > 0 skips deletions and the re-entrant call; e.g. typing "." into "12.3" gives
		// "12.3.", which fails the pattern and is removed.
		if (editCount > 0 && (text.length() > maxLength || !text.matches("^\\d{0,11}(\\.\\d{0,2})?$"))) {
			int start = editStart;
			int end = editStart + editCount;
			// 删除会再次回调本方法，此时editCount为0
			editCount = 0;
			s.delete(start, end);
			editText.setSelection(start);
		}
	}
}
