/*
 * Hosts the main screen: a menu fragment with overlay fragments for choosing topics and listing
 * sub-topics, a floating view, and routing of incoming intents. onCreate registers one local
 * broadcast receiver that turns app-wide actions (login, logout, cart changes, exit) into calls on
 * menuFragment. It then restores or adds that fragment and reads the launch intent's link URI or
 * "page" extras to switch tabs or start other screens; onNewIntent repeats this routing for later
 * intents. onResume posts the floating view and onPause removes it, while onDestroy unregisters
 * the receiver. onBadToken logs the user out, broadcasts the logout and shows a single bad-token
 * dialog.
 */
package com.velbelio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.velbelio.R;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.fragment.MenuFragment;
import com.velbelio.fragment.TopicChooseFragment;
import com.velbelio.fragment.TopicSubListFragment;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.MessageNum;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.view.FloatView.FloatViewContract;
import com.velbelio.view.FloatView.FloatViewListener;
import com.velbelio.view.FloatView.FloatWindowManager;
import com.velbelio.webUtil.AdLotteryManager;
import com.velbelio.webUtil.NetWebManager;
import com.mob.MobSDK;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, BadTokenListener {

    private MenuFragment menuFragment;
    private TopicChooseFragment topicChooseFragment;
    private FragmentManager fragmentManager;
    /**
     * Shared by all show and hide methods. Each one starts a fresh transaction and commits it with
     * commitNow, so the field only holds the last transaction.
     */
    private FragmentTransaction fragmentTransaction;
    private BroadcastReceiver actionReceiver;
    private String TAG = "MainActivity";
    public FloatWindowManager floatViewManager;
    private CustomDialogFragment loadingDialog;
    private CustomDialogFragment badTokenDialog;

    /**
     * Posted on the decor view by scheduleFloatView and removed by removeFloatView, so a pending
     * show never runs after onPause or onDestroy.
     */
    private final Runnable floatRunnable = new Runnable() {
        @Override
        public void run() {
            showFloatView();
        }
    };

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    /**
     * The first call adds the fragment into main_support_layout. Later calls only show the same
     * instance, because hideTopicChoose hides it rather than removing it.
     */
    public void showTopicChoose() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (topicChooseFragment == null) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_still);
            topicChooseFragment = new TopicChooseFragment();
            fragmentTransaction.add(R.id.main_support_layout, topicChooseFragment, "topicchoose_fragment");
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_still);
            fragmentTransaction.show(topicChooseFragment);
        }
        // commitNow applies the change synchronously, so the isHidden check in onBackPressed sees
        // the new state at once.
        fragmentTransaction.commitNow();
    }

    /**
     * After hiding, the menu switches to tab 2. This uses menuFragment, which onCreate always
     * sets.
     */
    public void hideTopicChoose() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (topicChooseFragment != null) {
            fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_top);
            fragmentTransaction.hide(topicChooseFragment);
        }
        fragmentTransaction.commitNow();
        menuFragment.switchTab(2);
    }

    private TopicSubListFragment topicSubListFragment;

    /**
     * While a sub-list is open, a new request only updates its arguments instead of stacking
     * another fragment. Otherwise a new one is added into main_content_layout and the menu is
     * hidden.
     */
    public void showTopicSub(String title, String cid, String aid, boolean favour) {
        if (topicSubListFragment != null) {
            topicSubListFragment.updateArguments(title, cid, aid, favour);
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            topicSubListFragment = new TopicSubListFragment();
            Bundle b = new Bundle();
            b.putString("title", title);
            b.putString("cid", cid);
            b.putString("aid", aid);
            b.putBoolean("is_favour", favour);
            topicSubListFragment.setArguments(b);
            fragmentTransaction.add(R.id.main_content_layout, topicSubListFragment, "topicsub_fragment");
            fragmentTransaction.hide(menuFragment);
            fragmentTransaction.commitNow();
        }
    }

    /**
     * Removing the fragment and clearing the field means the next showTopicSub builds a new
     * fragment from fresh arguments.
     */
    public void hideTopicSub() {
        if (topicSubListFragment == null) {
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.remove(topicSubListFragment);
        fragmentTransaction.show(menuFragment);
        fragmentTransaction.commitNow();
        topicSubListFragment = null;
    }

    @Override
    protected Dialog onCreateDialog(int type) {
        Dialog dialog = null;
        switch (type) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.quit))
                        .setMessage(getString(R.string.confirm_exit))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).setCancelable(true);
                dialog = builder.create();
                break;
        }
        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        MobSDK.init(getApplicationContext());
        JPushInterface.init(LCApplication.getAppContext());
        // Registered once per instance and unregistered in onDestroy. The filter from
        // AppUtils.mainBroadcastFilter decides which of the actions below are delivered.
        if (actionReceiver == null) {
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.velbelio.intent.action.logout".equals(intent.getAction())) {
                        handleLogout();
                    } else if ("com.velbelio.intent.action.backtohome".equals(intent.getAction())) {
                        handleBackToHome();
                    } else if ("com.velbelio.intent.action.like".equals(intent.getAction())) {
                        handleLike(intent.getStringExtra("good_id"), intent.getBooleanExtra("type", true));
                    } else if ("com.velbelio.intent.action.refresh_unread_count".equals(intent.getAction())) {
                        // Unread counts are reloaded only for a logged-in user and only once
                        // menuFragment exists.
                        if (LCApplication.isLoggedIn()) {
                            if (menuFragment != null) {
                                menuFragment.loadUnreadMessages();
                            }
                        }
                    } else if ("com.velbelio.intent.action.login".equals(intent.getAction())) {
                        handleLogin();
                    } else if ("com.velbelio.intent.action.user_info_update".equals(intent.getAction())) {
                        handleUserInfoUpdate();
                    } else if ("com.velbelio.intent.action.addcart".equals(intent.getAction())) {
                        if (menuFragment != null) {
                            menuFragment.refreshCartFragment();
                        }
                    } else if ("com.velbelio.intent.action.order_gen".equals(intent.getAction())) {
                        if (menuFragment != null) {
                            menuFragment.refreshCartFragment();
                        }
                    } else if ("com.velbelio.intent.action.exit".equals(intent.getAction())) {
                        finish();
                    } else if ("com.velbelio.intent.action.refresh_cart_num".equals(intent.getAction())) {
                        if (menuFragment != null) {
                            menuFragment.refreshCartCount();
                        }
                    }
                }
            };
            LCApplication.getLocalBroadcastManager().registerReceiver(actionReceiver, AppUtils.mainBroadcastFilter());
        }
        fragmentManager = getSupportFragmentManager();
        LogUtil.logDebugMessage(TAG, "onCreate");
        boolean shouldCommitAdd = false;
        // After recreation, the fragment manager restores the menu fragment by tag, so it is
        // reused. Only a brand new one is added at the end of onCreate.
        menuFragment = (MenuFragment) fragmentManager.findFragmentByTag("menu_fragment");
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
            shouldCommitAdd = true;
        }
        // A URI means the activity was opened by a link. The extras routing in the else branch
        // applies only when there is no URI.
        Uri uri = getIntent().getData();
        if (uri != null) {
            List<String> paths = uri.getPathSegments();
            // Only links whose first path segment is goodsList are read. For example, the query
            // "listId=12&active_code=ab" splits into listId→12 and active_code→ab.
            if (paths != null && !paths.isEmpty() && "goodsList".equals(paths.get(0))) {
                String query = uri.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] units = query.split("&");
                    for (String unit : units) {
                        String[] kv = unit.split("=");
                        // Units that do not split into exactly two parts are skipped: "listId="
                        // splits into one part and "a=b=c" into three.
                        if (kv.length == 2 && !TextUtils.isEmpty(kv[1])) {
                            if (kv[0].equals("listId")) {
                                final String listId = kv[1];
                                // The 10 ms post runs only after onCreate has returned and the
                                // menu fragment has been committed below, so switchTab(0) has a
                                // fragment to act on. The inner 1 ms post starts the list only
                                // after the tab switch has run.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMenuFragment().switchTab(0);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppUtils.startShopNewList(MainActivity.this, listId);
                                                            }
                                                        });
                                                    }
                                                }, 1);
                                            }
                                        });
                                    }
                                }, 10);
                            } else if (kv[0].equals("active_code")) {
                                // Stored in the static field NetWebManager.activeCode; onNewIntent
                                // does not read this key.
                                NetWebManager.activeCode = kv[1];
                            }
                        }
                    }
                }
            }
        } else {
            // Without a URI, the "page" extra chooses the target: "topic" opens a topic web page,
            // and "public" is routed further by the "type" extra.
            String page = getIntent().getStringExtra("page");
            if (!TextUtils.isEmpty(page)) {
                if (page.equals("topic")) {
                    String url = getIntent().getStringExtra("target_url");
                    String id = getIntent().getStringExtra("id");
                    String title = getIntent().getStringExtra("topic_detail_title");
                    AppUtils.startTopicWebPage(this, url, id, title);
                } else if (page.equals("public")) {
                    Intent intent = getIntent();
                    String type = intent.getStringExtra("type");
                    // When page is "public", the type extra must be present, because equals is
                    // called on it directly.
                    if (type.equals("recommendlink")) {
                        String url = intent.getStringExtra("target_url");
                        AppUtils.startWebPage(this, url, "", "", false);
                    } else if (type.equals("shophome")) {
                        // Uses the same delayed switch as the link path, because the menu fragment
                        // is only committed at the end of onCreate.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMenuFragment().switchTab(0);
                                    }
                                });
                            }
                        }, 10);
                    } else if (type.equals("goodsdetails")) {
                        String id = intent.getStringExtra("id");
                        AppUtils.startShopNewGoodDetail(this, id, null);
                    } else if (type.equals("brandhome")) {
                        String id = intent.getStringExtra("id");
                        AppUtils.startBrandGoods(this, id);
                    } else if (type.equals("categorygoods")) {
                        // The cid extra is read only when the inner post runs, after tab 0 has
                        // been selected.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMenuFragment().switchTab(0);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String cid = getIntent().getStringExtra("cid");
                                                        AppUtils.startShopCatCode(MainActivity.this, cid);
                                                    }
                                                });
                                            }
                                        }, 1);

                                    }
                                });
                            }
                        }, 10);

                    }
                }


            }
        }

        // Adds a new menu fragment synchronously; all the routing posts above run only after this
        // commit.
        if (shouldCommitAdd) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.main_content_layout, menuFragment, "menu_fragment");
            fragmentTransaction.commitNow();
        }
        // Created once here and then used by showFloatView and removeFloatView.
        floatViewManager = new FloatWindowManager();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Each new intent also refreshes the unread counts for a logged-in user.
        if (LCApplication.isLoggedIn()) {
            if (menuFragment != null) {
                menuFragment.loadUnreadMessages();
            }
        }

        LogUtil.logDebugMessage(TAG, "new intent");
        // Parses links the same way as onCreate, but only listId is acted on here.
        Uri uri = intent.getData();
        if (uri != null) {
            List<String> paths = uri.getPathSegments();
            if (paths != null && !paths.isEmpty() && "goodsList".equals(paths.get(0))) {
                String query = uri.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] units = query.split("&");
                    for (String unit : units) {
                        String[] kv = unit.split("=");
                        if (kv.length == 2 && !TextUtils.isEmpty(kv[1])) {
                            if (kv[0].equals("listId")) {
                                final String listId = kv[1];
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMenuFragment().switchTab(0);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppUtils.startShopNewList(MainActivity.this, listId);
                                                            }
                                                        });
                                                    }
                                                }, 1);
                                            }
                                        });
                                    }
                                }, 10);
                            }
                        }
                    }
                }
            }
        } else {
            String page = intent.getStringExtra("page");
            if (!TextUtils.isEmpty(page)) {
                if (page.equals("topic")) {
                    String url = intent.getStringExtra("target_url");
                    String id = intent.getStringExtra("id");
                    String title = intent.getStringExtra("topic_detail_title");
                    AppUtils.startTopicWebPage(this, url, id, title);
                } else if (page.equals("public")) {
                    String type = intent.getStringExtra("type");
                    if (type.equals("recommendlink")) {
                        String url = intent.getStringExtra("target_url");
                        AppUtils.startWebPage(this, url, "", "", false);
                    } else if (type.equals("shophome")) {
                        // The menu fragment already exists here, so the tab switches at once
                        // without the 10 ms delay used in onCreate.
                        getMenuFragment().switchTab(0);
                    } else if (type.equals("goodsdetails")) {
                        String id = intent.getStringExtra("id");
                        AppUtils.startShopNewGoodDetail(this, id, null);
                    } else if (type.equals("brandhome")) {
                        String id = intent.getStringExtra("id");
                        AppUtils.startBrandGoods(this, id);
                    } else if (type.equals("categorygoods")) {
                        // The tab switches immediately. Only starting the category screen waits 1
                        // ms, and it reads cid from the intent passed to this method.
                        getMenuFragment().switchTab(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String cid = intent.getStringExtra("cid");
                                        AppUtils.startShopCatCode(MainActivity.this, cid);
                                    }
                                });
                            }
                        }, 1);

                    }
                }


            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration con = getResources().getConfiguration();
        if (con.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = getResources().getConfiguration().orientation;
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes a visible topic chooser, then an open sub-list, and only then asks to
        // exit through dialog 1.
        if (topicChooseFragment != null && !topicChooseFragment.isHidden()) {
            hideTopicChoose();
        } else if (topicSubListFragment != null) {
            hideTopicSub();
        } else {
            if (menuFragment.currentIndex == 0) {
                showDialog(1);
            } else {
                showDialog(1);
            }
        }
    }


    private void handleLogout() {
        // Clears the cached message counts before notifying the menu fragment. Reached through the
        // logout broadcast, including the one onBadToken sends.
        LCApplication.setMessageNum((MessageNum) null);
        menuFragment.onLogout();
    }

    private void handleLogin() {
        // Sets has_warned_user_deal to true, then syncs the cart and loads advertisement and
        // lottery data for the new session.
        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", true);
        menuFragment.syncCartOnLogin();

        //登录后请求抽奖广告
        AdLotteryManager.getInstance().loadAdvertisementAndLottery();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreate.
        LCApplication.getLocalBroadcastManager().unregisterReceiver(actionReceiver);
        releaseResources();
    }

    private void releaseResources() {
        removeFloatView();
    }

    protected void removeFloatView() {
        // Removing the callback cancels a show still queued by scheduleFloatView, before any
        // visible view is dismissed.
        getWindow().getDecorView().removeCallbacks(floatRunnable);
        if (floatViewManager != null) {
            floatViewManager.dismiss();
        }
    }

    public void handleBackToHome() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named "AB" is
            // popped together with everything above it. The shop tab is selected afterwards
            // whether or not anything was popped.
            fragmentManager.popBackStack("AB", 1);
        }
        menuFragment.selectShopTab();
    }

    public void handleLike(String goodId, boolean isLike) {

    }

    public void handleUserInfoUpdate() {
        menuFragment.refreshSelfFragment();
    }

    /**
     * Keeps one dialog instance and returns if it is already added, so repeated bad-token events
     * show it only once.
     */
    public void showBadTokenDialog() {
        if (badTokenDialog == null) {
            badTokenDialog = CustomDialogFragment.newInstance(7);
        } else {
            if (badTokenDialog.isAdded()) {
                return;
            }
        }
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(4097);
        badTokenDialog.show(ft, "custom_badtoken_fragment");
    }

    /**
     * Reuses one instance and reapplies the message, url and cancelability on each call;
     * showOrDont sets whether the user can cancel it.
     */
    public void showLoadingDialog(String message, String url, boolean showOrDont) {
        if (loadingDialog == null) {
            loadingDialog = CustomDialogFragment.newInstance(6);
        }
        loadingDialog.setMessage2(message);
        loadingDialog.setUrl(url);
        loadingDialog.setCancelable(showOrDont);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(4097);
        loadingDialog.show(ft, "custom_loading_fragment1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume; the float click handler sets it back to true before opening its
        // page.
        FloatWindowManager.sEnabled = false;
        scheduleFloatView();
    }

    protected void scheduleFloatView() {
        if (shouldShowFloat()) {
            getWindow().getDecorView().post(floatRunnable);
        }
    }

    protected boolean shouldShowFloat() {
        return true;
    }


    /**
     * The listener is attached after showInActivity, and setFloatListener returns without
     * attaching one when getFloatView gives null.
     */
    protected void showFloatView() {
        floatViewManager.showInActivity(this, 10);
        setFloatListener();
    }

    private void setFloatListener() {
        FloatViewContract floatView = floatViewManager.getFloatView();
        if (floatView == null) {
            return;
        }

        floatView.setFloatViewListener(new FloatViewListener() {
            @Override
            public void onClick() {

                // An sDefaultText of "0" opens sSecondaryText as a web page when it is non-empty,
                // "1" opens the bonus list, and any other value does nothing.
                if (FloatWindowManager.sDefaultText.equals("0")) {
                    if (!TextUtils.isEmpty(FloatWindowManager.sSecondaryText)) {
                        FloatWindowManager.sEnabled = true;
                        openUrlWithUid(FloatWindowManager.sSecondaryText, "");
                    }
                } else if (FloatWindowManager.sDefaultText.equals("1")) {
                    startActivity(GetBonusListActivity.createIntent(MainActivity.this));
                }
            }

            @Override
            public void onTouchRelease() {
            }

            @Override
            public void onMoveFinished() {

            }
        });
    }

    /**
     * Appends uid with "?" or "&" depending on whether the url already has a query, and guests get
     * uid=0. For example, "page?a=1" for user 7 with versionCode 30 becomes
     * "page?a=1&uid=7&app_key=Android&build=30".
     */
    private void openUrlWithUid(String url, String title) {

        String uid;
        if (LCApplication.getCurrentUser() == null) {
            uid = "uid=" + 0;
        } else {
            uid = "uid=" + LCApplication.getCurrentUser().getUserId();
        }
        if (url.contains("?")) {
            url = url + "&" + uid;
        } else {
            url = url + "?" + uid;
        }
        // Always joined with "&", because the uid parameter was just added.
        url = url + "&app_key=Android&build=" + LCApplication.versionCode;
        AppUtils.startWebPage(this, url, title, "", false);
    }

    @Override
    public void onBadToken() {
        // Only a logged-in session is logged out, so a token error while logged out shows nothing.
        if (LCApplication.isLoggedIn()) {
            LCApplication.logout(this);
            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.logout"));
            showBadTokenDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors scheduleFloatView in onResume, so the floating view exists only while the
        // activity is in front.
        if (shouldShowFloat()) {
            removeFloatView();
        }
    }

}
