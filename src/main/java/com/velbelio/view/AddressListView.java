/*
 * Builds a ListView backed by an AddressAdapter, attaches it through BaseView and loads the list
 * from the server right away. refresh can run again at any time, and each successful reply
 * replaces what the adapter shows. A failure either reports a bad token to the hosting context or
 * shows the message as a toast.
 */
package com.velbelio.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.velbelio.activity.ModifyAddressActivity;
import com.velbelio.adapter.AddressAdapter;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.AddressModel;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiConfig;

/**
 * The user's addresses; the default one is flagged, and a tap opens it in ModifyAddressActivity.
 */
public class AddressListView extends BaseView {
    private AddressAdapter adapter;

    public AddressListView(final Activity activity) {
        super(activity);
        ListView listView = new ListView(activity);
        adapter = new AddressAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the tapped adapter item under the key address_model.
                activity.startActivity(new Intent(activity, ModifyAddressActivity.class)
                        .putExtra("address_model", adapter.getItem(position)));
            }
        });
        attachView(listView);
        // Called from the constructor, so a new view requests its data immediately.
        refresh();
    }

    public void refresh() {
        ApiClient.getInstance(context).request(ApiConfig.baseUrl + "user/address", null, true, new RequestCallback<String>() {
            @Override
            public void success(String response) {
                // The reply body is parsed as a JSON array of AddressModel, then
                // notifyDataSetChanged redraws the rows.
                adapter.setData(JSON.parseArray(response, AddressModel.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(ApiClient.ApiError error, String message) {
                // The context must implement BadTokenListener for this branch, or the cast throws
                // ClassCastException.
                if (error == ApiClient.ApiError.BAD_TOKEN) {
                    ((BadTokenListener) context).onBadToken();
                } else {
                    ToastUtil.showToast(context, message);
                }
            }
        });
    }
}
