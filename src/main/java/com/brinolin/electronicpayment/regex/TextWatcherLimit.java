/*
 * Keeps a text field within a weighted length: onTextChanged records where the latest edit started
 * and how many characters it inserted, and afterTextChanged trims only those characters. The
 * fields are protected so subclasses reuse the same record.
 */
package com.brinolin.electronicpayment.regex;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框的长度：超过maxLength（中文等非ASCII字符按2计，例如60即60位英文或30位中文）时，删去本次输入中超出的字符
 */
public class TextWatcherLimit implements TextWatcher {
	protected EditText editText;
	protected int maxLength;
	/** 本次输入的起始位置和字符数 */
	protected int editStart;
	protected int editCount;

	public TextWatcherLimit(Context context, EditText editText, int maxLength) {
		this.editText = editText;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		editStart = start;
		editCount = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int excess = RegexpUtils.lengthOf(s) - maxLength;
		// Nothing to trim when within the limit or when the change inserted nothing, which also
		// ends the call triggered by s.delete below.
		if (excess <= 0 || editCount <= 0) {
			return;
		}
		// 从本次输入的末尾往前删去超出的部分；删除会再次回调本方法，此时editCount为0
		int end = editStart + editCount;
		int start = end;
		// Walks back from the end of the insertion; e.g. limit 60, text weighing 58, paste "ab中"
		// (weight 4): excess 2, removing "中" brings it to 0, so only "中" is deleted.
		while (start > editStart && excess > 0) {
			start--;
			excess -= s.charAt(start) > 0x7f ? 2 : 1;
		}
		editCount = 0;
		s.delete(start, end);
		// Cursor goes where the deleted characters began.
		editText.setSelection(start);
	}
}
