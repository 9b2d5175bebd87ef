/*
 * Uses the views themselves as a PagerAdapter's page objects. instantiateItem asks getView for a
 * view and adds it to the container. destroyItem removes it and pushes it onto a stack, which the
 * next instantiateItem pops as convertView.
 */
package com.velbelio.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over plain views: subclasses build pages in getView as in a list adapter, and the
 * view of a destroyed page comes back as convertView.
 */
public abstract class BannerPagerAdapter extends PagerAdapter {

	private final List<View> recycledViews = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Last in, first out; a reused view may have shown any other position, so getView must
		// rebind it fully.
		View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		recycledViews.add((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
