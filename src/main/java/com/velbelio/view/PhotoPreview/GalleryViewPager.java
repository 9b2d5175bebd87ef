/*
 * Declines to intercept touches while more than one pointer is down or currentView is zoomed, so
 * GestureImageView receives the pinch and pan instead of a page swipe. Otherwise ViewPager's own
 * interception decides. With currentView null, only the pointer count is checked.
 */
package com.velbelio.view.PhotoPreview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Image pager that leaves the touch to the image on the current page while two fingers zoom it or
 * it is zoomed in; the adapter keeps currentView up to date.
 */
public class GalleryViewPager extends ViewPager {

	public GestureImageView currentView;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1 || currentView != null && currentView.isZoomed()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
