/*
 * Hosts a HomeFragment in the base layout's main content area, with the title bar hidden.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velbelio.R;
import com.velbelio.fragment.HomeFragment;

public class ShareGoodActivity extends BaseSlidingActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        // The fragment is looked up by tag first, so a recreated activity reuses the fragment the
        // manager restored instead of adding a second one. commitNow then attaches a new fragment
        // synchronously.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("share_good_fragment");
        if (homeFragment == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            homeFragment = new HomeFragment();

            fragmentTransaction.add(
                    R.id.base_layout_mainContent, homeFragment, "share_good_fragment");
            fragmentTransaction.commitNow();
        }

        hideTitleBar();
    }
}
