/*
 * Lets the user change the login password. One text watcher on all three fields keeps the confirm
 * button enabled and fully opaque only while every field has text. Confirm checks the lengths and
 * that both new entries match, then sends the old and new passwords while a loading dialog is
 * shown. On success the app logs out, broadcasts a logout, opens MainActivity and restarts; on
 * failure it dismisses the dialog and either calls onBadToken or shows the message.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ApiClient.ApiError;
import com.velbelio.manager.RequestCallback;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;

public class PasswordModifyActivity extends BaseSlidingActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;

    private PasswordTextWatcher textWatcher;

    private String oldPassword;
    private String newPassword;

    /**
     * Created once in onCreate and reused: each request shows it and each outcome dismisses it.
     */
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.loading));
        TextView tv = (TextView) findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        tv.setText(R.string.pwd_modify);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setContentView(R.layout.password_modify);
        this.oldPasswordEdit = (EditText) findViewById(R.id.old_password_et);
        this.textWatcher = new PasswordTextWatcher();
        this.oldPasswordEdit.addTextChangedListener(this.textWatcher);
        this.newPasswordEdit = (EditText) findViewById(R.id.new_password_et);
        this.newPasswordEdit.addTextChangedListener(this.textWatcher);
        this.confirmPasswordEdit = (EditText) findViewById(R.id.new_password_2_et);
        this.confirmPasswordEdit.addTextChangedListener(this.textWatcher);
        this.confirmButton = (Button) findViewById(R.id.confirm);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                String error;
                // Returns without a message if any field is empty, the same rule that keeps the
                // button disabled.
                if (oldPasswordEdit.getText().length() <= 0 || newPasswordEdit.getText().length() <= 0 || confirmPasswordEdit.getText().length() <= 0) {
                    return;
                }
                // Both passwords must be 6 to 16 characters, and an old password outside that
                // range is rejected locally without asking the server. For example, a new password
                // of 5 characters gets the length message, while a 6-character new password typed
                // the same way twice goes on to the request.
                if (oldPasswordEdit.getText().length() < 6 || oldPasswordEdit.getText().length() > 16) {
                    error = "当前登录密码不正确";
                } else if (newPasswordEdit.getText().length() < 6 || newPasswordEdit.getText().length() > 16) {
                    error = "新密码需是6-16位字符";
                } else if (!confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
                    error = "两次密码输入不一致";
                } else {
                    // Only this branch sends a request, and it returns before the toast below,
                    // which shows whichever error message was chosen.
                    oldPassword = oldPasswordEdit.getText().toString();
                    newPassword = newPasswordEdit.getText().toString();
                    loadingDialog.show(getSupportFragmentManager(), "tag");
                    ApiClient.with(PasswordModifyActivity.this).changePassword(oldPassword, newPassword, new RequestCallback() {
                        @Override // com.velbelio.manager.RequestCallback
                        public void success(Object response) {
                            onPasswordChanged((String) response);
                        }

                        @Override // com.velbelio.manager.RequestCallback
                        public void failure(ApiError errorType, String message) {
                            loadingDialog.dismiss();
                            if (errorType == ApiError.BAD_TOKEN) {
                                onBadToken();
                            } else {
                                ToastUtil.showToast(PasswordModifyActivity.this, message);
                            }
                        }

                        public void onPasswordChanged(String body) {
                            ToastUtil.showToast(PasswordModifyActivity.this, "修改成功");
                            loadingDialog.dismiss();
                            // Clears the local session, tells listening screens through a
                            // broadcast, opens MainActivity, then restarts the app, in that order.
                            LCApplication.logout(PasswordModifyActivity.this);
                            sendBroadcast(new Intent("com.velbelio.intent.action.logout"));
                            Intent intent = new Intent(PasswordModifyActivity.this, MainActivity.class);
                            startActivity(intent);
                            AppUtils.restartApp(PasswordModifyActivity.this);
                        }
                    });
                    return;
                }
                ToastUtil.showToast(PasswordModifyActivity.this, error);
            }
        });
        // The watcher runs only on text changes, so the button is disabled here to match the empty
        // fields at start.
        setConfirmEnabled(false);
    }

    class PasswordTextWatcher implements TextWatcher {
        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable s) {
            updateConfirmState();
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Dims the button to half opacity while it is disabled.
     */
    private void setConfirmEnabled(boolean enabled) {
        this.confirmButton.setEnabled(enabled);
        if (enabled) {
            this.confirmButton.setAlpha(1.0f);
        } else {
            this.confirmButton.setAlpha(0.5f);
        }
    }

    /**
     * Enables confirm once all three fields have at least one character; lengths and matching are
     * checked only at click time.
     */
    private void updateConfirmState() {
        if (this.oldPasswordEdit.getText().length() <= 0 || this.newPasswordEdit.getText().length() <= 0 || this.confirmPasswordEdit.getText().length() <= 0) {
            setConfirmEnabled(false);
        } else {
            setConfirmEnabled(true);
        }
    }

    @Override
    public void onSwipeBackStart() {
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onSwipeBackFinish() {
        finish();
    }
}
