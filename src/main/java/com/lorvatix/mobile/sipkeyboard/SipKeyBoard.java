/*
 * Bundles what one secure on-screen keyboard needs. The constructor stores the host activity, the
 * listener and the keyboard type, creates a cryptor when encryption is requested, then builds the
 * keyboard view and wires its dismiss callback. The view, cryptor and length counter are public
 * fields that other classes in the package read and write, so this object is the shared state for
 * one input session.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.SipCryptor;

/**
 * 安全键盘：持有键盘视图、输入监听、密码器及密码框的设置。
 * SipKeyboardView 把按键交给 inputListener，接受后再写入密码器并计数 inputLength。
 */
public final class SipKeyBoard {

	/** 键盘类型 */
	public enum SIPKeyboardType {
		/** 全键盘：数字、字母、符号 */
		COMPLETE_KEYBOARD,
		/** 数字键盘 */
		NUMBER_KEYBOARD
	}

	/** 键盘所在的Activity */
	public Activity activity;
	/** 键盘视图 */
	public SipKeyboardView keyboardView;
	/** 当前键盘类型 */
	public SIPKeyboardType keyboardType;
	/** 输入监听（密码框） */
	KeyboardListener inputListener;
	/** 是否把输入写入密码器 */
	boolean encryptEnabled;
	/** 密码器 */
	public SipCryptor cryptor;
	/** 密码器是否可用 */
	public boolean cryptorReady = false;
	/** 已输入字符数 */
	public int inputLength = 0;
	/** 密码最小长度 */
	public int passwordMinLength = 6;
	/** 输出值类型 */
	public int outputValueType = 1;
	/** 密码正则表达式 */
	public String passwordRegex;
	/** 是否随机排列数字键 */
	public boolean randomEnabled = false;
	/** 按键动画 */
	public boolean keyAnimationEnabled = true;
	/** 按键声音 */
	public boolean soundEnabled = true;
	/** 按键按下时换图并发声 */
	boolean keyEffectsEnabled = true;
	/** 点击键盘以外时是否收起键盘 */
	public boolean displayOption = false;
	/** 加密算法 */
	private int cipherType = 0;

	/**
	 * @param activity
	 *            键盘所在的Activity
	 * @param listener
	 *            输入监听
	 * @param keyboardType
	 *            键盘类型
	 * @param encryptEnabled
	 *            是否创建密码器并写入输入
	 */
	public SipKeyBoard(Activity activity, KeyboardListener listener,
			SIPKeyboardType keyboardType, boolean encryptEnabled)
			throws CodeException {
		MLog.traceInfo(" SipKeyBoard() called!");
		this.activity = activity;
		this.inputListener = listener;
		this.keyboardType = keyboardType;
		this.encryptEnabled = encryptEnabled;
		// When encryption is off, cryptor stays null and cryptorReady stays false, so readers must
		// check cryptorReady before using cryptor.
		if (encryptEnabled) {
			cryptor = new SipCryptor();
			cryptorReady = true;
		}
		// Every field above is assigned before this object is handed to createKeyBoardView.
		// setDisplayOption must come after it because it dereferences keyboardView.
		keyboardView = SipKeyboardView.createKeyBoardView(activity, this,
				keyboardType);
		setDisplayOption(displayOption);
	}

	/**
	 * 设置点击键盘以外时是否收起键盘，并让键盘视图收起时通知输入监听。
	 * 换了键盘视图后须再调用一次。
	 */
	public void setDisplayOption(boolean displayOption) {
		this.displayOption = displayOption;
		keyboardView.setOutsideTouchable(displayOption);
		keyboardView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The listener field is read when the dismiss happens, not when the callback is
				// registered, so a listener set to null later is skipped.
				if (inputListener != null) {
					inputListener.onKeyboardDismiss();
				}
			}
		});
	}

	/** 设置加密算法 */
	public void setCipherType(int cipherType) {
		this.cipherType = cipherType;
	}

	/** 获取加密算法 */
	public int getCipherType() {
		return cipherType;
	}

	/** 收起键盘 */
	public void hideKeyboard() {
		// Guards against a view that was never created and against dismissing a popup that is not
		// showing.
		if (keyboardView != null && keyboardView.isShowing()) {
			keyboardView.dismiss();
		}
	}
}
