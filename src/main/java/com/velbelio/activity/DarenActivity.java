package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velbelio.R;
import com.velbelio.fragment.DaRenFragment;

/**
 * Hosts DaRenFragment in the base content area and hides the title bar.
 */
public class DarenActivity extends BaseSlidingActivity {
	private DaRenFragment daRenFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			transaction = fragmentManager.beginTransaction();
			daRenFragment = new DaRenFragment();

			transaction.add(R.id.base_layout_mainContent, daRenFragment,
					"daren_fragment");
			// The transaction is committed right away in onCreate, on a first start only: a
			// recreated activity gets the fragment back from its saved state.
			transaction.commitNow();
		}
		hideTitleBar();
	}
}
