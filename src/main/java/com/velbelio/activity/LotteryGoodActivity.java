/*
 * Shows a won lottery prize and lets the user attach a delivery address to it before confirming.
 * createIntent packs the prize and an optional address as serializable extras. onCreate reads them
 * back, and bindData fills the prize fields and picks one of two address layouts. Tapping the
 * empty-address layout opens the address manager with request code 0, and onActivityResult stores
 * the chosen address and shows it. The save action posts the prize id and address id to the
 * server; on success it returns the address to the caller and finishes.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.AddressModel;
import com.velbelio.model.LotteryItem;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.TreeMap;

public class LotteryGoodActivity extends BaseSlidingActivity implements View.OnClickListener {

    /**
     * Must be non-null once onCreate has read the extras, because bindData and the save request
     * use it without a check.
     */
    private LotteryItem lotteryItem;
    /**
     * Null means no address has been chosen yet. It decides which layout bindData shows and
     * whether the save request is sent, and onActivityResult replaces it.
     */
    private AddressModel address;

    private View noAddressLayout, addressLayout;
    private TextView consigneeText, phoneText, addressText;
    private ImageView goodImage;
    private TextView goodNameText, goodSizeText, goodPriceText, goodAmountText;

    private TextView saveAddressText;

    private CustomDialogFragment loadingDialog;

    //显示对话框
    public void showLoading(String message){
        // Each call creates a new dialog and overwrites the field, so hideLoading can close only
        // the latest one.
        loadingDialog = CustomDialogFragment.newInstance(0);
        loadingDialog.setMessage2(message);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 4097 is the value of FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
        ft.setTransition(4097);
        loadingDialog.show(ft, "custom_loading_fragment");
    }

    //隐藏对话框
    public void hideLoading(){
        if(loadingDialog != null){
            // Allowing state loss lets the dialog close even when the server reply arrives after
            // the activity state was saved. Clearing the field makes a second call do nothing.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * The keys "lottery" and "address" must match the ones onCreate reads. The address may be
     * null, which opens the screen in its no-address state.
     */
    public static Intent createIntent(Context context, LotteryItem lotteryItem, AddressModel address) {
        Intent intent = new Intent(context, LotteryGoodActivity.class);
        intent.putExtra("lottery", lotteryItem);
        intent.putExtra("address", address);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftIcon(R.drawable.actionbar_navigation_back);

        View v = findViewById(R.id.mainTitleLayout);
        TextView title = (TextView) v.findViewById(R.id.tv_title);
        title.setText(R.string.confirm_lottery);
        setContentView(R.layout.activity_lottery_good);

        // Both extras come from createIntent; a missing address extra yields null and the
        // no-address layout.
        lotteryItem = (LotteryItem) getIntent().getSerializableExtra("lottery");
        address = (AddressModel) getIntent().getSerializableExtra("address");
        initViews();
        bindData();
    }

    private void initViews() {
        noAddressLayout = findViewById(R.id.no_address_rl);
        addressLayout = findViewById(R.id.address_rl);
        consigneeText = (TextView) findViewById(R.id.address_username_tv);
        phoneText = (TextView) findViewById(R.id.address_phone_tv);
        addressText = (TextView) findViewById(R.id.address_tv);
        goodImage = (ImageView) findViewById(R.id.good_image_iv);
        goodNameText = (TextView) findViewById(R.id.good_name_tv);
        goodSizeText = (TextView) findViewById(R.id.good_name_size);
        goodPriceText = (TextView) findViewById(R.id.good_price_size);
        goodAmountText = (TextView) findViewById(R.id.good_amount_tv);

        this.saveAddressText = (TextView) findViewById(R.id.save_address_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.address_rl:
            case R.id.no_address_rl:
                // Request code 0 is the one onActivityResult checks before it takes the picked
                // address.
                startActivityForResult(AddressManageActivity.createIntent(this, true), 0);
                break;
            case R.id.save_address_tv:
                // Without an address the tap does nothing, so the user must first pick one through
                // the no-address layout.
                if (address != null) {
                    showLoading(getString(R.string.processing));
                    // For example, prize id 12 and address id "5" are sent as lottery_id=12 and
                    // address_id=5.
                    TreeMap<String, String> params = new TreeMap<>();
                    params.put("lottery_id", String.valueOf(lotteryItem.getId()));
                    params.put("address_id", address.getAddressId());
                    NetWebManager.getInstance().request("lotteryandadvertisement/setLuckAddres",
                            params, true, new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            // Only success finishes the screen, with RESULT_OK and the address
                            // under "AddressModel". On failure the screen stays open and only the
                            // loading dialog below is closed.
                            if (response.isSuccess()) {
                                ToastUtil.showToast(LotteryGoodActivity.this, "保存成功");
                                Intent intent = new Intent();
                                intent.putExtra("AddressModel", address);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            hideLoading();
                        }
                    });
                }
                break;
        }
    }


    private void bindData() {
        ImageLoader.getInstance().displayImage(lotteryItem.getCoverImg(), goodImage, LCApplication.getDefaultImageOptions());
        goodNameText.setText(lotteryItem.getName());
        goodSizeText.setText(lotteryItem.getPrizesIntro());
        goodPriceText.setText(lotteryItem.getPrizesPrice());
        // The quantity is fixed at one; no prize field sets it.
        goodAmountText.setText("×1");

        // The empty-address layout stays clickable in both branches, so an address can be picked
        // whenever that layout is visible.
        noAddressLayout.setOnClickListener(this);
        // With a preset address, the save button is hidden and the address layout gets no
        // listener, so the screen only displays the address. Otherwise save is armed, and it
        // becomes usable once onActivityResult supplies an address.
        if (address != null) {
            addressLayout.setVisibility(View.VISIBLE);
            noAddressLayout.setVisibility(View.GONE);
            saveAddressText.setVisibility(View.GONE);
            addressLayout.setOnClickListener(null);
            fillAddress();
        } else {
            noAddressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            saveAddressText.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from request 0 counts. A cancelled pick, or a result without
        // "AddressModel", keeps the current state.
        if (resultCode == RESULT_OK && requestCode == 0) {
            AddressModel address = (AddressModel) data.getSerializableExtra("AddressModel");
            if (address != null) {
                this.address = address;
                fillAddress();
                noAddressLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires address to be non-null; both callers check that first.
     */
    private void fillAddress() {
        consigneeText.setText(address.getConsignee());
        phoneText.setText(address.getMobile());
        addressText.setText(address.getAddress());
    }


    @Override
    public void onLeftClick() {
        finish();
    }
}
