/*
 * Shows the shopping cart and keeps its rows, pay total, select-all icon and red-packet tip in
 * step with one of two sources: the server cart when the user is logged in, or a locally saved
 * list of CartGood rows when not. Logged-in actions post a single change to the server and then
 * reload the cart through loadCartList or reloadCart, which carry the red-packet choice between
 * loads in useDefaultRed and checkedRedId. Logged-out actions edit cartGoods in memory, send it to
 * the price endpoint and save the result locally. Each successful load broadcasts a cart-count
 * refresh. The root view is built once in onCreate and handed back by onCreateView, so every view
 * exists before any network callback touches it.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.activity.BindMobileActivity;
import com.velbelio.activity.CartBonusListActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.activity.PackActivity;
import com.velbelio.adapter.CartGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.CartGoodListener;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListModel;
import com.velbelio.model.CartListRedTips;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements View.OnClickListener, CartGoodListener {

    /**
     * Inflated once in onCreate and returned from every onCreateView call, so view state survives
     * the fragment's view being recreated.
     */
    private View rootView;
    private ListView cartListView;
    private View emptyOverlay;
    private CartGoodAdapter cartAdapter;
    private ImageView allCheckIcon;
    private TextView payFeeText, payButton;
    /**
     * allChecked is true only when the shown cart is non-empty and no row has isCheck "0"; it sets
     * the select-all icon and decides which way toggleAllCheck flips. editMode flips on each tap
     * of the title's right text.
     */
    private boolean allChecked, editMode;
    private LayoutInflater inflater;
    /**
     * Local cart used by the logged-out paths; showCartList sets it to null and clearCart sets it
     * to an empty list.
     */
    private List<CartGood> cartGoods;
    private TextView redTipText;
    private View redTipLayout;
    /**
     * Last cart model from the server or from showCartList; the pay button reads its red tips and
     * buildSelectedItemsJson reads its rows.
     */
    private CartListModel cartListModel;
    /**
     * When true, the next cart request sends use_red=1 with no specific id. Every successful
     * server-side edit sets it back to true, and every successful load sets it to false so later
     * loads use checkedRedId instead.
     */
    private boolean useDefaultRed = true;
    /**
     * Both come from the red tip of the last load or from the bonus picker result; checkedRedId is
     * the one sent back to the server on the next load.
     */
    private String checkedRedId, bonusId;
    private CustomDialogFragment tipDialog, loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebugMessage("CartFragment", "onCreate");
        // The dialog that onAddToCart shows, wired back to this fragment as its cart listener.
        loadingDialog = CustomDialogFragment.newInstance(3);
        loadingDialog.setCartItemListener(this);
        tipDialog = CustomDialogFragment.newInstance(0);
        // The tip dialog can't be dismissed by back press or by tapping outside it.
        tipDialog.setCancelable(false);
        // getActivity is already attached in onCreate, so the inflater can be built here, before
        // onCreateView runs.
        inflater = LayoutInflater.from(getActivity());
        initRootView();
    }

    private void initRootView() {
        // Inflated with no parent because the container is only known in onCreateView; the same
        // view is returned there each time.
        rootView = inflater.inflate(R.layout.fragment_cart_list, null);
        View view = rootView.findViewById(R.id.mainTitleLayout);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(R.string.cart);
        final TextView rightText = (TextView) view.findViewById(R.id.text_right_title);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.edit);
        // Tapping the right title text switches between edit and normal mode and relabels it. It
        // relies on cartAdapter, which initViews creates just below, before any tap can arrive.
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = !editMode;
                if (editMode) {
                    rightText.setText(R.string.finish);
                } else {
                    rightText.setText(R.string.edit);
                }
                // The adapter is told the new mode and redrawn so each row changes its controls.
                cartAdapter.setEditMode(editMode);
                cartAdapter.notifyDataSetChanged();
            }
        });
        initViews();
    }

    private void initViews() {
        cartListView = (ListView) rootView.findViewById(R.id.cart_lv);
        // The adapter calls back into this fragment through the CartGoodListener methods below for
        // row actions.
        cartAdapter = new CartGoodAdapter(getActivity(), this);
        cartListView.setAdapter(cartAdapter);

        payFeeText = (TextView) rootView.findViewById(R.id.pay_fee_tv);
        allCheckIcon = (ImageView) rootView.findViewById(R.id.all_check_select_iv);
        allCheckIcon.setOnClickListener(this);
        payButton = (TextView) rootView.findViewById(R.id.pay_tv);
        payButton.setOnClickListener(this);
        emptyOverlay = rootView.findViewById(R.id.empty_overlay_fl);
        redTipLayout = rootView.findViewById(R.id.cart_red_tip_ll);
        redTipText = (TextView) rootView.findViewById(R.id.cart_red_tip_tv);
    }

    // Highlights every run of digits in the text
    private SpannableString buildPriceSpan(String s) {
        SpannableString ss = new SpannableString(s);
        if (TextUtils.isEmpty(s)) {
            return ss;
        }
        List<Integer> start = new ArrayList<Integer>();
        List<Integer> end = new ArrayList<Integer>();
        boolean numStart = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= '0' && s.charAt(i) <= '9') {
                if (!numStart) {
                    numStart = true;
                    start.add(i);
                }
            } else if (numStart) {
                numStart = false;
                end.add(i);
            }
        }
        // Closes a run that reaches the end of the text so that start and end always have the same
        // size.
        if (numStart) {
            end.add(s.length());
        }
        if (start.size() > 0) {
            for (int i = 0; i < start.size(); i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#6f98c3"));
                // Flag 0 is passed as the span flags.
                ss.setSpan(span, start.get(i), end.get(i), 0);
            }
        }

        return ss;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_check_select_iv:
                // The select-all icon does nothing while the list is empty.
                if (cartAdapter.getCount() > 0) {
                    toggleAllCheck();
                }
                break;
            case R.id.pay_tv:
                // Checkout needs a logged-in user with a bound mobile number; logged-out users are
                // sent to login and users without a number to BindMobileActivity.
                if (LCApplication.isLoggedIn()) {
                    if (TextUtils.isEmpty(LCApplication.getCurrentUser().getMobile())) {
                        startActivity(new Intent(getActivity(), BindMobileActivity.class));
                        return;
                    }
                    if (cartAdapter.getCount() > 0) {
                        // Only rows whose isCheck is "1" go to the order screen; if none is
                        // checked, nothing happens.
                        List<CartGood> goodList = new ArrayList<CartGood>();
                        for (int i = 0; i < cartAdapter.getCount(); i++) {
                            if (cartAdapter.getItem(i).getIsCheck().equals("1")) {
                                goodList.add(cartAdapter.getItem(i));
                            }
                        }
                        if (goodList.size() > 0) {
                            // The red tips come from cartListModel, which only the server loads
                            // and showCartList set.
                            startActivity(OrderPrepareActivity.newIntent(getActivity(), goodList,
                                    cartListModel.getCartListRedTips()));
                        }
                    }
                } else {
                    AppUtils.openLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cart is reloaded each time the view is created, from the server when logged in and
        // from local storage otherwise.
        if (LCApplication.isLoggedIn()) {
            loadCartList();
        } else {
            cartGoods = AppUtils.loadCartList();
            refreshCartList();
        }
        return rootView;
    }

    /**
     * Public entry for a host to reload the cart; it takes the same two paths as onCreateView.
     */
    public void refreshData() {
        if (LCApplication.isLoggedIn()) {
            loadCartList();
        } else {
            cartGoods = AppUtils.loadCartList();
            refreshCartList();
        }
    }

    /**
     * Reprices the logged-out cart after a row changes its own state. It updates the total and the
     * select-all icon and saves cartGoods as it is, but unlike refreshCartList it leaves the
     * adapter rows and cartGoods unchanged.
     */
    private void updateOfflinePrice() {
        // An empty or null cart skips the request: the total becomes zero, the empty overlay
        // shows, and the saved cart is cleared.
        if (cartGoods == null || cartGoods.size() == 0) {
            payFeeText.setText("￥0.00");
            allChecked = false;
            emptyOverlay.setVisibility(View.VISIBLE);
            updateCheckIcon();
            cartAdapter.clearItems();
            cartAdapter.notifyDataSetChanged();
            AppUtils.saveCartList((List<CartGood>) null);
            return;
        }
        TreeMap<String, String> args = new TreeMap<String, String>();
        // The whole local cart is serialised into one cart_array field for the price endpoint.
        args.put("cart_array", CartGood.getCartPriceOfflineString(cartGoods));
        NetWebManager.getInstance().request("cart/countCartPrice", args, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse result) {
                        if (result.isSuccess()) {
                            CommonResponse response = JSON.parseObject(result.body, CommonResponse.class);
                            CartListModel cartModel = JSON.parseObject(response.getItems(), CartListModel.class);
                            // Blank packNum becomes "0" and blank payNote becomes "".
                            for (int i = 0; i < cartModel.getGoodsInfoList().size(); i++) {
                                if (TextUtils.isEmpty(cartModel.getGoodsInfoList().get(i).getPackNum())) {
                                    cartModel.getGoodsInfoList().get(i).setPackNum("0");
                                }
                                if (TextUtils.isEmpty(cartModel.getGoodsInfoList().get(i).getPayNote())) {
                                    cartModel.getGoodsInfoList().get(i).setPayNote("");
                                }
                            }

                            payFeeText.setText("￥" + cartModel.getPriceInfo().getPayFee());
                            // allChecked starts true only for a non-empty list, and the loop below
                            // clears it at the first row with isCheck "0". For rows "1","0","1" it
                            // ends false; for "1","1" it stays true; for no rows it is false.
                            if (cartModel.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }
                            for (int j = 0; j < cartModel.getGoodsInfoList().size(); j++) {
                                if (cartModel.getGoodsInfoList().get(j).getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }
                            updateCheckIcon();
                            AppUtils.saveCartList(cartGoods);
                            LCApplication.getLocalBroadcastManager().sendBroadcast(
                                    new Intent("com.velbelio.intent.action.refresh_cart_num"));
                        } else {
                            ToastUtil.showToast(getActivity(), result.error.message);
                        }
                    }
                });
    }

    /**
     * Reprices the logged-out cart and adopts the server's rows. The adapter and cartGoods are
     * both replaced with the returned list, so the saved local cart holds the server's normalised
     * rows.
     */
    private void refreshCartList() {
        // Same empty-cart reset as updateOfflinePrice; no request is sent.
        if (cartGoods == null || cartGoods.size() == 0) {
            payFeeText.setText("￥0.00");
            allChecked = false;
            emptyOverlay.setVisibility(View.VISIBLE);
            updateCheckIcon();
            cartAdapter.clearItems();
            cartAdapter.notifyDataSetChanged();
            AppUtils.saveCartList((List<CartGood>) null);
            return;
        }
        TreeMap<String, String> args = new TreeMap<String, String>();
        args.put("cart_array", CartGood.getCartPriceOfflineString(cartGoods));
        NetWebManager.getInstance().request("cart/countCartPrice", args, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse result) {
                        if (result.isSuccess()) {
                            CommonResponse response = JSON.parseObject(result.body, CommonResponse.class);
                            CartListModel cartModel = JSON.parseObject(response.getItems(), CartListModel.class);
                            // Blank pack count and pay note are normalised to "0" and "" before
                            // the rows reach the adapter and the local store.
                            for (int i = 0; i < cartModel.getGoodsInfoList().size(); i++) {
                                if (TextUtils.isEmpty(cartModel.getGoodsInfoList().get(i).getPackNum())) {
                                    cartModel.getGoodsInfoList().get(i).setPackNum("0");
                                }
                                if (TextUtils.isEmpty(cartModel.getGoodsInfoList().get(i).getPayNote())) {
                                    cartModel.getGoodsInfoList().get(i).setPayNote("");
                                }
                            }

                            payFeeText.setText("￥" + cartModel.getPriceInfo().getPayFee());
                            if (cartModel.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }
                            for (int j = 0; j < cartModel.getGoodsInfoList().size(); j++) {
                                if (cartModel.getGoodsInfoList().get(j).getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }
                            updateCheckIcon();
                            cartAdapter.clearItems();
                            cartAdapter.addItems(cartModel.getGoodsInfoList());
                            cartAdapter.notifyDataSetChanged();
                            // cartGoods now points at the server's list, so later offline edits
                            // work on these row objects.
                            cartGoods = cartModel.getGoodsInfoList();
                            AppUtils.saveCartList(cartGoods);
                            LCApplication.getLocalBroadcastManager().sendBroadcast(
                                    new Intent("com.velbelio.intent.action.refresh_cart_num"));
                        } else {
                            ToastUtil.showToast(getActivity(), result.error.message);
                        }
                    }
                });
    }

    /**
     * Checks or unchecks every row, choosing the opposite of allChecked: if all rows are checked
     * it sends or sets "0", and otherwise "1". Logged in, the server applies it and the cart is
     * reloaded; logged out, each local row is set and the cart is repriced.
     */
    private void toggleAllCheck() {
        if (LCApplication.isLoggedIn()) {
            TreeMap<String, String> args = new TreeMap<String, String>();
            args.put("is_check", allChecked ? "0" : "1");
            NetWebManager.getInstance().request("cart/allCheck", args, false,
                    new NetWebManager.ResponseCallback() {

                        @Override
                        public void onResponse(final ApiResponse result) {
                            if (result.isSuccess()) {
                                // Resets the red-packet choice so the reload lets the server pick
                                // the default again.
                                useDefaultRed = true;
                                loadCartList();
                            } else {
                                ToastUtil.showToast(getActivity(), result.error.message);
                            }
                        }
                    });
        } else {
            String selected = allChecked ? "0" : "1";
            // Walks every local row; this runs only after onClick has seen a non-empty adapter.
            for (CartGood item : cartGoods) {
                item.setIsCheck(selected);
            }
            refreshCartList();
        }
    }

    @Override
    public void onAddToCart(CartGood good) {
        // Hands the row to the dialog before showing it with an open transition.
        loadingDialog.setCartGood(good);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(transaction, "custom_loading_fragment");
    }

    @Override
    public void onRemoveFromCart(CartGood good) {
        // Opens PackActivity for this row with request code 0; a RESULT_OK return reloads the cart
        // in onActivityResult.
        startActivityForResult(PackActivity.newIntent(getActivity(), good), 0);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    @Override
    public void onUpdateQuantity(CartGood good) {
        if (LCApplication.isLoggedIn()) {
            TreeMap<String, String> args = new TreeMap<String, String>();
            args.put("cart_id", good.getCartId());
            NetWebManager.getInstance().request("cart/delCart", args, false,
                    new NetWebManager.ResponseCallback() {

                        @Override
                        public void onResponse(final ApiResponse result) {
                            if (result.isSuccess()) {
                                useDefaultRed = true;
                                loadCartList();
                            } else {
                                ToastUtil.showToast(getActivity(), result.error.message);
                            }
                        }
                    });
        } else {
            cartGoods.remove(good);
            refreshCartList();
        }
    }

    @Override
    public void onSelect(CartGood good) {
        // Rows without a cart id are ignored when logged in, since the edit request is keyed by
        // that id.
        if (LCApplication.isLoggedIn()) {
            if (TextUtils.isEmpty(good.getCartId())) {
                return;
            }
            TreeMap<String, String> args = new TreeMap<String, String>();
            args.put("cart_id", good.getCartId());
            // Sends the row's current editable fields, including its isCheck value, in one
            // cart/ediCart request.
            args.put("goodsNum", String.valueOf(good.getAmount()));
            args.put("is_check", good.getIsCheck());
            args.put("wrapper_id", good.getWrapperId());
            args.put("pack_fee_one", good.getPackFeeOne());
            args.put("pack_num", good.getPackNum());
            args.put("pay_note", good.getPayNote());
            NetWebManager.getInstance().request("cart/ediCart", args, false,
                    new NetWebManager.ResponseCallback() {

                        @Override
                        public void onResponse(final ApiResponse result) {
                            if (result.isSuccess()) {
                                useDefaultRed = true;
                                // reloadCart refreshes the total, the select-all state and the tip
                                // but keeps the adapter's existing rows.
                                reloadCart();
                            } else {
                                ToastUtil.showToast(getActivity(), result.error.message);
                            }
                        }
                    });
        } else {
            // Logged out, the row object was already changed in cartGoods, so only the price and
            // the check state need recomputing.
            updateOfflinePrice();
        }
    }

    @Override
    public void onCheckout(CartGood good) {
        if (LCApplication.isLoggedIn()) {
            TreeMap<String, String> args = new TreeMap<String, String>();
            args.put("cart_id", good.getCartId());
            args.put("goodsNum", good.getAmount());
            args.put("is_check", good.getIsCheck());
            args.put("wrapper_id", good.getWrapperId());
            args.put("pack_fee_one", good.getPackFeeOne());
            args.put("pack_num", good.getPackNum());
            args.put("pay_note", good.getPayNote());
            NetWebManager.getInstance().request("cart/ediCart", args, false,
                    new NetWebManager.ResponseCallback() {

                        @Override
                        public void onResponse(final ApiResponse result) {
                            if (result.isSuccess()) {
                                useDefaultRed = true;
                                reloadCart();
                            } else {
                                ToastUtil.showToast(getActivity(), result.error.message);
                            }
                        }
                    });
        } else {
            updateOfflinePrice();
        }
    }

    /**
     * Loads the server cart like loadCartList but does not replace the adapter rows; it updates
     * the total, the select-all icon, the red tip and the red-packet state.
     */
    private void reloadCart() {
        TreeMap<String, String> args = new TreeMap<String, String>();
        // The red-packet choice is sent in priority order: the server default when useDefaultRed
        // is set, else the held checkedRedId with use_red=1, else use_red=0 for no red packet.
        if (useDefaultRed) {
            args.put("use_red", "1");
        } else if (!TextUtils.isEmpty(checkedRedId)) {
            args.put("checked_red_id", checkedRedId);
            args.put("use_red", "1");
        } else {
            args.put("use_red", "0");
        }

        NetWebManager.getInstance().request("cart/cartList", args, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse result) {
                        if (result.isSuccess()) {
                            CommonResponse response = JSON.parseObject(result.body, CommonResponse.class);
                            // The parsed model replaces cartListModel, so the pay button and the
                            // bonus picker see this load's rows and tips.
                            cartListModel = JSON.parseObject(response.getItems(), CartListModel.class);
                            for (int i = 0; i < cartListModel.getGoodsInfoList().size(); i++) {
                                if (TextUtils.isEmpty(cartListModel.getGoodsInfoList().get(i).getPackNum())) {
                                    cartListModel.getGoodsInfoList().get(i).setPackNum("0");
                                }
                                if (TextUtils.isEmpty(cartListModel.getGoodsInfoList().get(i).getPayNote())) {
                                    cartListModel.getGoodsInfoList().get(i).setPayNote("");
                                }
                            }
                            if (cartListModel.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < cartListModel.getGoodsInfoList().size(); i++) {
                                if (cartListModel.getGoodsInfoList().get(i).getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }
                            updateCheckIcon();
                            // This path shows newPayFee, while the offline price paths show
                            // payFee.
                            payFeeText.setText("￥" + cartListModel.getPriceInfo().getNewPayFee());
                            // When isShowTips is "1", the redTips string is parsed into
                            // CartListRedTips and stored on the model; the pay button passes this
                            // object on to the order screen.
                            if (cartListModel.getIsShowTips().equals("1")) {
                                cartListModel.setCartListRedTips(JSON.parseObject(cartListModel.getRedTips(), CartListRedTips.class));
                                redTipLayout.setVisibility(View.VISIBLE);
                                // Digit runs in the tip text are coloured by buildPriceSpan.
                                redTipText.setText(buildPriceSpan(cartListModel.getCartListRedTips().getContent()));
                                redTipLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Opens the bonus picker for the checked rows with request
                                        // code 1; its result sets checkedRedId and bonusId and
                                        // reloads the cart.
                                        startActivityForResult(CartBonusListActivity.createIntent(getActivity(),
                                                        buildSelectedItemsJson(), false, null), 1
                                        );
                                    }
                                });
                                bonusId = cartListModel.getCartListRedTips().getBonusId();
                                // The tip's ids are kept so the next load, with useDefaultRed
                                // false, asks for the same red packet.
                                checkedRedId = cartListModel.getCartListRedTips().getRedIdOne();
                            } else {
                                redTipLayout.setVisibility(View.GONE);
                            }
                            // Later loads now use checkedRedId rather than the server default,
                            // until an edit sets useDefaultRed again.
                            useDefaultRed = false;
                            LCApplication.getLocalBroadcastManager().sendBroadcast(
                                    new Intent("com.velbelio.intent.action.refresh_cart_num"));
                        } else {
                            ToastUtil.showToast(getActivity(), result.error.message);
                        }
                    }
                });
    }

    /**
     * Builds a JSON array with one {cart_id, amount} object for each row of cartListModel whose
     * isCheck is "1"; with two checked rows it has two objects, and with none it is "[]". It
     * returns "" if JSON building throws.
     */
    private String buildSelectedItemsJson() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < cartListModel.getGoodsInfoList().size(); i++) {
                if (cartListModel.getGoodsInfoList().get(i).getIsCheck().equals("1")) {
                    JSONObject object = new JSONObject();
                    object.put("cart_id", cartListModel.getGoodsInfoList().get(i).getCartId());
                    object.put("amount", cartListModel.getGoodsInfoList().get(i).getAmount());
                    array.put(object);
                }
            }
            return array.toString();
        } catch (JSONException e) {
        }
        return "";
    }

    /**
     * Loads the server cart and rebuilds everything from it: the rows, the total, the select-all
     * icon and the red tip. The red-packet argument is chosen as in reloadCart.
     */
    private void loadCartList() {
        TreeMap<String, String> args = new TreeMap<String, String>();
        if (useDefaultRed) {
            args.put("use_red", "1");
        } else if (!TextUtils.isEmpty(checkedRedId)) {
            args.put("checked_red_id", checkedRedId);
            args.put("use_red", "1");
        } else {
            args.put("use_red", "0");
        }

        NetWebManager.getInstance().request("cart/cartList", args, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse result) {
                        if (result.isSuccess()) {
                            CommonResponse response = JSON.parseObject(result.body, CommonResponse.class);
                            cartListModel = JSON.parseObject(response.getItems(), CartListModel.class);

                            // Blank pack count and pay note are normalised so that later edit
                            // requests built from these rows send "0" and "" rather than empty
                            // values.
                            for (int i = 0; i < cartListModel.getGoodsInfoList().size(); i++) {
                                if (TextUtils.isEmpty(cartListModel.getGoodsInfoList().get(i).getPackNum())) {
                                    cartListModel.getGoodsInfoList().get(i).setPackNum("0");
                                }
                                if (TextUtils.isEmpty(cartListModel.getGoodsInfoList().get(i).getPayNote())) {
                                    cartListModel.getGoodsInfoList().get(i).setPayNote("");
                                }
                            }

                            if (cartListModel.getGoodsInfoList().size() > 0) {
                                allChecked = true;
                                emptyOverlay.setVisibility(View.GONE);
                            } else {
                                allChecked = false;
                                emptyOverlay.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < cartListModel.getGoodsInfoList().size(); i++) {
                                if (cartListModel.getGoodsInfoList().get(i).getIsCheck().equals("0")) {
                                    allChecked = false;
                                    break;
                                }
                            }
                            updateCheckIcon();
                            // The adapter is cleared before the new rows are added, so rows
                            // removed on the server disappear here.
                            cartAdapter.clearItems();
                            cartAdapter.addItems(cartListModel.getGoodsInfoList());
                            cartAdapter.notifyDataSetChanged();
                            payFeeText.setText("￥" + cartListModel.getPriceInfo().getNewPayFee());
                            if (cartListModel.getIsShowTips().equals("1")) {
                                cartListModel.setCartListRedTips(JSON.parseObject(cartListModel.getRedTips(), CartListRedTips.class));
                                redTipLayout.setVisibility(View.VISIBLE);
                                redTipText.setText(buildPriceSpan(cartListModel.getCartListRedTips().getContent()));
                                redTipLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        startActivityForResult(CartBonusListActivity.createIntent(getActivity(), buildSelectedItemsJson(), false, null), 1);
                                    }
                                });
                                bonusId = cartListModel.getCartListRedTips().getBonusId();
                                checkedRedId = cartListModel.getCartListRedTips().getRedIdOne();
                            } else {
                                redTipLayout.setVisibility(View.GONE);
                            }
                            useDefaultRed = false;
                            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.refresh_cart_num"));
                        } else {
                            ToastUtil.showToast(getActivity(), result.error.message);
                        }
                    }
                });
    }

    /**
     * Shows the selected or unselected image from allChecked; every path that changes allChecked
     * calls this afterwards.
     */
    private void updateCheckIcon() {
        if (allChecked) {
            allCheckIcon.setImageResource(R.drawable.ic_cart_selected);
        } else {
            allCheckIcon.setImageResource(R.drawable.ic_cart_unselected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // Posting to the list view runs the reload after the view is laid out, and
                // runOnUiThread keeps the UI updates on the main thread.
                cartListView.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LCApplication.isLoggedIn()) {
                                    loadCartList();
                                } else {
                                    cartGoods = AppUtils.loadCartList();
                                    refreshCartList();
                                }
                            }
                        });
                    }
                });

            } else if (requestCode == 1) {
                // Reads the picked red-packet and bonus ids from the picker's extras; loadCartList
                // with useDefaultRed false then sends RedId as checked_red_id.
                checkedRedId = data.getStringExtra("RedId");
                bonusId = data.getStringExtra("BonusId");
                loadCartList();
            }
        }
    }

    /**
     * Shows a cart model passed in by the caller without any request. It sets cartGoods to null,
     * so logged-out paths then treat the cart as empty, and it leaves the red tip view and the
     * red-packet fields as they are.
     */
    public void showCartList(CartListModel cartModel) {
        cartGoods = null;
        this.cartListModel = cartModel;
        // The total comes from newPayFee, the same field the server loads show.
        payFeeText.setText("￥" + cartListModel.getPriceInfo().getNewPayFee());
        if (cartListModel.getGoodsInfoList().size() > 0) {
            allChecked = true;
            emptyOverlay.setVisibility(View.GONE);
        } else {
            allChecked = false;
            emptyOverlay.setVisibility(View.VISIBLE);
        }
        for (int j = 0; j < cartListModel.getGoodsInfoList().size(); j++) {
            if (cartListModel.getGoodsInfoList().get(j).getIsCheck().equals("0")) {
                allChecked = false;
                break;
            }
        }
        updateCheckIcon();
        cartAdapter.clearItems();
        cartAdapter.addItems(cartListModel.getGoodsInfoList());
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the cart locally and in storage; it saves an empty list, where the empty-cart
     * branches of the price methods save null.
     */
    public void clearCart() {
        cartGoods = new ArrayList<CartGood>();
        AppUtils.saveCartList(cartGoods);
        payFeeText.setText("￥0.00");
        allChecked = false;
        emptyOverlay.setVisibility(View.VISIBLE);
        updateCheckIcon();
        cartAdapter.clearItems();
        cartAdapter.notifyDataSetChanged();
    }

}
