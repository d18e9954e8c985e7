package cfca.mobile.sip;

/**
 * 密码键盘事件回调，由承载 {@link SipBox} 的界面实现，用于在键盘弹出前后移动界面
 */
public interface CFCASipDelegator {

	/**
	 * 键盘弹出之前调用
	 *
	 * @param sipBox
	 *            弹出键盘的密码框
	 * @param keyboardHeight
	 *            键盘高度（像素）
	 */
	void beforeKeyboardShow(SipBox sipBox, int keyboardHeight);

	/**
	 * 键盘收起之后调用
	 *
	 * @param sipBox
	 *            收起键盘的密码框
	 * @param keyboardHeight
	 *            键盘高度（像素）
	 */
	void afterKeyboardHidden(SipBox sipBox, int keyboardHeight);

	/**
	 * 点击键盘上的【完成】键时调用
	 *
	 * @param sipBox
	 *            当前密码框
	 */
	void afterClickDown(SipBox sipBox);
}
