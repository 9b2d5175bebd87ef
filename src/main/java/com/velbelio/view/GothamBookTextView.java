/*
 * Plain TextView subclass whose two constructors only forward to TextView, adding no behavior of
 * its own.
 */
package com.velbelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GothamBookTextView extends TextView {

	public GothamBookTextView(Context context) {
		super(context);
	}

	public GothamBookTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
