/*
 * Keeps an off-screen ARGB bitmap the size of the view, filled light grey, and draws only that
 * bitmap in onDraw. Finger moves extend a Path and draw it into the bitmap with a CLEAR paint,
 * punching transparent holes so whatever lies beneath shows through. On each finger lift every
 * pixel is scanned; once more than 60 percent are fully transparent, the bitmap is wiped and the
 * listener fires. The layer is rebuilt grey whenever the size changes.
 */
package com.velbelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card: a grey layer over what lies beneath, rubbed away by the finger. When a stroke
 * ends with more than 60 % of the layer gone, the rest is cleared and the listener is told (again
 * after every later stroke).
 */
public class GuaGuaKa extends View {

	public interface OnGuaGuaKaCompleteListener {
		void onComplete();
	}

	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap layer;
	private Canvas layerCanvas;
	private OnGuaGuaKaCompleteListener listener;

	public GuaGuaKa(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CLEAR sets the touched pixels to alpha 0, which is what clearedShare counts.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		// 30 dp, so the stroke width in pixels follows the screen density.
		erasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
	}

	public void setOnGuaGuaKaCompleteListener(OnGuaGuaKaCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Every size change replaces the layer with a new grey one, so earlier scratching is lost.
		layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
		layerCanvas.drawColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (layer != null) {
			canvas.drawBitmap(layer, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			// The whole path since the down is redrawn on each move, not only the newest segment.
			layerCanvas.drawPath(path, erasePaint);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (clearedShare() > 0.6f) {
				layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				invalidate();
				if (listener != null) {
					listener.onComplete();
				}
			}
			break;
		}
		return true;
	}

	private float clearedShare() {
		// Copies the whole bitmap on every lift: a 1000 by 500 view reads 500000 ints.
		int[] pixels = new int[layer.getWidth() * layer.getHeight()];
		layer.getPixels(pixels, 0, layer.getWidth(), 0, 0, layer.getWidth(), layer.getHeight());
		int cleared = 0;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) == 0) {
				cleared++;
			}
		}
		// Share in 0..1; for example 310000 cleared pixels of 500000 give 0.62, above the 0.6
		// threshold.
		return (float) cleared / pixels.length;
	}
}
