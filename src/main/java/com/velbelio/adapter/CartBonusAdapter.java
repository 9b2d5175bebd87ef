/*
 * Lists bonus items for selection in three row shapes chosen by getItemViewType, and returns the
 * tapped bonus to the calling activity. Type 2 rows, for items with an empty canUse flag, use a
 * plain layout and are always clickable. Type 1 rows show the bonus details, styled and made
 * clickable according to canUse, and type 0 rows are bare empty views. Every clickable row stores
 * its BonusItem under the R.id.item tag, which onClick reads to build a result intent before
 * finishing the activity.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.BonusItem;

public class CartBonusAdapter extends ItemListAdapter<BonusItem> implements View.OnClickListener{

    private LayoutInflater inflater;
    private Activity       activity;

    public CartBonusAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getItemView(int position, BonusItem item, View convertView) {
        // The type is computed again here so each branch only reuses a convertView it built
        // itself; getViewTypeCount reports three types, so the list keeps recycled views apart by
        // type.
        if (getItemViewType(position) == 2) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_bonus_noselect, null);
            }
            // The item goes under a keyed tag, which leaves the plain tag slot free; type 1 rows
            // keep their BonusHolder there.
            convertView.setTag(R.id.item, item);
            convertView.setOnClickListener(this);
        } else if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_bonus, null);
                BonusHolder bonusHolder = new BonusHolder();
                bonusHolder.nameView = (TextView) convertView.findViewById(R.id.bonus_name);
                bonusHolder.priceView = (TextView) convertView.findViewById(R.id.bonus_price);
                bonusHolder.rulesView = (TextView) convertView.findViewById(R.id.bonus_rules);
                bonusHolder.useTimeView = (TextView) convertView.findViewById(R.id.bonus_use_time);
                bonusHolder.yuanView = (TextView) convertView.findViewById(R.id.yuan);
                bonusHolder.bgImage = (ImageView) convertView.findViewById(R.id.bg_iv);
                bonusHolder.quotasView = (TextView) convertView.findViewById(R.id.access_quotas_tv);
                convertView.setTag(bonusHolder);
            }

            BonusHolder bonusHolder = (BonusHolder) convertView.getTag();
            // canUse is non-empty here, because empty values go to type 2. Only the exact string
            // "true" counts as usable: such a row gets the active background, red text on every
            // field and a click listener. Any other value gets the invalid background, grey text
            // and a null listener, which also clears a listener left by a previous bind of a
            // recycled row.
            if (item.getCanUse().equals("true")) {
                bonusHolder.bgImage.setImageResource(R.drawable.bonus_bg);
                bonusHolder.useTimeView.setTextColor(0xFFC86868);
                bonusHolder.yuanView.setTextColor(0xFFC86868);
                bonusHolder.nameView.setTextColor(0xFFC86868);
                bonusHolder.rulesView.setTextColor(0xFFC86868);
                bonusHolder.priceView.setTextColor(0xFFC86868);
                bonusHolder.quotasView.setTextColor(0xFFC86868);
                bonusHolder.useTimeView.setText("截止日期：" + item.getUseEndTime());
                convertView.setTag(R.id.item, item);
                convertView.setOnClickListener(this);
            } else {
                bonusHolder.bgImage.setImageResource(R.drawable.bonus_invalid_bg);
                bonusHolder.useTimeView.setTextColor(0xff999999);
                bonusHolder.yuanView.setTextColor(0xff999999);
                bonusHolder.nameView.setTextColor(0xff999999);
                bonusHolder.rulesView.setTextColor(0xff999999);
                bonusHolder.quotasView.setTextColor(0xff999999);
                bonusHolder.priceView.setTextColor(0xff999999);
                bonusHolder.useTimeView.setText("截止日期：" + item.getUseEndTime());
                convertView.setTag(R.id.item, item);
                convertView.setOnClickListener(null);
            }
            // The quota text is made visible on every bind.
            bonusHolder.quotasView.setVisibility(View.VISIBLE);

            bonusHolder.quotasView.setText(item.getAccessQuotas());
            bonusHolder.rulesView.setText(item.getUseNote());
            bonusHolder.priceView.setText(item.getRedMoney());
            bonusHolder.nameView.setText(item.getName());
        } else {
            if (convertView == null) {
                // Type 0 rows are a bare View with no content and no click handler.
                convertView = new View(activity);
            }
        }

        return convertView;
    }

    class BonusHolder {
        TextView  nameView;
        TextView  priceView;
        TextView  rulesView;
        TextView  yuanView;
        TextView  useTimeView;
        TextView  quotasView;
        ImageView bgImage;
    }

    /**
     * Reached only from rows that registered this adapter as their listener, each of which tagged
     * its BonusItem under R.id.item. The intent carries the red-envelope id, bonus id, red money
     * and name, and the activity then finishes with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("RedId",((BonusItem)v.getTag(R.id.item)).getuRedEnvelopeId());
        intent.putExtra("BonusId",((BonusItem)v.getTag(R.id.item)).getBonusId());
        intent.putExtra("RedMoney",((BonusItem)v.getTag(R.id.item)).getRedMoney());
        intent.putExtra("Name",((BonusItem)v.getTag(R.id.item)).getName());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getItemViewType returns, 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: an empty or null canUse gives 2 whatever the name is.
        // Otherwise a non-empty name gives 1 and an empty name gives 0. For example, canUse
        // "false" with name "A" gives 1, and canUse "true" with an empty name gives 0.
        if (TextUtils.isEmpty(getItem(position).getCanUse())) {
            return 2;
        } else if (!TextUtils.isEmpty(getItem(position).getName())) {
            return 1;
        } else {
            return 0;
        }
    }
}
