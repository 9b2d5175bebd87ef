/*
 * Shows a paged list of users fetched from the user/masterList request, 18 per page, with
 * pull-down refresh, load-more at the end of the list and an overlay list of sort orders. The
 * fields page, orderBy and hasMore hold the paging state. changeOrder and onRefresh reset page to
 * 1, loadData sends the current page and order, and a successful answer appends items and moves
 * page forward. Each answer is checked against the page and order it was sent for, and a stale
 * answer is dropped. The adapters are built once in onCreate and attached again each time
 * onCreateView builds the view.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.DarenGridAdapter;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Daren;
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

public class DaRenFragment extends Fragment implements PullDownView.UpdateHandle {

    private PullDownView pullDownView;
    private DarenGridAdapter adapter;
    private LoadMoreListView listView;
    private Activity activity;

    private RelativeLayout contentLayout;
    private int page;
    private boolean hasMore;

    private ImageView leftButton;
    private ImageView rightButton;
    private RelativeLayout titleLayout;

    private View overlayView;
    private ListView categoryListView;
    private List<Pair<String, String>> sortOptions;
    private CategoryAdapter categoryAdapter;
    String TAG = "DaRenFragment";

    private String orderBy;
    /**
     * Index into sortOptions of the order in use. It starts at 0, the entry with an empty order
     * value, which matches the first load made by changeOrder("").
     */
    private int selectedCategory = 0;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check builds the adapters and sort options only on the first onCreate of this
        // instance, so an instance that is kept keeps its loaded items.
        if (null == adapter) {
            sortOptions = new ArrayList<Pair<String, String>>();
            // Each pair holds the label shown in the overlay (first) and the orderby value sent to
            // the server (second). An empty second sends no orderby parameter.
            sortOptions.add(new Pair<String, String>("默认推荐", ""));
            sortOptions.add(new Pair<String, String>("最多推荐", "goods_sum"));
            sortOptions.add(new Pair<String, String>("最受欢迎", "followers"));
            sortOptions.add(new Pair<String, String>("最新推荐", "action_time"));
            sortOptions.add(new Pair<String, String>("最新加入", "reg_time"));
            categoryAdapter = new CategoryAdapter();
            categoryAdapter.addItems(sortOptions);

            // A nested fragment takes the activity from its parent fragment.
            if (getParentFragment() == null) {
                activity = getActivity();
            } else {
                activity = getParentFragment().getActivity();
            }
            adapter = new DarenGridAdapter(activity);
        }

    }

    private class CategoryAdapter extends ItemListAdapter<Pair<String, String>> {

        @Override
        public View getItemView(int rowIndex, Pair<String, String> s, View convertView) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater()
                        .inflate(R.layout.daren_category_item, null);
            }
            ((TextView) convertView.findViewById(R.id.category_name)).setText(s.first);

            return convertView;
        }

    }

    /**
     * Resets paging for a new order. page goes back to 1 and the list is emptied at once, so old
     * items are not shown under the new order while the request runs.
     */
    protected void changeOrder(String s) {
        this.orderBy = s;
        page = 1;
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        // TreeMap keeps the parameters ordered by key.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(18));
        if (!TextUtils.isEmpty(orderBy)) {
            params.put("orderby", orderBy);
        }
        // The page and order at send time are captured so the answer can be matched against the
        // state when it arrives. For example, page 2 is requested under the default order and the
        // user then picks another order; page is now 1 and orderBy differs, so the late answer for
        // page 2 is ignored.
        final int requestPage = page;
        final String requestOrder = orderBy;
        NetWebManager.getInstance().request("user/masterList", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (requestPage != page || !TextUtils.equals(requestOrder, orderBy)) {
                    return;
                }
                if (result.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(result.body, CommonResponse.class);
                    hasMore = commonResponse.isHasMore();
                    // A refresh keeps the old items on screen until its first page arrives; they
                    // are replaced only here.
                    if (page == 1) {
                        adapter.clearItems();
                    }
                        List<Daren> dariens = JSON.parseArray(
                                commonResponse.getItems(), Daren.class);
                        adapter.addItems(dariens);
                        adapter.notifyDataSetChanged();
                        // page advances only on success. After the answer for page 1 it is 2, so
                        // the next load-more asks for page 2; a failure leaves it unchanged and
                        // the same page is requested again.
                        page++;
                    updateRefreshTime();
                    listView.onLoadComplete();
                } else {
                    // On failure the load-more footer and the pull-down update are both ended, so
                    // neither stays in its loading state.
                    ToastUtil.showToast(getActivity(), result.error.message);
                    listView.onLoadComplete();
                    updateRefreshTimeOnFailure();
                }

            }

        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logDebugMessage(TAG, "onCreateView");
        View viewGroup = activity.getLayoutInflater().inflate(
                R.layout.base_layout, null);
        titleLayout = (RelativeLayout) viewGroup.findViewById(R.id.mainTitleLayout);
        ((TextView)titleLayout.findViewById(R.id.tv_title)).setText(R.string.menu_daren);
        leftButton = (ImageView) viewGroup.findViewById(R.id.btn_left_title);
        rightButton = (ImageView) viewGroup.findViewById(R.id.btn_right_title);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.actionbar_navigation_back);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.actionbar_navigation_menu);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button toggles the sort overlay between shown and gone.
                if (overlayView.getVisibility() == View.GONE) {
                    overlayView.setVisibility(View.VISIBLE);
                } else {
                    overlayView.setVisibility(View.GONE);

                }
            }
        });

        View contentView = activity.getLayoutInflater().inflate(R.layout.daren_fragment, null);
        pullDownView = (PullDownView) contentView.findViewById(R.id.pulldown_layout);
        // This fragment is the pull-down view's update handle, so a pull calls onRefresh.
        pullDownView.setUpdateHandle(this);
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
        listView = (LoadMoreListView) contentView.findViewById(R.id.loadmore_lv);

        listView.setAdapter(adapter);
        listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // hasMore comes from the last successful answer. When it is false, the footer is
                // ended and a toast reports no more data instead of sending a request.
                if (hasMore) {
                    loadData();
                } else {
                    listView.onLoadComplete();
                    ToastUtil.showToast(getActivity(), R.string.no_more_data);
                }
            }
        });
        contentLayout = (RelativeLayout) viewGroup.findViewById(R.id.base_layout_mainContent);
        contentLayout.addView(contentView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        overlayView = viewGroup.findViewById(R.id.category_overlay);
        overlayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it and resets the right button's icon.
                rightButton.setImageResource(R.drawable.actionbar_navigation_menu);
                overlayView.setVisibility(View.GONE);
            }
        });
        categoryListView = (ListView) viewGroup.findViewById(R.id.category_lv);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rightButton.setImageResource(R.drawable.actionbar_navigation_menu);
                overlayView.setVisibility(View.GONE);
                // Choosing the order already in use only closes the overlay. Choosing another one
                // updates the selection and reloads from page 1.
                if (position != selectedCategory) {
                    selectedCategory = position;
                    categoryAdapter.notifyDataSetChanged();
                    changeOrder(sortOptions.get(position).second);
                }
            }
        });
        // Each build of the view starts loading the first page with the default order.
        changeOrder("");
        return viewGroup;
    }


    @Override
    public void onRefresh() {
        // Refresh keeps orderBy and the current items; loadData clears them when the answer for
        // page 1 arrives.
        page = 1;
        loadData();
    }

    /**
     * Both methods stamp the current time and end the pull-down update, one after a successful
     * load and one after a failed load.
     */
    public void updateRefreshTime() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

    public void updateRefreshTimeOnFailure() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

}
