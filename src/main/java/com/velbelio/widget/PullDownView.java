/*
 * A vertical LinearLayout whose first child is a text header, held above the top edge by a
 * negative top margin equal to its height; a pull moves that margin towards zero.
 * onInterceptTouchEvent records the press and takes a downward drag only when the second child
 * cannot scroll up. onTouchEvent then turns half the finger distance into headerOffset. A release
 * either snaps the header shut or enters the updating state, which swallows touches until
 * endUpdate. If no handle is set, a release past the threshold still enters updating and stays
 * there until endUpdate is called.
 */
package com.velbelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container. Its header sits hidden above the content (the list added in code or
 * in the layout); pulling the content down by the header's height and letting go calls the
 * update handle, and endUpdate closes the header again.
 */
public class PullDownView extends LinearLayout {

	/**
	 * The refresh callback.
	 */
	public interface UpdateHandle {
		void onRefresh();
	}

	/**
	 * Declares nothing of its own, so an implementation is used exactly as an UpdateHandle.
	 */
	public interface OnPullDownListener extends UpdateHandle {
	}

	private final TextView header;
	/**
	 * 60 dp in pixels: both the hidden height and the pull distance that triggers a refresh.
	 */
	private final int headerHeight;
	/**
	 * Minimum finger travel before a drag is taken from the content.
	 */
	private final int touchSlop;
	private UpdateHandle updateHandle;
	/**
	 * Appended after the header's prompt; it stays empty until setUpdateDate or endUpdate supplies
	 * a value.
	 */
	private String updateDate = "";
	/**
	 * True from a release past the threshold until endUpdate. While set, touches are swallowed and
	 * setHeaderOffset leaves the header text alone.
	 */
	private boolean updating;
	/**
	 * Visible header height in pixels; it is never negative.
	 */
	private int headerOffset;
	/**
	 * The y of the last ACTION_DOWN seen in onInterceptTouchEvent; onTouchEvent measures the pull
	 * from it.
	 */
	private float downY;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A margin of minus the header's height keeps the header just above the top edge.
		params.topMargin = -headerHeight;
		// Added in the constructor, so the header is always child 0 and any content added later is
		// child 1 onwards.
		addView(header, params);
	}

	public void setUpdateHandle(UpdateHandle updateHandle) {
		this.updateHandle = updateHandle;
	}

	public void setUpdateDate(String date) {
		updateDate = date;
	}

	/**
	 * Closes the header after a refresh; the time given shows as the last update.
	 */
	public void endUpdate(String date) {
		updating = false;
		setUpdateDate(date);
		setHeaderOffset(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !updating && getChildCount() > 1) {
			// Only a downward pull on content already scrolled to its top is taken from it
			return ev.getY() - downY > touchSlop && !getChildAt(1).canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (updating) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Halving makes the header follow at half the finger's speed: a 150 px drag gives an
			// offset of 75 px, which is short of a 120 px header at density 2.
			setHeaderOffset((int) (ev.getY() - downY) / 2);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release and cancel are treated alike. Past the threshold a refresh starts, and the
			// header is held fully open at headerHeight; updating is set before setHeaderOffset so
			// the refresh text is not overwritten.
			if (headerOffset >= headerHeight) {
				updating = true;
				header.setText("正在刷新...");
				setHeaderOffset(headerHeight);
				if (updateHandle != null) {
					updateHandle.onRefresh();
				}
			} else {
				setHeaderOffset(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderOffset(int offset) {
		// Clamps negative pulls, where the finger is above the press, to zero, so the header never
		// rises past hidden.
		headerOffset = Math.max(0, offset);
		((LayoutParams) header.getLayoutParams()).topMargin = headerOffset - headerHeight;
		if (!updating) {
			// The prompt switches once the offset reaches headerHeight, the same test that
			// onTouchEvent applies on release.
			header.setText((headerOffset >= headerHeight ? "松开刷新" : "下拉刷新") + "\n更新于: " + updateDate);
		}
		// The margin change only takes effect on the next layout pass.
		requestLayout();
	}
}
