/*
 * Shows a paged list of users returned by user/masterFollowed for the current user, eighteen per
 * request, inside a pull-to-refresh container. Construction loads page 1, pull-down reloads from
 * page 1, and reaching the end of the list fetches the next page while the server reports more. A
 * successful first page also clears the fans part of the shared unread count and broadcasts a
 * refresh so other screens can update their badges.
 */
package com.velbelio.view;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.json.parser.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.UserUserGridAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.MessageNum;
import com.velbelio.model.OtherUser;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.Map;
import java.util.TreeMap;

public class FansView extends BaseView implements PullDownView.UpdateHandle { 

	private int page = 1;
	private boolean hasMore;
	private PullDownView pullDownView;

	public UserUserGridAdapter adapter;
	private LoadMoreListView listView;

	public FansView(final Context context) {
		super(context);
		pullDownView = new PullDownView(context);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

		listView = new LoadMoreListView(context);
		adapter = new UserUserGridAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadFans();
				} else {
					// With no more data, the footer is closed at once and a toast tells the user.
					listView.onLoadComplete();
					ToastUtil.showToast(context, R.string.no_more_data);
				}
			}
		});
		pullDownView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.attachView(pullDownView);
		page = 1;
		loadFans();
	}

	private void loadFans() {

		Map<String, String> params = new TreeMap<String, String>();
		params.put("owner_id", LCApplication.getCurrentUser().getUserId());
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(18));
		// Responses whose page no longer matches the current one, as after a refresh reset, are
		// ignored.
		final int requestPage = page;
		NetWebManager.getInstance().request("user/masterFollowed", params, true, new NetWebManager.ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				if (requestPage != page) {
					return;
				}
				updateDate();
				if (response.isSuccess()) {
					CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
					// The items payload is one object whose user list may be null; in that case
					// nothing is added, but page still advances.
					OtherUser otherUser = JsonUtil.parseObject(commonResponse.getItems(), OtherUser.class);
					hasMore = commonResponse.isHasMore();
					if (page == 1) {
						adapter.clearItems();
					}
					if (otherUser.getUsers() != null) {
						adapter.addItems(otherUser.getUsers());
						adapter.notifyDataSetChanged();
					}
					if (page == 1) {
						if (LCApplication.getMessageNum() != null) {
							MessageNum messageNum = LCApplication.getMessageNum();
							// Removes fans from the total: an amount of 7 with 3 fans becomes an
							// amount of 4 with 0 fans.
							messageNum.setAmount(messageNum.getAmount() - messageNum.getFans());
							messageNum.setFans(0);
							LCApplication.setMessageNum(messageNum);
							LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.refresh_unread_count"));

						}
					}
					page++;
				} else {
					// Code 20010 goes to the hosting context, which must implement
					// BadTokenListener; other errors are shown as a toast.
					if (response.error.code == 20010) {
						((BadTokenListener) context).onBadToken();
					} else {
						ToastUtil.showToast(context, response.error.message);
					}
				}
				// Runs on every handled reply, so the load-more footer is released even after an
				// error.
				listView.onLoadComplete();
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadFans();
	}

	public void updateDate() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}
}
