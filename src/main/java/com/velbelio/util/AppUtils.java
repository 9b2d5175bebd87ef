/*
 * Static helpers used across screens: many methods build an explicit Intent with string extras and
 * start a screen, while others convert between dp and pixels, parse and format date and color
 * strings, build small label views, and keep the offline cart as JSON in GlobalSettings. The three
 * network helpers send a request through NetWebManager and act in its callback, parsing the
 * CommonResponse items with fastjson and then storing, returning or broadcasting the result. State
 * that outlives one call sits in the static date formatters, LCApplication's message count,
 * GlobalSettings and ShopGoodDetailActivity.pendingGood.
 */
package com.velbelio.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.BrandGoodsActivity;
import com.velbelio.activity.GoodDetailActivity;
import com.velbelio.activity.LoadingActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.RedAvailableShopGoodActivity;
import com.velbelio.activity.ShopCatCodeActivity;
import com.velbelio.activity.ShopGoodDetailActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.activity.ShopSaleActivity;
import com.velbelio.activity.ShopZoneActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.activity.UserActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.iinterface.Callback;
import com.velbelio.model.CartGood;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Good;
import com.velbelio.model.MessageNum;
import com.velbelio.model.PromotionLabel;
import com.velbelio.util.digest.Md5Utils;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Shared by isExpired; a SimpleDateFormat keeps state while parsing, so calls through this one
     * instance should stay on a single thread.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat blankDateFormat = new SimpleDateFormat("");

    /**
     * Counts only the mobile and Wi-Fi networks, and treats CONNECTING the same as CONNECTED, so a
     * link that is still coming up already returns true; any other network type gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobileInfo != null) && ((mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                                     || (mobileInfo.getState() == NetworkInfo.State.CONNECTING))) {
            return true;
        }

        if ((wifiInfo != null) && ((wifiInfo.getState() == NetworkInfo.State.CONNECTED)
                                   || (wifiInfo.getState() == NetworkInfo.State.CONNECTING))) {
            return true;
        }

        return false;
    }

    /**
     * Only a shopFrom of exactly "velbelio" opens ShopNewGoodDetailActivity and forwards style_id
     * as "page_code"; null, empty or any other source opens GoodDetailActivity with the id alone,
     * so style_id is dropped there.
     */
    public static void startGoodDetail(Context context, String goodsId, String shopFrom,
                                       String style_id) {
        Intent intent = new Intent();

        if (!TextUtils.isEmpty(shopFrom) && shopFrom.equals("velbelio")) {
            intent.putExtra("good_id", goodsId);
            intent.putExtra("page_code", style_id);
            intent.setClass(context, ShopNewGoodDetailActivity.class);
        } else {
            intent.putExtra("good_id", goodsId);
            intent.setClass(context, GoodDetailActivity.class);
        }

        context.startActivity(intent);
    }

    public static void startGoodDetailForSource(Context context, String goodsId, String shopFrom) {
        Intent intent = new Intent();

        if (!TextUtils.isEmpty(shopFrom) && shopFrom.equals("velbelio")) {
            intent.putExtra("good_id", goodsId);
            intent.setClass(context, ShopNewGoodDetailActivity.class);
        } else {
            intent.putExtra("good_id", goodsId);
            intent.setClass(context, GoodDetailActivity.class);
        }

        context.startActivity(intent);
    }

    /**
     * Always opens GoodDetailActivity, whatever the goods source; "key_board_up" asks that screen
     * to raise the keyboard on start.
     */
    public static void startGoodDetailWithKeyboard(Context context, String goodsId,
                                                   boolean openKeyboard) {
        Intent intent = new Intent();
        intent.putExtra("good_id", goodsId);
        intent.putExtra("key_board_up", openKeyboard);
        intent.setClass(context, GoodDetailActivity.class);
        context.startActivity(intent);
    }

    public static void startShopNewGoodDetailWithSource(Context context, String goodsId,
                                                        String pageCode, String source) {
        Intent intent = new Intent();
        intent.putExtra("good_id", goodsId);
        intent.putExtra("page_code", pageCode);
        intent.putExtra("source", source);
        intent.setClass(context, ShopNewGoodDetailActivity.class);
        context.startActivity(intent);
    }

    public static void startShopNewGoodDetail(Context context, String goodsId, String style_id) {
        Intent intent = new Intent();
        intent.putExtra("good_id", goodsId);
        intent.putExtra("page_code", style_id);
        intent.setClass(context, ShopNewGoodDetailActivity.class);
        context.startActivity(intent);
    }

    public static void startShopNewList(Context context, String cat_id) {
        Intent intent = new Intent();
        intent.putExtra("list_id", cat_id);
        intent.setClass(context, ShopNewListActivity.class);
        context.startActivity(intent);
    }

    public static void startShopSale(Context context, String cat_id) {
        Intent intent = new Intent();
        intent.putExtra("list_id", cat_id);
        intent.setClass(context, ShopSaleActivity.class);
        context.startActivity(intent);
    }

    public static void startShopCatCode(Context context, String cat_id) {
        Intent intent = new Intent();
        intent.putExtra("list_id", cat_id);
        intent.setClass(context, ShopCatCodeActivity.class);
        context.startActivity(intent);
    }

    public static void startRedAvailableShopGood(Context context, String listId) {
        Intent intent = new Intent();
        intent.putExtra("list_id", listId);
        intent.setClass(context, RedAvailableShopGoodActivity.class);
        context.startActivity(intent);
    }

    public static void startShopZone(Context context, String title, String listId) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("list_id", listId);
        intent.setClass(context, ShopZoneActivity.class);
        context.startActivity(intent);
    }

    public static void openLogin(Context context) {
        startMobileLogin(context, false);
    }

    /**
     * Every caller, including openLogin, reaches the same MobileLoginActivity with no extras.
     */
    public static void startMobileLogin(Context context, boolean isRegister) {
        Intent intent = new Intent();
        intent.setClass(context, MobileLoginActivity.class);

        context.startActivity(intent);
    }

    /**
     * A narrower set than mainBroadcastFilter: these four actions are all included in the main
     * filter's ten, which adds like, unread count, user info, cart and order events.
     */
    public static IntentFilter loginBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbelio.intent.action.logout");
        filter.addAction("com.velbelio.intent.action.backtohome");
        filter.addAction("com.velbelio.intent.action.login");
        filter.addAction("com.velbelio.intent.action.exit");
        return filter;
    }

    public static IntentFilter mainBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbelio.intent.action.logout");
        filter.addAction("com.velbelio.intent.action.backtohome");
        filter.addAction("com.velbelio.intent.action.like");
        filter.addAction("com.velbelio.intent.action.refresh_unread_count");
        filter.addAction("com.velbelio.intent.action.login");
        filter.addAction("com.velbelio.intent.action.user_info_update");
        filter.addAction("com.velbelio.intent.action.addcart");
        filter.addAction("com.velbelio.intent.action.order_gen");
        filter.addAction("com.velbelio.intent.action.exit");
        filter.addAction("com.velbelio.intent.action.refresh_cart_num");
        return filter;
    }

    /**
     * Uses the application context, so it works where no Activity is at hand; the +0.5 rounds to
     * the nearest pixel, for example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(float dp) {
        Resources res = LCApplication.getAppContext().getResources();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        Resources res = context.getResources();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, which
     * truncates to 10.
     */
    public static int px2dp(Context context, int px) {
        Resources res = context.getResources();
        return (int) (px / res.getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().heightPixels;
    }

    public static void startWebPage(Context context, String url, String title, String topImage,
                                    boolean canShare) {
        // An empty or null URL returns silently and opens no screen.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, WebPageActivity.class);
        intent.putExtra("target_url", url);
        intent.putExtra("topic_detail_title", title);
        intent.putExtra("topic_detail_image", topImage);
        intent.putExtra("web_page_canshare", canShare);
        context.startActivity(intent);
    }

    public static boolean containsMatch(String s) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(s);
        return m.find();
    }

    public static void startTopicWebPage(Context context, String url, String topId, String title) {
        Intent intent = new Intent();
        intent.setClass(context, TopicWebPageActivity.class);
        intent.putExtra("target_url", url);
        intent.putExtra("topic_detail_title", title);
        intent.putExtra("taid", topId);
        context.startActivity(intent);
    }

    /**
     * Opens the older detail screen, which takes the Good itself from its pendingGood.
     */
    public static void openGood(Context context, Good good) {
        // The Good is passed through a static field rather than the Intent, so a second call
        // before the screen reads it replaces the first; good must be non-null because its id is
        // read next.
        ShopGoodDetailActivity.pendingGood = good;
        Intent intent = new Intent(context, ShopGoodDetailActivity.class);
        intent.putExtra("good_id", good.getGoodsId());
        context.startActivity(intent);
    }

    public static void openUserPage(Context context, String userId) {
        openUserActivity(context, userId, false);
    }

    public static void openUserActivity(Context context, String uid, boolean isDaren) {
        // An empty uid or "0" is ignored and opens no screen.
        if (!TextUtils.isEmpty(uid) && !uid.equals("0")
           ) {
            Intent intent = new Intent(context, UserActivity.class);
            intent.putExtra(UserActivity.USER_ID_EXTRA, uid);
            intent.putExtra(UserActivity.IS_DAREN_EXTRA, isDaren);
            context.startActivity(intent);
        }
    }

    public static void startBrandGoods(Context context, String brand_id) {
        Intent intent = new Intent(context, BrandGoodsActivity.class);
        intent.putExtra("id", brand_id);
        context.startActivity(intent);
    }

    /**
     * On success, the parsed count is stored in LCApplication before the callback runs, so other
     * screens can read it even when callback is null; error code 20010 casts context to
     * BadTokenListener, so the caller must implement it or a ClassCastException follows.
     */
    public static void loadUnreadMessageCount(final Context context, final Callback<MessageNum> callback) {
        NetWebManager.getInstance().request("user/getMsgNum", null,true,
        new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commResp = JSON.parseObject(response.body, CommonResponse.class);
                    MessageNum messageNum = JSON.parseObject(commResp.getItems(), MessageNum.class);
                    LCApplication.setMessageNum(messageNum);

                    if (callback != null) {
                        callback.onResult(messageNum);
                    }
                } else if (response.error.code == 20010) {
                    ((BadTokenListener) context).onBadToken();
                }
            }
        });
    }

    /**
     * check App update
     */
    public static void checkAppUpdate(final Context context, final Callback<JSONObject> callback) {
        // Only a successful response reaches the callback, with the items field parsed as a
        // JSONObject; failures are dropped with no callback at all.
        NetWebManager.getInstance().request("home/appUpdate", null,true,
        new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);

                    JSONObject jm = JSON.parseObject(commonResponse.getItems());

                    if (callback != null) {
                        callback.onResult(jm);
                    }
                }
            }
        });
    }

    /**
     * liked is the state before the toggle: true sends "2" and false sends "1". On success, the
     * like broadcast carries the new state as "type" (for example, liked false gives type true) so
     * that listeners registered through mainBroadcastFilter update.
     */
    public static void toggleLike(final Context context, final boolean liked, final String goodId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("goods_id", goodId);
        params.put("liked", liked ? "2" : "1");

        NetWebManager.getInstance().request("user/collectionGoods", params, false,
        new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {

                if (response.isSuccess()) {
                    Intent intent = new Intent("com.velbelio.intent.action.like");
                    intent.putExtra("good_id", goodId);
                    intent.putExtra("type", !liked);
                    LCApplication.getLocalBroadcastManager().sendBroadcast(intent);

                } else if (response.error.code == 20010) {
                    ((BadTokenListener) context).onBadToken();
                } else {
                    ToastUtil.showToast(context, response.error.message);
                }
            }
        });
    }

    public static String currentTimeString() {
        long time = System.currentTimeMillis();
        // Builds a new formatter on each call, so unlike the shared field it needs no
        // single-thread rule.
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * Compares year, month and day of month in the default time zone, so any time on the current
     * calendar day counts as today.
     */
    public static boolean isToday(Date date) {
        Date currentDate = new Date();
        return (currentDate.getYear() == date.getYear() && currentDate.getMonth() == date.getMonth()
                && currentDate.getDate() == date.getDate());
    }

    public static Intent createMainIntent(Context context, String page, String objId,
                                          String targetUrl, String title, String content) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("page", page);
        i.putExtra("id", objId);
        i.putExtra("target_url", targetUrl);
        i.putExtra("topic_detail_title", title);
        i.putExtra("alert_content", content);
        return i;
    }

    /**
     * Fixes "page" to "public" and puts the title under "title", whereas createMainIntent uses
     * "topic_detail_title", so MainActivity must read the key that matches each builder.
     */
    public static Intent createPublicMainIntent(Context context, String publicId, String targetUrl,
                                                String title, String content,
                                                String publicUserId, String type) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("page", "public");
        i.putExtra("id", publicId);
        i.putExtra("target_url", targetUrl);
        i.putExtra("title", title);
        i.putExtra("alert_content", content);
        i.putExtra("cid", publicUserId);
        i.putExtra("type", type);
        return i;
    }

    /**
     * Starts the app again from its launcher screen, closing the screens open now.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, and
        // NEW_TASK also lets a non-Activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static Intent createHomeIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        return i;
    }

    public static String stripSeconds(String str) {
        try {
            // For a "yyyy-MM-dd HH:mm:ss" value of 19 characters, this keeps indexes 11 to 15, the
            // HH:mm part; with no space, indexOf gives -1 and the text only loses its last three
            // characters. Null or text too short to cut throws, and the catch below returns "".
            String result = str.substring(str.indexOf(" ") + 1, str.length() - 3);
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isExpired(String strDate) {
        // A null or empty date never counts as expired.
        if (TextUtils.isEmpty(strDate) || strDate.equals("")) {
            return false;
        }

        // If parsing fails, this creation time stays and is compared with a later clock reading,
        // so the difference is zero or just below it.
        Date giftDate = new Date();

        try {
            giftDate = dateTimeFormat.parse(strDate);
        } catch (ParseException e) {
        }

        return (giftDate.getTime() - System.currentTimeMillis() < 0);
    }

    /**
     * Expects "r,g,b" with numbers that may carry decimals, which are truncated: "255,128.9,0"
     * gives Color.rgb(255, 128, 0). A wrong number of parts or an empty string gives black, but a
     * part that is not a number still throws NumberFormatException.
     */
    public static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            String[] rgb = color.split(",");
            if (rgb.length != 3) {
                return Color.BLACK;
            }
            return Color.rgb((int)Double.parseDouble(rgb[0]), (int)Double.parseDouble(rgb[1]), (int)Double.parseDouble(rgb[2]));
        } else {
            return Color.BLACK;
        }
    }

    public static long parseDateToMillis(String formatDate) {
        // A parse failure is only logged, and the method then returns the current time in
        // milliseconds.
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
    }

    public static boolean hasAdImage(Context context) {

        // True only when a path is saved under this key and a file still exists at it; a stale
        // path whose file was deleted gives false.
        String filePath = GlobalSettings.getInstance(context).getString("global_setting_ad_imgpath", "");
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File f = new File(filePath);

        return (f.exists());
    }

    public static String getCacheFilePath(String filename) {
        try {
            // URL-encoding turns separators into escapes, so "a/b.json" becomes "a%2Fb.json" and
            // the file always sits directly in the files directory, never in a subfolder.
            String nameInternal = URLEncoder.encode(filename, "utf-8");
            File f = new File(LCApplication.getAppContext().getFilesDir(), nameInternal);
            return f.getAbsolutePath();
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String formatRelativeTime(Date oridate) {
        long nowTime = System.currentTimeMillis();

        long diff = nowTime - oridate.getTime();

        // Future dates give a negative diff and land here, like anything under a minute, and both
        // return "1"; otherwise whole minutes, so 125000 ms gives "2".
        if (diff < 60 * 60 * 1000) {
            return ((diff / (60 * 1000)) <= 0 ? 1 : (diff / (60 * 1000))) + "" ;
        }

        // From one hour to under a day the result is whole hours, so 5400000 ms (90 minutes) gives
        // "1"; from a day to under a week it is whole days.
        if (diff >= 60 * 60 * 1000 && diff < 3600 * 24 * 1000) {
            return (diff / (3600 * 1000)) + "";
        }

        if (diff >= 1000 * 3600 * 24 && diff < 1000 * 7 * 24 * 3600) {
            return (diff / (1000 * 3600 * 24)) + "" ;
        }

        // Dates a week old or more fall through to the two formatter branches below, split by
        // whether the year matches the current one.
        Date nowDate = new Date(System.currentTimeMillis());

        if (oridate.getYear() == nowDate.getYear()) {
            return new SimpleDateFormat("").format(oridate);
        }

        return new SimpleDateFormat("").format(oridate);
    }

    public static String encodeUtf8(String text) {
        try {
            // Adding "" turns a null text into "null" before hashing, so null input still yields a
            // result; the UTF-8 bytes go to Md5Utils.md5Hex with the flag false.
            return Md5Utils.md5Hex((text + "").getBytes("utf-8"), false);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static void saveCartList(List<CartGood> beanList) {
        // A null list stores an empty string rather than removing the key, and loadCartList reads
        // that back as an empty list.
        if (beanList == null) {
            GlobalSettings.getInstance().putString("cart_list_offline", "");
        } else {
            String cartListJson = JSON.toJSONString(beanList);
            GlobalSettings.getInstance().putString("cart_list_offline", cartListJson);
        }
    }

    public static List<CartGood> loadCartList() {
        String cartListJson = GlobalSettings.getInstance().getString("cart_list_offline", "");

        try {
            // A null result or any parse exception yields a new empty ArrayList, so callers never
            // get null.
            List<CartGood> beanList =  JSON.parseArray(cartListJson, CartGood.class);
            if (beanList == null) {
                return new ArrayList<CartGood>();
            } else {
                return beanList;
            }
        } catch (Exception e) {
            return new ArrayList<CartGood>();
        }
    }

    public static ImageView createSelfSellBadge(Context context) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.bg_self_sell);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return iv;
    }

    public static TextView createPromotionLabel(Context context, PromotionLabel label) {
        TextView tv = new TextView(context);
        // The background color comes from the label's "r,g,b" string through parseColor, so a
        // missing or malformed color falls back to black behind the white text.
        tv.setBackgroundDrawable(createRoundedBackground(context, parseColor(label.getPromotionLabelColor())));
        tv.setText(label.getPromotionLabel());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        int padding = dpToPx(context, 3f);
        tv.setPadding(padding, 0, padding, 0);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private static GradientDrawable createRoundedBackground(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The 1.5 dp radius is converted with the rounding in dpToPx, so it becomes whole pixels
        // (2 at density 1.0 and 4 at density 2.75).
        shape.setCornerRadius(dpToPx(context, 1.5f));
        return shape;
    }

}
