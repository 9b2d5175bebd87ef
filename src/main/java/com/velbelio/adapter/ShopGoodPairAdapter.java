/*
 * Shows a list that mixes banner title rows with rows of one or two product cards, each item being
 * a ShopGoodPair. getItemViewType separates the banner items from the pair items so that reused
 * rows only come back for pair rows of the right kind. A pair row looks its child views up once
 * into a PairRowHolder stored as its tag, then fills the left card from getGood(0) and the right
 * card from getGood(1), or hides the right card when the pair has a single good. Each card's image
 * and bottom block carry their ShopGood as a tag, and one listener opens that good's detail screen
 * with the adapter's page code as the source.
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
import com.velbelio.model.ShopGoodPair;
import com.velbelio.util.AppUtils;

public class ShopGoodPairAdapter extends ItemListAdapter<ShopGoodPair> {
    /**
     * Shared by every card. The tapped view's ShopGood tag is the only thing that tells the cards
     * apart.
     */
    private ShopCommonGoodOnClickListener clickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Source page code that is passed to each detail launch next to the good's own page code.
     */
    private String pageCode;

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for a pair of goods and 1 for a banner title.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item straight from the list, using its banner flag to pick the row type.
        ShopGoodPair item = getItems().get(position);
        return item.isBanner ? 1 : 0;
    }

    public ShopGoodPairAdapter(Context context,String pageCode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        clickListener = new ShopCommonGoodOnClickListener();
        this.pageCode = pageCode;
    }

    @Override
    public View getItemView(int position, ShopGoodPair item, View view) {
        // Pair rows can be reused, because the list only passes back a view of the same type.
        if (getItemViewType(position) == 0) {
            PairRowHolder holder;
            View rowView = view;
            // A new row looks up all of its card views once and keeps them in the holder tag for
            // later reuse.
            if (view == null) {
                holder = new PairRowHolder();
                rowView = inflater.inflate(R.layout.shop_block_two_goods, null);
                holder.images = new CustomImageView[2];
                holder.images[0] = (CustomImageView) rowView.findViewById(R.id.left_iv);
                holder.images[1] = (CustomImageView) rowView.findViewById(R.id.right_iv);
                holder.goodNames = new TextView[2];
                holder.goodNames[0] = (TextView) rowView.findViewById(R.id.left_good_name_tv);
                holder.goodNames[1] = (TextView) rowView.findViewById(R.id.right_good_name_tv);
                holder.sellingPoints = new TextView[2];
                holder.sellingPoints[0] = (TextView) rowView.findViewById(R.id.left_sell_point_tv);
                holder.sellingPoints[1] = (TextView) rowView.findViewById(R.id.right_sell_point_tv);
                holder.intros = new TextView[2];
                holder.intros[0] = (TextView) rowView.findViewById(R.id.left_good_intro_tv);
                holder.intros[1] = (TextView) rowView.findViewById(R.id.right_good_intro_tv);
                holder.prices = new TextView[2];
                holder.prices[0] = (TextView) rowView.findViewById(R.id.left_price_tv);
                holder.prices[1] = (TextView) rowView.findViewById(R.id.right_price_tv);
                holder.originalPrices = new TextView[2];
                holder.originalPrices[0] = (TextView) rowView.findViewById(R.id.left_origin_price_tv);
                holder.originalPrices[1] = (TextView) rowView.findViewById(R.id.right_origin_price_tv);
                holder.labelLayouts = new LinearLayout[2];
                holder.labelLayouts[0] = (LinearLayout) rowView.findViewById(R.id.left_label_list_ll);
                holder.labelLayouts[1] = (LinearLayout) rowView.findViewById(R.id.right_label_list_ll);
                holder.bottomLayouts = new View[2];
                holder.bottomLayouts[0] = rowView.findViewById(R.id.left_bottom_cl);
                holder.bottomLayouts[1] = rowView.findViewById(R.id.right_bottom_cl);

                holder.videoIcons = new ImageView[2];
                holder.videoIcons[0] = (ImageView) rowView.findViewById(R.id.video_start_0);
                holder.videoIcons[1] = (ImageView) rowView.findViewById(R.id.video_start_1);
                rowView.setTag(holder);
            } else {
                holder = (PairRowHolder) view.getTag();
            }
            ShopGood shopGood;//1,先填充左边的图片,他必须有数据
            // Slot 0 is the left card and slot 1 the right card, filled from the pair's first and
            // second good.
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    shopGood = item.getGood(0);
                } else {
                    // A pair with one good hides the right slot, its video icon included, and
                    // returns early. The slot's labels are hidden with its text block.
                    if (item.getGoodCount() == 1) {
                        holder.images[i].setVisibility(View.INVISIBLE);
                        holder.bottomLayouts[i].setVisibility(View.INVISIBLE);
                        holder.videoIcons[i].setVisibility(View.GONE);
                        return rowView;
                    } else {
                        shopGood = item.getGood(1);
                    }
                }
                // The image uses FIT_XY scaling and a white drawable as the blank placeholder
                // while loading.
                holder.images[i].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(Color.WHITE)).setScaleType(ImageView.ScaleType.FIT_XY).build().url(shopGood.getGoodsImage());//内容
                holder.images[i].setOnClickListener(clickListener);
                // The tag is the ShopGood that the shared listener reads on click.
                holder.images[i].setTag(shopGood);
                // Visibility is restored here, because a reused row may last have shown a one-good
                // pair with its right slot hidden.
                holder.images[i].setVisibility(View.VISIBLE);
                holder.bottomLayouts[i].setOnClickListener(clickListener);
                holder.bottomLayouts[i].setTag(shopGood);
                holder.bottomLayouts[i].setVisibility(View.VISIBLE);
                holder.goodNames[i].setText(shopGood.getGoodsName());
                holder.sellingPoints[i].setText(shopGood.getSellingPoints());
                holder.intros[i].setText(shopGood.getGoodsIntro());
                //价格
                if (TextUtils.isEmpty(shopGood.getDiscountPrice()) || Double.parseDouble(shopGood.getDiscountPrice()) <= 0) {
                    // With no discount, or a discount of zero or less, only the plain price shows.
                    // A non-empty discount string has to parse as a double.
                    holder.prices[i].setText("￥" + shopGood.getPrice());
                    holder.originalPrices[i].setVisibility(View.GONE);
                } else {
                    // With a positive discount, for example "79" against a price of "120", the row
                    // shows ￥79 in bold above a struck-through ￥120.
                    holder.prices[i].setText("￥" + shopGood.getDiscountPrice());
                    holder.prices[i].getPaint().setFakeBoldText(true);
                    holder.originalPrices[i].setVisibility(View.VISIBLE);
                    holder.originalPrices[i].setText("￥" + shopGood.getPrice());
                    holder.originalPrices[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                if (!TextUtils.isEmpty(shopGood.getSellingPoints())) {
                    holder.sellingPoints[i].setVisibility(View.VISIBLE);
                    holder.sellingPoints[i].setText(shopGood.getSellingPoints());
                } else {
                    // INVISIBLE keeps the empty line's height, so the card's layout does not
                    // collapse.
                    holder.sellingPoints[i].setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(shopGood.getGoodsIntro())) {
                    holder.intros[i].setVisibility(View.VISIBLE);
                    holder.intros[i].setText(shopGood.getGoodsIntro());
                } else {
                    holder.intros[i].setVisibility(View.INVISIBLE);
                }

                //标签
                if ((shopGood.getPromotionLabelList() != null && shopGood.getPromotionLabelList().size() != 0)
                        || shopGood.getIsMyself() != 0) {
                    holder.labelLayouts[i].setVisibility(View.VISIBLE);
                    // Clears the labels left over from the good this reused row showed before, so
                    // they do not build up.
                    holder.labelLayouts[i].removeAllViews();
                    // One params object for every label: wrap width, 14dp height, and a 7.5dp
                    // right margin.
                    LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14));
                    labelLayoutParams.setMargins(0, 0, AppUtils.dpToPx(context, 7.5f), 0);
                    // The self-sell badge is added before the promotion labels, so it appears
                    // leftmost.
                    if (shopGood.getIsMyself() == 1) {
                        holder.labelLayouts[i].addView(AppUtils.createSelfSellBadge(context), labelLayoutParams);
                    }
                    if (shopGood.getPromotionLabelList() != null) {
                        for (PromotionLabel label : shopGood.getPromotionLabelList()) {
                            holder.labelLayouts[i].addView(AppUtils.createPromotionLabel(context, label),
                                    labelLayoutParams);
                        }
                    }
                } else {
                    holder.labelLayouts[i].setVisibility(View.GONE);
                }
                // The video icon shows only for a positive video time.
                if (shopGood.getVideoTime() > 0) {
                    holder.videoIcons[i].setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcons[i].setVisibility(View.GONE);
                }
            }
            return rowView;
        } else {
            // Banner rows are inflated fresh on each call and ignore the passed-in view.
            View bannerView = inflater.inflate(R.layout.guess_like_title, null);
            TextView bannerTv = (TextView) bannerView.findViewById(R.id.banner_tv);
            // The banner's text comes straight from the item's bannerText field.
            bannerTv.setText(item.bannerText);
            return bannerView;
        }
    }

    /**
     * Index 0 of each array is the left card's view and index 1 is the right card's.
     */
    class PairRowHolder {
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
     * Launches the detail screen for whichever good is tagged on the tapped card view.
     */
    class ShopCommonGoodOnClickListener implements View.OnClickListener {

        public ShopCommonGoodOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            ShopGood shopGood = (ShopGood) v.getTag();
            // Views with no ShopGood tag are ignored.
            if (shopGood == null) {
                return;
            }

            String pageCode = shopGood.getPageCode() == null ? "" : shopGood.getPageCode();
            // A missing good page code is sent as an empty string, and the outer adapter's page
            // code is passed as the source.
            AppUtils.startShopNewGoodDetailWithSource(context, shopGood.getGoodsId(), pageCode, ShopGoodPairAdapter.this.pageCode);
        }
    }
}
