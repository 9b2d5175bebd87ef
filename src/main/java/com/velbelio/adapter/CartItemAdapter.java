/*
 * Drives the cart-editing list of CartEditActivity. Each row's plus, minus and delete views carry
 * the row position as their tag and share this adapter as their listener, so onClick recovers the
 * row from the tag. Amount changes are made on the CartItem itself and then redrawn, while
 * deleting a row is left to the activity. The amounts list from setAmounts is read by position as
 * each row's upper limit, so it must line up with the items.
 */
package com.velbelio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbelio.R;
import com.velbelio.activity.CartEditActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart rows in edit mode: plus and minus change a row's amount between 1 and its entry in amounts
 * (the stock), and delete removes the row through CartEditActivity.removeItem.
 */
public class CartItemAdapter extends BaseListAdapter<CartItem> implements View.OnClickListener {
    private CartEditActivity activity;
    /**
     * Per-row maximum amounts, indexed like the items; only the plus button reads it.
     */
    private ArrayList<Integer> amounts;

    public CartItemAdapter(CartEditActivity activity) {
        this.activity = activity;
    }

    public ArrayList<Integer> getAmounts() {
        return amounts;
    }

    public void setAmounts(ArrayList<Integer> amounts) {
        this.amounts = amounts;
    }

    public void setItems(List<CartItem> items) {
        setData(items);
    }

    @Override
    public View getView(int position, CartItem item, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.vw_cartgood_edit_item, null);
            convertView.findViewById(R.id.cart_select_view).setVisibility(View.GONE);
            // The amount can be changed only through plus and minus, not typed in.
            convertView.findViewById(R.id.amount_tv).setEnabled(false);
        }
        ImageLoader.getInstance().displayImage(item.getGoodsImage(),
                (ImageView) convertView.findViewById(R.id.good_image_iv), LCApplication.getDefaultImageOptions());
        ((TextView) convertView.findViewById(R.id.good_name_tv)).setText(item.getGoodsName());
        ((TextView) convertView.findViewById(R.id.good_price_tv)).setText("￥" + item.getPrice());
        ((TextView) convertView.findViewById(R.id.amount_tv)).setText(String.valueOf(item.getAmount()));
        for (int id : new int[]{R.id.plus_iv, R.id.minus_iv, R.id.delete_tv}) {
            View view = convertView.findViewById(id);
            // The tag is set again on every bind, because a recycled row may now show a different
            // position.
            view.setTag(position);
            view.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        CartItem item = getItem(position);
        switch (v.getId()) {
            case R.id.plus_iv:
                // Example: an amount of 3 with a limit of 3 leaves plus doing nothing; an amount
                // of 2 becomes 3.
                if (item.getAmount() < amounts.get(position)) {
                    item.setAmount(item.getAmount() + 1);
                    notifyDataSetChanged();
                }
                break;
            case R.id.minus_iv:
                // Minus stops at 1; taking a row out goes through delete instead.
                if (item.getAmount() > 1) {
                    item.setAmount(item.getAmount() - 1);
                    notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                activity.removeItem(position);
                break;
        }
    }
}
