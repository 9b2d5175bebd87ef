package com.velbelio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.MyBonusListActivity;
import com.velbelio.model.BonusItem;
import com.velbelio.util.AppUtils;

public class MyBonusAdapter extends ItemListAdapter<BonusItem> implements View.OnClickListener {

    private MyBonusListActivity activity;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor, so every row in one adapter gets the same valid or expired
     * styling.
     */
    private boolean valid;
    private boolean clickable;

    public MyBonusAdapter(MyBonusListActivity activity, boolean valid, boolean clickable) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.valid = valid;
        this.clickable = clickable;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        BonusItem bonusItem = getItem(position);
        // TextUtils.isEmpty is true for null or "", so a nameless item becomes type 0, the
        // placeholder.
        return TextUtils.isEmpty(bonusItem.getName()) ? 0 : 1;
    }

    @Override
    public View getItemView(int position, BonusItem item, View convertView) {
        final BonusItem item2 = item;
        int type = getItemViewType(position);
        if (type == 1) {
            // The holder is created and stored only when a layout is first inflated. Recycled
            // views reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_bonus, null);
                BonusViewHolder holder = new BonusViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.bonus_name);
                holder.price = (TextView) convertView.findViewById(R.id.bonus_price);
                holder.rules = (TextView) convertView.findViewById(R.id.bonus_rules);
                holder.useTime = (TextView) convertView.findViewById(R.id.bonus_use_time);
                holder.yuanLabel = (TextView) convertView.findViewById(R.id.yuan);
                holder.bgImage = (ImageView) convertView.findViewById(R.id.bg_iv);
                holder.quotas = (TextView) convertView.findViewById(R.id.access_quotas_tv);
                holder.listIcon = (ImageView) convertView.findViewById(R.id.available_good_list_tv);
                convertView.setTag(holder);
            }
            BonusViewHolder holder = (BonusViewHolder) convertView.getTag();
            // In the valid style every text is red and the deadline text shows the use end time.
            if (valid) {
                holder.bgImage.setImageResource(R.drawable.bonus_bg);
                holder.useTime.setTextColor(0xFFC86868);
                holder.yuanLabel.setTextColor(0xFFC86868);
                holder.name.setTextColor(0xFFC86868);
                holder.rules.setTextColor(0xFFC86868);
                holder.quotas.setTextColor(0xFFC86868);
                holder.price.setTextColor(0xFFC86868);
                holder.useTime.setText("截止日期：" + item2.getUseEndTime());
                // Only useType 2 shows the goods-list icon. A new listener is made on each bind
                // and captures item2, so a recycled row opens the current item's envelope id.
                if (item2.getUseType() == 2) {
                    holder.listIcon.setVisibility(View.VISIBLE);
                    holder.listIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.startRedAvailableShopGood(activity, String.valueOf(item2.getRedEnvelopeId()));
                        }
                    });
                } else {
                    // The icon is hidden explicitly because a recycled row may have shown it for
                    // an earlier item.
                    holder.listIcon.setVisibility(View.GONE);
                }
            } else {
                // In the expired style all text is grey, the deadline is replaced by fixed text
                // and the icon is always hidden.
                holder.bgImage.setImageResource(R.drawable.bonus_invalid_bg);
                holder.useTime.setTextColor(0xFF999999);
                holder.yuanLabel.setTextColor(0xFF999999);
                holder.name.setTextColor(0xFF999999);
                holder.rules.setTextColor(0xFF999999);
                holder.quotas.setTextColor(0xFF999999);
                holder.price.setTextColor(0xFF999999);
                holder.useTime.setText("已过期");
                holder.listIcon.setVisibility(View.GONE);
            }
            holder.quotas.setVisibility(View.VISIBLE);
            holder.quotas.setText(item2.getAccessQuotas());
            holder.rules.setText(item2.getUseNote());
            holder.price.setText(item2.getRedMoney());
            holder.name.setText(item2.getName());
            // When clickable is false no listener is set, and rows in the same adapter never get
            // one, since the flag is fixed.
            if (clickable) {
                convertView.setTag(R.id.item, item2);
                convertView.setOnClickListener(this);
            }
        } else {
            if (convertView == null) {
                // A nameless item is shown as an empty plain View with nothing bound.
                convertView = new View(activity);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The item is read from the R.id.item key for each extra. RESULT_OK plus finish hands
            // the bonus id, money and name back to the activity that started this one.
            case R.id.item_my_bonus_rl:
                Intent intent = new Intent();
                intent.putExtra("RedId", ((BonusItem) v.getTag(R.id.item)).getBonusId());
                intent.putExtra("RedMoney", ((BonusItem) v.getTag(R.id.item)).getRedMoney());
                intent.putExtra("Name", ((BonusItem) v.getTag(R.id.item)).getName());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
        }
    }

    class BonusViewHolder {
        TextView name;
        TextView rules;
        TextView price;
        TextView useTime;
        TextView yuanLabel;
        TextView quotas;
        ImageView bgImage;
        ImageView listIcon;
    }
}
