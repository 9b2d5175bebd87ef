/*
 * A FrameLayout that adds two LoadViews in its constructor, the header at the top and the footer
 * at the bottom, so the list inflated from the layout comes after them as the last child.
 * Interception takes a drag past touchSlop towards an edge the list cannot scroll past.
 * onTouchEvent then moves the list by half the drag and shows the matching LoadView. On release,
 * either the listener is called or the list is animated back. After a callback, the list stays
 * shifted until finishRefresh or finishLoadMore is called.
 */
package com.velbelio.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a list (the last child, from the layout): pulling it down from its top uncovers a header,
 * pulling it up from its end a footer; letting go past one of them tells the refresh listener,
 * and finishRefresh/finishLoadMore put the list back.
 */
public class PullToRefreshLayout extends FrameLayout {

	/**
	 * The header or footer text; the first and last pages say there is nothing beyond them.
	 */
	public static class LoadView extends TextView {

		/**
		 * Starts INVISIBLE, so it shows only during a pull; the gravity places it at the top or
		 * bottom of the FrameLayout.
		 */
		public LoadView(Context context, String text, int gravity) {
			super(context);
			setText(text);
			setGravity(Gravity.CENTER);
			// 16 dp above and below; together with the text, this sets the height that a pull must
			// exceed.
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
			setVisibility(INVISIBLE);
		}

		/**
		 * Replaces the prompt; nothing in this class sets the prompt back.
		 */
		public void markFirstPage() {
			setText("已经是第一个了");
		}

		public void markLastPage() {
			setText("已经是最后一个了");
		}
	}

	/**
	 * Child 0; the footer is child 1, and the content follows both.
	 */
	private final LoadView headerView;
	private final LoadView footerView;
	private final int touchSlop;
	private RefreshListener refreshListener;
	/**
	 * The y of the last press; onTouchEvent uses it for both moving and releasing.
	 */
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new LoadView(context, "下拉查看上一个", Gravity.TOP);
		footerView = new LoadView(context, "上拉查看下一个", Gravity.BOTTOM);
		addView(headerView);
		addView(footerView);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public LoadView getHeaderView() {
		return headerView;
	}

	public LoadView getFooterView() {
		return footerView;
	}

	public void finishRefresh() {
		// Animates back to rest instead of jumping; the header is hidden at once while the list is
		// still sliding.
		getContent().animate().translationY(0);
		headerView.setVisibility(INVISIBLE);
	}

	public void finishLoadMore() {
		getContent().animate().translationY(0);
		footerView.setVisibility(INVISIBLE);
	}

	/**
	 * The last child is the content; with no child from the layout, this would be the footer.
	 */
	private View getContent() {
		return getChildAt(getChildCount() - 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// A positive dy is a downward drag.
			float dy = ev.getY() - downY;
			// A drag down past the slop with the list at its top, or up past the slop with the
			// list at its end, is taken over; a list that can still scroll keeps the gesture.
			return dy > touchSlop && !getContent().canScrollVertically(-1)
					|| dy < -touchSlop && !getContent().canScrollVertically(1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger distance: a 200 px drag down moves the list 100 px.
		float offset = (ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			getContent().setTranslationY(offset);
			// The sign of the offset picks which LoadView shows; at zero both are hidden.
			headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
			footerView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the header or footer the listener decides; it finishes the pull itself when it
			// does not take it up
			if (offset >= headerView.getHeight() && refreshListener != null) {
				// The threshold is the LoadView's measured height, compared with the halved
				// offset, so a 60 px header needs 120 px of finger travel.
				refreshListener.onPullDown();
			} else if (-offset >= footerView.getHeight() && refreshListener != null) {
				refreshListener.onPullUp();
			} else {
				// Both resets run because the layout does not track which side was pulled.
				finishRefresh();
				finishLoadMore();
			}
			break;
		}
		return true;
	}
}
