/*
 * Edits an existing delivery address. The intent's extras fill the form, and province, city and
 * district are kept in fields that only the region picker changes. The picker's data is read from
 * the city.json asset on a background task and shown once loading ends. Saving, from the title's
 * right text or the save label, checks that four fields are non-empty, then posts everything to
 * user/myselfAddress with use=edi and the address id. On success it returns RESULT_OK and
 * finishes.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

public class EditAddressActivity extends BaseSlidingActivity {
	private CustomDialogFragment loadingDialog;
	private String consignee;
	private String mobile;
	private String detailAddress;
	/**
	 * The three region parts are joined for display but sent as separate parameters on save.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	private TextView saveText;
	private EditText nameEdit;
	private EditText mobileEdit;
	private TextView cityText;
	private EditText addressEdit;
	private String addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_address);

		// The views must be looked up before initData fills them from the intent.
		initViews();
		initData();
	}

	private void initData() {
		nameEdit.setText(getIntent().getStringExtra("consignee"));
		mobileEdit.setText(getIntent().getStringExtra("mobile"));
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		district = getIntent().getStringExtra("district");
		addressEdit.setText(getIntent().getStringExtra("address"));

		addressId = getIntent().getStringExtra("address_id");

		// The parts are joined with no separator, so "A", "B" and "C" show as "ABC".
		showRegion(province + city + district);
	}

	public static Intent createIntent(Context context, String addressId,
			String consignee, String province, String city, String district,
			String address, String mobile) {
		Intent intent = new Intent(context, EditAddressActivity.class);
		intent.putExtra("address_id", addressId);
		intent.putExtra("consignee", consignee);
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("district", district);
		intent.putExtra("address", address);
		intent.putExtra("mobile", mobile);

		return intent;
	}

	private void initViews() {
		loadingDialog = CustomDialogFragment.newInstance(0);
		setLeftIcon(R.drawable.actionbar_navigation_back);
		setRightText(R.string.save);
		View titleLayout = findViewById(R.id.mainTitleLayout);
		TextView titleTextView = (TextView) titleLayout
				.findViewById(R.id.tv_title);
		titleTextView.setText(R.string.edit_address);

		saveText = (TextView) findViewById(R.id.save_tv);
		saveText.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.user_name_et);

		mobileEdit = (EditText) findViewById(R.id.mobile_et);
		mobileEdit.setTypeface(LCApplication.getTypeface());

		cityText = (TextView) findViewById(R.id.city_tv);
		cityText.setOnClickListener(this);

		addressEdit = (EditText) findViewById(R.id.address_et);
	}

	private void showRegion(String region) {
		if (TextUtils.isEmpty(region)) {
			// An empty region clears the text and uses a different color from the filled case.
			cityText.setTextColor(0xffbdbdbd);
			cityText.setText("");
		} else {
			cityText.setTextColor(0xff666666);
			cityText.setText(region);
		}
	}

	@Override
	public void onRightTextClick() {
		submitAddress();
	}

	private void submitAddress() {
		// Checks run in form order; the first empty field shows its toast and stops the save. The
		// region check reads the displayed text, not the three fields.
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

		// Values are read only after validation passes, just before the request is built.
		consignee = nameEdit.getText().toString();
		mobile = mobileEdit.getText().toString();
		detailAddress = addressEdit.getText().toString();

		FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
		ft1.setTransition(4097);
		loadingDialog.show(ft1, "custom_loading_fragment");

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("use", "edi");
		// The id from the intent tells the server which stored address to overwrite.
		params.put("address_id", addressId);
		params.put("consignee", consignee);

		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("address", detailAddress);
		params.put("mobile", mobile);

		NetWebManager.getInstance().request("user/myselfAddress", params, false,
				new NetWebManager.ResponseCallback() {
					@Override
					public void onResponse(ApiResponse resp) {
						loadingDialog.dismissAllowingStateLoss();

						if (resp.isSuccess()) {
							// RESULT_OK lets the calling screen know the address changed.
							setResult(RESULT_OK);
							finish();
						} else if (resp.error.code == 20010){
							onBadToken();
						} else {
							ToastUtil.showToast(EditAddressActivity.this, resp.error.message);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.save_tv:
			submitAddress();
			break;
		case R.id.city_tv:
			// With no district, the picker starts without a preselected region. Otherwise the
			// current three parts are passed and preselected.
			if (TextUtils.isEmpty(district)) {
				new CityPickerTask(EditAddressActivity.this).execute();
			} else {
				new CityPickerTask(EditAddressActivity.this).execute(province,
						city, district);
			}
			break;
		}
	}

	public class CityPickerTask extends
			AsyncTask<String, Integer, ArrayList<AddressPicker.Province>> {

		private Activity activity;
		/**
		 * Never set to true here, so the picker always shows the county column.
		 */
		private boolean hideCounty = false;

		public CityPickerTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList<AddressPicker.Province> doInBackground(
				String... params) {
			return loadCityData(params);
		}

		@Override
		protected void onPostExecute(ArrayList<AddressPicker.Province> result) {
			showPicker(result);
		}

		protected ArrayList<AddressPicker.Province> loadCityData(
				String... params) {

			// One to three arguments overwrite the activity's region fields in order. With none,
			// or more than three, the fields are left as they are.
			if (params != null) {
				switch (params.length) {
				case 1:
					province = params[0];
					break;

				case 2:
					province = params[0];
					city = params[1];
					break;

				case 3:
					province = params[0];
					city = params[1];
					district = params[2];
					break;

				}
			}

			ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();

			// Any exception while reading or parsing is caught, so the result is an empty list
			// rather than a crash.
			try {

				String s = readAssetText(activity, "city.json");

				data.addAll(JSON.parseArray(s, AddressPicker.Province.class));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;

		}

		protected void showPicker(ArrayList<AddressPicker.Province> data) {

			// An empty list means the asset could not be loaded or parsed; a toast is shown
			// instead of the picker.
			if (data.size() > 0) {
				AddressPicker picker = new AddressPicker(activity, data);

				picker.setHideCounty(hideCounty);

				// Preselects the activity's current province, city and district.
				picker.setSelectedItem(province, city, district);
				picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
					@Override
					public void onAddressPicked(String province, String city,
							String county) {

						// The callback's parameters shadow the fields, hence the qualified this.
						// The chosen region replaces all three parts and is redisplayed at once.
						EditAddressActivity.this.province = province;
						EditAddressActivity.this.city = city;
						EditAddressActivity.this.district = county;

						showRegion(EditAddressActivity.this.province
								+ EditAddressActivity.this.city
								+ EditAddressActivity.this.district);
					}
				});
				picker.show();
			} else {
				Toast.makeText(activity, "省市数据初始化失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Joins the stream's lines with no line breaks, which is enough for JSON text. On an
	 * IOException it logs the error and returns whatever was read so far.
	 */
	public static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
		} catch (IOException e) {
			LogUtil.logError("EditAddressActivity", e.getMessage(), e);
		}
		return sb.toString();
	}

	/**
	 * Returns the asset's text, or an empty string if the file cannot be opened or read.
	 */
	public static String readAssetText(Context context, String assetFileName) {
		LogUtil.logDebugMessage("EditAddressActivity", "read assets file as text: "
				+ assetFileName);

		String text;

		try {

			InputStream is = context.getAssets().open(assetFileName);
			text = readStream(is);

		} catch (Exception e) {

			LogUtil.logError("EditAddressActivity", e.getMessage(), e);
			text = "";

		}

		return text;
	}
}
