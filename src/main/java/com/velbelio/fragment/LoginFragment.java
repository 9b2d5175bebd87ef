/*
 * Runs the password login page. It reuses the activity_login layout, checks that both fields are
 * filled and posts them to "login/userLogin". The answer goes to onLoginResponse, which stores the
 * user, broadcasts the login and finishes the activity. "Forgot password" hands control to the
 * hosting LoginAllInOneActivity.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.activity.LoginAllInOneActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

/**
 * Password login page of LoginAllInOneActivity; "forgot password" opens the phone reset pages.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText mobileEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container, false);
        // Third-party login and the agreement links belong to LoginActivity.
        for (int id : new int[]{R.id.loginApp_weibo, R.id.loginApp_Douban, R.id.loginApp_tecentWeixin,
                R.id.loginApp_tencentQQ, R.id.user_deal_tv, R.id.user_private_tv}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        mobileEdit = (EditText) view.findViewById(R.id.mobile_et);
        passwordEdit = (EditText) view.findViewById(R.id.password_et);
        view.findViewById(R.id.title_back_iv).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.forgot_password_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.forgot_password_tv:
                ((LoginAllInOneActivity) getActivity()).showPhoneForget();
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }

    private void login() {
        // Only emptiness is checked; the format of the number or password is left to the server.
        if (TextUtils.isEmpty(mobileEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtil.showToast(getActivity(), "请输入用户名和密码");
            return;
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("username", mobileEdit.getText().toString());
        params.put("password", passwordEdit.getText().toString());
        NetWebManager.getInstance().request("login/userLogin", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                onLoginResponse(getActivity(), response);
            }
        });
    }

    /**
     * On success stores the user, announces the login and closes the login screen.
     */
    static void onLoginResponse(Activity activity, ApiResponse response) {
        if (response.isSuccess()) {
            // The items field is parsed as a User. If it is missing, user is null and the method
            // returns silently, leaving the screen open with no message.
            User user = JSON.parseObject(JSON.parseObject(response.body, CommonResponse.class).getItems(), User.class);
            if (user == null) {
                return;
            }
            // Marks the user as signed in by password rather than a third-party login.
            user.setFromThirdLogin(false);
            // Only setUser is called, not LCApplication.login. accessToken and expireId keep
            // whatever values they had.
            LCApplication.getInstance().setUser(user);
            // The broadcast goes out before finish, so screens listening for the login action
            // update before this one closes.
            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
            activity.finish();
        } else {
            // On failure the screen stays open and the server's error message is shown as a toast.
            ToastUtil.showToast(activity, response.error.message);
        }
    }
}
