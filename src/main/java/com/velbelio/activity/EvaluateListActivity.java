/*
 * Shows a goods item's evaluations ten per page, in a pull-to-refresh list that loads more as it
 * scrolls. page holds the next page to fetch. onCreate fetches page 1, the load-more callback
 * fetches the current page while hasMore is true, and a pull-down resets page to 1. Each
 * successful response replaces the list when it is page 1 and appends otherwise, then advances
 * page.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jzvd.Jzvd;

import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.EvalueteAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.GoodEvaluateModel;
import com.velbelio.model.Video;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.TreeMap;

/**
 * 查看更多评论页面
 */
public class EvaluateListActivity extends BaseSlidingActivity {
    private PullDownView pullDownView;
    private LoadMoreListView loadMoreListView;
    private EvalueteAdapter adapter;
    private CustomDialogFragment loadingDialog;

    /**
     * Next page to request, starting at 1. Only a successful response advances it, so after a
     * failure the same page is requested again.
     */
    private int page = 1;
    /**
     * Taken from each successful response. Until the first one arrives it is false, so load-more
     * just ends.
     */
    private boolean hasMore;
    private String goodId;

    public static Intent createIntent(Context context, String goodId) {
        Intent intent = new Intent(context, EvaluateListActivity.class);
        intent.putExtra("GOOD_ID", goodId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_list);
        goodId = getIntent().getStringExtra("GOOD_ID");
        initViews();
        // Loads the first page immediately, so the listeners must already be wired up by
        // initViews.
        loadEvaluates(page);
        Jzvd.FULLSCREEN_ORIENTATION = 0;
        Jzvd.NORMAL_ORIENTATION = 7;
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // If Jzvd.backPress() returns true, the press is consumed there and the activity stays open.
        if (Jzvd.backPress()) return;
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initViews() {
        loadingDialog = CustomDialogFragment.newInstance(0);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitleRes(R.string.more_evaluate);
        pullDownView = (PullDownView) findViewById(R.id.pulldown_layout);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.loadmore_lv);
        adapter = new EvalueteAdapter(this);
        loadMoreListView.setAdapter(adapter);

        loadMoreListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
            @Override
            public void onLoadMore() {
                if (hasMore)
                    loadEvaluates(page);
                else
                    loadMoreListView.onLoadComplete();
            }
        });

        pullDownView.setUpdateHandle(new PullDownView.UpdateHandle() {
            @Override
            public void onRefresh() {
                page = 1;
                loadEvaluates(page);
            }
        });
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

    private void loadEvaluates(final int page) {
        TreeMap<String, String> maps = new TreeMap<String, String>();
        maps.put("goods_id", goodId);
        maps.put("page", String.valueOf(page));
        // Number of evaluations requested per page.
        maps.put("count", "10");
        NetWebManager.getInstance().request("goods/allGoodsEvaluate", maps, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Drops responses for a page no longer wanted. For example, a pull-down sets page
                // to 1 while a page 3 request is still running; the page 3 reply then differs from
                // the field and is ignored.
                if (page != EvaluateListActivity.this.page) {
                    return;
                }
                // Runs for both success and failure, so the pull-down indicator always stops.
                pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
                if (response.isSuccess()) {
                    CommonResponse resposneModel = JsonUtil.parseObject(response.body, CommonResponse.class);
                    List<GoodEvaluateModel> evaluateModels = JsonUtil.parseArray(resposneModel.getItems(), GoodEvaluateModel.class);
                    for (int i = 0; i < evaluateModels.size(); i++) {
                        // A video string that is empty or "[]" means no video. Anything else is
                        // parsed as one Video object and attached to the model for the adapter.
                        if (!TextUtils.isEmpty(evaluateModels.get(i).getVideo()) && !evaluateModels.get(i).getVideo().equals("[]")) {
                            evaluateModels.get(i).setVideoItem(JsonUtil.parseObject(evaluateModels.get(i).getVideo(), Video.class));
                        }
                    }
                    // Checked before page++ below, so a page-1 response replaces the old items
                    // instead of appending.
                    if (EvaluateListActivity.this.page == 1)
                        adapter.clearItems();
                    adapter.addItems(evaluateModels);
                    hasMore = resposneModel.isHasMore();
                    loadMoreListView.onLoadComplete();
                    EvaluateListActivity.this.page++;
                    adapter.notifyDataSetChanged();
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(EvaluateListActivity.this, response.error.message);
                    }
                    // page is left unchanged here, so the next load retries the same page.
                    loadMoreListView.onLoadComplete();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
