/*
 * Places an ImageView by absolute x and y inside a FrameLayout, sized and positioned from a shared
 * FloatViewParams. show reads FloatWindowManager.sPrimaryText each time it runs, and either hides
 * the view or loads that value as an image through ImageLoader. Every touch is consumed: a down
 * records the start, moves drag the view within the screen limits, and the lift tells the listener
 * either onClick or onMoveFinished. getParams writes the current position back into the same
 * params object.
 */
package com.velbelio.view.FloatView;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The float icon inside an activity's content view (display type 10): shows the image of
 * FloatWindowManager.sPrimaryText at the params' place, and is hidden while that is empty. A drag
 * moves it within the screen; a tap goes to the listener.
 */
public class FloatView extends ImageView implements FloatViewContract {

	/**
	 * getParams returns this same object, so callers see it updated in place.
	 */
	private final FloatViewParams params;
	private final int touchSlop;
	private FloatViewListener floatViewListener;
	private float downRawX;
	private float downRawY;
	private float downX;
	private float downY;

	public FloatView(Context context, FloatViewParams params) {
		super(context);
		this.params = params;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
		setX(params.x);
		setY(params.y);
	}

	@Override
	public void show() {
		if (TextUtils.isEmpty(FloatWindowManager.sPrimaryText)) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			ImageLoader.getInstance().displayImage(FloatWindowManager.sPrimaryText, this);
		}
	}

	@Override
	public FloatViewParams getParams() {
		params.x = (int) getX();
		params.y = (int) getY();
		return params;
	}

	@Override
	public void setFloatViewListener(FloatViewListener listener) {
		this.floatViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Computed before the switch, so on ACTION_DOWN they hold the previous gesture's offsets
		// and go unused.
		float movedX = event.getRawX() - downRawX;
		float movedY = event.getRawY() - downRawY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			downX = getX();
			downY = getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Clamp example: screenWidth 1080 and width 200 keep x in 0..880; y likewise runs from
			// topInset to screenHeight minus height.
			setX(Math.max(0, Math.min(downX + movedX, params.screenWidth - params.width)));
			setY(Math.max(params.topInset, Math.min(downY + movedY, params.screenHeight - params.height)));
			break;
		case MotionEvent.ACTION_UP:
			if (floatViewListener != null) {
				// Staying within touchSlop of the down point on both axes counts as a tap;
				// anything farther counts as a finished drag.
				if (Math.abs(movedX) <= touchSlop && Math.abs(movedY) <= touchSlop) {
					floatViewListener.onClick();
				} else {
					floatViewListener.onMoveFinished();
				}
			}
			break;
		}
		return true;
	}
}
