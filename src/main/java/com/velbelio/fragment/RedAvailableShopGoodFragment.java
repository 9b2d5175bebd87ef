/*
 * Lists the goods usable with one red envelope, 10 per page, sorted by one of four order codes.
 * The redId passed through updateRedId goes with every request, and page, orderBy, hasMore and
 * loading are shared by the first load, sort changes, pull-to-refresh and load-more. loadGoods
 * advances page only on success and drops any response whose page no longer matches the current
 * one. A first-page response replaces the adapter's items, and later pages append to them.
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

public class RedAvailableShopGoodFragment extends Fragment implements View.OnClickListener, PullDownView.UpdateHandle {

  /**
   * Taken from the last successful response; load-more requests another page only while it is
   * true.
   */
  private boolean hasMore;
  /**
   * The next page to request, starting from 1.
   */
  private int page = 1;
  private ShopGoodAdapter adapter;
  private Activity activity;
  private ImageView backButton;
  private PullDownView pullDownView;
  private RelativeLayout mainContent;
  private LoadMoreListView listView;
  private TextView saleTv;
  private View priceTv;
  private TextView newTv;
  private TextView priceTextTv;
  private ImageView priceUpIv;
  private ImageView priceDownIv;
  /**
   * Starts at 2, the sales order, so the sales tab is highlighted on first display.
   */
  private int orderBy = 2;

  private String redId = "";

  /**
   * Returns true only when the id actually changes; it does not reload by itself, so the new id
   * takes effect on the next loadGoods.
   */
  public boolean updateRedId(String redId) {
    if (this.redId.equals(redId)) return false;
    this.redId = redId;
    return true;
  }

  /**
   * True from the start of a request until a response for the current page arrives; sort taps are
   * ignored while it is set.
   */
  private boolean loading = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The activity and adapter are created once per instance; the null check keeps the same
    // adapter if onCreate runs again.
    if (activity == null) {
      activity = getActivity();
      adapter = new ShopGoodAdapter(activity, "商品列表");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LogUtil.logDebugMessage("RedAvailableShopGoodFragment", "onCreateView");
    View parent = activity.getLayoutInflater().inflate(R.layout.base_layout, null);
    parent.findViewById(R.id.title_divider).setVisibility(View.GONE);
    View titleLayout = parent.findViewById(R.id.mainTitleLayout);
    TextView titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
    titleText.setText("红包可用");

    // Header
    backButton = (ImageView) parent.findViewById(R.id.btn_left_title);
    backButton.setVisibility(View.VISIBLE);
    backButton.setImageResource(R.drawable.actionbar_navigation_back);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.onBackPressed();
      }
    });


    mainContent = (RelativeLayout) parent.findViewById(R.id.base_layout_mainContent);
    View view = activity.getLayoutInflater().inflate(R.layout.red_available_shop_good_fragment, null);
    pullDownView = (PullDownView) view.findViewById(R.id.pulldown_layout);
    pullDownView.setUpdateHandle(this);
    // Seeds the pull-down header with the current time before the first load.
    pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

    listView = (LoadMoreListView) view.findViewById(R.id.loadmore_lv);
    // A 12dp spacer added as a list header above the first item.
    View grayPaddingView = new View(getActivity());
    grayPaddingView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(12.0F)));
    listView.addHeaderView(grayPaddingView);
    listView.setAdapter(adapter);
    listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
      @Override
      public void onLoadMore() {
        if (hasMore) {
          loadGoods();
        } else {
          listView.onLoadComplete();
          ToastUtil.showToast(getActivity(), R.string.no_more_data);
        }
      }
    });
    mainContent.addView(view, new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    saleTv = (TextView) view.findViewById(R.id.sale_tv);
    priceTv = view.findViewById(R.id.price_tv);
    newTv = (TextView) view.findViewById(R.id.new_tv);
    priceTextTv = (TextView) view.findViewById(R.id.price_text_tv);
    priceUpIv = (ImageView) view.findViewById(R.id.price_up_iv);
    priceDownIv = (ImageView) view.findViewById(R.id.price_down_tv);

    saleTv.setOnClickListener(this);
    priceTv.setOnClickListener(this);
    newTv.setOnClickListener(this);

    // The first page is requested right away with the default order, and the tabs are styled to
    // match.
    loadGoods();
    updateSortTabs();

    return parent;
  }

  @Override
  public void onClick(View v) {
    if (loading) return;

    // order codes: 2 sales, 3 price ascending, 4 price descending, 5 newest
    switch (v.getId()) {
      case R.id.sale_tv:
        changeOrder(2);
        break;
      // Price toggles between ascending and descending; coming from sales or newest it starts
      // ascending, so three taps from sales give 3, then 4, then 3.
      case R.id.price_tv:
        if (orderBy == 3) {
          changeOrder(4);
        } else if (orderBy == 4) {
          changeOrder(3);
        } else {
          changeOrder(3);
        }
        break;
      // Only the sale, price and new views use this listener, so the default case is the new tab.
      default:
        changeOrder(5);
        break;
    }
  }

  private void changeOrder(int order) {
    // Tapping the already-active order does nothing; a real change clears the list and restarts at
    // page 1.
    if (orderBy != order) {
      orderBy = order;
      page = 1;
      adapter.clearItems();
      adapter.notifyDataSetChanged();
      loadGoods();
      updateSortTabs();
    }
  }

  private void updateSortTabs() {
    // Guards against calls before onCreateView has found the views.
    if (priceUpIv == null) return;
    if (orderBy == 2) {
      saleTv.setTextColor(0xff333333);
      saleTv.getPaint().setFakeBoldText(true);
      priceTextTv.setTextColor(0xff999999);
      priceTextTv.getPaint().setFakeBoldText(false);
      newTv.setTextColor(0xff999999);
      newTv.getPaint().setFakeBoldText(false);
    } else if (orderBy == 5) {
      saleTv.setTextColor(0xff999999);
      saleTv.getPaint().setFakeBoldText(false);
      priceTextTv.setTextColor(0xff999999);
      priceTextTv.getPaint().setFakeBoldText(false);
      newTv.setTextColor(0xff333333);
      newTv.getPaint().setFakeBoldText(true);
    } else {
      saleTv.setTextColor(0xff999999);
      saleTv.getPaint().setFakeBoldText(false);
      priceTextTv.setTextColor(0xff333333);
      priceTextTv.getPaint().setFakeBoldText(true);
      newTv.setTextColor(0xff999999);
      newTv.getPaint().setFakeBoldText(false);
    }

    // Order 3 darkens the up arrow, 4 darkens the down arrow, and the other orders leave both
    // light.
    if (orderBy == 4) {
      priceUpIv.setImageResource(R.drawable.ic_price_up_light);
      priceDownIv.setImageResource(R.drawable.ic_price_down_dark);
    } else if (orderBy == 3) {
      priceUpIv.setImageResource(R.drawable.ic_price_up_dark);
      priceDownIv.setImageResource(R.drawable.ic_price_down_light);
    } else {
      priceUpIv.setImageResource(R.drawable.ic_price_up_light);
      priceDownIv.setImageResource(R.drawable.ic_price_down_light);
    }
  }

  private void loadGoods() {
    Map<String, String> params = new TreeMap<>();
    params.put("red_id", redId);
    params.put("page", String.valueOf(page));
    params.put("count", String.valueOf(10));
    params.put("orderby", String.valueOf(orderBy));
    // Captured so the callback can tell whether page has moved on, for example a sort change
    // resetting it to 1 while page 2 is still loading.
    final int requestPage = page;
    loading = true;
    listView.startLoading();
    NetWebManager.getInstance().request("goods/useRedGoodsListForRed", params, true, new NetWebManager.ResponseCallback() {
      @Override
      public void onResponse(ApiResponse response) {
        if (requestPage != page) {
          return;
        }
        loading = false;
        if (response.isSuccess()) {
          CommonResponse brandListResponse = JSON.parseObject(response.body, CommonResponse.class);
          hasMore = brandListResponse.isHasMore();
          List<ShopGood> subGoods = JSON.parseArray(brandListResponse.getItems(), ShopGood.class);
          for (ShopGood shopGood : subGoods) {
            // Each good carries its brand as a JSON string, which is parsed into a BrandItem for
            // the adapter.
            shopGood.setBrandItem(JSON.parseObject(shopGood.getBrandInfo(), BrandItem.class));
          }
          // The first page replaces any items shown, so a refresh keeps the old list until its
          // response arrives.
          if (page == 1) {
            adapter.clearItems();
            if (subGoods.size() == 0) {
              ToastUtil.showToast(getActivity(), R.string.no_goods);
            }
          }
          adapter.addItems(subGoods);
          adapter.notifyDataSetChanged();

          // page advances only on success, so a failed page is requested again on the next load.
          page++;
          updateRefreshTime();
          listView.onLoadComplete();
        } else {
          ToastUtil.showToast(getActivity(), response.error.message);
          listView.onLoadComplete();
          updateRefreshTimeOnError();
        }
      }
    });
  }

  @Override
  public void onResume() {
    LogUtil.logDebugMessage("RedAvailableShopGoodFragment", "onResume");
    super.onResume();
  }

  @Override
  public void onRefresh() {
    // Restarts at page 1 without clearing the adapter; the items are replaced when the first page
    // returns.
    page = 1;
    loadGoods();
  }

  /**
   * Ends the pull-down state and stamps it with the current time; the error path below does the
   * same.
   */
  public void updateRefreshTime() {
    pullDownView.endUpdate(
      LCApplication.getDateFormat().format(System.currentTimeMillis()));
  }

  public void updateRefreshTimeOnError() {
    pullDownView.endUpdate(
      LCApplication.getDateFormat().format(System.currentTimeMillis()));
  }
}
