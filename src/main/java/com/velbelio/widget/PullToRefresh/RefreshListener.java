/*
 * The callback that PullToRefreshLayout calls on a release past its header or footer.
 */
package com.velbelio.widget.PullToRefresh;

/**
 * Told when a pull of PullToRefreshLayout is let go past its header or footer; returns whether the
 * pull was taken up.
 */
public interface RefreshListener {

	boolean onPullDown();

	boolean onPullUp();
}
