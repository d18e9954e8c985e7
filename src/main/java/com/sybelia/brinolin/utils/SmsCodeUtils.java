/*
 * A single shared instance wires an SMS-code button: each accepted click disables it, starts a
 * 60-second countdown on the label, then calls the caller's listener. When the countdown ends, the
 * label changes to "重新发送" and the button works again.
 */
package com.sybelia.brinolin.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

/**
 * 短信验证码按钮: 点击后发送并倒数 60 秒, 倒数时按钮不可用
 */
public class SmsCodeUtils {
	/**
	 * Countdown length in milliseconds, 60 seconds. The label divides the remaining time by 1000
	 * with integer division, so 4500 ms left shows 4.
	 */
	private static final long COUNT_DOWN = 60000;
	private static SmsCodeUtils instance;

	public static synchronized SmsCodeUtils getInstance() {
		if (instance == null) {
			instance = new SmsCodeUtils();
		}
		return instance;
	}

	/**
	 * @param listener
	 *            发送验证码(按钮可用时的点击)
	 */
	public void addSmsCodeListner(final Button button, final View.OnClickListener listener) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!button.isEnabled()) {
					return;
				}
				// The button is disabled before the timer starts, so further taps during the
				// countdown return at the guard above.
				button.setEnabled(false);
				new CountDownTimer(COUNT_DOWN, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						button.setText(millisUntilFinished / 1000 + "秒后重发");
					}

					@Override
					public void onFinish() {
						button.setText("重新发送");
						button.setEnabled(true);
					}
				}.start();
				// The listener is optional and runs after the countdown has started.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
