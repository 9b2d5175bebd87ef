package com.velbelio.view;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.json.parser.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.GoodsCommentAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommentNewMode;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.MessageNum;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Paged list of comments with pull-to-refresh; page is the next page to fetch.
 */
public class GoodsCommentNewView extends BaseView implements PullDownView.UpdateHandle {

	private int page = 1;
	private boolean hasMore;
	private PullDownView pullDownView;
	private HashMap<String, String> extraParams = new HashMap<String, String>();
	public GoodsCommentAdapter adapter;
	private LoadMoreListView listView;

	public GoodsCommentNewView(final Context context) {
		super(context);
		pullDownView = new PullDownView(context);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

		listView = new LoadMoreListView(context);
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		adapter = new GoodsCommentAdapter(context);
		listView.setAdapter(adapter);
		pullDownView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.attachView(pullDownView);

		listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadComments();
				} else {
					listView.onLoadComplete();
					ToastUtil.showToast(context, R.string.no_more_data);
				}
			}
		});

		// Loading starts at construction through the same path as pull-to-refresh.
		refresh();
	}

	public void refresh() {
		page = 1;
		loadComments();
	}

	private void loadComments() {

		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		// Pages hold 20 comments.
		params.put("count", String.valueOf(20));
		final int requestPage = page;
		NetWebManager.getInstance().request("comments", params, true, new NetWebManager.ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				if (requestPage != page) {
					return;
				}
				updateDate();
				if (response.isSuccess()) {
					CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
					List<CommentNewMode> comments = JsonUtil.parseArray(commonResponse.getItems(), CommentNewMode.class);
					// hasMore is set before the list changes, so a load-more during the update
					// sees the latest value.
					hasMore = commonResponse.isHasMore();
					// A first page replaces the list; later pages append.
					if (page == 1) {
						adapter.clearItems();
					}
					adapter.addItems(comments);
					adapter.notifyDataSetChanged();
					// Viewing the first page clears the unread comment count and broadcasts so the
					// badge redraws. Example: amount 5, comments 2 becomes amount 3, comments 0.
					if (page == 1) {
						if (LCApplication.getMessageNum() != null) {
							MessageNum messageNum = LCApplication.getMessageNum();
							messageNum.setAmount(messageNum.getAmount() - messageNum.getComments());
							messageNum.setComments(0);
							LCApplication.setMessageNum(messageNum);
							LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.refresh_unread_count"));

						}
					}
					// page advances only on success, so a failed page is fetched again.
					page++;
				} else {
					listView.onLoadComplete();
					// Code 20010 requires the hosting context to implement BadTokenListener.
					if (response.error.code == 20010) {
						((BadTokenListener) context).onBadToken();
					} else {
						ToastUtil.showToast(context, response.error.message);
					}
				}
				// Runs on every response so the load-more footer always finishes.
				listView.onLoadComplete();
			}
		});
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void updateDate() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}
}
