package com.sybelia.brinolin.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.sybelia.brinolin.dialog.ToastUtil;

/**
 * 输入框工具
 */
public class EditTextUtils {

	/**
	 * 限制输入长度: 汉字等非 ASCII 字符算两个, 超出的部分不输入并提示
	 */
	public static void setLengthMatcher(final Context context, EditText editText, final int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				int left = maxLength - length(dest, 0, dest.length()) + length(dest, dstart, dend);
				int i = start;
				while (i < end && length(source, i, i + 1) <= left) {
					left -= length(source, i, i + 1);
					i++;
				}
				if (i == end) {
					return null;
				}
				ToastUtil.getInstance().toastInCenter(context, "最多输入" + maxLength + "个字符(汉字算两个)");
				return source.subSequence(start, i);
			}
		} });
	}

	private static int length(CharSequence s, int start, int end) {
		int len = 0;
		for (int i = start; i < end; i++) {
			len += s.charAt(i) < 0x80 ? 1 : 2;
		}
		return len;
	}
}
