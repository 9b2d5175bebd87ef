/*
 * Hosts a two-page chooser: a ViewPager driven by a tab strip, with the category grid on page 0
 * and an author list on page 1. Tapping the bottom area asks MainActivity to hide the chooser.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.widget.PagerSlidingTabStrip;

public class TopicChooseFragment extends Fragment {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TopicPagerAdapter pagerAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_topic_category, null);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs); 
		// The child fragment manager makes the page fragments belong to this fragment instead of
		// the activity.
		pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		view.findViewById(R.id.bottom_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).hideTopicChoose();
			}
		});
		return view;
	}
	public class TopicPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabViewProvider {
		/**
		 * Each tab view is inflated the first time it is asked for, and the same instance is
		 * returned on later calls.
		 */
		private View firstTabView;
		private View secondTabView;
		private LayoutInflater inflater;
		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public View getTabView(int position) {
			if(position == 0){
				if(firstTabView == null){
					firstTabView = inflater.inflate(R.layout.activity_topic_category_top0, null);
				}
				return firstTabView;
			}
			// Every position other than 0 gets the second tab view.
			if(secondTabView == null){
				secondTabView = inflater.inflate(R.layout.activity_topic_category_top1, null);
			}
			return secondTabView;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the page, so
			// each call creates a new instance.
			if(position == 0){
				return new TopicCategoryFragment();
			}
			return new TopicAuthorFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are not used; the tab strip takes its tab content from getTabView.
			return null;
		}

	}
}
