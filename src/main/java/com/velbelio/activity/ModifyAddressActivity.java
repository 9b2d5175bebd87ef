/*
 * Edits one saved address. The address passed in the intent fills the name, mobile and default
 * fields, then the full record is fetched by its id; that record fills the detail field and
 * supplies the stored province and city names. Those names drive two linked spinners: the province
 * list is requested first and the stored province is selected, each province selection requests
 * that province's cities, and the stored city is selected when it appears. Saving checks every
 * field before posting the form, and saving and deleting both show a loading dialog, broadcast an
 * address-list refresh on success and close the screen. On every request a bad-token error goes to
 * onBadToken and any other error is shown as a toast.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.BaseListAdapter;
import com.velbelio.fragment.LoadingFragment;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ApiClient.ApiError;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.AddressModel;
import com.velbelio.model.AddressRegion;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiConfig;

import java.util.HashMap;
import java.util.List;

public class ModifyAddressActivity extends BaseSlidingActivity {

    /**
     * Latest parsed region lists, replaced on each region response and handed to the matching
     * adapter.
     */
    private List<AddressRegion> provinceRegions;
    private List<AddressRegion> cityRegions;

    private RegionAdapter provinceAdapter;
    private RegionAdapter cityAdapter;

    private EditText nameEdit;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private EditText addressEdit;
    private EditText mobileEdit;
    private CheckBox defaultCheckBox;
    private View deleteButton;
    private View saveButton;

    /**
     * Starts as the model from the intent and is replaced by the server copy once loadAddress
     * succeeds; its id builds the fetch, save and delete URLs.
     */
    private AddressModel addressModel;
    /**
     * Stored province and city names from the fetched record, matched by exact name against the
     * region lists to preselect the spinners; they stay null until the record arrives.
     */
    private String selectedProvince;
    private String selectedCity;
    /**
     * Shared by save and delete: each of them creates a new dialog, and its callback dismisses
     * whichever dialog this field holds when the response comes back.
     */
    private LoadingFragment loadingFragment;

    /**
     * Shows each region as a plain black TextView with the region name, reusing the recycled view
     * when the spinner passes one in.
     */
    class RegionAdapter extends BaseListAdapter<AddressRegion> {
        @Override
        public View getView(int position, AddressRegion item, View convertView) {
            if (convertView == null) {
                convertView = new TextView(ModifyAddressActivity.this);
            }
            TextView tv = (TextView) convertView;
            tv.setText(item.getName());
            tv.setBackgroundDrawable(null);
            tv.setTextColor(Color.BLACK);
            return convertView;
        }
    }

    /**
     * The type fixed at construction says which list a response fills: 1 for provinces, 2 for
     * cities, and any other value is ignored.
     */
    class RegionCallback extends RequestCallback {

        private int regionType;

        public RegionCallback(int regionType) {
            this.regionType = regionType;
        }

        @Override
        public void success(Object response) {
            String body = (String) response;
            handleResponse(body);
        }

        @Override
        public void failure(ApiError errorType, String message) {
            if (errorType == ApiError.BAD_TOKEN) {
                onBadToken();
            } else {
                ToastUtil.showToast(ModifyAddressActivity.this, message);
            }
        }

        public void handleResponse(String body) {
            switch (regionType) {
                // 载入省份列表
                case 1:
                    // Refills the province adapter, then selects the stored province by name. For
                    // example, if it is the fourth entry, index 3 is selected; with no match no
                    // selection is set here. Selecting a province reaches the listener in
                    // onCreate, which requests that province's cities.
                    provinceRegions = JsonUtil.parseList(body, AddressRegion.class);
                    provinceAdapter.clear();
                    provinceAdapter.setData(provinceRegions);

                    for (int i = 0; i < provinceRegions.size(); i++) {
                        if (provinceRegions.get(i).getName().equals(selectedProvince)) {
                            provinceSpinner.setSelection(i);
                            break;
                        }
                    }

                    provinceAdapter.notifyDataSetChanged();

                    break;

                // 载入城市列表
                case 2:

                    cityRegions = JsonUtil.parseList(body, AddressRegion.class);
                    cityAdapter.setData(cityRegions);

                    // The city list is searched only when a stored city name exists; otherwise no
                    // selection is set here.
                    if (!TextUtils.isEmpty(selectedCity)) {
                        for (int i = 0; i < cityRegions.size(); i++) {
                            if (cityRegions.get(i).getName().equals(selectedCity)) {
                                citySpinner.setSelection(i);
                                break;
                            }
                        }

                    }

                    // 刷新页面
                    cityAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry the address under this key, because it is dereferenced below with
        // no null check.
        addressModel = (AddressModel) getIntent().getSerializableExtra("address_model");

        RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.mainTitleLayout);
        TextView tv = (TextView) rlLayout.findViewById(R.id.tv_title);
        tv.setText(R.string.modify_address);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setContentView(R.layout.modify_address);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.setText(addressModel.getConsignee());

        addressEdit = (EditText) findViewById(R.id.address_detail_edit);

        mobileEdit = (EditText) findViewById(R.id.mobile_edit);
        mobileEdit.setText(addressModel.getMobile());

        defaultCheckBox = (CheckBox) findViewById(R.id.set_default_checkbox);
        // Only the string "1" checks the box, and any other value leaves it unchecked;
        // submitAddress writes back the same "1"/"0" form.
        defaultCheckBox.setChecked("1".equals(addressModel.getIsDefault()));

        provinceSpinner = (Spinner) findViewById(R.id.spinner_province);
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the request while the province adapter is empty, so getItem is never
                // called on an empty list. Otherwise the city list is emptied at once, so a city
                // from the previous province cannot stay selected, and the cities of the new
                // province are requested by its id.
                if (provinceAdapter.getCount() != 0) {
                    cityAdapter.clear();
                    cityAdapter.notifyDataSetChanged();
                    loadRegions(2, provinceAdapter.getItem(position).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner = (Spinner) findViewById(R.id.spinner_city);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The adapters exist before loadAddress starts, because the region callbacks fill them
        // when their responses arrive.
        provinceAdapter = new RegionAdapter();
        cityAdapter = new RegionAdapter();
        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);

        // Starts the chain: address record, then provinces, then the cities of the selected
        // province.
        loadAddress();
    }

    // 获取地址详情
    private void loadAddress() {
        ApiClient.with(this).request(ApiConfig.baseUrl + "user/address/" + addressModel.getAddressId(), null, true, new RequestCallback() {
            @Override
            public void success(Object response) {
                String body = (String) response;
                onAddressLoaded(body);
            }

            public void onAddressLoaded(String body) {
                // The detail address is filled only from this response, not from the intent model.
                addressModel = JsonUtil.parseObject(body, AddressModel.class);
                selectedProvince = addressModel.getProvince();
                selectedCity = addressModel.getCity();
                // Provinces are requested with parent id 1; cities follow from the province
                // listener rather than from here.
                addressEdit.setText(addressModel.getAddress());

                // 拉取省份信息
                loadRegions(1, 1);
            }

            @Override
            public void failure(ApiError type, String message) {
                if (type == ApiError.BAD_TOKEN) {
                    onBadToken();
                } else {
                    ToastUtil.showToast(ModifyAddressActivity.this, message);
                }
            }
        });
    }

    // 加载地区信息
    private void loadRegions(int type, int parentId) {
        // The endpoint takes a parent id, and the type only tells RegionCallback which list the
        // answer fills. For example, loadRegions(2, 42) requests the children of region 42 and
        // shows them as cities.
        ApiClient.with(this).request(ApiConfig.baseUrl + "address/region/" + parentId, null, true, new RegionCallback(type));
    }

    /**
     * Checks the fields in screen order and stops at the first problem with a toast: name,
     * province, city, detail address, mobile. Text fields are trimmed first, so a field holding
     * only spaces fails.
     */
    private void validateForm() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, "请输入姓名");
            return;
        }

        // A null selection means the region list has not loaded or came back empty; submitAddress
        // relies on these checks when it casts the selected items.
        if (provinceSpinner.getSelectedItem() == null) {
            ToastUtil.showToast(this, "请选择省份");
            return;
        }

        if (citySpinner.getSelectedItem() == null) {
            ToastUtil.showToast(this, "请选择城市");
            return;
        }

        String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast(this, "请输入地址");
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(this, "请输入手机号码");
            return;
        }

        submitAddress();
    }

    // 提交地址信息
    private void submitAddress() {
        // 显示loading
        loadingFragment = LoadingFragment.newInstance(0);
        loadingFragment.setMessage("保存地址中");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingFragment.show(ft, "custom_loading_fragment");

        // The region fields send names, not ids, matching how the stored names are compared when
        // the form loads.
        HashMap params = new HashMap<String, String>();
        params.put("is_default", defaultCheckBox.isChecked() ? "1" : "0");
        params.put("consignee", nameEdit.getText().toString().trim());
        params.put("province", ((AddressRegion) provinceSpinner.getSelectedItem()).getName());
        params.put("city", ((AddressRegion) citySpinner.getSelectedItem()).getName());
        params.put("address", addressEdit.getText().toString().trim());
        params.put("mobile", mobileEdit.getText().toString().trim());

        // Posts to the address's own URL. On success the list screen is told to refresh and this
        // screen closes; on failure the dialog is dismissed and the screen stays open with its
        // input.
        ApiClient.with(this).request(ApiConfig.baseUrl + "address/" + addressModel.getAddressId(), params, false, new RequestCallback() {
            @Override
            public void success(Object response) {
                String body = (String) response;
                onAddressSaved(body);
            }

            public void onAddressSaved(String body) {
                loadingFragment.dismiss();
                sendBroadcast(new Intent("com.velbelio.intent.action.refresh_address_list"));
                finish();
            }

            @Override
            public void failure(ApiError type, String message) {
                loadingFragment.dismiss();
                if (type == ApiError.BAD_TOKEN) {
                    onBadToken();
                } else {
                    ToastUtil.showToast(ModifyAddressActivity.this, message);
                }
            }
        });
    }

    private void deleteAddress() {
        // 显示loading
        loadingFragment = LoadingFragment.newInstance(0);
        loadingFragment.setMessage("删除地址中");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingFragment.show(ft, "custom_loading_fragment");

        // Deletion sends no form fields, only the id in the URL; its outcome is handled the same
        // way as a save.
        ApiClient.with(this).request(ApiConfig.baseUrl + "address/" + addressModel.getAddressId() + "/delete", null, false, new RequestCallback() {
            @Override
            public void success(Object response) {
                String body = (String) response;
                onAddressDeleted(body);
            }

            public void onAddressDeleted(String body) {
                loadingFragment.dismiss();
                sendBroadcast(new Intent("com.velbelio.intent.action.refresh_address_list"));
                finish();
            }

            @Override
            public void failure(ApiError type, String message) {
                loadingFragment.dismiss();
                if (type == ApiError.BAD_TOKEN) {
                    onBadToken();
                } else {
                    ToastUtil.showToast(ModifyAddressActivity.this, message);
                }
            }
        });
    }

    @Override
    public void onSwipeBackStart() {

    }

    @Override
    public void onSwipeBackFinish() {
        finish();
    }

    /**
     * Swipe-back is turned off for this screen.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
