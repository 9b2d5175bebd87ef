/*
 * Lists addresses so the user can pick one: each row's edit, default and delete controls are
 * hidden, and only the flag icon shows which address is picked. The pick is one position shared by
 * setData, which resets it, getView, which draws it, and the caller, which reads or changes it
 * through the getter and setter.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.AddressModel;

import java.util.List;

/**
 * Address rows with one selected address, marked by the flag icon; a new list selects its default
 * address, or the first one.
 */
public class AddressAdapter extends BaseListAdapter<AddressModel> {
    private LayoutInflater inflater;
    /**
     * A plain index with no bounds check; it stays 0 on an empty list. The setter does not redraw,
     * so a caller that changes it must call notifyDataSetChanged before the icons move.
     */
    private int selectedPosition;

    public AddressAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void setData(List<AddressModel> data) {
        super.setData(data);
        // Example: isDefault values "0", "1", "1" stop the loop at the first match and select
        // position 1; with no "1" at all, or an empty list, the selection stays 0.
        selectedPosition = 0;
        for (int i = 0; i < getCount(); i++) {
            if ("1".equals(getItem(i).getIsDefault())) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public View getView(int position, AddressModel item, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vw_address_item, null);
            // Hidden only when the row is inflated, since recycled rows keep these controls
            // hidden.
            convertView.findViewById(R.id.edit_ll).setVisibility(View.GONE);
            convertView.findViewById(R.id.default_ll).setVisibility(View.GONE);
            convertView.findViewById(R.id.delete_ll).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.user_name_tv)).setText(item.getConsignee());
        ((TextView) convertView.findViewById(R.id.mobile_tv)).setText(item.getMobile());
        ((TextView) convertView.findViewById(R.id.address_tv)).setText(item.getProvince() + item.getCity() + item.getAddress());
        ((ImageView) convertView.findViewById(R.id.default_flag_iv)).setImageResource(
                position == selectedPosition ? R.drawable.address_default : R.drawable.address_not_default);
        return convertView;
    }
}
