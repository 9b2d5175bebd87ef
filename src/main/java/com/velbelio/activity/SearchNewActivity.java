/*
 * Shows a search screen with a tab strip over a swipeable pager of four fragment pages. onCreate
 * inflates the layout, attaches SearchPagerAdapter to the ViewPager and then binds the tab strip
 * to that pager, which gives it the titles from getPageTitle; sliding is switched off and both
 * sliding callbacks are empty.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.velbelio.R;
import com.velbelio.fragment.BrandListFragment;
import com.velbelio.fragment.HotGoodsFragment;
import com.velbelio.fragment.HotTagFragment;
import com.velbelio.fragment.SearchHistoryFragment;
import com.velbelio.fragment.SearchResultFragment;
import com.velbelio.widget.PagerSlidingTabStrip;

public class SearchNewActivity  extends BaseSlidingActivity{
	private ViewPager viewPager;
	private SearchPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private EditText searchEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout_new);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		searchEditText = (EditText)findViewById(R.id.search_Context);
		// The adapter uses the support fragment manager, so FragmentPagerAdapter keeps each page's
		// fragment in this activity's manager and calls getItem only for a page whose fragment
		// does not exist yet.
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		
		setTitle(R.string.search);
	
	}
	@Override
	public boolean isSlidingEnabled() {
		// Sliding is disabled here, which is why the two sliding callbacks below have empty
		// bodies.
		return false;
	}

	@Override
	public void onSlidingMenuOpened() {
		
		
	}

	@Override
	public void onSlidingBack() {
		
		
	}
	
    /**
     * Feeds the pager from the titles array: the title, the page count and the fragment for each
     * position all come from the same index.
     */
    public class SearchPagerAdapter extends FragmentPagerAdapter {

    	/**
    	 * Tab order is tied to the position checks in getItem(). Reorder this array and those checks
    	 * together. The array length is also the page count.
    	 */
    	private final String[] titles = { "热门标签", "历史记录", "热门商品", "热门品牌" };

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        // page count
        @Override
        public int getCount() {
            return titles.length;
        }

        // fragment for the page
        @Override
        public Fragment getItem(int position) {
        	// Positions 0 to 3 line up with the four titles; each call builds a new fragment,
        	// which the adapter then keeps for later visits.
        	if(position == 0)
        		return new HotTagFragment();
        	if(position == 1)
        		return new SearchHistoryFragment();
        	if(position == 2)
        		return new HotGoodsFragment();
        	if(position == 3)
        		return new BrandListFragment();
        	return SearchResultFragment.newInstance(position);
        }

    }

}
