/*
 * Pages through the signed-in user's favorite goods from the "user/userCollection" endpoint, ten
 * at a time, into a LoadMoreListView backed by a FavGoodAdapter. The page field is the shared
 * cursor. onCreate loads page 1, the list's load-more callback loads the next page while the
 * server reports more, and pull-to-refresh resets page to 1 before loading again. Each response
 * replaces the rows (page 1) or appends to them, advances page, and ends both the pull-down and
 * load-more indicators. An empty first page swaps the list for a no-data view, whose button opens
 * the main screen.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.FavGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.FavorGood;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.TreeMap;

public class MyFavoriteListActivity extends BaseSlidingActivity implements PullDownView.UpdateHandle {
    private LoadMoreListView loadMoreListView;
    private FavGoodAdapter adapter;
    /**
     * Next page to request. It is advanced after every successful response except an empty first
     * page, so a failed request leaves it unchanged and the next load asks for the same page
     * again.
     */
    private int page = 1;
    /**
     * Copied from the last successful response; while false, a load-more gesture only stops the
     * footer and shows a toast.
     */
    private boolean hasMore;
    private PullDownView pullDownView;
    private CustomDialogFragment dialogFragment;
    private View noDataView;
    private Button gotoShopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);
        initViews();
        loadFavorites();
    }

    private void initViews() {
        dialogFragment = CustomDialogFragment.newInstance(0);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        final View mainLayout = findViewById(R.id.mainTitleLayout);
        ((TextView) mainLayout.findViewById(R.id.tv_title)).setText(R.string.my_favorite);

        pullDownView = (PullDownView) findViewById(R.id.pulldown_layout);
        pullDownView.setUpdateHandle(this);
        // Seeds the pull-down header with the current time before any refresh has happened.
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

        loadMoreListView = (LoadMoreListView) findViewById(R.id.loadmore_lv);
        adapter = new FavGoodAdapter(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging is driven only by the server's hasMore flag, not by counting returned
                // items.
                if (hasMore) {
                    loadFavorites();
                } else {
                    loadMoreListView.onLoadComplete();
                    ToastUtil.showToast(asActivity(), R.string.no_more_data);
                }
            }
        });
        noDataView = findViewById(R.id.no_data_rl);
        gotoShopButton = (Button) findViewById(R.id.goto_shop_btn);
        gotoShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFavoriteListActivity.this.startActivity(AppUtils.createPublicMainIntent(MyFavoriteListActivity.this, "", "", "", "", "", "shophome"));
            }
        });
    }

    private void loadFavorites() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(10));
        // Captures the page this request is for, so a reply that arrives after onRefresh has reset
        // page is dropped. Example: page 2 is in flight, the user pulls to refresh and page
        // becomes 1, then the late page-2 reply sees 2 != 1 and returns before touching the
        // adapter.
        final int requestPage = page;
        NetWebManager.getInstance().request("user/userCollection", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (requestPage != page) {
                    return;
                }
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    hasMore = commonResponse.isHasMore();
                    // Page 1 means a first load or a refresh, so old rows are cleared before the
                    // new ones are added.
                    if (page == 1) {
                        adapter.clearItems();
                    }
                    List<FavorGood> items = JSON.parseArray(commonResponse.getItems(), FavorGood.class);
                    // Only an empty first page switches to the no-data view; an empty later page
                    // still falls into the else branch and advances page.
                    if ((items.size() == 0) && page == 1) {
                        pullDownView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        // Example: the first reply carries 10 items, so page becomes 2 and the
                        // next load-more asks for page 2.
                        page++;
                    }
                    updateRefreshTime();
                } else {
                    ToastUtil.showToast(asActivity(), response.error.message);
                    updateRefreshTime();
                }

                // Runs after both success and failure, so a handled reply always releases the
                // load-more footer.
                loadMoreListView.onLoadComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting page here makes the callback in loadFavorites clear the adapter when the reply
        // comes back.
        page = 1;
        loadFavorites();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    public void updateRefreshTime() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }
}
