/*
 * Shows the red-envelope center list and lets a logged-in user claim an entry. loadBonusList
 * fetches the list when the screen is created and again from onLogin, and it replaces the adapter
 * contents each time. receiveBonus posts a claim for one BonusCenter and, on success, sets that
 * item's received flag and redraws the list in place. A logged-out user who tries to claim is sent
 * to login, and the later onLogin callback reloads the list.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.BonusCenterAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.BonusCenter;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.List;
import java.util.TreeMap;

public class GetBonusListActivity extends BaseSlidingActivity {
    private BonusCenterAdapter bonusAdapter;
    private CustomDialogFragment loadingDialog;
    /**
     * Footer row under the list, shown only when at least one entry has loaded.
     */
    private View footerView;
    /**
     * Builds the launch intent, which carries no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GetBonusListActivity.class);
        return intent;
    }

    @Override
    public void onLogin() {
        loadBonusList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        setContentView(R.layout.activity_my_bonus);
        // One dialog instance is reused for every claim: it is shown through a fragment
        // transaction and dismissed in the response callback.
        loadingDialog = CustomDialogFragment.newInstance(0);
        initViews();
        loadBonusList();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.btn_left_bonus)).setImageResource(R.drawable.actionbar_navigation_back);
        ((ImageView) findViewById(R.id.btn_left_bonus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_bonus_title)).setText(R.string.get_bonus_center);
        ((TextView) findViewById(R.id.bonus_right_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCApplication.isLoggedIn()) {
                    // Opens MyBonusListActivity with the fixed arguments "0", null and false;
                    // while logged out the tap does nothing.
                    startActivity(MyBonusListActivity.createIntent(GetBonusListActivity.this, "0", null, false));
                }
            }
        });
        ((TextView) findViewById(R.id.bonus_right_title)).setText(R.string.my_bonus);
        ((TextView) findViewById(R.id.bonus_right_title)).setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.bonus_listview);
        bonusAdapter = new BonusCenterAdapter(this);
        listView.setAdapter(bonusAdapter);
        listView.setPadding(0, 0, 0, 0);
        // The footer is inflated without a parent, added to the list and hidden; loadBonusList
        // toggles its visibility later.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_no_content, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Returns false, which turns off whatever isFloatEnabled controls in the base class for this
     * screen.
     */
    @Override
    protected boolean isFloatEnabled() {
        return false;
    }

    /**
     * The passed item is changed in place rather than fetched again, so the adapter must hold that
     * same object for the redraw to show it as claimed.
     */
    public void receiveBonus(final BonusCenter bonusCenter) {
        if (LCApplication.isLoggedIn()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            loadingDialog.show(ft, "custom_loading_fragment");
            TreeMap<String, String> res = new TreeMap<String, String>();
            // The server identifies the envelope only by its id, sent as a string.
            res.put("redenvelope_id", String.valueOf(bonusCenter.getRedEnvelopeId()));
            NetWebManager.getInstance().request("user/userGetRedEnvelopes", res, false,
                    new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse apiResponse) {
                            loadingDialog.dismissAllowingStateLoss();
                            if (apiResponse.isSuccess()) {
                                // Marks only this item as received with the value 1 and redraws;
                                // the other entries keep their state.
                                bonusCenter.getRedInfo().setIsGet(1);
                                bonusAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(GetBonusListActivity.this, apiResponse.error.message);
                            }
                        }
                    });
        } else {
            // Claiming while logged out opens login instead of sending a request.
            AppUtils.openLogin(this);
        }
    }

    private void loadBonusList() {
        NetWebManager.getInstance().request("redenvelopes/getRedenvelopeCenter", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Old entries are cleared and the footer hidden before the result is checked, so a
                // failed load leaves an empty list and an error toast.
                bonusAdapter.clearItems();
                bonusAdapter.notifyDataSetChanged();
                footerView.setVisibility(View.GONE);
                if (apiResponse.isSuccess()) {
                    // The body is parsed in two stages: first into CommonResponse, then its items
                    // string into BonusCenter objects.
                    CommonResponse commonResponse = JSON.parseObject(apiResponse.body, CommonResponse.class);
                    List<BonusCenter> bonusInfos = JSON.parseArray(commonResponse.getItems(), BonusCenter.class);
                    // An empty array leaves the list empty and the footer hidden.
                    if (bonusInfos.size() > 0) {
                        bonusAdapter.addItems(bonusInfos);
                        bonusAdapter.notifyDataSetChanged();
                        footerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(GetBonusListActivity.this, apiResponse.error.message);
                }
            }
        });
    }
}
