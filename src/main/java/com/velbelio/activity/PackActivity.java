/*
 * Shows one checkable row per unit of a cart item, lets the user choose which units get packed and
 * give each a note, and writes that choice back to the cart. onCreate reads the CartGood extra,
 * and initViews builds the rows from its amount, its pack count and its '#'-joined note string.
 * Tapping the right-hand text collects the checked rows and hands the count and joined notes to
 * submitPack. A logged-in user's cart is updated on the server through cart/ediCart behind a
 * loading dialog; otherwise the locally saved cart list is edited, and both paths end with
 * RESULT_OK and finish.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velbelio.R;
import com.velbelio.adapter.PackAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.iinterface.IActivity;
import com.velbelio.model.CartGood;
import com.velbelio.model.PackModel;
import com.velbelio.util.ToastUtil;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PackActivity extends IActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "cart_good" extra; initViews and submitPack both read it
     * without a null check.
     */
    private CartGood cartGood;
    private ListView listView;
    private PackAdapter adapter;
    private CustomDialogFragment loadingDialog;

    /**
     * The extra key must match the one onCreate reads back with getSerializableExtra.
     */
    public static Intent newIntent(Context context, CartGood cartGood) {
        Intent intent = new Intent(context, PackActivity.class);
        intent.putExtra("cart_good", cartGood);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            case R.id.text_right:
                StringBuilder builder = new StringBuilder();

                // 选中的包装数量
                int selectNum = 0;
                // Only adapter rows are walked, so the footer view added in initViews is never
                // counted. Empty notes are skipped and the rest are joined with '#': checked rows
                // with notes "A", "" and "B" give selectNum 3 and "A#B", which initViews later
                // hands back by position as A, B and no note.
                for (int i = 0; i < adapter.getCount(); i++) {
                    PackModel model = adapter.getItem(i);
                    if (model.isCheck) {
                        selectNum += 1;
                        if (!TextUtils.isEmpty(model.payNote)) {
                            if (builder.length() == 0) {
                                builder.append(model.payNote);
                            } else {
                                builder.append("#").append(model.payNote);
                            }
                        }
                    }
                }

                submitPack(selectNum, builder.toString());
                break;
        }
    }

    public void showLoading(boolean isShow) {
        if (isShow) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(4097);
            loadingDialog.show(fragmentTransaction, "custom_loading_fragment");
        } else {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * selectNum becomes pack_num on the server or packNum locally, and packNote becomes the pay
     * note in both branches.
     */
    public void submitPack(final int selectNum, String packNote) {
        if (LCApplication.isLoggedIn()) { // 更新网络购物车包装信息
            showLoading(true);

            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("cart_id", cartGood.getCartId());
            treeMap.put("goodsNum", cartGood.getAmount());
            treeMap.put("is_check", cartGood.getIsCheck());
            // wrapper_id is "1" when at least one unit is packed. Selecting none
            // sends "0".
            treeMap.put("wrapper_id", selectNum > 0 ? "1" : "0");
            treeMap.put("pack_fee_one", cartGood.getPackFeeOne());
            treeMap.put("pack_num", String.valueOf(selectNum));
            treeMap.put("pay_note", packNote);

            // The loading dialog is hidden before the result is checked. Code 20010 goes to
            // onBadToken, and any other error shows its message and leaves this screen open so the
            // user can send again.
            NetWebManager.getInstance().request("cart/ediCart", treeMap, false, new NetWebManager.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    showLoading(false);
                    if (response.isSuccess()) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        PackActivity.this.finish();
                    } else { // 更新购物车失败
                        if (response.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(PackActivity.this, response.error.message);
                        }
                    }
                }
            });
        } else { // 更新本地购物车包装信息
            // The stored item is matched by goods id and SKU serial, and only the first match
            // changes. If nothing matches, the list is saved unchanged and the screen still
            // returns RESULT_OK.
            List<CartGood> cartGoods = AppUtils.loadCartList();
            for (CartGood good : cartGoods) {
                if (cartGood.getGoodsId().equals(good.getGoodsId())
                        && cartGood.getGoodsSkuSn().equals(good.getGoodsSkuSn())) {
                    good.setPackNum(String.valueOf(selectNum));
                    good.setPayNote(packNote);
                    break;
                }
            }
            AppUtils.saveCartList(cartGoods);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_list);

        cartGood = (CartGood) getIntent().getSerializableExtra("cart_good");

        loadingDialog = CustomDialogFragment.newInstance(0);
        // Keeps the back key from closing the dialog while the request runs.
        loadingDialog.setCancelable(false);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.text_right).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.pack_lv);

        // 对Pack列表添加Footer
        View footerView = LayoutInflater.from(PackActivity.this).inflate(R.layout.vw_pack_footer, null);
        listView.addFooterView(footerView);

        // Each row gets the per-unit packing fee from the cart item.
        adapter = new PackAdapter(this, cartGood.getPackFeeOne());
        listView.setAdapter(adapter);

        List<PackModel> packModels = new ArrayList<>();
        String[] notes = null;
        // With no stored note string, notes stays null and no row receives a note.
        if (cartGood.getPayNote() != null) {
            notes = cartGood.getPayNote().split("#");
        }
        // amount and packNum are parsed with Integer.valueOf, so a non-numeric string throws
        // NumberFormatException. With amount "3", packNum "2" and payNote "A#B", the rows come out
        // as checked with A, checked with B, and unchecked.
        for (int i = 0; i < Integer.valueOf(cartGood.getAmount()); i++) {
            PackModel model = new PackModel();

            if (i < Integer.valueOf(cartGood.getPackNum())) {
                model.isCheck = true;
                if (notes != null && notes.length > i) {
                    model.payNote = notes[i];
                }
            } else {
                model.isCheck = false;
            }

            packModels.add(model);
        }
        adapter.addItems(packModels);
    }

    @Override
    public void finish() {
        super.finish();
        // Placing the animation in finish means every close, including the ones inside submitPack
        // and its callback, slides out downward.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

}
