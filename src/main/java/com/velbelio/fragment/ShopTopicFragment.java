/*
 * Shows a paged list of shop topics inside a pull-to-refresh container, fetching ten topics per
 * request from "goods/shopSpecial". The view tree is built in onCreate and returned from
 * onCreateView, which also starts the first load. The fields page and hasMore are shared by the
 * load-more listener, onRefresh and the response callback. Each successful response appends rows
 * and advances page, while onRefresh sets page back to 1 so that the next response replaces the
 * list. Tapping a row logs an analytics event and opens that topic's web page.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ShopTopicAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Topic;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShopTopicFragment extends Fragment implements PullDownView.UpdateHandle {

	private Activity activity;

	private LoadMoreListView listView;
	private PullDownView pullDownView;
	private ShopTopicAdapter adapter;

	/**
	 * Copied from the server's flag on each successful response; it starts false, so a load-more
	 * before the first response only shows the "no more data" toast.
	 */
	private boolean hasMore;
	/**
	 * The 1-based page to request next; it is incremented only after a successful response for the
	 * current page.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopTopicFragment", "onCreate");
		super.onCreate(savedInstanceState);

		// The activity comes from the parent fragment, so this fragment has to be hosted as a
		// child fragment.
		activity = getParentFragment().getActivity();
		pullDownView = new PullDownView(activity);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));

		listView = new LoadMoreListView(getParentFragment().getActivity());
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		adapter = new ShopTopicAdapter(getParentFragment().getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps are ignored while the adapter is empty; arg2 is the tapped position used to
				// look up the topic.
				if (adapter.getCount() > 0) {
					Topic item = adapter.getTopic(arg2);
					HashMap<String, String> keyMap = new HashMap<String, String>();
					keyMap.put("topic_detail_title", item.topicName);
					com.umeng.analytics.MobclickAgent.onEvent(
							getActivity().getApplicationContext(),
							"topic_detail", keyMap);
					AppUtils.startTopicWebPage(getActivity(), item.accessUrl,
							item.taid,item.topicName);
				}
			}
		});
		listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// When the last response reported no more data, the footer is closed and a toast
				// is shown instead of sending a request.
				if(hasMore){
					loadData();
				}else{
					listView.onLoadComplete();
					ToastUtil.showToast(getActivity(), R.string.no_more_data);
				}
			}
		});
		pullDownView.addView(listView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View onCreateView(
		LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	  {
	    LogUtil.logDebugMessage("ShopTopicFragment", "onCreateView");
	    // Each call requests the current value of page and returns the container built in
	    // onCreate.
	    loadData();
	    return pullDownView;
	  }
	
	private void loadData() {

		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(10));
		// Captures the page this request is for, so the callback can detect that a refresh has
		// happened in the meantime.
		final int requestPage = page;

		NetWebManager.getInstance().request("goods/shopSpecial", params, true,
				new NetWebManager.ResponseCallback() {

					@Override
					public void onResponse(ApiResponse result) {
						// Stale responses are dropped. For example, page 3 is requested, then a
						// pull-down sets page to 1 and requests page 1; the late page-3 reply sees
						// 3 != 1 and returns, so it neither appends old rows nor advances page.
						if (requestPage != page) {
							return;
						}
						if (result.isSuccess()) {

							CommonResponse response = JSON.parseObject(
									result.body, CommonResponse.class);
							hasMore = response.isHasMore();

							List<Topic> items = JSON.parseArray(
									response.getItems(), Topic.class);
							// On page 1 the adapter is cleared first, so a refresh replaces the
							// rows instead of appending; an empty first page shows the no_goods
							// toast.
							if(page == 1) {
								adapter.clearTopics();
								if (items.size() == 0) {
									ToastUtil.showToast(getActivity(), R.string.no_goods);
								}
							}
							adapter.addTopics(items);
							adapter.notifyDataSetChanged();
							// On failure page is left unchanged, so the next load-more asks for
							// the same page again.
							page++;
							updateRefreshTime();
							listView.onLoadComplete();
						}else{
							ToastUtil.showToast(getActivity(), result.error.message);
							listView.onLoadComplete();
							updateRefreshTime();
						}
					}
				});
	}
	
	/**
	 * Ends the pull-down's updating state and stamps the current time in the application's date
	 * format.
	 */
	public void updateRefreshTime(){
		pullDownView.endUpdate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
	}

	@Override
	public void onRefresh() {
		// Rows are cleared at once and page is reset before the request goes out; the requestPage
		// check then discards any replies still in flight.
		page = 1;
		adapter.clearTopics();
		adapter.notifyDataSetChanged();
		loadData();
	}

}
