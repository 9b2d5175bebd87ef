/*
 * Shows a paged list of shared goods with pull-down refresh, load-more on scroll, and a category
 * menu that filters what is requested. onCreate builds the adapters and both category lists once;
 * onCreateView wires the title buttons, the list and the overlay menu, then starts the first load.
 * Each load goes through loadGoods, which builds request parameters from the shared page and
 * categoryIndex fields and, on success, appends the parsed goods and advances page. Picking a
 * category or pulling down resets page to 1 before loading, and a response is dropped if page or
 * category changed while it was pending.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.adapter.ShareGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HomeFragment extends Fragment implements PullDownView.UpdateHandle {
	private Activity activity;
	private RelativeLayout contentLayout;
	private PullDownView pullDownView;
	private LoadMoreListView loadMoreListView;
	private ShareGoodAdapter shareAdapter;
	private ListView categoryListView;
	private ImageView leftButton;
	private ImageView rightButton;
	private View categoryOverlay;
	private CategoryAdapter categoryAdapter;
	/**
	 * Rows shown while the menu is collapsed; the type codes in these three pairs are never read.
	 */
	private List<Pair<Integer, String>> topCategories;
	/**
	 * Expanded menu: the same three rows followed by the sub categories, whose first value
	 * loadGoods sends as the type.
	 */
	private List<Pair<Integer, String>> subCategories;
	/**
	 * Set only from a successful response, so it stays false until the first one arrives.
	 */
	private boolean hasMore;
	/**
	 * Next page to request, starting at 1 and raised only after a successful response.
	 */
	private int page = 1;
	/**
	 * Last chosen menu row: 0 sends type 0, 1 sends self_host, 3 and up index into subCategories;
	 * row 2 only toggles the menu and is never stored.
	 */
	private int categoryIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only while activity is still null, so a later onCreate on the same instance
		// keeps the existing adapters and lists.
		if (activity == null) {
			// When nested in another fragment, the activity is taken from the parent.
			if(getParentFragment() == null) {
				activity = getActivity();
			} else {
				activity = getParentFragment().getActivity();
			}
			
			shareAdapter = new ShareGoodAdapter(activity);

			topCategories = new ArrayList<Pair<Integer, String>>();
			topCategories.add(new Pair<Integer, String>(0, "全部分享"));
			topCategories.add(new Pair<Integer, String>(0, "商店分享"));
			topCategories.add(new Pair<Integer, String>(0, "分类分享"));

			subCategories = new ArrayList<Pair<Integer, String>>();
			subCategories.add(new Pair<Integer, String>(0, "全部分享"));
			subCategories.add(new Pair<Integer, String>(0, "商店分享"));
			subCategories.add(new Pair<Integer, String>(0, "分类分享"));
			subCategories.add(new Pair<Integer, String>(1, "男士"));
			subCategories.add(new Pair<Integer, String>(2, "女士"));
			subCategories.add(new Pair<Integer, String>(20, "家居"));
			subCategories.add(new Pair<Integer, String>(3, "数码"));
			subCategories.add(new Pair<Integer, String>(4, "工具"));
			subCategories.add(new Pair<Integer, String>(5, "玩具"));
			subCategories.add(new Pair<Integer, String>(7, "美容"));
			subCategories.add(new Pair<Integer, String>(10, "孩子"));
			subCategories.add(new Pair<Integer, String>(9, "宠物"));
			subCategories.add(new Pair<Integer, String>(23, "运动"));
			subCategories.add(new Pair<Integer, String>(8, "饮食"));
			subCategories.add(new Pair<Integer, String>(15, "文化"));

			categoryAdapter = new CategoryAdapter();
			categoryAdapter.addItems(topCategories);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugMessage("HomeFragment", "onCreateView");
		View view = activity.getLayoutInflater().inflate(R.layout.base_layout, null);
		TextView title = (TextView) view.findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
		title.setText(R.string.menu_home);
		leftButton = (ImageView) view.findViewById(R.id.btn_left_title);
		rightButton = (ImageView) view.findViewById(R.id.btn_right_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.actionbar_navigation_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.actionbar_navigation_menu);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the category menu between shown and gone.
				if (categoryOverlay.getVisibility() == View.GONE) {
					categoryOverlay.setVisibility(View.VISIBLE);
				} else {
					categoryOverlay.setVisibility(View.GONE);
				}
			}
		});

		contentLayout = (RelativeLayout) view.findViewById(R.id.base_layout_mainContent);
		// The pull-down list is inflated on its own and added to the content area of base_layout,
		// filling it.
		View pullDownView11 = activity.getLayoutInflater().inflate(R.layout.home_fragment, null);
		pullDownView = (PullDownView) pullDownView11.findViewById(R.id.pulldown_layout);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
		loadMoreListView = (LoadMoreListView) pullDownView11.findViewById(R.id.loadmore_lv);
		loadMoreListView.setAdapter(shareAdapter);
		loadMoreListView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// hasMore comes from the last successful response. onLoadComplete is still
				// called when it is false so the list stops waiting for a load.
				if (hasMore) {
					loadGoods();
				} else {
					loadMoreListView.onLoadComplete();
					ToastUtil.showToast(getActivity(), R.string.no_more_data);
				}
			}
		});
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(pullDownView11, layoutParam);
		
		categoryOverlay = view.findViewById(R.id.category_overlay);
		// Tapping the overlay closes the menu and restores the menu icon.
		categoryOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightButton.setImageResource(R.drawable.actionbar_navigation_menu);
				categoryOverlay.setVisibility(View.GONE);
			}
		});
		categoryListView = (ListView) view.findViewById(R.id.category_lv);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				rightButton.setImageResource(R.drawable.actionbar_navigation_menu);
				// Rows 0, 1 and 3 and up clear the goods, reset page to 1, reload and close the
				// menu; row 2 only expands or collapses the menu.
				if (index == 0) {
					categoryIndex = 0;
					shareAdapter.clearItems();
					shareAdapter.notifyDataSetChanged();
					page = 1;
					loadGoods();
					categoryOverlay.setVisibility(View.GONE);
				} else if (index == 1) {
					categoryIndex = 1;
					shareAdapter.clearItems();
					shareAdapter.notifyDataSetChanged();
					page = 1;
					loadGoods();
					categoryOverlay.setVisibility(View.GONE);
				} else if (index == 2) {
					// Collapse or expand the list of sub categories
					if (categoryAdapter.getCount() > 3) {
						categoryAdapter.clearItems();
						categoryAdapter.addItems(topCategories);
					} else {
						categoryAdapter.clearItems();
						categoryAdapter.addItems(subCategories);
					}
				} else {
					// Example: row 4 holds code 2, so loadGoods sends type "2".
					categoryIndex = index;
					shareAdapter.clearItems();
					shareAdapter.notifyDataSetChanged();
					page = 1;
					loadGoods();
					categoryOverlay.setVisibility(View.GONE);
				}
				// Redraws the menu so the highlight follows the new categoryIndex or row set.
				categoryAdapter.notifyDataSetChanged();
			}
		});

		// First request uses the current page and category, which on a fresh instance are page 1
		// and type 0.
		loadGoods();
		return view;
	}

	private void loadGoods() {
		// TreeMap keeps the parameters sorted by key.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(10));
		// Exactly one filter key is added: type for rows 0 and 3 and up, self_host alone for row
		// 1.
		if (categoryIndex == 0) {
			params.put("type", "0");
		} else if (categoryIndex == 1) {
			params.put("self_host", "1");
		} else {
			params.put("type", String.valueOf(subCategories.get(categoryIndex).first));
		}
		// Captured so the callback can tell whether this request is still the current one.
		final int requestPage = page;
		final int requestCategory = categoryIndex;

		NetWebManager.getInstance().request("goods/goodsShare", params, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				// Example: a pull-down while page 2 is pending resets page to 1, so the page 2
				// response arrives with requestPage 2 and is ignored.
				if (requestPage != page || requestCategory != categoryIndex) {
					return;
				}
				if (response.isSuccess()) {
					CommonResponse dataResponse = JSON.parseObject(response.body, CommonResponse.class);
					hasMore = dataResponse.isHasMore();
					// A first-page response replaces the items, so a refresh does not append
					// duplicates.
					if (page == 1) {
						shareAdapter.clearItems();
					}
					List shopGoods = JSON.parseArray(dataResponse.getItems(), ShopGood.class);
					shareAdapter.addItems(shopGoods);
					shareAdapter.notifyDataSetChanged();
					// Page advances only on success, so after a failure the next load asks for the
					// same page.
					page++;
					updateRefreshTime();
					loadMoreListView.onLoadComplete();
				} else {
					ToastUtil.showToast(getActivity(), response.error.message);
					loadMoreListView.onLoadComplete();
					// Ends the pull-down indicator on failure as well, so it does not stay
					// spinning.
					updateRefreshTimeOnError();
				}
			}
		});
	}

	@Override
	public void onResume() {
		LogUtil.logDebugMessage("HomeFragment", "onResume");
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Keeps the current category; old items stay until the page 1 response clears them.
		page = 1;
		loadGoods();
	}

	public void updateRefreshTime() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}

	public void updateRefreshTimeOnError() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}

	private class CategoryAdapter extends ItemListAdapter<Pair<Integer, String>> {

		@Override
		public View getItemView(int position, Pair<Integer, String> data, View convertView) {
			// Rows 0 to 2 and rows 3 and up use different layouts, matching getItemViewType so a
			// recycled convertView always has the right layout.
			if (position < 3) {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(R.layout.sharegood_category_item, null);
				}
			} else {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(R.layout.sharegood_sub_category_item, null);
				}
			}
			TextView category = (TextView) convertView.findViewById(R.id.category_name);
			category.setText(data.second);
			// Highlight the selected category
			if (position == 3 || categoryIndex != position) {
				category.setTextColor(0xFF555B61);
				convertView.setBackgroundColor(0xFFFFFFFF);
			} else {
				category.setTextColor(0xFFFFFFFF);
				convertView.setBackgroundColor(0xFF9C9D9D);
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types: 0 for the first three rows, 1 for the sub categories.
			if (position < 3) {
				return 0;
			} else {
				return 1;
			}
		}
	}
}
