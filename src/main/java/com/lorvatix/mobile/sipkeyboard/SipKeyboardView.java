/*
 * Pops up an on-screen keyboard in a PopupWindow and forwards each key press to the owning
 * SipKeyBoard. createKeyBoardView builds the layout through BaseKeyboard, then binds this view as
 * the click listener of every child. onClick dispatches by view id: it edits input through the
 * keyboard's listener and, when encryption is on, mirrors each change into the native cryptor
 * handle. A shift state cycles lowercase, uppercase and symbols, relabelling letter keys and
 * swapping which key groups are visible. Digit keys can be relabelled in shuffled order on the UI
 * thread, and an enlarged popup key previews the touched character.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.JniResult;
import com.lorvatix.mobile.sipcryptor.SipCryptorJni;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SipKeyboardView extends PopupWindow implements android.view.View.OnClickListener {
	private Activity activity;
	ImageButton deleteButton;
	ImageButton shiftButton;
	Button actionButton;
	private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
	List<KeyButton> digitKeys = new ArrayList<KeyButton>();
	List<KeyButton> letterKeys = new ArrayList<KeyButton>();
	List<KeyButton> symbolKeys = new ArrayList<KeyButton>();
	private KeyButton popupKey = null;
	/**
	 * When true, randomizeDigits shuffles the digit labels; setRandomized writes it and relabels
	 * at once.
	 */
	public boolean randomized = false;
	/** 是否随机排列数字键，由 refreshKeys 生效 */
	public boolean randomEnabled = false;
	/**
	 * Cycles 0, 1, 2 in toggleShift: 0 is lowercase letters, 1 is uppercase letters, 2 shows the
	 * symbol keys in place of digits and letters.
	 */
	private int shiftState = 0;
	/**
	 * Set from the base keyboard's landscape flag; while true, applyTouchListener attaches no
	 * popup preview.
	 */
	boolean touchDisabled = false;
	private SipKeyBoard keyboard = null;

	public SipKeyboardView() {
	}

	private SipKeyboardView(int width, int height) {
		super(width, height);
	}

	private SipKeyboardView(Context context) {
		super(context);
	}

	private SipKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private SipKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private SipKeyboardView(View contentView) {
		super(contentView);
	}

	private SipKeyboardView(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	private SipKeyboardView(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public static SipKeyboardView createKeyBoardView(Activity activity, SipKeyBoard keyBoard,
			SipKeyBoard.SIPKeyboardType keyBoardType)
			throws CodeException {

		MLog.traceInfo(" SipKeyboardView.createKeyBoardView() called!");
		BaseKeyboard base = BaseKeyboard.createKeyboard(activity, keyBoardType);

		// The placeholder View is replaced by setContentView further down; only the width and
		// height taken from the base keyboard are kept from here.
		SipKeyboardView view = new SipKeyboardView(new View(activity), base.keyboardWidth, base.keyboardHeight);

		view.keyboard = keyBoard;
		view.activity = activity;
		// Must be assigned before any getDrawable or setPressImages call below, since those go
		// through base.keyHandler.
		base.keyHandler = view;
		base.keyboardLayout = new RelativeLayout(base.activity);

		// init background image
		View bgImage = new View(base.activity);
		// The background covers everything below the top bar, hence the height minus topBarHeight,
		// pinned bottom-left.
		LayoutParams bgLayoutParams = new LayoutParams(base.keyboardWidth, base.keyboardHeight - base.topBarHeight);
		bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bgImage.setBackgroundDrawable(base.keyHandler.getDrawable("backgroud_keyboard"));
		base.keyboardLayout.addView(bgImage, bgLayoutParams);

		base.addActionButtons();
		base.registerButtonImages();

		//top bar layout
		LayoutParams topBarLayoutParams = new LayoutParams(base.keyboardWidth, base.topBarHeight);
		topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout topBar = new RelativeLayout(base.activity);
		topBar.setBackgroundDrawable(base.keyHandler.getDrawable("backgroud_topBar"));
		base.keyboardLayout.addView(topBar, topBarLayoutParams);

		// cancel button
		LayoutParams cancelButtonLayoutParams = new LayoutParams(base.cancelButtonWidth, base.topBarHeight);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The right margin of one button width leaves a button-sized gap at the right edge of the
		// top bar.
		cancelButtonLayoutParams.setMargins(0, 0, base.cancelButtonWidth, 0);

		Button cancelButton = new Button(base.activity);
		// Id 102 is the cancel case in onClick, which hides the keyboard.
		cancelButton.setId(102);
		cancelButton.setBackgroundDrawable(base.keyHandler.getDrawable("image_key_cancel"));
		cancelButton.setOnClickListener(base.keyHandler);
		base.keyHandler.setPressImages(cancelButton, "image_key_cancel", "image_key_cancel_pressed");
		topBar.addView(cancelButton, cancelButtonLayoutParams);

		base.layoutKeys();

		view.setContentView(base.keyboardLayout);
		// Runs after setContentView so the whole finished tree, including the cancel button,
		// routes clicks to onClick.
		view.bindClickListeners(view.getContentView());
		// Any applyTouchListener call made before this line still sees the default false.
		view.setTouchDisabled(base.landscape);
		// keyHandler was set to this view above, so the new view is what is returned.
		return base.keyHandler;
	}

	private void setPopupKey(KeyButton popupKey) {
		this.popupKey = popupKey;
	}

	public List<KeyButton> getDigitKeys() {
		return digitKeys;
	}

	public List<KeyButton> getLetterKeys() {
		return letterKeys;
	}

	public List<KeyButton> getSymbolKeys() {
		return symbolKeys;
	}

	public Button getActionButton() {
		return actionButton;
	}

	public ImageButton getDeleteButton() {
		return deleteButton;
	}

	public ImageButton getShiftButton() {
		return shiftButton;
	}

	private boolean isTouchDisabled() {
		return touchDisabled;
	}

	private void setTouchDisabled(boolean touchDisabled) {
		this.touchDisabled = touchDisabled;
	}

	public void setActionButton(Button actionButton) {
		this.actionButton = actionButton;
	}

	public void setDeleteButton(ImageButton deleteButton) {
		this.deleteButton = deleteButton;
	}

	public void setShiftButton(ImageButton shiftButton) {
		this.shiftButton = shiftButton;
	}

	/**
	 * Loads each image name once and keeps it, so repeated lookups share one Drawable per name.
	 */
	Drawable getDrawable(String name) {
		if (drawableCache.get(name) == null) {
			drawableCache.put(name, createDrawable(name));
		}
		return drawableCache.get(name);
	}

	/**
	 * Creates the preview key lazily on first call and returns the same instance afterwards; the
	 * argument does not affect the result.
	 */
	final KeyButton getPopupKey(int resId) {

		if (popupKey == null) {

			popupKey = new KeyButton(activity);

			Bitmap bitmap = loadBitmap("backgroud_key_pop");

			bitmap.getWidth();
			bitmap.getHeight();

			popupKey.setImageDrawable(new BitmapDrawable(bitmap));

		}

		return popupKey;
	}

	private Drawable createDrawable(String name) {
		Drawable drawable = new BitmapDrawable(loadBitmap(name));
		return drawable;
	}

	static Bitmap loadBitmap(String name) {

		// Images are read as classpath resources at /picture/<name>.png, not from Android
		// resources.
		InputStream inputStream = BaseKeyboard.class.getResourceAsStream("/picture/" + name + ".png");
		Bitmap image = BitmapFactory.decodeStream(inputStream);

		try {
			inputStream.close();
		} catch (IOException e) {
			MLog.traceError("[KeyBoardFactory:readImageMap]IOException: " + e.getMessage());
		}


		return image;
	}

	final void playClickSound() {
		AudioManager mAudioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3f);
	}

	/**
	 * Swaps the background between the two named images on press and release, and plays the click
	 * sound on press, only while the keyboard's keyEffectsEnabled is set.
	 */
	public final void setPressImages(final View target, final String normalName, final String pressedName) {
		target.setOnTouchListener(new View.OnTouchListener() {
			public final boolean onTouch(View view, MotionEvent arg1) {
				boolean bool = keyboard.keyEffectsEnabled;
				if (bool)
					switch (arg1.getAction()) {
						case MotionEvent.ACTION_DOWN:
							playClickSound();

							target.setBackgroundDrawable(getDrawable(pressedName));
							break;
						case MotionEvent.ACTION_UP:

							target.setBackgroundDrawable(getDrawable(normalName));
							break;
						case MotionEvent.ACTION_CANCEL:

							target.setBackgroundDrawable(getDrawable(normalName));
							break;
						default:
							break;
					}

				// Returning false leaves the event unconsumed, so the button's click listener
				// still fires.
				return false;
			}
		});
	}

	final void applyTouchListener(KeyButton key) {
		if (!touchDisabled) {
			key.setOnTouchListener(keyTouchListener);
		}
	}

	/**
	 * Walks the view tree depth first and makes this view the click listener of every descendant,
	 * groups included, replacing any listener set before.
	 */
	private void bindClickListeners(View theView) {
		if (theView != null) {
			if (theView instanceof ViewGroup) {
				ViewGroup par = (ViewGroup) theView;

				int tot = par.getChildCount();
				for (int i = 0; i < tot; i++) {
					View cld = par.getChildAt(i);
					cld.setOnClickListener(this);
					bindClickListeners(cld);
				}
			}
		}
	}

	public final void onClick(View view) {
		try {
			switch (view.getId()) {
				// Id 100 deletes: the listener is asked first, and only if it accepts is the
				// cryptor updated and the length reduced, with the length kept at zero or above.
				case 100: {
					// delete
					SipKeyBoard keyboard = this.keyboard;
					if (keyboard.inputListener.onDeleteCharacters()) {
						if (keyboard.encryptEnabled) {
							JniResult result = SipCryptorJni.DeleteCharacter(keyboard.cryptor.handle);
							// A nonzero code throws to the catch below, so inputLength is left
							// unchanged when the native call fails.
							if (result.getErrorCode() != 0) {
								throw new CodeException(result.getErrorCode(), "error in SipCryptor.DeleteCharacter()");
							}
						}
						if (keyboard.inputLength > 0) {
							keyboard.inputLength--;
						}
					}
					break;
				}
				case 101: {
					// done
					SipKeyBoard keyboard = this.keyboard;
					if (keyboard.inputListener != null) {
						keyboard.inputListener.onClickDone();
					}
					break;
				}
				case 102:
					// cancel
					keyboard.hideKeyboard();
					break;
				case 106:
					// shift
					this.toggleShift();
					break;
				default:
					break;
			}

			// character keys
			if (991 <= view.getId() && view.getId() <= KeyCodes.symbolKeyEndId) {
				SipKeyBoard keyboard = this.keyboard;
				if (view instanceof KeyButton) {
					// The highlighted flag selects the case the key currently shows, so the
					// inserted text matches the label.
					String text = KeyCodes.keyToText(view.getId(), ((KeyButton) view).highlighted);
					if (keyboard.inputListener.onInsertCharacters(text)) {
						if (keyboard.encryptEnabled) {
							JniResult result = SipCryptorJni.InsertCharacter(keyboard.cryptor.handle, text);
							if (result.getErrorCode() != 0) {
								throw new CodeException(result.getErrorCode(), "error in SipCryptor.InsertCharacter()");
							}
						}
						// Reached only after the listener accepted the text and, when encryption
						// is on, the cryptor accepted it too.
						keyboard.inputLength++;
					}
				}
			}

		} catch (CodeException e) {
			MLog.traceInfo("error in SipKeyboardView.onClick() CodeException:" + e.getCode() + ":" + e.getMessage());
		}
	}

	private void toggleShift() {
		// Advances 0 to 1 to 2 and back to 0.
		this.shiftState = this.shiftState == 2 ? 0 : this.shiftState + 1;

		for (int i = 0; i < this.letterKeys.size(); i++) {
			KeyButton key = (KeyButton) this.letterKeys.get(i);
			// The character is read with the highlighted flag from before this press, before the
			// flag is updated below.
			char c = KeyCodes.keyToText(key.getId(), key.highlighted).charAt(0);
			if (this.shiftState == 1) {
				((KeyButton) this.letterKeys.get(i)).updateText((char) (c - ' ') + "");
			}
			if (this.shiftState == 0) {
				((KeyButton) this.letterKeys.get(i)).updateText(c + "");
			}

			// Only state 1 marks letters highlighted, so keyToText yields uppercase exactly while
			// uppercase labels are shown.
			key.highlighted = this.shiftState == 1;
		}

		updateKeyVisibility();
		updateShiftIcon();
	}

	/**
	 * State 2 shows symbols and hides digits and letters; any other state does the reverse.
	 * INVISIBLE keeps each key's layout space, so both groups can share positions.
	 */
	final void updateKeyVisibility() {
		int letterVisibility;

		int symbolVisibility;

		if (this.shiftState == 2) {
			letterVisibility = View.INVISIBLE;
			symbolVisibility = View.VISIBLE;
		} else {
			letterVisibility = View.VISIBLE;
			symbolVisibility = View.INVISIBLE;
		}

		int i = 0;
		for (i = 0; i < this.symbolKeys.size(); i++) {
			this.symbolKeys.get(i).setVisibility(symbolVisibility);
		}
		for (i = 0; i < this.digitKeys.size(); i++) {
			this.digitKeys.get(i).setVisibility(letterVisibility);
		}
		for (i = 0; i < this.letterKeys.size(); i++) {
			this.letterKeys.get(i).setVisibility(letterVisibility);
		}
	}

	private void updateShiftIcon() {
		// Icon names: 1 gives image_shift_fn, 2 gives image_shift_sy, 0 gives image_shift_fa.
		final String icon = this.shiftState == 1 ? "image_shift_fn" :
				this.shiftState == 2 ? "image_shift_sy" : "image_shift_fa";


		// The icon is scaled to 0.9 of the button's layout size.
		BaseKeyboard.setScaledImage(this.shiftButton, loadBitmap(icon), this.shiftButton.getLayoutParams().width, this.shiftButton.getLayoutParams().height, 0.9F);
	}

	/**
	 * Swaps each of the first ten positions with a random index from 0 to 9, in place, so the
	 * array needs at least ten entries.
	 */
	private static int[] shuffle(int[] values) {
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 10; i++) {
			int j = random.nextInt(10);
			int k = values[i];
			values[i] = values[j];
			values[j] = k;
		}
		return values;
	}

	private int[] createShuffledDigits() {
		int[] digits = new int[10];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = i;
		}
		if (randomized) {
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < 10; i++) {
				int j = random.nextInt(10);
				int k = digits[i];
				digits[i] = digits[j];
				digits[j] = k;
			}
		}
		return digits;
	}

	/**
	 * Builds 0 to 9, shuffles the labels in place only when randomized is set, then relabels the
	 * keys in order, so unshuffled keys read 0 to 9.
	 */
	public final void randomizeDigits() {
		final int[] digits = new int[10];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = i;
		}

		if (randomized) {
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < 10; i++) {
				int j = random.nextInt(10);
				int k = digits[i];
				digits[i] = digits[j];
				digits[j] = k;
			}
		}
		// Labels are changed on the UI thread, so this can be called from any thread; the final
		// array is captured by the Runnable.
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				// Reads digits by key index, so at most ten digit keys are expected.
				for (int i = 0; i < digitKeys.size(); i++) {
					digitKeys.get(i).updateText(digits[i] + "");
				}

			}
		});
	}

	private boolean isRandomized() {
		return randomized;
	}

	public final void setRandomized(boolean randomized) {
		this.randomized = randomized;
		randomizeDigits();
	}

	/**
	 * Relabels the digit keys by randomEnabled.
	 */
	public final void refreshKeys() {
		// Applies randomEnabled through setRandomized, which relabels immediately.
		setRandomized(randomEnabled);
	}

	public final void dismiss() {
		super.dismiss();
	}

	View.OnTouchListener keyTouchListener = new View.OnTouchListener() {
		public final boolean onTouch(final View view, MotionEvent motionEvent) {
			// The preview shows only after getPopupKey has created the key and while key effects
			// are enabled.
			boolean bool = popupKey != null && keyboard.keyEffectsEnabled;
			if (bool)
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					playClickSound();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(popupKey.getWidth(), popupKey.getHeight());
					layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
					// keys at the right edge
					if (view.getId() == 1000 || view.getId() == 1010 ||
							view.getId() == 1036 ||
							view.getId() == 1045) {
						// Rule 11 is ALIGN_PARENT_RIGHT, keeping the preview of a right-edge key
						// inside the keyboard.
						layoutParams.addRule(11);
						layoutParams.setMargins(0, 0, 0, 0);
					// keys at the left edge
					} else if ((view.getId() == 991) || (view.getId() == 1001) || (view.getId() == 1011) ||
							(view.getId() == 1027) ||
							(view.getId() == 1037)) {
						// Rule 9 is ALIGN_PARENT_LEFT, for keys on the left edge.
						layoutParams.addRule(9);
						layoutParams.setMargins(0, 0, 0, 0);
					} else {
						// Rule 5 is ALIGN_LEFT; the margins centre the wider preview over the key,
						// e.g. a 120-wide preview over an 80-wide key gets margins -20 and 20.
						layoutParams.addRule(5, view.getId());
						layoutParams.setMargins(-(popupKey.getWidth() - view.getWidth()) / 2, 0, (popupKey.getWidth() - view.getWidth()) / 2, 0);
					}

					popupKey.setLayoutParams(layoutParams);
					popupKey.setVisibility(View.VISIBLE);
					popupKey.updateText(KeyCodes.keyToText(view.getId(), ((KeyButton) view).highlighted));
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					popupKey.setVisibility(View.INVISIBLE);
				} else if ((motionEvent.getAction() == MotionEvent.ACTION_MOVE && (motionEvent.getX() > view.getWidth()
						|| motionEvent.getY() > view.getHeight() || motionEvent.getX() < 0f || motionEvent.getY() < 0f))) {
					popupKey.setVisibility(View.INVISIBLE);
				}

			// Returning false lets the click still reach onClick, which does the actual input.
			return false;
		}
	};
}
