package com.lorvatix.mobile.sipkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import cfca.mobile.sip.SipBox;

/**
 * Types into a SipBox as a user does: a touch on the box shows its keyboard, then each key is
 * pressed (digits and lower-case letters, the keys that show without shift).
 */
public final class SipTyping {

	public static void type(SipBox box, String text) throws Exception {
		long now = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Field f = SipBox.class.getDeclaredField("keyboard");
		f.setAccessible(true);
		SipKeyBoard keyboard = (SipKeyBoard) f.get(box);
		for (char c : text.toCharArray()) {
			View key = key(keyboard.keyboardView.getContentView(), String.valueOf(c));
			if (key == null) {
				throw new AssertionError("no key " + c + " on the keyboard");
			}
			key.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View key(View v, String c) {
		if (v instanceof KeyButton && v.getVisibility() == View.VISIBLE
				&& c.equals(KeyCodes.keyToText(v.getId(), ((KeyButton) v).highlighted))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = key(g.getChildAt(i), c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
