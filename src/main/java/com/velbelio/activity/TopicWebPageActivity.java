/*
 * Shows a web page for one topic in a WebView, with an animated progress bar, a favourite toggle
 * and a share menu. onCreate sets up the view and reads the target address, either from the query
 * of the intent's data or from its extras. It then builds loadUrl by adding user and build
 * parameters and loads it. ChromeClient and PageViewClient write page progress into the shared
 * progress field, and progressHandler moves the bar toward that value one step at a time.
 * Favourite state arrives from the network into favoured, and share results come back as Messages
 * to handleMessage, which shows toasts.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.JavaScriptObject;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.ShareSelectPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Implements Handler.Callback so that callbackHandler, created on the main thread in onCreate,
 * passes share results to handleMessage on that thread.
 */
public class TopicWebPageActivity extends BaseSlidingActivity implements Handler.Callback{

	private WebView webView;
	private ProgressBar progressBar;
	private Activity activity;
	/**
	 * Non-null only while full-screen content stands in for the WebView; onBackPressed checks it
	 * before anything else.
	 */
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	public static CookieManager cookieManager;
	private String topicUrl;
	private String topicTitle;
	private String taid;
	/**
	 * Latest load percentage, 0 to 100, written by the page clients; the bar in progressBar trails
	 * it.
	 */
	private int progress=0;
	private ShareSelectPopupWindow shareDialog;
	private Handler callbackHandler;
	/**
	 * Holds the server's favourite status for taid and decides which icon and which success branch
	 * onRightIcon2Click uses.
	 */
	private boolean favoured;
	private Handler progressHandler;
	/**
	 * True when no animation loop is running. The clients start a loop only while it is true, and
	 * the loop sets it back once the bar has caught up.
	 */
	private boolean progressUpdating = true;
	private String shareImageUrl;
	/**
	 * 是否正在刷新
	 */
	private boolean refreshing = false;
	/**
	 * The address actually loaded: topicUrl plus uid and build parameters, or null when there is
	 * no topicUrl.
	 */
	private String loadUrl;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		
		callbackHandler = new Handler(this);
		final TopicWebPageActivity activity = this;
		this.activity = activity;
		webView = (WebView) findViewById(R.id.webview_page);
		progressBar = (ProgressBar) findViewById(R.id.progress_webload);
		this.setLeftIcon(R.drawable.actionbar_navigation_back);

