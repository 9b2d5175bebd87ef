/*
 * Shows one shop item's detail screen by first binding any copy cached in the local database, then
 * requesting fresh detail from the server, saving it and binding it again. The item id, page code
 * and source come from a deep-link query or from Intent extras. The shared `good` field is
 * replaced by each newer copy, so later clicks and requests act on the latest one. Binding fills
 * an image gallery with an optional video cover, prices, labels, coupons, a review preview, a
 * flash-sale countdown and detail rows in a ListView whose header and footer hold most controls.
 * Buy, cart, like, share and customer-service buttons are wired only after the first successful
 * server response, and a local broadcast receiver refreshes the cart badge and reloads on login.
 */
package com.velbelio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.velbelio.R;
import com.velbelio.adapter.ShopGoodDetailAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CartGood;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Good;
import com.velbelio.model.GoodEvaluateModel;
import com.velbelio.model.GoodsInfo;
import com.velbelio.model.PromotionLabel;
import com.velbelio.model.RedEnvelope;
import com.velbelio.model.ShopGood;
import com.velbelio.model.SkuInv;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ShareHelper;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.CustomerServiceSelectPopupWindow;
import com.velbelio.widget.MyGallery;
import com.velbelio.widget.PageIndicator;
import com.velbelio.widget.ShareSelectPopupWindow;
import com.velbelio.widget.jzvideo.LcJzvd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 商品详情页
 * 指定goodId即可正常显示
 * 初始化时先显示本地缓存的商品数据，再请求最新数据
 */
