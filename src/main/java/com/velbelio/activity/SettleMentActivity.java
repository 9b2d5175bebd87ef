/*
 * Runs the checkout screen for cart items passed in through the intent. It loads the user's
 * addresses and a server price quote, lets the user try a redeem code and pick a payment way, then
 * creates an order and hands it to a payment helper. onCreate fires the address and price
 * requests, and the quote held in checkPrice gates coupon entry and must exist before an order can
 * be built. A pay tap first checks the server clock; submitPayment then creates the order once and
 * reuses it on later attempts. The submitting flag keeps a second tap from starting a parallel
 * submission, and PayCallback always opens AfterPayActivity with the payment outcome.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velbelio.R;
import com.velbelio.adapter.AddressAdapter;
import com.velbelio.alipay.AlipayUtil;
import com.velbelio.alipay.CallPayBack;
import com.velbelio.alipay.WxpayUtil;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.LoadingFragment;
import com.velbelio.iinterface.ActivityCallbacks;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.AddressModel;
import com.velbelio.model.CartItem;
import com.velbelio.model.CartItemsExtra;
import com.velbelio.model.CheckCoupon;
import com.velbelio.model.CheckPrice;
import com.velbelio.model.Order;
import com.velbelio.receiver.RefreshAddressListReceiver;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements ActivityCallbacks; of those methods, onRefresh reloads the address list and
 * onLeftClick closes the screen.
 */
public class SettleMentActivity extends BaseSlidingActivity implements ActivityCallbacks{

    private ListView addressListView;
    private AddressAdapter addressAdapter;
    /**
     * Last list parsed from the address response; it is replaced on each load and passed to the
     * adapter.
     */
    private List<AddressModel> addressList;
    private TextView editAddressText;

    /**
     * Registered in onCreate for the refresh_address_list action and unregistered in onDestroy, so
     * the two calls stay paired.
     */
    private RefreshAddressListReceiver addressRefreshReceiver;

    private TextView priceText;
    private TextView discountText;
    private View couponOverlay;
    private ImageView faqImage;
    private Button confirmCouponButton;

    private Button alipayButton;

    /**
     * Server price quote, null until the price request succeeds. createOrder refuses to build an
     * order while it is null, and its totals and timestamp are sent with the order.
     */
    private CheckPrice checkPrice;
    /**
     * Result of the latest coupon check; it is read only inside that check's callback.
     */
    private CheckCoupon checkCoupon;

    private EditText couponEditText;
    private EditText noteEditText;

    private View headerView;
    private View footerView;

    private View alipayLayout;
    private View wxpayLayout;

    private CartItemsExtra cartItemsExtra;
    private List<CartItem> cartItems;
    /**
     * Both maps are keyed by the item's index in cartItems. An index mapped to true asks for
     * wrapping, and wishArray holds the note sent with that wrapped item.
     */
    private HashMap<Integer, Boolean> selectArray;
    private HashMap<Integer, String> wishArray;

    /**
     * loadingFragment shows progress messages for each request and tipFragment shows plain
     * messages. callbackFragment carries an action chosen per order error, and timeErrorFragment's
     * action opens the date settings.
     */
    private LoadingFragment loadingFragment;
    private LoadingFragment tipFragment;
    private LoadingFragment callbackFragment;
    private LoadingFragment timeErrorFragment;

    private LayoutInflater inflater;

    /**
     * Order returned by the server; once set, later pay taps skip order creation and pay this same
     * order again.
     */
    private Order order = null;

    /**
     * Amount handed to the payment helpers: the order's price plus its pack fee, both parsed from
     * strings. A value of 0.0 means nothing is due, and the success screen opens directly.
     */
    private double payAmount = 0.0;

    private ImageView alipaySelectImg;
    private ImageView wxSelectImg;
    private ImageView wxpayIcon;

    /**
     * Empty until the user picks a payment option, and the pay button will not proceed while it is
     * empty; setPayType only ever stores alipay or wxpay.
     */
    private String payType = "";

    /**
     * True while a checked coupon's price is shown; it is set when a coupon passes and cleared by
     * CouponTextWatcher on the next edit.
     */
    private boolean couponApplied = false;

    private CouponTextWatcher couponWatcher;

