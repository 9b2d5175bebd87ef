package com.velbelio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.IdentifyManageActivity;
import com.velbelio.model.IdentifyModel;

public class IdentifyAdapter extends ItemListAdapter<IdentifyModel> implements View.OnClickListener {
    private IdentifyManageActivity activity;
    private LayoutInflater inflater;
    /**
     * -1 matches no list position, so no row is checked until a position is set.
     */
    private int selectedPosition = -1;

    public IdentifyAdapter(IdentifyManageActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Only stores the value. The checkbox images change when rows are next bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types mean a recycled view is only handed back to rows with the same layout.
        // Without this, an "add new" view could reach the identity branch.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IdentifyModel identityModel = getItem(position);
        // A null ID number gives type 1 (the add-new layout). Any other value, including an empty
        // string, gives type 0.
        return identityModel.getID_number() == null ? 1 : 0;
    }

    @Override
    public View getItemView(int position, IdentifyModel item, View convertView) {
        final IdentifyModel identityModel = item;
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_identify_item, null);
            }
            // These lookups repeat on each bind because this adapter caches no holder.
            TextView userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            TextView idNumberTv = (TextView) convertView.findViewById(R.id.user_id_number_tv);
            ImageView defaultFlagIv = (ImageView) convertView.findViewById(R.id.default_flag_iv);
            TextView setDefaultTv = (TextView) convertView.findViewById(R.id.set_default_tv);
            ImageView editIv = (ImageView) convertView.findViewById(R.id.address_edit_iv);
            ImageView deleteIv = (ImageView) convertView.findViewById(R.id.address_delete_iv);
            ImageView checkBoxIv = (ImageView) convertView.findViewById(R.id.checkbox_iv);

            View setDefaultLayout = convertView.findViewById(R.id.default_ll);
            setDefaultLayout.setTag(identityModel);
            setDefaultLayout.setOnClickListener(this);

            userNameTv.setText(identityModel.getRealName());
            idNumberTv.setText(identityModel.getID_number());
            // Only isDefault == 1 shows the default label, the filled flag and blue text. Every
            // other value shows the "set default" prompt in grey.
            if (identityModel.getIsDefault() == 1) {
                setDefaultTv.setText(R.string._default);
                defaultFlagIv.setImageResource(R.drawable.address_default);
                setDefaultTv.setTextColor(0xFF6F98C3);
            } else {
                setDefaultTv.setText(R.string.set_default);
                defaultFlagIv.setImageResource(R.drawable.address_not_default);
                setDefaultTv.setTextColor(0xFF858585);
            }

            editIv.setTag(identityModel);
            editIv.setOnClickListener(this);

            deleteIv.setTag(identityModel);
            deleteIv.setOnClickListener(this);

            // The position goes under the R.id.item key and the model goes in the plain tag, so
            // the row click can read both.
            convertView.setTag(R.id.item, position);
            convertView.setTag(identityModel);
            convertView.setOnClickListener(this);

            if (selectedPosition == position) {
                checkBoxIv.setImageResource(R.drawable.ic_selected);
            } else {
                checkBoxIv.setImageResource(R.drawable.ic_unselected);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_identify_add_new_item, null);
            }
            // The add-new row gets no tag, and only its view id routes the tap to openNewIdentity.
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Cases are chosen by view id. Every case except add-new casts the plain tag to
        // IdentifyModel, which only the identity rows set.
        switch (v.getId()) {
            case R.id.address_delete_iv:
                IdentifyModel delete = (IdentifyModel) v.getTag();
                activity.deleteIdentity(delete.getId());
                break;
            case R.id.address_edit_iv:
                IdentifyModel identityModel = (IdentifyModel) v.getTag();
                activity.openIdentityEditor(identityModel);
                break;
            case R.id.default_ll:
                IdentifyModel newDefault = (IdentifyModel) v.getTag();
                activity.setDefaultIdentity(newDefault.getId());
                break;
            case R.id.identify_add_new:
                activity.openNewIdentity();
                break;
            case R.id.address_item_rl:
                // The stored Integer is unboxed here, and the position and the record's id are
                // both passed to the activity.
                int position = (int) v.getTag(R.id.item);
                IdentifyModel identity = (IdentifyModel) v.getTag();
                activity.onIdentitySelected(position, identity.getId());
        }
    }
}