public class ShopNewGoodDetailActivity extends BaseSlidingActivity
        implements Handler.Callback, View.OnClickListener {
    /**
     * goodId is taken from the link or the Intent and also opens the evaluation list; pageCode is
     * copied onto every good that is bound or loaded whose own page code is empty, and onto each
     * server copy.
     */
    private String goodId, pageCode;
    private ImageView leftBackIv;
    private TextView likedCountView, priceTv, originPriceTv,
            shippingStrTv, overseasStrTv;
    private ImageView shippingStrIv, overseasStrIv, loveIv;
    private MyGallery gallery;
    private LinearLayout labelListLl;
    private TextView goodsNameTv, brandNameTv;
    private ImageView brandImageIv;
    /**
     * 底部按钮
     */
    private View intoCartView, buyDirectlyView, customServiceFl;

    /**
     * Current item model: a stub holding only id and page code, then the cached copy, then the
     * server copy; click handlers, sharing and the countdown all read this field.
     */
    private Good good;
    /**
     * Backing list of the gallery adapter; bindImages clears and refills this same list so the
     * adapter keeps a live reference to it.
     */
    private List<String> imageUrls = new ArrayList<>();
    LayoutInflater inflater;
    private PageIndicator pageIndicator;
    /**
     * Created lazily on the first bindImages call and reused afterwards; later calls only swap the
     * URLs and notify.
     */
    private BaseAdapter galleryAdapter;
    private View brandRl, sizeChooseRl, goodDetailLl, shopNoteLl;
    private ImageView shareIv;
    private TextView shareTv;
    private TextView goodDetailChooseTv, shoppingNoteChooseTv, promotionNoteTv, promotionEndTv;
    private View promotionRl;
    private CustomerServiceSelectPopupWindow customerServicePopup;
    private TextView cartCountTv;
    private View cartRl;
    private ImageView promotionImg, promotionImgTop;
    /**
     * 商品评价控件
     */
    private View evaluateLl;
    private TextView evaluateTitleTv, evaluateNameTv;
    private CustomImageView evaluateAvatarIv;
    /**
     * 标签
     */
    private int[] tagIds = {R.id.tag_0, R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5};
    /**
     * 星星
     */
    private int[] starIds = {R.id.star_0, R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4};
    /**
     * The sizes match tagIds (6) and starIds (5); bindGood loops over exactly 6 tags and 5 stars,
     * so these three pairs must change together.
     */
    private TextView[] tagViews = new TextView[6];
    private ImageView[] starViews = new ImageView[5];
    private HorizontalScrollView redEnvelopeHs;
    private LinearLayout redEnvelopeLl;
    private LcJzvd videoView;
    private int screenWidth;
    private TextView sellingPointTv, afterSaleTv;
    /**
     * Default SKU chosen in bindGood and passed to SkuActivity; stays null until a good with a
     * non-empty SKU list has been bound.
     */
    private SkuInv selectedSku;
    private CustomDialogFragment customDialogFragment;
    private View guessLikeLl;
    private LinearLayout likeGoodLl1, likeGoodLl2;
    private View headerView, footerView;
    private ListView contentListView;
    private ShopGoodDetailAdapter goodsAdapter;
    /**
     * Single row shown in the list whenever there are no detail items or the shopping-note tab is
     * active.
     */
    private GoodsInfo placeholderGoodsInfo;
    private View secondPriceLl;
    private TextView secondTipTv, remainHourTv, remainMinuteTv, remainSecondTv;
    /**
     * 秒杀倒计时
     */
    private SaleCountDownTimer countDownTimer;
    /**
     * 1：快抢进行中，倒计时至结束
     * 2：无倒计时
     * 3：快抢预告，倒计时至开始
     */
    private int secondLimitState = 2;
    /**
     * Millisecond timestamps parsed in refreshSecondLimit; startCountDown subtracts the current
     * time from startTime or endTime to size the timer.
     */
    private long prepareStartTime;
    private long startTime;
    private long endTime;
    private String source;
    private View noticeRl;
    private TextView noticeContentTv;
    private ImageView noticeCloseIv;

    /**
     * The popup is created in onClick before it is shown, so it is non-null here; it is dismissed
     * first so the next screen or dialog is not covered by it.
     */
    private View.OnClickListener customerServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customerServicePopup.dismiss();
            switch (v.getId()) {
                case R.id.feedback_cs_rl:
                    startActivity(new Intent(asActivity(), FeedbackActivity.class));
                    break;
                case R.id.online_cs_rl:
                    openCustomerService();
                    break;
                case R.id.phone_cs_rl:
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The same dialog fragment built once in onCreate is shown again on every tap.
                    customDialogFragment.show(transaction, "custom_callcustomerservice_fragment");
                    break;
            }
        }
    };
    private View shipLl;
    /**
     * Logs an analytics event, closes the share popup and sends the current good to the chosen
     * channel; each share call receives `handler`, and handleMessage turns the reported outcome
     * into a toast.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "share");
            shareDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_share_to_sinaweibo:
                    // The Weibo text appends a fixed slogan and the goods URL to the item name,
                    // while the other channels send the name alone.
                    ShareHelper.share(ShopNewGoodDetailActivity.this, good.getGoodsImage(),
                            good.getGoodsName() + "，来自栖物-随身的生活美学指南 @i栖物" + good.getGoodsUrl(),
                            SinaWeibo.NAME, handler, good.getGoodsUrl());
                    break;
                case R.id.btn_share_to_qqweibo:
                    ShareHelper.share(ShopNewGoodDetailActivity.this, good.getGoodsImage(),
                            good.getGoodsName(), QQ.NAME, handler, good.getGoodsUrl());
                    break;
                case R.id.btn_share_to_weixinfriends:
                    // WeChat friends go through the mini-program share, which receives both the
                    // mini-program path and the web URL of the item.
                    ShareHelper.shareMiniProgram(good.getGoodsImage(),
                            good.getGoodsName(), ShopNewGoodDetailActivity.this.handler,
                            good.getWxxcxUrl(), good.getGoodsUrl());
                    break;
                case R.id.btn_share_to_weixincircle:
                    ShareHelper.share(ShopNewGoodDetailActivity.this, good.getGoodsImage(), good.getGoodsName(),
                            WechatMoments.NAME, handler, good.getGoodsUrl());
                    break;
            }
        }
    };
    private ShareSelectPopupWindow shareDialog;
    private Handler handler;
    private View paddingTopForListView;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.item_shop_detail_frame_layout);

        customDialogFragment = CustomDialogFragment.newInstance(10);
        screenWidth = AppUtils.getScreenWidth(this);

        // 从链接参数或 Intent 中读取商品信息
        Uri uri = getIntent().getData();
        // With a link, only its query is read and the Intent extras are ignored, so goodId,
        // pageCode and source stay null when the query lacks those keys.
        if (uri != null) {
            String query = uri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                // Each pair is split on "=": for "goodsId=7&page_code=x" goodId becomes "7" and
                // pageCode "x".
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    // Pairs without exactly one "=" or with an empty value are skipped, so
                    // "goodsId=", "flag" and "a=b=c" set nothing; unknown keys fall through every
                    // branch.
                    if (keyValue.length != 2 || TextUtils.isEmpty(keyValue[1])) {
                        continue;
                    }

                    if (keyValue[0].equals("goodsId")) {
                        goodId = keyValue[1];
                    } else if (keyValue[0].equals("active_code")) {
                        // Stored in a static field of NetWebManager, so the value outlives this
                        // screen and loadGoodDetail sends it with the detail request.
                        NetWebManager.activeCode = keyValue[1];
                    } else if (keyValue[0].equals("page_code")) {
                        pageCode = keyValue[1];
                    }else if (keyValue[0].equals("source")) {
                        source = keyValue[1];
                    }
                }
            }
        } else {
            // Without a link, the extras are used directly; an extra that is absent leaves its
            // field null.
            goodId = getIntent().getStringExtra("good_id");
            pageCode = getIntent().getStringExtra("page_code");
            source = getIntent().getStringExtra("source");
        }

        // The field has no initial value, so a stub is always built here; it must exist before
        // initViews, because switchTab and loadLocalGood read it.
        if (good == null) {
            good = new Good();
            good.setGoodsId(goodId);
            good.setPageCode(pageCode);
        }
        // Messages posted by the share helpers reach handleMessage on the main thread; the handler
        // must exist before any share button can be tapped.
        handler = new Handler(this);
        inflater = LayoutInflater.from(this);
        initViews();

        // loadLocalGood may have replaced the stub with a cached copy whose page code is empty;
        // restoring it lets loadGoodDetail send page_code.
        if (TextUtils.isEmpty(good.getPageCode()) && !TextUtils.isEmpty(pageCode)) {
            good.setPageCode(pageCode);
        }
        loadGoodDetail();

        // Reacts to two local broadcasts: adding to the cart refreshes the badge, and a login
        // triggers the same work as onLogin.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.velbelio.intent.action.addcart".equals(intent.getAction())) {
                    refreshCartCount();
                }else if ("com.velbelio.intent.action.login".equals(intent.getAction())){
                    onLogin();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.velbelio.intent.action.addcart");
        filter.addAction("com.velbelio.intent.action.login");
        // Registered with the app-wide local broadcast manager; onDestroy unregisters the same
        // receiver instance.
        LCApplication.getLocalBroadcastManager().registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick from writing to the views of a destroyed screen.
        cancelCountDown();
        LCApplication.getLocalBroadcastManager().unregisterReceiver(receiver);
    }

    @Override
    public void onLogin() {
        refreshCartCount();
        loadGoodDetail();
    }

    @Override
    public void onLogout() {
        // Only hides the badge; the local guest cart count is not recomputed here.
        cartCountTv.setVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int code = msg.arg1;
        switch (code) {
            case 1:
                ToastUtil.showToast(this, "分享成功");
                break;
            case 2:
                // For code 2 the cast requires msg.obj to be a Throwable.
                ToastUtil.showToast(this, "分享失败 原因" + ((Throwable) msg.obj).getMessage());
                break;
            case 3:
                ToastUtil.showToast(this, " 已取消分享");
                break;
            case 4:
                ToastUtil.showToast(this, getString(R.string.no_wechat));
                break;
            default:
                break;
        }
        // Returning false reports the message as unhandled to the Handler.
        return false;
    }

    /**
     * Looks up header, footer and bottom-bar views, sets the list's initial state, then shows the
     * detail tab and any cached copy.
     */
    private void initViews() {
        hideTitleBar();
        contentListView = (ListView) findViewById(R.id.content_lv);
        headerView = inflater.inflate(R.layout.item_shop_detail_layout_header, null);
        footerView = inflater.inflate(R.layout.item_shop_detail_layout_footer, null);
        videoView = (LcJzvd) headerView.findViewById(R.id.jz_video_view);
        // Leaving the player hides it, releases all players and restores the gallery and the cart
        // bar that were hidden when playback began.
        videoView.setILcJzvd(new LcJzvd.VideoEventListener() {
            @Override
            public void onQuit() {
                cartRl.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                Jzvd.releaseAllVideos();
                gallery.setVisibility(View.VISIBLE);
            }
        });
        videoView.setVisibility(View.GONE);
        // The player is sized screenWidth by screenWidth, the same square used for gallery items,
        // so switching between them keeps the header height.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));
        paddingTopForListView = headerView.findViewById(R.id.padding_top_for_listview);
        paddingTopForListView.setVisibility(View.GONE);

        // Header and footer are added before setAdapter, which older ListView versions require.
        contentListView.addHeaderView(headerView);
        contentListView.addFooterView(footerView);
        goodsAdapter = new ShopGoodDetailAdapter(this);

        // Its type marks it for the adapter as a placeholder rather than real detail content; it
        // is added now so the list has one row before any data arrives.
        placeholderGoodsInfo = new GoodsInfo();
        placeholderGoodsInfo.setType(100);
        goodsAdapter.addItem(placeholderGoodsInfo);
        contentListView.setAdapter(goodsAdapter);

        likedCountView = (TextView) headerView.findViewById(R.id.item_detail_likedCount);
        priceTv = (TextView) headerView.findViewById(R.id.item_detail_price);
        originPriceTv = (TextView) headerView.findViewById(R.id.item_detail_origin_price);
        // The original price is struck through and stays hidden until bindGood finds a discount
        // price.
        originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceTv.setVisibility(View.GONE);

        shippingStrTv = (TextView) headerView.findViewById(R.id.shipping_str);
        shippingStrIv = (ImageView) headerView.findViewById(R.id.shipping_str_iv);
        overseasStrTv = (TextView) headerView.findViewById(R.id.overseas_str);
        overseasStrIv = (ImageView) headerView.findViewById(R.id.overseas_str_iv);
        loveIv = (ImageView) headerView.findViewById(R.id.item_detail_love);
        gallery = (MyGallery) headerView.findViewById(R.id.item_detail_gallery);
        goodsNameTv = (TextView) headerView.findViewById(R.id.item_detail_goodsName);
        labelListLl = (LinearLayout) headerView.findViewById(R.id.item_label_list_ll);
        brandNameTv = (TextView) headerView.findViewById(R.id.item_detail_brand_name);
        brandImageIv = (ImageView) headerView.findViewById(R.id.item_detail_brand_image);
        promotionNoteTv = (TextView) headerView.findViewById(R.id.item_promotionnote);
        sellingPointTv = (TextView) headerView.findViewById(R.id.selling_point_tv);
        promotionRl = headerView.findViewById(R.id.promotion_rl);
        promotionEndTv = (TextView) headerView.findViewById(R.id.promotion_end_tv);
        redEnvelopeLl = (LinearLayout) headerView.findViewById(R.id.red_envelope_ll);
        redEnvelopeHs = (HorizontalScrollView) headerView.findViewById(R.id.red_envelope_hs);
        noticeRl = headerView.findViewById(R.id.notice_rl);
        noticeCloseIv = (ImageView) headerView.findViewById(R.id.notice_close_iv);
        noticeContentTv = (TextView) headerView.findViewById(R.id.notice_content_tv);

        intoCartView = findViewById(R.id.into_cart);
        buyDirectlyView = findViewById(R.id.buy_directly);
        customServiceFl = findViewById(R.id.custom_service_fl);
        pageIndicator = (PageIndicator) headerView.findViewById(R.id.page_indicator);
        brandRl = headerView.findViewById(R.id.brand_rl);
        shareIv = (ImageView) findViewById(R.id.share_iv);
        shareTv = (TextView) findViewById(R.id.share_tv);
        sizeChooseRl = headerView.findViewById(R.id.size_choose_rl);
        goodDetailChooseTv = (TextView) headerView.findViewById(R.id.good_detail_choose_tv);
        shoppingNoteChooseTv = (TextView) headerView.findViewById(R.id.shopping_note_choose_tv);
        goodDetailLl = footerView.findViewById(R.id.good_detail_ll);
        shopNoteLl = footerView.findViewById(R.id.shop_note_ll);
        afterSaleTv = (TextView) footerView.findViewById(R.id.after_sale_tv);
        leftBackIv = (ImageView) findViewById(R.id.left_back_iv);
        leftBackIv.setOnClickListener(this);
        cartRl = findViewById(R.id.cart_rl);
        cartCountTv = (TextView) findViewById(R.id.cart_count_tv);
        promotionImg = (ImageView) headerView.findViewById(R.id.promotion_img);
        promotionImgTop = (ImageView) headerView.findViewById(R.id.promotion_img_top);
        evaluateLl = headerView.findViewById(R.id.evaluate_ll);
        evaluateTitleTv = (TextView) headerView.findViewById(R.id.evaluate_title_tv);
        evaluateAvatarIv = (CustomImageView) headerView.findViewById(R.id.evaluate_avatar_iv);
        evaluateNameTv = (TextView) headerView.findViewById(R.id.evaluate_name_tv);

        // 标签
        for (int i = 0; i < tagViews.length; i++) {
            tagViews[i] = (TextView) headerView.findViewById(tagIds[i]);
        }
        // 星星
        for (int i = 0; i < starViews.length; i++) {
            starViews[i] = (ImageView) headerView.findViewById(starIds[i]);
        }

        guessLikeLl = footerView.findViewById(R.id.guess_like_ll);
        // Stays hidden until bindGuessLike receives at least one item.
        guessLikeLl.setVisibility(View.GONE);
        likeGoodLl1 = (LinearLayout) footerView.findViewById(R.id.like_good_ll_1);
        likeGoodLl2 = (LinearLayout) footerView.findViewById(R.id.like_good_ll_2);

        secondPriceLl = findViewById(R.id.second_price_ll);
        remainHourTv = (TextView) findViewById(R.id.remain_hour_tv);
        remainMinuteTv = (TextView) findViewById(R.id.remain_minute_tv);
        remainSecondTv = (TextView) findViewById(R.id.remain_second_tv);
        secondTipTv = (TextView) findViewById(R.id.second_tip_tv);
        shipLl = headerView.findViewById(R.id.ship_ll2);

        // switchTab runs before loadLocalGood so the detail tab is marked active; bindGood then
        // checks goodDetailLl's visibility to decide which rows to show.
        switchTab(0);
        loadLocalGood();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the switch then handles this screen's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.after_sale_tv:
                startActivity(new Intent(this, NoticeAfterSaleActivity.class));
                break;
            case R.id.buy_directly:
                // Buying needs a logged-in user with a bound mobile number; otherwise login or
                // mobile binding opens instead and no SKU screen appears.
                if (!LCApplication.isLoggedIn()) {
                    AppUtils.openLogin(this);
                    return;
                }

                if (TextUtils.isEmpty(LCApplication.getCurrentUser().getMobile())) {
                    startActivity(new Intent(this, BindMobileActivity.class));
                    return;
                }

                // The last argument is 2 here, 1 for into_cart and 0 for size_choose_rl, and the
                // current selectedSku is passed along.
                startActivity(SkuActivity.createIntent(this, good, selectedSku, 2));
                overridePendingTransition(R.anim.slide_in_bottom, 0);
                break;
            case R.id.brand_rl:
                // Does nothing when the good has no parsed brand item, which is the case for the
                // stub and for a cached copy with no brand info.
                if (good.getBrandItem() != null) {
                    Intent intent = new Intent(this, BrandGoodsActivity.class);
                    intent.putExtra("brand_info", good.getBrandItem());
                    startActivity(intent);
                }
                break;
            case R.id.cart_rl:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.custom_service_fl:
                if (!LCApplication.isLoggedIn()) {
                    AppUtils.openLogin(asActivity());
                    return;
                }

                // A fresh popup is built on each tap and kept in customerServicePopup so the
                // listener can dismiss it.
                customerServicePopup = new CustomerServiceSelectPopupWindow(asActivity(), customerServiceListener);
                customerServicePopup.showAtLocation(asActivity().getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.good_detail_choose_tv:
                switchTab(0);
                break;
            case R.id.into_cart:
                // Unlike buy_directly and size_choose_rl, adding to the cart checks neither login
                // nor a bound mobile.
                startActivity(SkuActivity.createIntent(this, good, selectedSku, 1));
                overridePendingTransition(R.anim.slide_in_bottom, 0);
                break;
            case R.id.item_detail_love:
                if (!LCApplication.isLoggedIn()) {
                    AppUtils.openLogin(this);
                    return;
                } else {
                    // The like state is read as the string "1"; the confirmation icon toast
                    // appears only when liking, not when unliking.
                    boolean isLiked = good.getLiked().equals("1");
                    if (!isLiked) {
                        showIconToast(this, R.drawable.ic_dialog_liked, 0);
                    }
                    // toggleLike receives the state before the tap, and setLikeState adjusts the
                    // icon and the displayed count by one.
                    AppUtils.toggleLike(this, isLiked, good.getGoodsId());
                    setLikeState(!isLiked, true);
                    // The model flag is flipped last, so the steps above still see the old value.
                    good.setLiked(good.getLiked().equals("1") ? "0" : "1");
                }
                break;
            case R.id.size_choose_rl:
                if (!LCApplication.isLoggedIn()) {
                    AppUtils.openLogin(this);
                    return;
                }

                if (TextUtils.isEmpty(LCApplication.getCurrentUser().getMobile())) {
                    startActivity(new Intent(this, BindMobileActivity.class));
                    return;
                }

                startActivity(SkuActivity.createIntent(this, good, selectedSku, 0));
                overridePendingTransition(R.anim.slide_in_bottom, 0);
                break;
            case R.id.share_iv:
            case R.id.share_tv:
                // A new share popup is built on each tap; shareListener dismisses it through this
                // field.
                shareDialog = new ShareSelectPopupWindow(this, shareListener);
                shareDialog.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.shopping_note_choose_tv:
                switchTab(1);
                break;
        }
    }

    /**
     * 登录环信并打开在线客服会话
     */
    private void openCustomerService() {
        // Fetches chat credentials, signs in to the chat client if needed and opens the
        // customer-service conversation; a failed request shows a toast.
        NetWebManager.getInstance().request("user/huanxin", null, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    String result = JSON.parseObject(response.body, CommonResponse.class).getItems();
                    // The "huanxin" value from the items JSON serves as both the chat user name
                    // and the password.
                    String mobile = JSON.parseObject(result).getString("huanxin");

                    // With an earlier chat session still valid, conversations are loaded off the
                    // main thread and the chat screen is started from that thread.
                    if (EMClient.getInstance().isLoggedInBefore()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(asActivity(), HuanxinChatActivity.class);
                                intent.putExtra("userId", "cs_agent");
                                ShopNewGoodDetailActivity.this.startActivity(intent);
                            }
                        }).start();
                    } else {
                        try {
                            // Without a session, login runs first and only onSuccess loads
                            // conversations and opens the chat; exceptions thrown by the call are
                            // logged.
                            EMClient.getInstance().login(mobile, mobile, new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                    Intent intent = new Intent(asActivity(), HuanxinChatActivity.class);
                                    intent.putExtra("userId", "cs_agent");
                                    startActivity(intent);
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, String message) {

                                }
                            });
                        } catch (Exception e) {
                            LogUtil.logError("ShopNewGoodDetailActivity", e.getMessage(), e);
                        }
                    }
                } else {
                    ToastUtil.showToast(asActivity(), R.string.customer_server_init_failed);
                }
            }
        });
    }


    /**
     * Replaces the gallery images and resets the page indicator to the first page; a null list
     * leaves everything unchanged.
     */
    public void bindImages(List<String> urls) {
        if (urls == null) {
            return;
        }

        if (galleryAdapter == null) {
            // Each item is a screenWidth square; getCount equals the URL count, so every URL is
            // one page.
            galleryAdapter = new BaseAdapter() {
                private Gallery.LayoutParams itemLayoutParams
                        = new Gallery.LayoutParams(screenWidth, screenWidth);

                // Reuses convertView as a CustomImageView when given one, otherwise builds a new
                // fit-centred image view; the default goods image shows until the URL loads.
                public View loadImage(int position, String url, View view) {
                    CustomImageView iv;
                    if (view == null) {
                        iv = new CustomImageView(ShopNewGoodDetailActivity.this);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iv.setLayoutParams(itemLayoutParams);
                    } else {
                        iv = (CustomImageView) view;
                    }
                    iv.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(url);
                    return iv;
                }

                @Override
                public int getCount() {
                    return imageUrls.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Since getCount equals imageUrls.size(), position % size equals position, and
                    // the modulo only keeps the index in range; an empty list returns no view.
                    if (imageUrls.size() > 0) {
                        View child = null;
                        int size = imageUrls.size();
                        // When the good has a video, the first page becomes a video cover instead
                        // of the first image.
                        if ((position % size == 0)) {
                            if (!TextUtils.isEmpty(good.getGoodsVideo())) {
                                child = createVideoCover();
                                return child;
                            }
                        }
                        int index = position % size;
                        return loadImage(index, imageUrls.get(index), convertView);
                    }
                    return null;
                }

                /**
                 * 首图位置显示视频封面，点击后播放商品视频
                 */
                private View createVideoCover() {
                    ConstraintLayout item = (ConstraintLayout) inflater.inflate(R.layout.item_video_cover, null);
                    item.setLayoutParams(itemLayoutParams);
                    CustomImageView videoCoverIv = (CustomImageView) item.findViewById(R.id.video_cover_iv);

                    // The cover image is the first gallery URL, the same one that page would
                    // otherwise show.
                    videoCoverIv.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(imageUrls.get(0));
                    RelativeLayout videoPlayRl = (RelativeLayout) item.findViewById(R.id.start_videoplay_rl);
                    videoPlayRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoView.setVisibility(View.VISIBLE);
                            gallery.setVisibility(View.GONE);

                            // The player is prepared and shown over the gallery's place even if
                            // the Wi-Fi dialog is shown instead of starting playback.
                            videoView.setUp(good.getGoodsVideo(), "", 0);
                            // 根据网络状态决定直接播放还是先弹出提示
                            if (!cn.jzvd.JZUtils.isWifiConnected(LCApplication.getAppContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                                // The cart bar stays visible in this branch; it is hidden only
                                // when playback actually starts.
                                videoView.showWifiDialog();
                            } else {
                                videoView.startVideo();
                                cartRl.setVisibility(View.GONE);
                            }
                        }
                    });
                    TextView videoTimeTv = (TextView) item.findViewById(R.id.video_time_tv);

                    // Splits the video time into minutes and seconds with ' and " marks; an
                    // integer value of 125 becomes 2'5".
                    String s = good.getVideoTime() / 60 + "\'" + good.getVideoTime() % 60 + "\"";
                    videoTimeTv.setText(s);
                    return item;
                }
            };

            gallery.setAdapter(galleryAdapter);
        }

        // The list is refilled in place because the adapter reads imageUrls directly.
        imageUrls.clear();
        imageUrls.addAll(urls);
        galleryAdapter.notifyDataSetChanged();
        gallery.setFadingEdgeLength(0);
        // Jumps back to the first page so that a rebind with different images starts at page 0.
        gallery.setSelection(0);
        // The listeners are set again on every call; each new one replaces the previous.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pageIndicator.setCurrentPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The browser receives the tapped index and the whole URL list, so it opens on the
                // same image.
                startActivity(ImageBrowserActivity.createIntent(ShopNewGoodDetailActivity.this,
                        position, imageUrls));
            }
        });

        // The indicator counts the given URLs, which is also the gallery page count.
        pageIndicator.setPageCount(urls.size());
        pageIndicator.setCurrentPage(0);
    }

    /**
     * 加载本地商品
     */
    private void loadLocalGood() {
        // Looks up the cached row by the stub's goods id; nothing is bound when no copy has been
        // stored yet.
        Good lastGood = LCDBManager.getInstance().getGood(good.getGoodsId());
        if (lastGood != null) {
            // Only the brand JSON is parsed into an object here; loadGoodDetail additionally
            // parses the evaluation JSON.
            lastGood.setBrandItem(JSON.parseObject(lastGood.getBrandInfo(), BrandItem.class));
            bindGood(lastGood);
            // bindGood has already set this field, so this repeats it.
            good = lastGood;
        }
    }

    /**
     * 0 selects the detail tab and anything else the shopping-note tab; both restyle the two tab
     * buttons and swap the footer sections.
     */
    private void switchTab(int type) {
        if (type == 0) {
            goodDetailChooseTv.setTextColor(0xffffffff);
            goodDetailChooseTv.setBackgroundColor(0xff000000);
            shoppingNoteChooseTv.setTextColor(0xff000000);
            shoppingNoteChooseTv.setBackgroundResource(R.drawable.bg_white_blackboarder);
            goodDetailLl.setVisibility(View.VISIBLE);
            shopNoteLl.setVisibility(View.GONE);


            // With no detail items, the list shows only the placeholder row and the header's top
            // padding is hidden.
            if (good.getGoodsInfos() == null || good.getGoodsInfos().size() == 0) {
                goodsAdapter.clearItems();
                goodsAdapter.addItem(placeholderGoodsInfo);
                goodsAdapter.notifyDataSetChanged();
                paddingTopForListView.setVisibility(View.GONE);
            } else {
                // 连续的两张图片之间不留空隙：后面紧跟图片的图片不需要底部间距
                goodsAdapter.clearItems();

                // An item of type 1 followed by another type 1 loses its bottom padding; for types
                // [1,1,2,1] only index 0 is changed.
                for (int i = 0; i < good.getGoodsInfos().size(); i++) {
                    GoodsInfo goodsInfo = good.getGoodsInfos().get(i);
                    if (goodsInfo.getType() == 1 && i+1 < good.getGoodsInfos().size()
                            && good.getGoodsInfos().get(i+1).getType() == 1) {
                        goodsInfo.setNeedPaddingBottom(false);
                    }
                }
                goodsAdapter.addItems(good.getGoodsInfos());
                goodsAdapter.notifyDataSetChanged();
                // The header's top padding is shown only when real detail rows follow it.
                paddingTopForListView.setVisibility(View.VISIBLE);
            }
        } else {
            goodDetailChooseTv.setTextColor(0xff000000);
            goodDetailChooseTv.setBackgroundResource(R.drawable.bg_white_blackboarder);
            shoppingNoteChooseTv.setTextColor(0xffffffff);
            shoppingNoteChooseTv.setBackgroundColor(0xff000000);
            goodDetailLl.setVisibility(View.GONE);
            shopNoteLl.setVisibility(View.VISIBLE);
            // The note tab always shows only the placeholder row, whatever the good holds.
            goodsAdapter.clearItems();
            goodsAdapter.addItem(placeholderGoodsInfo);
            goodsAdapter.notifyDataSetChanged();
            paddingTopForListView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the horizontal coupon strip from good.getRedEnvelopes(); with none, the whole
     * scroller is hidden.
     */
    private void bindRedEnvelopes(final Good good) {
        if (good.getRedEnvelopes() != null && good.getRedEnvelopes().size() > 0) {
            redEnvelopeHs.setVisibility(View.VISIBLE);
            // Old cards are removed first so that a rebind after claiming a coupon does not
            // duplicate them.
            redEnvelopeLl.removeAllViews();
            for (int i = 0; i < good.getRedEnvelopes().size(); i++) {
                View lv = inflater.inflate(
                        R.layout.item_redenvelope_good_detail, null);
                final RedEnvelope redEnvelope = good.getRedEnvelopes().get(i);
                ((TextView) lv.findViewById(R.id.money_tv)).setText(redEnvelope
                        .getRedEnvelopeMoney());
                TextView getOrGoodsTv = (TextView) lv
                        .findViewById(R.id.get_or_goods_tv);
                View redCardRl=lv.findViewById(R.id.red_card_rl);
                // An unclaimed coupon (isGet 0) gets a white claim button and a red card
                // background.
                if (redEnvelope.getIsGet() == 0) {
                    getOrGoodsTv.setVisibility(View.VISIBLE);
                    getOrGoodsTv
                            .setBackgroundResource(R.drawable.bg_get_red_btn);
                    getOrGoodsTv.setText("立即领取");

                    getOrGoodsTv.setTextColor(0xffffffff);
                    // The coupon is stored on the button so the listener reads the coupon of that
                    // card.
                    getOrGoodsTv.setTag(redEnvelope);
                    getOrGoodsTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Claiming needs login; guests are sent to the login screen and
                            // nothing is requested.
                            if (!LCApplication.isLoggedIn()) {
                                AppUtils.openLogin(ShopNewGoodDetailActivity.this);
                            } else {
                                final RedEnvelope tag = (RedEnvelope) v.getTag();
                                TreeMap<String, String> paramsMap = new TreeMap<>();

                                paramsMap
                                        .put("redenvelope_id", String.valueOf(tag.getRedEnvelopeId()));
                                NetWebManager.getInstance().request("user/userGetRedEnvelopes", paramsMap, false, new NetWebManager.ResponseCallback() {
                                    @Override
                                    public void onResponse(ApiResponse response) {
                                        if(response.isSuccess()){
                                            // On success the same coupon object is marked claimed
                                            // and the strip is rebuilt from the good captured by
                                            // this method, so the card switches to its claimed
                                            // look.
                                            tag.setIsGet(1);
                                            bindRedEnvelopes(good);
                                        }else {
                                            ToastUtil.showToast(ShopNewGoodDetailActivity.this, response.error.message);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    redCardRl
                            .setBackgroundResource(R.drawable.bg_red_card_good_detail);
                } else {
                    // A claimed coupon with useType 2 offers a button that lists the goods it can
                    // be used on; other claimed coupons show no button.
                    if (redEnvelope.getUseType() == 2) {
                        getOrGoodsTv.setVisibility(View.VISIBLE);
                        getOrGoodsTv
                                .setBackgroundResource(R.drawable.bg_red_show_goods_btn);
                        getOrGoodsTv.setText("可用商品");
                        getOrGoodsTv.setTextColor(0xffc86868);
                        getOrGoodsTv.setTag(redEnvelope);
                        getOrGoodsTv
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final RedEnvelope tag = (RedEnvelope) v
                                                .getTag();
                                       AppUtils.startRedAvailableShopGood(ShopNewGoodDetailActivity.this,String.valueOf(tag.getRedEnvelopeId()) );
                                    }
                                });
                    } else {
                        // INVISIBLE rather than GONE keeps the button's space, so cards keep the
                        // same layout.
                        getOrGoodsTv.setVisibility(View.INVISIBLE);
                    }
                    redCardRl
                            .setBackgroundResource(R.drawable.bg_redenvelope_good_item);
                }
                ((TextView) lv.findViewById(R.id.re_use_con_tv))
                        .setText(redEnvelope.getAccessQuotas());
                ((TextView) lv.findViewById(R.id.use_note_tv))
                        .setText(redEnvelope.getUseNote());
                // Only the text before the first space of the end time is shown after the label;
                // an empty end time leaves the view's layout text.
                if (!TextUtils.isEmpty(redEnvelope.getUseEndTime())) {
                    ((TextView) lv.findViewById(R.id.end_time_tv))
                            .setText("截止日期："
                                    + redEnvelope.getUseEndTime().split(" ")[0]);
                }
                redEnvelopeLl.addView(lv);
            }
        } else {
            redEnvelopeHs.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every header and footer part from the given good and makes it the current good; the
     * flash-sale state is refreshed last.
     */
    private void bindGood(final Good good) {
        // Without a gallery list, the single main goods image becomes a one-page gallery.
        if (good.getImagesItem() != null && good.getImagesItem().size() > 0) {
            bindImages(good.getImagesItem());
        } else {
            List<String> list = new ArrayList<>();
            list.add(good.getGoodsImage());
            bindImages(list);
        }
        likedCountView.setText(good.getLikeCount());
        // This price may be replaced below once a discount price is checked.
        priceTv.setText("￥" + good.getPrice());
        // The name is parsed as HTML, so markup in it is rendered rather than shown as text.
        goodsNameTv.setText(Html.fromHtml(good.getGoodsName()));

        // With an empty shipping note, both the icon and the text are hidden.
        if (TextUtils.isEmpty(good.getShippingStr())) {
            shippingStrIv.setVisibility(View.GONE);
            shippingStrTv.setVisibility(View.GONE);
            shippingStrTv.setText(good.getShippingStr());
        } else {
            shippingStrIv.setVisibility(View.VISIBLE);
            shippingStrTv.setVisibility(View.VISIBLE);
            shippingStrTv.setText(good.getShippingStr());
        }

        // A flag of 0 hides the overseas icon and text; any other value shows them.
        if (good.getIsOverSearsGoods() == 0) {
            overseasStrTv.setVisibility(View.GONE);
            overseasStrIv.setVisibility(View.GONE);
        } else {
            overseasStrTv.setVisibility(View.VISIBLE);
            overseasStrIv.setVisibility(View.VISIBLE);
        }

        // Without a brand item, the brand name and logo keep whatever an earlier bind set.
        if (good.getBrandItem() != null) {
            brandNameTv.setText(good.getBrandItem().getBrandName());
            ImageLoader.getInstance().displayImage(good.getBrandItem().getBrandLogo(), brandImageIv,
                    LCApplication.getDefaultImageOptions());
        }

        // An empty promotion note hides both the promotion row and the top image; otherwise both
        // show the promotion image URL.
        if (TextUtils.isEmpty(good.getPromotionNote())) {
            promotionRl.setVisibility(View.GONE);
            promotionImgTop.setVisibility(View.GONE);
        } else {
            promotionRl.setVisibility(View.VISIBLE);
            promotionNoteTv.setText(good.getPromotionNote());
            ImageLoader.getInstance().displayImage(good.getPromotionImgurl(), promotionImg,
                    LCApplication.getDefaultImageOptions());

            promotionImgTop.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(good.getPromotionImgurl(), promotionImgTop,
                    LCApplication.getDefaultImageOptions());

            // The end time text is shown as given, followed by the word for "ends".
            promotionEndTv.setText(good.getPromotionEndTime() + "结束");
            promotionRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap opens the promotion list by the id of the good captured when this
                    // bind ran.
                    AppUtils.startShopNewList(ShopNewGoodDetailActivity.this, good.getPromotionListId());
                }
            });
        }

        bindRedEnvelopes(good);

        if (TextUtils.isEmpty(good.getSellingPoints())) {
            sellingPointTv.setVisibility(View.GONE);
        } else {
            sellingPointTv.setVisibility(View.VISIBLE);
            sellingPointTv.setText(good.getSellingPoints());
        }

        // The notice shows only when an inform object with non-empty content exists; closing it
        // only hides it until the next bind.
        if (good.getInform() != null && !TextUtils.isEmpty(good.getInform().getContent())) {
            noticeRl.setVisibility(View.VISIBLE);
            noticeContentTv.setText(good.getInform().getContent());
            // Selecting the TextView lets it scroll when its layout uses marquee ellipsizing.
            noticeContentTv.setSelected(true);
            noticeCloseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeRl.setVisibility(View.GONE);
                }
            });
        } else {
            noticeRl.setVisibility(View.GONE);
        }

        // The like icon is set without changing the count; setLikeState reads the member good,
        // which is assigned on the next line.
        setLikeState(good.getLiked().equals("1"));

        // From here on the member field holds the newly bound copy, so the page code and the
        // countdown use it.
        this.good = good;
        if (TextUtils.isEmpty(this.good.getPageCode()) && !TextUtils.isEmpty(pageCode)) {
            this.good.setPageCode(pageCode);
        }

        // With a discount price, both prices show; discount "79" and price "99" give "￥79" and a
        // struck "￥99".
        if (TextUtils.isEmpty(this.good.getDiscountPrice())) {
            priceTv.setText("￥" + this.good.getPrice());
            originPriceTv.setVisibility(View.GONE);
        } else {
            priceTv.setText("￥" + this.good.getDiscountPrice());
            originPriceTv.setVisibility(View.VISIBLE);
            originPriceTv.setText("￥" + this.good.getPrice());
        }

        // The first SKU is taken, then replaced by the first one marked default: [A(0), B(1),
        // C(1)] selects B; an empty list keeps the previous selection.
        if (good.getSkuInvList() != null) {
            for (int i = 0; i < good.getSkuInvList().size(); i++) {
                SkuInv sku = good.getSkuInvList().get(i);

                if (i == 0) {
                    selectedSku = sku;
                }

                if (sku.getIsDefault() == 1) {
                    selectedSku = sku;
                    break;
                }
            }
        }

        // Uses the same row logic as switchTab, with the current tab read from goodDetailLl's
        // visibility.
        if (goodDetailLl.getVisibility() == View.VISIBLE) {
            if (good.getGoodsInfos() == null || good.getGoodsInfos().size() == 0) {
                goodsAdapter.clearItems();
                goodsAdapter.addItem(placeholderGoodsInfo);
                goodsAdapter.notifyDataSetChanged();
                paddingTopForListView.setVisibility(View.GONE);
            } else {
                // 连续的两张图片之间不留空隙：后面紧跟图片的图片不需要底部间距
                goodsAdapter.clearItems();

                for (int i = 0; i < good.getGoodsInfos().size(); i++) {
                    GoodsInfo goodsInfo = good.getGoodsInfos().get(i);
                    if (goodsInfo.getType() == 1 && i+1 < good.getGoodsInfos().size()
                            && good.getGoodsInfos().get(i+1).getType() == 1) {
                        goodsInfo.setNeedPaddingBottom(false);
                    }
                }
                goodsAdapter.addItems(good.getGoodsInfos());
                goodsAdapter.notifyDataSetChanged();
                paddingTopForListView.setVisibility(View.VISIBLE);
            }
        } else {
            goodsAdapter.clearItems();
            goodsAdapter.addItem(placeholderGoodsInfo);
            goodsAdapter.notifyDataSetChanged();
            paddingTopForListView.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so labels show when the label list is non-empty or
        // getIsMyself() is not 0.
        if (good.getPromotionLabelList() != null && good.getPromotionLabelList().size() != 0
                || good.getIsMyself() != 0) {
            labelListLl.setVisibility(View.VISIBLE);
            labelListLl.removeAllViews();

            // Every badge is 14dp high with a 7.5dp right margin, so badges sit in one row with
            // even gaps.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14.0f));

            params.setMargins(0, 0, AppUtils.dpToPx(this, 7.5f), 0);

            if (good.getIsMyself() == 1) {
                // Only the value 1 adds the self-sell badge; other nonzero values show the row
                // without it.
                labelListLl.addView(AppUtils.createSelfSellBadge(this), params);
            }

            // Reached also when the list is null but getIsMyself() is nonzero; the loop is then
            // skipped.
            if (good.getPromotionLabelList() != null) {
                for (PromotionLabel promotionLabel : good.getPromotionLabelList()) {
                    labelListLl.addView(AppUtils.createPromotionLabel(this, promotionLabel), params);
                }
            }
        } else {
            // INVISIBLE keeps the row's height, so the layout below does not shift when there are
            // no labels.
            labelListLl.setVisibility(View.INVISIBLE);
        }

        // The ship row shows only when getIsGift() is the string "1".
        if ("1".equals(good.getIsGift())) {
            shipLl.setVisibility(View.VISIBLE);
        } else {
            shipLl.setVisibility(View.GONE);
        }

        // 商品评价
        if (good.getGoodEvaluateModel() == null) {
            evaluateLl.setVisibility(View.GONE);
        } else {
            // Tapping the preview opens the full evaluation list for the id this screen was opened
            // with.
            evaluateLl.setVisibility(View.VISIBLE);
            evaluateLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(EvaluateListActivity.createIntent(ShopNewGoodDetailActivity.this, goodId));
                }
            });
            evaluateTitleTv.setText(getString(R.string.user_evaluate));
            // The reviewer avatar loads its mid-size image, with the default goods image shown
            // until then.
            evaluateAvatarIv.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(good.getGoodEvaluateModel().getHeadImg().getMid());
            evaluateNameTv.setText(good.getGoodEvaluateModel().getUserName());
            // The score is divided by 20 to get a star count, minus one for a zero-based index: 80
            // gives 3, so stars 0 to 3 are black and star 4 is gray.
            int position = Integer.valueOf(good.getGoodEvaluateModel().getGoodsScore()) / 20 - 1;
            for (int i = 0; i < 5; i++) {
                if (i <= position) {
                    starViews[i].setImageResource(R.drawable.ic_star_black_small);
                } else {
                    starViews[i].setImageResource(R.drawable.ic_star_gray_small);
                }
            }
            // Up to six tags are shown in order; slots beyond the tag count are hidden.
            for (int i = 0; i < 6; i++) {
                if (good.getGoodEvaluateModel().getTags().size() > i) {
                    tagViews[i].setVisibility(View.VISIBLE);
                    tagViews[i].setText(good.getGoodEvaluateModel().getTags().get(i));
                } else {
                    tagViews[i].setVisibility(View.GONE);
                }
            }
        }

        // Runs last so it reads the member good assigned above.
        refreshSecondLimit();
    }
    /**
     * Chooses the flash-sale state from the current time and the three parsed timestamps, then
     * shows, starts or stops the countdown to match.
     */
    private void refreshSecondLimit() {
        // 秒杀
        if (good.getSecondInfo() != null && good.getSecondInfo().getIsSecondGoods().equals("1")) {
            // The sale bar is shown first and hidden again in the branches that have no countdown.
            secondPriceLl.setVisibility(View.VISIBLE);

            startTime = AppUtils.parseDateToMillis(good.getSecondInfo().getStartTime());
            endTime = AppUtils.parseDateToMillis(good.getSecondInfo().getEndTime());
            prepareStartTime = AppUtils.parseDateToMillis(good.getSecondInfo().getPrepareStartTime());

            long currentTime = System.currentTimeMillis();
            // Before the preview window opens (prepareStartTime still ahead or equal), nothing is
            // shown and any timer is stopped.
            if (prepareStartTime >= currentTime) {
                // 等待快抢
                secondLimitState = 2;

                secondPriceLl.setVisibility(View.GONE);
                cancelCountDown();
            } else if (startTime >= currentTime && currentTime > prepareStartTime ) {
                // 进入快抢预告环节
                secondLimitState = 3;
                // The tip shows the start time with its seconds removed, followed by the word for
                // "starts", and the timer counts down to startTime.
                secondTipTv.setText(AppUtils.stripSeconds(good.getSecondInfo().getStartTime()) + " 开始");
                startCountDown();
            } else   {
                // Past endTime the bar is hidden; between startTime and endTime the timer counts
                // down to the end.
                if (currentTime > endTime) {
                    // 快抢结束
                    secondLimitState = 2;

                    secondPriceLl.setVisibility(View.GONE);
                    cancelCountDown();
                } else if (currentTime > startTime && currentTime <= endTime) {
                    // 正常快抢
                    secondLimitState = 1;
                   secondTipTv.setText("剩余");
                    startCountDown();
                }
            }
        } else {
            secondPriceLl.setVisibility(View.GONE);
            cancelCountDown();
        }
    }

    /**
     * Builds a timer for the current state only when none exists, so calls made while a timer runs
     * keep that timer.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            if (secondLimitState == 1) {
                // State 1 counts to endTime and state 3 to startTime; state 2 builds nothing, so
                // nothing starts.
                countDownTimer = new SaleCountDownTimer(endTime - System.currentTimeMillis());
            } else if (secondLimitState == 3) {
                countDownTimer = new SaleCountDownTimer(startTime - System.currentTimeMillis());
            }
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    }

    /**
     * The field is cleared after cancelling so startCountDown can build a new timer.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Counts down in one-second ticks, shows hours, minutes and seconds, and at the end moves from
     * the preview state to the sale or closes the bar.
     */
    public class SaleCountDownTimer extends CountDownTimer {

        public SaleCountDownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is split into parts: 3,725,000 ms gives 1 hour, 2 minutes and 5
            // seconds, shown as "01", "02", "05".
            long hour = millisUntilFinished / (60 * 60 * 1000);
            long minut = (millisUntilFinished % (60 * 60 * 1000)) / (60 * 1000);
            long second = (millisUntilFinished % (60 * 1000)) / 1000;
            // 更新显示剩余时间
            remainHourTv.setText(String.format("%02d", hour));
            remainMinuteTv.setText(String.format("%02d", minut));
            remainSecondTv.setText(String.format("%02d", second));
        }


        @Override
        public void onFinish() {
            // When the preview countdown ends, the state becomes the running sale and a new timer
            // counts to endTime.
            if (secondLimitState == 3) {
                cancelCountDown();
                secondLimitState = 1;
                startCountDown();
            } else {
                // When the sale countdown ends, the state becomes 2 and the bar is hidden.
                cancelCountDown();
                secondLimitState = 2;
                secondPriceLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets only the icon; the count on screen is not changed.
     */
    private void setLikeState(boolean liked) {
        setLikeState(liked, false);
    }

    private void setLikeState(boolean liked, boolean shouldChanged) {
        // Does nothing while the current good has no name, as with the stub built in onCreate.
        if (good == null || TextUtils.isEmpty(good.getGoodsName())) {
            return;
        }
        if (liked) {
            loveIv.setImageResource(R.drawable.topic_favour);

            if (shouldChanged) {
                // The displayed count text is parsed and moved by one, so it must hold a plain
                // integer.
                int count = Integer.valueOf(likedCountView.getText().toString());
                likedCountView.setText(count + 1 + "");
            }
        } else {
            loveIv.setImageResource(R.drawable.topic_nofavour);

            if (shouldChanged) {
                int count = Integer.valueOf(likedCountView.getText().toString());
                likedCountView.setText(count - 1 + "");
            }
        }
    }

    /**
     * Requests fresh detail for the current good, sending page_code and active_code only when they
     * are non-empty.
     */
    private void loadGoodDetail() {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("goods_id", good.getGoodsId());
        if (!TextUtils.isEmpty(good.getPageCode())) {
            paramsMap.put("page_code", good.getPageCode());
        }
        if (!TextUtils.isEmpty(NetWebManager.activeCode)) {
            paramsMap.put("active_code", NetWebManager.activeCode);
        }
        NetWebManager.getInstance().request("goods/goodsDetail",paramsMap, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if(response.isSuccess()){
                    CommonResponse response1 = JSON.parseObject(response.body, CommonResponse.class);
                    Good good = JSON.parseObject(response1.getItems(), Good.class);

                    // The page code this screen was opened with overrides the one returned by the
                    // server.
                    if (!TextUtils.isEmpty(pageCode)) {
                        good.setPageCode(pageCode);
                    }
                    // The copy is saved before brand and evaluation are parsed; loadLocalGood
                    // re-parses the brand from the stored brand JSON.
                    LCDBManager.getInstance().saveGood(good);
                    good.setBrandItem(JSON.parseObject(good.getBrandInfo(), BrandItem.class));
                    // An evaluation JSON of exactly "[]" leaves the model unset, so bindGood hides
                    // the review section.
                    if (!good.getGoodsEvaluateJson().equals("[]")) {
                        good.setGoodEvaluateModel(JSON.parseObject(good.getGoodsEvaluateJson(),
                                GoodEvaluateModel.class));
                    }
                    // Listeners are attached here and not in initViews, so most buttons do nothing
                    // until this response arrives.
                    bindClickListeners();
                    bindGood(good);
                    refreshCartCount();
                    loadGuessLike();
                }else if(response.error.code==20010){
                    onBadToken();
                }else {
                    ToastUtil.showToast(ShopNewGoodDetailActivity.this, response.error.message);
                }
            }
        });
    }

    /**
     * Fetches recommended goods for the current id and parses each item's brand JSON before
     * binding; failed responses are ignored.
     */
    private void loadGuessLike(){
        TreeMap<String, String> paramsMap=new TreeMap<>();
        paramsMap.put("goods_id", good.getGoodsId());
        NetWebManager.getInstance().request("goods/guessLike",paramsMap, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if(response.isSuccess()){
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    List<ShopGood> list = JSON.parseArray(commonResponse.getItems(),
                            ShopGood.class);
                    for (ShopGood newGood : list) {
                        newGood.setBrandItem(JSON.parseObject(newGood.getBrandInfo(),
                                BrandItem.class));
                    }

                    bindGuessLike(list);
                }
            }
        });
    }

    /**
     * Lays out up to four recommendations in two rows of two; an empty or null list leaves the
     * section hidden.
     */
    private void bindGuessLike(List<ShopGood> list){
        if (list == null || list.size() == 0) {
            return;
        }
        guessLikeLl.setVisibility(View.VISIBLE);

        int dp3 = AppUtils.dpToPx(this, 3);
        int dp10 = AppUtils.dpToPx(this, 10);
        // Each card is half of the screen width minus 26dp, which covers the margins of a row: 10
        // + 3 on the left card and 3 + 10 on the right.
        int width = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 26)) / 2;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params1.leftMargin = dp10;
        params1.rightMargin = dp3;
        params2.leftMargin = dp3;
        params2.rightMargin = dp10;

        likeGoodLl1.removeAllViews();
        likeGoodLl2.removeAllViews();
        // The second row shows only when a third item exists.
        likeGoodLl2.setVisibility(View.GONE);

        if (list.size() > 0) {
            likeGoodLl1.addView(createGuessLikeItem(list.get(0)), params1);
        }
        if (list.size() > 1) {
            likeGoodLl1.addView(createGuessLikeItem(list.get(1)), params2);
        }
        if (list.size() > 2) {
            likeGoodLl2.setVisibility(View.VISIBLE);
            likeGoodLl2.addView(createGuessLikeItem(list.get(2)), params1);
        }
        if (list.size() > 3) {
            likeGoodLl2.addView(createGuessLikeItem(list.get(3)), params2);
        }
    }

    /**
     * Builds one recommendation card and opens that good's detail screen, tagged with a fixed
     * source label, when the card is tapped.
     */
    public View createGuessLikeItem(final ShopGood good) {
        View item = LayoutInflater.from(this).inflate(R.layout.shop_category_grid_item, null);
        ImageView leftIv = (ImageView) item.findViewById(R.id.left_iv);
        TextView leftGoodNameTv = (TextView) item.findViewById(R.id.left_good_name_tv);
        TextView leftPriceTv = (TextView) item.findViewById(R.id.left_price_tv);
        TextView leftOriginPriceTv = (TextView) item.findViewById(R.id.left_origin_price_tv);
        TextView leftSellPoint = (TextView) item.findViewById(R.id.left_sell_point_tv);
        TextView leftGoodIntroTv = (TextView) item.findViewById(R.id.left_good_intro_tv);

        leftSellPoint.setText(good.getSellingPoints());
        leftGoodIntroTv.setText(good.getGoodsIntro());
        leftGoodNameTv.setText(good.getGoodsName());
        // 如果有优惠信息，就显示优惠价格
        if (TextUtils.isEmpty(good.getDiscountPrice())
                || Double.parseDouble(good.getDiscountPrice()) <= 0) {
            // A discount price that parses to 0 or less, such as "0.00", is treated as no
            // discount.
            leftPriceTv.setText("￥" + good.getPrice());
            leftOriginPriceTv.setVisibility(View.GONE);
        } else {
            leftPriceTv.setText("￥" + good.getDiscountPrice());
            leftOriginPriceTv.setVisibility(View.VISIBLE);
            leftOriginPriceTv.setText("￥" + good.getPrice());
            // The strike-through flag is set on each card's own original-price view.
            leftOriginPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        ImageLoader.getInstance().displayImage(good.getGoodsImage(), leftIv, LCApplication.getDefaultImageOptions());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null page code is sent as an empty string.
                AppUtils.startShopNewGoodDetailWithSource(ShopNewGoodDetailActivity.this, good.getGoodsId(),
                        good.getPageCode() == null ? "" : good.getPageCode(), "猜你喜欢");
            }
        });
        return item;
    }

    /**
     * For a logged-in user the badge comes from the server cart total; for guests it is the sum of
     * amounts in the locally stored cart.
     */
    private void refreshCartCount() {
        int amount = 0;
        if (LCApplication.isLoggedIn()) {
            NetWebManager.getInstance().request("cart/cartTotalNum", null, true, new NetWebManager.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    if(response.isSuccess()){
                        // The response is wrapped by hand so that only its items string is used.
                        CommonResponse response1=new CommonResponse();
                        JSONObject jsonObject=JSON.parseObject(response.body);
                        response1.setHasMore(jsonObject.getBooleanValue("has_more"));
                        response1.setItems(jsonObject.getString("items"));
                        response1.setNumItems(0);

                        String cartNum = JSON.parseObject(response1.getItems()).getString("cartNum");
                        // A missing or zero cartNum hides the badge.
                        if (!TextUtils.isEmpty(cartNum) && Integer.valueOf(cartNum) != 0) {
                            cartCountTv.setVisibility(View.VISIBLE);
                            cartCountTv.setText(cartNum);
                        } else {
                            cartCountTv.setVisibility(View.GONE);
                        }
                    }else if(response.error.code==20010){
                        onBadToken();
                    }else {
                        ToastUtil.showToast(ShopNewGoodDetailActivity.this, response.error.message);
                    }
                }
            });
        } else {
            List<CartGood> cartGoods = AppUtils.loadCartList();
            if(cartGoods.size() > 0) {
                for (CartGood cartGood : cartGoods) {
                    // Guest amounts are parsed as integers: "2" and "3" give 5, which is shown on
                    // the badge.
                    amount += Integer.parseInt(cartGood.getAmount());
                }
            }
            if (amount == 0) {
                cartCountTv.setVisibility(View.GONE);
            } else {
                cartCountTv.setVisibility(View.VISIBLE);
                cartCountTv.setText(String.valueOf(amount));
            }
        }
    }

    /**
     * Attaches this activity as the click listener for every control handled in onClick, except
     * left_back_iv, which initViews has already wired.
     */
    private void bindClickListeners() {
        afterSaleTv.setOnClickListener(this);
        intoCartView.setOnClickListener(this);
        buyDirectlyView.setOnClickListener(this);
        customServiceFl.setOnClickListener(this);
        brandRl.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        sizeChooseRl.setOnClickListener(this);
        goodDetailChooseTv.setOnClickListener(this);
        shoppingNoteChooseTv.setOnClickListener(this);
        loveIv.setOnClickListener(this);
        cartRl.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases any playing video.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity is not finished.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
