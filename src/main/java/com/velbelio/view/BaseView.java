/*
 * Holds a view-based screen component: it keeps a context and one root view, set either by
 * inflating a layout or by attaching an existing view.
 */
package com.velbelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseView {

	public Context context;

	private View rootView;

	public View getRootView() {
		return rootView;
	}

	public BaseView(Context context) {
		this.context = context;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	public View findView(int id) {
		// Requires inflateView or attachView to have run first, since rootView is null until then.
		return rootView.findViewById(id);
	}

	public void inflateView(int layoutResource) {
		rootView = getLayoutInflater().inflate(layoutResource, null);
	}

	public void attachViewWithParams(View rootView, ViewGroup.LayoutParams params) {
		this.rootView = rootView;
		rootView.setLayoutParams(params);
	}

	public void attachView(View rootView) {
		// Attached views fill their parent in both dimensions.
		this.attachViewWithParams(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Deprecated
	protected BaseView() {
	}

	public void onInit() {

	}
}
