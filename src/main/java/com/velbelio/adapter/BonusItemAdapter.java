/*
 * Renders BonusItem rows in the new red-envelope layout with the money, quota note and name. It
 * also shows an expiry label, which is chosen by comparing the current clock with the item's use
 * end time as parsed by AppUtils. ItemListAdapter stores the items and calls getItemView for each
 * position.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.BonusItem;
import com.velbelio.util.AppUtils;

public class BonusItemAdapter extends ItemListAdapter<BonusItem> {
    private LayoutInflater inflater;

    public BonusItemAdapter(Activity mActivity) {
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View getItemView(int i, BonusItem bonusItem, View view) {
        // The holder is created only when a fresh row is inflated. Rebinding a recycled row reuses
        // its cached TextViews.
        if (view == null) {
            view = inflater.inflate(R.layout.item_new_redenvelope, null);
            BonusItemHolder holder = new BonusItemHolder();
            holder.moneyText = (TextView) view.findViewById(R.id.red_money_tv);
            holder.quotasText = (TextView) view.findViewById(R.id.access_quotas_tv);
            holder.nameText = (TextView) view.findViewById(R.id.name_tv);
            holder.expireText = (TextView) view.findViewById(R.id.time_to_expired_tv);
            view.setTag(holder);
        }

        BonusItemHolder holder = (BonusItemHolder) view.getTag();
        holder.moneyText.setText("￥" + bonusItem.getRedMoney());
        holder.quotasText.setText(bonusItem.getAccessQuotas());
        holder.nameText.setText(bonusItem.getName());

        // A positive difference means the end time has already passed. For example, an end time
        // one hour ago gives roughly 3,600,000 ms, so the row shows the expired label. An end time
        // still in the future gives a negative value, so the row shows getExpireDay followed by
        // the day suffix.
        if (System.currentTimeMillis() - AppUtils.parseDateToMillis(bonusItem.getUseEndTime()) > 0) {
            holder.expireText.setText("已过期");
        } else {
            holder.expireText.setText(bonusItem.getExpireDay() + "天后过期");
        }

        return view;
    }

    class BonusItemHolder {
        TextView moneyText;
        TextView quotasText;
        TextView nameText;
        TextView expireText;
    }
}
