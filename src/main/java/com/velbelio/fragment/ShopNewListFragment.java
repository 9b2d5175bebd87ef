/*
 * Shows a paged two-column list of goods for one list id, loaded ten at a time from
 * "goods/goodsList" in a selectable sort order. onCreateView builds the title bar and list and
 * starts the first load. Sort-label taps, pull-to-refresh and scrolling to the end all call
 * loadGoodsList, which reads the shared page, orderType and listId fields. Each response is split
 * into ShopGoodPair rows and appended to the adapter. Once the server reports no further pages, a
 * second request for goods like the first one on page one appends a banner row and more pairs.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.activity.CartActivity;
import com.velbelio.adapter.ShopGoodPairAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.model.ShopGoodPair;
import com.velbelio.util.AppUtils;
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

/**
 * Serves as the click listener for the three sort labels and as the refresh handler of its
 * PullDownView.
 */
public class ShopNewListFragment extends Fragment implements View.OnClickListener,
        PullDownView.UpdateHandle {

    /**
     * Set once in onCreate, from the parent fragment's activity when this fragment is nested; used
     * for inflating layouts, the adapter and navigation.
     */
    private Activity activity;
    private LoadMoreListView listView;
    private ShopGoodPairAdapter adapter;
    private PullDownView pullDownView;
    private RelativeLayout contentLayout;

    private TextView saleText, newText, priceText;
    private View priceView;
    private ImageView priceUpIcon, priceDownIcon;
    private ImageView backButton, cartButton;

    /**
     * Holds the has-more flag from the last successful list response. It decides whether scrolling
     * to the end requests another page and whether the guessLike request is sent.
     */
    private boolean hasMore;
    /**
     * The next page to request, counting from 1. It is reset to 1 on a sort change or refresh and
     * incremented after each successful response, so it holds 3 after pages 1 and 2 have loaded.
     */
    private int page = 1;
    /**
     * Sort code sent as order_type. Code 2 highlights the sales label, 3 and 4 the price label
     * with opposite arrows, and 5 the new label.
     */
    private int orderType = 2;
    private String listId;
    /**
     * Id of the first good on page 1, which is sent to guessLike. It is only overwritten when a
     * page-1 response is non-empty.
     */
    private String firstGoodId;

    /**
     * True from the start of a list request until its matching response arrives; onClick ignores
     * taps while it is set.
     */
    private boolean loading = false;

    /**
     * Returns false and changes nothing when the id equals the current one, otherwise stores it
     * and returns true. It neither clears nor reloads the list. The first load sends whatever
     * listId holds when onCreateView runs.
     */
    public boolean updateListId(String listId) {
        if (this.listId != null && this.listId.equals(listId)) {
            return false;
        }
        this.listId = listId;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first onCreate on this instance resolves the activity and builds the adapter,
        // so a re-created view reuses the same adapter and its rows.
        if (activity == null) {
            if (getParentFragment() != null) {
                activity = getParentFragment().getActivity();
            } else {
                activity = getActivity();
            }
            adapter = new ShopGoodPairAdapter(activity, "商店");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebugMessage("ShopNewListFragment", "onCreateView");

        // The shared base layout supplies the title bar, and the list layout inflated below goes
        // into its content area. This outer view is what the method returns.
        View view = activity.getLayoutInflater().inflate(R.layout.base_layout, null);

        View titlelayout = view.findViewById(R.id.title_divider);
        titlelayout.setVisibility(View.GONE);

        TextView tv = (TextView) view.findViewById(R.id.mainTitleLayout).findViewById(
                R.id.tv_title);
        tv.setText(R.string.menu_shop);

        backButton = (ImageView) view.findViewById(R.id.btn_left_title);
        cartButton = (ImageView) view.findViewById(R.id.btn_right_title);

        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.actionbar_navigation_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        cartButton.setVisibility(View.VISIBLE);
        cartButton.setImageResource(R.drawable.actionbar_navigation_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, CartActivity.class);
                startActivity(intent);
            }
        });

        contentLayout = (RelativeLayout) view.findViewById(R.id.base_layout_mainContent);
        View rootView = activity.getLayoutInflater().inflate(R.layout.shop_list_fragment, null);

        pullDownView = (PullDownView) rootView.findViewById(R.id.pulldown_layout);
        pullDownView.setUpdateHandle(this);
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
        listView = (LoadMoreListView) rootView.findViewById(R.id.loadmore_lv);

        // A blank 12 dp header gives spacing above the first row. Being a header, it shifts
        // ListView positions one ahead of adapter positions.
        View head = new View(getActivity());
        head.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(12.0F)));
        listView.addHeaderView(head);

        listView.setAdapter(adapter);
        // When hasMore is false this only ends the footer's loading state and sends no request.
        listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    loadGoodsList();
                } else {
                    listView.onLoadComplete();
                }
            }
        });

        contentLayout.addView(rootView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        saleText = (TextView) rootView.findViewById(R.id.sale_tv);
        priceView = rootView.findViewById(R.id.price_tv);
        newText = (TextView) rootView.findViewById(R.id.new_tv);
        priceText = (TextView) rootView.findViewById(R.id.price_text_tv);
        priceUpIcon = (ImageView) rootView.findViewById(R.id.price_up_iv);
        priceDownIcon = (ImageView) rootView.findViewById(R.id.price_down_tv);

        saleText.setOnClickListener(this);
        priceView.setOnClickListener(this);
        newText.setOnClickListener(this);

        // The first request starts before the sort style is applied; updateSortStyle needs only
        // the views found above.
        loadGoodsList();

        updateSortStyle();

        return view;
    }

    /**
     * The active sort label gets dark bold text and the other two grey plain text. For the arrows,
     * code 4 gives a light up and dark down arrow, code 3 the reverse, and any other code both
     * light. The null check on priceUpIcon makes calls before the view exists do nothing.
     */
    private void updateSortStyle() {
        if (priceUpIcon == null) return;
        if (orderType == 2) {
            saleText.setTextColor(0xFF333333);
            saleText.getPaint().setFakeBoldText(true);
            priceText.setTextColor(0xFF999999);
            priceText.getPaint().setFakeBoldText(false);
            newText.setTextColor(0xFF999999);
            newText.getPaint().setFakeBoldText(false);
        } else if (orderType == 5) {
            saleText.setTextColor(0xFF999999);
            saleText.getPaint().setFakeBoldText(false);
            priceText.setTextColor(0xFF999999);
            priceText.getPaint().setFakeBoldText(false);
            newText.setTextColor(0xFF333333);
            newText.getPaint().setFakeBoldText(true);
        } else {
            saleText.setTextColor(0xFF999999);
            saleText.getPaint().setFakeBoldText(false);
            priceText.setTextColor(0xFF333333);
            priceText.getPaint().setFakeBoldText(true);
            newText.setTextColor(0xFF999999);
            newText.getPaint().setFakeBoldText(false);
        }

        if (orderType == 4) {
            priceUpIcon.setImageResource(R.drawable.ic_price_up_light);
            priceDownIcon.setImageResource(R.drawable.ic_price_down_dark);
        } else if (orderType == 3) {
            priceUpIcon.setImageResource(R.drawable.ic_price_up_dark);
            priceDownIcon.setImageResource(R.drawable.ic_price_down_light);
        } else {
            priceUpIcon.setImageResource(R.drawable.ic_price_up_light);
            priceDownIcon.setImageResource(R.drawable.ic_price_down_light);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignoring taps during a request keeps a sort change from starting a second request while
        // one is in flight.
        if (loading) return;
        if (v.getId() == R.id.sale_tv) {
            changeOrder(2);
        } else if (v.getId() == R.id.price_tv) {
            // The price label toggles between 3 and 4 and starts at 3 from any other order.
            // Tapping from sales (2) gives 3, then 4, then 3 again.
            if (orderType == 3) {
                changeOrder(4);
            } else if (orderType == 4) {
                changeOrder(3);
            } else {
                changeOrder(3);
            }
        } else {
            // The only other view registered with this listener is the new label, so it selects 5.
            changeOrder(5);
        }
    }

    /**
     * Choosing the current order does nothing, so tapping the active sales or new label never
     * reloads. Otherwise the list is emptied at once and page 1 is requested in the new order.
     */
    private void changeOrder(int orderType) {
        if (this.orderType != orderType) {
            this.orderType = orderType;
            page = 1;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            loadGoodsList();

            updateSortStyle();
        }
    }

    private void loadGoodsList() {
        // TreeMap keeps the parameters sorted by key; the page size is fixed at 10.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(10));
        params.put("list_id", listId);
        params.put("order_type", String.valueOf(orderType));
        // Captured so the callback can tell whether page moved while the request was in flight.
        final int requestPage = page;

        loading = true;
        listView.startLoading();
        NetWebManager.getInstance().request("goods/goodsList", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // A response whose page no longer matches is dropped. For example, a
                        // page-3 reply that arrives after a refresh has reset page to 1 is
                        // ignored.
                        if (requestPage != page) return;
                        loading = false;
                        if (response.isSuccess()) {
                            CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                            hasMore = commonResponse.isHasMore();
                            List<ShopGood> goods = JSON.parseArray(commonResponse.getItems(), ShopGood.class);
                            for (ShopGood item : goods) {
                                // Each good carries its brand as a nested JSON string, parsed here
                                // into a BrandItem.
                                item.setBrandItem(JSON.parseObject(item.getBrandInfo(), BrandItem.class));
                            }
                            // Clearing again on page 1 means refresh results replace the old rows
                            // rather than adding to them. An empty first page shows the no-goods
                            // toast.
                            if (page == 1) {
                                adapter.clearItems();
                                if (goods.size() == 0) {
                                    ToastUtil.showToast(getActivity(), R.string.no_goods);
                                } else {
                                    firstGoodId = goods.get(0).getGoodsId();
                                }
                            }
                            if (goods.size() > 0) {
                                // Two goods per row; an odd last one gets a row of its own
                                List<ShopGoodPair> goodPairs = new ArrayList<>();
                                ShopGoodPair goodPair = null;
                                for (int i = 0; i < goods.size(); i++) {
                                    if (i % 2 == 0) {
                                        goodPair = new ShopGoodPair();
                                        goodPair.addGood(goods.get(i));
                                    } else {
                                        goodPair.addGood(goods.get(i));
                                        goodPairs.add(goodPair);
                                    }
                                }
                                if (goods.size() % 2 != 0) {
                                    goodPairs.add(goodPair);
                                }
                                adapter.addItems(goodPairs);
                                adapter.notifyDataSetChanged();
                            }
                            // Page advances even when the response held no goods.
                            page++;

                            updateRefreshDate();
                            listView.onLoadComplete();

                            // Once the list is exhausted, append recommendations after a banner row
                            if (!hasMore && !TextUtils.isEmpty(firstGoodId)) {
                                Map<String, String> params = new TreeMap<String, String>();
                                params.put("goods_id", firstGoodId);
                                params.put("list_id", listId);
                                // This callback neither checks page nor touches loading, so it
                                // appends to whatever the adapter holds when it returns.
                                NetWebManager.getInstance().request("goods/guessLike", params, true,
                                        new NetWebManager.ResponseCallback() {
                                            @Override
                                            public void onResponse(ApiResponse response) {
                                                if (response.isSuccess()) {
                                                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                                                    // The banner row goes in before the suggested goods
                                                    // and is added even when the suggestion list is
                                                    // empty.
                                                    ShopGoodPair bannerPair = new ShopGoodPair();
                                                    bannerPair.isBanner = true;
                                                    bannerPair.bannerText = "猜你喜欢";
                                                    adapter.addItem(bannerPair);

                                                    List<ShopGood> goods = JSON.parseArray(commonResponse.getItems(), ShopGood.class);

                                                    if (goods.size() > 0) {
                                                        List<ShopGoodPair> goodPairs = new ArrayList<>();
                                                        ShopGoodPair goodPair = null;
                                                        for (int i = 0; i < goods.size(); i++) {
                                                            if (i % 2 == 0) {
                                                                goodPair = new ShopGoodPair();
                                                                goodPair.addGood(goods.get(i));
                                                            } else {
                                                                goodPair.addGood(goods.get(i));
                                                                goodPairs.add(goodPair);
                                                            }
                                                        }
                                                        if (goods.size() % 2 != 0) {
                                                            goodPairs.add(goodPair);
                                                        }
                                                        adapter.addItems(goodPairs);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                            }
                        } else {
                            // On failure page is not incremented, so the next scroll to the end
                            // retries the same page; both the footer and the pull-down header are
                            // ended.
                            ToastUtil.showToast(getActivity(), response.error.message);
                            listView.onLoadComplete();
                            updateFooterDate();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        LogUtil.logDebugMessage("ShopNewListFragment", "onResume");
        super.onResume();
    }

    /**
     * Pull-down empties the list at once and reloads page 1 in the current order.
     */
    @Override
    public void onRefresh() {
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        this.page = 1;
        loadGoodsList();
    }

    /**
     * Ends the pull-down update and stamps it with the current time in the app's date format.
     */
    public void updateRefreshDate() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

    /**
     * Has the same effect as updateRefreshDate and is used on the failure path.
     */
    public void updateFooterDate() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

}
