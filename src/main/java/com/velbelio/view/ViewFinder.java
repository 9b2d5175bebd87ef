/*
 * Caches findViewById results per id in a SparseArray, so each child under root is searched for
 * once. findViewAs casts the cached view, and setText goes through it.
 */
package com.velbelio.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder that looks each child up once under the root and keeps it for the row's reuse.
 */
public class ViewFinder {

	private final View root;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewFinder(View root) {
		this.root = root;
	}

	public View findView(int id) {
		View view = views.get(id);
		// A miss stores null too, but get then returns null again, so a missing id is looked up
		// anew each time.
		if (view == null) {
			view = root.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	public <T> T findViewAs(int id, Class<T> type) {
		// Class.cast throws ClassCastException on a wrong type and passes null through.
		return type.cast(findView(id));
	}

	public void setText(int id, String text) {
		findViewAs(id, TextView.class).setText(text);
	}
}
