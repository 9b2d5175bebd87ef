/*
 * Shows the shop sale fragment in the main content area for the list id passed in the "list_id"
 * intent extra. On first creation it makes a new fragment, gives it the id and adds it under the
 * tag "shop_sale_fragment". After recreation it looks that tag up again and only passes the id.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velbelio.R;
import com.velbelio.fragment.ShopSaleFragment;

public class ShopSaleActivity extends BaseSlidingActivity {

	private ShopSaleFragment saleFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private String listId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		saleFragment = new ShopSaleFragment();
		// On recreation the restored fragment is shown again; it does not keep its list id, so it
		// is given the id again below.
		if (savedInstanceState != null) {
			saleFragment = (ShopSaleFragment) fragmentManager.findFragmentByTag("shop_sale_fragment");
		}
		listId = getIntent().getStringExtra("list_id");
		// A missing or empty id closes the activity before anything is added.
		if (TextUtils.isEmpty(listId)) {
			finish();
			return;
		}
		saleFragment.updateType(listId);
		if (savedInstanceState == null) {
			fragmentTransaction
					.add(R.id.base_layout_mainContent, saleFragment, "shop_sale_fragment");
			// commitNow applies the add at once, inside onCreate.
			fragmentTransaction.commitNow();
		}

		hideTitleBar();
	}

}
