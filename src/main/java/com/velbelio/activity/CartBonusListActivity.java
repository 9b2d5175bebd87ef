/*
 * Shows the bonus items a cart can use, in one of two modes set by the hide_coupon extra. With
 * hide_coupon true, the list comes straight from the intent and the coupon-code header is left
 * out. Otherwise the list is fetched from bonus/bonusForCart using the cart JSON, and a header
 * lets the user redeem an exchange code through bonus/bonusexchange, which then triggers a fresh
 * fetch. Every request reuses one loading dialog and dismisses it when its response arrives. Code
 * 20010 is passed to onBadToken, and other failures toast the server message.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.adapter.CartBonusAdapter;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.BonusItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class CartBonusListActivity extends BaseSlidingActivity {
    private ListView listView;
    private CustomDialogFragment loadingDialog;
    private CartBonusAdapter bonusAdapter;
    /**
     * Sent as the "data" parameter of bonus/bonusForCart, so it is only used in fetching mode.
     */
    private String cartJson;
    private boolean hideCoupon;
    private EditText couponCodeEdit;
    /**
     * Read from the intent only when hideCoupon is true; in fetching mode it stays null and the
     * adapter is filled from the network instead.
     */
    private List<BonusItem> bonusList;

    /**
     * The extra keys must match the ones read in onCreate. The list is cast to Serializable, so
     * passing a list type that does not implement it throws ClassCastException here.
     */
    public static Intent createIntent(Context context, String cartJson,
                                      boolean hideCoupon,
                                      List<BonusItem> bonusList) {
        Intent intent = new Intent(context, CartBonusListActivity.class);
        intent.putExtra("cart_json", cartJson);
        intent.putExtra("hide_coupon", hideCoupon);
        intent.putExtra("bonus_list", (Serializable) bonusList);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cartJson = getIntent().getStringExtra("cart_json");
        hideCoupon = getIntent().getBooleanExtra("hide_coupon", false);
        if (hideCoupon) {
            // Unchecked cast: the extra is assumed to hold the list put in by createIntent.
            bonusList = (List<BonusItem>) getIntent().getSerializableExtra(
                    "bonus_list");
        }

        hideTitleBar();
        setContentView(R.layout.activity_my_bonus);
        // One dialog instance is shared by every request. Each show builds its own fragment
        // transaction.
        loadingDialog = CustomDialogFragment.newInstance(0);

        initViews();

        // Only the fetching mode hits the server here; in hide-coupon mode the adapter was already
        // filled from the intent inside initViews.
        if (!hideCoupon) {
            loadBonusList();
        }
    }

    private void initViews() {
        // title
        ((ImageView) findViewById(R.id.btn_left_bonus))
                .setImageResource(R.drawable.actionbar_navigation_back);
        ((ImageView) findViewById(R.id.btn_left_bonus))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.tv_bonus_title))
                .setText(R.string.my_bonus);

        listView = (ListView) findViewById(R.id.bonus_listview);

        // 规则
        TextView ruleTextView = (TextView) findViewById(R.id.bonus_right_title);
        ruleTextView.setVisibility(View.VISIBLE);
        ruleTextView.setText(R.string.bonus_rules);
        ruleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartBonusListActivity.this,
                        BonusRulesActivity.class);
                startActivity(intent);
            }
        });

        bonusAdapter = new CartBonusAdapter(this);

        // 优惠码
        View bonusHeader = LayoutInflater.from(this).inflate(
                R.layout.my_bonus_header, null);
        // The activity itself is the listener, so taps on the redeem label arrive in onClick
        // below, keyed by view id.
        bonusHeader.findViewById(R.id.coupon_code_tv).setOnClickListener(this);
        couponCodeEdit = (EditText) bonusHeader
                .findViewById(R.id.coupon_code_et);
        // The header, and with it the exchange-code entry, is attached only in fetching mode. It
        // is added before setAdapter, which older ListView versions require.
        if (!hideCoupon) {
            listView.addHeaderView(bonusHeader);
        } else {
            //不使用红包项目
            BonusItem item = new BonusItem();
            item.setName("不使用红包");
            bonusAdapter.addItem(item);

            bonusAdapter.addItems(bonusList);
            bonusAdapter.notifyDataSetChanged();
        }

        listView.setAdapter(bonusAdapter);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its shared clicks first; only the redeem label is handled here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.coupon_code_tv:
                String exchangeCode = couponCodeEdit.getText().toString()
                        .trim();
                // Blank or whitespace-only codes are ignored without a message.
                if (!TextUtils.isEmpty(exchangeCode)) {
                    exchangeBonus(exchangeCode);
                }
                break;
        }
    }

    private void exchangeBonus(String exchangeCode) {
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.setTransition(4097);
        loadingDialog.show(ft1, "custom_loading_fragment");

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("exchangecode", exchangeCode);

        NetWebManager.getInstance().request("bonus/bonusexchange", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse resp) {
                        loadingDialog.dismissAllowingStateLoss();

                        if (resp.isSuccess()) {
                            // After a successful exchange the list is emptied and fetched again,
                            // so the new bonus appears with the cart's current data.
                            bonusAdapter.clearItems();

                            loadBonusList();
                        } else if (resp.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(CartBonusListActivity.this,
                                    resp.error.message);
                        }
                    }
                });
    }

    private void loadBonusList() {
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.setTransition(4097);
        loadingDialog.show(ft1, "custom_loading_fragment");

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("showall", "all");
        params.put("data", cartJson);

        NetWebManager.getInstance().request("bonus/bonusForCart", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse resp) {
                        loadingDialog.dismissAllowingStateLoss();

                        // The list is cleared before success is checked, so a failed reload leaves
                        // the list empty and the toast explains why.
                        bonusAdapter.clearItems();
                        bonusAdapter.notifyDataSetChanged();
                        if (resp.isSuccess()) {
                            CommonResponse commonResponse = JSON.parseObject(
                                    resp.body, CommonResponse.class);
                            // The response's items field is itself a JSON string. Its "red" key
                            // holds the array that is parsed into BonusItem objects.
                            List<BonusItem> bonusItems = JSON.parseArray(
                                    JSON.parseObject(commonResponse.getItems()).getString("red"),
                                    BonusItem.class);

                            //不使用红包项目
                            BonusItem item = new BonusItem();
                            item.setName("不使用红包");
                            bonusAdapter.addItem(item);

                            bonusAdapter.addItems(bonusItems);
                            bonusAdapter.notifyDataSetChanged();
                        } else if (resp.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(CartBonusListActivity.this,
                                    resp.error.message);
                        }
                    }
                });
    }
}
