/*
 * Shows a paged, pull-to-refresh list of entries from "notifica/favorite", 20 per page. The
 * constructor wraps a load-more list in the pull-down view, binds the adapter and fetches page 1.
 * A pull-down refresh resets to page 1, and reaching the end fetches the next page while the
 * server reports more. A successful page 1 replaces the adapter's items and clears the
 * notification part of the shared unread count.
 */
package com.velbelio.view;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.LikeMsgAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Message;
import com.velbelio.model.MessageNum;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MsgView extends BaseView implements PullDownView.UpdateHandle {

	private LoadMoreListView listView;
	private PullDownView pullDownView;
	public LikeMsgAdapter adapter;
	/**
	 * Next page to request; it rises by one only after a successful answer.
	 */
	private int page = 1;
	/**
	 * Flag from the last successful answer; it is false until one arrives, so load-more before
	 * then shows the no-more-data toast.
	 */
	private boolean hasMore;

	public MsgView(Context context) {
		super(context);
		pullDownView = new PullDownView(context);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat()
				.format(Long.valueOf(System.currentTimeMillis())));
		listView = new LoadMoreListView(context);
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		pullDownView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		attachView(pullDownView);
		adapter = new LikeMsgAdapter(context);
		listView.setAdapter(adapter);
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
		page = 1;
		loadData();
	}

	private void loadData() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(20));
		// Pins the page this request is for, so a late answer can be spotted. For example, page 3
		// is requested and a refresh then sets page to 1; the page-3 answer finds 3 != 1 and is
		// dropped.
		final int requestPage = page;
		NetWebManager.getInstance().request("notifica/favorite", params, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (requestPage != page) {
					return;
				}
				updateDate();
				if (response.isSuccess()) {
					CommonResponse CommonResponse = JSON.parseObject(response.body, CommonResponse.class);
					List<Message> messages = JSON.parseArray(CommonResponse.getItems(), Message.class);
					hasMore = CommonResponse.isHasMore();
					if (page == 1) {
						adapter.clearItems();
					}
					adapter.addItems(messages);
					adapter.notifyDataSetChanged();
					if (page == 1 && LCApplication.getMessageNum() != null) {
						MessageNum messageNum = LCApplication.getMessageNum();
						// Takes the notification count out of the total and zeroes it: amount 7
						// and notifica 3 become 4 and 0. The broadcast tells receivers of that
						// action to read the count again.
						messageNum.setAmount(messageNum.getAmount() - messageNum.getNotifica());
						messageNum.setNotifica(0);
						LCApplication.setMessageNum(messageNum);
						LCApplication.getLocalBroadcastManager().sendBroadcast(
								new Intent("com.velbelio.intent.action.refresh_unread_count"));
					}
					page++;
				} else {
					// Code 20010 is passed to the hosting context, which must implement
					// BadTokenListener or the cast throws.
					if (response.error.code == 20010) {
						((BadTokenListener) context).onBadToken();
					} else {
						ToastUtil.showToast(context, response.error.message);
					}
				}
				listView.onLoadComplete();
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}

	public void updateDate() {
		pullDownView.endUpdate(LCApplication.getDateFormat()
				.format(Long.valueOf(System.currentTimeMillis())));
	}
}
