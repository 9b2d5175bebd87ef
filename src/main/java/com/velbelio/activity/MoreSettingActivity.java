/*
 * Builds the settings screen: sharing the app, a follow overlay, feedback, push settings, clearing
 * caches and showing the installed version name. Every row and overlay control routes to the
 * single onClick, which dispatches on view id. Sharing opens a ShareSelectPopupWindow whose
 * buttons go to shareClickListener; it calls ShareHelper.shareToPlatform with this activity's
 * Handler, and handleMessage turns msg.arg1 into a result toast. Clearing the cache shows a
 * loading dialog, runs the deletions in a CommonAsyncTask, then dismisses the dialog and clears
 * the WebView cache when the task completes.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.asyncTask.CommonAsyncTask;
import com.velbelio.R;
import com.velbelio.db.LCDBManager;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.util.BitmapUtil;
import com.velbelio.util.ShareHelper;
import com.velbelio.util.ToastUtil;
import com.velbelio.widget.ShareSelectPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MoreSettingActivity extends BaseSlidingActivity implements Handler.Callback, View.OnClickListener {

    private View followView;
    private View followOverlay;
    private View feedbackView;
    private View clearCacheView;
    private View messagePushView;
    private ImageView followCancelButton;
    private TextView followWeiboText;
    private TextView followPubText;
    private TextView followCancelText;
    private TextView followText;
    private ImageView followImage;
    private View shareView;
    private CustomDialogFragment loadingDialog;

    /**
     * Built with this activity as its Handler.Callback, so messages it receives arrive in
     * handleMessage.
     */
    private Handler handler;
    /**
     * Replaced by a new popup on each share tap; shareClickListener dismisses whichever one is
     * current.
     */
    private ShareSelectPopupWindow shareDialog;

    /**
     * Records a share analytics event and dismisses the popup before sharing, for every button id
     * including ones not matched below.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(MoreSettingActivity.this.getApplicationContext(), "share");
            shareDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_share_to_weixinfriends:
                    // Each case passes the chosen platform name together with handler, so results
                    // come back to handleMessage.
                    ShareHelper.shareToPlatform(MoreSettingActivity.this, Wechat.NAME, handler);
                    break;
                case R.id.btn_share_to_weixincircle:
                    ShareHelper.shareToPlatform(MoreSettingActivity.this, WechatMoments.NAME, handler);
                    break;
                case R.id.btn_share_to_sinaweibo:
                    ShareHelper.shareToPlatform(MoreSettingActivity.this, SinaWeibo.NAME, handler);
                    break;
                case R.id.btn_share_to_qqweibo:
                    ShareHelper.shareToPlatform(MoreSettingActivity.this, QQ.NAME, handler);
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting);
        setLeftIcon(R.drawable.actionbar_navigation_back);

        loadingDialog = CustomDialogFragment.newInstance(0);
        initViews();

        // Created after initViews, but still before any click can reach shareClickListener, which
        // reads this field only when a share button is pressed.
        handler = new Handler(this);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    private void initViews() {
        // The title bar set up in onCreate is hidden here; the layout's own btn_left is wired
        // below and finishes the screen like onLeftClick.
        hideTitleBar();

        shareView = findViewById(R.id.share_velbelio_rl);
        shareView.setOnClickListener(this);
        followView = findViewById(R.id.follow_velbelio_rl);
        followView.setOnClickListener(this);
        feedbackView = findViewById(R.id.feedback_velbelio_rl);
        feedbackView.setOnClickListener(this);
        clearCacheView = findViewById(R.id.clearcache_velbelio_rl);
        clearCacheView.setOnClickListener(this);
        messagePushView = findViewById(R.id.messagepush_velbelio_rl);
        messagePushView.setOnClickListener(this);

        followOverlay = findViewById(R.id.follow_velbelio_overlay);
        followImage = (ImageView) findViewById(R.id.follow_iv);
        followCancelButton = (ImageView) findViewById(R.id.follow_cancel_iv);
        followCancelButton.setOnClickListener(this);
        followWeiboText = (TextView) findViewById(R.id.follow_weibo_tv);
        followWeiboText.setOnClickListener(this);
        followText = (TextView) findViewById(R.id.follow_tv);
        followPubText = (TextView) findViewById(R.id.follow_pub_tv);
        followPubText.setOnClickListener(this);
        followCancelText = (TextView) findViewById(R.id.follow_cancel_tv);
        followCancelText.setOnClickListener(this);

        findViewById(R.id.btn_left).setOnClickListener(this);

        //显示版本号
        try {
            // Any failure reading the package info is swallowed, leaving the version label as the
            // layout defines it.
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            ((TextView) findViewById(R.id.appversion_display_tv)).setText(version);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.share_velbelio_rl) {
            // Shown anchored at the bottom centre of the window's decor view.
            shareDialog = new ShareSelectPopupWindow(this, shareClickListener);
            shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER
                    | Gravity.BOTTOM, 0, 0);

        } else if (id == R.id.follow_velbelio_rl) {
            // The follow overlay holds the follow controls; the weibo and pub entries only change
            // its image and text, and both cancel controls hide it.
            followOverlay.setVisibility(View.VISIBLE);

        } else if (id == R.id.feedback_velbelio_rl) {
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            startActivity(feedbackIntent);

        } else if (id == R.id.clearcache_velbelio_rl) {
            // The dialog goes up before clearCache starts so it covers the whole clear;
            // onCacheCleared dismisses it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(4097);
            loadingDialog.show(ft, "custom_loading_fragment");
            clearCache();

        } else if (id == R.id.messagepush_velbelio_rl) {
            startActivity(new Intent(MoreSettingActivity.this, PushSettingActivity.class));

        } else if (id == R.id.follow_cancel_iv) {
            followOverlay.setVisibility(View.GONE);

        } else if (id == R.id.follow_weibo_tv) {
            followImage.setImageResource(R.drawable.ic_velbelio_weibo);
            followText.setText(R.string.follow_velbelio_weibo);

        } else if (id == R.id.follow_pub_tv) {
            followImage.setImageResource(R.drawable.ic_velbelio_pub);
            followText.setText(R.string.follow_velbelio_pub);

        } else if (id == R.id.follow_cancel_tv) {
            followOverlay.setVisibility(View.GONE);
        } else if (id == R.id.btn_left) {
            finish();
        }
    }

    public void clearCache() {
        // doInBackground and onPostExecute only forward to the two helpers below, with the casts
        // the raw CommonAsyncTask types require.
        new CommonAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return deleteCacheFiles((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onCacheCleared((Void) result);
            }

            protected Void deleteCacheFiles(Void... params) {
                // Deletes each entry directly inside the app cache directory and then the
                // directory itself, only when it exists and is a directory.
                File cacheFolder = getCacheDir();
                if (cacheFolder != null && cacheFolder.exists()
                        && cacheFolder.isDirectory()) {
                    File[] files = cacheFolder.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                    cacheFolder.delete();
                }
                // Beyond the file cache it also clears the bitmap cache, every table through
                // LCDBManager, and the two WebView databases by name.
                BitmapUtil.clearAllLoacalCache();
                LCDBManager.getInstance().clearAllTable();
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
                // Returns null, which onPostExecute passes on as the Void result.
                return null;
            }

            protected void onCacheCleared(Void cache) {
                loadingDialog.dismiss();
                // A throwaway WebView exists only to call clearCache(true), which also removes the
                // WebView disk cache files.
                WebView webView = new WebView(MoreSettingActivity.this);
                webView.clearCache(true);
                ToastUtil.showToast(MoreSettingActivity.this, R.string.clear_cache_success);
            }
        }.execute(new Void[0]);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Dispatches on msg.arg1: 1 success, 2 failure, whose msg.obj must be a Throwable for the
        // cast, 3 cancelled, 4 the no_wechat string; any other value shows nothing.
        switch (msg.arg1) {
            case 1:
                // 成功
                ToastUtil.showToast(this, "分享成功");
                break;
            case 2:
                // 失败
                ToastUtil.showToast(this, "分享失败 原因" + ((Throwable) msg.obj).getMessage());
                break;
            case 3:
                // 取消
                ToastUtil.showToast(this, " 已取消分享");
                break;
            case 4:
                ToastUtil.showToast(this, getString(R.string.no_wechat));
                break;
        }
        return false;
    }
}
