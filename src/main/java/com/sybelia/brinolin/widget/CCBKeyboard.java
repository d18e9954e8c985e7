/*
 * Builds a numeric keypad in code and adds it to the bottom of a layout found by id. It shows in
 * place of the system input method whenever the bound field gains focus or is clicked. Keys edit
 * the field's Editable directly and stop at maxLength. "完成" hides the keypad and calls the
 * delegate. The constructor resolves the parent, and setUITextField binds the field. show() does
 * nothing until both are set. A shared tag lets instances in one layout hide each other's keypads.
 */
package com.sybelia.brinolin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 钱包的密码键盘.
 * <p>
 * 代替系统输入法: 密码框获得焦点或被点击时, 在界面给定的布局底部显示数字键盘, 按键直接写进密码框
 * (密码框以圆点显示), 界面从密码框读取输入的密码. 同一布局里有几个键盘时, 只显示当前的一个.
 */
public class CCBKeyboard {
	/** 键盘视图的 tag, 用来在布局里找到其他键盘 */
	private static final String KEYBOARD_TAG = "CCBKeyboard";

	/** 键盘的回调: 按下"完成"时调用 */
	public interface CCBKeyboardDelegate {
		void doClick();
	}

	private final Activity activity;
	/** 显示键盘的布局 */
	private ViewGroup parent;
	private EditText textField;
	private int maxLength;
	private boolean highlight;
	private LinearLayout keyboardView;
	private CCBKeyboardDelegate delegate;

	/**
	 * @param layoutId
	 *            显示键盘的布局
	 */
	public CCBKeyboard(Activity activity, int layoutId) {
		this.activity = activity;
		View layout = activity.findViewById(layoutId);
		// A scroll view holds one child, so the keypad goes into that child. If the id finds no
		// ViewGroup, parent stays null and show() never displays anything.
		if ((layout instanceof ScrollView || layout instanceof HorizontalScrollView)
				&& ((ViewGroup) layout).getChildCount() > 0) {
			layout = ((ViewGroup) layout).getChildAt(0);
		}
		if (layout instanceof ViewGroup) {
			parent = (ViewGroup) layout;
		}
	}

	/**
	 * 绑定密码框
	 * 
	 * @param maxLength
	 *            最多输入的位数
	 * @param highlight
	 *            键盘显示时把密码框高亮(selected)
	 */
	public void setUITextField(EditText editText, int maxLength, boolean highlight) {
		this.textField = editText;
		this.maxLength = maxLength;
		this.highlight = highlight;
		// This keeps the system keyboard from opening on focus; show() also hides it explicitly.
		editText.setShowSoftInputOnFocus(false);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					show();
				} else {
					restore();
				}
			}
		});
		// A click is needed as well, because a field that keeps focus after restore() gets no new
		// focus change.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
	}

	/**
	 * 显示键盘
	 */
	private void show() {
		if (parent == null || textField == null) {
			return;
		}
		// The keypad is created lazily once and reused on every later show.
		if (keyboardView == null) {
			keyboardView = createKeyboard(activity);
		}
		// Keypads of other instances in the same parent are found by tag and hidden, so only this
		// one is visible.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child != keyboardView && KEYBOARD_TAG.equals(child.getTag())) {
				child.setVisibility(View.GONE);
			}
		}
		// The keypad is added only the first time; later calls only toggle its visibility.
		if (keyboardView.getParent() == null) {
			parent.addView(keyboardView, layoutParams());
		}
		keyboardView.setVisibility(View.VISIBLE);
		textField.setSelected(highlight);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
		}
	}

	/**
	 * 收起键盘
	 */
	public void restore() {
		if (keyboardView != null) {
			keyboardView.setVisibility(View.GONE);
		}
		if (textField != null) {
			textField.setSelected(false);
		}
	}

	public CCBKeyboardDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(CCBKeyboardDelegate delegate) {
		this.delegate = delegate;
	}

	/** 键盘放在布局底部 */
	private ViewGroup.LayoutParams layoutParams() {
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Params match the parent's type. RelativeLayout and FrameLayout pin the keypad to the
		// bottom, while a LinearLayout simply gets it appended after its current children.
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			return lp;
		}
		if (parent instanceof FrameLayout) {
			return new FrameLayout.LayoutParams(w, h, Gravity.BOTTOM);
		}
		if (parent instanceof LinearLayout) {
			return new LinearLayout.LayoutParams(w, h);
		}
		return new ViewGroup.LayoutParams(w, h);
	}

	/** 生成键盘: 完成键一行, 数字 1-9, 清空, 0, 删除 */
	private LinearLayout createKeyboard(Context context) {
		LinearLayout keyboard = new LinearLayout(context);
		keyboard.setOrientation(LinearLayout.VERTICAL);
		keyboard.setBackgroundColor(Color.DKGRAY);
		keyboard.setTag(KEYBOARD_TAG);
		// Being clickable, the keypad consumes taps on its background instead of passing them to
		// views behind it.
		keyboard.setClickable(true);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.RIGHT);
		top.addView(key(context, "完成"));
		keyboard.addView(top);

		// The twelve labels fill four rows of three in reading order at index row * 3 + col; for
		// example, row 3, col 1 gives index 10, "0".
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "清空", "0", "删除" };
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				line.addView(key(context, keys[row * 3 + col]),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			keyboard.addView(line);
		}
		return keyboard;
	}

	private Button key(Context context, final String label) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKey(label);
			}
		});
		return button;
	}

	/** 按键写入密码框 */
	private void onKey(String label) {
		// textField is non-null here because keys exist only after show(), which requires a bound
		// field.
		Editable text = textField.getText();
		if ("完成".equals(label)) {
			restore();
			if (delegate != null) {
				delegate.doClick();
			}
		} else if ("清空".equals(label)) {
			text.clear();
		} else if ("删除".equals(label)) {
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
		} else if (text.length() < maxLength) {
			text.append(label);
		}
		// Every key, including clear and delete, leaves the caret at the end of the text.
		textField.setSelection(text.length());
	}
}
