/*
 * Shows the shopping cart and keeps its rows, check states, total and red-packet tip in step with
 * either the server cart, when logged in, or a cart list kept on the device, when logged out.
 * Logged-in changes go to cart endpoints, and then loadCartList or reloadCartList fetch
 * cart/cartList again. Logged-out changes edit cartGoods and reprice it through
 * cart/countCartPrice before it is saved back with AppUtils. Both paths recompute allChecked, the
 * check-all icon and the empty overlay from the returned goods. Local broadcasts tie it to other
 * screens: it finishes on order_gen, rebinds or reloads on cartrefresh, sends refresh_cart_num
 * after each successful load and sends addcart whenever it finishes.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.CartGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.iinterface.CartGoodListener;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListModel;
import com.velbelio.model.CartListRedTips;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CartGoodListener so adapter rows and the pack dialog report item actions back here;
 * taps on the check-all icon and the pay button also land in onClick.
 */
public class CartActivity extends BaseSlidingActivity implements CartGoodListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, both on the app's local broadcast
     * manager.
     */
    private BroadcastReceiver cartReceiver;
    private ListView cartListView;
    private TextView payFeeText;
    private TextView payButton;
    private View emptyOverlay;
    private ImageView allCheckIcon;
    /**
     * True only when the last loaded list is non-empty and no item has isCheck "0"; toggleAllCheck
     * sends the opposite value, so this flag decides whether check-all selects or clears.
     */
    private boolean allChecked;
    private CartGoodAdapter goodAdapter;
    /**
     * Created with type 3 and this activity as its listener; onAddToCart hands it the tapped good
     * before showing it.
     */
    private CustomDialogFragment packDialog;
    /**
     * Made non-cancelable in onCreate so it stays up while a request runs; showLoading opens and
     * closes it.
     */
    private CustomDialogFragment loadingDialog;
    /**
     * Toggled by the right title text and pushed into the adapter.
     */
    private boolean editMode;
    /**
     * Starts true so the first cartList request sends use_red=1 without a chosen red id; each
     * successful cart/cartList response sets it false, and successful edits set it true again.
     */
    private boolean useRed = true;
    /**
     * Filled from the server's red tip after a load, or from the BonusId extra returned by the
     * bonus list screen.
     */
    private String bonusId;
    /**
     * Red id sent as checked_red_id while useRed is false; set from the red tip's first red id
     * after each load that shows a tip, or from the RedId extra of the bonus list result.
     */
    private String checkedRedId;
    /**
     * Device-side cart for logged-out use: loaded from AppUtils, replaced by the repriced list in
     * loadOfflineCartList and set to null by bindCartList. The logged-out handlers iterate or
     * remove from it without a null check.
     */
    private List<CartGood> cartGoods;
    /**
     * Latest server cart; null until a cart/cartList response or bindCartList supplies one, and
     * the pay button checks for that before checkout.
     */
    private CartListModel cartModel;
    private View redTipLayout;
    private TextView redTipText;



    /**
     * Builds both dialogs, sets up the title bar and the views, then picks the data source:
     * logged-in users load the server cart, and everyone else has the saved list read and
     * repriced. initViews runs before either load because the response callbacks write to the
     * views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packDialog = CustomDialogFragment.newInstance(3);
        packDialog.setCartItemListener(this);
        loadingDialog = CustomDialogFragment.newInstance(0);
        loadingDialog.setCancelable(false);

        RelativeLayout mainTitle = (RelativeLayout) findViewById(R.id.mainTitleLayout);
        ((TextView)mainTitle.findViewById(R.id.tv_title)).setText(R.string.cart);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setRightText(R.string.edit);

        setContentView(R.layout.activity_cart_list);
        initViews();


        if (LCApplication.isLoggedIn()) {
            loadCartList();
        } else {
            // The saved list must be assigned before loadOfflineCartList, which returns early and
            // clears storage when the list is null or empty.
            cartGoods = AppUtils.loadCartList();
            loadOfflineCartList();
        }


        cartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.velbelio.intent.action.order_gen".equals(intent.getAction())) {
                    finish();
                }else if("com.velbelio.intent.action.cartrefresh".equals(intent.getAction())){
                    // A cartrefresh intent carrying a CartListModel under cart_items is bound
                    // directly with no request; without that extra, the server cart is fetched
                    // again.
                    CartListModel cartModel = (CartListModel)intent.getSerializableExtra("cart_items");
                    if(cartModel == null){
                        loadCartList();
                    }else {
                        bindCartList(cartModel);
                    }

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.velbelio.intent.action.order_gen");
        intentFilter.addAction("com.velbelio.intent.action.cartrefresh");
        // Both actions arrive through one filter; onDestroy removes this same receiver.
        LCApplication.getLocalBroadcastManager().registerReceiver(cartReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LCApplication.getLocalBroadcastManager().unregisterReceiver(cartReceiver);

    }

    @Override
    public void onRightTextClick() {
        // Edit mode is a view state only: flipping it relabels the right text and redraws the
        // adapter rows, and no request is sent.
        editMode = !editMode;

        if (editMode) {
            setRightText(R.string.finish);
        } else {
            setRightText(R.string.edit);
        }
        
        goodAdapter.setEditMode(editMode);
        goodAdapter.notifyDataSetChanged();
    }

    /*************对离线的*****************/
    private void reloadOfflineCartList(){
        // Reprices the local cart after an in-place change to an item without rebuilding the
        // adapter rows. A null or empty list short-circuits: the total shows ￥0.00, the empty
        // overlay appears, the adapter is cleared and the stored list is cleared by saving null.
        // Otherwise cartGoods is sent as cart_array to cart/countCartPrice, and only the total,
        // the check state and the stored copy are refreshed.
        if (cartGoods == null || cartGoods.size() == 0) {
            payFeeText.setText("￥0.00");
            allChecked = false;
            emptyOverlay.setVisibility(View.VISIBLE);
            updateCheckIcon();
            goodAdapter.clearItems();
            goodAdapter.notifyDataSetChanged();
            AppUtils.saveCartList((List<CartGood>)null);
            return;
        }

        TreeMap<String, String> params = new TreeMap<>();
        params.put("cart_array", CartGood.getCartPriceOfflineString(cartGoods));

        NetWebManager.getInstance().request("cart/countCartPrice", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if(response.isSuccess()){
                            // The response wraps the cart as a JSON string in items, so it is
                            // parsed twice: first the envelope, then the cart model.
                            CommonResponse commenResponse = JSON.parseObject(response.body,CommonResponse.class);
                            CartListModel carts = JSON.parseObject(commenResponse.getItems(),CartListModel.class);
                            for(CartGood good:carts.getGoodsInfoList()){
                                // Blank pack counts and notes are set to "0" and "" so later code
                                // reads a value and not an empty field.
                                if (TextUtils.isEmpty(good.getPackNum())){
                                    good.setPackNum("0");
                                }
                                if (TextUtils.isEmpty(good.getPayNote())){
                                    good.setPayNote("");
                                }
                            }
                            payFeeText.setText("￥"+carts.getPriceInfo().getPayFee());

                            if (carts.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }

                            // Any unchecked item clears allChecked. For example, goods with
                            // isCheck "1", "1", "0" give false, and an empty list is already false
                            // from the size check above.
                            for (CartGood good : carts.getGoodsInfoList()) {
                                if (good.getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }

                            updateCheckIcon();
                            // The local list as edited is what gets persisted here, not the
                            // server's repriced copy.
                            AppUtils.saveCartList(cartGoods);

                            Intent refreshCartIntent = new Intent("com.velbelio.intent.action.refresh_cart_num");

                            // Lets other screens know the cart count may have changed.
                            LCApplication.getLocalBroadcastManager().sendBroadcast(refreshCartIntent);
                        }else{
                            ToastUtil.showToast(asActivity(), response.error.message);
                        }
                    }
                });
    }

    /**
     * 离线购物车：重新计算价格并用返回的商品刷新列表
     */
    private void loadOfflineCartList(){
        // Uses the same empty-list handling as reloadOfflineCartList. On success, the server's
        // goods list becomes both the adapter rows and the new cartGoods and is then saved, so
        // later offline edits act on these repriced objects.
        if (cartGoods == null || cartGoods.size() == 0) {
            payFeeText.setText("￥0.00");
            allChecked = false;
            emptyOverlay.setVisibility(View.VISIBLE);
            updateCheckIcon();
            goodAdapter.clearItems();
            goodAdapter.notifyDataSetChanged();
            AppUtils.saveCartList((List<CartGood>)null);
            return;
        }

        TreeMap<String, String> params = new TreeMap<>();
        params.put("cart_array", CartGood.getCartPriceOfflineString(cartGoods));

        NetWebManager.getInstance().request("cart/countCartPrice", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if(response.isSuccess()){
                            CommonResponse commenResponse = JSON.parseObject(response.body,CommonResponse.class);
                            CartListModel carts = JSON.parseObject(commenResponse.getItems(),CartListModel.class);
                            for(CartGood good:carts.getGoodsInfoList()){
                                if (TextUtils.isEmpty(good.getPackNum())){
                                    good.setPackNum("0");
                                }
                                if (TextUtils.isEmpty(good.getPayNote())){
                                    good.setPayNote("");
                                }
                            }
                            // Offline totals come from getPayFee; the logged-in loads show
                            // getNewPayFee.
                            payFeeText.setText("￥"+carts.getPriceInfo().getPayFee());

                            if (carts.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }

                            for (CartGood good : carts.getGoodsInfoList()) {
                                if (good.getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }

                            updateCheckIcon();
                            // Clearing before adding keeps the new rows from being appended to the
                            // old ones.
                            goodAdapter.clearItems();
                            goodAdapter.addItems(carts.getGoodsInfoList());
                            goodAdapter.notifyDataSetChanged();

                            cartGoods = carts.getGoodsInfoList();
                            AppUtils.saveCartList(cartGoods);

                            Intent refreshCartIntent = new Intent("com.velbelio.intent.action.refresh_cart_num");

                            LCApplication.getLocalBroadcastManager().sendBroadcast(refreshCartIntent);
                        }else{
                            ToastUtil.showToast(asActivity(), response.error.message);
                        }
                    }
                });
    }

    /**
     * Caches the views that the loaders update; the check-all icon and the pay button send their
     * clicks to onClick with this activity as the listener.
     */
    private void initViews() {
        cartListView = (ListView) findViewById(R.id.cart_lv);
        goodAdapter = new CartGoodAdapter(this, this);
        cartListView.setAdapter(goodAdapter);

        payFeeText = (TextView) findViewById(R.id.pay_fee_tv);
        allCheckIcon = (ImageView) findViewById(R.id.all_check_select_iv);
        allCheckIcon.setOnClickListener(this);

        payButton = (TextView) findViewById(R.id.pay_tv);
        payButton.setOnClickListener(this);

        emptyOverlay = findViewById(R.id.empty_overlay_fl);
        redTipLayout = findViewById(R.id.cart_red_tip_ll);
        redTipText = (TextView) findViewById(R.id.cart_red_tip_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.all_check_select_iv:
                // Check-all is ignored while the adapter has no rows.
                if (goodAdapter.getCount() > 0) {
                    toggleAllCheck();
                }
                break;
            case R.id.pay_tv:
                // Checkout needs a login and a bound mobile number: a logged-out user is sent to
                // login, and a missing mobile opens BindMobileActivity and stops here.
                if (LCApplication.isLoggedIn()) {
                    if (TextUtils.isEmpty(LCApplication.getCurrentUser().getMobile())) {
                        startActivity(new Intent(this, BindMobileActivity.class));
                        return;
                    }
                    if (goodAdapter.getCount() > 0) {
                        // Only rows whose isCheck is exactly "1" go to checkout; when none are
                        // checked, the tap does nothing.
                        List<CartGood> list = new ArrayList<>();
                        for (int i = 0; i < goodAdapter.getCount(); i++) {
                            if (goodAdapter.getItem(i).getIsCheck().equals("1")) {
                                list.add(goodAdapter.getItem(i));
                            }
                        }
                        if (list.size() > 0) {
                            // A cart shown before login has no server model yet, so the server
                            // cart is loaded first and checkout waits for the next tap.
                            if (cartModel == null) {
                                loadCartList();
                            } else {
                                // The red tips parsed during the last load travel with the
                                // selected goods to the order screen.
                                startActivity(OrderPrepareActivity.newIntent(this, list,cartModel.getCartListRedTips()));
                            }
                        }
                    }
                } else {
                    AppUtils.openLogin(asActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the shared loading dialog. Hiding uses dismissAllowingStateLoss so a response
     * that arrives after the activity state was saved does not throw.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            loadingDialog.show(ft, "custom_loading_fragment");
        } else {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Sets every item to the opposite of allChecked: when all are checked they are all cleared,
     * and otherwise they are all checked. When logged in, cart/allCheck makes the change and the
     * cart reloads with useRed reset, so the next cartList request sends use_red=1 with no chosen
     * red id; response code 20010 goes to onBadToken.
     */
    private void toggleAllCheck() {
        if (LCApplication.isLoggedIn()) {
            showLoading(true);

            TreeMap<String, String> params = new TreeMap<>();
            // For example, allChecked true sends "0" to uncheck everything, and false sends "1".
            params.put("is_check", allChecked ? "0" : "1");

            NetWebManager.getInstance().request("cart/allCheck", params, false,
                    new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            showLoading(false);

                            if (response.isSuccess()) {
                                useRed = true;
                                loadCartList();
                            } else if (response.error.code == 20010) {
                                onBadToken();
                            } else {
                                ToastUtil.showToast(CartActivity.this, response.error.message);
                            }
                        }
                    });
        } else {
            // The logged-out path flips every local item and then reprices through loadOfflineCartList.
            // It assumes cartGoods is not null, which holds only after a logged-out load.
            String status = allChecked ? "0" : "1";
            for (CartGood good : cartGoods){
                good.setIsCheck(status);
            }
            loadOfflineCartList();
        }
    }

    /**
     * Shows the pack dialog for the given good; the dialog reports back through the listener set
     * in onCreate. It uses the same fragment tag as the loading dialog.
     */
    @Override
    public void onAddToCart(CartGood cartGood) {
        packDialog.setCartGood(cartGood);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        packDialog.show(ft, "custom_loading_fragment");
    }

    /**
     * Opens PackActivity for the good with request code 0; a RESULT_OK return reloads the cart in
     * onActivityResult.
     */
    @Override
    public void onRemoveFromCart(CartGood removedGood) {
        startActivityForResult(PackActivity.newIntent(this, removedGood), 0);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Deletes the good. When logged in, its cart_id is posted to cart/delCart and the cart reloads
     * on success. When logged out, the good is removed from cartGoods and the remaining list is
     * repriced, which empties the screen if it was the last one.
     */
    @Override
    public void onUpdateQuantity(CartGood changedGood) {
        if (LCApplication.isLoggedIn()) {
            showLoading(true);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("cart_id", changedGood.getCartId());

            NetWebManager.getInstance().request("cart/delCart", params, false,
                    new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            showLoading(false);

                            if (response.isSuccess()) {
                                useRed = true;
                                loadCartList();
                            } else if (response.error.code == 20010) {
                                onBadToken();
                            } else {
                                ToastUtil.showToast(CartActivity.this, response.error.message);
                            }
                        }
                    });
        } else {
            // List.remove matches by equals, so the good has to be an element of cartGoods or an
            // equal one for anything to be removed.
            cartGoods.remove(changedGood);
            loadOfflineCartList();
        }
    }

    /**
     * Saves the good's current fields with cart/ediCart without a loading dialog, then refreshes
     * the total and red tip through reloadCartList. When logged out, the good is taken as already
     * changed inside cartGoods, and only the total is repriced.
     */
    @Override
    public void onSelect(CartGood selectedGood) {
        if (LCApplication.isLoggedIn()) {

            TreeMap<String, String> params = new TreeMap<>();
            params.put("cart_id", selectedGood.getCartId());
            params.put("goodsNum", String.valueOf(selectedGood.getAmount()));
            params.put("is_check", selectedGood.getIsCheck());
            params.put("wrapper_id", selectedGood.getWrapperId());
            params.put("pack_fee_one",selectedGood.getPackFeeOne());
            params.put("pack_num", selectedGood.getPackNum());
            // All seven fields go out on each edit; the loaders default blank pack_num and
            // pay_note, so these two carry "0" or "" rather than nothing.
            params.put("pay_note", selectedGood.getPayNote());

            NetWebManager.getInstance().request("cart/ediCart", params, false,
                    new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (response.isSuccess()) {
                                useRed = true;
                                reloadCartList();
                            } else {
                                ToastUtil.showToast(asActivity(), response.error.message);
                            }
                        }
                    });
        } else {
            reloadOfflineCartList();
        }
    }

    /**
     * Sends the same cart/ediCart update as onSelect, but behind the loading dialog and with code
     * 20010 routed to onBadToken; both paths refresh through reloadCartList rather than rebuilding
     * the rows.
     */
    @Override
    public void onCheckout(CartGood changedGood) {
        if (LCApplication.isLoggedIn()) {
            showLoading(true);

            TreeMap<String, String> params = new TreeMap<>();
            params.put("cart_id", changedGood.getCartId());
            params.put("goodsNum", changedGood.getAmount());
            params.put("is_check", changedGood.getIsCheck());
            params.put("wrapper_id", changedGood.getWrapperId());
            params.put("pack_fee_one",changedGood.getPackFeeOne());
            params.put("pack_num", changedGood.getPackNum());
            params.put("pay_note", changedGood.getPayNote());

            NetWebManager.getInstance().request("cart/ediCart", params, false,
                    new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            showLoading(false);

                            if (response.isSuccess()) {
                                useRed = true;
                                reloadCartList();
                            } else if (response.error.code == 20010) {
                                onBadToken();
                            } else {
                                ToastUtil.showToast(CartActivity.this, response.error.message);
                            }
                        }
                    });
        } else {
            reloadOfflineCartList();
        }
    }

    /**
     * Fetches cart/cartList again to refresh the total, check-all state and red tip, and leaves
     * the adapter rows untouched. No loading dialog is shown, and a failure only shows a toast.
     */
    private void reloadCartList (){
        TreeMap<String, String> params = new TreeMap<>();
        // This red choice rule is shared with loadCartList: when useRed is true, use_red=1 is sent
        // alone; otherwise a stored checkedRedId is sent with use_red=1; with neither, use_red=0.
        // For example, after a load leaves useRed false and checkedRedId "r1", the next call sends
        // checked_red_id=r1 and use_red=1.
        if(useRed){
            params.put("use_red", "1");
        }else if(!TextUtils.isEmpty(checkedRedId)){
            params.put("checked_red_id", checkedRedId);
            params.put("use_red", "1");
        }else {
            params.put("use_red", "0");
        }

        NetWebManager.getInstance().request("cart/cartList", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {

                        if (response.isSuccess()) {
                            CommonResponse cartListResponse = JSON.parseObject(response.body,
                                    CommonResponse.class);

                            cartModel = JSON.parseObject(cartListResponse.getItems(), CartListModel.class);
                            for(CartGood good:cartModel.getGoodsInfoList()){
                                if (TextUtils.isEmpty(good.getPackNum())){
                                    good.setPackNum("0");
                                }
                                if (TextUtils.isEmpty(good.getPayNote())){
                                    good.setPayNote("");
                                }
                            }

                            if (cartModel.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }

                            for (CartGood good : cartModel.getGoodsInfoList()) {
                                if (good.getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }

                            updateCheckIcon();

                            payFeeText.setText("￥"+cartModel.getPriceInfo().getNewPayFee());
                            // When isShowTips is "1", the redTips JSON text is parsed into
                            // CartListRedTips and stored on the model so that checkout can pass it
                            // on.
                            if (cartModel.getIsShowTips().equals("1")) {//控制是否显示红包

                                cartModel.setCartListRedTips(JSON.parseObject(cartModel.getRedTips(),CartListRedTips.class));
                                redTipLayout.setVisibility(View.VISIBLE);
                                redTipText.setText(highlightDigits(cartModel.getCartListRedTips().getContent()));
                                // The listener is replaced on every load; it builds the
                                // checked-items JSON at tap time, so it reflects cartModel as it
                                // is at that moment.
                                redTipLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        //跳转到红包列表
                                        startActivityForResult(CartBonusListActivity.createIntent(
                                                asActivity(), buildCheckedItemsJson(),false,null), 1);
                                    }
                                });
                                bonusId = cartModel.getCartListRedTips().getBonusId();

                                // The red id that the server picked becomes the one sent on later
                                // requests while useRed is false.
                                checkedRedId= cartModel.getCartListRedTips().getRedIdOne();

                            } else {
                                redTipLayout.setVisibility(View.GONE);
                            }
                            // Cleared after each successful load so that later refreshes keep the
                            // stored red id instead of asking for a new pick.
                            useRed = false;

                            Intent refreshCartIntent = new Intent("com.velbelio.intent.action.refresh_cart_num");
                            LCApplication.getLocalBroadcastManager().sendBroadcast(refreshCartIntent);
                        } else {
                            ToastUtil.showToast(asActivity(), response.error.message);
                        }
                    }
                });
    }


    /**
     * Builds a JSON array holding cart_id and amount for each checked good in cartModel; with
     * nothing checked, the result is "[]". It needs a non-null cartModel, which the tip click
     * guarantees because the click is only wired after a load sets one. If a put throws, the empty
     * string is returned.
     */
    private String buildCheckedItemsJson () {
        String itemJson = "";
        try {
            JSONObject json;
            JSONArray arr = new JSONArray();
            for (int i = 0; i < cartModel.getGoodsInfoList().size(); i++) {
                if (cartModel.getGoodsInfoList().get(i).getIsCheck().equals("1")) {
                    json = new JSONObject();
                    json.put("cart_id", cartModel.getGoodsInfoList().get(i).getCartId());
                    json.put("amount", cartModel.getGoodsInfoList().get(i).getAmount());
                    arr.put(json);
                }
            }
            itemJson = arr.toString();
        } catch (JSONException e) {
        }
        return itemJson;
    }

    /**
     * Full server reload: shows the loading dialog, fetches cart/cartList using the red choice
     * rule above, defaults the pack fields, rebuilds the adapter rows, and updates the total,
     * check-all icon and red tip before broadcasting refresh_cart_num. Code 20010 goes to
     * onBadToken.
     */
    private void loadCartList() {
        TreeMap<String, String> params = new TreeMap<>();
        if(useRed){
            params.put("use_red", "1");
        }else if(!TextUtils.isEmpty(checkedRedId)){
            params.put("checked_red_id", checkedRedId);
            params.put("use_red", "1");
        }else {
            params.put("use_red", "0");
        }
        showLoading(true);
        NetWebManager.getInstance().request("cart/cartList", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // The dialog is hidden before the result is checked, so a failed request
                        // does not leave it on screen.
                        showLoading(false);
                        if (response.isSuccess()) {
                            CommonResponse cartListResponse = JSON.parseObject(response.body,
                                    CommonResponse.class);

                            cartModel = JSON.parseObject(cartListResponse.getItems(), CartListModel.class);
                            for(CartGood good:cartModel.getGoodsInfoList()){
                                if (TextUtils.isEmpty(good.getPackNum())){
                                    good.setPackNum("0");
                                }
                                if (TextUtils.isEmpty(good.getPayNote())){
                                    good.setPayNote("");
                                }
                            }

                            if (cartModel.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }

                            for (CartGood good : cartModel.getGoodsInfoList()) {
                                if (good.getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }

                            updateCheckIcon();
                            // The rows are rebuilt from the new model, unlike reloadCartList,
                            // which keeps the old rows.
                            goodAdapter.clearItems();
                            goodAdapter.addItems(cartModel.getGoodsInfoList());
                            goodAdapter.notifyDataSetChanged();

                            payFeeText.setText("￥"+cartModel.getPriceInfo().getNewPayFee());
                            if (cartModel.getIsShowTips().equals("1")) {//控制是否显示红包

                                cartModel.setCartListRedTips(JSON.parseObject(cartModel.getRedTips(),CartListRedTips.class));
                                redTipLayout.setVisibility(View.VISIBLE);
                                redTipText.setText(highlightDigits(cartModel.getCartListRedTips().getContent()));
                                redTipLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        //跳转到红包列表
                                        startActivityForResult(CartBonusListActivity.createIntent(
                                                asActivity(),buildCheckedItemsJson(),false,null), 1);
                                    }
                                });
                                bonusId = cartModel.getCartListRedTips().getBonusId();

                                checkedRedId= cartModel.getCartListRedTips().getRedIdOne();

                            } else {
                                redTipLayout.setVisibility(View.GONE);
                            }
                            useRed = false;

                            Intent refreshCartIntent = new Intent("com.velbelio.intent.action.refresh_cart_num");
                            LCApplication.getLocalBroadcastManager().sendBroadcast(refreshCartIntent);
                        } else if (response.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(CartActivity.this, response.error.message);
                        }
                    }
                });
    }

    /**
     * Colors each run of ASCII digits in the text. Runs are tracked as parallel lists of starts
     * and ends: "a100b20" gives starts 1 and 5 and ends 4 and 7, so "100" and "20" are colored.
     * Text with no digits comes back unstyled.
     */
    private SpannableString highlightDigits(String value) {
        SpannableString spannableString = new SpannableString(value);

        if (TextUtils.isEmpty(value)) {
            return spannableString;
        }

        List<Integer> indexes = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        boolean isInsideDigit = false;
        for(int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) >= '0' && value.charAt(i) <= '9') {
                if (!isInsideDigit) {
                    indexes.add(i);
                    isInsideDigit = true;
                }
            } else {
                if (isInsideDigit) {
                    ends.add(i);
                    isInsideDigit = false;
                }
            }
        }
        // a digit run at the end of the text ends at its length
        if (isInsideDigit) {
            ends.add(value.length());
        }

        // Every start has a matching end, because a run still open at the end is closed above, so
        // the two lists are the same size.
        if (indexes.size() > 0) {
            for (int i = 0; i < indexes.size(); i++) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6f98c3")),
                        indexes.get(i), ends.get(i), 0);
            }
        }

        return spannableString;
    }

    /**
     * Mirrors allChecked onto the icon; callers set the flag first.
     */
    private void updateCheckIcon() {
        if (allChecked) {
            allCheckIcon.setImageResource(R.drawable.ic_cart_selected);
        } else {
            allCheckIcon.setImageResource(R.drawable.ic_cart_unselected);
        }
    }

    /**
     * Only RESULT_OK returns do anything. Request 0 comes from the pack screen and reloads
     * whichever cart is in use; for logged-out users, the stored list is read again before
     * repricing. Request 1 comes from the bonus list: its RedId and BonusId are stored and the
     * cart reloads, and because useRed is false by then, a non-empty RedId is sent as
     * checked_red_id, while an empty one sends use_red=0.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {//打包

                // The reload is posted to the list view's queue so it runs after this callback
                // returns; the inner runOnUiThread then runs at once, because the posted runnable
                // is already on the main thread.
                cartListView.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LCApplication.isLoggedIn()) {
                                    loadCartList();
                                } else {
                                    cartGoods = AppUtils.loadCartList();
                                    loadOfflineCartList();
                                }
                            }
                        });
                    }
                });
            } else if(requestCode == 1){
                checkedRedId = intent.getStringExtra("RedId");
                bonusId = intent.getStringExtra("BonusId");

                cartListView.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadCartList();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onLeftClick(){
        finish();
    }

    /**
     * Every exit, including the back icon and the order_gen broadcast, sends addcart before the
     * activity closes.
     */
    @Override
    public void finish(){
        Intent refreshCartIntent = new Intent("com.velbelio.intent.action.addcart");
        LCApplication.getLocalBroadcastManager().sendBroadcast(refreshCartIntent);
        super.finish();
    }

    /**
     * Binds a server cart model handed over by the cartrefresh broadcast, with no request. Setting
     * cartGoods to null marks that the device-side list no longer backs the screen. The red tip,
     * useRed and the refresh_cart_num broadcast are left as they were.
     */
    public void bindCartList(CartListModel cartModel) {
        this.cartGoods = null;
        this.cartModel = cartModel;
        // Same total field as the logged-in loads: getNewPayFee, not getPayFee.
        payFeeText.setText("￥" + this.cartModel.getPriceInfo().getNewPayFee());
        if (this.cartModel.getGoodsInfoList().size() > 0) {
            allChecked = true;
            emptyOverlay.setVisibility(View.GONE);
        } else {
            allChecked = false;
            emptyOverlay.setVisibility(View.VISIBLE);
        }

        for (CartGood good : this.cartModel.getGoodsInfoList()) {
            if (good.getIsCheck().equals("0")) {
                allChecked = false;
                break;
            }
        }

        updateCheckIcon();
        goodAdapter.clearItems();
        goodAdapter.addItems(this.cartModel.getGoodsInfoList());
        goodAdapter.notifyDataSetChanged();
    }


}
