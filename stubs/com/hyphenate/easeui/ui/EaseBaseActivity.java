package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for EaseUI's base activity (Hyphenate's chat UI kit): a plain FragmentActivity.
 */
public class EaseBaseActivity extends FragmentActivity {
}
