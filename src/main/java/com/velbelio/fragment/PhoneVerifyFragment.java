/*
 * Shows which number the code went to and lets the user resend it or type it in. The typed code is
 * sent to sms/checkCode to be checked. On success, the number, the code and the purpose go to
 * LoginAllInOneActivity, so the password page sends the same code again. mobile and use are read
 * once from the arguments in onCreateView, and both buttons reuse them.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
 * Checks the SMS code sent to the "mobile" argument, then opens the password page with it.
 */
public class PhoneVerifyFragment extends Fragment implements View.OnClickListener {
    private EditText codeEdit;
    private String mobile;
    private String use;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mobile = getArguments().getString("mobile");
        use = getArguments().getString("use");
        View view = inflater.inflate(R.layout.phone_unbind, container, false);
        ((TextView) view.findViewById(R.id.phone_number_now)).setText(getString(R.string.verify_code_sent, mobile));
        // The reused phone_unbind layout has an unbind_tv view, which this page hides.
        view.findViewById(R.id.unbind_tv).setVisibility(View.GONE);
        codeEdit = (EditText) view.findViewById(R.id.verifycode_edittext);
        view.findViewById(R.id.resend_verify_code).setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resend_verify_code) {
            // Resend reuses PhoneForgetFragment.sendCode with the stored purpose, so a register
            // flow resends a register code. The toast repeats the code-sent text or shows the
            // server's error.
            PhoneForgetFragment.sendCode(mobile, use, new NetWebManager.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    ToastUtil.showToast(getActivity(), response.isSuccess()
                            ? getString(R.string.verify_code_sent, mobile) : response.error.message);
                }
            });
            return;
        }
        // final so that the async callback passes on exactly the code that was checked.
        final String code = codeEdit.getText().toString();
        // Only an empty code is caught here; any non-empty text goes to the server to judge.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getActivity(), "请输入验证码");
            return;
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        NetWebManager.getInstance().request("sms/checkCode", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    ((LoginAllInOneActivity) getActivity()).showPhonePwdReset(mobile, code, use);
                } else {
                    ToastUtil.showToast(getActivity(), response.error.message);
                }
            }
        });
    }
}
