/*
 * Acts as its own scroll listener and carries a footer TextView inside a wrapper. A load starts
 * when scrolling comes to rest with the last row visible, loading enabled and rows besides header
 * and footer. startLoading then shows the footer and the callback's onLoadMore runs. The loading
 * flag blocks further requests until onLoadComplete, a data change in the adapter or
 * setLoadMoreEnabled clears it. Scroll positions go to an optional listener.
 */
package com.velbelio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List that asks its callback for more when a scroll comes to rest at its end, showing a loading
 * footer until onLoadComplete is called. App versions name the callback differently; all of its
 * names are kept here as the same thing.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadCallBack {
		void onLoadMore();
	}

	/**
	 * These add no members, so an implementation of any of them can be passed to
	 * setOnLoadCallBack.
	 */
	public interface LoadMoreListener extends OnLoadCallBack {
	}

	public interface OnLoadMoreListener extends OnLoadCallBack {
	}

	public interface OnScrollPositionListener {
		void onScrollPositionChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * Implementers supply onScrollPosition; the default method routes onScrollPositionChanged to
	 * it, which is the only one this list calls.
	 */
	public interface ScrollPositionListener extends OnScrollPositionListener {
		void onScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		@Override
		default void onScrollPositionChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onScrollPosition(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private final TextView footerText;
	private OnLoadCallBack loadCallBack;
	private OnScrollPositionListener scrollPositionListener;
	private boolean loadMoreEnabled = true;
	/**
	 * True from startLoading until onLoadComplete; while it is set, onLoadMore is not asked again.
	 */
	private boolean loading;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerText = new TextView(context);
		footerText.setText("正在加载...");
		footerText.setGravity(Gravity.CENTER);
		// 12 dp of top and bottom padding, converted with the screen density.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setVisibility(GONE);
		// The text sits in a wrapper, so the footer takes no height while the text is gone
		FrameLayout footer = new FrameLayout(context);
		footer.addView(footerText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Added before any adapter is set; false keeps the footer row from being selected.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/** New rows in the adapter end the loading, also for callers that never call onLoadComplete. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			// onChanged fires on the adapter's notifyDataSetChanged, which hides the footer.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					onLoadComplete();
				}
			});
		}
	}

	public void setOnLoadCallBack(OnLoadCallBack loadCallBack) {
		this.loadCallBack = loadCallBack;
	}

	public void setScrollPositionListener(OnScrollPositionListener scrollPositionListener) {
		this.scrollPositionListener = scrollPositionListener;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		// Turning load-more on or off also ends any load in progress and hides the footer.
		onLoadComplete();
	}

	public void enableLoadMore() {
		setLoadMoreEnabled(true);
	}

	public void disableLoadMore() {
		setLoadMoreEnabled(false);
	}

	/**
	 * Same effect as enableLoadMore.
	 */
	public void reset() {
		setLoadMoreEnabled(true);
	}

	public void startLoading() {
		loading = true;
		footerText.setVisibility(VISIBLE);
	}

	public void onLoadComplete() {
		loading = false;
		footerText.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Asked only when a scroll of the user comes to rest on the last row; layout passes never
		// trigger a load
		if (scrollState == SCROLL_STATE_IDLE && loadMoreEnabled && !loading && loadCallBack != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			// Example: 20 data rows plus the footer give getCount 21, so a load starts only once
			// position 20, the footer row, is visible.
			startLoading();
			// Flag and footer are set before the callback, so a callback that finishes at once and
			// calls onLoadComplete leaves both cleared.
			loadCallBack.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollPositionListener != null) {
			// Runs on every scroll callback, layout passes included, unlike the load check.
			scrollPositionListener.onScrollPositionChanged(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