    /**
     * Guards the pay button against overlapping submissions. It is set on tap and reset when a
     * submission ends in an error dialog, a zero-amount finish or a payment callback.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a single receiver for this activity.
        if (addressRefreshReceiver == null) {
            addressRefreshReceiver = new RefreshAddressListReceiver(this);
            registerReceiver(addressRefreshReceiver, new IntentFilter(
                    "com.velbelio.intent.action.refresh_address_list"));
        }
        inflater=LayoutInflater.from(this);

        loadingFragment =LoadingFragment.newInstance(0);
        tipFragment =LoadingFragment.newInstance(8);
        callbackFragment = LoadingFragment.newInstance(9);
        // Confirming this dialog opens the system date and time settings so the device clock can
        // be corrected.
        timeErrorFragment = LoadingFragment.newInstance(9);
        timeErrorFragment.setMessage(LCApplication.getAppContext().getString(R.string.time_need_reset));
        timeErrorFragment.setActionListener(new LoadingFragment.DialogActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
            }
        });

        // The cart arrives serialized under the cart_items extra. The three collections read from
        // it drive both the price request and the order request.
        cartItemsExtra = (CartItemsExtra)getIntent().getSerializableExtra("cart_items");
        cartItems = cartItemsExtra.getCartItems();
        selectArray = cartItemsExtra.getSelectArray();
        wishArray = cartItemsExtra.getWishArray();

        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.mainTitleLayout);

        TextView title = (TextView)titleLayout.findViewById(R.id.tv_title);
        title.setText(R.string.settlement);
        setLeftIcon(R.drawable.actionbar_navigation_back);

        editAddressText = (TextView)titleLayout.findViewById(R.id.text_right_title);
        editAddressText.setText(R.string.edit_address);
        editAddressText.setVisibility(View.VISIBLE);
        editAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettleMentActivity.this, ManageAddressActivity.class);
                startActivity(intent);
            }
        });

        setContentView(R.layout.settlement);
        // The header holds the coupon controls and the footer holds the note field and payment
        // options. Both are inflated without a parent because ListView attaches them itself.
        headerView=inflater.inflate(R.layout.settlement_header,null);
        footerView=inflater.inflate(R.layout.settlement_footer,null);

        alipayLayout = footerView.findViewById(R.id.alipay_layout);
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType("alipay");
            }
        });

        wxpayLayout = footerView.findViewById(R.id.wxpay_layout);

        alipaySelectImg = (ImageView) footerView.findViewById(R.id.alipay_select_img);
        wxpayIcon = (ImageView) footerView.findViewById(R.id.wxpay_icon);
        wxSelectImg = (ImageView) footerView.findViewById(R.id.wx_select_img);

        addressListView=(ListView)findViewById(R.id.address_listview);
        // Header and footer are added before setAdapter, as ListView requires on older platforms.
        // The header shifts every address row down by one list position.
        addressListView.addHeaderView(headerView);
        addressListView.addFooterView(footerView);

        addressAdapter =new AddressAdapter(this);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so subtracting one turns a list position into an
                // adapter index.
                addressAdapter.setSelectedPosition(position - 1);
                addressAdapter.notifyDataSetChanged();
            }
        });

        noteEditText = (EditText)footerView.findViewById(R.id.note_edittext);

        couponEditText = (EditText)headerView.findViewById(R.id.coupon_edittext);
        // The coupon field and its confirm button stay disabled until the price quote reports
        // coupons as enabled.
        couponEditText.setEnabled(false);

        priceText = (TextView)findViewById(R.id.price);
        discountText = (TextView)findViewById(R.id.discount);
        couponOverlay = headerView.findViewById(R.id.coupon_overlay);
        faqImage = (ImageView)headerView.findViewById(R.id.faq_image);
        confirmCouponButton = (Button)headerView.findViewById(R.id.confirm_use);
        confirmCouponButton.setEnabled(false);

        alipayButton = (Button)findViewById(R.id.alipay_btn);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no addresses a tip dialog is shown; otherwise the selected row is read from
                // the adapter when the order is built.
                if(addressAdapter.getCount()==0){
                    tipFragment.setMessage("没有选择收货地址");
                    FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    tipFragment.show(ft, "custom_tip_fragment");
                }else {
                    if (TextUtils.isEmpty(payType)){
                        Toast.makeText(SettleMentActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        // Scrolls the list toward the footer, where the payment options sit below
                        // the header and all address rows.
                        addressListView.setSelection(2 + addressAdapter.getCount());
                    }else {
                        // A second tap while a submission is running does nothing.
                        if (!submitting) {
                            submitting = true;

                            loadingFragment.setMessage("加载中");
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            loadingFragment.show(ft, "custom_loading_fragment");

                            // The server clock is fetched first; if that request fails, the check
                            // is skipped and payment proceeds.
                            ApiClient.getInstance(LCApplication.getAppContext()).requestServerTime(new RequestCallback() {
                                @Override
                                public void success(Object result) {
                                    String response = (String) result;
                                    verifyServerTime(response);
                                }

                                @Override
                                public void failure(ApiClient.ApiError apiError, String message) {
                                    loadingFragment.dismiss();
                                    submitPayment();
                                }

                                public void verifyServerTime(final String response) {
                                    loadingFragment.dismiss();

                                    JSONObject jsonObject = JSON.parseObject(response);
                                    String server_time = jsonObject.getString("utc_time");
                                    // Gap between server time and device time: the parsed utc_time
                                    // plus the default zone's raw offset, minus the device clock
                                    // in milliseconds.
                                    long diff = AppUtils.parseDateToMillis(server_time) + TimeZone.getDefault().getRawOffset() - System.currentTimeMillis();

                                    //跟系统时间差10分钟，认为错误
                                    if (Math.abs(diff) > 1000 * 60 * 10) {
                                        // A gap above 600,000 ms (ten minutes), for example a
                                        // device clock 11 minutes fast, clears
                                        // LCApplication.keyStore. It then shows the date-settings
                                        // dialog instead of paying and releases submitting so the
                                        // user can retry.
                                        LCApplication.keyStore = null;
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        timeErrorFragment.show(ft, "custom_callback_fragment");

                                        submitting = false;
                                    } else {
                                        submitPayment();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // Addresses and price are requested in parallel. Only the price request is covered by the
        // loading dialog, and the price callbacks dismiss it.
        loadAddresses();

        loadingFragment.setMessage("正在获取总价");
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingFragment.show(ft, "custom_loading_fragment");

        loadPriceSummary();

        // The watcher is created here but attached only after a coupon passes the check.
        couponWatcher = new CouponTextWatcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the option reflects whether the app behind WXAPIFactory is
        // installed each time the screen returns.
        if (WXAPIFactory.createWXAPI(this, null).isWXAppInstalled()){
            // View.setAlpha exists from API 11, so older devices keep full opacity and rely on the
            // disabled state alone.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                wxpayIcon.setAlpha(1f);
                wxSelectImg.setAlpha(1f);
            }
            wxpayLayout.setEnabled(true);
            wxpayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPayType("wxpay");
                }
            });
        }else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                wxpayIcon.setAlpha(0.5f);
                wxSelectImg.setAlpha(0.5f);
            }
            // Removing the listener, not only disabling the layout, keeps taps from selecting
            // wxpay.
            wxpayLayout.setEnabled(false);
            wxpayLayout.setOnClickListener(null);
        }
    }

    /**
     * Updates both selection icons and payType together. Any value other than alipay or wxpay is
     * ignored and leaves the current choice in place.
     */
    private void setPayType(String way){
        if (way.equals("alipay")){
            alipaySelectImg.setImageResource(R.drawable.selected);
            wxSelectImg.setImageResource(R.drawable.unselected);
            payType = "alipay";
        }else if (way.equals("wxpay")){
            alipaySelectImg.setImageResource(R.drawable.unselected);
            wxSelectImg.setImageResource(R.drawable.selected);
            payType = "wxpay";
        }
    }

