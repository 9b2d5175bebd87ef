/*
 * Reuses the profile-text editor for the nickname: newIntent passes the current nickname under
 * "input_profile", getField names "nickname" as the field to save, and onSaved copies the saved
 * text onto the cached current user.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;

/**
 * Edits the nickname the way ProfileSettingActivity edits the profile text ("user/nickname").
 */
public class NickNameSettingActivity extends ProfileSettingActivity {

    public static Intent newIntent(Context context, String nickname) {
        return new Intent(context, NickNameSettingActivity.class).putExtra("input_profile", nickname);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate so the inherited content view, which holds title_tv, already
        // exists when the title is overwritten.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText("昵称");
    }

    @Override
    protected String getField() {
        return "nickname";
    }

    @Override
    protected void onSaved(String text) {
        LCApplication.getCurrentUser().setNickname(text);
    }
}
