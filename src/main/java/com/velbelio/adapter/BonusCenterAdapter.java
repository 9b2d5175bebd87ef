/*
 * Renders the bonus-center list, where each BonusCenter item chooses one of three row layouts
 * through its show type. Type 0 shows a clickable banner, type 1 shows three clickable goods
 * images, and type 2 shows only the envelope text. All three types share the envelope block with
 * name, money, usage note and an action label. ItemListAdapter.getView calls getItemView, which
 * asks getItemViewType for the layout. Claiming a bonus goes back to
 * GetBonusListActivity.receiveBonus, and every other click opens a page through AppUtils.
 */
package com.velbelio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.activity.GetBonusListActivity;
import com.velbelio.model.BonusCenter;
import com.velbelio.util.AppUtils;

public class BonusCenterAdapter extends ItemListAdapter<BonusCenter> {

    /**
     * Held as the concrete activity type rather than a plain Activity, because the action button
     * calls its receiveBonus method.
     */
    private GetBonusListActivity activity;
    private LayoutInflater inflater;

    public BonusCenterAdapter(GetBonusListActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getItemView(int i, final BonusCenter cardItem, View view) {
        // The branch matches getItemViewType, so a recycled view handed in by the list was
        // inflated for the same show type. The holder cast below and the array size it expects
        // therefore match.
        if (getItemViewType(i) == 0) {
            if (view == null) {
                // The inflate call passes a null parent, so the layout params declared on the root
                // of the item XML are not applied.
                view = inflater.inflate(R.layout.item_get_bonus_banner, null);
                BonusCenterHolder holder = new BonusCenterHolder();
                holder.images = new CustomImageView[1];
                holder.images[0] = (CustomImageView) view.findViewById(R.id.iv_0);
                holder.nameText = (TextView) view.findViewById(R.id.name_tv);
                holder.actionText = (TextView) view.findViewById(R.id.action_tv);
                holder.moneyText = (TextView) view.findViewById(R.id.money_tv);
                holder.useLimitText = (TextView) view.findViewById(R.id.use_limit_tv);
                view.setTag(holder);
            }
            BonusCenterHolder holder = (BonusCenterHolder) view.getTag();
            // The builder draws the image as drawer type 1 with a 4dp corner radius and FIT_XY
            // scaling, and sets no placeholder resource. The same chain is repeated for every
            // image on this screen.
            holder.images[0].getBuilder().setBlankRes(0).setDrawerType(1)
                    .setRadius(AppUtils.dpToPx(4.0F)).setScaleType(ImageView.ScaleType.FIT_XY).build()
                    .url(cardItem.getBannerUrl());
            // Listeners are replaced on every bind so that each one captures the current cardItem.
            // A recycled row would otherwise act on the item it showed before. Go type 0 opens a
            // shop list for the banner content id, go type 1 opens a topic web page, and any other
            // value makes the click do nothing.
            holder.images[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardItem.getBannerUrlGoType() == 0) {
                        AppUtils.startShopNewList(activity, String.valueOf(cardItem.getBannerUrlGoContent()));
                    } else if (cardItem.getBannerUrlGoType() == 1) {
                        AppUtils.startTopicWebPage(activity, cardItem.getTopicUrl(), String.valueOf(cardItem.getBannerUrlGoContent()), "");
                    }
                }
            });
            holder.useLimitText.setText(cardItem.getRedInfo().getUseNote());
            holder.nameText.setText(cardItem.getRedInfo().getRedEnvelopeName());
            holder.moneyText.setText(cardItem.getRedInfo().getRedEnvelopeMoney());
            // getIsGet of 0 means the envelope has not been claimed yet, so the button offers to
            // claim it. Any other value switches the label to the "use" wording.
            holder.actionText.setText(cardItem.getRedInfo().getIsGet() == 0 ? "领取" : "去使用");
            // The claim state is read again when the button is clicked, not when the row is bound.
            // If receiveBonus changes isGet before the list is redrawn, the next click follows the
            // new state. Unclaimed envelopes go to receiveBonus, and claimed ones open the goods
            // that accept envelope id getRedEnvelopeId.
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardItem.getRedInfo().getIsGet() == 0) {
                        activity.receiveBonus(cardItem);
                    } else {
                        AppUtils.startRedAvailableShopGood(activity, String.valueOf(cardItem.getRedInfo().getRedEnvelopeId()));
                    }
                }
            });
        } else if (getItemViewType(i) == 1) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_get_bonus_three, null);
                BonusCenterHolder holder = new BonusCenterHolder();
                // This row type reads goods list entries 0, 1 and 2 directly, so it expects
                // getGoodsList to hold at least three entries. With fewer entries, get throws
                // IndexOutOfBoundsException while the row is being bound.
                holder.images = new CustomImageView[3];
                holder.images[0] = (CustomImageView) view.findViewById(R.id.iv_0);
                holder.images[1] = (CustomImageView) view.findViewById(R.id.iv_1);
                holder.images[2] = (CustomImageView) view.findViewById(R.id.iv_2);
                holder.nameText = (TextView) view.findViewById(R.id.name_tv);
                holder.actionText = (TextView) view.findViewById(R.id.action_tv);
                holder.moneyText = (TextView) view.findViewById(R.id.money_tv);
                holder.useLimitText = (TextView) view.findViewById(R.id.use_limit_tv);
                view.setTag(holder);
            }
            BonusCenterHolder holder = (BonusCenterHolder) view.getTag();
            holder.images[0].getBuilder().setBlankRes(0).setDrawerType(1)
                    .setRadius(AppUtils.dpToPx(4.0F)).setScaleType(ImageView.ScaleType.FIT_XY).build()
                    .url(cardItem.getGoodsList().get(0).getGoodsImage());
            // Each goods image opens its own goods detail page using that entry's goods id and
            // page code, with a fixed source tag. Entry 1 and entry 2 below follow the same
            // pattern.
            holder.images[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startShopNewGoodDetailWithSource(activity,
                            cardItem.getGoodsList().get(0).getGoodsId(),
                            cardItem.getGoodsList().get(0).getPageCode(), "领劵");
                }
            });

            holder.images[1].getBuilder().setBlankRes(0).setDrawerType(1)
                    .setRadius(AppUtils.dpToPx(4.0F)).setScaleType(ImageView.ScaleType.FIT_XY).build()
                    .url(cardItem.getGoodsList().get(1).getGoodsImage());
            holder.images[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startShopNewGoodDetailWithSource(activity,
                            cardItem.getGoodsList().get(1).getGoodsId(),
                            cardItem.getGoodsList().get(1).getPageCode(),
                            "领劵");
                }
            });
            holder.images[2].getBuilder().setBlankRes(0).setDrawerType(1)
                    .setRadius(AppUtils.dpToPx(4.0F)).setScaleType(ImageView.ScaleType.FIT_XY).build()
                    .url(cardItem.getGoodsList().get(2).getGoodsImage());
            holder.images[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startShopNewGoodDetailWithSource(activity,
                            cardItem.getGoodsList().get(2).getGoodsId(),
                            cardItem.getGoodsList().get(2).getPageCode(),
                            "领劵");
                }
            });

            // The envelope block and its claim-or-use button behave the same way as in the banner
            // row above.
            holder.useLimitText.setText(cardItem.getRedInfo().getUseNote());
            holder.nameText.setText(cardItem.getRedInfo().getRedEnvelopeName());
            holder.moneyText.setText(cardItem.getRedInfo().getRedEnvelopeMoney());
            holder.actionText.setText(cardItem.getRedInfo().getIsGet() == 0 ? "领取" : "去使用");
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardItem.getRedInfo().getIsGet() == 0) {
                        activity.receiveBonus(cardItem);
                    } else {
                        AppUtils.startRedAvailableShopGood(activity, String.valueOf(cardItem.getRedInfo().getRedEnvelopeId()));
                    }
                }
            });

        } else if (getItemViewType(i) == 2) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_get_bonus_none, null);
                // The text-only row never sets the images field, so it stays null for this type.
                // Only rows of type 0 and type 1 touch it.
                BonusCenterHolder holder = new BonusCenterHolder();
                holder.nameText = (TextView) view.findViewById(R.id.name_tv);
                holder.actionText = (TextView) view.findViewById(R.id.action_tv);
                holder.moneyText = (TextView) view.findViewById(R.id.money_tv);
                holder.useLimitText = (TextView) view.findViewById(R.id.use_limit_tv);
                view.setTag(holder);
            }
            // No images are bound here. The row shows the envelope text and the claim-or-use
            // button, with the same click rules as the other two types.
            BonusCenterHolder holder = (BonusCenterHolder) view.getTag();
            holder.useLimitText.setText(cardItem.getRedInfo().getUseNote());
            holder.nameText.setText(cardItem.getRedInfo().getRedEnvelopeName());
            holder.moneyText.setText(cardItem.getRedInfo().getRedEnvelopeMoney());
            holder.actionText.setText(cardItem.getRedInfo().getIsGet() == 0 ? "领取" : "去使用");
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardItem.getRedInfo().getIsGet() == 0) {
                        activity.receiveBonus(cardItem);
                    } else {
                        AppUtils.startRedAvailableShopGood(activity, String.valueOf(cardItem.getRedInfo().getRedEnvelopeId()));
                    }
                }
            });
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every value getShowType can return. The list keeps one recycling
        // pool per type and needs types in the range 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's show type is used directly as the view type. For example, an item with show
        // type 1 gets the three-goods layout, and both recycling and the branch in getItemView
        // depend on that value.
        return getItem(position).getShowType();
    }

    /**
     * Caches the row's child views. For type 0, images has length 1. For type 1 it has length 3.
     * For type 2 it is left unset.
     */
    class BonusCenterHolder {
        CustomImageView images[];
        TextView nameText;
        TextView actionText;
        TextView moneyText;
        TextView useLimitText;
    }

}
