/*
 * Drives a countdown on a button: it shows the seconds left and blocks clicks until the timer
 * ends, then restores the button with a retry label. count binds the button and starts the timer,
 * and the tick and finish callbacks then update it.
 */
package com.brinolin.electronicpayment.globle;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.brinolin.electronicpayment.R;

public class TimeCount extends CountDownTimer {

	private long time; // 毫秒

	/** 当前剩余总秒数 */
	private long countTime;

	/** view控件 */
	private Button mClickView = null;

	/**
	 * 构造函数
	 * 
	 * @param millisInFuture
	 *            倒计时的总时间，以毫秒为单位
	 * @param countDownInterval
	 *            间隔时间，以毫秒为单位
	 */
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.time = millisInFuture;
		// Whole seconds, truncated, so 60500 ms gives 60.
		countTime = millisInFuture / 1000;
	}

	public void setView(View v) {
		mClickView = (Button) v;

	}

	@Override
	public void onFinish() {// 计时完毕时触发
		if (mClickView != null) {
			mClickView.setBackgroundResource(R.drawable.smc_button);
			mClickView.setClickable(true);
			mClickView.setText("重新获取");
		}
		// Resets the count so the same instance can run again through count.
		countTime = time / 1000;
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		// Requires setView or count first, since the button is used here without a check.
		mClickView.setBackgroundResource(R.drawable.button_click);
		// Decrements before showing, so with 60000 ms the first tick reads 59; if ticks arrive
		// faster than once a second, the count drops below zero and the text stops changing.
		countTime--;
		if (countTime >= 0) {
			mClickView.setText(countTime + " 秒 ");
			mClickView.setClickable(false);
		}
	}

	public void count(View v) {
		setView(v);
		this.start(); // 开始计时
	}
}
