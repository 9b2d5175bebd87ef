/*
 * Hosts a single UserFragment over the whole content area, handing it the user id and a flag from
 * the launching intent. It closes itself when a local back-to-home broadcast arrives. The receiver
 * is registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager.
 * Pause and resume are also reported to the Umeng analytics agent.
 */
package com.velbelio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.UserFragment;
import com.velbelio.util.AppUtils;

public class UserActivity extends BaseSlidingActivity
{
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private UserFragment userFragment;
    /**
     * Intent extra keys read in onCreate, which callers must use. IS_DAREN_EXTRA is passed to
     * setSelf and defaults to false when absent.
     */
    public static String USER_ID_EXTRA = "user_id";

    public static String IS_DAREN_EXTRA = "is_daren";

    private BroadcastReceiver backToHomeReceiver;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LCApplication.getLocalBroadcastManager().unregisterReceiver(backToHomeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        setContentView(R.layout.home_layout);
        hideTitleBar();
        // The receiver is created and registered at most once per instance, matching the single
        // unregister in onDestroy.
        if (backToHomeReceiver == null)
        {
            backToHomeReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Only the back-to-home action closes the screen; any other action the filter
                    // lets through is ignored.
                    if ("com.velbelio.intent.action.backtohome".equals(intent.getAction()))
                    {
                        finish();
                    }
                }
            };
            LCApplication.getLocalBroadcastManager().registerReceiver(backToHomeReceiver, AppUtils.loginBroadcastFilter());
        }

        if (userFragment == null)
        {
            userFragment = new UserFragment();
            userFragment.setUserId(getIntent().getStringExtra(USER_ID_EXTRA));
            userFragment.setSelf(getIntent().getBooleanExtra(IS_DAREN_EXTRA, false));
            // replace drops a fragment restored on recreation, which has lost its user id.
            fragmentTransaction.replace(R.id.main_content_layout, userFragment, "user_fragment");
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of the change not surviving a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onLeftClick()
    {
    }

    @Override
    public void onRightClick()
    {
    }

    @Override
    public boolean isBackMode()
    {
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Delegates to the fragment, so it may only be called after onCreate has created userFragment.
     */
    public void setTitle(String title)
    {
        userFragment.setTitle(title);
    }
}
