/*
 * Lays out an inflated AdapterView at full size, with a generated header above it and a footer
 * below it, both outside the visible area. It reveals them by scrolling this layout itself.
 * onInterceptTouchEvent takes over a vertical move once the list is at its top (pulling down) or
 * its bottom (pulling up). onTouchEvent then scrolls by half the finger movement and switches the
 * label between pull and release. Releasing past the header or footer height enters the refreshing
 * state and calls the matching listener. The layout stays open until onHeaderRefreshComplete or
 * onFooterRefreshComplete resets it.
 */
package com.sybelia.bews.myaccount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局: 内容(一个 AdapterView)上方是刷新头, 下方是加载尾;
 * 列表在顶部时下拉露出刷新头, 在底部时上拉露出加载尾, 松开后超过其高度即回调监听器
 */
public class PullToRefreshView extends LinearLayout {

	/** 上拉 */
	private static final int PULL_UP_STATE = 0;
	/** 下拉 */
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * mHeaderState and mFooterState each move from PULL_TO_REFRESH to RELEASE_TO_REFRESH while
	 * dragging, to REFRESHING on release past the threshold, and back to PULL_TO_REFRESH on reset.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/** 拉动距离与移动距离之比 */
	private static final float PULL_RATIO = 0.5f;

	private final LinearLayout mHeaderView;
	private final LinearLayout mFooterView;
	private final TextView mHeaderTextView;
	private final TextView mFooterTextView;
	private final ProgressBar mHeaderProgressBar;
	private final ProgressBar mFooterProgressBar;

	/** 刷新头与加载尾的高度 */
	private final int mRefreshViewHeight;
	private final int mTouchSlop;

	private AdapterView<?> mAdapterView;

	private boolean mHeaderAble = true;
	private boolean mFooterAble = true;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Set only by isRefreshViewScroll; onTouchEvent reads it to decide whether a drag drives the
	 * header or the footer.
	 */
	private int mPullState;

	private int mLastMotionY;
	private int mDownMotionY;
	/** 本次触摸是否已由本布局处理拉动 */
	private boolean mDragging;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	/**
	 * 下拉刷新的监听器
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多的监听器
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp in pixels. At density 2 this is 120, which is both the height of the hidden views
		// and the pull distance needed to trigger.
		mRefreshViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderTextView = new TextView(context);
		mFooterTextView = new TextView(context);
		mHeaderView = createRefreshView(mHeaderProgressBar, mHeaderTextView);
		mFooterView = createRefreshView(mFooterProgressBar, mFooterTextView);
		resetHeader();
		resetFooter();
	}

	private LinearLayout createRefreshView(ProgressBar progressBar, TextView textView) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(HORIZONTAL);
		view.setGravity(Gravity.CENTER);
		progressBar.setVisibility(View.GONE);
		view.addView(progressBar);
		// The text is indented one sixth of that height from the progress bar, which is 20 px at
		// density 2.
		textView.setPadding(mRefreshViewHeight / 6, 0, 0, 0);
		view.addView(textView);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several AdapterView children, the last one wins. The header and footer are
		// added after this scan, so they are never candidates, and they end up first and last
		// among the children.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	/**
	 * 内容占满本布局, 刷新头在其上方、加载尾在其下方(都在可见区外), 拉动时滚动本布局
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The header and footer get the fixed height; every other child gets the full height
			// of this layout.
			int childHeight = isRefreshView(child) ? mRefreshViewHeight : height;
			child.measure(childWidthSpec,
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView) {
				// The header sits at negative y and the footer just below the bottom edge. The
				// header shows only when getScrollY is negative, the footer only when it is
				// positive.
				child.layout(0, -mRefreshViewHeight, width, 0);
			} else if (child == mFooterView) {
				child.layout(0, height, width, height + mRefreshViewHeight);
			} else {
				child.layout(0, 0, width, height);
			}
		}
	}

	private boolean isRefreshView(View child) {
		return child == mHeaderView || child == mFooterView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownMotionY = y;
			mLastMotionY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the list. Raw screen Y is
			// used, so this layout's own scrolling does not shift the measured delta.
			if (isRefreshViewScroll(y - mDownMotionY)) {
				mLastMotionY = y;
				mDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 是否由本布局处理拉动: 下拉时列表在顶部, 上拉时列表在底部
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is refreshing, when there is no list, or before the
		// finger passes the touch slop.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING
				|| mAdapterView == null || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mHeaderAble) {
			View first = mAdapterView.getChildAt(0);
			// An empty list (no first child) can always be pulled down. Otherwise the first item
			// must be shown with its top not above the list's top padding.
			if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
		} else if (deltaY < 0 && mFooterAble) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// A pull up needs the last adapter item visible with its bottom inside the list.
			if (last != null
					&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownMotionY = y;
			mLastMotionY = y;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				// Reached when the touch arrives here without being intercepted. The gesture is
				// adopted only once it qualifies, and the first qualifying move just records the
				// position.
				mDragging = isRefreshViewScroll(y - mDownMotionY);
				mLastMotionY = y;
				return true;
			}
			// The scroll changes by half the finger movement. With a 120 px header, moving 300 px
			// down from the start scrolls to -150, which is past -120, so the header switches to
			// release to refresh.
			int scroll = getScrollY() - (int) ((y - mLastMotionY) * PULL_RATIO);
			mLastMotionY = y;
			if (mPullState == PULL_DOWN_STATE) {
				// The clamp stops a pull-down from scrolling past the resting position into the
				// footer; the pull-up branch does the reverse.
				scroll = Math.min(0, scroll);
				mHeaderState = -scroll >= mRefreshViewHeight ? RELEASE_TO_REFRESH
						: PULL_TO_REFRESH;
				mHeaderTextView.setText(mHeaderState == RELEASE_TO_REFRESH ? "松开后刷新"
						: "下拉刷新");
			} else {
				scroll = Math.max(0, scroll);
				mFooterState = scroll >= mRefreshViewHeight ? RELEASE_TO_REFRESH
						: PULL_TO_REFRESH;
				mFooterTextView.setText(mFooterState == RELEASE_TO_REFRESH ? "松开后加载"
						: "上拉加载更多");
			}
			scrollTo(0, scroll);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Taps and touches that never became drags leave the header and footer untouched.
			if (!mDragging) {
				return true;
			}
			mDragging = false;
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					resetHeader();
				}
			} else {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					resetFooter();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Holds the header fully open while refreshing; it closes only through
		// onHeaderRefreshComplete.
		scrollTo(0, -mRefreshViewHeight);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		scrollTo(0, mRefreshViewHeight);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText("下拉刷新");
		scrollTo(0, 0);
	}

	private void resetFooter() {
		mFooterState = PULL_TO_REFRESH;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	/**
	 * 刷新结束, 收起刷新头
	 */
	public void onHeaderRefreshComplete() {
		resetHeader();
	}

	/**
	 * 加载结束, 收起加载尾
	 */
	public void onFooterRefreshComplete() {
		resetFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setmHeaderAble(boolean headerAble) {
		mHeaderAble = headerAble;
	}

	/**
	 * 是否可以上拉加载更多
	 */
	public void setmFooterAble(boolean footerAble) {
		mFooterAble = footerAble;
	}
}
