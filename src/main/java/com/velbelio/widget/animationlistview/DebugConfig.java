/*
 * Wraps a BaseAdapter. It forwards counts, items, ids and view types, and relays the wrapped
 * adapter's change notifications to its own observers. getView lets the wrapped adapter build the
 * row; then, for a position past the furthest animated so far, it schedules the subclass's
 * animators as one AnimatorSet. lastAnimatedPosition and lastAnimationStart carry the schedule
 * between calls, and start() clears both. Scrolling back up never replays an animation, because
 * only positions above lastAnimatedPosition are animated.
 */
package com.velbelio.widget.animationlistview;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * Adapter around another adapter that plays the subclass's animators on each row the first time
 * it is shown; rows shown together start getDelay() apart, the first after the initial delay.
 */
public abstract class DebugConfig extends BaseAdapter {

	/**
	 * The wrapped adapter; it holds the data and builds every row.
	 */
	private final BaseAdapter adapter;
	/**
	 * Only stored and returned for callers; nothing in this class reads it.
	 */
	private AbsListView listView;
	private long initialDelay = 150;
	/**
	 * The highest position animated so far; -1 before the first row.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * Uptime in ms at which the last scheduled animation starts. -1 means none yet, which makes
	 * the next row use initialDelay.
	 */
	private long lastAnimationStart = -1;

	public DebugConfig(BaseAdapter adapter) {
		this.adapter = adapter;
		// Without this relay, the list would not refresh when the wrapped adapter's data changes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The animators for one row. They are played together, so they share the duration and start
	 * delay set in getView.
	 */
	public abstract Animator[] getAnimators(ViewGroup parent, View view, int position);

	protected abstract long getDelay();

	protected abstract long getDuration();

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	public AbsListView getListView() {
		return listView;
	}

	public void setInitialDelay(long initialDelay) {
		this.initialDelay = initialDelay;
	}

	public void setStartDelay(long startDelay) {
		setInitialDelay(startDelay);
	}

	/**
	 * Animates again from the first row, as when the list is first shown.
	 */
	public void start() {
		// Resetting the position lets every row animate again on its next getView; resetting the
		// start time makes the first of those rows wait initialDelay.
		lastAnimatedPosition = -1;
		lastAnimationStart = -1;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		// Only the position decides whether to animate; a recycled convertView is passed straight
		// to the wrapped adapter.
		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			long now = SystemClock.uptimeMillis();
			// The first row waits initialDelay; each later row starts getDelay after the previous
			// start or now, whichever is later. With getDelay 100 and three rows bound at time t,
			// the starts are t+150, t+250 and t+350; a row bound at t+1000 starts at once.
			long start = lastAnimationStart == -1 ? now + initialDelay : Math.max(now, lastAnimationStart + getDelay());
			lastAnimationStart = start;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(getAnimators(parent, view, position));
			// Converts the absolute start back into a delay from now, which is never negative
			// while initialDelay is not.
			set.setStartDelay(start - now);
			set.setDuration(getDuration());
			set.start();
		}
		return view;
	}
}
