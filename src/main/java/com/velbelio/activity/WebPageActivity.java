/*
 * Shows the page given by the target_url extra in a WebView, with a smoothed progress bar,
 * fullscreen video and an optional share menu. onCreate configures the WebView and installs
 * PageLoadClient and ChromeClient, or closes the screen at once if no URL was passed. Both clients
 * write page progress into the shared progress field and start progressHandler, which moves the
 * bar toward that value one step at a time; progressReady keeps that to one message chain at a
 * time. Share results from ShareSDK come back through shareHandler and are shown as toasts in
 * handleMessage.
 */
package com.velbelio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.JavaScriptObject;
import com.velbelio.widget.ShareSelectPopupWindow;

import java.util.HashMap;

/**
 * 显示网页
 */
public class WebPageActivity extends BaseSlidingActivity implements Handler.Callback
{
    /**
     * Codes placed in Message.arg1 by the share listener and read back in handleMessage; each
     * value must stay distinct.
     */
    private static final int OTHER_ERROR = 2;
    private static final int SHARE = 1;
    private static final int CANCEL = 3;
    private static final int NO_WECHAT = 4;
    /**
     * Static, so the CookieManager set up by the latest instance can be reached from other
     * classes; CookieManager.getInstance returns the process-wide manager.
     */
    public static CookieManager cookieManager;
    private WebView webView = null;
    private View customView = null;
    private String targetUrl;
    /**
     * Set while a fullscreen view is shown and cleared when it is hidden; onBackPressed checks
     * customView to decide whether Back leaves fullscreen first.
     */
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private Activity activity;
    private String topicTitle;
    private String topicImage;
    private boolean canShare;
    private ShareSelectPopupWindow shareMenu;
    private Handler shareHandler;
    private ProgressBar progressBar;
    /**
     * Latest page progress from 0 to 100, written by the WebView callbacks and read by
     * progressHandler; the bar lags behind this value and catches up step by step.
     */
    private int progress = 0;
    /**
     * True when no progress message chain is running. A callback that finds it true sets it to
     * false and sends the first message, and the handler sets it back once the bar reaches
     * progress.
     */
    private boolean progressReady = true;
    private Handler progressHandler;


    private synchronized void setProgressReady(boolean value)
    {
        this.progressReady = value;
    }

