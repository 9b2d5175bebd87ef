/*
 * Adds self-paging to DarenGridAdapter for user search. load posts the params with a page number
 * and a count of 18 to the path of the chosen SearchType. It parses the answer as a Daren list,
 * appends it and redraws, then reports through onLoaded or onError, which are empty here so a
 * subclass can override them.
 */
package com.velbelio.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.Daren;
import com.velbelio.webUtil.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User grid that can also page through a user search itself: setParam, then refresh and loadMore.
 */
public class UserListAdapter extends DarenGridAdapter {

    /**
     * Each constant carries its request path, which is appended to ApiConfig.baseUrl; Search is
     * the only one and the default.
     */
    public enum SearchType {
        Search("user/search");

        final String path;

        SearchType(String path) {
            this.path = path;
        }
    }

    private Context context;
    private SearchType type = SearchType.Search;
    private Map<String, String> params = new HashMap<String, String>();
    private int page = 1;

    public UserListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setType(SearchType type) {
        this.type = type;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void clear() {
        clearItems();
    }

    public void refresh() {
        // Resets only the page number; results are appended, so existing items stay unless clear
        // is called first.
        page = 1;
        load();
    }

    public void loadMore() {
        // There is no end check here; the flag passed to onLoaded is the only sign that the last
        // page was reached.
        page++;
        load();
    }

    private void load() {
        params.put("page", String.valueOf(page));
        params.put("count", "18");
        ApiClient.getInstance(context).request(ApiConfig.baseUrl + type.path, params, true, new RequestCallback<String>() {
            @Override
            public void success(String items) {
                List<Daren> users = JSON.parseArray(items, Daren.class);
                addItems(users);
                notifyDataSetChanged();
                // Example: a page of 18 users gives more = true, and a page of 17 gives false.
                onLoaded(users.size() >= 18);
            }

            @Override
            public void failure(ApiClient.ApiError error, String message) {
                onError(error, message);
            }
        });
    }

    /**
     * Called after each page; more is false after the last one (a page shorter than the count).
     */
    public void onLoaded(boolean more) {
    }

    public void onError(ApiClient.ApiError error, String message) {
    }
}
