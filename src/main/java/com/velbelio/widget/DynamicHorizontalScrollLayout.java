/*
 * Measures every child to the layout's exact size and lays child i at i times the width, then
 * scrolls to show currentPage. A horizontal drag past touchSlop is taken from the children and
 * moves the scroll by the finger's travel. On release the nearest page is chosen, and a Scroller
 * animates to it through computeScroll. currentPage changes, and the listener fires, only when the
 * snapped page differs.
 */
package com.velbelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as the layout; a horizontal swipe moves between them and
 * snaps to the nearest page, telling the page listener.
 */
public class DynamicHorizontalScrollLayout extends ViewGroup {

	public interface PageListener {
		void onPageChanged(int page);
	}

	private final Scroller scroller;
	private final int touchSlop;
	private PageListener pageListener;
	/**
	 * True by default, so drags can go past the first and last pages and snap back on release.
	 */
	private boolean outBoundary = true;
	private int currentPage;
	private float downX;
	private float lastX;

	public DynamicHorizontalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * With false the pages cannot be dragged past the first and the last one.
	 */
	public void setOutBoundary(boolean outBoundary) {
		this.outBoundary = outBoundary;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: in a 720 wide layout, child 2 spans 1440..2160.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Applying the scroll again after each layout keeps the current page in view when the
		// width changes.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// lastX starts at the down point, so the first move in onTouchEvent scrolls by all the
			// travel since the down, slop included.
			downX = lastX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Only horizontal travel from the down point is checked; past touchSlop, the drag goes
			// to onTouchEvent.
			return Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises scrollX and brings in the page on the right.
			int scrollX = getScrollX() + (int) (lastX - ev.getX());
			if (!outBoundary) {
				scrollX = Math.max(0, Math.min(scrollX, (getChildCount() - 1) * getWidth()));
			}
			scrollTo(scrollX, 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Rounds to the nearest page: width 720 and scrollX 1100 give (1100 + 360) / 720 = 2.
			int page = (getScrollX() + getWidth() / 2) / getWidth();
			snapToPage(Math.max(0, Math.min(page, getChildCount() - 1)));
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// The animation itself runs in computeScroll; invalidate starts its first frame.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		invalidate();
		if (page != currentPage) {
			currentPage = page;
			if (pageListener != null) {
				pageListener.onPageChanged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Asks for another frame until the Scroller reports it has finished.
			postInvalidate();
		}
	}
}
