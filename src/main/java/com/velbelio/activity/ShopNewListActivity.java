/*
 * Hosts a ShopNewListFragment for the list id passed in the "list_id" extra, and closes at once
 * when that extra is empty.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velbelio.R;
import com.velbelio.fragment.ShopNewListFragment;

public class ShopNewListActivity extends BaseSlidingActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ShopNewListFragment listFragment;

    private String listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        listFragment = new ShopNewListFragment();

        listId = getIntent().getStringExtra("list_id");
        // The transaction begun above is never committed on this path, so the screen finishes with
        // no fragment attached.
        if (TextUtils.isEmpty(listId)) {
            finish();
            return;
        }

        // The id is handed to the fragment before it is added, so it is already set when commitNow
        // attaches the fragment synchronously.
        listFragment.updateListId(listId);

        fragmentTransaction.replace(
                R.id.base_layout_mainContent, listFragment, "shop_new_list_fragment");
        fragmentTransaction.commitNow();

        hideTitleBar();
    }
}
