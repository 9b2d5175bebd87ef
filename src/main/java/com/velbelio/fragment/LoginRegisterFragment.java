/*
 * Shows the entry page with two buttons and passes each tap to the host LoginAllInOneActivity,
 * which opens either the login page or the register flow; the fragment holds no state of its own.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbelio.R;
import com.velbelio.activity.LoginAllInOneActivity;

/**
 * First page of LoginAllInOneActivity: log in or register.
 */
public class LoginRegisterFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_register, container, false);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.register_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is always LoginAllInOneActivity; any other host throws
        // ClassCastException on the first tap.
        LoginAllInOneActivity activity = (LoginAllInOneActivity) getActivity();
        if (v.getId() == R.id.login_btn) {
            activity.showLoginFragment();
        } else {
            // Every view other than login_btn lands here, so only register_btn should be wired to
            // this listener.
            activity.showRegister();
        }
    }
}
