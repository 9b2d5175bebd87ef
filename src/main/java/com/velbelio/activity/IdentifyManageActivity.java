/*
 * Lists the user's stored identity records from the server and lets one be chosen and submitted as
 * the user's identity. loadIdentityList fetches the list, preselects the default record or else
 * the first one, and appends a blank item. The public methods handle selection, adding, editing,
 * setting the default and deleting. Default and delete changes post to the server and reload on
 * success, and an editor result of RESULT_OK reloads as well. selectedIdentityId is the shared
 * state, where -1 means nothing is selected and blocks submitting.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.IdentifyAdapter;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.IdentifyModel;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.List;
import java.util.TreeMap;

public class IdentifyManageActivity extends BaseSlidingActivity {

    private ListView listView;
    private IdentifyAdapter identityAdapter;
    /**
     * Holds the server id of the chosen record, not its list position. It is kept across reloads
     * while that id is still listed.
     */
    private int selectedIdentityId = -1;
    private CustomDialogFragment loadingDialog;
    private TextView confirmView;


    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context,IdentifyManageActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_id_manage);
        initViews();
        // Loads once the adapter exists, because the response callback fills it.
        loadIdentityList();
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initViews() {
        loadingDialog = CustomDialogFragment.newInstance(0);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setRightText(-1);
        TextView tv_title = (TextView) findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        tv_title.setText("身份认证");
        listView = (ListView) findViewById(R.id.bonus_listview);
        identityAdapter = new IdentifyAdapter(IdentifyManageActivity.this);
        listView.setAdapter(identityAdapter);
        confirmView = (TextView) findViewById(R.id.confirm_tv);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm_tv:
                submitIdentity();
                break;
        }
    }

    private void submitIdentity() {
        // The id is -1 when the list is empty, the load failed, or nothing has been picked yet.
        if (selectedIdentityId == -1) {
            ToastUtil.showToast(this, "还没有选择实名认证信息");
            return;
        }

        // submit the selected identity
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String,String> contentValues = new TreeMap<String, String>();
        // Only the selected id is sent. On success the activity returns RESULT_OK and closes.
        // Error code 20010 goes to onBadToken, and other errors show the server message.
        contentValues.put("id", String.valueOf(selectedIdentityId));

        NetWebManager.getInstance().request("user/setUserIdentify", contentValues, false,
                new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();
                if (resp.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if(resp.error.code == 20010) {
                        onBadToken();
                    }else{
                        ToastUtil.showToast(IdentifyManageActivity.this, resp.error.message);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both editor launches use request code 0 and the code is not checked. Any RESULT_OK
        // result reloads the list, and a cancel does not.
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) { // reload data
            loadIdentityList();
        }
    }

    private void loadIdentityList() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        NetWebManager.getInstance().request("user/getIdentityList", null, true,
                new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();
                // The adapter is cleared first on every response, so a reload replaces the items
                // rather than adding to them, even when the request fails.
                identityAdapter.clearItems();
                if (resp.isSuccess()) {
                    CommonResponse commonResponse = JsonUtil.fromJson(resp.body, CommonResponse.class);
                    List<IdentifyModel> identityList = JsonUtil.convertList(commonResponse.getItems(), IdentifyModel.class);
                    if (identityList.size() > 0) {
                        for (int i = 0; i < identityList.size(); ++i) {
                            IdentifyModel model = identityList.get(i);
                            // The scan does not stop at the first match. If records 1 and 3 are
                            // both marked default, position 3 and its id win.
                            if (model.getIsDefault() == 1) { // default identity
                                identityAdapter.setSelectedPosition(i);
                                selectedIdentityId = identityList.get(i).getId();
                            }
                        }
                        // Confirms that the id chosen by the default scan or by an earlier
                        // selection still appears in the fresh list, for example after a delete.
                        boolean stillListed = false;
                        for (IdentifyModel listed : identityList) {
                            if (listed.getId() == selectedIdentityId) {
                                stillListed = true;
                            }
                        }
                        if (!stillListed) {
                            selectedIdentityId = -1;
                        }
                        // This runs only while nothing is selected. The id is kept across reloads
                        // while it is still listed, so a reload never re-reads the default then.
                        if (selectedIdentityId == -1) { // select the first one if no one is default
                            // Example: ids 7 and 9, neither marked default, and a previous
                            // selection of 4. Id 4 is not listed, so the id resets to -1, and
                            // position 0 with id 7 is selected.
                            identityAdapter.setSelectedPosition(0);
                            selectedIdentityId = identityList.get(0).getId();
                        }
                        identityAdapter.addItems(identityList);
                        identityAdapter.addItem(new IdentifyModel()); // blank item after the list
                        identityAdapter.notifyDataSetChanged();
                    } else {
                        selectedIdentityId = -1;
                        // An empty list still gets the blank item. Clearing the selection keeps
                        // submitIdentity from sending a stale id.
                        identityAdapter.addItem(new IdentifyModel());
                        identityAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the blank item is still shown. Unlike the other requests, an
                    // error other than 20010 also closes this screen after the toast.
                    identityAdapter.addItem(new IdentifyModel());
                    identityAdapter.notifyDataSetChanged();
                    if(resp.error.code == 20010) {
                        onBadToken();
                    }else{
                        ToastUtil.showToast(IdentifyManageActivity.this, resp.error.message);
                        IdentifyManageActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * The identity id is sent as the server "id" field.
     */
    public void setDefaultIdentity(int identityId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String,String> contentValues = new TreeMap<String, String>();
        contentValues.put("id", String.valueOf(identityId));
        NetWebManager.getInstance().request("user/setDefaultIdentity", contentValues, false,
                new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();
                // Reloading after success lets the default scan pick up the new default from the
                // server.
                if (resp.isSuccess()) {
                    loadIdentityList();
                } else {
                    if(resp.error.code == 20010) {
                        onBadToken();
                    }else{
                        ToastUtil.showToast(IdentifyManageActivity.this, resp.error.message);
                    }
                }
            }
        });
    }

    /**
     * As with setDefaultIdentity, the value is sent as "id". A success reloads the list, which
     * drops selectedIdentityId if it held the deleted id.
     */
    public void deleteIdentity(int identityId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String,String> contentValues = new TreeMap<String, String>();
        contentValues.put("id", String.valueOf(identityId));
        NetWebManager.getInstance().request("user/deleteIdentityInfo", contentValues, false,
                new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                loadingDialog.dismiss();
                if (resp.isSuccess()) {
                    loadIdentityList();
                } else {
                    if(resp.error.code == 20010) {
                        onBadToken();
                    }else{
                        ToastUtil.showToast(IdentifyManageActivity.this, resp.error.message);
                    }
                }
            }
        });
    }

    /**
     * index is the adapter position and id is the record's server id, and both are kept in step.
     * Nothing is sent until confirm calls submitIdentity.
     */
    public void onIdentitySelected(int index, int id) {
        identityAdapter.setSelectedPosition(index);
        selectedIdentityId = id;
        identityAdapter.notifyDataSetChanged();
    }

    public void openIdentityEditor(IdentifyModel identifyModel) {
        // Passing the model opens IdentifyActivity in edit mode. A RESULT_OK answer reloads the
        // list through onActivityResult.
        startActivityForResult(IdentifyActivity.start(this, identifyModel), 0);
    }

    public void openNewIdentity() {
        // A null model opens IdentifyActivity in add mode, posting to addRealName.
        startActivityForResult(IdentifyActivity.start(this, null), 0);
    }
}