    /**
     * Compares hosts case-insensitively with the first page's host. A URL with no host, or a null
     * targetUrl, never matches.
     */
    private boolean isTrustedUrl(String url)
    {
        String host = Uri.parse(url).getHost();
        String trustedHost = targetUrl == null ? null : Uri.parse(targetUrl).getHost();
        return host != null && host.equalsIgnoreCase(trustedHost);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        shareHandler = new Handler(this);
        activity = this;
        webView = (WebView) findViewById(R.id.webview_page);
        progressBar = (ProgressBar) findViewById(R.id.progress_webload);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        WebChromeClient wvcc = new ChromeClient();
        webView.setWebChromeClient(wvcc);
        WebViewClient wvc = new PageLoadClient();
        webView.setWebViewClient(wvc);
        WebSettings settings = webView.getSettings();
        // Appends the app's version code to the WebView's default user agent string.
        String ua = settings.getUserAgentString();
        ua = ua + "; iliangcangapp/android/" + LCApplication.versionCode;
        settings.setUserAgentString(ua);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A cached copy is used whenever one exists, even if it is stale; the network is used only
        // when there is none.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String dir = getCacheDir().getAbsolutePath();
        settings.setDatabasePath(dir);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(dir);
        // Page scripts reach the JavaScriptObject under the name android.
        webView.addJavascriptInterface(new JavaScriptObject(this), "android");
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Intent intent = getIntent();
        targetUrl = intent.getStringExtra("target_url");
        topicTitle = intent.getStringExtra("topic_detail_title");
        topicImage = intent.getStringExtra("topic_detail_image");
        canShare = intent.getBooleanExtra("web_page_canshare", false);
        if (canShare)
        {
            setRightIcon(R.drawable.forward);
        }
        setTitleText(topicTitle);
        // Each message moves the bar one point toward progress and schedules the next, waiting
        // less the further behind the bar is. Example: with the bar at 50 and progress at 80, the
        // gap of 30 gives 10 ms. With the bar at 50 and progress at 60, the gap of 10 gives (20 -
        // 10) * 10 = 100 ms. Once progress is 100, every step takes 10 ms.
        progressHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Ends the chain if the activity is closing.
                if (isFinishing())
                {
                    return;
                }
                LogUtil.logDebug("WebPageView", progress);
                int oldProcess = progressBar.getProgress();
                int realityProcess = progress - oldProcess;
                // Caught up: the chain is freed for the next callback, and the bar is hidden only
                // when the page has finished.
                if (realityProcess == 0)
                {
                    setProgressReady(true);
                    if (progress == 100)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    return;
                }
                progressBar.setProgress(oldProcess + 1);
                int delay;
                if (realityProcess > 20 || progress == 100)
                {
                    delay = 10;
                } else
                {
                    delay = (20 - realityProcess) * 10;
                }
                Message readyMsg = Message.obtain();
                progressHandler.sendMessageDelayed(readyMsg, delay);
            }
        };
        // Without a URL nothing is loaded and the screen closes immediately.
        if (targetUrl != null)
        {
            settings.setLoadWithOverviewMode(true);
            webView.loadUrl(targetUrl);
            webView.invalidate();
            // Any download the page starts is handed to whichever app handles ACTION_VIEW for that
            // URL.
            webView.setDownloadListener(new DownloadListener()
            {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                {
                    Uri startUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, startUri);
                    startActivity(intent);
                }
            });
        } else
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first leaves fullscreen video, then walks back through the WebView history, and
        // only then closes the activity.
        if (customView != null)
        {
            customViewCallback.onCustomViewHidden();
        } else if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        // WebView.onResume and onPause are called only on API levels above GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        /* 截获Back按钮 */
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // Back is routed through onBackPressed so the same fullscreen and history rules apply;
            // other keys are reported as not handled.
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }
    }

    final class PageLoadClient extends WebViewClient
    {
        long pageStartTime = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true in every case means the WebView never follows a link by itself.
            // Same-host links are loaded here, other links are offered to an external app, and the
            // link is dropped if no app can open it.
            if (isTrustedUrl(url))
            {
                view.loadUrl(url);
            } else
            {
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err)
        {
            // Any SSL error cancels the load, so a page with a certificate problem is not
            // displayed.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (activity == null || activity.isFinishing())
            {
                return;
            }
            // Setting 100 makes the handler finish and hide the bar, even if onProgressChanged
            // never reported 100.
            progress = 100;
            if (progressReady)
            {
                setProgressReady(false);
                progressHandler.sendMessage(Message.obtain());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (activity == null || activity.isFinishing())
            {
                return;
            }
            // Each new page shows the bar again from zero, and the handler climbs from there.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On an error, loading stops and the bar is driven to 100 and hidden, as for a
            // finished page.
            if (failingUrl != null)
            {
                view.stopLoading();
                progress = 100;
                if (progressReady)
                {
                    setProgressReady(false);
                    progressHandler.sendMessage(Message.obtain());
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
        }
    }

    /**
     * 用于显示视频全屏播放时的画面
     **/
    final class ChromeClient extends WebChromeClient
    {
        @Override
        public void onCloseWindow(WebView window)
        {
            super.onCloseWindow(window);
            // A page script closing its window closes the whole activity.
            activity.finish();
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // The page's own title is used only when no topic_detail_title was passed.
            if (TextUtils.isEmpty(topicTitle))
            {
                setTitleText(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // If a fullscreen view is already up, the new request only dismisses the old one, and
            // the new view is not shown.
            if (customViewCallback != null)
            {
                // 已有全屏画面时先收起
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            /* 当requestedOrientation不为横屏的时候，这儿处理置为横屏的情况 */
            if (WebPageActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                WebPageActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // The WebView is taken out of its parent and replaced by the video view;
            // onHideCustomView puts it back into that same parent.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
            hideTitleBar();
        }

        @Override
        public void onHideCustomView()
        {
            if (customView == null)
            {
                return;
            }
            /* 当requestedOrientation不为竖屏的时候，这儿就处理置为竖屏 */
            if (WebPageActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                WebPageActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (customViewCallback != null)
            {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            parent.addView(webView);
            customView = null;
            // 恢复标题栏
            WebPageActivity.this.showTitleBar();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Records progress and starts the stepping chain only if none is running; a running
            // chain picks up the new value on its next message.
            progress = newProgress;
            if (progressReady)
            {
                setProgressReady(false);
                progressHandler.sendMessage(Message.obtain());
            }
        }
    }

    /**
     * Each button builds ShareParams for its platform from the topic title, image and target URL,
     * leaving the image out when topicImage is empty. removeAccount(false) is called on the
     * platform before sharing, and the outcome comes back through the shared listener.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "share");
            // The menu is dismissed before any platform is chosen, whichever button was tapped.
            shareMenu.dismiss();
            switch (v.getId())
            {
                case R.id.btn_share_to_weixincircle:
                    Platform.ShareParams weixinCircle = new Platform.ShareParams();
                    weixinCircle.setShareType(Platform.SHARE_WEBPAGE);
                    if (!TextUtils.isEmpty(topicImage))
                    {
                        weixinCircle.setImageUrl(topicImage);
                    }
                    weixinCircle.setTitle(topicTitle);
                    weixinCircle.setUrl(targetUrl);
                    Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    wechatMoments.removeAccount(false);
                    wechatMoments.setPlatformActionListener(createShareListener(shareHandler));
                    wechatMoments.share(weixinCircle);
                    break;
                case R.id.btn_share_to_weixinfriends:
                    Platform.ShareParams wechat = new Platform.ShareParams();
                    wechat.setShareType(Platform.SHARE_WEBPAGE);
                    if (!TextUtils.isEmpty(topicImage))
                    {
                        wechat.setImageUrl(topicImage);
                    }
                    wechat.setTitle(topicTitle);
                    wechat.setText("来自良仓-随身的生活美学指南");
                    wechat.setUrl(targetUrl);
                    Platform wechatFriends = ShareSDK.getPlatform(Wechat.NAME);
                    wechatFriends.removeAccount(false);
                    wechatFriends.setPlatformActionListener(createShareListener(shareHandler));
                    wechatFriends.share(wechat);
                    break;
                case R.id.btn_share_to_sinaweibo:
                    Platform.ShareParams sinaWeibo = new Platform.ShareParams();
                    // Unlike the other buttons, the Sina Weibo share joins the title, tag line and
                    // URL into one text and sets no share type.
                    sinaWeibo
                            .setText(topicTitle
                                    + "来自良仓-随身的生活美学指南" + " @i良仓"
                                    + targetUrl);
                    if (!TextUtils.isEmpty(topicImage))
                    {
                        sinaWeibo.setImageUrl(topicImage);
                    }
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sina.removeAccount(false);
                    sina.setPlatformActionListener(createShareListener(shareHandler));
                    sina.share(sinaWeibo);
                    break;
                case R.id.btn_share_to_qqweibo:
                    Platform.ShareParams qqWeibo = new Platform.ShareParams();
                    qqWeibo.setShareType(Platform.SHARE_WEBPAGE);
                    qqWeibo.setTitle(topicTitle);
                    qqWeibo
                            .setText("来自良仓-随身的生活美学指南");
                    qqWeibo.setTitleUrl(targetUrl);
                    if (!TextUtils.isEmpty(topicImage))
                    {
                        qqWeibo.setImageUrl(topicImage);
                    }
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.removeAccount(false);
                    qq.setPlatformActionListener(createShareListener(shareHandler));
                    qq.share(qqWeibo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRightClick()
    {
        // A new popup is built on every tap of the right icon, and that icon is set only when
        // web_page_canshare was true.
        shareMenu = new ShareSelectPopupWindow(this, shareClickListener);
        shareMenu
                .showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private PlatformActionListener shareListener;

    /**
     * The listener is built once and reused, and it keeps the handler from the first call; every
     * caller here passes shareHandler. Each outcome becomes an arg1 code, and errors also carry
     * the Throwable in obj.
     */
    public PlatformActionListener createShareListener(
            final Handler handler)
    {
        if (shareListener == null)
        {
            shareListener = new PlatformActionListener()
            {

                @Override
                public void onError(Platform platform, int action,
                                    Throwable throwable)
                {
                    throwable.printStackTrace();
                    Message msg = new Message();
                    // A missing WeChat client gets its own code, so handleMessage shows a specific
                    // message instead of the raw error.
                    if (throwable instanceof WechatClientNotExistException)
                    {
                        msg.arg1 = NO_WECHAT;
                    } else
                    {
                        msg.arg1 = OTHER_ERROR;
                    }
                    msg.obj = throwable;
                    handler.sendMessage(msg);
                }

                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> result)
                {
                    Message msg = new Message();
                    msg.arg1 = SHARE;
                    handler.sendMessage(msg);
                }

                @Override
                public void onCancel(Platform platform, int action)
                {
                    Message msg = new Message();
                    msg.arg1 = CANCEL;
                    handler.sendMessage(msg);
                }
            };
        }
        return shareListener;
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        // Runs on the main thread through shareHandler; OTHER_ERROR expects msg.obj to hold the
        // Throwable. Returning false lets the Handler's own handleMessage run as well, and the
        // base Handler's version does nothing.
        switch (msg.arg1)
        {
            case SHARE:
            {
                ToastUtil.showToast(WebPageActivity.this, "分享成功");
            }
            break;
            case OTHER_ERROR:
            {
                ToastUtil.showToast(WebPageActivity.this, "分享失败 原因" + ((Throwable) msg.obj).getMessage());
            }
            break;
            case CANCEL:
            {
                ToastUtil.showToast(WebPageActivity.this, " 已取消分享");
            }
            break;
            case NO_WECHAT:
            {
                ToastUtil.showToast(WebPageActivity.this, getString(R.string.no_wechat));
            }
            break;
        }
        return false;
    }

    @Override
    public void onLeftClick()
    {
        // The title bar's back icon walks back through the history but, unlike the Back key, does
        // not leave fullscreen video first.
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean isBackMode()
    {
        return false;
    }

}
