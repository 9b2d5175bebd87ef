/*
 * Lists the user's saved addresses from the server and lets the user add, edit, delete or make one
 * the default, either as a plain manager or as a picker when opened in select mode. Each server
 * change shows the shared loading dialog, and each success, or a RESULT_OK from the new-address or
 * edit-address screen, triggers a full reload through loadAddresses rather than a change to single
 * adapter rows. Failures with code 20010 go to onBadToken; other failures show the server's error
 * message as a toast.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.NewAddressAdapter;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.AddressModel;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.List;
import java.util.TreeMap;

public class AddressManageActivity extends BaseSlidingActivity {

    private ListView listView;
    private TextView newAddressView;
    private NewAddressAdapter adapter;
    private CustomDialogFragment loadingDialog;
    /**
     * Set from the "select_address" extra; it picks the title text and is passed to the adapter.
     */
    private boolean selectMode;

    /**
     * Builds the launch intent; the boolean goes into the extra that onCreate reads into
     * selectMode.
     */
    public static Intent createIntent(Context context, boolean selectMode) {
        Intent intent = new Intent(context, AddressManageActivity.class);
        intent.putExtra("select_address", selectMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_manage);

        // Read before initViews, which uses selectMode for the title and the adapter.
        selectMode = getIntent().getBooleanExtra("select_address", false);
        initViews();

        // loadAddresses shows loadingDialog, so it must run after initViews has created the
        // dialog.
        loadAddresses();

    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    /**
     * Back and the left title icon both end here with RESULT_CANCELED, so the caller gets a
     * cancelled result when the user leaves this way.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 初始化标题栏和地址列表
     */
    private void initViews() {
        // One dialog instance is shared by every request in this activity, shown before each call
        // and dismissed in its callback.
        loadingDialog = CustomDialogFragment.newInstance(0);

        setLeftIcon(R.drawable.actionbar_navigation_back);
        setRightText(R.string.new_address);

        TextView title = (TextView) findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        // In select mode the title is a fixed picker text; otherwise it comes from the
        // address-manage string resource.
        if (selectMode) {
            title.setText("选择地址");
        } else {
            title.setText(R.string.address_manage);
        }

        listView = (ListView) findViewById(R.id.bonus_listview);
        // Inflated with a null parent, then added as the list header before setAdapter is called.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_my_address_manage, null);
        listView.addHeaderView(headerView);

        adapter = new NewAddressAdapter(this, selectMode);
        listView.setAdapter(adapter);

        newAddressView = (TextView) findViewById(R.id.new_address_tv);
        // This bottom text view and the title's right text both lead to openNewAddress.
        newAddressView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.new_address_tv:
                openNewAddress();
                break;
            default:
                break;
        }
    }


    @Override
    public void onRightTextClick() {
        openNewAddress();
    }

    /**
     * 点击"新建地址"执行的操作
     */
    private void openNewAddress() {
        startActivityForResult(new Intent(this, NewAddressActivity.class), 0x1);
    }

    /**
     * The request code is not checked, so RESULT_OK from either the new-address screen (0x1) or
     * the edit screen (0x2) reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    /**
     * Clears the adapter as soon as the response arrives, then refills it. If the server returns
     * no addresses, or the request fails, one empty AddressModel is added, so the list has a
     * single row for the adapter to render instead of real data.
     */
    private void loadAddresses() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        NetWebManager.getInstance().request("user/myAddress", null, true, new NetWebManager.ResponseCallback() {

            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();

                adapter.clearItems();
                if (resp.isSuccess()) {
                    // The body is parsed into CommonResponse, whose items field holds a JSON array
                    // string that is parsed a second time into AddressModel objects.
                    CommonResponse addressResponse = JSON.parseObject(resp.body, CommonResponse.class);
                    String addressStr = addressResponse.getItems();
                    List<AddressModel> addresses = JSON.parseArray(addressStr, AddressModel.class);

                    if (addresses.size() > 0) {
                        adapter.addItems(addresses);
                        adapter.notifyDataSetChanged();
                    } else {
                        AddressModel newAddr = new AddressModel();

                        adapter.addItem(newAddr);

                        adapter.notifyDataSetChanged();
                    }

                } else {

                    AddressModel newAddr = new AddressModel();

                    adapter.addItem(newAddr);

                    adapter.notifyDataSetChanged();

                    // Code 20010 is routed to onBadToken instead of showing a toast.
                    if (resp.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(AddressManageActivity.this, resp.error.message);
                    }
                }
            }
        });
    }

    /**
     * Sends use=def with the address id to user/myselfAddress; on success the whole list is
     * reloaded, so the new default is taken from the server.
     */
    public void setDefaultAddress(String addressId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String, String> param = new TreeMap<>();
        param.put("use", "def");
        param.put("address_id", addressId);

        NetWebManager.getInstance().request("user/myselfAddress", param, false, new NetWebManager.ResponseCallback() {

            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();

                if (resp.isSuccess()) {
                    loadAddresses();
                } else {
                    if (resp.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(AddressManageActivity.this, resp.error.message);
                    }
                }
            }
        });

    }

    /**
     * Same endpoint as setDefaultAddress but with use=del; on success the list is reloaded from
     * the server.
     */
    public void deleteAddress(String addressId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String, String> param = new TreeMap<>();
        param.put("use", "del");
        param.put("address_id", addressId);

        NetWebManager.getInstance().request("user/myselfAddress", param, false, new NetWebManager.ResponseCallback() {

            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();

                if (resp.isSuccess()) {
                    loadAddresses();
                } else {
                    if (resp.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(AddressManageActivity.this, resp.error.message);
                    }
                }
            }
        });
    }

    /**
     * Passes the address fields one by one to EditAddressActivity with request code 0x2; a
     * RESULT_OK from that screen reloads the list.
     */
    public void editAddress(AddressModel addr) {
        startActivityForResult(EditAddressActivity.createIntent(this, addr.getAddressId(), addr.getConsignee(),
                addr.getProvince(), addr.getCity(), addr.getDistrict(), addr.getAddress(), addr.getMobile()), 0x2);
    }
}
