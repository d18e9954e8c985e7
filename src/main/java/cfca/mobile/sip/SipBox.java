package cfca.mobile.sip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.JniResult;
import com.lorvatix.mobile.sipcryptor.SipCryptor;
import com.lorvatix.mobile.sipcryptor.SipCryptorJni;
import com.lorvatix.mobile.sipkeyboard.SipKeyBoard;
import com.lorvatix.mobile.sipkeyboard.KeyboardListener;
import com.lorvatix.mobile.sipkeyboard.SipKeyboardView;
import com.lorvatix.mobile.sipkeyboard.EncryptResult;

public class SipBox extends EditText implements KeyboardListener {

	/**
	 * <p>
	 * Builds a {@code SipBox} object with an {@link Activity} context.
	 * </p>
	 * <p>
	 * This constructor will be invoked when creating a {@code SipBox} object
	 * programmatically, rather than declaring {@code SipBox} in an XML layout.
	 * The {@code activity} must not be {@code null}.
	 * </p>
	 */
	public SipBox(Activity activity) {
		// The view is built on the application context, so the Activity is kept separately for the
		// log path, system services, runOnUiThread and the keyboard.
		super(activity.getApplicationContext());
		this.activity = activity;

		// 日志句柄
		MLog.init(activity.getFilesDir().getAbsolutePath() + LOG_FILE_NAME,
				LOG_MAX_SIZE);

		// 设置密码框的输入类型为明文
		this.setInputType(InputType.TYPE_CLASS_TEXT);
		// 触摸监听器
		this.setOnTouchListener(new TouchListener());
		// 焦点监听器
		this.setOnFocusChangeListener(new FocusChangeListener());
		// 不允许长按系统会自动弹出软键盘
		this.setLongClickable(false);
		this.setClickable(false);
		initKeyboard();
	}

