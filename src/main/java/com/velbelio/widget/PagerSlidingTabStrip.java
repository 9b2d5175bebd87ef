/*
 * setViewPager builds one child of tabsContainer for each adapter page and registers a page-change
 * listener on the pager. During scrolls the listener stores currentPosition and currentOffset and
 * keeps the moving tab centred; when a page is selected, it marks that tab selected. onDraw reads
 * the two fields to place the underline between the current tab and the next one. setViewPager
 * needs the pager to have its adapter already, because it reads the count and titles straight from
 * it.
 */
package com.velbelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row of a ViewPager: one tab per page (the adapter's own view when it is a TabViewProvider,
 * else its page title); a tap turns to the page, and the line under the selected tab follows the
 * pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Implemented by the pager's adapter to supply each tab view itself; the strip still attaches
	 * the click listener and the weighted layout params.
	 */
	public interface TabViewProvider {
		View getTabView(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	/**
	 * Underline thickness in pixels: 2 dp, truncated to an int.
	 */
	private final int indicatorHeight;
	/**
	 * The page the pager reports scrolling from; currentOffset is the 0..1 fraction towards the
	 * next page. The listener writes both and onDraw reads them.
	 */
	private int currentPosition;
	private float currentOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width when the tabs are narrower,
		// so their weight of 1 can spread them out.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Makes sure onDraw runs for this container, since the underline is painted there.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(0xFF333333);
	}

	public void setViewPager(final ViewPager pager) {
		// Clearing first lets the strip be bound again without keeping the old tabs.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// 12 dp of horizontal padding, used only for the text tabs built below.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof TabViewProvider) {
				tab = ((TabViewProvider) adapter).getTabView(i);
			} else {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setPadding(padding, 0, padding, 0);
				tab = text;
			}
			// The loop variable changes, so a final copy gives each click listener its own page.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// WRAP_CONTENT with weight 1 shares any spare width equally between tabs that fit;
			// when they do not fit, the strip scrolls instead.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled reports the leftmost visible page, so during a swipe back the
				// position is one below the current page and the offset runs from 1 towards 0.
				currentPosition = position;
				currentOffset = positionOffset;
				// With a tab at left 300 and width 100, offset 0.5 and a strip width of 400, the
				// strip scrolls to 300 + 50 - 150 = 200. This puts the tab's moving centre (400)
				// in the middle of the visible 400 px. A position beyond the tabs returns null and
				// is skipped.
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Keeps the current tab in the middle of the strip
					scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
				}
				// Redraws the underline at the new offset, even when no tab matched.
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Sets the state before any scroll event, so the current page's tab is selected and
		// underlined at once; currentOffset keeps its last value, which is zero on the first bind.
		currentPosition = pager.getCurrentItem();
		selectTab(currentPosition);
	}

	/**
	 * Only tabs whose views react to the selected state, such as selector backgrounds or colour
	 * state lists, change how they look.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no tabs, or a position past them, no underline is drawn.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		// Both edges move towards the next tab. At offset 0.25, from a tab spanning 0..100 to one
		// spanning 100..260, the line spans 25..140. The last tab has no next one, so the line
		// stays under it.
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null) {
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		// The rectangle fills the bottom indicatorHeight pixels of the strip.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
