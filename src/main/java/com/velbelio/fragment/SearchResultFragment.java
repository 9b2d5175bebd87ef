/*
 * Loads search results ten at a time into a LoadMoreListView and appends each page to a
 * ShopGoodAdapter. The keyword is read from the host's search_Context EditText at every load
 * rather than stored. Subclasses can change the endpoint and parameters through getUrl and
 * putParams. page and hasMore are the only paging state. The first page loads as the view is
 * created; later pages load when the list asks for more and the last answer said more exists.
 */
package com.velbelio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ShopGoodAdapter;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Paged goods found for the word in the search box of SearchNewActivity; the type is sent as
 * is_outter (0 shop goods, 1 outside goods).
 */
public class SearchResultFragment extends Fragment {
    private LoadMoreListView listView;
    private ShopGoodAdapter adapter;
    /**
     * Next page to ask for. It starts at 1 and moves only after a successful answer, so page 1
     * becomes 2, and a failed page is requested again on the next scroll.
     */
    private int page = 1;
    /**
     * Stays false until the first successful answer, so scrolls before then only call
     * onLoadComplete.
     */
    private boolean hasMore;

    public static Fragment newInstance(int type) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new LoadMoreListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ShopGoodAdapter(getActivity(), "搜索结果");
        listView.setAdapter(adapter);
        listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    load();
                } else {
                    listView.onLoadComplete();
                }
            }
        });
        load();
        return listView;
    }

    protected String getUrl() {
        return "goods/search";
    }

    protected void putParams(Map<String, String> params) {
        // Read at call time, so a later page uses whatever text the search box holds by then.
        params.put("keyword", ((EditText) getActivity().findViewById(R.id.search_Context)).getText().toString());
        params.put("is_outter", String.valueOf(getArguments().getInt("type")));
    }

    private void load() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", "10");
        putParams(params);
        NetWebManager.getInstance().request(getUrl(), params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    hasMore = commonResponse.isHasMore();
                    adapter.addItems(JSON.parseArray(commonResponse.getItems(), ShopGood.class));
                    adapter.notifyDataSetChanged();
                    page++;
                } else {
                    ToastUtil.showToast(getActivity(), response.error.message);
                }
                // Runs after every answer, success or error, so onLoadComplete always follows a
                // load.
                listView.onLoadComplete();
            }
        });
    }
}
