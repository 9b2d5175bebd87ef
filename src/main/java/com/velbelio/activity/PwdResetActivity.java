/*
 * Handles the last step of a password reset. The mobile number, SMS code and "use" arrive as
 * intent extras. onClick checks that both password fields match, and resetPassword then checks the
 * length and posts username, code and password to user/edipassword. On success the keyboard is
 * hidden, a toast is shown and MobileLoginActivity is opened; on failure the server message is
 * shown.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velbelio.R;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

public class PwdResetActivity extends BaseSlidingActivity {

    /**
     * Read from the intent in onCreate and sent unchanged with the reset request.
     */
    String mobile;
    String mobileCode;
    String use;

    private EditText passwordEdit;
    private EditText confirmEdit;

    private String password;
    private LoadingDialogFragment loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        hideTitleBar();

        TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        titleTextView.setText(R.string.reset_password);

        // The activity itself is the listener, and clicks reach the onClick override below.
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);

        mobile = getIntent().getStringExtra("mobile");
        mobileCode = getIntent().getStringExtra("mobile_code");
        use = getIntent().getStringExtra("use");

        passwordEdit = (EditText) findViewById(R.id.password_et);
        confirmEdit = (EditText) findViewById(R.id.password_confirm_et);

        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next_btn:
                // Equality is checked here and length later in resetPassword, so "abc12" typed
                // twice passes this check but fails the 6–16 rule.
                if (passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                    resetPassword(passwordEdit.getText().toString());
                } else {
                    ToastUtil.showToast(asActivity(), R.string.should_be_same_password);
                }
                break;

            case R.id.title_back_iv:
                finish();
                break;
        }
    }

    public void resetPassword(String password) {
        // Both bounds are inclusive and count characters, so 6 and 16 are accepted and 5 or 17 are
        // rejected with a toast.
        if (password.length() >= 6 && password.length() <= 16) {
            this.password = password;

            loadingDialog.show(getSupportFragmentManager(), "tag");

            // The request is sent only when the "use" extra equals "reset_password", and that
            // extra must be present for this call.
            if (use.equals("reset_password")) {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("username", mobile);
                params.put("code", mobileCode);
                params.put("password", this.password);
                NetWebManager.getInstance().request("user/edipassword", params, false, new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        loadingDialog.dismissAllowingStateLoss();
                        if (response.isSuccess()) {
                            // getCurrentFocus can return null; the exception is swallowed so the
                            // toast and the move to the login screen still happen.
                            try {
                                InputMethodManager imm = (InputMethodManager) asActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(asActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception e) {
                            }

                            Toast.makeText(asActivity(), "密码重置成功", Toast.LENGTH_SHORT).show();
                            // This activity is not finished here and stays on the back stack under
                            // the login screen.
                            startActivity(new Intent(PwdResetActivity.this, MobileLoginActivity.class));
                        } else {
                            Toast.makeText(asActivity(), response.error.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                return;
            }

        } else {
            ToastUtil.showToast(asActivity(), "密码需是6-16位字符");
            return;
        }
    }
}
