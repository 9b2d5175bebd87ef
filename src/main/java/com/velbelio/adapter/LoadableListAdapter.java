/*
 * Base for goods grids that fetch their own pages. refresh and loadMore set the page and call
 * load, which posts the shared params plus page and a count of 10 to "goods/" followed by the
 * subclass's key. Both outcomes are passed straight to the subclass's callback. getView inflates
 * the grid cell and hands its image and button views to bindItem, leaving all binding to the
 * subclass. The params map outlives each request, so a value set with setParam stays until it is
 * overwritten.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velbelio.R;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.RequestCallback;
import com.velbelio.webUtil.ApiConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Goods grid that pages through "goods/" + getRequestKey() itself; the items of each page go to
 * getCallback(), which adds them and sets empty when a page brings none.
 */
public abstract class LoadableListAdapter<T> extends BaseListAdapter<T> {
    /**
     * Protected so the subclass callback can set it; while it is true loadMore does nothing, and
     * only refresh clears it.
     */
    protected boolean empty;
    private Context context;
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Starts at 1, goes up by one on each loadMore, and only refresh puts it back.
     */
    private int page = 1;

    public LoadableListAdapter(Context context) {
        this.context = context;
    }

    public abstract String getRequestKey();

    public abstract RequestCallback<String> getCallback();

    public abstract void bindItem(int position, T item, ImageView goodImageView, ImageButton likeButton,
                                  ImageButton buyButton, ImageButton giftButton, ImageView promotionView);

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void refresh() {
        page = 1;
        empty = false;
        load();
    }

    /**
     * Does nothing once a page came back empty.
     */
    public void loadMore() {
        if (!empty) {
            page++;
            load();
        }
    }

    private void load() {
        // Written into the shared map, so each request replaces the previous page value.
        params.put("page", String.valueOf(page));
        params.put("count", "10");
        ApiClient.getInstance(context).request(ApiConfig.baseUrl + "goods/" + getRequestKey(), params, true, new RequestCallback<String>() {
            @Override
            public void success(String response) {
                // getCallback() is called again for every response rather than stored once.
                getCallback().success(response);
            }

            @Override
            public void failure(ApiClient.ApiError error, String msg) {
                getCallback().failure(error, msg);
            }
        });
    }

    @Override
    public View getView(int position, T item, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.loadable_good_item, null);
        }
        bindItem(position, item, (ImageView) convertView.findViewById(R.id.category_grid_img),
                (ImageButton) convertView.findViewById(R.id.catetory_grid_heartBtn),
                (ImageButton) convertView.findViewById(R.id.catetory_grid_buyBtn),
                (ImageButton) convertView.findViewById(R.id.catetory_grid_giftBtn),
                (ImageView) convertView.findViewById(R.id.catetory_grid_promotion));
        return convertView;
    }
}
