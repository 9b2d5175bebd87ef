/*
 * Shows an ImageView in MATRIX scale mode whose matrix updateMatrix rebuilds from startingScale, a
 * zoom factor held in 1..4, and a pan offset. The ScaleGestureDetector changes zoom on a pinch,
 * and single-finger moves add to the pan only while zoomed. Every change, new image or size change
 * rebuilds the matrix. The rebuild centres the scaled image and clamps the pan so the image's
 * edges cannot move inside the view. setStartingScale resets zoom and pan.
 */
package com.velbelio.view.PhotoPreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image shown centred at its starting scale; two fingers zoom it (up to four times) and one
 * finger moves a zoomed image.
 */
public class GestureImageView extends ImageView {

	private final Matrix imageMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float startingScale = 1f;
	private float zoom = 1f;
	private float panX;
	private float panY;
	private float lastX;
	private float lastY;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// A pinch that would bring zoom to 0.8 stays at 1, and one reaching 5 stays at 4.
				zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), 4f));
				updateMatrix();
				return true;
			}
		});
	}

	public void setStartingScale(float startingScale) {
		this.startingScale = startingScale;
		zoom = 1f;
		panX = panY = 0;
		updateMatrix();
	}

	public boolean isZoomed() {
		return zoom > 1f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; a two-finger pinch never pans, because the pan
		// needs a single pointer.
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && isZoomed()) {
			panX += event.getX() - lastX;
			panY += event.getY() - lastY;
			updateMatrix();
		}
		// When the first finger lifts while another stays down, the remaining finger is at index
		// 1, so the next pan starts from it instead of jumping.
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(index);
		lastY = event.getY(index);
		// The result of super is ignored; returning true keeps the rest of the gesture coming
		// here.
		super.onTouchEvent(event);
		return true;
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		float scale = startingScale * zoom;
		float width = drawable.getIntrinsicWidth() * scale;
		float height = drawable.getIntrinsicHeight() * scale;
		// A side larger than the view may move until its edge meets the view's edge
		float maxX = Math.max(0, (width - getWidth()) / 2);
		float maxY = Math.max(0, (height - getHeight()) / 2);
		// Example: an image scaled to 1500 wide in a 1000 wide view gives maxX 250, so panX stays
		// in -250..250; a narrower image gets maxX 0 and stays centred.
		panX = Math.max(-maxX, Math.min(panX, maxX));
		panY = Math.max(-maxY, Math.min(panY, maxY));
		imageMatrix.setScale(scale, scale);
		// (view width minus image width) / 2 centres the image, and is negative when the image is
		// wider than the view.
		imageMatrix.postTranslate((getWidth() - width) / 2 + panX, (getHeight() - height) / 2 + panY);
		setImageMatrix(imageMatrix);
	}
}
