/*
 * Hosts a two-tab pager: a category page and a brand list page, with a strip of tabs above and a
 * search header that opens the goods search screen. The pages are supplied by a
 * FragmentPagerAdapter on the child fragment manager. The adapter asks getPageFragment for each
 * position, which creates each page lazily and keeps it in a field. The pager opens on the
 * category tab.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbelio.R;
import com.velbelio.activity.SearchShopGoodActivity;
import com.velbelio.util.LogUtil;
import com.velbelio.widget.PagerSlidingTabStrip;

public class ShopCategoryBrandFragment extends Fragment{
	
	
	private PagerSlidingTabStrip tabStrip;

    private BrandPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Tab positions: brand is 1, and category uses the int default of 0.
     */
    private static int brandTabIndex = 1;
    private static int categoryTabIndex;
    
    private Activity activity;
    
    private ShopCategoryFragment categoryFragment;
    private BrandListFragment brandListFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopCategoryBrandFragment", "onCreate");
		super.onCreate(savedInstanceState);
		
		activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopCategoryBrandFragment", "onCreateView");
		
		View content = inflater.inflate(R.layout.fragment_shop_category_brand, null);
		
		viewPager = (ViewPager) content.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) content.findViewById(R.id.tabs);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new BrandPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(categoryTabIndex);
	      
        content.findViewById(R.id.header_search_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,SearchShopGoodActivity.class);
                startActivity(intent);
            }
        });

		return content;
	}
	
	public class BrandPagerAdapter extends FragmentPagerAdapter {
        /**
         * Positions follow this array, so getCount is 2 and position 0 matches categoryTabIndex.
         */
        private final String[] titles = {"商品","品牌"};

        public BrandPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
        	return getPageFragment(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    
    }
	
	/**
	 * Creates each page on first request and returns the same instance afterwards. Any index other
	 * than the two tab positions returns null, but getCount only allows 0 and 1.
	 */
	private Fragment getPageFragment(int index){
		if (index == categoryTabIndex){
			if (categoryFragment == null){
				categoryFragment = new ShopCategoryFragment();
			}
			return categoryFragment;
		}else if (index == brandTabIndex){
			if (brandListFragment == null){
				brandListFragment = new BrandListFragment();
			}
			return brandListFragment;
		}else{
			return null;
		}
	}
}
