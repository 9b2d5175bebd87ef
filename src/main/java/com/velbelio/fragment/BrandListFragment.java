/*
 * Shows a paged brand list inside a pull-to-refresh container, first filled from the local brand
 * cache and then from the network. Views are built in onCreate, so onCreateView only starts a
 * request and returns the prepared container. page names the next page to fetch. Each successful
 * reply appends its brands and advances page, a pull resets page to 1 and empties the list, and
 * load-more fetches again only while the last reply reported more data. Replies for a page other
 * than the current one are ignored.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.activity.BrandGoodsActivity;
import com.velbelio.adapter.BrandAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class BrandListFragment extends Fragment implements PullDownView.UpdateHandle {
	private Activity activity;
	private PullDownView pullDownView;
	private BrandAdapter adapter;
	private LoadMoreListView listView;

	/**
	 * 1-based number of the next page to request, incremented only after a successful reply.
	 */
	private int page = 1;
	/**
	 * Stays false until a reply says otherwise, so a load-more before the first reply only shows
	 * the no-more toast.
	 */
	private boolean hasMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugMessage(BrandListFragment.class.getSimpleName(), "onCreate");
		super.onCreate(savedInstanceState);
		// The activity must implement BadTokenListener for the cast on the error path.
		activity = getActivity();
		initViews();
	}

	private void initViews() {
		pullDownView = new PullDownView(activity);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

		listView = new LoadMoreListView(activity);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadBrandList();
				} else {
					listView.onLoadComplete();
					ToastUtil.showToast(getActivity(), R.string.no_more_data);
				}
			}
		});
		adapter = new BrandAdapter(activity);
		listView.setAdapter(adapter);
		// Show cached brands until the network answers
		List<BrandItem> brandInfos = LCDBManager.getInstance().getBrands();
		// A null result leaves the list empty until the first reply arrives.
		if (brandInfos != null) {
			adapter.addItems(brandInfos);
			listView.onLoadComplete();
		}
		pullDownView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, BrandGoodsActivity.class);
				intent.putExtra("brand_info", (Serializable) adapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugMessage(BrandListFragment.class.getSimpleName(), "onCreateView");
		loadBrandList();
		return pullDownView;
	}

	@Override
	public void onRefresh() {
		page = 1;
		adapter.clearItems();
		adapter.notifyDataSetChanged();
		loadBrandList();
	}

	public void refreshUpdateTime() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}

	public void refreshPullDownTime() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}

	private void loadBrandList() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(20));
		// Compared with page when the reply arrives. For example, a page-3 request is in flight
		// and a pull sets page to 1; the page-3 reply then finds 3 != 1 and is dropped.
		final int requestPage = page;

		NetWebManager.getInstance().request("brand/brandList", params, true, new NetWebManager.ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				// A reply for a page that is no longer the one expected (e.g. after a refresh) is dropped
				if (requestPage != page) {
					return;
				}
				if (response.isSuccess()) {
					CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
					List<BrandItem> brandInfos = JsonUtil.parseArray(commonResponse.getItems(), BrandItem.class);
					// Only the first page is cached
					if (page == 1) {
						LCDBManager.getInstance().saveBrandsTable(brandInfos);
						// Clearing here as well means a first-page reply replaces the cached rows
						// instead of being appended after them.
						adapter.clearItems();
					}
					adapter.addItems(brandInfos);
					adapter.notifyDataSetChanged();
					hasMore = commonResponse.isHasMore();
					listView.onLoadComplete();
					// Advanced only on success, so after a failure the next load asks for the same
					// page again.
					page++;
					refreshUpdateTime();
				} else {
					// On failure page and hasMore stay unchanged, and both the pull header and the
					// load-more state are ended.
					refreshPullDownTime();
					listView.onLoadComplete();
					// 20010: the login token is no longer valid
					if (response.error.code == 20010) {
						((BadTokenListener) activity).onBadToken();
					}
				}
			}
		});
	}
}
