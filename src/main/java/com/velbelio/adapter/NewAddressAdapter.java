package com.velbelio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.AddressManageActivity;
import com.velbelio.model.AddressModel;

public class NewAddressAdapter extends ItemListAdapter<AddressModel> implements View.OnClickListener {

    private AddressManageActivity activity;
    private LayoutInflater inflater;
    /**
     * Fixed at construction. It decides whether whole rows act as a picker.
     */
    private boolean clickable;

    public NewAddressAdapter(AddressManageActivity activity, boolean clickable) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.clickable = clickable;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        AddressModel addressModel = getItem(position);
        // A null consignee gives type 1, the empty layout. An empty string still counts as a real
        // address.
        return addressModel.getConsignee() == null ? 1 : 0;
    }

    @Override
    public View getItemView(int position, AddressModel item, View convertView) {
        int type = getItemViewType(position);
        final AddressModel addressModel = item;
        if (type == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_address_item, null);
            }

            // With no holder, these lookups run on every bind.
            TextView userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            TextView phoneTv = (TextView) convertView.findViewById(R.id.mobile_tv);
            TextView addressTv = (TextView) convertView.findViewById(R.id.address_tv);
            ImageView defaultFlagIv = (ImageView) convertView.findViewById(R.id.default_flag_iv);

            View editLayout = convertView.findViewById(R.id.edit_ll);
            View deleteLayout = convertView.findViewById(R.id.delete_ll);
            View setDefaultLayout = convertView.findViewById(R.id.default_ll);

            setDefaultLayout.setTag(addressModel);
            setDefaultLayout.setOnClickListener(this);

            userNameTv.setText(addressModel.getConsignee());
            phoneTv.setText(addressModel.getMobile());
            // The four parts are joined with no separators, so "A", "B", "C" and "D" show as
            // "ABCD".
            addressTv.setText(addressModel.getProvince() + addressModel.getCity() + addressModel.getDistrict() + addressModel.getAddress());
            // The default flag is compared as the text "1". Any other value shows the not-default
            // image.
            if (addressModel.getIsDefault().equals("1")) {
                defaultFlagIv.setImageResource(R.drawable.address_default);
            } else {
                defaultFlagIv.setImageResource(R.drawable.address_not_default);
            }

            editLayout.setTag(addressModel);
            editLayout.setOnClickListener(this);

            deleteLayout.setTag(addressModel);
            deleteLayout.setOnClickListener(this);

            setDefaultLayout.setTag(addressModel);
            setDefaultLayout.setOnClickListener(this);

            // The model goes under the R.id.item key, which the row case in onClick reads.
            if (clickable) {
                convertView.setTag(R.id.item, addressModel);
                convertView.setOnClickListener(this);
            }
        } else {
            if (convertView == null) {
                // The empty-state row gets no tags or listeners.
                convertView = inflater.inflate(R.layout.vw_address_item_empty, null);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_item_rl:
                Intent intent = new Intent();
                // The cast picks a putExtra overload, so AddressModel must be Serializable or
                // Parcelable for this to compile.
                intent.putExtra("AddressModel", (AddressModel) v.getTag(R.id.item));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.default_ll:
                AddressModel addressModel = (AddressModel) v.getTag();
                // Set-default and delete pass only the address id, while edit passes the whole
                // model.
                activity.setDefaultAddress(addressModel.getAddressId());
                break;
            case R.id.edit_ll:
                AddressModel addressModel1 = (AddressModel) v.getTag();
                activity.editAddress(addressModel1);
                break;
            case R.id.delete_ll:
                AddressModel addressModel2 = (AddressModel) v.getTag();
                activity.deleteAddress(addressModel2.getAddressId());
        }
    }
}
