/*
 * Draws pageCount dots in one horizontal row, centred both ways, with the dot at currentPage in
 * the darker colour. Each setter stores its value and calls invalidate, so the next onDraw paints
 * the new state.
 */
package com.velbelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, centred; the dot of the current page is drawn dark.
 */
public class PageIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int pageCount;
	private int currentPage;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp in pixels; at density 2 it is 6 px, so dot centres sit 24 px apart.
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = radius * 4;
		// The centres span gap*(pageCount-1), so this finds the first centre. With width 200, gap
		// 24 and 3 pages, x = (200-48)/2 = 76, giving centres at 76, 100 and 124. A currentPage
		// outside 0..pageCount-1 leaves every dot light.
		float x = (getWidth() - gap * (pageCount - 1)) / 2;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == currentPage ? 0xFF333333 : 0xFFCCCCCC);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
		}
	}
}
