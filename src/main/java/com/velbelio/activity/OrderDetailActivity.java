/*
 * Shows one order fetched from the server by its id and lets the user act on it according to its
 * status: pay an unpaid order with WeChat Pay or Alipay, request cancellation, confirm receipt,
 * follow shipping, open evaluation for after-sale goods, contact customer service, and share a
 * promotion built from the order's share fields. onCreate binds the views, reads the intent extras
 * and calls loadOrderDetail, whose response fills the shared order field and drives
 * refreshOrderView; later reloads (after confirming receipt, or on a local broadcast) repeat that
 * path. repay stores payModel, which PayCallback and the pay-done dialog then read, so those run
 * only after a successful repay response.
 */
package com.velbelio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.velbelio.R;
import com.velbelio.alipay.AlipayNewUtil;
import com.velbelio.alipay.CallPayBack;
import com.velbelio.alipay.WxpayNewUtil;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Order;
import com.velbelio.model.OrderGood;
import com.velbelio.model.PayModel;
import com.velbelio.model.SonOrder;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ShareHelper;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.ShareSelectPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

/**
 * Implements Handler.Callback so the handler built in onCreate, which is passed to
 * ShareHelper.shareContent, is bound to handleMessage on the main thread; its onClick override
 * serves every view registered with setOnClickListener(this).
 */
public class OrderDetailActivity extends BaseSlidingActivity implements Handler.Callback {

    /**
     * Read once from the intent in onCreate and sent with every orderinfo, cancel and
     * confirm-receipt request; repay sends the order number instead.
     */
    private String orderId;
    /**
     * Null until the first orderinfo response arrives; onResume checks it before touching the pay
     * rows, and click handlers and share listeners read it, which works because they are attached
     * in refreshOrderView after it is set.
     */
    private Order order;

    private View parentGoodsLayout;
    private View firstGoodRow;
    private ImageView goodImageView;
    private TextView goodNameView;
    private TextView goodSizeView;
    private TextView goodPriceView;
    private TextView goodAmountView;
    private LinearLayout otherGoodsLayout;
    private View goodMoreRow;
    private TextView otherGoodsMoreView;
    private LinearLayout sonGoodsLayout;
    private TextView payButton;

    private View onlineServiceView;
    private View phoneServiceView;

    private View orderNoteRow;
    private TextView noteView;
    private View identifyLayout;
    private TextView idNumberView;

    private TextView addressNameView;
    private TextView addressPhoneView;
    private TextView addressView;
    private TextView orderStateView;
    private TextView trackingNumberView;
    private Button cancelOrderButton;
    private TextView orderIdView;
    private TextView copyOrderIdView;
    private TextView createTimeView;

    private View priceDetailLayout;
    private TextView totalPriceView;
    private TextView promotionFeeView;
    private TextView shippingFeeView;
    private TextView couponBonusView;
    private TextView savingPriceView;
    private TextView packFeeView;
    private TextView payPriceView;

    private View payOutlineRow;
    private View payDetailRow;
    private ImageView payWayArrow;
    private TextView payWayView;
    private View wechatRow;
    private ImageView wechatSelectIcon;
    private View alipayRow;
    private ImageView alipaySelectIcon;

    private CustomDialogFragment callServiceDialog;
    private CustomDialogFragment loadingDialog;

    private LinearLayout.LayoutParams itemLayoutParams;
    private LayoutInflater inflater;

    private Handler handler;

    private BroadcastReceiver orderReceiver;

    /**
     * From the just_pay extra; when the order allows sharing, true opens the share panel at once,
     * false shows only the small send-bonus icon.
     */
    private boolean justPay;

    private View shareDisplayLayout;
    private ImageView shareToWinIcon;
    private ImageView shareCloseIcon;
    private ImageView sendBonusIcon;

    private ShareSelectPopupWindow shareDialog;

    /**
     * Payment channel sent to order/securityrepay, either wxpay or alipay; starts as wxpay, is
     * overwritten from the order in refreshOrderView, forced to alipay when WeChat is not
     * installed, and changed by the two pay-row clicks.
     */
    private String payType = "wxpay";

    /**
     * Set by a successful repay response; PayCallback.success and the pay-done dialog read its
     * order id, order number and fee.
     */
    private PayModel payModel;

    /**
     * Builds the launch intent; the two extra keys must match the ones onCreate reads. The
     * pay-done dialog passes justPay true to reopen the order right after payment.
     */
    public static Intent newIntent(Context context, String orderId, boolean justPay) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("just_pay", justPay);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One layout-params object (full width, wrap height) reused for every son-order block and
        // son-good row added in refreshOrderView.
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        callServiceDialog = CustomDialogFragment.newInstance(10);
        setContentView(R.layout.activity_order_detail);

        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitleRes(R.string.order_detail);
        inflater = LayoutInflater.from(this);
        handler = new Handler(this);

        // bindViews must run after setContentView, since it looks every view up in that layout,
        // and before loadOrderDetail, whose callback writes into those views.
        bindViews();

        orderId = getIntent().getStringExtra("order_id");
        justPay = getIntent().getBooleanExtra("just_pay", false);
        loadOrderDetail();
        floatPending = true;

