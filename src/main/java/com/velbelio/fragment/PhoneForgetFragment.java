/*
 * Takes a mobile number, checks its form and asks the server to send an SMS code. Once the server
 * accepts, the host activity moves to the verify page with the number and the purpose string. The
 * purpose comes from getUse(), which subclasses override, so the same page serves both password
 * reset and registration. sendCode is static and package-visible, so the verify page can resend
 * with the same parameters.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velbelio.R;
import com.velbelio.activity.LoginAllInOneActivity;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

/**
 * Asks for the mobile number, sends it an SMS code for getUse() and goes on to the verify page.
 */
public class PhoneForgetFragment extends Fragment implements View.OnClickListener {
    private EditText mobileEdit;

    /**
     * This value is sent as the use parameter and passed on to the verify page; RegisterFragment
     * overrides it.
     */
    protected String getUse() {
        return "reset_password";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_bind, container, false);
        mobileEdit = (EditText) view.findViewById(R.id.phone_edittext);
        view.findViewById(R.id.next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final String mobile = mobileEdit.getText().toString();
        // A number that fails AppUtils.containsMatch stops here, before any network call is made.
        if (!AppUtils.containsMatch(mobile)) {
            ToastUtil.showToast(getActivity(), "手机号不正确");
            return;
        }
        sendCode(mobile, getUse(), new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    ((LoginAllInOneActivity) getActivity()).showPhoneVerify(mobile, getUse());
                } else {
                    ToastUtil.showToast(getActivity(), response.error.message);
                }
            }
        });
    }

    /**
     * Builds the same parameter map for the first send and for resends from PhoneVerifyFragment;
     * the TreeMap keeps the keys in sorted order.
     */
    static void sendCode(String mobile, String use, NetWebManager.ResponseCallback callback) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile_key", AppUtils.encodeUtf8(mobile));
        params.put("mobile", mobile);
        params.put("use", use);
        NetWebManager.getInstance().request("sms/getCode", params, true, callback);
    }
}
