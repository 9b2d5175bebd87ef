/*
 * Shows seven present images and a gift-reminder button. Each image opens the shop list through
 * AppUtils.startShopNewList with a list id from "1" to "7". The reminder button opens
 * GiftRemindActivity when the user is logged in and the login screen otherwise.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbelio.R;
import com.velbelio.activity.GiftRemindActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;

public class ShopPresentFragment extends Fragment implements View.OnClickListener {

	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopPresentFragment", "onCreate");
		super.onCreate(savedInstanceState);
		// The activity is taken from the parent fragment, so this fragment expects to be nested.
		// It is later passed to startShopNewList.
		activity = getParentFragment().getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopPresentFragment", "onCreateView");
		
		final View view = inflater.inflate(R.layout.shop_present, null);

		view.findViewById(R.id.present_1_iv).setOnClickListener(this);
		view.findViewById(R.id.present_2_iv).setOnClickListener(this);
		view.findViewById(R.id.present_3_iv).setOnClickListener(this);
		view.findViewById(R.id.present_4_iv).setOnClickListener(this);
		view.findViewById(R.id.present_5_iv).setOnClickListener(this);
		view.findViewById(R.id.present_6_iv).setOnClickListener(this);
		view.findViewById(R.id.present_7_iv).setOnClickListener(this);
		view.findViewById(R.id.set_gift_remind).setOnClickListener(this);
		
		return view;
	}

    @Override
    public void onClick(View v) {
        // The reminder button is handled first and returns before any list id is chosen.
        if (v.getId() == R.id.set_gift_remind) {
            if (LCApplication.isLoggedIn()) {
                startActivity(new Intent(v.getContext(), GiftRemindActivity.class));
            } else {
                AppUtils.openLogin(v.getContext());
            }
            return;
        }
        // Defaults to "1", so a click from any unmatched view opens list "1".
        String listId = "1";
        if (v.getId() == R.id.present_1_iv) {
            listId = "1";
        } else if (v.getId() == R.id.present_2_iv) {
            listId = "2";
        } else if (v.getId() == R.id.present_3_iv) {
            listId = "3";
        } else if (v.getId() == R.id.present_4_iv) {
            listId = "4";
        } else if (v.getId() == R.id.present_5_iv) {
            listId = "5";
        } else if (v.getId() == R.id.present_6_iv) {
            listId = "6";
        } else if (v.getId() == R.id.present_7_iv) {
            listId = "7";
        }
        AppUtils.startShopNewList(activity, listId);
    }

}
