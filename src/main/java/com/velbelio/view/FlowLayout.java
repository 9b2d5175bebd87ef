package com.velbelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.velbelio.R;

import java.util.ArrayList;

/**
 * Lays children out in lines, wrapping when the next child would overflow the line length or sets
 * newLine. Orientation 0 and 2 flow horizontally, 1 and 3 vertically; 2 and 3 are mirrored.
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;
	private int gravity;
	private int orientation;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.readAttributes(context, attrs);
	}

	/**
	 * A fixed child size is exact; wrap_content or a growable parent lets the child take up to the
	 * available space; match_parent fills it exactly.
	 */
	private static int makeChildMeasureSpec(int childDimen, int spec, boolean isGrowable) {
		if (childDimen >= 0)
			return MeasureSpec.makeMeasureSpec(childDimen, MeasureSpec.EXACTLY);
		else if (isGrowable || childDimen == LayoutParams.WRAP_CONTENT)
			return MeasureSpec.makeMeasureSpec(spec, MeasureSpec.AT_MOST);
		else
			return MeasureSpec.makeMeasureSpec(spec, MeasureSpec.EXACTLY);
	}

	private boolean isHorizontal() {
		return this.orientation == 0 || this.orientation == 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Check widthMode and heightMode
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Retrieve width and height sizes available inside the padding
		int maxWidth = (widthMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = (heightMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
		maxWidth -= getPaddingLeft() + getPaddingRight();
		maxHeight -= getPaddingTop() + getPaddingBottom();
		// A parent that is not EXACTLY sized sizes itself from its content.
		boolean growWidth = widthMode != MeasureSpec.EXACTLY;
		boolean growHeight = heightMode != MeasureSpec.EXACTLY;
		boolean horizontal = isHorizontal();
		// Line length limit and growth along the flow direction
		int controlMaxLength;
		boolean controlGrow;
		if (horizontal) {
			controlGrow = growWidth;
			controlMaxLength = maxWidth;
		} else {
			controlMaxLength = maxHeight;
			controlGrow = growHeight;
		}

		int width = 0;
		int height = 0;

		ArrayList<Pair<ArrayList<LayoutParams>, Integer>> lines = new ArrayList<Pair<ArrayList<LayoutParams>, Integer>>();
		ArrayList<LayoutParams> line = new ArrayList<LayoutParams>();
		// tW: longest line length, tH: offset of the current line,
		// tWi: length of the current line, tHi: thickness of the current line
		int tW = 0;
		int tH = 0;
		int tWi = 0;
		int tHi = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
				child.measure(makeChildMeasureSpec(layoutParams.width, maxWidth, growWidth), makeChildMeasureSpec(layoutParams.height, maxHeight, growHeight));
				// Dimensions along (width) and across (height) the flow direction
				int measuredWidth;
				int measuredHeight;
				// For vertical flow width and height are swapped so the loop below works along and
				// across the line alike.
				if (horizontal) {
					measuredWidth = child.getMeasuredWidth();
					measuredHeight = child.getMeasuredHeight();
				} else {
					measuredWidth = child.getMeasuredHeight();
					measuredHeight = child.getMeasuredWidth();
				}
				// Save measured dimensions in order to reuse on layout
				layoutParams.measuredWidth = measuredWidth;
				layoutParams.measuredHeight = measuredHeight;
				int childWidth = tWi + horizontalSpacing + measuredWidth;

				// The first child always opens a line; the empty line this closes is also added,
				// so lines always starts with one empty entry.
				if (i == 0 || layoutParams.newLine || childWidth > controlMaxLength) {
					// Close the current line and start a new one
					tW = Math.max(tWi, tW);
					lines.add(new Pair<ArrayList<LayoutParams>, Integer>(line, tWi));
					line = new ArrayList<FlowLayout.LayoutParams>();
					// Spacing goes between lines only, not above the first.
					tH += tHi + (i == 0 ? 0 : verticalSpacing);
					layoutParams.x = 0;
					layoutParams.y = tH;
					tWi = measuredWidth;
					tHi = measuredHeight;
				} else {
					// Set position in [x, y] properties of layoutParams
					layoutParams.x = tWi + horizontalSpacing;
					layoutParams.y = tH;
					tWi = layoutParams.x + measuredWidth;
					tHi = Math.max(tHi, measuredHeight);
				}
				// add item to line
				line.add(layoutParams);
			}
		}
		// add last line
		lines.add(new Pair<ArrayList<LayoutParams>, Integer>(line, tWi));
		// save last possible measurements
		tW = Math.max(tWi, tW);
		tH += tHi;
		// Distribute the remaining space according to gravity
		this.distributeSpace(lines, controlGrow ? tW : controlMaxLength);
		if (this.isHorizontal()) {
			// Calculate width and height according to measured size and padding
			width = (growWidth ? tW : maxWidth) + getPaddingLeft() + getPaddingRight();
			height = (growHeight ? tH : maxHeight) + getPaddingTop() + getPaddingBottom();
		} else {
			// In vertical flow tH is the total width across lines and tW the column height, so
			// they swap here.
			width = (growWidth ? tH : maxWidth) + getPaddingLeft() + getPaddingRight();
			height = (growHeight ? tW : maxHeight) + getPaddingTop() + getPaddingBottom();
		}
		// Set measured dimensions
		setMeasuredDimension(width, height);
	}

	/**
	 * Shifts x within each line for gravity. Fill spreads the leftover evenly between gaps: space
	 * 100, line 70, three children moves them 0, 15, 30. Center moves all by half the leftover.
	 * Integer division drops remainders.
	 */
	private void distributeSpace(ArrayList<Pair<ArrayList<LayoutParams>, Integer>> lines, int space) {
		// Check gravity flags
		boolean horizontal = this.isHorizontal();
		boolean horizontalCentered = horizontal ? ((this.gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) : ((this.gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL);
		boolean horizontalDistributed = horizontal ? ((this.gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL) : ((this.gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL);
		if (horizontalCentered || horizontalDistributed) {
			// Distribute space for each line
			for (Pair<ArrayList<LayoutParams>, Integer> pair : lines) {
				// Center line if it is centered and not distributed
				int s = space - pair.second;
				ArrayList<LayoutParams> l = pair.first;
				int ll = l.size();
				if (horizontalDistributed) {
					// A single-child line is left in place under fill gravity.
					if (ll > 1) {
						int ds = s / (ll - 1);
						// Shift each child ds*counter to the right
						for (int i = 1, a = 1; i <= ll - 1; i++, a++) {
							LayoutParams layoutParams = l.get(i);
							layoutParams.x += ds * a;
						}
					}
				} else {
					int cs = s / 2;
					// Shift each child s/2 to the right
					for (LayoutParams layoutParams : l) {
						layoutParams.x += cs;
					}
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout relies on x, y and sizes stored in measure, so it must follow onMeasure.
		int width = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
		int height = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
		int count = getChildCount();
		// Layout each child using previously stored params
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				this.layoutChild(child, width, height);
			}
		}
	}

	private void layoutChild(View child, int width, int height) {
		// Retrieve LayoutParams of child
		LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
		// x runs along the flow direction, y across it; map them to (l, t, r, b)
		int l;
		int t;
		int r;
		int b;
		switch (this.orientation) {
		case 1: // vertical
			l = layoutParams.y;
			t = layoutParams.x;
			r = layoutParams.y + layoutParams.measuredHeight;
			b = layoutParams.x + layoutParams.measuredWidth;
			break;
		case 2: // horizontal, reversed
			// Mirrored flow places x from the right edge of the content area.
			r = width - layoutParams.x;
			t = layoutParams.y;
			l = width - layoutParams.x - layoutParams.measuredWidth;
			b = layoutParams.y + layoutParams.measuredHeight;
			break;
		case 3: // vertical, reversed
			l = layoutParams.y;
			// Mirrored vertical flow places x from the bottom edge.
			b = height - layoutParams.x;
			r = layoutParams.y + layoutParams.measuredHeight;
			t = height - layoutParams.x - layoutParams.measuredWidth;
			break;
		default:
			l = layoutParams.x;
			t = layoutParams.y;
			r = layoutParams.x + layoutParams.measuredWidth;
			b = layoutParams.y + layoutParams.measuredHeight;
			break;
		}
		// Finally layout child using calculated (l, t, r, b)
		child.layout(l + getPaddingLeft(), t + getPaddingTop(), r + getPaddingLeft(), b + getPaddingTop());
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only FlowLayout params carry the stored positions, so other types are converted through
		// generateLayoutParams.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	protected LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	public LayoutParams createLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return toLayoutParams(layoutParams);
	}

	protected LayoutParams toLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return new LayoutParams(layoutParams);
	}

	public static class LayoutParams extends MarginLayoutParams {

		public boolean newLine;

		private int x;
		private int y;
		private int measuredWidth;
		private int measuredHeight;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			try {
				// Index 0 of the FlowLayout_Layout styleable is read as the newLine flag.
				this.newLine = attr.getBoolean(0, false);
			} finally {
				attr.recycle();
			}
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams layoutParams) {
			super(layoutParams);
		}
	}

	/**
	 * Styleable indices: 0 gravity, 1 horizontal spacing, 2 orientation, 3 vertical spacing; all
	 * default to 0, as in the code-only constructor.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		try {
			this.horizontalSpacing = attr.getDimensionPixelSize(1, 0);
			this.verticalSpacing = attr.getDimensionPixelSize(3, 0);
			this.gravity = attr.getInt(0, 0);
			this.orientation = attr.getInt(2, 0);
		} finally {
			attr.recycle();
		}
	}
}