        // Reloads the order when an after-sale request is committed or a good is evaluated
        // elsewhere, so the statuses and buttons shown here stay current.
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.velbelio.intent.action.aftersale_committed")) {
                    loadOrderDetail();
                } else if (intent.getAction().equals("com.velbelio.intent.action.goodevaluate")) {
                    loadOrderDetail();
                }
            }
        };

        // Registered with the app's local broadcast manager, so only in-process broadcasts arrive;
        // the matching unregister in onDestroy keeps the receiver from outliving the activity.
        IntentFilter intentFilter = new IntentFilter("com.velbelio.intent.action.order_pay_done");
        intentFilter.addAction("com.velbelio.intent.action.aftersale_committed");
        intentFilter.addAction("com.velbelio.intent.action.goodevaluate");
        LCApplication.getLocalBroadcastManager().registerReceiver(orderReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LCApplication.getLocalBroadcastManager().unregisterReceiver(orderReceiver);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Fetches the order by orderId and, on success, replaces the order field and redraws the whole
     * screen through refreshOrderView. Error code 20010 goes to onBadToken; any other error shows
     * the server message and closes the screen, since there is nothing to display.
     */
    private void loadOrderDetail() {
        TreeMap<String, String> orderParams = new TreeMap<String, String>();
        orderParams.put("order_id", orderId);

        NetWebManager.getInstance().request("user/orderinfo", orderParams, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // The response wraps the order in an items string, so it is parsed twice:
                    // first into CommonResponse, then items into Order.
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    order = JSON.parseObject(commonResponse.getItems(), Order.class);
                    refreshOrderView();
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(OrderDetailActivity.this, response.error.message);
                        finish();
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks WeChat on each resume because it may have been installed or removed while this
        // screen was in the background; skipped until the order has loaded, as refreshOrderView
        // does the first check itself. Becoming installed only re-enables the row; payType stays
        // as it was until the user taps it.
        if (order != null) {
            if (WXAPIFactory.createWXAPI(OrderDetailActivity.this, null).isWXAppInstalled()) {
                wechatRow.setAlpha(1f);
                wechatRow.setEnabled(true);
            } else {
                wechatRow.setAlpha(0.5f);
                wechatRow.setEnabled(false);
                payType = "alipay";
                wechatSelectIcon.setImageResource(R.drawable.ic_cart_unselected);
                alipaySelectIcon.setImageResource(R.drawable.ic_cart_selected);
            }
        }
    }

    /**
     * Maps the order's stored pay type to the label shown for paid orders: alipay and wxpay get
     * their own names, any other value gets a generic other-method label.
     */
    private String getPayWayText() {
        String result = "";
        if (order.getPayType().equals("alipay")) {
            result = "支付宝支付";
        } else if (order.getPayType().equals("wxpay")) {
            result = "微信支付";
        } else {
            result = "其他方式支付";
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the cancel-cause picker started from the cancel button in
        // refreshOrderView; a RESULT_OK return is expected to carry the chosen reason as
        // selected_cause.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String selectedCause = data.getStringExtra("selected_cause");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            loadingDialog.show(ft, "custom_loading_fragment");

            TreeMap<String, String> orderParams = new TreeMap<String, String>();
            orderParams.put("order_id", orderId);
            orderParams.put("cancel_cause", selectedCause);
            // Sends the cancellation with the chosen cause while the loading dialog is up; the
            // callback dismisses it first whatever the outcome.
            NetWebManager.getInstance().request("order/cancelOrder", orderParams, false, new NetWebManager.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    loadingDialog.dismiss();
                    if (response.isSuccess()) {
                        // On success only the button changes, to the cancel-requested label,
                        // greyed and disabled, without reloading; a later reload redraws it from
                        // the order's cancel status.
                        cancelOrderButton.setText("已申请取消");
                        cancelOrderButton.setTextColor(0xff8f8f8f);
                        cancelOrderButton.setEnabled(false);
                    } else {
                        if (response.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(OrderDetailActivity.this, response.error.message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws every part of the screen from the order field and reattaches listeners, so it can
     * run again after each reload. It covers the status button, the ID card row, the pay area,
     * address and ids, the price breakdown, the goods list (flat or split by son order) and the
     * share panel.
     */
    private void refreshOrderView() {
        // The status button is shown only for statuses 1, 2 and 3. Status 1 makes it a cancel
        // button, status 2 becomes confirm receipt when isCanReceive is 1, and every other case
        // hides it.
        if (order.getStatus().equals("1") || order.getStatus().equals("2") || order.getStatus().equals("3")) {
            cancelOrderButton.setVisibility(View.VISIBLE);
            if (order.getStatus().equals("1")) {
                // An empty cancel status means no cancellation has been asked yet, so the button
                // is enabled and opens the cause picker with request code 1, handled in
                // onActivityResult.
                if (TextUtils.isEmpty(order.getCancelStatus())) {
                    cancelOrderButton.setEnabled(true);
                    cancelOrderButton.setTextColor(getResources().getColor(R.color.white));
                    cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(OrderCancelActivity.createIntent(OrderDetailActivity.this), 1);
                        }
                    });
                } else {
                    // A cancellation is already on record: 0 shows requested, 1 order closed, 2
                    // rejected, anything else cannot cancel, and the button is greyed and disabled
                    // in each case.
                    if (order.getCancelStatus().equals("0")) {
                        cancelOrderButton.setText("已申请取消");
                    } else if (order.getCancelStatus().equals("1")) {
                        cancelOrderButton.setText("订单关闭");
                    } else if (order.getCancelStatus().equals("2")) {
                        cancelOrderButton.setText("取消驳回");
                    } else {
                        cancelOrderButton.setText("无法取消");
                    }
                    cancelOrderButton.setTextColor(0xff8f8f8f);
                    cancelOrderButton.setEnabled(false);
                }
            } else {
                if (order.getStatus().equals("2")) {
                    // Receipt can be confirmed: the button asks in a confirm dialog, then posts
                    // order/confirmReceipt and reloads the order on success, which redraws the
                    // button for the new status.
                    if (order.getIsCanReceive() == 1) {
                        cancelOrderButton.setEnabled(true);
                        cancelOrderButton.setText("确认收货");
                        cancelOrderButton.setTextColor(getResources().getColor(R.color.white));
                        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(17);
                                customDialogFragment.setOnConfirmListener(new CustomDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        TreeMap<String, String> orderParams = new TreeMap<String, String>();
                                        orderParams.put("order_id", orderId);
                                        NetWebManager.getInstance().request("order/confirmReceipt", orderParams, true, new NetWebManager.ResponseCallback() {
                                            @Override
                                            public void onResponse(ApiResponse response) {
                                                if (response.isSuccess()) {
                                                    loadOrderDetail();
                                                } else {
                                                    ToastUtil.showToast(OrderDetailActivity.this, response.error.message);
                                                }
                                            }
                                        });
                                    }
                                });
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                customDialogFragment.show(ft, "custom_confirm_take_delivery");
                            }
                        });
                    } else {
                        cancelOrderButton.setVisibility(View.GONE);
                    }
                } else {
                    cancelOrderButton.setVisibility(View.GONE);
                }
            }
        } else {
            cancelOrderButton.setVisibility(View.GONE);
        }

        // The ID row appears only when both the ID number and its image are present and neither is
        // the string 0; for example, a filled number with image 0 hides it.
        if (TextUtils.isEmpty(order.getIDNumber()) || ("0").equals(order.getIDNumber()) ||TextUtils.isEmpty(order.getIDNumberImg()) || "0".equals(order.getIDNumberImg())) {
            identifyLayout.setVisibility(View.GONE);
        } else {
            identifyLayout.setVisibility(View.VISIBLE);
            idNumberView.setText("身份证："+order.getIDNumber());
        }

        // Takes the channel the order was placed with as the default selection; status 0 then
        // shows the pay button and both pay rows, any other status shows the service buttons and a
        // read-only pay-way label.
        payType = order.getPayType();
        if (order.getStatus().equals("0")) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setOnClickListener(this);

            onlineServiceView.setVisibility(View.GONE);
            phoneServiceView.setVisibility(View.GONE);

            payWayArrow.setVisibility(View.VISIBLE);
            payWayView.setVisibility(View.GONE);
            payDetailRow.setVisibility(View.VISIBLE);
            payOutlineRow.setVisibility(View.GONE);
            wechatRow.setVisibility(View.VISIBLE);
            alipayRow.setVisibility(View.VISIBLE);
            // Both icons are cleared first, then the one matching payType is ticked; a payType
            // that is neither value leaves both unticked unless the WeChat check below forces
            // alipay.
            wechatSelectIcon.setImageResource(R.drawable.ic_cart_unselected);
            alipaySelectIcon.setImageResource(R.drawable.ic_cart_unselected);

            if (payType.equals("wxpay")) {
                wechatSelectIcon.setImageResource(R.drawable.ic_cart_selected);
            } else if (payType.equals("alipay")) {
                alipaySelectIcon.setImageResource(R.drawable.ic_cart_selected);
            }

            wechatRow.setOnClickListener(this);
            alipayRow.setOnClickListener(this);

            // Without WeChat installed the WeChat row is dimmed to half opacity and disabled, and
            // the selection switches to alipay, overriding the order's own pay type.
            if (WXAPIFactory.createWXAPI(OrderDetailActivity.this, null).isWXAppInstalled()) {
                wechatRow.setAlpha(1f);
                wechatRow.setEnabled(true);
            } else {
                wechatRow.setAlpha(0.5f);
                wechatRow.setEnabled(false);
                payType = "alipay";
                wechatSelectIcon.setImageResource(R.drawable.ic_cart_unselected);
                alipaySelectIcon.setImageResource(R.drawable.ic_cart_selected);
            }
        } else {
            payButton.setVisibility(View.GONE);

            onlineServiceView.setVisibility(View.VISIBLE);
            onlineServiceView.setOnClickListener(this);
            phoneServiceView.setVisibility(View.VISIBLE);
            phoneServiceView.setOnClickListener(this);

            payOutlineRow.setVisibility(View.VISIBLE);
            payDetailRow.setVisibility(View.GONE);
            payWayArrow.setVisibility(View.GONE);
            payWayView.setVisibility(View.VISIBLE);
            payWayView.setText(getPayWayText());
            wechatRow.setVisibility(View.GONE);
            alipayRow.setVisibility(View.GONE);
        }

        addressNameView.setText(order.getConsignee());
        addressPhoneView.setText(order.getMobile());
        addressView.setText(order.getAddress());
        orderIdView.setText(order.getOrderSn());
        // The copy listener reads order at click time, so after a reload it copies the current
        // order number.
        copyOrderIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(order.getOrderSn());
                Toast.makeText(OrderDetailActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
        createTimeView.setText(order.getCreatedOn());

        // Each amount is the server's string with a currency sign; discount and coupon get a minus
        // prefix and packing fee a plus, and no arithmetic is done here.
        priceDetailLayout.setVisibility(View.VISIBLE);
        totalPriceView.setText("￥" + order.getPayFee());
        promotionFeeView.setText("-￥" + order.getDiscount());
        shippingFeeView.setText("￥" + order.getShippingFee());
        couponBonusView.setText("-￥" + order.getCouponRed());
        packFeeView.setText("+￥" + order.getPackFee());
        savingPriceView.setText("￥" + order.getPromotionFee());
        payPriceView.setText("￥" + order.getPrice());

        orderStateView.setVisibility(View.VISIBLE);
        orderStateView.setText(order.getStatusName());

        // Orders without son orders use the flat list: the first good in its own row, and a more
        // row that expands the rest on demand. This branch reads goods.get(0), so such orders need
        // at least one good.
        if (order.getSonGoods() == null || order.getSonGoods().size() == 0) {
            // 显示订单备注
            if (TextUtils.isEmpty(order.getNote())) {
                orderNoteRow.setVisibility(View.GONE);
            } else {
                orderNoteRow.setVisibility(View.VISIBLE);
                noteView.setText(order.getNote());
            }

            parentGoodsLayout.setVisibility(View.VISIBLE);
            sonGoodsLayout.setVisibility(View.GONE);
            trackingNumberView.setText(order.getTrackingNumber());
            firstGoodRow.setOnClickListener(this);
            // The good is stored as the row's tag so onClick can open its detail page from the
            // first_good_rl case.
            firstGoodRow.setTag(order.getGoods().get(0));
            final OrderGood good = order.getGoods().get(0);
            ImageLoader.getInstance().displayImage(good.getImages().getOrig(), goodImageView, LCApplication.getDefaultImageOptions());
            goodNameView.setText(good.getGoodsName());
            goodSizeView.setText(good.getSkuInfo());
            goodAmountView.setText("×" + good.getAmount());
            goodPriceView.setText("￥" + good.getPrice());
            // With n goods the more row reads n-1, e.g. 4 goods show 3 more; the extra rows are
            // built only when showOtherGoods runs.
            if (order.getGoods().size() > 1) {
                goodMoreRow.setVisibility(View.VISIBLE);
                goodMoreRow.setOnClickListener(this);
                otherGoodsMoreView.setText(getString(R.string.display_other_goods, order.getGoods().size() - 1));
                otherGoodsLayout.setVisibility(View.GONE);
            } else {
                goodMoreRow.setVisibility(View.GONE);
                otherGoodsLayout.setVisibility(View.GONE);
            }
        } else {
            parentGoodsLayout.setVisibility(View.GONE);
            sonGoodsLayout.setVisibility(View.VISIBLE);
            // Cleared first so a reload replaces the son-order blocks rather than appending a
            // second copy.
            sonGoodsLayout.removeAllViews();
            for (final SonOrder sonOrder : order.getSonGoods()) {
                // One inflated block per son order holds its note, shipping rows and goods; the
                // note is the parent order's, so every block shows the same text.
                View view = inflater.inflate(R.layout.order_detail_sonorder, null);
                 // 显示订单备注
                View noteRow = view.findViewById(R.id.order_note_rl);
                if (TextUtils.isEmpty(order.getNote())) {
                    noteRow.setVisibility(View.GONE);
                } else {
                    noteRow.setVisibility(View.VISIBLE);
                    TextView notetv = (TextView) view.findViewById(R.id.note_tv);
                    notetv.setText(order.getNote());
                }

                View shipperRow = view.findViewById(R.id.shipper_rl);
                View trackingRow = view.findViewById(R.id.tracking_number_rl);
                TextView trackingNumber = (TextView) view.findViewById(R.id.tracking_number_tv);
                TextView shipper = (TextView) view.findViewById(R.id.shipper_tv);
                ImageView shipperArrow = (ImageView) view.findViewById(R.id.shipper_arrow);
                // Shipping status picks what the two shipping rows show: 1 expired notice, 2 and 6
                // hide both rows, 3 processing, 4 awaiting pickup, 5 latest tracking step with a
                // tappable arrow. Any other value leaves the rows as inflated from the layout.
                if (sonOrder.getOrderShippingStatus() == 1) {// 物流信息已过期
                    shipperRow.setVisibility(View.VISIBLE);
                    trackingRow.setVisibility(View.VISIBLE);
                    trackingNumber.setText(sonOrder.getShipper() + "  " + sonOrder.getTrackingNumber());
                    shipper.setText("物流信息过期，无法查询");
                    shipperArrow.setVisibility(View.GONE);
                    shipperRow.setOnClickListener(null);
                } else if (sonOrder.getOrderShippingStatus() == 2) {
                    shipperRow.setVisibility(View.GONE);
                    trackingRow.setVisibility(View.GONE);
                } else if (sonOrder.getOrderShippingStatus() == 3) {
                    shipperRow.setVisibility(View.VISIBLE);
                    trackingRow.setVisibility(View.VISIBLE);
                    trackingNumber.setText("订单处理中");
                    shipper.setText("");
                    shipperArrow.setVisibility(View.GONE);
                    shipperRow.setOnClickListener(null);
                } else if (sonOrder.getOrderShippingStatus() == 4) {
                    shipperRow.setVisibility(View.VISIBLE);
                    trackingRow.setVisibility(View.VISIBLE);
                    trackingNumber.setText(sonOrder.getShipper() + "  " + sonOrder.getTrackingNumber());
                    shipper.setText("待揽收");
                    shipperArrow.setVisibility(View.GONE);
                    shipperRow.setOnClickListener(null);
                } else if (sonOrder.getOrderShippingStatus() == 5) {
                    shipperRow.setVisibility(View.VISIBLE);
                    trackingRow.setVisibility(View.VISIBLE);
                    trackingNumber.setText(sonOrder.getShipper() + "  " + sonOrder.getTrackingNumber());
                    shipper.setText(sonOrder.getShippingProcess().getItemContext() + "\n"
                            + sonOrder.getShippingProcess().getItemTime());

                    shipperArrow.setVisibility(View.VISIBLE);
                    // Only status 5 makes the shipper row clickable; it opens the tracking page
                    // with the parent orderId.
                    shipperRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(ShipperInfoActivity.createIntent(OrderDetailActivity.this, orderId));
                        }
                    });
                } else if (sonOrder.getOrderShippingStatus() == 6) {
                    shipperRow.setVisibility(View.GONE);
                    trackingRow.setVisibility(View.GONE);
                }

                LinearLayout sonGood = (LinearLayout) view.findViewById(R.id.goods_ll);
                for (final OrderGood good : sonOrder.getGoods()) {
                    // Goods of a son order in status 3 use the after-sale row, which adds an
                    // evaluate button; the continue skips the plain row built below.
                    if (sonOrder.getStatus().equals("3")) {
                        View goodView = inflater.inflate(R.layout.order_detail_sonorder_good_aftersale, null);
                        CustomImageView sonGoodImage = (CustomImageView) goodView.findViewById(R.id.good_iv);
                        sonGoodImage.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(good.getImages().getOrig());
                        ((TextView) goodView.findViewById(R.id.good_name_tv)).setText(good.getGoodsName());
                        ((TextView) goodView.findViewById(R.id.good_size_tv)).setText(good.getSkuInfo());
                        ((TextView) goodView.findViewById(R.id.good_price_tv)).setText("￥" + good.getPrice());
                        ((TextView) goodView.findViewById(R.id.good_count_tv)).setText("×" + good.getAmount());
                        sonGood.addView(goodView, itemLayoutParams);
                        // Rows use this activity as listener and carry their OrderGood as tag;
                        // onClick acts on them only if the row's id matches one of its cases.
                        goodView.setOnClickListener(this);
                        goodView.setTag(good);

                        TextView gotoEvaluate = (TextView) goodView.findViewById(R.id.goto_evaluate_tv);
                        // The evaluate button is shown only when the order flag is 1; evaluate
                        // status 3 labels it as write a review, other values as view review, and
                        // both open EvaluateGoodActivity for that good.
                        if (order.getIsDisplayCommentButton().equals("1")) {
                            gotoEvaluate.setVisibility(View.VISIBLE);
                            if ("3".equals(good.getEvaluateStatus())) {
                                gotoEvaluate.setText(R.string.goto_evaluate);
                            } else {
                                gotoEvaluate.setText(R.string.check_evaluate);
                            }

                            gotoEvaluate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(EvaluateGoodActivity.newIntent(OrderDetailActivity.this, good.getGoodsId(), good.getSkuSn(), good.getRecId(), orderId));
                                }
                            });
                        } else {
                            gotoEvaluate.setVisibility(View.GONE);
                        }
                        continue;
                    }
                    View goodView = inflater.inflate(R.layout.order_detail_sonorder_good, null);
                    CustomImageView sonGoodImage = (CustomImageView) goodView.findViewById(R.id.good_iv);
                    sonGoodImage.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(good.getImages().getOrig());
                    ((TextView) goodView.findViewById(R.id.good_name_tv)).setText(good.getGoodsName());
                    ((TextView) goodView.findViewById(R.id.good_size_tv)).setText(good.getSkuInfo());
                    ((TextView) goodView.findViewById(R.id.good_price_tv)).setText("￥" + good.getPrice());
                    ((TextView) goodView.findViewById(R.id.good_count_tv)).setText("×" + good.getAmount());
                    sonGood.addView(goodView, itemLayoutParams);
                    goodView.setOnClickListener(this);
                    goodView.setTag(good);
                }

                sonGoodsLayout.addView(view, itemLayoutParams);
            }
        }

        // The share panel and its icons get listeners only when redShareIsDisp is 1; otherwise
        // their visibility stays as the layout set it. The close icon and the send-bonus icon
        // toggle between the full panel and the small icon.
        if (!TextUtils.isEmpty(order.getRedShareIsDisp()) && order.getRedShareIsDisp().equals("1")) {
            shareToWinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap and kept in shareDialog, which
                    // shareClickListener dismisses before sharing.
                    shareDialog = new ShareSelectPopupWindow(OrderDetailActivity.this, shareClickListener);
                    shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });


            shareCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDisplayLayout.setVisibility(View.GONE);
                    sendBonusIcon.setVisibility(View.VISIBLE);
                }
            });

            sendBonusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDisplayLayout.setVisibility(View.VISIBLE);
                    sendBonusIcon.setVisibility(View.GONE);
                }
            });

            if (justPay) {
                shareDisplayLayout.setVisibility(View.VISIBLE);
                sendBonusIcon.setVisibility(View.GONE);
            } else {
                sendBonusIcon.setVisibility(View.VISIBLE);
                shareDisplayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives share results through the handler passed to ShareHelper. arg1 picks the toast: 1
     * shared, 2 failed with the reason taken from a Throwable in obj, 3 cancelled, 4 WeChat
     * missing; other values are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.arg1) {
            case 1:
                ToastUtil.showToast(OrderDetailActivity.this, "分享成功");
                break;
            case 2:
                ToastUtil.showToast(OrderDetailActivity.this, "分享失败 原因" + ((Throwable) msg.obj).getMessage());
                break;
            case 3:
                ToastUtil.showToast(OrderDetailActivity.this, " 已取消分享");
                break;
            case 4:
                ToastUtil.showToast(OrderDetailActivity.this, getString(R.string.no_wechat));
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, per Handler.Callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch then handles the ids this screen
        // registered.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.first_good_rl:
                AppUtils.startShopNewGoodDetail(OrderDetailActivity.this, ((OrderGood) v.getTag()).getGoodsId(), null);
                break;
            case R.id.good_rl:
                AppUtils.startShopNewGoodDetail(OrderDetailActivity.this, ((OrderGood) v.getTag()).getGoodsId(), null);
                break;
            case R.id.good_more_rl:
                showOtherGoods();
                break;
            case R.id.online_cs_fl:
                contactOnlineService();
                break;
            case R.id.phone_cs_fl:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                callServiceDialog.show(ft, "custom_callcustomerservice_fragment");
                break;
            case R.id.pay_tv:
                repay();
                break;
            // The pay rows only change payType and the tick icons; nothing is sent until the pay
            // button calls repay. The WeChat row is disabled when WeChat is missing, so its case
            // does not fire then.
            case R.id.wechat_rl:
                payType = "wxpay";
                wechatSelectIcon.setImageResource(R.drawable.ic_cart_selected);
                alipaySelectIcon.setImageResource(R.drawable.ic_cart_unselected);
                break;
            case R.id.alipay_rl:
                payType = "alipay";
                wechatSelectIcon.setImageResource(R.drawable.ic_cart_unselected);
                alipaySelectIcon.setImageResource(R.drawable.ic_cart_selected);
                break;
        }
    }

    /**
     * Fetches this user's chat account id from user/huanxin and opens HuanxinChatActivity with the
     * fixed peer id ocean. If the chat client already has a login it goes straight there;
     * otherwise it logs in first, using the fetched id as both user name and password, and opens
     * the chat only on success.
     */
    private void contactOnlineService() {
        NetWebManager.getInstance().request("user/huanxin", null, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    final String huanxin = JSONObject.parseObject(commonResponse.getItems()).getString("huanxin");
                    if (EMClient.getInstance().isLoggedInBefore()) {
                        // Conversations are loaded on a new thread, and the chat screen is started
                        // from that same thread after loading; an exception from loading is
                        // printed and the chat still opens.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(asActivity(), HuanxinChatActivity.class);
                                intent.putExtra("userId", "ocean");
                                startActivity(intent);
                            }
                        }).start();
                    } else {
                        try {
                            // On login error nothing is shown and the chat does not open;
                            // exceptions thrown by the login call itself are only logged.
                            EMClient.getInstance().login(huanxin, huanxin, new EMCallBack() {//回调
                                @Override
                                public void onSuccess() {
                                    EMClient.getInstance().chatManager().loadAllConversations();

                                    Intent intent = new Intent(asActivity(), HuanxinChatActivity.class);
                                    intent.putExtra("userId", "ocean");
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
                            LogUtil.logError("OrderDetailActivity", e.getMessage(), e);
                        }
                    }
                } else {
                    ToastUtil.showToast(asActivity(), R.string.customer_server_init_failed);
                }
            }
        });
    }

    /**
     * Expands the flat list: hides the more row, so it can be tapped once per refresh, and appends
     * goods 1 to n-1 below the first row. For 4 goods, indexes 1, 2 and 3 become rows.
     */
    private void showOtherGoods() {
        goodMoreRow.setVisibility(View.GONE);
        otherGoodsLayout.setVisibility(View.VISIBLE);

        for (int i = 1; i < order.getGoods().size(); i++) {
            View itemView = inflater.inflate(R.layout.vw_order_good_item, null);
            final OrderGood good = order.getGoods().get(i);
            bindGoodItem(good, itemView);
            otherGoodsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each row opens its own good's detail page through the captured good rather than a
            // tag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startShopNewGoodDetail(OrderDetailActivity.this, good.getGoodsId(), null);
                }
            });
        }
    }

    /**
     * Fills one inflated item view from a good: name, image via ImageLoader, sku text, price and
     * amount with a times sign. The price is set as the raw string, without the currency sign the
     * first row adds.
     */
    private void bindGoodItem(OrderGood good, View goodView) {
        TextView nameTV = (TextView) goodView.findViewById(R.id.good_name_tv);
        nameTV.setText(good.getGoodsName());

        ImageView imageView = (ImageView) goodView.findViewById(R.id.good_image_iv);
        ImageLoader.getInstance().displayImage(good.getImages().getOrig(), imageView, LCApplication.getDefaultImageOptions());
        TextView nameSize = (TextView) goodView.findViewById(R.id.good_name_size);
        nameSize.setText(good.getSkuInfo());
        TextView priceSize = (TextView) goodView.findViewById(R.id.good_price_size);
        priceSize.setText(good.getPrice());
        TextView amount = (TextView) goodView.findViewById(R.id.good_amount_tv);
        amount.setText("×" + good.getAmount());
    }

    /**
     * Looks up every view once after setContentView; the rows and icons found here are what
     * refreshOrderView and onClick later change. It also creates loadingDialog, which repay and
     * onActivityResult show.
     */
    private void bindViews() {
        identifyLayout = findViewById(R.id.identify_ll);
        idNumberView = (TextView) findViewById(R.id.id_tv);

        cancelOrderButton = (Button) findViewById(R.id.cancel_order_btn);

        parentGoodsLayout = findViewById(R.id.parent_goods_ll);
        firstGoodRow = findViewById(R.id.first_good_rl);
        goodImageView = (ImageView) findViewById(R.id.good_image_iv);
        goodNameView = (TextView) findViewById(R.id.good_name_tv);
        goodSizeView = (TextView) findViewById(R.id.good_name_size);
        goodPriceView = (TextView) findViewById(R.id.good_price_size);
        goodAmountView = (TextView) findViewById(R.id.good_amount_tv);
        otherGoodsLayout = (LinearLayout) findViewById(R.id.other_good_ll);

        goodMoreRow = findViewById(R.id.good_more_rl);
        otherGoodsMoreView = (TextView) findViewById(R.id.other_more_good_tv);

        sonGoodsLayout = (LinearLayout) findViewById(R.id.son_goods_ll);
        payButton = (TextView) findViewById(R.id.pay_tv);

        orderNoteRow = findViewById(R.id.order_note_rl);
        noteView = (TextView) findViewById(R.id.note_tv);
        trackingNumberView = (TextView) findViewById(R.id.tracking_number_tv);

        onlineServiceView = findViewById(R.id.online_cs_fl);
        phoneServiceView = findViewById(R.id.phone_cs_fl);

        addressNameView = (TextView) findViewById(R.id.address_username_tv);
        addressPhoneView = (TextView) findViewById(R.id.address_phone_tv);
        addressView = (TextView) findViewById(R.id.address_tv);

        orderStateView = (TextView) findViewById(R.id.order_state_tv);
        orderIdView = (TextView) findViewById(R.id.order_id_tv);
        copyOrderIdView = (TextView) findViewById(R.id.copy_orderid_tv);

        createTimeView = (TextView) findViewById(R.id.createtime_tv);

        priceDetailLayout = findViewById(R.id.price_full_ll);
        totalPriceView = (TextView) findViewById(R.id.total_price_tv);
        promotionFeeView = (TextView) findViewById(R.id.promotion_fee_tv);
        shippingFeeView = (TextView) findViewById(R.id.ship_fee_tv);
        couponBonusView = (TextView) findViewById(R.id.coupon_bonus_tv);
        packFeeView = (TextView) findViewById(R.id.pack_fee_tv);
        savingPriceView = (TextView) findViewById(R.id.saving_price_tv);
        payPriceView = (TextView) findViewById(R.id.pay_price_tv);

        payOutlineRow = findViewById(R.id.pay_outline_rl);
        payWayArrow = (ImageView) findViewById(R.id.pay_way_arrow);
        payWayView = (TextView) findViewById(R.id.pay_way_tv);
        payDetailRow = findViewById(R.id.pay_detail_rl);
        wechatRow = findViewById(R.id.wechat_rl);
        wechatSelectIcon = (ImageView) findViewById(R.id.wechat_select_iv);
        alipayRow = findViewById(R.id.alipay_rl);
        alipaySelectIcon = (ImageView) findViewById(R.id.alipay_select_iv);

        loadingDialog = CustomDialogFragment.newInstance(0);

        shareDisplayLayout = findViewById(R.id.share_display_rl);
        shareToWinIcon = (ImageView) findViewById(R.id.share_to_win_iv);
        shareCloseIcon = (ImageView) findViewById(R.id.share_close_iv);
        sendBonusIcon = (ImageView) findViewById(R.id.send_bonus_iv);
    }

    /**
     * Shared by all buttons of the share popup: records a share analytics event, closes the popup,
     * then shares the order's share banner, rules, title and link to the platform tied to the
     * tapped button. Results come back through handler to handleMessage.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getApplicationContext(), "share");
            shareDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_share_to_sinaweibo:
                    ShareHelper.shareContent(
                            asActivity(),
                            order.getRedShareBanner(),
                            order.getRedShareRules(),
                            order.getRedShareTitle(),
                            SinaWeibo.NAME,
                            handler,
                            order.getRedShareUrl());
                    break;

                case R.id.btn_share_to_weixinfriends:
                    ShareHelper.shareContent(
                            asActivity(),
                            order.getRedShareBanner(),
                            order.getRedShareRules(),
                            order.getRedShareTitle(),
                            Wechat.NAME,
                            handler,
                            order.getRedShareUrl());
                    break;

                case R.id.btn_share_to_weixincircle:
                    ShareHelper.shareContent(
                            asActivity(),
                            order.getRedShareBanner(),
                            order.getRedShareRules(),
                            order.getRedShareTitle(),
                            WechatMoments.NAME,
                            handler,
                            order.getRedShareUrl());
                    break;

                case R.id.btn_share_to_qqweibo:
                    ShareHelper.shareContent(
                            asActivity(),
                            order.getRedShareBanner(),
                            order.getRedShareRules(),
                            order.getRedShareTitle(),
                            QQ.NAME,
                            handler,
                            order.getRedShareUrl());
                    break;
            }
        }
    };

    /**
     * Asks order/securityrepay for fresh payment parameters for this order number and the current
     * payType, then hands the parsed PayModel to the WeChat or Alipay helper with a new
     * PayCallback. An error other than 20010 shows the message and closes the screen.
     */
    private void repay() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(ft, "custom_loading_fragment");

        TreeMap<String, String> payParams = new TreeMap<String, String>();
        payParams.put("order_sn", order.getOrderSn());
        payParams.put("pay_type", payType);

        NetWebManager.getInstance().request("order/securityrepay", payParams, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    // Stored in the field, not a local, because PayCallback and the pay-done
                    // dialog read it after the payment app returns.
                    payModel = JSON.parseObject(commonResponse.getItems(), PayModel.class);
                    if (payType.equals("wxpay")) {
                        WxpayNewUtil util = new WxpayNewUtil(OrderDetailActivity.this, new PayCallback(), payModel);
                        util.androidPay();
                    } else if (payType.equals("alipay")) {
                        AlipayNewUtil util = new AlipayNewUtil(OrderDetailActivity.this, new PayCallback(), payModel);
                        util.androidPay();
                    }
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(OrderDetailActivity.this, response.error.message);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog shown after a successful payment. Both of its buttons do the same:
     * dismiss, open a fresh detail screen for payModel's order with justPay true so the share
     * panel opens, and finish this one.
     */
    private Dialog createPayDoneDialog() {
        View view = inflater.inflate(R.layout.order_pay_done_dialog, null);
        final Dialog dialog = new Dialog(asActivity(), R.style.selectorDialog);
        dialog.setContentView(view);

        View cancleView = view.findViewById(R.id.cancel);
        View checkOrderView = view.findViewById(R.id.check_order_tv);

        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                asActivity().startActivity(OrderDetailActivity.newIntent(asActivity(), payModel.getOrderId(), true));
                asActivity().finish();
            }
        });

        checkOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                asActivity().startActivity(OrderDetailActivity.newIntent(asActivity(), payModel.getOrderId(), true));
                asActivity().finish();
            }
        });


        // Not cancelable, so back and outside touches do not close it; one of its two buttons must
        // be used.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Receives the pay helper's outcome. Success shows the pay-done dialog, reports the order to
     * TalkingData for a logged-in user, and broadcasts order_pay_done; cancel and failure both
     * toast a failure message and close the screen.
     */
    public class PayCallback implements CallPayBack {

        @Override
        public void success() {
            createPayDoneDialog().show();

            com.tendcloud.appcpa.Order order;
            // The fee string is turned into integer cents: e.g. 25.5 becomes 2550.0, then 2550.
            order = com.tendcloud.appcpa.Order.createOrder(payModel.getOrderSn(),(int)(Double.parseDouble(payModel.getPayFee())*100), "CNY");
            if (LCApplication.getCurrentUser() != null) {
                TalkingDataAppCpa.onPlaceOrder(LCApplication.getCurrentUser().getUserId(), order);
            }

            // Tells other screens listening on the local broadcast manager that this order is
            // paid.
            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.order_pay_done"));
        }

        @Override
        public void cancel() {
            ToastUtil.showToast(OrderDetailActivity.this, "支付失败");
            finish();
        }

        @Override
        public void failed() {
            ToastUtil.showToast(OrderDetailActivity.this, "支付失败");
            finish();
        }
    }
}
