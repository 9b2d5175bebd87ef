/*
 * Binds cart goods to list rows in one of two layouts: a display row while edit mode is off and an
 * editable row while it is on, with setEditMode switching the type of every row at once. Both
 * layouts let the user toggle a good's check flag, report it through CartGoodListener.onCheckout,
 * and hide the toggle for goods with zero stock. The edit row adds quantity editing: typing in an
 * EditText and pressing the plus and minus buttons both lead into a TextWatcher that checks the
 * number against stock and calls onSelect. Clicks on the image, gift area and delete view go to
 * the adapter's shared onClick, which finds the good from the clicked view's tag.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.CartGoodListener;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartGoodAdapter extends ItemListAdapter<CartGood> implements View.OnClickListener{

    private Activity activity;

    LayoutInflater           inflater;
    /**
     * Receives the check, quantity, gift and delete events raised from the rows; it is called
     * without a null check.
     */
    private CartGoodListener callback;
    /**
     * Read by getItemViewType, so it decides the layout for every position; it starts false, which
     * gives display rows.
     */
    private boolean editMode;

    public CartGoodAdapter(Activity activity, CartGoodListener callback) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.callback = callback;
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type at a time; getViewTypeCount returns 2 to cover both values.
        return editMode ? 1 : 0;
    }

    @Override
    public View getItemView(final int position, final CartGood item, View convertView) {
        // A convertView offered for this type was built by this same branch, so its tag is the
        // matching holder.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_cartgood_item, null);

                final CartGoodViewHolder holder = new CartGoodViewHolder();
                holder.selectArea = convertView.findViewById(R.id.cart_select_view);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.cart_select_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.good_name_tv);
                holder.sizeView = (TextView) convertView.findViewById(R.id.good_size_tv);
                holder.goodImage = (ImageView) convertView.findViewById(R.id.good_image_iv);
                holder.invStateView = (TextView) convertView.findViewById(R.id.good_inv_state_tv);
                holder.priceView = (TextView) convertView.findViewById(R.id.good_price_tv);
                holder.originPriceView = (TextView) convertView.findViewById(R.id.origin_price_tv);
                holder.amountView = (TextView) convertView.findViewById(R.id.amount_tv);
                holder.giftArea = convertView.findViewById(R.id.gift_rl);
                holder.packSelectIcon = (ImageView) convertView.findViewById(R.id.pack_select_iv);
                holder.giftLogoIcon = (ImageView) convertView.findViewById(R.id.gift_logo_iv);
                holder.packAmountView = (TextView) convertView.findViewById(R.id.pack_amount_tv);
                holder.promotionImage = (ImageView) convertView.findViewById(R.id.promotion_img);
                convertView.setTag(holder);
            }

            final CartGoodViewHolder holder = (CartGoodViewHolder) convertView.getTag();

            // The check flag is a string, and only "1" counts as checked.
            if (item.getIsCheck().equals("1")) {
                holder.selectIcon.setImageResource(R.drawable.ic_cart_selected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.ic_cart_unselected);
            }

            ImageLoader.getInstance().displayImage(
                    item.getGoodsImgIcon(),
                    holder.goodImage,
                    LCApplication.getDefaultImageOptions());
            // The image, like every view routed to the shared onClick, carries the good as its tag
            // so onClick knows which good was tapped.
            holder.goodImage.setOnClickListener(this);
            holder.goodImage.setTag(item);
            holder.nameView.setText(item.getBrandName() + item.getGoodsName());
            holder.sizeView.setText(item.getAttribute());

            // Visibility and the listener are reset on every bind, because a recycled row may have
            // been hidden and stripped of its listener by the zero-stock case below.
            holder.selectArea.setVisibility(View.VISIBLE);
            holder.selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The good is read from the view's tag, which each bind refreshes, rather than
                    // from the captured item. The flag turns "1" into "0" and any other value into
                    // "1", then the icon is updated and the callback is told.
                    CartGood good = (CartGood) v.getTag();
                    good.setIsCheck(good.getIsCheck().equals("1") ? "0" : "1");
                    if (good.getIsCheck().equals("1")) {
                        holder.selectIcon.setImageResource(R.drawable.ic_cart_selected);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.ic_cart_unselected);
                    }
                    callback.onCheckout(good);
                }
            });
            holder.selectArea.setTag(item);

            // Cleared first so a reused row does not keep the label of its previous good. Stock
            // "0" shows the sold-out label and makes the toggle invisible while keeping its space;
            // stock "1" or "2" shows the low-stock label; "3" or more leaves it empty. A
            // non-numeric stock makes Integer.valueOf throw.
            holder.invStateView.setText("");
            if (Integer.valueOf(item.getGoodsStock()) == 0) {
                holder.invStateView.setText("售罄");
                holder.selectArea.setVisibility(View.INVISIBLE);
                holder.selectArea.setOnClickListener(null);
            } else if (Integer.valueOf(item.getGoodsStock()) <= 2) {
                holder.invStateView.setText("库存紧张");
            }

            // With no discount price the shop price is shown alone. Otherwise the discount price
            // is shown with the shop price struck through beside it; for example, discount "80"
            // and shop "100" show "￥80" and a struck "￥100".
            if (TextUtils.isEmpty(item.getPromotion().getDiscountPrice())) {
                holder.priceView.setText("￥" + item.getShopPrice());
                holder.originPriceView.setVisibility(View.GONE);
            } else {
                holder.priceView.setText("￥" + item.getPromotion().getDiscountPrice());

                holder.originPriceView.setVisibility(View.VISIBLE);
                holder.originPriceView.setText("￥" + item.getShopPrice());
                holder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.amountView.setText("×" + item.getAmount());

            // Only an isGift of "1" shows the gift area. A pack count above zero shows the
            // selected icons and "×n"; zero or less shows the unselected icons and hides the
            // count.
            if (item.getIsGift().equals("1")) {
                holder.giftArea.setVisibility(View.VISIBLE);
                holder.giftArea.setTag(item);
                holder.giftArea.setOnClickListener(this);

                if (Integer.valueOf(item.getPackNum()) > 0) {
                    holder.packSelectIcon.setImageResource(R.drawable.ic_cart_selected);
                    holder.giftLogoIcon.setImageResource(R.drawable.ic_gift_selected);
                    holder.packAmountView.setVisibility(View.VISIBLE);
                    holder.packAmountView.setText("×" + item.getPackNum());
                } else {
                    holder.packSelectIcon.setImageResource(R.drawable.ic_cart_unselected);
                    holder.giftLogoIcon.setImageResource(R.drawable.ic_gift_unselected);
                    holder.packAmountView.setVisibility(View.GONE);
                }
            } else {
                holder.giftArea.setVisibility(View.GONE);
            }

            // An empty promotion URL hides the image view, so a recycled row does not show a
            // promotion image from its previous good.
            if (TextUtils.isEmpty(item.getPromotion().getPromotionImgurl())) {
                holder.promotionImage.setVisibility(View.GONE);
            } else {
                holder.promotionImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        item.getPromotion().getPromotionImgurl(),
                        holder.promotionImage,
                        LCApplication.getDefaultImageOptions());
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_cartgood_edit_item, null);

                final CartGoodEditHolder editHolder = new CartGoodEditHolder();
                editHolder.selectArea = convertView.findViewById(R.id.cart_select_view);
                editHolder.selectIcon = (ImageView) convertView.findViewById(R.id.cart_select_iv);
                editHolder.goodImage = (ImageView) convertView.findViewById(R.id.good_image_iv);
                editHolder.nameView = (TextView) convertView.findViewById(R.id.good_name_tv);
                editHolder.priceView = (TextView) convertView.findViewById(R.id.good_price_tv);
                editHolder.deleteView = (TextView) convertView.findViewById(R.id.delete_tv);
                editHolder.amountEdit = (EditText) convertView.findViewById(R.id.amount_tv);
                editHolder.plusIcon = (ImageView) convertView.findViewById(R.id.plus_iv);
                editHolder.minusIcon = (ImageView) convertView.findViewById(R.id.minus_iv);
                convertView.setTag(editHolder);
            }

            final CartGoodEditHolder editHolder = (CartGoodEditHolder) convertView.getTag();

            if (item.getIsCheck().equals("1")) {
                editHolder.selectIcon.setImageResource(R.drawable.ic_cart_selected);
            } else {
                editHolder.selectIcon.setImageResource(R.drawable.ic_cart_unselected);
            }

            // This is the same reset and toggle as in the display row, but it updates the edit
            // holder's icon.
            editHolder.selectArea.setVisibility(View.VISIBLE);
            editHolder.selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartGood good = (CartGood) v.getTag();
                    good.setIsCheck(good.getIsCheck().equals("1") ? "0" : "1");
                    if (good.getIsCheck().equals("1")) {
                        editHolder.selectIcon.setImageResource(R.drawable.ic_cart_selected);
                    } else {
                        editHolder.selectIcon.setImageResource(R.drawable.ic_cart_unselected);
                    }
                    callback.onCheckout(good);
                }
            });
            editHolder.selectArea.setTag(item);

            // Unlike the display row, zero stock here only hides the toggle; this layout has no
            // stock label.
            if (Integer.valueOf(item.getGoodsStock()) == 0) {
                editHolder.selectArea.setVisibility(View.INVISIBLE);
                editHolder.selectArea.setOnClickListener(null);
            }

            ImageLoader.getInstance().displayImage(
                    item.getGoodsImgIcon(),
                    editHolder.goodImage,
                    LCApplication.getDefaultImageOptions());
            editHolder.nameView.setText(item.getBrandName() + item.getGoodsName());

            if (TextUtils.isEmpty(item.getPromotion().getDiscountPrice())) {
                editHolder.priceView.setText("￥" + item.getShopPrice());
            } else {
                editHolder.priceView.setText("￥" + item.getPromotion().getDiscountPrice());
            }

            // The delete view is handled by the shared onClick, which finds its good through this
            // tag.
            editHolder.deleteView.setOnClickListener(this);
            editHolder.deleteView.setTag(item);

            // The tag is set before the text: the watcher added on the previous bind of the same
            // view is still attached here and fires on this text change, and must read this item.
            editHolder.amountEdit.setTag(item);
            // The watcher still attached from the previous bind sees the new text equal to this
            // good's amount and returns without calling onSelect.
            editHolder.amountEdit.setText(String.valueOf(item.getAmount()));

            // A new watcher is added on every bind and the one from the previous bind is removed,
            // so a reused EditText runs only the current one on each edit.
            editHolder.amountEdit.removeTextChangedListener(editHolder.amountWatcher);
            editHolder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The good comes from the tag, which the current bind sets before its setText.
                    CartGood good = (CartGood) editHolder.amountEdit.getTag();

                    // An empty field is left alone while the user types, and the good's amount is
                    // not changed.
                    if(TextUtils.isEmpty(s.toString()))
                        return ;

                    int newAmount = 0;
                    int oldAmount = 0;
                    try {
                        // Both parses are inside the try, so an unparsable stored amount also
                        // takes the restore path.
                        newAmount = Integer.parseInt(s.toString());
                        oldAmount = Integer.parseInt(good.getAmount());
                    } catch (NumberFormatException e) {
                        //非数字不处理
                        editHolder.amountEdit.setText(String.valueOf(good.getAmount()));
                        editHolder.amountEdit.setSelection(String.valueOf(good.getAmount()).length());
                        return;  //输入数不变
                    }

                    // Equal values stop here. This also ends the nested watcher call that each
                    // setText below causes, since those calls write back a value equal to the
                    // good's amount.
                    if(newAmount == oldAmount)
                        return ;

                    // Zero or negative input restores the previous amount without telling the
                    // callback. Input above stock is clamped: with stock "5" and input 8, the
                    // good's amount becomes "5", the field shows 5 with the cursor at its end, and
                    // onSelect is called. setAmount runs before setText, so the nested watcher
                    // call sees equal values and returns. Any other value is stored and reported
                    // through onSelect.
                    if (newAmount <= 0) {
                        editHolder.amountEdit.setText(String.valueOf(good.getAmount()));
                        editHolder.amountEdit.setSelection(String.valueOf(good.getAmount()).length());
                    } else if(newAmount > Integer.valueOf(good.getGoodsStock()) ){
                        ToastUtil.showToast(editHolder.amountEdit.getContext(),R.string.out_of_stock);
                        good.setAmount(good.getGoodsStock());
                        //超过库存，最大库存
                        editHolder.amountEdit.setText(String.valueOf(good.getAmount()));
                        editHolder.amountEdit.setSelection(String.valueOf(good.getAmount()).length());
                        callback.onSelect(good);
                    } else {
                        //成功修改件数
                        good.setAmount(String.valueOf(newAmount));
                        callback.onSelect(good);
                    }
                }
            };
            // The watcher is added only after the text is set, so this bind's own setText never
            // runs it.
            editHolder.amountEdit.addTextChangedListener(editHolder.amountWatcher);

            // The tags are refreshed on each bind so the buttons act on this good, not on one
            // bound to this row before.
            editHolder.plusIcon.setTag(item);
            editHolder.minusIcon.setTag(item);
            // Plus and minus only change the text; the watcher then stores the new amount and
            // calls onSelect. For example, with amount "4" and stock "5", plus sets "5", and a
            // second plus finds 6 > 5 and shows the out-of-stock toast instead.
            editHolder.plusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartGood good = (CartGood) v.getTag();

                    if(Integer.valueOf(good.getAmount())+1 > Integer.valueOf(good.getGoodsStock())){
                        ToastUtil.showToast(activity,R.string.out_of_stock);
                        return;
                    }

                    editHolder.amountEdit.setText(String.valueOf(Integer.parseInt(good.getAmount()) + 1));
                }
            });
            // The amount stops at 1: at amount 1, 1 - 1 = 0 is below 1 and the click is ignored.
            editHolder.minusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartGood good = (CartGood) v.getTag();

                    if(Integer.valueOf(good.getAmount())-1 < 1){
                        return;
                    }

                    editHolder.amountEdit.setText(String.valueOf(Integer.parseInt(good.getAmount()) - 1));
                }
            });
        }

        return convertView;
    }

    /**
     * Stored as a display row's tag, so its views are looked up once per inflated row.
     */
    class CartGoodViewHolder {
        View selectArea;
        ImageView selectIcon;
        TextView nameView;
        TextView sizeView;
        ImageView goodImage;
        TextView invStateView;
        TextView priceView;
        TextView originPriceView;
        TextView amountView;
        View giftArea;
        ImageView packSelectIcon;
        ImageView giftLogoIcon;
        TextView packAmountView;
        ImageView promotionImage;
    }

    /**
     * amountWatcher keeps the watcher attached to amountEdit so the next bind of the same row can
     * remove it before adding a new one.
     */
    class CartGoodEditHolder {
        View selectArea;
        ImageView selectIcon;
        ImageView goodImage;
        TextView nameView;
        TextView priceView;
        TextView deleteView;
        EditText amountEdit;
        TextWatcher amountWatcher;
        ImageView minusIcon;
        ImageView plusIcon;
    }

    @Override
    public void onClick(View v) {
        // Every view routed here carries its good as its tag, and the switch picks the action from
        // the view's id. The image opens the goods detail screen, while the gift area and the
        // delete view pass the good to callback methods.
        CartGood good = (CartGood) v.getTag();
        switch (v.getId()) {
            case R.id.good_image_iv: {
                AppUtils.startShopNewGoodDetail(v.getContext(), good.getGoodsId(), "购物车");
            }
            break;
            case R.id.gift_rl: {
                callback.onRemoveFromCart(good);
            }
            break;
            case R.id.delete_tv: {
                callback.onAddToCart(good);
            }
            break;
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are two types: 0 for display rows and 1 for edit rows, as getItemViewType returns
        // them.
        return 2;
    }
}
