/*
 * Shows a paged single-column list of goods of one type, loaded ten at a time from
 * "goods/firFunction" and sorted by orderBy. updateType stores the type and picks a default order
 * for it. Sort-label taps, pull-to-refresh and scrolling to the end all call loadGoodsList, which
 * reads the shared page, orderBy and type fields. Each response appends its goods to the adapter,
 * one good per row.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ShopGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves as the click listener for the sort labels and as the refresh handler of its PullDownView.
 */
public class ShopSaleFragment extends Fragment implements View.OnClickListener, PullDownView.UpdateHandle {

	private Activity activity;
	private LoadMoreListView listView;
	private ShopGoodAdapter adapter;
	private PullDownView pullDownView;
	private RelativeLayout contentLayout;

    private TextView saleText, newText, priceText;
    private View priceView;
    private ImageView priceUpIcon, priceDownIcon;
    private ImageView backButton;

    /**
     * Holds the has-more flag from the last successful response; it decides whether scrolling to
     * the end requests another page.
     */
    private boolean hasMore;
	/**
	 * Next page to request, counting from 1. It is reset on a sort change or refresh and
	 * incremented after each successful response.
	 */
	private int page = 1;
    /**
     * Sort code sent as orderby. Code 0 highlights sales, 2 and 3 highlight price with opposite
     * arrows, and 5 highlights new. Code 6, which updateType sets for type "4", highlights price
     * with both arrows light.
     */
    private int orderBy = 0;
    private String type;

    /**
     * True from the start of a request until its matching response arrives; onClick ignores taps
     * while it is set.
     */
    private boolean loading = false;

	/**
	 * Returns false for the current type. Otherwise type "4" sets order 6, "3" sets 5 and any
	 * other type sets 0. The style is refreshed only when the order actually changed, so type "3"
	 * while the order is 0 gives 5 with the new label highlighted. The method does not reload; the
	 * last branch only reassigns 0 where it was already 0.
	 */
	public boolean updateType(String type) {
		if (this.type != null && this.type.equals(type)) {
			return false;
		}
		this.type = type;
		if (this.type.equals("4") && orderBy != 6) {
            orderBy = 6;
            updateSortStyle();
        } else if (this.type.equals("3") && orderBy != 5) {
            orderBy = 5;
            updateSortStyle();
        } else if (!this.type.equals("4") && !this.type.equals("3") && orderBy != 0) {
            orderBy = 0;
            updateSortStyle();
        } else if (!this.type.equals("4") && !this.type.equals("3")) {
            orderBy = 0;
        }
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity and adapter are set only on the first onCreate of this instance, so a
		// re-created view reuses the same adapter and rows.
		if (activity == null) {
			activity = getActivity();
			adapter = new ShopGoodAdapter(activity, "商店");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopSaleFragment", "onCreateView");
		View view = activity.getLayoutInflater().inflate(R.layout.base_layout, null);

		TextView tv = (TextView) view.findViewById(R.id.mainTitleLayout).findViewById(
				R.id.tv_title);
		tv.setText(R.string.menu_shop);

		backButton = (ImageView) view.findViewById(R.id.btn_left_title);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.actionbar_navigation_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
				
		contentLayout = (RelativeLayout) view.findViewById(R.id.base_layout_mainContent);
		View rootView = activity.getLayoutInflater().inflate(R.layout.shop_sale_fragment, null);

		pullDownView = (PullDownView) rootView.findViewById(R.id.pulldown_layout);
        pullDownView.setUpdateHandle(this);
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
        listView = (LoadMoreListView) rootView.findViewById(R.id.loadmore_lv);

        // A blank 12 dp header spaces the first row and shifts ListView positions one ahead of
        // adapter positions.
        View head = new View(getActivity());
        head.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(12.0F)));
        listView.addHeaderView(head);

		listView.setAdapter(adapter);
        listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no more pages, the footer is ended and a no-more-data toast is shown
                // instead of a request.
                if (hasMore) {
                    loadGoodsList();
                } else {
                    listView.onLoadComplete();
                    ToastUtil.showToast(getActivity(), R.string.no_more_data);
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

        // The first request starts before the sort style is applied.
        loadGoodsList();

        updateSortStyle();

		return view;
	}

