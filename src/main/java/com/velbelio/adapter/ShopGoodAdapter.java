/*
 * Shows goods as list rows that each hold two product cards, left and right, with image, name,
 * selling points, intro, price, labels and a video icon. getCount reports rows, and getRowView
 * fills slot 0 from index position * 2 and slot 1 from position * 2 + 1 of the base list. Each
 * row's child views are looked up once into a TwoGoodsHolder kept as the row's tag, and are
 * rebound when the row is reused. Every card's image and bottom block carry their ShopGood as a
 * tag. One shared listener reads that tag and opens the good's detail screen, passing the
 * adapter's page code as the source.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.model.PromotionLabel;
import com.velbelio.model.ShopGood;
import com.velbelio.util.AppUtils;

public class ShopGoodAdapter extends ItemListAdapter<ShopGood> {
    private LayoutInflater inflater;
    /**
     * One listener instance serves every card. It tells cards apart only by the ShopGood stored in
     * the tapped view's tag.
     */
    private ShopCommonGoodOnClickListener clickListener;
    private Context context;
    /**
     * Page code of the screen hosting this list, sent with each detail launch alongside the good's
     * own page code.
     */
    private String pageCode;

    public ShopGoodAdapter(Context context, String pageCode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        clickListener = new ShopCommonGoodOnClickListener();
        this.pageCode = pageCode;
    }

    @Override
    public int getCount() {
        // Rows of two: 9 goods give 9 / 2 + 1 = 5 rows, and the last row has only a left card.
        return getTotalCount() % 2 == 0 ? getTotalCount() / 2 : getTotalCount() / 2 + 1;
    }

    public int getTotalCount() {
        // Good count in the base list, used to tell whether a row's right slot has a good.
        return super.getCount();
    }

    @Override
    public View getItemView(int position, ShopGood shopGood, View convertView) {
        return getRowView(position, convertView);
    }

    protected View getRowView(int position, View convertView) {
        TwoGoodsHolder holder;
        View view = convertView;
        // The view lookups run once per inflated row. Reused rows get the holder back from the tag
        // instead of searching again.
        if (convertView == null) {
            holder = new TwoGoodsHolder();
            view = inflater.inflate(R.layout.shop_block_two_goods, null);
            holder.images = new CustomImageView[2];
            holder.images[0] = (CustomImageView) view.findViewById(R.id.left_iv);
            holder.images[1] = (CustomImageView) view.findViewById(R.id.right_iv);

            holder.goodNames = new TextView[2];
            holder.goodNames[0] = (TextView) view.findViewById(R.id.left_good_name_tv);
            holder.goodNames[1] = (TextView) view.findViewById(R.id.right_good_name_tv);

            holder.sellingPoints = new TextView[2];
            holder.sellingPoints[0] = (TextView) view.findViewById(R.id.left_sell_point_tv);
            holder.sellingPoints[1] = (TextView) view.findViewById(R.id.right_sell_point_tv);
            holder.intros = new TextView[2];
            holder.intros[0] = (TextView) view.findViewById(R.id.left_good_intro_tv);
            holder.intros[1] = (TextView) view.findViewById(R.id.right_good_intro_tv);
            holder.prices = new TextView[2];
            holder.prices[0] = (TextView) view.findViewById(R.id.left_price_tv);
            holder.prices[1] = (TextView) view.findViewById(R.id.right_price_tv);
            holder.originalPrices = new TextView[2];
            holder.originalPrices[0] = (TextView) view.findViewById(R.id.left_origin_price_tv);
            holder.originalPrices[1] = (TextView) view.findViewById(R.id.right_origin_price_tv);
            holder.labelLayouts = new LinearLayout[2];
            holder.labelLayouts[0] = (LinearLayout) view.findViewById(R.id.left_label_list_ll);
            holder.labelLayouts[1] = (LinearLayout) view.findViewById(R.id.right_label_list_ll);
            holder.bottomLayouts = new View[2];
            holder.bottomLayouts[0] = view.findViewById(R.id.left_bottom_cl);
            holder.bottomLayouts[1] = view.findViewById(R.id.right_bottom_cl);

            holder.videoIcons = new ImageView[2];
            holder.videoIcons[0] = (ImageView) view.findViewById(R.id.video_start_0);
            holder.videoIcons[1] = (ImageView) view.findViewById(R.id.video_start_1);
            view.setTag(holder);
        } else {
            holder = (TwoGoodsHolder) view.getTag();
        }
        ShopGood item;//1,先填充左边的图片,他必须有数据
        // Slot 0 is the left card and slot 1 the right. For example, row 3 shows goods 6 and 7.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                item = getItem(position * 2);
            } else {
                // On the last row of an odd-sized list the right slot has no item. Its image, text
                // block, labels and video icon are hidden and the method returns early.
                if (position * 2 + 1 < getTotalCount()) {
                    item = getItem(position * 2 + 1);
                } else {
                    holder.images[i].setVisibility(View.INVISIBLE);
                    holder.bottomLayouts[i].setVisibility(View.INVISIBLE);
                    holder.labelLayouts[i].setVisibility(View.GONE);
                    holder.videoIcons[i].setVisibility(View.GONE);
                    return view;
                }
            }
            // Loads the good's image into the card, scaled with FIT_XY, with a white drawable as
            // the blank placeholder.
            holder.images[i].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(Color.WHITE)).setScaleType(ImageView.ScaleType.FIT_XY).build().url(item.getGoodsImage());//内容
            holder.images[i].setOnClickListener(clickListener);
            // The tag is the ShopGood itself, which the shared listener casts back on click.
            holder.images[i].setTag(item);
            // The image and bottom block are made visible again because a reused row may have had
            // its right slot hidden as the last row of an odd list.
            holder.images[i].setVisibility(View.VISIBLE);
            holder.bottomLayouts[i].setOnClickListener(clickListener);
            holder.bottomLayouts[i].setTag(item);
            holder.bottomLayouts[i].setVisibility(View.VISIBLE);
            holder.goodNames[i].setText(item.getGoodsName());
            holder.sellingPoints[i].setText(item.getSellingPoints());
            holder.intros[i].setText(item.getGoodsIntro());
            //价格
            if (TextUtils.isEmpty(item.getDiscountPrice()) || Double.parseDouble(item.getDiscountPrice()) <= 0) {
                // An empty discount, or one of zero or less, shows the plain price and hides the
                // struck-through original. A non-empty discount must parse as a double for the
                // check to run.
                holder.prices[i].setText("￥" + item.getPrice());
                holder.originalPrices[i].setVisibility(View.GONE);
            } else {
                // A positive discount, for example "59.9" with price "99", shows ￥59.9 in bold and
                // ￥99 struck through.
                holder.prices[i].setText("￥" + item.getDiscountPrice());
                holder.prices[i].getPaint().setFakeBoldText(true);
                holder.originalPrices[i].setVisibility(View.VISIBLE);
                holder.originalPrices[i].setText("￥" + item.getPrice());
                // setFlags replaces the paint's flags with strike-through alone rather than adding
                // to them.
                holder.originalPrices[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (!TextUtils.isEmpty(item.getSellingPoints())) {
                holder.sellingPoints[i].setVisibility(View.VISIBLE);
                holder.sellingPoints[i].setText(item.getSellingPoints());
            } else {
                // INVISIBLE rather than GONE keeps the empty line's space in the card.
                holder.sellingPoints[i].setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(item.getGoodsIntro())) {
                holder.intros[i].setVisibility(View.VISIBLE);
                holder.intros[i].setText(item.getGoodsIntro());
            } else {
                holder.intros[i].setVisibility(View.INVISIBLE);
            }

            //标签
            if ((item.getPromotionLabelList() != null && item.getPromotionLabelList().size() != 0)
                    || item.getIsMyself() != 0) {
                // The layout is cleared before labels are added, because a reused row still holds
                // the previous good's labels, which would otherwise pile up.
                holder.labelLayouts[i].setVisibility(View.VISIBLE);
                holder.labelLayouts[i].removeAllViews();
                // All labels share one params object: 14dp tall, wrapping their width, with a
                // 7.5dp gap on the right.
                LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14));
                labelLayoutParams.setMargins(0, 0, AppUtils.dpToPx(context, 7.5f), 0);
                // The self-sell badge goes first, so it sits ahead of any promotion labels.
                if (item.getIsMyself() == 1) {
                    holder.labelLayouts[i].addView(AppUtils.createSelfSellBadge(context), labelLayoutParams);
                }
                if (item.getPromotionLabelList() != null) {
                    for (PromotionLabel label : item.getPromotionLabelList()) {
                        holder.labelLayouts[i].addView(AppUtils.createPromotionLabel(context, label),
                                labelLayoutParams);
                    }
                }
            } else {
                holder.labelLayouts[i].setVisibility(View.GONE);
            }

            // The video icon shows only when the good has a positive video time.
            if (item.getVideoTime() > 0) {
                holder.videoIcons[i].setVisibility(View.VISIBLE);
            } else {
                holder.videoIcons[i].setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Each array holds the left card's view at index 0 and the right card's view at index 1.
     */
    class TwoGoodsHolder {
        CustomImageView[] images;
        TextView[] goodNames;
        TextView[] sellingPoints;
        TextView[] intros;
        TextView[] prices;
        TextView[] originalPrices;
        LinearLayout[] labelLayouts;
        View[] bottomLayouts;
        ImageView[] videoIcons;// 左右视频图标
    }

    /**
     * Opens the detail screen for the good tagged on the tapped image or bottom block.
     */
    class ShopCommonGoodOnClickListener implements View.OnClickListener {

        public ShopCommonGoodOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Views without a ShopGood tag are ignored.
            ShopGood shopGood = (ShopGood) v.getTag();
            if (shopGood == null) {
                return;
            }
            String pageCode = shopGood.getPageCode() == null ? "" : shopGood.getPageCode();
            // A null good page code is sent as an empty string. The adapter's own page code goes
            // as the last argument.
            AppUtils.startShopNewGoodDetailWithSource(context, shopGood.getGoodsId(), pageCode, ShopGoodAdapter.this.pageCode);
        }
    }
}
