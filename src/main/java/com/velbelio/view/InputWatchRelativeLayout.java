/*
 * Relays each size change of this RelativeLayout to an optional listener, after the parent class
 * has handled it. Measuring and layout are left to RelativeLayout unchanged.
 */
package com.velbelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InputWatchRelativeLayout extends RelativeLayout{
	private OnKeyboardChangeListener keyboardChangeListener;

	public InputWatchRelativeLayout(Context context, AttributeSet atts){
		super(context, atts);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed,left,top,right,bottom);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w,h,oldw, oldh);
		// With no listener set, the size change is handled by RelativeLayout alone.
		if(keyboardChangeListener != null)
			keyboardChangeListener.onSizeChanged(w,h,oldw,oldh);
	}

	/**
	 * Holds a single listener: a later call replaces it, and null stops the relay.
	 */
	public void setOnKeyboardChangeListener(OnKeyboardChangeListener l){
		keyboardChangeListener = l;
	}


	public interface OnKeyboardChangeListener
	{
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
