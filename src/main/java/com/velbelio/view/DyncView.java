/*
 * Shows a pull-to-refresh, load-more list of activity items, fetched twenty per page from the
 * dynamic/one endpoint. The constructor wraps the list in a PullDownView, attaches it as the root
 * view and loads page 1. Pull-down and onInit reset to page 1, and scrolling to the end loads the
 * next page only while the server reports more. The page counter is shared between requests and
 * callbacks and advances only after a successful response.
 */
package com.velbelio.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.json.parser.JsonUtil;
import com.velbelio.R;
import com.velbelio.activity.MyMessageActivity;
import com.velbelio.adapter.DyncAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.ActivityModel;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.TreeMap;

public class DyncView extends BaseView implements PullDownView.UpdateHandle {

	private PullDownView pullDownView;
	private int page = 1;
	private boolean hasMore;


	public DyncView(final Context context) {
		super(context);
		listView = new LoadMoreListView(context);
		listView.setDividerHeight(0);
		adapter = new DyncAdapter(context);
		
		listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadData();
				} else {
					listView.onLoadComplete();
					ToastUtil.showToast(context, R.string.no_more_data);
				}

			}
		});

		listView.setAdapter(adapter);

		pullDownView = new PullDownView(context);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
		pullDownView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.attachView(pullDownView);
        page=1;
        loadData();
	}

	private void loadData() {
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(20));
		// Captured so the callback can tell whether page was reset while this request was pending;
		// for example, a refresh during a page 3 load sets page to 1, and the page 3 reply is then
		// dropped.
		final int requestPage = page;
		NetWebManager.getInstance().request("dynamic/one", params, true, new NetWebManager.ResponseCallback() {
			
			@Override
			public void onResponse(ApiResponse response) {
				if (requestPage != page) {
					return;
				}
				updateDate();
				if (response.isSuccess()) {
					CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
					List<ActivityModel> list = JsonUtil.parseArray(commonResponse.getItems(), ActivityModel.class);
					// A page 1 result replaces the list; later pages append to it.
					if (page == 1) {
						adapter.clearItems();
					}
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
					page++;
					updateDate();
					hasMore = commonResponse.isHasMore();
				} else {
					// Code 20010 is handed to the hosting activity, which must be a
					// MyMessageActivity here.
					if (response.error.code == 20010) {
						((MyMessageActivity) context).onBadToken();
					} else {
						ToastUtil.showToast(context, response.error.message);
					}

				}
				// Ends the load-more indicator after both success and failure; a failed page is
				// not advanced, so the next attempt retries it.
				listView.onLoadComplete();

			}
		});
	}


	@Override
	public void onInit() {
		page = 1;
		loadData();
	}

	public DyncAdapter adapter;
	LoadMoreListView listView;
	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}

	public void updateDate() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}
}
