/*
 * Callbacks a floating view fires on tap, drag end and touch release.
 */
package com.velbelio.view.FloatView;

public interface FloatViewListener {
	void onClick();

	/**
	 * WindowView移动结束
	 */
	void onMoveFinished();

	/**
	 * WindowView触摸释放
	 */
	void onTouchRelease();
}
