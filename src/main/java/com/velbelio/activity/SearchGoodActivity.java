/*
 * Searches shop goods by keyword and shows the results in a paged list, loading the next page when
 * the list asks for more. Both the keyboard search action and the search button start a new search
 * the same way. They hide the keyboard, reject empty text, store the keyword, clear the adapter,
 * reset page to 1, re-enable loading and request page 1. searchGoods reads keyword and page from
 * fields at call time. Its callback drops any reply whose keyword or page no longer matches,
 * appends the rest and advances page.
 */
package com.velbelio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ShareGoodAdapter;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchGoodActivity extends BaseSlidingActivity{
	private ImageView searchButton;
	private EditText searchEditText;
	private LoadMoreListView listView;
	/**
	 * The 1-based page to request next; reset to 1 by each new search and incremented only after
	 * an accepted successful reply.
	 */
	private int page = 1;
	private String keyword;
	private boolean hasMore;
	private ShareGoodAdapter goodAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_layout);
		setTitle(R.string.search_share);
		// init search text
		searchEditText = (EditText)findViewById(R.id.search_et);
		// init search button
		searchButton = (ImageView)findViewById(R.id.search_btn);
		searchButton.setOnClickListener(searchClickListener);
		
		listView = (LoadMoreListView)findViewById(R.id.listview);
		goodAdapter = new ShareGoodAdapter(this);
		listView.setAdapter(goodAdapter);
		listView.setOnLoadCallBack((new LoadMoreListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				searchGoods();
			}}));
		// Loading stays off until a search is submitted, since keyword is still null before that.
		listView.disableLoadMore();
		setLeftIcon(R.drawable.actionbar_navigation_back);
		searchEditText.requestFocus();
		searchEditText.requestFocusFromTouch();
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
					// Empty text only shows a toast; the current results and paging state stay as
					// they were.
					if (TextUtils.isEmpty(searchEditText.getText().toString())){
						ToastUtil.showToast(SearchGoodActivity.this, R.string.search_text_cannot_empty);
						return false;
					}
					keyword = searchEditText.getText().toString();	
					listView.enableLoadMore();
					// Clearing and resetting before the request makes the new results replace the
					// old list instead of appending to it.
					goodAdapter.clearItems();
					goodAdapter.notifyDataSetChanged();
					page = 1;
					searchGoods();
				}
				// Returning false leaves the editor action unconsumed.
				return false;
			}});
	}
	private void searchGoods(){
		
		// A TreeMap keeps the parameters ordered by key name.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("keyword", keyword);
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(10));
		params.put("is_outter", "1");
		// Snapshot of the values sent, compared with the fields when the reply arrives.
		final String requestKeyword = keyword;
		final int requestPage = page;
		NetWebManager.getInstance().request("goods/search", params, true,
				new NetWebManager.ResponseCallback() {
					@Override
					public void onResponse(ApiResponse apiResponse) {
						// A response for a search that has since been replaced is dropped.
						if (!TextUtils.equals(requestKeyword, keyword) || requestPage != page) {
							// For example, page 1 of "shoes" is in flight when "bag" is searched;
							// keyword is now "bag", so the "shoes" reply is dropped instead of
							// filling the cleared list.
							return;
						}
						if (apiResponse.isSuccess()) {
							CommonResponse commonResponse = JSON.parseObject(apiResponse.body, CommonResponse.class);
							List<ShopGood> goods = JSON.parseArray(commonResponse.getItems(), ShopGood.class);
							goodAdapter.addItems(goods);
							goodAdapter.notifyDataSetChanged();
							hasMore = commonResponse.isHasMore();
							// Checked before page++, so only an empty first page shows the
							// no-result toast; an empty later page stays silent.
							if (goods.size() == 0 && page == 1) {
								ToastUtil.showToast(SearchGoodActivity.this, R.string.no_search_result);
							}
							page++;
							if (!hasMore) {
								// Once the server reports no more items, scrolling stops
								// triggering searchGoods until the next search re-enables it.
								listView.disableLoadMore();
							}
						} else {
							// A failed request also stops paging, so a repeated load-more does not
							// retry the same page until a new search.
							listView.disableLoadMore();
							ToastUtil.showToast(SearchGoodActivity.this, apiResponse.error.message);
						}

					}
				});		
	}
	private View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
				// Only the search button is handled; clicks from other views do nothing.
				case R.id.search_btn:	
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
					if (TextUtils.isEmpty(searchEditText.getText().toString())){
						ToastUtil.showToast(SearchGoodActivity.this, R.string.search_text_cannot_empty);
						return;
					}
					keyword = searchEditText.getText().toString();	
					listView.enableLoadMore();
					goodAdapter.clearItems();
					goodAdapter.notifyDataSetChanged();
					page = 1;
					searchGoods();
					break;
			}
		}
	};
	@Override
	public void onSlideOpened() {
		
	}
	@Override
	public void onSlideClosed() {
		finish();
	}
	@Override
	public boolean isSlidingEnabled() {
		// Sliding is switched off for this screen.
		return false;
	}

}
