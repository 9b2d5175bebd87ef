/*
 * Renders RedEnvelope records in the same new red-envelope row layout as BonusItemAdapter, showing
 * the money with a yuan sign, usage note and name. The last line is a validity phrase built around
 * getAccessDays, in the pattern "valid for N days after receipt". ItemListAdapter supplies the
 * storage and the getView dispatch.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.RedEnvelope;

public class RedEnvelopeAdapter extends ItemListAdapter<RedEnvelope> {
    private LayoutInflater inflater;

    public RedEnvelopeAdapter(Activity mActivity) {
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View getItemView(int i, final RedEnvelope bonusItem, View view) {
        // The tag holder is created only for freshly inflated rows. Recycled rows reuse their
        // cached TextViews.
        if (view == null) {
            view = inflater.inflate(R.layout.item_new_redenvelope, null);
            RedEnvelopeHolder holder = new RedEnvelopeHolder();
            holder.moneyText = (TextView) view.findViewById(R.id.red_money_tv);
            holder.quotasText = (TextView) view.findViewById(R.id.access_quotas_tv);
            holder.nameText = (TextView) view.findViewById(R.id.name_tv);
            holder.expireText = (TextView) view.findViewById(R.id.time_to_expired_tv);
            view.setTag(holder);
        }

        RedEnvelopeHolder holder = (RedEnvelopeHolder) view.getTag();
        holder.moneyText.setText("￥" + bonusItem.getRedEnvelopeMoney());
        holder.quotasText.setText(bonusItem.getUseNote());
        holder.nameText.setText(bonusItem.getRedEnvelopeName());
        holder.expireText.setText("领取后" + bonusItem.getAccessDays() + "天内有效");

        return view;
    }

    class RedEnvelopeHolder {
        TextView moneyText;
        TextView quotasText;
        TextView nameText;
        TextView expireText;
    }
}
