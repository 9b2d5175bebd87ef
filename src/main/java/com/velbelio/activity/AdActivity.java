/*
 * Shows a full-screen ad image loaded from a file path kept in GlobalSettings, and closes itself
 * after three seconds or when the skip icon is tapped. Tapping the image opens a target chosen by
 * the stored in/out flag: either the in-app web page, or an external VIEW intent for a stored app
 * URI, falling back to the stored web URL through openUrl. The delayed finish is posted in
 * onCreate and removed in onDestroy.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.base.GlobalSettings;
import com.velbelio.util.AppUtils;

public class AdActivity extends Activity {
    private CustomImageView adImage = null;
    private Handler handler;
    private Runnable dismissRunnable = null;
    private ImageView skipIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        adImage = (CustomImageView) findViewById(R.id.ad_bg);

        // Both dimensions are forced to MATCH_PARENT in code, so the image fills its parent
        // whatever the layout file declares.
        adImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        adImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        adImage.setAdjustViewBounds(true);
        adImage.getBuilder()
                .setBlankRes(R.drawable.transparent)
                .build()
                .file(GlobalSettings.getInstance(this).getString("global_setting_ad_imgpath", ""));

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored flag of 0, which is also the default when the key is unset, opens the
                // ad URL in the in-app page; any other value tries an external app first.
                if (GlobalSettings.getInstance(AdActivity.this).getInt("global_setting_ad_inout", 0) == 0) {
                    AppUtils.startWebPage(AdActivity.this, GlobalSettings.getInstance(AdActivity.this).getString("global_setting_ad_url", ""), "", "", false);

                } else {
                    String androidUri = GlobalSettings.getInstance(AdActivity.this).getString("global_setting_ad_android", "");
                    String webUrl = GlobalSettings.getInstance(AdActivity.this).getString("global_setting_ad_url", "");
                    if (TextUtils.isEmpty(androidUri)) {
                        openUrl(webUrl);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(androidUri);
                        intent.setData(content_url);
                        // resolveActivity returns null when no installed app handles the URI, and
                        // in that case the web URL is opened through openUrl instead of starting
                        // the intent.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            openUrl(webUrl);
                        }
                    }
                }
            }
        });

        skipIcon = (ImageView) findViewById(R.id.skip_icon);
        skipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        handler = new Handler();
        dismissRunnable = new Runnable() {

            @Override
            public void run() {
                finish();

            }
        };

        // Auto-dismiss after 3000 ms; the skip icon can finish the screen earlier.
        handler.postDelayed(dismissRunnable, 3000);
    }

    /**
     * Opens the URL in an external app that handles a VIEW intent for it, or in the in-app web
     * page when none does.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppUtils.startWebPage(this, url, "", "", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps the timer from calling finish after the activity is
        // destroyed, for example after the skip icon closed it early.
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
        }

    }

}
