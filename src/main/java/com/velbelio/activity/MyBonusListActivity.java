/*
 * Lists the user's bonuses in one of three modes chosen by the intent from createIntent. Select
 * mode shows the list passed in the intent and fetches nothing; otherwise expiredFlag is sent as
 * is_overdue to user/myselfRedEnv by loadBonusList. The unexpired list, flag "0", also gets a
 * rules link, a header for redeeming a coupon code through bonus/bonusexchange and a footer that
 * opens this activity again for expired bonuses with "1". After a successful redeem the list is
 * reloaded from the server.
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

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.MyBonusAdapter;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.BonusItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class MyBonusListActivity extends BaseSlidingActivity {

    private ListView listView;
    private MyBonusAdapter adapter;
    private CustomDialogFragment loadingDialog;
    private EditText couponCodeEdit;

    /**
     * Set from is_select; when true, selectedBonuses holds the list to show and expiredFlag keeps
     * its default "0".
     */
    private boolean isSelectMode;
    private List<BonusItem> selectedBonuses;
    /**
     * "0" for the current list, "1" for expired ones; in non-select mode it is replaced by the
     * is_expired extra.
     */
    private String expiredFlag = "0";

    /**
     * bonuses is cast to Serializable, so it must be null or a List that implements Serializable,
     * such as ArrayList; any other List makes the cast throw ClassCastException.
     */
    public static Intent createIntent(Context context, String expiredFlag, List<BonusItem> bonuses, boolean isSelect) {
        Intent intent = new Intent(context, MyBonusListActivity.class);
        intent.putExtra("is_expired", expiredFlag);
        intent.putExtra("bonus_list", (Serializable) bonuses);
        intent.putExtra("is_select", isSelect);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        setContentView(R.layout.activity_my_bonus);
        loadingDialog = CustomDialogFragment.newInstance(0);
        // Select mode takes its items from the intent; the other modes fetch them in loadBonusList.
        isSelectMode = getIntent().getBooleanExtra("is_select", false);
        if (isSelectMode) {
            selectedBonuses = (List<BonusItem>) getIntent().getSerializableExtra("bonus_list");
        } else {
            // expiredFlag.equals in initViews needs a non-null value, so non-select callers must
            // supply is_expired.
            expiredFlag = getIntent().getStringExtra("is_expired");
        }
        initViews();
        if (!isSelectMode) {
            loadBonusList();
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.btn_left_bonus)).setImageResource(R.drawable.actionbar_navigation_back);
        ((ImageView) findViewById(R.id.btn_left_bonus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = ((TextView) findViewById(R.id.tv_bonus_title));
        if (isSelectMode) {
            title.setText(R.string.select_bonus);
        } else {
            title.setText(R.string.my_bonus);
        }
        listView = (ListView) findViewById(R.id.bonus_listview);

        // Three layouts: select mode over unexpired items, the normal unexpired list with header
        // and footer, and a plain list for any other flag.
        if (expiredFlag.equals("0")) {
            if (isSelectMode) {
                // The third constructor argument carries isSelectMode, which is always true in
                // this branch.
                adapter = new MyBonusAdapter(MyBonusListActivity.this, true, isSelectMode);
                adapter.addItems(selectedBonuses);
            } else {
                TextView rightTV = (TextView) findViewById(R.id.bonus_right_title);
                rightTV.setVisibility(View.VISIBLE);
                rightTV.setText(R.string.bonus_rules);
                rightTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MyBonusListActivity.this, BonusRulesActivity.class));
                    }
                });
                // Header and footer are added before setAdapter below, which ListView requires on
                // older Android versions.
                adapter = new MyBonusAdapter(MyBonusListActivity.this, true, false);
                View footerView = LayoutInflater.from(MyBonusListActivity.this).inflate(R.layout.vw_bonus_list_footer, null);
                // The footer and header clicks go to this activity's onClick.
                footerView.findViewById(R.id.expire_bonus_tv).setOnClickListener(this);
                listView.addFooterView(footerView);
                View bonusListHeaderView = LayoutInflater.from(MyBonusListActivity.this).inflate(R.layout.my_bonus_header, null);
                bonusListHeaderView.findViewById(R.id.coupon_code_tv).setOnClickListener(this);
                // couponCodeEdit is only assigned in this branch, which is also the only one that
                // adds the coupon_code_tv button whose click reads it.
                couponCodeEdit = (EditText) bonusListHeaderView.findViewById(R.id.coupon_code_et);
                listView.addHeaderView(bonusListHeaderView);
            }
        } else {
            adapter = new MyBonusAdapter(MyBonusListActivity.this, false, false);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.expire_bonus_tv) {
            // Opens a second instance in expired mode with no list and select mode off.
            startActivity(MyBonusListActivity.createIntent(MyBonusListActivity.this, "1", null, false));
        } else if (v.getId() == R.id.coupon_code_tv) {
            // The code is trimmed first, so blank or whitespace-only input sends no request.
            String code = couponCodeEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                exchangeCoupon(code);
            }
        }
    }

    private void exchangeCoupon(String code) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(4097);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("exchangecode", code);
        NetWebManager.getInstance().request("bonus/bonusexchange", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    // Clearing before the reload empties the list straight away; loadBonusList
                    // clears again when its response arrives.
                    adapter.clearItems();
                    loadBonusList();
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(MyBonusListActivity.this, response.error.message);
                    }
                }
            }
        });
    }

    private void loadBonusList() {
        // Shows the loading dialog, which the callback dismisses before any other step, whatever
        // the outcome.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(4097);
        loadingDialog.show(ft, "custom_loading_fragment");
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("is_overdue", expiredFlag);
        NetWebManager.getInstance().request("user/myselfRedEnv", params, true, new NetWebManager.ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                // Cleared on every response, so a reload never shows rows from an earlier load.
                adapter.clearItems();
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    List<BonusItem> items = JSON.parseArray(commonResponse.getItems(), BonusItem.class);
                    if (items.size() > 0) {
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty result is shown as a single blank BonusItem, so the list is
                        // never left with no rows.
                        adapter.addItem(new BonusItem());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed load also leaves one blank BonusItem before the error is handled;
                    // code 20010 goes to onBadToken, and any other code shows the server message.
                    adapter.addItem(new BonusItem());
                    adapter.notifyDataSetChanged();
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(MyBonusListActivity.this, response.error.message);
                    }
                }
            }
        });
    }
}