    /**
     * The first call creates the order, and createOrder's callback starts payment. Later calls,
     * after a cancel or failure, reuse the stored order and payAmount, so the same order is paid
     * again rather than a new one being created.
     */
    private void submitPayment(){
        if (order == null) {
            loadingFragment.setMessage("加载中");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            loadingFragment.show(ft, "custom_loading_fragment");
            createOrder();
        }else{
            // A zero amount needs no payment helper and goes straight to AfterPayActivity marked
            // successful.
            if (payAmount == 0.0) {
                Intent intent = new Intent();
                intent.setClass(SettleMentActivity.this, AfterPayActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("success", true);
                startActivity(intent);

                submitting = false;
            }else {
                if (payType.equals("alipay")) {
                    loadingFragment.dismiss();
                    AlipayUtil alipayUtil = new AlipayUtil(SettleMentActivity.this, new PayCallback());
                    alipayUtil.androidPay(order, payAmount);
                }else if (payType.equals("wxpay")){
                    WxpayUtil wxpayUtil = new WxpayUtil(SettleMentActivity.this, new PayCallback());
                    wxpayUtil.androidPay(order, payAmount);
                }
            }
        }
    }

    /**
     * Builds the order request from the cart, the selected address, the note, the chosen pay type
     * and the quoted totals, then sends it to order/new/2.
     */
    private void createOrder(){
        // Without a quote there are no totals or timestamp to send, so the user gets a tip and the
        // submission ends.
        if (checkPrice == null){
            tipFragment.setMessage("获取价格失败");
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tipFragment.show(ft, "custom_tip_fragment");

            submitting = false;
            return;
        }

        JSONArray itemsArray = new JSONArray();
        int cartSize=cartItems.size();
        for (int i = 0; i < cartSize; i++) {
            CartItem item=cartItems.get(i);
            JSONObject orderItem = new JSONObject();
            orderItem.put("cart_id", item.getId());
            orderItem.put("amount", item.getAmount());
            // Items without a true entry in selectArray, including when the map is null, go
            // unwrapped as wrapper_id 0. A wrapped item also carries its wish note and its pack
            // fee parsed from a string; for example, "3.50" becomes 3.5.
            if (selectArray==null || selectArray.get(i)==null || !selectArray.get(i)) {
                orderItem.put("wrapper_id", 0);
            } else {
                orderItem.put("pay_note", wishArray.get(i));
                orderItem.put("pack_fee", Double.parseDouble(item.getPackFee()));
                orderItem.put("wrapper_id", 1);
            }
            itemsArray.add(orderItem);
        }

        final Map<String, Object> params=new HashMap<String, Object>();
        // Uses the adapter's selected position; the pay button has already checked that the list
        // is not empty.
        params.put("address_id", addressAdapter.getItem(addressAdapter.getSelectedPosition()).getAddressId());
        params.put("data", itemsArray.toJSONString());
        params.put("note", noteEditText.getText().toString().trim());
        params.put("pay_type", payType);
        // Totals are sent as strings taken from the quote, along with the quote's timestamp, so
        // the order carries the same figures the quote returned.
        params.put("total_pack_fee", "" + checkPrice.getPack_fee());
        params.put("total_fee", "" + checkPrice.getTotal_fee());
        // The code is sent only when its trimmed text is non-empty, but the value sent is the text
        // as typed.
        if (!TextUtils.isEmpty(couponEditText.getText().toString().trim())) {
            params.put("redeem_code", couponEditText.getText().toString());
        }
        params.put("timestamp", checkPrice.getTimestamp());

        ApiClient.getInstance(this).request(ApiConfig.baseUrl + "order/new/2", params, false, new RequestCallback() {
            @Override
            public void success(Object result) {
                String response = (String)result;
                onOrderCreated(response);
            }

            @Override
            public void failure(ApiClient.ApiError apiError, String message) {
                loadingFragment.dismiss();
                // A bad token goes to onBadToken. Other errors are mapped by code, and 70001
                // offers a way back to the cart.
                if (apiError == ApiClient.ApiError.BAD_TOKEN) {
                    onBadToken();
                }else {
                    switch (apiError.getCode()) {
                        case 70001:
                            callbackFragment.setMessage("商品库存不足");
                            callbackFragment.setActionListener(new LoadingFragment.DialogActionListener() {
                                @Override
                                public void onAction() {
                                    Intent intent = new Intent();
                                    // If CartActivity is already in the task, CLEAR_TOP finishes
                                    // the activities above it, this one included, and brings it
                                    // forward.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(SettleMentActivity.this, CartActivity.class);
                                    startActivity(intent);
                                }
                            });

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            callbackFragment.show(ft, "custom_callback_fragment");
                            break;

                        // When the server says the coupon is used or expired, confirming the
                        // dialog clears the coupon. The price goes back to the quoted price
                        // without the coupon.
                        case 70004:
                            callbackFragment.setMessage("您的代金券已被使用");
                            callbackFragment.setActionListener(new LoadingFragment.DialogActionListener() {
                                @Override
                                public void onAction() {
                                    couponEditText.setText("");
                                    showQuotedPrice();
                                }
                            });

                            FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                            ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            callbackFragment.show(ft2, "custom_callback_fragment");
                            break;

                        case 70005:
                            callbackFragment.setMessage("您的代金券已经过期");
                            callbackFragment.setActionListener(new LoadingFragment.DialogActionListener() {
                                @Override
                                public void onAction() {
                                    couponEditText.setText("");
                                    showQuotedPrice();
                                }
                            });

                            FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                            ft3.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            callbackFragment.show(ft3, "custom_callback_fragment");
                            break;

                        // 70006 only shows a tip and leaves the code in the field.
                        case 70006:
                            tipFragment.setMessage("代金券不存在");
                            FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                            ft4.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            tipFragment.show(ft4, "custom_tip_fragment");
                            break;

                        // Any other code shows the server's message as given.
                        default:
                            tipFragment.setMessage(message);
                            FragmentTransaction ft5 = getSupportFragmentManager().beginTransaction();
                            ft5.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            tipFragment.show(ft5, "custom_tip_fragment");
                            break;
                    }
                }

                // Releases the pay button for every failure outcome, before the user answers any
                // dialog.
                submitting = false;
            }

            // Stores the order so a retry reuses it, then computes payAmount from the order's own
            // price and pack fee rather than from the quote. For example, price "95.00" and pack
            // fee "5.00" give 100.0.
            public void onOrderCreated(final String response) {
                order = JSON.parseObject(response, Order.class);
                payAmount = Double.parseDouble(order.getPrice()) + Double.parseDouble(order.getPackFee());
                if (payAmount == 0.0) {
                    loadingFragment.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(SettleMentActivity.this, AfterPayActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("success", true);
                    startActivity(intent);

                    submitting = false;
                } else {
                    if (payType.equals("alipay")) {
                        loadingFragment.dismiss();
                        AlipayUtil alipayUtil = new AlipayUtil(SettleMentActivity.this, new PayCallback());
                        alipayUtil.androidPay(order, payAmount);
                    }else if (payType.equals("wxpay")){
                        WxpayUtil wxpayUtil = new WxpayUtil(SettleMentActivity.this, new PayCallback());
                        wxpayUtil.androidPay(order, payAmount);
                    }
                }
            }
        });
    }

    /**
     * Checks the typed code against order/coupon; the caller sets the loading message first. The
     * empty check uses the raw text, so a code of spaces alone is still sent.
     */
    private void applyCoupon(){
        if(TextUtils.isEmpty(couponEditText.getEditableText().toString())){
            tipFragment.setMessage("请输入"+"代金券");
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tipFragment.show(ft, "custom_tip_fragment");
        }else{
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            loadingFragment.show(ft, "custom_loading_fragment");

            Map<String, Object> params=new HashMap<String, Object>();
            params.put("redeem_code", couponEditText.getEditableText().toString());
            ApiClient.getInstance(this).request(ApiConfig.baseUrl + "order/coupon", params, false, new RequestCallback() {
                @Override
                public void success(Object result) {
                    String response = (String)result;
                    onCouponChecked(response);
                }

                @Override
                public void failure(ApiClient.ApiError apiError, String message) {
                    loadingFragment.dismiss();
                    if (apiError == ApiClient.ApiError.BAD_TOKEN) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(SettleMentActivity.this, message);
                    }
                }

                public void onCouponChecked(final String response) {
                    loadingFragment.dismiss();

                    // An empty coupon_status means the code is usable; any other value is the
                    // message shown to the user.
                    checkCoupon = JSON.parseObject(response, CheckCoupon.class);
                    if (TextUtils.isEmpty(checkCoupon.getCoupon_status())) {
                        couponApplied = true;
                        // Attaching the watcher here means any later edit of the code drops the
                        // discount again.
                        couponEditText.addTextChangedListener(couponWatcher);

                        discountText.setVisibility(View.VISIBLE);
                        // Type 1 subtracts a fixed amount from total_fee, floored at zero, then
                        // adds the pack fee. With total 100, discount 30 and pack 5 the screen
                        // shows 75.00 and -30.00; with a discount of 120 it shows 5.00 and
                        // -100.00.
                        if (checkCoupon.getType() == 1) {
                            priceText.setText("良品总价 / " + String.format("%.2f", clampNonNegative(checkPrice.getTotal_fee() - checkCoupon.getDiscount()) + checkPrice.getPack_fee()));
                            discountText.setText(String.format("-%.2f", checkPrice.getTotal_fee() - clampNonNegative(checkPrice.getTotal_fee() - checkCoupon.getDiscount())));
                        } else if (checkCoupon.getType() == 2) {
                            priceText.setText("良品总价 / " + String.format("%.2f", clampNonNegative(checkPrice.getTotal_fee() * checkCoupon.getDiscount() + checkPrice.getPack_fee())));
                            discountText.setText(String.format("-%.2f", checkPrice.getTotal_fee() - clampNonNegative(checkPrice.getTotal_fee() * checkCoupon.getDiscount())));
                        }
                    } else {
                        tipFragment.setMessage(checkCoupon.getCoupon_status());
                        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        tipFragment.show(ft2, "custom_tip_fragment");
                    }
                }
            });
        }
    }

    /**
     * Floors amounts at zero, so a coupon larger than the total never shows a negative price; zero
     * and negative inputs both return 0.
     */
    private double clampNonNegative(double value) {
        return value > 0 ? value : 0;
    }

    /**
     * Shows the price and discount line from the price check, as first shown without a coupon.
     */
    private void showQuotedPrice() {
        // The price is total_fee minus the quote's discount plus the pack fee, and the discount
        // line adds the gap between goods price and total_fee. For total 100, discount 10, pack 5
        // and goods 120 it shows 95.00 and -30.00.
        priceText.setText("良品总价 / " + String.format("%.2f", checkPrice.getTotal_fee() - checkPrice.getDiscount() + checkPrice.getPack_fee()));
        if (checkPrice.getDiscount() > 0 || checkPrice.getTotalGoodsPrice() > checkPrice.getTotal_fee()) {
            discountText.setVisibility(View.VISIBLE);
            discountText.setText(String.format("-%.2f", checkPrice.getDiscount() + checkPrice.getTotalGoodsPrice() - checkPrice.getTotal_fee()));
        } else {
            // Hidden when nothing is discounted, so a coupon's discount line does not linger after
            // the coupon is dropped.
            discountText.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the quote for the same item list that createOrder sends, without wish notes, and
     * with pay_type fixed to alipay whatever the user later picks.
     */
    private void loadPriceSummary(){
        JSONArray itemsArray = new JSONArray();
        int cartSize=cartItems.size();
        for (int i = 0; i < cartSize; i++) {
            CartItem item=cartItems.get(i);
            JSONObject orderItem = new JSONObject();
            orderItem.put("cart_id", item.getId());
            orderItem.put("amount", item.getAmount());
            if (selectArray==null || selectArray.get(i)==null || !selectArray.get(i)) {
                orderItem.put("wrapper_id", 0);
            } else {
                orderItem.put("pack_fee", Double.parseDouble(item.getPackFee()));
                orderItem.put("wrapper_id", 1);
            }
            itemsArray.add(orderItem);
        }

        final Map<String, Object> params=new HashMap<String, Object>();
        params.put("data", itemsArray.toJSONString());
        params.put("pay_type", "alipay");
        ApiClient.getInstance(this).request(ApiConfig.baseUrl + "order/price", params, false, new RequestCallback() {
            @Override
            public void success(Object result) {
                String response = (String)result;
                onPriceLoaded(response);
            }

            @Override
            public void failure(ApiClient.ApiError apiError, String message) {
                loadingFragment.dismiss();
                if (apiError == ApiClient.ApiError.BAD_TOKEN) {
                    onBadToken();
                }else {
                    ToastUtil.showToast(SettleMentActivity.this, message);
                    // Without a quote no order can be placed, so the screen closes on any failure
                    // other than a bad token.
                    finish();
                }
            }

            public void onPriceLoaded(final String response) {
                checkPrice = JSON.parseObject(response, CheckPrice.class);

                loadingFragment.dismiss();

                // Uses the same figures that showQuotedPrice computes.
                priceText.setText("良品总价 / " + String.format("%.2f", checkPrice.getTotal_fee() - checkPrice.getDiscount() + checkPrice.getPack_fee()));
                if (checkPrice.getDiscount() > 0 || checkPrice.getTotalGoodsPrice() > checkPrice.getTotal_fee()) {
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(String.format("-%.2f", checkPrice.getDiscount() + checkPrice.getTotalGoodsPrice() - checkPrice.getTotal_fee()));
                }

                // When coupons are disabled, a tap on the overlay over the coupon area shows the
                // server's usermsg, and the field and button stay disabled.
                if (!checkPrice.isCoupon_enable()) {
                    couponOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipFragment.setMessage(checkPrice.getUsermsg());
                            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            tipFragment.show(ft, "custom_tip_fragment");
                        }
                    });
                } else {
                    confirmCouponButton.setEnabled(true);
                    couponEditText.setEnabled(true);

                    faqImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SettleMentActivity.this, CouponDisplayActivity.class);
                            startActivity(intent);
                        }
                    });
                    confirmCouponButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message is set here because applyCoupon shows loadingFragment
                            // without setting one.
                            loadingFragment.setMessage("正在验证"+"代金券");
                            applyCoupon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the user's addresses and replaces the adapter contents. A failure only shows a toast
     * and leaves the list empty, so the pay button then reports that no address is selected.
     */
    private void loadAddresses(){
        ApiClient.getInstance(this).request(ApiConfig.baseUrl + "user/address", null, true, new RequestCallback() {
            @Override
            public void success(Object result) {
                String response = (String)result;
                onAddressesLoaded(response);
            }

            @Override
            public void failure(ApiClient.ApiError apiError, String message) {
                if (apiError == ApiClient.ApiError.BAD_TOKEN) {
                    onBadToken();
                } else {
                    ToastUtil.showToast(SettleMentActivity.this, message);
                }
            }

            public void onAddressesLoaded(String response) {
                addressList = JSON.parseArray(response, AddressModel.class);

                addressAdapter.clear();
                addressAdapter.setData(addressList);
                addressAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(addressRefreshReceiver);
    }

    /**
     * Receives the helper's outcome. Success, cancel and failure all open AfterPayActivity with
     * the stored order, differ only in the success flag, and each releases the pay button.
     */
    public class PayCallback implements CallPayBack{
        @Override
        public void success() {
            Intent intent = new Intent();
            intent.setClass(SettleMentActivity.this, AfterPayActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("success", true);
            startActivity(intent);

            submitting = false;
        }

        @Override
        public void cancel() {
            Intent intent = new Intent();
            intent.setClass(SettleMentActivity.this, AfterPayActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("success", false);
            startActivity(intent);

            submitting = false;
        }

        @Override
        public void failed() {
            Intent intent = new Intent();
            intent.setClass(SettleMentActivity.this, AfterPayActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("success", false);
            startActivity(intent);

            submitting = false;
        }
    }

    /**
     * Sliding is turned off for this screen, so onSlideStart has nothing to do.
     */
    @Override
    public boolean isSlideEnabled() {
        return false;
    }

    @Override
    public void onSlideStart() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Empties the list before the reload so stale addresses are not shown while the request runs.
     */
    @Override
    public void onRefresh() {
        addressAdapter.clear();
        addressAdapter.notifyDataSetChanged();
        loadAddresses();
    }

    /** Drops an applied coupon as soon as the coupon text is edited. */
    class CouponTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The listener removes itself before clearing the text, because setText would
            // otherwise call onTextChanged again while couponApplied is still true. couponApplied
            // is reset last.
            if (couponApplied) {
                couponEditText.removeTextChangedListener(couponWatcher);
                couponEditText.setText("");
                // Restores the quoted price without the coupon, as shown when the price loaded.
                showQuotedPrice();
                couponApplied = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