		ChromeClient chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);

		PageViewClient viewClient = new PageViewClient();
		webView.setWebViewClient(viewClient);

		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		// Adds an app marker and the version code to the default user agent so pages can tell they
		// run inside the app.
		settings.setUserAgentString(settings.getUserAgentString()+"; muwuapp/android/"+LCApplication.versionCode);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Uses cached copies even when stale and goes to the network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setSupportZoom(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		String dir = this.getCacheDir().getAbsolutePath();
		settings.setDatabasePath(dir);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(dir);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);

		JavaScriptObject obj = new JavaScriptObject(this);
		// Exposes the JavaScriptObject to page scripts under the global name android.
		webView.addJavascriptInterface(obj, "android");

		// init cookies
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// parse parameter from intent
		Uri uri = this.getIntent().getData();
		if (uri!=null) {
			String query = uri.getQuery();
			if(!TextUtils.isEmpty(query)){
				String[] params = query.split("&");
				for (String s : params) {
					String[] sp = s.split("=");
					// A pair such as "a=b=c", or a bare "a", does not split into exactly two parts
					// and is ignored, as is a pair with an empty value.
					if (sp.length!=2){
						continue;
					}
					if(TextUtils.isEmpty(sp[1])){
						continue;
					}
					if(sp[0].equals("topicUrl")){
						String candidate = Uri.decode(sp[1]);
						// Accepted only when it passes isTrustedPage; otherwise topicUrl stays
						// null, loadUrl becomes null and nothing is loaded.
						if (isTrustedPage(candidate)) {
							topicUrl = candidate;
						}
					}else if(sp[0].equals("active_code")){
						// Stored without URI decoding in a static field of NetWebManager.
						NetWebManager.activeCode = sp[1];
					}
				}
			}
		}else{
			// Without data, the address, title and taid come from intent extras, and none of them
			// is checked.
			topicUrl = getIntent().getStringExtra("target_url");
			topicTitle = getIntent().getStringExtra("topic_detail_title");
			taid = getIntent().getStringExtra("taid");
		}
		// Must run after topicUrl is known, because it reads topicUrl and the current user.
		buildLoadUrl();

		if (!TextUtils.isEmpty(topicTitle)){
			setTitleText(topicTitle);
		}

		// Animation loop: each message moves the bar one point and schedules the next, until the
		// bar equals progress.
		progressHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(isFinishing()){
					return;
				}
				LogUtil.logDebug("WebPageView", progress);
				int dt = progressBar.getProgress();
				int offset = progress-dt;
				// Caught up: allows the next loop to start, and hides the bar only when the page
				// reached 100.
				if(offset==0){
					setProgressUpdating(true);
					if(progress==100) {
						progressBar.setVisibility(View.GONE);
					}
					return;
				}
				// advance one step at a time, slowing down as the bar nears the target
				progressBar.setProgress(dt+1);
				// The delay grows as the bar nears the target: with progress 60 and bar 50, offset
				// is 10 and the delay is (20-10)*10 = 100 ms. A gap above 20, or a target of 100,
				// uses 10 ms.
				long spin = offset<=20&&progress!=100?(20-offset)*10:10;
				Message message = Message.obtain();
				progressHandler.sendMessageDelayed(message, spin);
			}
		};
		
		// Downloads are not handled in the view; the address is given to whatever app answers
		// ACTION_VIEW.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		if (loadUrl!=null) {
			webView.loadUrl(loadUrl);
			webView.invalidate();
		}

		// The favourite lookup needs both a session and a taid, so deep-link opens, which set no
		// taid, skip it.
		if (LCApplication.isLoggedIn() && taid != null) {
			loadFavourStatus();
		}
	}
	/**
	 * Synchronized so that writes to the flag from the clients and from the loop go through one
	 * lock.
	 */
	private synchronized void setProgressUpdating(boolean pg){
		progressUpdating = pg;
	}

	private static boolean isTrustedPage(String url) {
		Uri u = Uri.parse(url);
		String scheme = u.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& TextUtils.equals(u.getHost(), Uri.parse(NetWebManager.baseUrl).getHost());
	}

	private void buildLoadUrl() {
		if (topicUrl == null) {
			loadUrl = null;
			return;
		}
		String uid;
		if (LCApplication.getCurrentUser() == null) {
			uid = "uid=" + 0;
		} else {
			uid = "uid=" + LCApplication.getCurrentUser().getUserId();
		}
		// Uses & when topicUrl already has a query and ? otherwise, so the added parameters stay
		// well formed.
		if (topicUrl.contains("?")) {
			loadUrl = topicUrl + "&" + uid;
		} else {
			loadUrl = topicUrl + "?" + uid;
		}
		loadUrl = loadUrl + "&app_key=Android&build=" + String.valueOf(LCApplication.versionCode) + "&v=" + String.valueOf(LCApplication.versionCode);
	}

	/**
	 * Asks the server whether taid is a favourite and updates favoured and the icons; on failure
	 * it shows the server's error message.
	 */
	private void loadFavourStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("taid", taid);

		NetWebManager.getInstance().request("topic/favourMagazineStatus",
				params, true, new NetWebManager.ResponseCallback() {

					@Override
					public void onResponse(ApiResponse response) {
						if (response.isSuccess()) {
							CommonResponse commonResponse = JSON
									.parseObject(response.body,
											CommonResponse.class);
							JSONObject items = JSON.parseObject(commonResponse.getItems());
							// fastjson's getBooleanValue gives false when status is missing, so a
							// missing value shows as not favoured.
							favoured = items.getBooleanValue("status");
							if (!favoured) {
								TopicWebPageActivity.this
										.setRightIcon2(R.drawable.topic_nofavour);
							} else {
								TopicWebPageActivity.this
										.setRightIcon2(R.drawable.topic_favour);
							}
							// The share icon appears only after a successful status reply.
							TopicWebPageActivity.this
									.setRightIcon(R.drawable.forward);
						} else {
							ToastUtil.showToast(activity, response.error.message);
						}
					}
				});
	}
	
	@Override
	public void onLogin() {
		// Rebuilds the address so that uid carries the newly logged-in user, then reloads the page
		// and refreshes favourite status.
		buildLoadUrl();
		webView.loadUrl(loadUrl);
        refreshing = true;
		loadFavourStatus();
	}

	@Override
	public void onRightIcon2Click() {
		// Guests are sent to login, and onLogin later reloads the page with their id.
		if (!LCApplication.isLoggedIn()) {
			AppUtils.openLogin(this);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("taid", taid);
		// Both branches send the same request. Only the success handling differs, and it flips
		// favoured according to its value before the call.
		if (!favoured) {
			NetWebManager.getInstance().request("topic/favourMagazine", params,
					false, new NetWebManager.ResponseCallback() {

						@Override
						public void onResponse(ApiResponse response) {
							if (response.isSuccess()) {
								favoured = true;
								TopicWebPageActivity.this
										.setRightIcon2(R.drawable.topic_favour);
							} else {
								ToastUtil.showToast(activity, response.error.message);
							}
						}
					});
		} else {
			NetWebManager.getInstance().request("topic/favourMagazine", params,
					false, new NetWebManager.ResponseCallback() {

						@Override
						public void onResponse(ApiResponse response) {
							if (response.isSuccess()) {
								favoured = false;
								TopicWebPageActivity.this
										.setRightIcon2(R.drawable.topic_nofavour);
							} else {
								ToastUtil.showToast(activity, response.error.message);
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// Order matters: close full-screen content first, then go back in history unless a refresh
		// happened, and otherwise leave.
		if(customView!=null){
			customViewCallback.onCustomViewHidden();
		}else if(webView.canGoBack()&&!refreshing){
			webView.goBack();
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		// WebView.onResume and onPause exist only above API 10, hence the version check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.onPause();
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back goes through onBackPressed; every other key returns false without reaching the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keycode) {
			onBackPressed();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}
	
	/**
	 * Shares topicUrl rather than loadUrl, so the shared link carries no uid or build parameters.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getApplicationContext(), "share");
			
			// Relies on onRightClick having created shareDialog before any button can be pressed.
			shareDialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_share_to_sinaweibo:
				//新浪微博分享
				Platform.ShareParams swParams = new Platform.ShareParams();
				swParams.setText(topicTitle + "来自木屋-随身的生活美学指南 @木屋" + topicUrl);
				if(!TextUtils.isEmpty(shareImageUrl)){
					swParams.setImageUrl(shareImageUrl);
				}
				Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				sinaWeibo.removeAccount(false);
				sinaWeibo.setPlatformActionListener(createPlatformListener(callbackHandler));
				sinaWeibo.share(swParams);
				break;
			case R.id.btn_share_to_qqweibo:
				//腾讯微博分享
				Platform.ShareParams qqwParams = new Platform.ShareParams();
				qqwParams.setShareType(Platform.SHARE_WEBPAGE);
				if(!TextUtils.isEmpty(shareImageUrl)){
					qqwParams.setImageUrl(shareImageUrl);
				}
				qqwParams.setTitle(topicTitle);
				qqwParams.setText("来自木屋-随身的生活美学指南");
				qqwParams.setTitleUrl(topicUrl);
				Platform mWeiboPlatform = ShareSDK.getPlatform(QQ.NAME);
				mWeiboPlatform.removeAccount(false);
				mWeiboPlatform.setPlatformActionListener(createPlatformListener(callbackHandler));
				mWeiboPlatform.share(qqwParams);
				break;
			case R.id.btn_share_to_weixinfriends:
				//微信好友分享
				Platform.ShareParams weixinParams = new Platform.ShareParams(); 
				weixinParams.setShareType(Platform.SHARE_WEBPAGE);
                if(!TextUtils.isEmpty(shareImageUrl)){
                    weixinParams.setImageUrl(shareImageUrl);
                }
				weixinParams.setTitle(topicTitle);
				weixinParams.setText("来自木屋-随身的生活美学指南");
				weixinParams.setUrl(topicUrl);
                Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                wechatPlatform.removeAccount(false);
                wechatPlatform.setPlatformActionListener(createPlatformListener(callbackHandler));
                wechatPlatform.share(weixinParams);
                break;
			case R.id.btn_share_to_weixincircle:
				//微信朋友圈分享
				Platform.ShareParams pyquanParams = new Platform.ShareParams(); 
				pyquanParams.setShareType(Platform.SHARE_WEBPAGE);
                if(!TextUtils.isEmpty(shareImageUrl)){
                    pyquanParams.setImageUrl(shareImageUrl);
                }
                
				pyquanParams.setTitle(topicTitle);
				pyquanParams.setUrl(topicUrl);
                Platform wechatMomentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMomentsPlatform.removeAccount(false);
                wechatMomentsPlatform.setPlatformActionListener(createPlatformListener(callbackHandler));
                wechatMomentsPlatform.share(pyquanParams);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onRightClick() {
		// A new popup is built on each tap, and shareDialog keeps the latest one for the click
		// listener.
		shareDialog = new ShareSelectPopupWindow(this, shareClickListener);
		shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private PlatformActionListener platformActionListener;
	/**
	 * Builds the listener once and caches it; later calls return the cached listener tied to the
	 * first handler, whatever handler they pass.
	 */
	public PlatformActionListener createPlatformListener(final Handler handler){
		if(platformActionListener==null){
			platformActionListener = new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					throwable.printStackTrace();
					Message msg = new Message();
                    // Result codes in arg1: 1 done, 2 failed with the Throwable in obj, 3
                    // cancelled, 4 chat client not installed.
                    if(throwable instanceof WechatClientNotExistException){
                        msg.arg1 = 4;
                    }else{
                        msg.arg1 = 2;
                    }
					msg.obj = throwable;
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onCancel(Platform platform, int action) {
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			};
		}
		return platformActionListener;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Toasts by the arg1 codes from createPlatformListener; any other code shows nothing. It
		// returns false, so the Handler's own handleMessage also runs.
		switch (msg.arg1) {
			case 1:{
				ToastUtil.showToast(this, "分享成功");
				break;
			}case 2:{
				ToastUtil.showToast(this, "分享失败 原因" + ((Throwable)msg.obj).getMessage());
				break;
			}case 3: {
				ToastUtil.showToast(this, " 已取消分享");
				break;
			}case 4: {
				ToastUtil.showToast(this, getString(R.string.no_wechat));
				break;
			}
		}
		return false;
	}

	@Override
	public void onLeftClick() {
		// Unlike the back key, it does not check refreshing or full-screen content.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	final class ChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// A script closing the window finishes the whole activity.
			activity.finish();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title is used only when no title came with the intent.
			if (TextUtils.isEmpty(topicTitle)){
				setTitle(title);
			}
		}
		

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
			// A request that arrives while a callback is held only dismisses the current one; the
			// new view is not shown.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
            if (TopicWebPageActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                TopicWebPageActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
            // Puts the full-screen view in the WebView's place in the same parent, then locks
            // landscape and hides the title bar.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
            hideTitleBar();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress = newProgress;
            // Starts a loop only if none is running; a running loop picks up the new value on its
            // next step.
            if(progressUpdating) {
				setProgressUpdating(false);
                progressHandler.sendMessage(Message.obtain());
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView == null)
                return;
            // Reverses onShowCustomView: portrait, callback released, WebView back in its parent,
            // title bar shown.
            if (TopicWebPageActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                TopicWebPageActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
			}
            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            parent.addView(webView);
            customView = null;
            showTitleBar();
        }
	}

	final class PageViewClient extends WebViewClient {
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links with two fixed prefixes are swallowed: returning true without loading means a
			// tap on them does nothing.
			if (url != null) {
				if(url.startsWith("http://www.muwu.example/i/goods/?id=")
						||url.startsWith("http://www.muwu.example/i/web_goodslist/?list_id=")){
					return true;
				}
			}
			// Links to another host than topicUrl, or any link when topicUrl is null, open in an
			// outside app. If no app can open them, the error is only logged.
			if (topicUrl == null || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(topicUrl).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels on any certificate error, so such a page does not load.
			handler.cancel();
		}

		long startTime = 0;

		@Override
		public void onPageFinished(WebView view, String url) {
			if(activity==null||activity.isFinishing()){
				return;
			}
			// Forces the target to 100 so the loop runs the bar to full and then hides it.
			progress=100;
			if(progressUpdating) {
				setProgressUpdating(false);
				progressHandler.sendMessage(Message.obtain());
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(activity==null||activity.isFinishing()){
				return;
			}
			 // Resets the bar for each new page; the loop then climbs from zero.
			 progressBar.setVisibility(View.VISIBLE);
			 progressBar.setProgress(0);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// With a failing address, loading stops and the bar is driven to completion as if the
			// page had finished.
			if(failingUrl==null){
			}else{
				view.stopLoading();
				progress=100;
				if(progressUpdating) {
					setProgressUpdating(false);
					progressHandler.sendMessage(Message.obtain());
				}
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			
		}
	}

	@Override
	public boolean isBackMode() {
		return false;
	}
}
