/*
 * Edits one text field of the current user and saves it to the server. onCreate fills the editor
 * from the "input_profile" extra. The right button sends the text under the name getField() to
 * "user/" plus getField(). On success, onSaved updates the in-memory user, a user_info_update
 * local broadcast is sent, and the screen closes. getField and onSaved are protected, so a
 * subclass can reuse this flow for another field.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.XEditText;

import java.util.TreeMap;

public class ProfileSettingActivity extends BaseSlidingActivity implements View.OnClickListener {

    private XEditText profileEdit;
    private CustomDialogFragment loadingDialog;

    /**
     * Captured when the request is sent, so the callback saves exactly what went to the server
     * even if the editor changes meanwhile.
     */
    private String newProfile;
    private TextView clearView;

    public static Intent newIntent(Context context, String text) {
        Intent intent = new Intent(context, ProfileSettingActivity.class);
        intent.putExtra("input_profile", text);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_setting);

        loadingDialog = CustomDialogFragment.newInstance(0);

        hideTitleBar();
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        profileEdit = (XEditText) findViewById(R.id.profile_et);

        // A missing or empty extra leaves the editor blank.
        String profile = getIntent().getStringExtra("input_profile");
        if (!TextUtils.isEmpty(profile)) {
            profileEdit.setText(profile);
        }

        clearView = (TextView) findViewById(R.id.clear_tv);
        clearView.setOnClickListener(this);
    }

    /**
     * The user field edited here; it is also the path after "user/" and the parameter name.
     */
    protected String getField() {
        return "profile";
    }

    /**
     * Called only after the server reports success, so the local user never gets a value the
     * server refused.
     */
    protected void onSaved(String text) {
        LCApplication.getCurrentUser().setProfile(text);
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first, then the cases below handle this screen's own
        // views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;

            case R.id.btn_right:
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(4097);
                loadingDialog.show(fragmentTransaction, "custom_loading_fragment");

                TreeMap<String, String> treeMap = new TreeMap<>();
                newProfile = profileEdit.getText().toString();
                treeMap.put(getField(), newProfile);

                NetWebManager.getInstance().request("user/" + getField(), treeMap, false, new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        loadingDialog.dismissAllowingStateLoss();
                        if (response.isSuccess()) {
                            onSaved(newProfile);
                            // Other screens listening for this action can refresh the user info
                            // they show.
                            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.user_info_update"));
                            ProfileSettingActivity.this.finish();
                        } else {
                            // Code 20010 goes to onBadToken; any other error is shown as a toast
                            // and the screen stays open.
                            if (response.error.code == 20010) {
                                onBadToken();
                            } else {
                                ToastUtil.showToast(ProfileSettingActivity.this, response.error.message);
                            }
                        }
                    }
                });
                break;

            case R.id.clear_tv:
                // Clearing only changes the editor; nothing is sent until the right button is
                // pressed.
                profileEdit.setText("");
                break;

        }
    }
}