    /**
     * The sales label is bold for 0, the new label for 5, and the price label for 2, 3 and 6. Code
     * 2 darkens the up arrow, 3 the down arrow, and every other code leaves both arrows light.
     * Calls before the view exists return at the null check.
     */
    private void updateSortStyle() {
        if (priceUpIcon == null) return;
        if (orderBy == 0) {
            saleText.setTextColor(0xFF333333);
            saleText.getPaint().setFakeBoldText(true);
            priceText.setTextColor(0xFF999999);
            priceText.getPaint().setFakeBoldText(false);
            newText.setTextColor(0xFF999999);
            newText.getPaint().setFakeBoldText(false);
        } else if (orderBy == 5) {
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

        if (orderBy == 2) {
            priceUpIcon.setImageResource(R.drawable.ic_price_up_dark);
            priceDownIcon.setImageResource(R.drawable.ic_price_down_light);
        } else if (orderBy == 3) {
            priceUpIcon.setImageResource(R.drawable.ic_price_up_light);
            priceDownIcon.setImageResource(R.drawable.ic_price_down_dark);
        } else {
            priceUpIcon.setImageResource(R.drawable.ic_price_up_light);
            priceDownIcon.setImageResource(R.drawable.ic_price_down_light);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps during a request are ignored, so requests never overlap because of a sort change.
        if (loading) return;
        if (v.getId() == R.id.sale_tv) {
            changeOrder(0);
        } else if (v.getId() == R.id.price_tv) {
            // Price toggles between 2 and 3 and starts at 2 from 0, 5 or 6. Tapping from sales
            // gives 2, then 3, then 2.
            if (orderBy == 2) {
                changeOrder(3);
            } else if (orderBy == 3) {
                changeOrder(2);
            } else {
                changeOrder(2);
            }
        } else if (v.getId() == R.id.new_tv) {
            changeOrder(5);
        }
    }

    /**
     * Choosing the current order does nothing. Otherwise the list is emptied at once and page 1 is
     * requested.
     */
    private void changeOrder(int orderBy) {
        if (this.orderBy != orderBy) {
            this.orderBy = orderBy;
            page = 1;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            loadGoodsList();

            updateSortStyle();
        }
    }

    private void loadGoodsList() {
        // Parameters are sorted by key through TreeMap; the page size is fixed at 10 and type may
        // still be null if updateType was never called.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(10));
        params.put("type", type);
        params.put("orderby", String.valueOf(orderBy));
        final int requestPage = page;
        loading = true;
        listView.startLoading();
        NetWebManager.getInstance().request("goods/firFunction", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // Drops responses for a page that is no longer current, such as a late
                        // page-2 reply after a refresh reset page to 1.
                        if (requestPage != page) return;
                        loading = false;
                        if (response.isSuccess()) {
                            CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                            hasMore = commonResponse.isHasMore();
                            List<ShopGood> goods = JSON.parseArray(commonResponse.getItems(), ShopGood.class);
                            for (ShopGood item : goods) {
                                item.setBrandItem(JSON.parseObject(item.getBrandInfo(), BrandItem.class));
                            }
                            // Clearing on page 1 makes refresh and sort results replace the old
                            // rows; an empty first page shows a toast.
                            if (page == 1) {
                                adapter.clearItems();
                                if (goods.size() == 0) {
                                    ToastUtil.showToast(getActivity(), R.string.no_goods);
                                }
                            }
                            // Goods are appended one per row. Page advances even when the list is
                            // empty.
                            adapter.addItems(goods);
                            adapter.notifyDataSetChanged();
                            page++;

                            updateRefreshDate();
                            listView.onLoadComplete();
                        } else {
                            // On failure page stays the same, so the next scroll to the end
                            // retries that page.
                            ToastUtil.showToast(getActivity(), response.error.message);
                            listView.onLoadComplete();
                            updateFooterDate();
                        }
                    }
                });
    }


    @Override
    public void onResume() {
		LogUtil.logDebugMessage("ShopSaleFragment", "onResume");
		super.onResume();
	}

    /**
     * Unlike a sort change, refresh leaves the old rows on screen until the page-1 response clears
     * the adapter.
     */
    @Override
    public void onRefresh() {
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
     * Has the same effect as updateRefreshDate and is called on the failure path.
     */
    public void updateFooterDate() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

}
