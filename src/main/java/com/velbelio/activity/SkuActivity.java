/*
 * Lets the user pick a product variant and a quantity, then either buy at once or add the variant
 * to a cart. The Good carries the option types with their values plus the inventory list, and the
 * SkuInv is the variant shown first; onCreate fills the header and price from that variant, builds
 * one row of option chips per type and marks the variant's values. The chosen values live in
 * selectedAttrs; each chip tap updates that map, repaints its row and looks up the matching
 * inventory entry, which then drives the price, the stock cap and which buttons show. The amount
 * field, the plus and minus buttons and the promotion-rule pricing all share amount and maxAmount.
 * Purchases go to the cart/addCart endpoint, but cart additions made while not logged in are saved
 * to the local cart list instead.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.iinterface.IActivity;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListModel;
import com.velbelio.model.CartListRedTips;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Good;
import com.velbelio.model.Sku;
import com.velbelio.model.SkuAttr;
import com.velbelio.model.SkuInv;
import com.velbelio.model.SkuInvRule;
import com.json.util.JsonUtil;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.FlowLayout;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SkuActivity extends IActivity implements View.OnClickListener {

    /**
     * A single dialog instance, created in onCreate and reused by showLoading and hideLoading
     * around each cart/addCart request.
     */
    private CustomDialogFragment loadingDialog;
    private Good good;
    private SkuInv skuInv;
    /**
     * Mode from the launching intent: 0 shows the buy-now and add-to-cart buttons, and any other
     * value shows only the confirm button, whose action then depends on whether the value is 1.
     */
    private int buyType = 0;
    private ImageView closeIv;
    private LayoutInflater inflater;
    private LinearLayout skuContainer;
    private ImageView minusIv;
    private ImageView plusIv;
    private EditText amountEt;
    private TextView priceTv;
    private TextView originPriceTv;
    private TextView brandNameTv;
    private TextView goodsNameTv;
    private TextView soldOutTv;
    private TextView confirmTv;
    private TextView buyDirectlyTv;
    private TextView intoCartTv;
    private TextView promotionEndTimeTv;
    private TextView promotionNoteTv;
    private View secondLimitLayout;
    private TextView secondLimitTv;
    private View secondPriceTipLayout;
    /**
     * Maps each option type id to its chosen value id. Insertion order follows the starting
     * variant's typeKeys, and put on an existing key keeps that key's position, so joining keys
     * and values in iteration order rebuilds strings in the same order as an inventory entry's
     * typeKeys and attrKeys.
     */
    private LinkedHashMap<String, String> selectedAttrs = new LinkedHashMap<>();
    private CustomImageView skuImage;
    /**
     * Largest amount the user can choose for the current variant. It is -1 until initSkuViews
     * runs, 0 marks the variant as sold out, and Integer.MAX_VALUE stands for a second-type
     * variant with no per-person limit.
     */
    private int maxAmount = -1;
    /**
     * Quantity to buy. It can reach 0 through the minus button or an emptied field, and every
     * purchase button then refuses to proceed.
     */
    private int amount = 1;
    /**
     * List price of the current variant as last computed; discountPrice beside it is empty when
     * the variant has no discount.
     */
    private String price;
    private String discountPrice;
    /**
     * Serial of the current variant, set in initSkuViews and whenever an option lookup finds a
     * match.
     */
    private String goodsSkuSn;
    /**
     * One layout params object shared by every option chip added to a row.
     */
    private ViewGroup.LayoutParams itemLayoutParams;


    /**
     * The extra keys must match the ones onCreate reads; Good and SkuInv are read back with
     * getSerializableExtra, so they travel as Serializable values.
     */
    public static Intent createIntent(Context context, Good good, SkuInv skuInv, int buyType) {
        Intent intent = new Intent(context, SkuActivity.class);
        intent.putExtra("good", good);
        intent.putExtra("sku_inv", skuInv);
        intent.putExtra("buy_type", buyType);
        return intent;
    }

    /**
     * Shows the shared loading dialog, so it relies on loadingDialog having been created in
     * onCreate.
     */
    public void showLoading() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        loadingDialog.show(fragmentTransaction, "custom_loading_fragment");
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_sku);
        good = (Good) getIntent().getSerializableExtra("good");
        skuInv = (SkuInv) getIntent().getSerializableExtra("sku_inv");
        // A missing buy_type defaults to 0, the buy-now and cart mode.
        buyType = getIntent().getIntExtra("buy_type", 0);
        loadingDialog = CustomDialogFragment.newInstance(0);
        itemLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The extras are read first because initViews reads good and skuInv. initSkuViews needs
        // the views that initViews finds, and refreshPrice runs last so a promotion rule for the
        // starting amount of 1 can override the base price that initViews shows.
        initViews();
        initSkuViews();
        refreshPrice();
    }

    /**
     * Applies quantity-based promotion pricing only to variants flagged with 1 that have at least
     * one rule; otherwise it leaves the price that initViews or updateSkuByAttrs set.
     */
    private void refreshPrice() {
        if (skuInv.getIsXxPromotionSku() != 1) {
            return;
        }
        if (skuInv.getxXPromotionRule().size() == 0) {
            return;
        }
        // Rules are checked from the last one down; the first rule whose threshold is reached sets the price
        for (int i = skuInv.getxXPromotionRule().size() - 1; i >= 0; i--) {
            SkuInvRule skuRule = skuInv.getxXPromotionRule().get(i);
            // With rules [2 at 90, 5 at 80] and an amount of 6, index 1 matches and 80 is shown.
            // With an amount of 3, index 1 fails and index 0 matches at 90. With an amount of 1
            // neither matches, so the i == 0 branch runs.
            if (skuRule.getDiscountNums() <= amount) {
                discountPrice = skuRule.getDisCountPrice();
                price = skuInv.getPrice();
                priceTv.setText("￥" + skuRule.getDisCountPrice());
                originPriceTv.setVisibility(View.VISIBLE);
                originPriceTv.setText("￥" + skuInv.getPrice());
                return;
            } else if (i == 0) {
                if (TextUtils.isEmpty(skuInv.getDiscountPrice())) {
                    discountPrice = "";
                    price = skuInv.getPrice();
                    priceTv.setText("￥" + skuInv.getPrice());
                    originPriceTv.setVisibility(View.GONE);
                } else {
                    discountPrice = skuInv.getDiscountPrice();
                    price = skuInv.getPrice();
                    priceTv.setText("￥" + skuInv.getDiscountPrice());
                    originPriceTv.setVisibility(View.VISIBLE);
                    originPriceTv.setText("￥" + skuInv.getPrice());
                }
            }
        }
    }

    /**
     * Looks up the views, wires the listeners and shows the starting variant's names, price,
     * promotion rows and buttons; good and skuInv must already be set.
     */
    private void initViews() {
        priceTv = (TextView) findViewById(R.id.price_tv);
        originPriceTv = (TextView) findViewById(R.id.item_detail_origin_price);
        // The strike-through marks the list price that is shown next to a discounted price.
        originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        skuContainer = (LinearLayout) findViewById(R.id.sku_ll);
        minusIv = (ImageView) findViewById(R.id.minus_iv);
        minusIv.setOnClickListener(this);
        plusIv = (ImageView) findViewById(R.id.plus_iv);
        plusIv.setOnClickListener(this);
        amountEt = (EditText) findViewById(R.id.amount_tv);
        amountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps amount in step with what is typed. Each setText below fires this method again,
            // and the check for an unchanged value makes that second call return at once, so the
            // resets do not loop.
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field sets amount to 0 without touching the text or the price, which
                // lets the user type a new number.
                if (TextUtils.isEmpty(s.toString())) {
                    amount = 0;
                    return;
                }
                int amt;
                int amt2;
                try {
                    amt = Integer.parseInt(s.toString());
                    amt2 = amount;
                } catch (NumberFormatException e) {
                    // Text that does not parse as an int, such as a number too large for int, is
                    // replaced by the last valid amount with the cursor at the end.
                    amountEt.setText(String.valueOf(amount));
                    amountEt.setSelection(String.valueOf(amount).length());
                    return;
                }
                if (amt == amt2) {
                    return;
                }
                // Zero or less puts back the current amount; for example, typing 0 over 3 shows 3
                // again.
                if (amt <= 0) {
                    amountEt.setText(String.valueOf(amount));
                    amountEt.setSelection(String.valueOf(amount).length());
                    refreshPrice();
                    return;
                }
                // Above the cap the amount is clamped to maxAmount with a stock toast; with
                // maxAmount 5, typing 8 shows 5.
                if (amt > maxAmount) {
                    IActivity.showIconToast(SkuActivity.this, R.drawable.ic_dialog_inv_not_enough, Toast.LENGTH_SHORT);
                    amount = maxAmount;
                    amountEt.setText(String.valueOf(amount));
                    amountEt.setSelection(String.valueOf(amount).length());
                    refreshPrice();
                    return;
                }
                amount = amt;
                refreshPrice();
            }
        });
        // Puts the cursor after the initial text.
        amountEt.setSelection(amountEt.getText().length());
        skuImage = (CustomImageView) findViewById(R.id.sku_iv);
        closeIv = (ImageView) findViewById(R.id.close);
        closeIv.setOnClickListener(this);
        brandNameTv = (TextView) findViewById(R.id.brand_name_tv);
        brandNameTv.setText(good.getBrandItem().getBrandName());
        goodsNameTv = (TextView) findViewById(R.id.good_name_tv);
        goodsNameTv.setText(good.getGoodsName());
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(this);
        intoCartTv = (TextView) findViewById(R.id.into_cart_tv);
        intoCartTv.setOnClickListener(this);
        soldOutTv = (TextView) findViewById(R.id.sold_out_tv);
        buyDirectlyTv = (TextView) findViewById(R.id.buy_directly_tv);
        buyDirectlyTv.setOnClickListener(this);

        // The starting price comes from the starting variant: its discount price with the list
        // price struck through, or the list price alone when no discount is set.
        if (TextUtils.isEmpty(skuInv.getDiscountPrice())) {
            discountPrice = "";
            price = skuInv.getPrice();
            priceTv.setText("￥" + skuInv.getPrice());
            originPriceTv.setVisibility(View.GONE);
        } else {
            discountPrice = skuInv.getDiscountPrice();
            price = skuInv.getPrice();
            priceTv.setText("￥" + skuInv.getDiscountPrice());
            originPriceTv.setVisibility(View.VISIBLE);
            originPriceTv.setText("￥" + skuInv.getPrice());
        }

        // Buttons for the mode; initSkuViews sets them again together with the sold-out state.
        if (buyType == 0) {
            confirmTv.setVisibility(View.GONE);
        } else {
            intoCartTv.setVisibility(View.GONE);
            buyDirectlyTv.setVisibility(View.GONE);
        }

        promotionNoteTv = (TextView) findViewById(R.id.promotion_note);
        promotionEndTimeTv = (TextView) findViewById(R.id.promotion_end_time);

        secondLimitLayout = findViewById(R.id.second_limit_ll);
        secondLimitTv = (TextView) findViewById(R.id.second_limit_tv);
        secondPriceTipLayout = findViewById(R.id.second_price_tip_ll);

        // The promotion end time row shows only when the variant has an end time.
        if (TextUtils.isEmpty(skuInv.getPromotionEndTime())) {
            promotionEndTimeTv.setVisibility(View.GONE);
        } else {
            promotionEndTimeTv.setVisibility(View.VISIBLE);
            promotionEndTimeTv.setText(getString(R.string.promotion_end_time, skuInv.getPromotionEndTime()));
        }
        // Second-type variants ("1") hide the promotion note. A non-zero per-person limit shows
        // the limit row and the price tip, and a limit of 0 hides the limit row.
        if (skuInv.getIsSecondSku().equals("1")) {
            if (Integer.parseInt(skuInv.getSecond_per_limit()) != 0) {
                secondLimitLayout.setVisibility(View.VISIBLE);
                secondLimitTv.setText(skuInv.getSecond_per_limit());
                secondPriceTipLayout.setVisibility(View.VISIBLE);
            } else {
                secondLimitLayout.setVisibility(View.GONE);
            }
            promotionNoteTv.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(skuInv.getPromotionNote())) {
                promotionNoteTv.setVisibility(View.GONE);
            } else {
                promotionNoteTv.setText(skuInv.getPromotionNote());
                promotionNoteTv.setVisibility(View.VISIBLE);
            }
            secondLimitLayout.setVisibility(View.GONE);
            secondPriceTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds selectedAttrs from the starting variant, sets the stock cap and the image, and builds
     * the option rows.
     */
    private void initSkuViews() {
        skuContainer.removeAllViews();
        String skuTypes = skuInv.getTypeKeys();
        String skuAttrs = skuInv.getAttrKeys();
        // Pairs type ids and value ids by index, so typeKeys "1,2" with attrKeys "10,21" gives
        // type 1 to 10 and type 2 to 21. attrKeys needs at least as many entries as typeKeys.
        String[] skuTypeArray = skuTypes.split(",");
        String[] skuAttrArray = skuAttrs.split(",");
        for (int i = 0; i < skuTypeArray.length; i++) {
            selectedAttrs.put(skuTypeArray[i], skuAttrArray[i]);
        }
        // The cap is the per-person limit for second-type variants, unlimited when that limit is
        // 0, and the stock amount otherwise.
        if (skuInv.getIsSecondSku().equals("1")) {
            int second_per_limit = Integer.parseInt(skuInv.getSecond_per_limit());
            if (second_per_limit != 0) {
                maxAmount = second_per_limit;
            } else {
                maxAmount = Integer.MAX_VALUE;
            }
        } else {
            maxAmount = skuInv.getAmount();
        }

        goodsSkuSn = skuInv.getGoodsSkuSn();
        // Starts with the product image and a tap handler that opens it full screen; a selected
        // color value further down replaces both.
        skuImage.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(good.getGoodsImage());
        skuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> pics = new ArrayList<>();
                pics.add(good.getGoodsImage());
                startActivity(ImageBrowserActivity.createIntent(SkuActivity.this, 0, pics));
            }
        });
        // One row per option type and one chip per value. Each chip carries its value id and its
        // owning Sku as tags, so the shared ItemSelectOnClickListener can tell which type and
        // value were tapped.
        for (int i = 0; i < good.getSkuInfoList().size(); i++) {
            final Sku sku = good.getSkuInfoList().get(i);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sku_item, null);
            FlowLayout subItemContainer = (FlowLayout) layout.findViewById(R.id.sku_item_select_layout);

            TextView skuTitleTv = (TextView) layout.findViewById(R.id.sku_title);
            skuTitleTv.setText(sku.getTypeName());
            for (int j = 0; j < sku.getAttrList().size(); j++) {
                final SkuAttr attr = sku.getAttrList().get(j);
                View skuItem = inflater.inflate(R.layout.sku_sub_item, null);
                TextView tv = (TextView) skuItem.findViewById(R.id.sku_sub_tv);
                tv.setText(attr.getAttrName());
                skuItem.setTag(R.id.attrid, attr.getAttrId());
                skuItem.setTag(R.id.sku, sku);
                skuItem.setOnClickListener(new ItemSelectOnClickListener());
                // Every Sku type id must be a key in selectedAttrs, meaning it must appear in the
                // starting variant's typeKeys, or get returns null here. The chip that matches the
                // selection is drawn black with white text.
                if (selectedAttrs.get(sku.getTypeId()).equals(attr.getAttrId())) {
                    tv.setBackgroundColor(Color.BLACK);
                    tv.setTextColor(Color.WHITE);
                    if (sku.getIsColor() == 1) {
                        skuImage.getBuilder().setBlankRes(R.drawable.ic_default_good).build().url(attr.getImgPath());
                        skuImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> pics = new ArrayList<>();
                                pics.add(attr.getImgPath());
                                startActivity(ImageBrowserActivity.createIntent(SkuActivity.this, 0, pics));
                            }
                        });
                    }
                }
                subItemContainer.addView(skuItem, itemLayoutParams);
            }
            skuContainer.addView(layout);
        }

        // A cap of 0 hides every purchase button and shows the sold-out label.
        if (maxAmount == 0) {
            soldOutTv.setVisibility(View.VISIBLE);
            confirmTv.setVisibility(View.GONE);
            buyDirectlyTv.setVisibility(View.GONE);
            intoCartTv.setVisibility(View.GONE);
        } else {
            soldOutTv.setVisibility(View.GONE);
            if (buyType == 0) {
                buyDirectlyTv.setVisibility(View.VISIBLE);
                intoCartTv.setVisibility(View.VISIBLE);
                confirmTv.setVisibility(View.GONE);
            } else {
                buyDirectlyTv.setVisibility(View.GONE);
                intoCartTv.setVisibility(View.GONE);
                confirmTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Repaints one option row so that only the chip whose value id equals the type's entry in
     * selectedAttrs looks selected; other rows are left as they are.
     */
    private void updateSkuSelection(FlowLayout view, String typeId) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View skuItem = view.getChildAt(i);
            TextView tv = (TextView) skuItem.findViewById(R.id.sku_sub_tv);
            String attrId = (String) skuItem.getTag(R.id.attrid);
            if (attrId.equals(selectedAttrs.get(typeId))) {
                tv.setBackgroundColor(Color.BLACK);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundResource(R.drawable.bg_cart_price_input);
                tv.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Finds the inventory entry for the current selection and updates the price, stock cap,
     * promotion rows and buttons from it. Keys and values are joined with commas in insertion
     * order, so a selection of 1 to 10 and 2 to 22 compares typeKeys with "1,2" and attrKeys with
     * "10,22" as exact strings.
     */
    private void updateSkuByAttrs() {
        Iterator iter = selectedAttrs.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        StringBuilder vsb = new StringBuilder();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            sb.append(key);
            sb.append(",");
            vsb.append(val);
            vsb.append(",");
        }
        // Drops the trailing comma. This needs at least one entry in selectedAttrs, since an empty
        // builder would give substring(0, -1).
        String k = sb.substring(0, sb.length() - 1);
        String v = vsb.substring(0, vsb.length() - 1);

        // When no inventory entry matches, skuInv, price and goodsSkuSn keep their previous
        // values and the selection shows as sold out.
        maxAmount = 0;
        // The first entry whose keys match exactly wins, and the break stops the scan there.
        for (SkuInv inv : good.getSkuInvList()) {
            if (inv.getTypeKeys().equals(k) && inv.getAttrKeys().equals(v)) {
                skuInv = inv;
                if (TextUtils.isEmpty(skuInv.getPromotionEndTime())) {
                    promotionEndTimeTv.setVisibility(View.GONE);
                } else {
                    promotionEndTimeTv.setVisibility(View.VISIBLE);
                    promotionEndTimeTv.setText(getString(R.string.promotion_end_time, skuInv.getPromotionEndTime()));
                }
                // Same cap rules as initSkuViews; here the price tip row is shown for any
                // second-type variant, including one whose limit is 0.
                if (skuInv.getIsSecondSku().equals("1")) {
                    int second_per_limit = Integer.parseInt(skuInv.getSecond_per_limit());
                    if (second_per_limit != 0) {
                        maxAmount = second_per_limit;
                        secondLimitLayout.setVisibility(View.VISIBLE);
                        secondLimitTv.setText(skuInv.getSecond_per_limit());
                    } else {
                        maxAmount = Integer.MAX_VALUE;
                        secondLimitLayout.setVisibility(View.GONE);
                    }
                    secondPriceTipLayout.setVisibility(View.VISIBLE);
                    promotionNoteTv.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(skuInv.getPromotionNote())) {
                        promotionNoteTv.setVisibility(View.GONE);
                    } else {
                        promotionNoteTv.setText(skuInv.getPromotionNote());
                        promotionNoteTv.setVisibility(View.VISIBLE);
                    }
                    maxAmount = skuInv.getAmount();
                    secondLimitLayout.setVisibility(View.GONE);
                    secondPriceTipLayout.setVisibility(View.GONE);
                }
                goodsSkuSn = inv.getGoodsSkuSn();
                // Sets the base price only; no promotion rule pricing is applied in this lookup.
                if (TextUtils.isEmpty(skuInv.getDiscountPrice())) {
                    price = skuInv.getPrice();
                    discountPrice = "";
                    priceTv.setText("￥" + skuInv.getPrice());
                    originPriceTv.setVisibility(View.GONE);
                } else {
                    discountPrice = skuInv.getDiscountPrice();
                    price = skuInv.getPrice();
                    priceTv.setText("￥" + skuInv.getDiscountPrice());
                    originPriceTv.setVisibility(View.VISIBLE);
                    originPriceTv.setText("￥" + skuInv.getPrice());
                }
                break;
            }
        }

        // Same button logic as the end of initSkuViews, now using the cap of the matched entry, or
        // 0 when none matched.
        if (maxAmount == 0) {
            soldOutTv.setVisibility(View.VISIBLE);
            confirmTv.setVisibility(View.GONE);
            buyDirectlyTv.setVisibility(View.GONE);
            intoCartTv.setVisibility(View.GONE);
        } else {
            soldOutTv.setVisibility(View.GONE);
            if (buyType == 0) {
                buyDirectlyTv.setVisibility(View.VISIBLE);
                intoCartTv.setVisibility(View.VISIBLE);
                confirmTv.setVisibility(View.GONE);
            } else {
                buyDirectlyTv.setVisibility(View.GONE);
                intoCartTv.setVisibility(View.GONE);
                confirmTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the close, quantity and purchase buttons; the option chips use their own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                finish();
                break;
            }
            case R.id.plus_iv: {
                // Plus stops at maxAmount with a stock toast. setText fires the watcher, which
                // sees amount already updated and returns, so refreshPrice is called here.
                if (amount + 1 <= maxAmount) {
                    amount++;
                    amountEt.setText(String.valueOf(amount));
                    amountEt.setSelection(String.valueOf(amount).length());
                    refreshPrice();
                } else {
                    IActivity.showIconToast(SkuActivity.this, R.drawable.ic_dialog_inv_not_enough, Toast.LENGTH_SHORT);
                }
                break;
            }
            case R.id.minus_iv: {
                // Minus can bring the amount down to 0 but not below.
                if (amount - 1 >= 0) {
                    amount--;
                    amountEt.setText(String.valueOf(amount));
                    amountEt.setSelection(String.valueOf(amount).length());
                    refreshPrice();
                }
                break;
            }
            // Buying at once needs a non-zero amount, a logged-in user and a mobile number on the
            // account. Without a login the login screen opens, and without a number
            // BindMobileActivity opens.
            case R.id.buy_directly_tv: {
                if (amount == 0) {
                    ToastUtil.showToast(this, "请选择购买数量");
                    return;
                } else {
                    if (LCApplication.isLoggedIn()) {
                        if (TextUtils.isEmpty(LCApplication.getCurrentUser().getMobile())) {
                            startActivity(new Intent(asActivity(), BindMobileActivity.class));
                        } else {
                            buyNow();
                        }
                    } else {
                        AppUtils.openLogin(this);
                    }
                }
                break;
            }
            // Adding to the cart goes to the server when logged in and to the local list
            // otherwise.
            case R.id.into_cart_tv: {
                if (amount == 0) {
                    ToastUtil.showToast(this, "请选择购买数量");
                    return;
                } else {
                    if (LCApplication.isLoggedIn()) {
                        addToServerCart();
                    } else {
                        addToLocalCart();
                    }
                }
                break;
            }
            // Confirm is only visible when buyType is not 0. A buyType of 1 adds to the cart as
            // above, and any other value buys at once without the login checks of the buy-now
            // button.
            case R.id.confirm_tv: {
                if (amount == 0) {
                    ToastUtil.showToast(this, "请选择购买数量");
                    return;
                } else {
                    if (buyType == 1) {
                        if (LCApplication.isLoggedIn()) {
                            addToServerCart();
                        } else {
                            addToLocalCart();
                        }
                    } else {
                        buyNow();
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends the goods id, amount and variant serial to cart/addCart with buyNow set to 1, and on
     * success opens order preparation for the items returned.
     */
    private void buyNow() {
        showLoading();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("goods_id", good.getGoodsId());
        params.put("amount", String.valueOf(amount));
        params.put("goods_sku_sn", skuInv.getGoodsSkuSn());
        params.put("buyNow", "1");

        // page_code and active_code are sent only when they are non-empty.
        if (!TextUtils.isEmpty(good.getPageCode())) {
            params.put("page_code", good.getPageCode());
        }


        if (!TextUtils.isEmpty(NetWebManager.activeCode)) {
            params.put("active_code", NetWebManager.activeCode);
        }

        NetWebManager.getInstance().request("cart/addCart", params, false,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // The dialog is hidden before any branch runs, so every outcome clears it.
                        hideLoading();
                        if (response.isSuccess()) {
                            CommonResponse commonResponse = JsonUtil
                                    .parseObject(response.body, CommonResponse.class);
                            CartListModel cartListModel = JsonUtil.parseObject(commonResponse.getItems(),
                                    CartListModel.class);
                            // Order preparation opens only when the response lists at least one
                            // item; the screen finishes on any success.
                            if (cartListModel.getGoodsInfoList().size() > 0) {
                                // Red tips are parsed from their JSON string only when isShowTips
                                // is "1"; otherwise getCartListRedTips is passed on without that
                                // step.
                                if (cartListModel.getIsShowTips().equals("1")) {
                                    cartListModel.setCartListRedTips(JsonUtil.parseObject(cartListModel.getRedTips(), CartListRedTips.class));
                                    if (!TextUtils.isEmpty(cartListModel.getCartListRedTips().getRedIdOne())) {
                                        cartListModel.getCartListRedTips().getBonusId();
                                    }
                                }
                                startActivity(OrderPrepareActivity.newIntent(SkuActivity.this, cartListModel.getGoodsInfoList(), cartListModel.getCartListRedTips()));
                            }
                            finish();
                        } else if (response.error.code == 20010) {
                            onBadToken();
                        } else if (response.error.code == 10021) {
                            IActivity.showIconToast(SkuActivity.this, R.drawable
                                    .ic_second_sold_out, Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(SkuActivity.this, response.error.message);
                        }
                    }
                });
    }

    /**
     * Merges the selection into the saved local cart list. An entry with the same goods id and
     * variant serial gets the amount added, and otherwise a new entry is appended. Both paths save
     * the list, show the toast, broadcast the add-cart action and finish.
     */
    private void addToLocalCart() {
        List<CartGood> carts = AppUtils.loadCartList();
        for (CartGood good1 : carts) {
            if (good.getGoodsId().equals(good1.getGoodsId()) && skuInv.getGoodsSkuSn().equals(good1
                    .getGoodsSkuSn())) {
                try {
                    // Stored amounts are strings, so "2" plus an amount of 3 becomes "5"; an
                    // unparsable stored amount is replaced by the new amount alone.
                    good1.setAmount(String.valueOf(Integer.parseInt(good1.getAmount()) + amount));
                } catch (NumberFormatException e) {
                    good1.setAmount(String.valueOf(amount));
                }
                // A merged entry is marked checked again.
                good1.setIsCheck("1");
                AppUtils.saveCartList(carts);
                IActivity.showIconToast(SkuActivity.this, R.drawable.ic_dialog_addtocart,
                        Toast.LENGTH_SHORT);
                // The broadcast is sent after saving, so it follows the stored change.
                LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent(
                        "com.velbelio.intent.action.addcart"));
                finish();
                return;
            }
        }
        // New entries start with pack number "0", checked, and with an empty pay note.
        CartGood cart = new CartGood();
        cart.setAmount(String.valueOf(amount));
        cart.setGoodsId(String.valueOf(good.getGoodsId()));
        cart.setGoodsSkuSn(skuInv.getGoodsSkuSn());
        cart.setPackNum("0");
        cart.setIsCheck("1");
        cart.setPayNote("");
        carts.add(cart);
        AppUtils.saveCartList(carts);
        IActivity.showIconToast(SkuActivity.this, R.drawable.ic_dialog_addtocart, Toast
                .LENGTH_SHORT);
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent(
                "com.velbelio.intent.action.addcart"));
        finish();
    }

    /**
     * Same request as buyNow but with buyNow set to 0. On success it shows the add-to-cart toast,
     * broadcasts the add-cart action and closes, and it routes errors the same way.
     */
    private void addToServerCart() {
        showLoading();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("goods_id", good.getGoodsId());
        params.put("amount", String.valueOf(amount));
        params.put("goods_sku_sn", skuInv.getGoodsSkuSn());
        params.put("buyNow", "0");

        if (!TextUtils.isEmpty(good.getPageCode())) {
            params.put("page_code", good.getPageCode());
        }


        if (!TextUtils.isEmpty(NetWebManager.activeCode)) {
            params.put("active_code", NetWebManager.activeCode);
        }


        NetWebManager.getInstance().request("cart/addCart", params, false, new NetWebManager
                .ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                hideLoading();
                if (response.isSuccess()) {
                    IActivity.showIconToast(SkuActivity.this, R.drawable.ic_dialog_addtocart,
                            Toast.LENGTH_SHORT);
                    LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent(
                            "com.velbelio.intent.action.addcart"));
                    finish();
                } else if (response.error.code == 20010) {
                    onBadToken();
                } else if (response.error.code == 10021) {
                    IActivity.showIconToast(SkuActivity.this, R.drawable.ic_second_sold_out,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(SkuActivity.this, response.error.message);
                }
            }
        });
    }

    /**
     * Every close, including the close button and the request callbacks, slides the screen out
     * toward the bottom.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * Shared listener for every option chip; it reads the value id and the Sku from the tapped
     * chip's tags.
     */
    private class ItemSelectOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FlowLayout parent = (FlowLayout) v.getParent();
            Sku sku = (Sku) v.getTag(R.id.sku);
            String typeId = sku.getTypeId();
            String attrId = (String) v.getTag(R.id.attrid);
            // Tapping the value that is already selected does nothing and keeps the amount.
            if (selectedAttrs.get(typeId).equals(attrId)) {
                return;
            }
            // The amount resets to 1 on a new value. Because amount is updated first, the watcher
            // sees no change and returns.
            amount = 1;
            amountEt.setText(String.valueOf(amount));
            // put on an existing type id replaces the value without moving its position, which
            // keeps the joined keys in order.
            selectedAttrs.put(typeId, attrId);
            updateSkuSelection(parent, typeId);
            // For the color type, the image and its tap handler switch to the chosen value's
            // picture.
            if (sku.getIsColor() == 1) {
                for (int i = 0; i < sku.getAttrList().size(); i++) {
                    final SkuAttr attr = sku.getAttrList().get(i);
                    if (attr.getAttrId().equals(attrId)) {
                        skuImage.getBuilder().setBlankRes(R.drawable.ic_default_good).build
                                ().url(attr.getImgPath());
                        skuImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> pics = new ArrayList<>();
                                pics.add(attr.getImgPath());
                                startActivity(ImageBrowserActivity.createIntent(SkuActivity.this, 0, pics));
                            }
                        });
                    }
                }
            }
            // The lookup runs last, once selectedAttrs holds the new value.
            updateSkuByAttrs();
        }
    }
}
