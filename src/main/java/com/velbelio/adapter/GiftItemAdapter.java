/*
 * Lets the user choose gift packing and write a wish for each row of GiftActivity. Both choices
 * live in maps keyed by row position, selectArray for packing and wishArray for notes, and the
 * activity reads them through the getters, so positions must stay aligned with the items.
 * updateTotals recomputes both price texts from scratch after setItems and after each packing
 * toggle. getView rebinds the icon, the clear button and the note field on every call, and
 * replaces the note's watcher so typing is stored only for the row now shown.
 */
package com.velbelio.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.GiftActivity;
import com.velbelio.model.CartItem;

import java.util.HashMap;
import java.util.List;

/**
 * One row per cart line (one per unit for gifts): gift packing on or off, with a wish note.
 * Choices are kept by row position; the total and pack-fee texts follow every toggle.
 */
public class GiftItemAdapter extends BaseListAdapter<CartItem> implements View.OnClickListener {
    private GiftActivity activity;
    private TextView totalPriceText;
    private TextView packFeeText;
    /**
     * A position with no entry counts as not packed; see isSelected.
     */
    private HashMap<Integer, Boolean> selectArray = new HashMap<Integer, Boolean>();
    /**
     * Holds only notes that were typed in; clearing a note removes its entry instead of storing an
     * empty string.
     */
    private HashMap<Integer, String> wishArray = new HashMap<Integer, String>();

    public GiftItemAdapter(GiftActivity activity, TextView totalPriceText, TextView packFeeText) {
        this.activity = activity;
        this.totalPriceText = totalPriceText;
        this.packFeeText = packFeeText;
    }

    public HashMap<Integer, Boolean> getSelectArray() {
        return selectArray;
    }

    public HashMap<Integer, String> getWishArray() {
        return wishArray;
    }

    public void setItems(List<CartItem> items) {
        setData(items);
        updateTotals();
    }

    private boolean isSelected(int position) {
        // Boolean.TRUE.equals turns a missing entry into false without unboxing a null.
        return Boolean.TRUE.equals(selectArray.get(position));
    }

    private void updateTotals() {
        double total = 0, packFee = 0;
        for (int i = 0; i < getCount(); i++) {
            CartItem item = getItem(i);
            // Price and pack fee are strings parsed on every pass. Example: price "12.50", amount
            // 2, packing on and pack fee "3" add 25 to total and 6 to packFee, so the texts read
            // ￥31.00 and ￥6.00.
            total += Double.parseDouble(item.getPrice()) * item.getAmount();
            if (isSelected(i)) {
                packFee += Double.parseDouble(item.getPackFee()) * item.getAmount();
            }
        }
        // The total text includes the packing fees; packFeeText shows those fees alone.
        totalPriceText.setText(String.format("￥%.2f", total + packFee));
        packFeeText.setText(String.format("￥%.2f", packFee));
    }

    @Override
    public View getView(final int position, CartItem item, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.vw_pack_item, null);
        }
        ImageView selectIv = (ImageView) convertView.findViewById(R.id.pack_select_iv);
        selectIv.setImageResource(isSelected(position) ? R.drawable.ic_pack_selected : R.drawable.ic_pack_unselected);
        selectIv.setTag(position);
        selectIv.setOnClickListener(this);
        ((TextView) convertView.findViewById(R.id.price_tv)).setText(item.getGoodsName() + " ￥" + item.getPackFee());
        View clearView = convertView.findViewById(R.id.pay_note_clear);
        clearView.setTag(position);
        clearView.setOnClickListener(this);

        EditText noteEdit = (EditText) convertView.findViewById(R.id.pay_note_et);
        // A recycled row first drops the watcher of the row it showed before.
        noteEdit.removeTextChangedListener((TextWatcher) noteEdit.getTag());
        // Shows the note stored for this position, or empties the field when none is stored; this
        // runs before the new watcher is added, so the setText is not recorded as typing.
        noteEdit.setText(wishArray.get(position));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                wishArray.put(position, s.toString());
            }
        };
        noteEdit.addTextChangedListener(watcher);
        // Kept in the view's tag so the next bind of this recycled view can remove it.
        noteEdit.setTag(watcher);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (v.getId() == R.id.pack_select_iv) {
            selectArray.put(position, !isSelected(position));
            updateTotals();
        } else {
            // Any other click is the clear button: the note is dropped, and the redraw below
            // empties the field.
            wishArray.remove(position);
        }
        notifyDataSetChanged();
    }
}
