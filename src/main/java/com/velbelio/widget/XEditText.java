/*
 * Takes ACTION_UP touches that land in the horizontal band of the right compound drawable and
 * hands them to the listener instead of the EditText. All other touches, and every touch while no
 * listener or right drawable is set, go to normal EditText handling.
 */
package com.velbelio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose right drawable (the clear icon the screens set while there is text) reports taps
 * to a listener.
 */
public class XEditText extends EditText {

	/**
	 * App versions name the tap onDrawableRightClick or onClear; the first hands on to the second.
	 */
	public interface DrawableRightListener {
		/**
		 * The default forwards to onClear, so implementing either method is enough. A listener
		 * that overrides both gets only onDrawableRightClick from this view.
		 */
		default void onDrawableRightClick(EditText editText) {
			onClear(editText);
		}

		/**
		 * Empty by default: a listener that overrides neither method does nothing on a tap.
		 */
		default void onClear(EditText editText) {
		}
	}

	private DrawableRightListener drawableRightListener;

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableRightListener(DrawableRightListener drawableRightListener) {
		this.drawableRightListener = drawableRightListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
		// bottom.
		Drawable right = getCompoundDrawables()[2];
		if (event.getAction() == MotionEvent.ACTION_UP && right != null && drawableRightListener != null
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			// The hit test checks x only. With width 400, right padding 20 and a 40 px icon, taps
			// at x >= 340 count at any height. Returning true consumes the up event, so the field
			// does not also treat it as a tap.
			drawableRightListener.onDrawableRightClick(this);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
