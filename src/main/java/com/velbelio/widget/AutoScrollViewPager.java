/*
 * Reposts scrollRunnable every interval milliseconds while auto scroll is on, and each run moves
 * to the next page modulo the adapter count. The posting is cancelled on detach and restarted on
 * attach. With stopScrollWhenTouch, a finger down pauses it, and the lift or cancel restarts a
 * full interval.
 */
package com.velbelio.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that turns to the next page every interval, from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 4000;
	private boolean stopScrollWhenTouch;
	private boolean autoScroll;

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// Example: with count 3 on page 2, (2 + 1) % 3 gives page 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// Reposts itself even with one page or no adapter, so the loop runs until its
			// callbacks are removed.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps a second call from running two loops at once.
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			removeCallbacks(scrollRunnable);
			postDelayed(scrollRunnable, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch && autoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(scrollRunnable);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
