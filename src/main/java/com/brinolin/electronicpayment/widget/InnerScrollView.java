/*
 * Lets a ScrollView scroll inside another by asking the outer view, set through the public
 * outerScrollView field, not to intercept touches. Interception is blocked from ACTION_DOWN and
 * during the gesture, and released when the finger lifts or the gesture is cancelled.
 */
package com.brinolin.electronicpayment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌在另一个ScrollView中的ScrollView：触摸期间禁止外层outerScrollView拦截事件，使内层可以滚动
 */
public class InnerScrollView extends ScrollView {
	/** 外层ScrollView，为null时与普通ScrollView相同 */
	public ScrollView outerScrollView;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (outerScrollView != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			outerScrollView.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (outerScrollView != null) {
			int action = ev.getAction();
			// Releasing here gives the outer view its own scrolling back for the next gesture.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				outerScrollView.requestDisallowInterceptTouchEvent(false);
			} else {
				outerScrollView.requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.onTouchEvent(ev);
	}
}