	/**
	 * <p>
	 * Builds a {@code SipBox} object with a {@link Context} and an
	 * {@link AttributeSet} object.
	 * </p>
	 * <p>
	 * This constructor will be invoked when creating a {@code SipBox} object by
	 * declaring it in an XML layout, with the {@code Context} and attributes
	 * passed by the XML file {@code SipBox} belongs to. The keyboard is only
	 * initialized when the {@code context} is an {@link Activity}.
	 * </p>
	 */
	public SipBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Setup runs only for an Activity context. Otherwise activity and keyboard stay null,
		// which is why every setter checks keyboard for null.
		if (context instanceof Activity) {
			// 得到调用此弹出框的Activity
			activity = (Activity) context;
			// 日志句柄
			MLog.init(activity.getFilesDir().getAbsolutePath() + LOG_FILE_NAME,
					LOG_MAX_SIZE);

			// 设置密码框的输入类型为明文
			this.setInputType(InputType.TYPE_CLASS_TEXT);
			// 触摸监听器
			this.setOnTouchListener(new TouchListener());
			// 焦点监听器
			this.setOnFocusChangeListener(new FocusChangeListener());

			// The attribute is read with a null namespace and defaults to 0 (COMPLETE_KEYBOARD).
			// It must be read before initKeyboard(), which builds the keyboard from keyBoardType.
			keyBoardType = attrs.getAttributeIntValue(null, KEYBOARD_TYPE_ATTR,
					0);
			initKeyboard();
		}
		// 不允许长按系统会自动弹出软键盘
		this.setLongClickable(false);
		this.setClickable(false);
	}

	/** 密码最小长度 */
	private int passwordMinLength = 6;
	/** 密码框支持密码的最大长度 */
	private int passwordMaxLength = 8;
	/** 输出值类型 */
	private int outputValueType = 1;
	/** 密码正则表达式 */
	private String passwordRegex = "[]";
	/** 键盘类型 */
	private int keyBoardType = 0;
	/** 按键动画 */
	private boolean keyAnimationEnabled = true;
	/** 明文可见 */
	private boolean sourceTextEnabled = true;

	/** 加密算法选择，默认是国密算法 */
	private int cipherType = Algorithm_SM2;
	/** 国密算法 */
	public static final int Algorithm_SM2 = 0;
	/** RSA算法 */
	public static final int Algorithm_RSA1024 = 1;

	public static final int NUMBER_KEYBOARD = 1;
	public static final int COMPLETE_KEYBOARD = 0;
	/** 键盘事件回调 */
	private CFCASipDelegator delegate;
	/** 密码键盘 */
	private SipKeyBoard keyboard;
	/** 密码框的外围activity */
	private Activity activity;
	/** 服务端传来的随机数 */
	private String serverRandom;
	/** 版本号 */
	private static final int version = 205003503;
	/** 逐字隐藏时间 默认1s后隐藏 */
	private static final int MASK_DELAY_MS = 1000;
	/** 逐字隐藏字符 */
	private static final String MASK_CHARACTER = "•";
	/** SipBox键盘类型属性字符串 */
	private static final String KEYBOARD_TYPE_ATTR = "KeyBoardType";
	/** 日志文件名称 */
	private static final String LOG_FILE_NAME = "/cfcalog.log";
	/** 日志文件大小限制 */
	private static final int LOG_MAX_SIZE = 100 * 1024;

	/** 处理隐藏的上一个字符 */
	private Runnable maskLastCharRunnable;

	{
		// A single Runnable instance is kept so that removeCallbacks can cancel a pending mask
		// before a new one is posted.
		maskLastCharRunnable = new Runnable() {
			@Override
			public void run() {
				maskLastCharacter();
			}
		};
	}

	/** 初始化键盘 */
	private void initKeyboard() {
		// If construction throws, the exception is only logged and keyboard may stay null.
		try {
			keyboard = new SipKeyBoard(activity, this, currentKeyboardType(),
					true);
			// 不使用随机键盘
			keyboard.randomEnabled = false;
			SipKeyboardView keyboardView = keyboard.keyboardView;
			keyboardView.randomEnabled = false;
			keyboardView.refreshKeys();
			// 开启按键动画
			keyboard.keyAnimationEnabled = true;
			// 开启按键声音
			keyboard.soundEnabled = true;
			// Sound effects are loaded up front so that key clicks can play.
			if (keyboard.activity != null) {
				((AudioManager) keyboard.activity
						.getSystemService(Context.AUDIO_SERVICE))
						.loadSoundEffects();
			}
			keyboard.setDisplayOption(false);
			keyboard.setCipherType(cipherType);
		} catch (CodeException e) {
			MLog.traceError("error in SipBox.intKeyboard(): CodeException:"
					+ e.getCode() + e.getMessage());
		}
	}

	/**
	 * 设置密码框的加密算法
	 *
	 * @param cipherType
	 *            加密算法选择，可选值是{@link #Algorithm_SM2}和
	 *            {@link #Algorithm_RSA1024}
	 **/
	public void setCipherType(int cipherType) {
		this.cipherType = cipherType;
		if (keyboard != null) {
			keyboard.setCipherType(cipherType);
		}
	}

	/** 获取加密算法 */
	public int getCipherType() {
		return cipherType;
	}

	/** 获取当前键盘类型 */
	private SipKeyBoard.SIPKeyboardType currentKeyboardType() {
		// Only 0 selects the full keyboard; any other value gives the number keyboard.
		return keyBoardType == COMPLETE_KEYBOARD ? SipKeyBoard.SIPKeyboardType.COMPLETE_KEYBOARD
				: SipKeyBoard.SIPKeyboardType.NUMBER_KEYBOARD;
	}

	/** 当前输出的类型 */
	public int getOutputValueType() {
		return outputValueType;
	}

	/** 当前输出的类型 */
	public int getOutPutValueType() {
		// Returns the same field as getOutputValueType().
		return outputValueType;
	}

	/**
	 * 设置获取密码输出的加密类型。
	 *
	 * @param outputValueType
	 *            输出类型
	 */
	public void setOutputValueType(int outputValueType) {
		if (keyboard != null) {
			keyboard.outputValueType = outputValueType;
		}
		this.outputValueType = outputValueType;
	}

	/** 获取密码框最小长度 */
	public int getPasswordMinLength() {
		return passwordMinLength;
	}

	/**
	 * 设置录入密码最小长度。可设置的最小长度没有限制， {@link SipBox#getValue()} 会对合法性进行判断。
	 * 默认最小长度是6
	 */
	public void setPasswordMinLength(int passwordMinLength) {
		if (keyboard != null) {
			keyboard.passwordMinLength = passwordMinLength;
		}
		this.passwordMinLength = passwordMinLength;
	}

	/** 获取密码框最大长度 */
	public int getPasswordMaxLength() {
		return passwordMaxLength;
	}

	/**
	 * 设置录入密码最大长度。可设置的最大长度没有限制。 默认最大长度是8
	 */
	public void setPasswordMaxLength(int passwordMaxLength) {
		this.passwordMaxLength = passwordMaxLength;
		// setFilters replaces every existing filter with this single length filter.
		this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				passwordMaxLength) });
	}

	/** 获取键盘类型 */
	public int getKeyBoardType() {
		return keyBoardType;
	}

	/** 设置键盘类型 数字|全键盘 */
	public void setKeyBoardType(int keyBoardType) {
		this.keyBoardType = keyBoardType;

		if (keyboard != null) {
			SipKeyBoard.SIPKeyboardType type = currentKeyboardType();
			try {
				// 类型变化时重新创建键盘视图
				if (keyboard.keyboardType != type) {
					Activity keyboardActivity = keyboard.activity;
					keyboard.keyboardView = SipKeyboardView.createKeyBoardView(
							keyboardActivity, keyboard, type);
					keyboard.keyboardType = type;
					keyboard.setDisplayOption(keyboard.displayOption);
				}
			} catch (CodeException e) {
				MLog.traceInfo("error in SipKeyboard.setKeyboardType() CodeException:"
						+ e.getCode() + ":" + e.getMessage());
			}
		}

	}

	/** 获取密码正则表达式 */
	public String getPasswordRegularExpression() {
		return passwordRegex;
	}

	/** 设置密码正则表达式 */
	public void setPasswordRegularExpression(String passwordRegularExpress) {
		if (keyboard != null) {
			try {
				// The regex goes to the native cryptor only when it is ready, and a null regex is
				// never sent. The local field is updated in every case below.
				if (keyboard.cryptorReady) {
					keyboard.passwordRegex = passwordRegularExpress;
					if (passwordRegularExpress != null) {
						JniResult result = SipCryptorJni.SetMatchReg(
								keyboard.cryptor.handle, passwordRegularExpress);
						if (result.getErrorCode() != 0) {
							throw new CodeException(result.getErrorCode(),
									"error in SipCryptor.SetMatchReg()");
						}
					}
				}
			} catch (CodeException e) {
				MLog.traceError("error in SipBox.setPasswordRegularExpression(): "
						+ "CodeException:" + e.getCode() + e.getMessage());
			}
		}
		passwordRegex = passwordRegularExpress;
	}

	/** 设置服务器端生成的随机数 */
	public void setRandomKey_S(String random_s) {
		this.serverRandom = random_s;

		// A null or empty value is stored but not passed to the cryptor.
		if (serverRandom != null && serverRandom.length() > 0) {
			if (keyboard != null) {
				try {
					if (keyboard.cryptorReady) {
						JniResult result = SipCryptorJni.SetServerRandom(
								keyboard.cryptor.handle, random_s);
						if (result.getErrorCode() != 0) {
							throw new CodeException(result.getErrorCode(),
									"error in SipCryptor.SetServerRandom()");
						}
					}
				} catch (CodeException e) {
					MLog.traceError("error in SipBox.setRandomKey_S(): "
							+ "CodeException:" + e.getCode() + e.getMessage());
				}
			}
		}
	}

	/**
	 * <p>
	 * Gets the version of cfcasip. The version is actually in a 9-digit format,
	 * rather than a floating number.
	 * </p>
	 * <p>
	 * We should format the return value by parsing the digits in the following
	 * steps:
	 * </p>
	 * <p>
	 * 1) Divide the return value by 1000000 and floor the quotient to the
	 * decimal point as the first part of our version number;
	 * </p>
	 * <p>
	 * 2) Compute the modulo of the return value by 1000000, and divide it by
	 * 1000. Floor the quotient as the second part of our version number;
	 * </p>
	 * <p>
	 * 3) Compute the modulo of the return value by 1000. The result will be the
	 * third part of our version number.
	 * </p>
	 * <p>
	 * Then combine these three parts together to get the readable version
	 * number.
	 * </p>
	 *
	 * @return the version number in a 9-digit format
	 */
	public static int getVersion() {
		// With the Javadoc steps, 205003503 splits into 205, 3503 / 1000 = 3 and 503.
		return version;

	}

	/** 获得键盘事件回调 */
	public CFCASipDelegator getSipDelegator() {
		return delegate;
	}

	/**
	 * 设置SipDelegator即键盘事件的回调接口
	 *
	 * @param sipDelegator
	 *            键盘事件的回调接口
	 */
	public void setSipDelegator(CFCASipDelegator sipDelegator) {
		this.delegate = sipDelegator;
	}

	/**
	 * Gets a value that indicates whether each typed character is shown in
	 * plain text for a moment before it is masked.
	 *
	 * @return true indicates showing the typed character for a moment
	 */
	public boolean getSourceTextSwitcher() {
		return sourceTextEnabled;
	}

	/**
	 * Sets whether each typed character is shown in plain text for a moment
	 * before it is masked. When false, only mask characters are shown.
	 *
	 * @param isEnable
	 *            true indicates showing the typed character for a moment
	 */
	public void setSourceTextSwitcher(boolean isEnable) {
		this.sourceTextEnabled = isEnable;
	}

	/**
	 * Gets a value that indicates whether we should enable animation in the
	 * keyboard.
	 *
	 * @return true indicates enabling animation in the keyboard
	 */
	public boolean getKeyAnimationSwitcher() {
		return keyAnimationEnabled;
	}

	/**
	 * Enables animation for the keyboard. Set true for the parameter to enable
	 * that function.
	 *
	 * @param keyAnimationSwitcher
	 *            true indicates to enable animation for the keyboard
	 */
	public void setKeyAnimationSwitcher(boolean keyAnimationSwitcher) {
		if (keyboard != null) {
			keyboard.keyAnimationEnabled = keyAnimationSwitcher;
		}
		this.keyAnimationEnabled = keyAnimationSwitcher;
	}

	/**
	 * 清空密码框中内容
	 */
	public void clearText() {

		// The native buffer and keyboard.inputLength are reset first. Then the displayed text is
		// cleared and any pending mask is cancelled, so it cannot run on the emptied text.
		try {
			if (keyboard != null) {
				if (keyboard.cryptorReady) {
					JniResult result = SipCryptorJni
							.ClearAllCharacters(keyboard.cryptor.handle);
					if (result.getErrorCode() != 0) {
						throw new CodeException(result.getErrorCode(),
								"error in SipCryptor.ClearAllCharacters()");
					}
				}
				keyboard.inputLength = 0;
			}
		} catch (CodeException e) {
			MLog.traceError("error in SipBox.clearText(): CodeException:"
					+ e.getCode() + e.getMessage());
			return;
		}

		Editable msText = getText();
		int len = getText().toString().length();
		if (msText.length() > 0) {
			msText.delete(0, len);
		}
		cursorHandler.removeCallbacks(maskLastCharRunnable);
	}

	/**
	 * Shows up the keyboard. Returns false if a keyboard is already showing,
	 * otherwise true.
	 *
	 * @return true if the keyboard was not showing before
	 * @throws CodeException
	 *             if the keyboard cannot be created
	 */
	private boolean showKeyBoard() throws CodeException {
		// Returns false without any side effects when the keyboard is already showing.
		if (keyboard != null && keyboard.keyboardView.isShowing()) {
			return false;
		}

		this.setCursorVisible(true);

		hideSecurityKeyBoard();

		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The system soft keyboard is hidden so it cannot appear together with the secure
			// keyboard.
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		}

		if (null == keyboard) {
			keyboard = new SipKeyBoard(activity, this, currentKeyboardType(),
					true);
			keyboard.randomEnabled = false;
			keyboard.keyboardView.randomEnabled = false;
			keyboard.keyboardView.refreshKeys();
			keyboard.setCipherType(cipherType);
		}

		// The keyboard is shown only when the view is attached to a window. If it is not, the
		// method still returns true.
		if (getRootView().getWindowToken() != null) {
			if (delegate != null) {
				delegate.beforeKeyboardShow(this,
						keyboard.keyboardView.getHeight());
			}
			View rootView = this.getRootView();
			if (keyboard.keyboardView != null
					&& !keyboard.keyboardView.isShowing()
					&& rootView.getRootView().getWindowToken() != null) {
				int[] location = new int[2];
				rootView.getRootView().getLocationOnScreen(location);
				// 根视图底部相对屏幕底部的偏移
				int offsetY = location[1]
						+ rootView.getRootView().getHeight()
						- keyboard.activity.getWindowManager()
								.getDefaultDisplay().getHeight();
				if (keyboard.randomEnabled) {
					keyboard.keyboardView.refreshKeys();
				}
				keyboard.keyboardView.showAtLocation(rootView.getRootView(),
						Gravity.BOTTOM, 0, offsetY);
			}
		}
		this.setCursorVisible(false);

		// The cursor stays hidden while the keyboard opens. After 500 ms a message with what = 1
		// goes to cursorHandler, which shows it again on the handler's thread.
		final SipBox box = this;
		// 创建新线程用于光标显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					Message message = new Message();
					message.what = 1;
					message.obj = box;
					cursorHandler.sendMessage(message);
				} catch (InterruptedException e) {
				}
			}
		}).start();

		return true;

	}

	/**
	 * This Handler is static and shared by all boxes, and msg.obj carries the target box. Built
	 * without a Looper, it binds to the thread that first initializes this class.
	 */
	static Handler cursorHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((SipBox) msg.obj).setCursorVisible(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The system input method is hidden whenever an input connection is created.
		InputConnection ips = super.onCreateInputConnection(outAttrs);
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
			}
		}
		return ips;
	}

	/** 隐藏安全键盘 */
	public void hideSecurityKeyBoard() {

		if (keyboard != null && keyboard.keyboardView.isShowing()) {
			keyboard.hideKeyboard();
		}

	}

	class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The input type is TYPE_NULL while the keyboard is opened, then restored to text. The
			// cursor is moved to the end. Returning true consumes the touch.
			setInputType(InputType.TYPE_NULL);
			if (v.isFocused()) {
				try {
					showKeyBoard();
				} catch (CodeException e) {
					MLog.traceError("error in SipBox.TouchListener.onTouch(): "
							+ "CodeException:" + e.getCode() + e.getMessage());
				}
			} else {
				// An unfocused box only requests focus here; FocusChangeListener then shows the
				// keyboard.
				v.requestFocus();
			}
			setInputType(InputType.TYPE_CLASS_TEXT);
			setSelection(getText().length());
			return true;
		}
	}

	class FocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				hideSecurityKeyBoard();
			} else {
				try {
					showKeyBoard();
				} catch (CodeException e) {
					MLog.traceError("error in SipBox.FocusChangeListener.onFocusChange(): CodeException:"
							+ e.getCode() + e.getMessage());
				}

			}
		}
	}

	/**
	 * Notifies the delegator that the done button was clicked
	 */
	public void clickDoneButton() {
		// Calls the delegate only when one is set, like onClickDone().
		if (delegate != null)
			delegate.afterClickDown(this);
	}

	/** 获取密码控件内密码的加密值 */
	public SipResult getValue() throws CodeException {
		EncryptResult encryptResult = null;
		SipResult result = null;
		if (null != keyboard) {
			if (keyboard.cryptorReady) {
				// The minimum is checked against keyboard.inputLength, not against the displayed
				// text.
				if (keyboard.passwordMinLength > keyboard.inputLength) {
					throw new CodeException(-1073676285,
							"input is shorter than minLength");
				}
				encryptResult = new EncryptResult();
				SipCryptor cryptor = keyboard.cryptor;
				int outputType = keyboard.outputValueType;
				JniResult valueResult = SipCryptorJni.GetEncryptedValue(
						cryptor.handle, outputType);
				if (valueResult.getErrorCode() != 0) {
					throw new CodeException(valueResult.getErrorCode(),
							"error in SipCryptor.getEncryptedValue()");
				}
				encryptResult.encryptedData = valueResult.getStringResult();
				JniResult randomResult = SipCryptorJni
						.GetEncryptedClientRandom(keyboard.cryptor.handle);
				if (randomResult.getErrorCode() != 0) {
					throw new CodeException(randomResult.getErrorCode(),
							"error in SipCryptor.getEncryptedClientRandom()");
				}
				encryptResult.encryptRandomNum = randomResult.getStringResult();
			}
			// A result is built whenever keyboard is non-null. When keyboard is null, null is
			// returned.
			result = new SipResult();
			if (encryptResult != null) {
				result.setEncryptPassword(encryptResult.encryptedData);
				result.setEncryptRandomNum(encryptResult.encryptRandomNum);
			}
		}

		return result;
	}

	/**
	 * Translates byte[] to String
	 *
	 * @param b the bytes to translate
	 * @return String
	 */
	public String bytesToString(byte[] b) {
		StringBuffer buffer = new StringBuffer("");
		for (byte aB : b) {
			// Each byte becomes the char of its unsigned value, so 0xE9 becomes U+00E9 and a
			// negative byte never gives a negative char.
			buffer.append((char) (aB & 0xff));
		}
		return buffer.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only when it closes the secure keyboard.
			if (keyboard != null && keyboard.keyboardView.isShowing()) {
				hideSecurityKeyBoard();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// DPAD center mirrors a touch: TYPE_NULL on key down, then the keyboard is shown and
			// text input restored on key up.
			setInputType(InputType.TYPE_NULL);
			setSelection(getText().length());
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			try {
				showKeyBoard();
			} catch (CodeException e) {
				MLog.traceError("error in SipBox.onKeyUp(): CodeException:"
						+ e.getCode() + e.getMessage());
			}
			setInputType(InputType.TYPE_CLASS_TEXT);
			setSelection(getText().length());
			break;
		}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A long press of Menu is consumed; other long presses pass through.
		if (event.isLongPress()) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_MENU)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClickDone() {
		if (delegate != null)
			delegate.afterClickDown(this);
	}

	@Override
	public boolean onInsertCharacters(final String text) {
		// The limit is checked against the displayed text. Returning false tells the keyboard the
		// character was not taken.
		if (getText().length() >= passwordMaxLength) {
			return false;
		}

		// 不明文显示
		if (!sourceTextEnabled) {
			// With plain text off, only the mask character ever reaches the Editable.
			insertText(MASK_CHARACTER);
		} else {
			// Order matters here: cancel the pending mask, mask the previous character now, insert
			// the new one, then schedule masking it after MASK_DELAY_MS.
			cursorHandler.removeCallbacks(maskLastCharRunnable);
			// 前一个字符转成dot
			maskLastCharacter();
			insertText(text);
			// 开始计时隐藏上一个字符
			cursorHandler.postDelayed(maskLastCharRunnable, MASK_DELAY_MS);
		}

		return true;
	}

	/** 隐藏最后一个字符,转为dot显示 */
	private void maskLastCharacter() {
		final Editable text = this.getText();
		// The character before the cursor is replaced on the UI thread, and the cursor is moved to
		// the end.
		if (text.length() > 0) {
			final SipBox box = this;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int index = box.getSelectionStart();
					if (index > 0) {
						text.replace(index - 1, index, MASK_CHARACTER);
					}
					box.setSelection(box.getText().length());
				}
			});
		}
	}

	/** 向密码框内插入字符 */
	private void insertText(final String txt) {
		SipBox sipBox = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Editable text = getText();
				int index = sipBox.getSelectionStart();
				// Inserts at the current cursor position on the UI thread.
				text.insert(index, txt);
			}
		});
	}

	@Override
	public boolean onDeleteCharacters() {
		final Editable text = this.getText();
		if (text.length() > 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Always removes the last character, whatever the cursor position. The caller
					// gets true only if there was text to delete.
					text.delete(text.length() - 1, text.length());
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void onKeyboardDismiss() {
		if (delegate != null)
			delegate.afterKeyboardHidden(this, keyboard.keyboardView.getHeight());
	}
}
