/*
 * Takes a new password twice, checks that the two copies match and that the length is 6 to 16,
 * then sends it with the mobile and code from the fragment arguments. The use argument picks both
 * the endpoint and the key the number goes under: register posts mobile to user/register, and
 * anything else posts username to user/edipassword. A register answer always goes to
 * LoginFragment.onLoginResponse, whatever its outcome. A reset shows a toast, and it pops back to
 * the login page only on success.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.LoginAllInOneActivity;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

/**
 * Last page of the phone flows: sets the password with the checked SMS code. For "reset_password"
 * it goes back to the login page; for "register" the new account is logged in.
 */
public class PhonePwdResetFragment extends Fragment implements View.OnClickListener {
    private EditText passwordEdit;
    private EditText confirmEdit;
    private boolean register;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any use other than exactly register, including a missing one, is treated as a password
        // reset.
        register = "register".equals(getArguments().getString("use"));
        View view = inflater.inflate(R.layout.activity_reset_password, container, false);
        TextView title = (TextView) view.findViewById(R.id.title_tv);
        if (register) {
            title.setText("设置密码");
        } else {
            title.setText(R.string.reset_password);
        }
        passwordEdit = (EditText) view.findViewById(R.id.password_et);
        confirmEdit = (EditText) view.findViewById(R.id.password_confirm_et);
        view.findViewById(R.id.title_back_iv).setOnClickListener(this);
        view.findViewById(R.id.next_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The back arrow shares this listener, so it is handled before any of the checks run.
        if (v.getId() == R.id.title_back_iv) {
            getActivity().onBackPressed();
            return;
        }
        String password = passwordEdit.getText().toString();
        // Matching is checked before length, so two different 3-character entries report the
        // mismatch, not the length.
        if (!password.equals(confirmEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), R.string.should_be_same_password);
            return;
        }
        // Length counts chars: 6 and 16 pass, while 5 and 17 fail.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.showToast(getActivity(), "密码需是6-16位字符");
            return;
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(register ? "mobile" : "username", getArguments().getString("mobile"));
        params.put("code", getArguments().getString("mobile_code"));
        params.put("password", password);
        NetWebManager.getInstance().request(register ? "user/register" : "user/edipassword", params, false,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // The register branch skips the isSuccess check because
                        // LoginFragment.onLoginResponse receives the raw response, success or not.
                        if (register) {
                            LoginFragment.onLoginResponse(getActivity(), response);
                        } else if (response.isSuccess()) {
                            ToastUtil.showToast(getActivity(), "密码重置成功");
                            ((LoginAllInOneActivity) getActivity()).popLoginFragment();
                        } else {
                            ToastUtil.showToast(getActivity(), response.error.message);
                        }
                    }
                });
    }
}
