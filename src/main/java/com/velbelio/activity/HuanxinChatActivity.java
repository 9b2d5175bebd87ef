/*
 * Hosts an EaseChatFragment for one conversation, identified by the userId extra, and keeps a
 * static reference to the live instance. A new intent for a different userId finishes this screen
 * and starts a new one, and back presses go to the fragment.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.velbelio.R;
import com.velbelio.fragment.EaseChatFragment;

public class HuanxinChatActivity extends EaseBaseActivity {
    /**
     * onDestroy clears this only if no newer instance has replaced it.
     */
    public static HuanxinChatActivity activeInstance = null;
    String userId;
    private EaseChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activeInstance = this;
        // The launch intent must carry a userId, because onNewIntent compares against it.
        userId = getIntent().getExtras().getString("userId");
        if (savedInstanceState == null) {
            chatFragment = new EaseChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, chatFragment).commitAllowingStateLoss();
        } else {
            // After recreation the fragment is looked up rather than added, so no duplicate is
            // created.
            chatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String userId = intent.getStringExtra("userId");
        if(this.userId.equals(userId)){
            super.onNewIntent(intent);
        }else{
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }
}
