/*
 * Shows a fixed text page: the bonus-rule layout is reused with rules_tv filled from the
 * notice_after_sale string, and the back icon closes the screen.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velbelio.R;

/**
 * The shop's after-sale terms, opened from a good's detail page.
 */
public class NoticeAfterSaleActivity extends BaseSlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_rule);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitleText("售后须知");
        ((TextView) findViewById(R.id.rules_tv)).setText(R.string.notice_after_sale);
    }

    /**
     * The left icon set in onCreate is the back arrow, so its click just finishes.
     */
    @Override
    public void onLeftClick() {
        finish();
    }
}
