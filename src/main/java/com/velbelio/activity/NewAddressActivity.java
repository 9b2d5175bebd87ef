/*
 * Form for creating a shipping address from a consignee name, a mobile number, a
 * province/city/district picked from a bundled list, and a street address. Tapping the city field
 * starts CityLoadTask, which reads and parses the "city.json" asset off the main thread and then
 * opens an AddressPicker preselected with the current choice. The picked names are stored in three
 * fields and joined into the city label. Saving, from either the title-bar right text or the save
 * view, checks all four inputs, shows a loading dialog and posts them to "user/myselfAddress" with
 * use=add. Success returns RESULT_OK and finishes.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.AddressPicker.AddressPicker;
import com.velbelio.view.AddressPicker.AddressPicker.Province;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

public class NewAddressActivity extends BaseSlidingActivity {
    private EditText nameEdit;
    private EditText mobileEdit;
    private TextView cityText;
    private EditText addressEdit;
    private TextView saveText;
    private CustomDialogFragment dialogFragment;

    /**
     * These start empty so the request always carries non-null region values; they are filled by
     * the picker callback.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Filled from the edit fields only at save time, after validation passes.
     */
    private String consignee;
    private String mobile;
    private String detailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        initViews();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    private void initViews() {
        dialogFragment = CustomDialogFragment.newInstance(0);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setRightText(R.string.save);

        final View mainLayout = findViewById(R.id.mainTitleLayout);
        ((TextView) mainLayout.findViewById(R.id.tv_title)).setText(R.string.new_address);
        saveText = (TextView) findViewById(R.id.save_tv);
        saveText.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.user_name_et);
        mobileEdit = (EditText) findViewById(R.id.mobile_et);
        mobileEdit.setTypeface(LCApplication.getTypeface());
        cityText = (TextView) findViewById(R.id.city_tv);
        cityText.setOnClickListener(this);
        addressEdit = (EditText) findViewById(R.id.address_et);
    }

    /**
     * The label's text is what saveAddress checks, so this is the only way the region becomes
     * valid. Example: the picker returns A, B and C, and the label shows "ABC" in the darker
     * color.
     */
    private void setCityText(String text) {
        if (TextUtils.isEmpty(text)) {
            cityText.setTextColor(0xffbdbdbd);
            cityText.setText("");
        } else {
            cityText.setTextColor(0xff666666);
            cityText.setText(text);
        }
    }

    @Override
    public void onRightTextClick() {
        saveAddress();
    }

    private void saveAddress() {
        // Checks run in the order name, mobile, region, address; the first empty one shows a toast
        // and stops with no request sent. Only emptiness is checked, not format.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            ToastUtil.showToast(this, "收货人姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(mobileEdit.getText())) {
            ToastUtil.showToast(this, "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(cityText.getText())) {
            ToastUtil.showToast(this, "省市区不能为空");
            return;
        }
        if (TextUtils.isEmpty(addressEdit.getText())) {
            ToastUtil.showToast(this, "详细地址不能为空");
            return;
        }

        consignee = nameEdit.getText().toString();
        mobile = mobileEdit.getText().toString();
        detailAddress = addressEdit.getText().toString();

        // The loading dialog is shown before the request and dismissed first thing in the
        // callback, whatever the outcome.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        dialogFragment.show(ft, "custom_loading_fragment");

        TreeMap<String, String> params = new TreeMap<>();
        params.put("use", "add");
        params.put("consignee", consignee);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address", detailAddress);
        params.put("mobile", mobile);
        NetWebManager.getInstance().request("user/myselfAddress", params, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // dismissAllowingStateLoss lets the dismiss go through even if the activity state
                // was saved while the request was pending.
                dialogFragment.dismissAllowingStateLoss();
                if (response.isSuccess()) {
                    // RESULT_OK tells the activity that started this form that a new address was
                    // saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(NewAddressActivity.this, response.error.message);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.city_tv:
                // With no district chosen yet, the task runs with no names and leaves the fields
                // as they are. Otherwise it passes the current names, and the picker reopens on
                // the previous choice.
                if (TextUtils.isEmpty(district)) {
                    new CityLoadTask(this).execute();
                } else {
                    new CityLoadTask(this).execute(province, city, district);
                }
                break;
            case R.id.save_tv:
                saveAddress();
                break;
        }
    }

    /**
     * Returns the asset's whole text, or "" if opening or reading throws; the error is only
     * logged.
     */
    public static String readAssetText(Context context, String fileName) {
        LogUtil.logDebugMessage("NewAddressActivity", "read assets file as text: " + fileName);
        try {
            InputStream in = context.getAssets().open(fileName);
            return readStreamText(in);
        } catch (Exception e) {
            LogUtil.logError("NewAddressActivity", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Joins lines without line breaks, which is harmless for JSON. An IOException mid-read returns
     * whatever was read before it.
     */
    public static String readStreamText(InputStream in) {
        StringBuilder buf = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String str;
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            LogUtil.logError("NewAddressActivity", e.getMessage(), e);
        }
        return buf.toString();
    }

    /**
     * A non-static inner class, so it can read and write the activity's province, city and
     * district fields.
     */
    public class CityLoadTask extends AsyncTask<String, Void, ArrayList<Province>> {
        /**
         * Never changed from false here, so the picker is always configured with hideCounty false.
         */
        private boolean hideCounty = false;
        private Activity activity;

        public CityLoadTask(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected ArrayList<Province> doInBackground(String... names) {
            return loadCityData(names);
        }

        @Override
        protected void onPostExecute(ArrayList<Province> arrayList) {
            showPicker(arrayList);
        }

        /**
         * load province city data
         */
        protected ArrayList<Province> loadCityData(String... names) {

            // The argument count picks how many fields are overwritten: 1 sets province, 2 adds
            // city, 3 adds district. A zero-length array matches no case and changes nothing.
            if (names != null) {
                switch (names.length) {
                    case 1:
                        province = names[0];
                        break;
                    case 2:
                        province = names[0];
                        city = names[1];
                        break;
                    case 3:
                        province = names[0];
                        city = names[1];
                        district = names[2];
                        break;
                }
            }

            ArrayList<Province> data = new ArrayList<>();
            try {
                // Any exception while parsing is caught and leaves the list empty, so showPicker
                // shows a toast instead of opening the picker.
                data.addAll(JSON.parseArray(readAssetText(activity, "city.json"), Province.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        protected void showPicker(ArrayList<Province> arrayList) {
            if (arrayList.size() > 0) {
                AddressPicker picker = new AddressPicker(activity, arrayList);
                picker.setHideCounty(hideCounty);
                // Preselects the stored names, so a second tap opens on the last picked region.
                picker.setSelectedItem(province, city, district);
                picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(String province, String city, String county) {
                        NewAddressActivity.this.province = province;
                        NewAddressActivity.this.city = city;
                        NewAddressActivity.this.district = county;
                        setCityText(NewAddressActivity.this.province + NewAddressActivity.this.city
                                + NewAddressActivity.this.district);
                    }
                });
                picker.show();
            } else {
                Toast.makeText(activity, "省市数据初始化失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
