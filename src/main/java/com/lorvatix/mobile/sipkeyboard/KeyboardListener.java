package com.lorvatix.mobile.sipkeyboard;

/**
 * 键盘输入监听，由密码框实现。SipKeyboardView 在按键时回调它，返回 false 表示不接受此次输入，
 * 此时密码器和输入长度都不变。
 */
public interface KeyboardListener {

	/** 插入一个字符，返回是否接受 */
	boolean onInsertCharacters(String text);

	/** 删除最后一个字符，返回是否删除了字符 */
	boolean onDeleteCharacters();

	/** 点击【完成】键 */
	void onClickDone();

	/** 键盘已收起 */
	void onKeyboardDismiss();
}
