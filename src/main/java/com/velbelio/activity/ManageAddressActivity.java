/*
 * Shows the address list through AddressListView and asks it to refresh through onRefresh. A
 * RefreshAddressListReceiver, built with this activity as its ActivityCallbacks, is registered in
 * onCreate for the "com.velbelio.intent.action.refresh_address_list" broadcast and unregistered in
 * onDestroy.
 */
package com.velbelio.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.iinterface.ActivityCallbacks;
import com.velbelio.receiver.RefreshAddressListReceiver;
import com.velbelio.view.AddressListView;

public class ManageAddressActivity extends BaseSlidingActivity implements ActivityCallbacks {
	private AddressListView addressListView;
	private RefreshAddressListReceiver refreshReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (refreshReceiver == null) {
			refreshReceiver = new RefreshAddressListReceiver(this);
			registerReceiver(refreshReceiver, new IntentFilter("com.velbelio.intent.action.refresh_address_list"));
		}
		addressListView = new AddressListView(this);
		setContentView(addressListView.getRootView());
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainTitleLayout);
		TextView titleTx = (TextView) rl.findViewById(R.id.tv_title);
		titleTx.setText(R.string.address_manage);
		setLeftIcon(R.drawable.actionbar_navigation_back);
	}

	@Override
	public void onSlideStart() {
	}

	@Override
	public boolean isSlideEnabled() {
		return false;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRefresh() {
		// The receiver is registered before addressListView is created, so a broadcast arriving in
		// between would find it null.
		if(addressListView != null){
			addressListView.refresh();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no broadcast reaches this activity after it
		// is destroyed.
		unregisterReceiver(refreshReceiver);
	}
}
