/*
 * Wraps every screen in a shared layout made of a title bar (left icon, two right icons, right
 * text, title) and a content container, and routes each subclass's setContentView into that
 * container. Title-bar clicks are dispatched by view id to overridable hooks, and a login/logout
 * receiver stays registered on the local broadcast manager from onCreate to onDestroy. A floating
 * button is posted onto the container on each resume unless floatPending is set, and is removed on
 * pause and destroy. Tapping the button reads static state in FloatWindowManager to choose between
 * a web page and the bonus list. Subclasses must call super.onCreate before their own
 * setContentView, since the container is looked up there.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.IActivity;
import com.velbelio.iinterface.PhaseCallbacks;
import com.velbelio.receiver.LoginoutReceiver;
import com.velbelio.util.AppUtils;
import com.velbelio.view.FloatView.FloatViewContract;
import com.velbelio.view.FloatView.FloatViewListener;
import com.velbelio.view.FloatView.FloatWindowManager;

public abstract class BaseSlidingActivity extends IActivity implements View.OnClickListener, PhaseCallbacks {
    private ImageView leftTitleButton;
    private ImageView rightTitleButton;
    private LoginoutReceiver loginoutReceiver;

    /**
     * 为 true 时 onResume 不再显示悬浮按钮。
     */
    public boolean floatPending = false;
    private TextView rightTextView;
    private ImageView rightTitleButton2;
    public TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout is set through super so it bypasses this class's setContentView
        // overrides, which would otherwise try to add it into a container that has not been found
        // yet.
        super.setContentView(R.layout.base_layout_slidinglayout);
        mainContent = (RelativeLayout) findViewById(R.id.base_layout_mainContent);

        leftTitleButton = (ImageView) findViewById(R.id.btn_left_title);
        rightTitleButton = (ImageView) findViewById(R.id.btn_right_title);
        rightTitleButton2 = (ImageView) findViewById(R.id.btn_right_title2);

        leftTitleButton.setOnClickListener(this);
        rightTitleButton.setOnClickListener(this);
        rightTitleButton2.setOnClickListener(this);

        rightTextView = (TextView) findViewById(R.id.text_right_title);
        rightTextView.setOnClickListener(this);

        title = (TextView) findViewById(R.id.tv_title);
        // The null check keeps a single receiver per instance, and onDestroy unregisters that same
        // receiver from the same LocalBroadcastManager.
        if (loginoutReceiver == null) {
            loginoutReceiver = new LoginoutReceiver(this);
            LCApplication.getLocalBroadcastManager().registerReceiver(loginoutReceiver,
                    AppUtils.loginBroadcastFilter());
        }
        floatViewManager = new FloatWindowManager();
    }

    public void hideTitleDivider() {
        findViewById(R.id.title_divider).setVisibility(View.GONE);
    }

    /**
     * Posting defers showFloatView until the main thread's queue reaches it, after the current
     * lifecycle callback returns. isFloatEnabled lets a subclass opt out. The shared runnable
     * instance is what cancelFloatView removes.
     */
    protected void postFloatView() {
        if (mainContent != null && isFloatEnabled()) {
            mainContent.post(floatRunnable);
        }
    }

    @Override
    protected void onResume() {
        // The back icon is set before super.onResume so back-mode screens show it on every resume.
        // In back mode the right button finishes the activity instead of calling onRightClick.
        if (isBackMode()) {
            setRightIcon(R.drawable.selector_back);
        }
        super.onResume();
        // Resuming any screen other than WebPageActivity clears the static flag. The float
        // button's click sets that flag just before opening a web page.
        if (!(this instanceof WebPageActivity)) {
            FloatWindowManager.sEnabled = false;
        }
        if (!floatPending) {
            postFloatView();
        }

    }

    /**
     * A single instance is kept so that removeCallbacks in cancelFloatView can match and drop a
     * pending post.
     */
    private final Runnable floatRunnable = new Runnable() {
        @Override
        public void run() {
            showFloatView();
        }
    };
    private RelativeLayout mainContent;
    private FloatWindowManager floatViewManager;

    /**
     * The view is shown first and the listener attached after, because getFloatView is read at
     * that point; setFloatListener returns without attaching anything when it is null.
     */
    protected void showFloatView() {
        floatViewManager.showInActivity(this, 10);
        setFloatListener();
    }

    private void setFloatListener() {
        FloatViewContract view = floatViewManager.getFloatView();
        if (view == null) return;
        view.setFloatViewListener(new FloatViewListener() {
            @Override
            public void onMoveFinished() {

            }

            @Override
            public void onClick() {
                // sDefaultText selects the action. "0" sets sEnabled and opens the URL in
                // sSecondaryText, skipping both when that text is empty. "1" opens the bonus list.
                // Any other value does nothing.
                if (FloatWindowManager.sDefaultText.equals("0")) {
                    if (!TextUtils.isEmpty(FloatWindowManager.sSecondaryText)) {
                        FloatWindowManager.sEnabled = true;
                        openWebPage(FloatWindowManager.sSecondaryText, "");
                    }

                } else if (FloatWindowManager.sDefaultText.equals("1")) {
                    startActivity(GetBonusListActivity.createIntent(BaseSlidingActivity.this));
                }
            }

            @Override
            public void onTouchRelease() {
            }
        });
    }

    /**
     * Appends the user id and build info to the URL; a logged-out user is sent as uid 0. For
     * example, "page" becomes "page?uid=0&app_key=Android&build=N", and "page?a=1" with user 42
     * becomes "page?a=1&uid=42&app_key=Android&build=N", where N is LCApplication.versionCode.
     */
    private void openWebPage(String url, String title) {
        String s;
        if (LCApplication.getCurrentUser() == null) {
            s = "uid" + "=" + "0";
        } else {
            s = "uid=" + LCApplication.getCurrentUser().getUserId();
        }
        // The "?" check decides whether uid starts the query or extends it. app_key is always
        // joined with "&" because a query exists by then.
        if (url.contains("?")) {
            url += "&" + s;
        } else {
            url += "?" + s;
        }
        url += "&app_key=Android&build=" + String.valueOf(LCApplication.versionCode);
        AppUtils.startWebPage(this, url, title, "", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate, then drops any pending or shown float view
        // so neither outlives the activity.
        LCApplication.getLocalBroadcastManager().unregisterReceiver(loginoutReceiver);
        cleanupFloat();
    }

    private void cleanupFloat() {
        cancelFloatView();
    }

    /**
     * Removes a show request that has not run yet and also dismisses a float view already shown.
     * Both steps are needed because a pause can arrive before or after the posted runnable runs.
     */
    protected void cancelFloatView() {
        if (mainContent != null) {
            mainContent.removeCallbacks(floatRunnable);
        }
        if (floatViewManager != null) {
            floatViewManager.dismiss();
        }
    }

    public void hideTitleBar() {
        findViewById(R.id.mainTitleLayout).setVisibility(View.GONE);
    }

    public void showTitleBar() {
        findViewById(R.id.mainTitleLayout).setVisibility(View.VISIBLE);
    }

    public void onLeftClick() {

    }

    /**
     * A negative id hides the button. Any other value, including 0, is passed to setImageResource
     * and the button is shown. setRightIcon, setRightIcon2 and setRightText follow the same rule
     * for their views.
     */
    public void setLeftIcon(int left) {
        if (left < 0) {
            leftTitleButton.setVisibility(View.GONE);
            return;
        }
        leftTitleButton.setImageResource(left);
        leftTitleButton.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(int right) {
        if (right < 0) {
            rightTitleButton.setVisibility(View.GONE);
            return;
        }
        rightTitleButton.setImageResource(right);
        rightTitleButton.setVisibility(View.VISIBLE);
    }

    public void setRightIcon2(int drawableId) {
        if (drawableId < 0) {
            rightTitleButton2.setVisibility(View.GONE);
            return;
        }
        rightTitleButton2.setImageResource(drawableId);
        rightTitleButton2.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        if (resId < 0) {
            rightTextView.setVisibility(View.GONE);
            return;
        }
        rightTextView.setText(resId);
        rightTextView.setVisibility(View.VISIBLE);
    }

    public void onRightClick() {
    }

    public void onRightTextClick() {
    }

    public void onRightIcon2Click() {

    }

    public boolean isBackMode() {
        return false;
    }

    /**
     * The activity was set as click listener on the four title-bar views in onCreate. Any other id
     * falls to default and is ignored here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_title:
                // In back mode the right button closes the screen and onRightClick is skipped.
                if (isBackMode()) {
                    finish();
                    break;
                }
                onRightClick();
                break;
            case R.id.btn_left_title:
                onLeftClick();
                break;
            case R.id.text_right_title:
                onRightTextClick();
                break;
            case R.id.btn_right_title2:
                onRightIcon2Click();
                break;
            default:
                break;
        }
    }

    public void setTitleText(CharSequence pageTitle) {
        title.setText(pageTitle);
    }

    public void setTitleRes(int id) {
        title.setText(id);
    }

    /**
     * Keeps the window title and the visible title-bar text in sync, whereas setTitleText and
     * setTitleRes change only the title bar.
     */
    @Override
    public void setTitle(CharSequence pageTitle) {
        super.setTitle(pageTitle);
        title.setText(pageTitle);
    }

    /**
     * Unlike setLeftIcon, this hides the button for 0 as well as for negative ids, and it sets the
     * background rather than the image.
     */
    public void setLeftBackground(int resid) {
        if (resid > 0) {
            leftTitleButton.setVisibility(View.VISIBLE);
            leftTitleButton.setBackgroundResource(resid);
        } else {
            leftTitleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the root's XML layout params are not applied. The
        // View overload then fills the container with MATCH_PARENT in both directions.
        setContentView(getLayoutInflater().inflate(layoutResID, null));

    }

    @Override
    public void setContentView(View view) {
        // Clearing first makes each call replace the previous content instead of stacking on top
        // of it.
        mainContent.removeAllViews();
        mainContent.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mainContent.removeAllViews();
        mainContent.addView(view, params);
    }

    @Override
    public void onBackToHome() {
        finish();

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLogin() {
    }

    /**
     * The float view is cancelled only when it is enabled, matching the check in postFloatView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFloatEnabled()) {
            cancelFloatView();
        }
    }

    /**
     * @return true if the float view is shown on this page.
     */
    protected boolean isFloatEnabled() {
        return true;
    }

    // Hooks of the sliding-menu and swipe-back versions of this screen, which the older subclasses
    // override. This base neither slides nor swipes, so it never calls them.
    public boolean isSlideEnabled() {
        return false;
    }

    public boolean isSlidingEnabled() {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean canSlide() {
        return false;
    }

    public boolean canSwipeBack() {
        return false;
    }

    public boolean isOverlayEnabled() {
        return false;
    }

    public boolean isTitleBarShown() {
        return true;
    }

    public void onSlideStart() {
    }

    public void onSlideOpened() {
    }

    public void onSlideClosed() {
    }

    public void onSlidingMenuOpened() {
    }

    public void onSlidingBack() {
    }

    public void onSwipeBackStart() {
    }

    public void onSwipeBackFinish() {
    }

    /**
     * Returns this activity as a plain Activity for use as a Context from the inner callback
     * classes of subclasses.
     */
    @Override
    public Activity asActivity() {
        return this;
    }
}
