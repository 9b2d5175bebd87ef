/*
 * Defines the row renderer for a list of bonus items that are close to expiring. Each BonusItem
 * becomes one row of the almost-expired layout, showing the money with a yuan sign, the quota
 * note, the name and the day count from getExpireDay. ItemListAdapter holds the list and routes
 * getView here, so this class only builds or reuses a row.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.BonusItem;

public class AlmostExpiredBonusAdapter extends ItemListAdapter<BonusItem> {
    private LayoutInflater inflater;

    public AlmostExpiredBonusAdapter(Activity mActivity) {
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View getItemView(int i, BonusItem bonusItem, View view) {
        // A recycled row already carries its holder as its tag. The four findViewById lookups
        // therefore run once per inflated row, not on every bind.
        if (view == null) {
            view = inflater.inflate(R.layout.item_almost_expired_envelope, null);
            AlmostExpiredBonusHolder holder = new AlmostExpiredBonusHolder();
            holder.moneyText = (TextView) view.findViewById(R.id.red_money_tv);
            holder.quotasText = (TextView) view.findViewById(R.id.access_quotas_tv);
            holder.nameText = (TextView) view.findViewById(R.id.name_tv);
            holder.expireText = (TextView) view.findViewById(R.id.time_to_expired_tv);
            view.setTag(holder);
        }

        AlmostExpiredBonusHolder holder = (AlmostExpiredBonusHolder) view.getTag();
        holder.moneyText.setText("￥" + bonusItem.getRedMoney());
        holder.quotasText.setText(bonusItem.getAccessQuotas());
        holder.nameText.setText(bonusItem.getName());
        holder.expireText.setText(bonusItem.getExpireDay() + "天后过期");
        return view;
    }

    class AlmostExpiredBonusHolder {
        TextView moneyText;
        TextView quotasText;
        TextView nameText;
        TextView expireText;
    }
}
