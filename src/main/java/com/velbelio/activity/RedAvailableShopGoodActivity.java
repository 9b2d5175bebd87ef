/*
 * Hosts RedAvailableShopGoodFragment for the red id passed as "list_id", and finishes at once if
 * the id is missing. On first creation a new fragment is added with commitNow. On recreation the
 * restored fragment is found by its tag and is given the id again.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velbelio.R;
import com.velbelio.fragment.RedAvailableShopGoodFragment;

public class RedAvailableShopGoodActivity extends BaseSlidingActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RedAvailableShopGoodFragment fragment = new RedAvailableShopGoodFragment();
        // On recreation the restored fragment is shown again; it does not keep its red id, so it
        // is given the id again below.
        if (savedInstanceState != null) {
            fragment = (RedAvailableShopGoodFragment) getSupportFragmentManager().findFragmentByTag("red_available_shop_good_fragment");
        }
        String list_id = getIntent().getStringExtra("list_id");
        // A missing or empty list_id closes the screen before any fragment is added.
        if (TextUtils.isEmpty(list_id)){
            finish();
            return;
        }
        fragment.updateRedId(list_id);
        if (savedInstanceState == null) {
            ft.add(R.id.base_layout_mainContent,fragment,"red_available_shop_good_fragment");
            // commitNow attaches the fragment right away rather than at a later point.
            ft.commitNow();
        }
        hideTitleBar();

    }
}
