/*
 * Gallery subclass that only passes the inflation constructor through to Gallery and adds no
 * behaviour of its own.
 */
package com.velbelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The image gallery of the good detail pages.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
