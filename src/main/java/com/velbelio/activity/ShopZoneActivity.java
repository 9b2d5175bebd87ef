/*
 * Shows the shop zone list fragment for the "list_id" and "title" intent extras. On first creation
 * it adds a new fragment under the tag "shop_zone_fragment". After recreation it finds that
 * fragment by tag and only gives it the id and title again.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velbelio.R;
import com.velbelio.fragment.ShopZoneListFragment;

public class ShopZoneActivity extends BaseSlidingActivity {

	private ShopZoneListFragment zoneFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private String listId;
	private String zoneTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		zoneFragment = new ShopZoneListFragment();
		// On recreation the restored fragment is shown again; it does not keep its id and title,
		// so they are given again below.
		if (savedInstanceState != null) {
			zoneFragment = (ShopZoneListFragment) fragmentManager.findFragmentByTag("shop_zone_fragment");
		}
		listId = getIntent().getStringExtra("list_id");
		// The title is passed on as read, even when null or empty; only the id is checked below.
		zoneTitle = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(listId)) {
			finish();
			return;
		}
		zoneFragment.updateListId(listId);
		zoneFragment.setTitle(zoneTitle);
		// Adding only when there is no saved state keeps one copy, since the manager restores the
		// earlier fragment itself.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.base_layout_mainContent, zoneFragment,
					"shop_zone_fragment");
			fragmentTransaction.commitNow();
		}

		hideTitleBar();
	}

}
