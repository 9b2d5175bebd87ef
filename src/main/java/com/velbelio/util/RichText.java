/*
 * SpannableStringBuilder subclass that starts empty and keeps the given Context in a field.
 */
package com.velbelio.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

/***
 * 富文本
 */
public class RichText extends SpannableStringBuilder {

	private Context context;

	public RichText(Context context) {
		this.context = context;
	}

}
