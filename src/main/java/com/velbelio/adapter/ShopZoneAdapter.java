/*
 * Renders a shop zone list from ShopZoneItemInfo entries of three kinds, chosen by each item's
 * type. Type 1 is a full-width banner image, type 2 is a tail bar that opens the zone's list, and
 * any other value is a row of up to two goods. getItemViewType and getViewTypeCount tell the list
 * which recycled views fit which row. getItemView inflates the matching layout once, caches its
 * views in a ZoneRowHolder, and then binds the item. Goods cells open a goods detail page, while
 * tail bars route clicks to this adapter's onClick with their list id.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.PromotionLabel;
import com.velbelio.model.ShopGood;
import com.velbelio.model.ShopZoneItemInfo;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopZoneAdapter extends ItemListAdapter<ShopZoneItemInfo> implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams rowItemParams;
    private int screenWidth;
    private int bannerHeight;
    private int sideMargin;

    public ShopZoneAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sideMargin = AppUtils.dpToPx(context, 3f);
        // Each goods cell is half of the screen width minus 26dp. The row's two 7dp side paddings
        // plus the 3dp margins on both sides of both cells make up those 26dp (14 + 12).
        int rowItemWidth = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 26f)) / 2;
        rowItemParams = new LinearLayout.LayoutParams(rowItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        screenWidth = AppUtils.getScreenWidth(context);
        // The banner is one ninth of the screen width tall, for example 120px on a 1080px screen.
        bannerHeight = screenWidth * 2 / 18;
    }

    /**
     * The list uses this value as the recycling bucket, so item.type must lie between 0 and 2 to
     * fit getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        ShopZoneItemInfo item = getItem(position);
        return item.type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getItemView(int position, ShopZoneItemInfo item, View view) {
        if (null == view) {
            if (getItemViewType(position) == 1) {
                view = inflater.inflate(R.layout.shop_zone_banner, null);
                ZoneRowHolder holder = new ZoneRowHolder();
                holder.bannerView = (ImageView) view.findViewById(R.id.one_iv);
                holder.bannerView.getLayoutParams().width = screenWidth;
                holder.bannerView.getLayoutParams().height = bannerHeight;
                view.setTag(holder);
            } else if (getItemViewType(position) == 2) {
                view = inflater.inflate(R.layout.shop_block_tail, null);
                ZoneRowHolder holder = new ZoneRowHolder();
                holder.tailView = view;
                view.setTag(holder);
            } else {
                LinearLayout rowView = new LinearLayout(context);
                view = rowView;
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                rowView.setPadding(AppUtils.dpToPx(context, 7), 0, AppUtils.dpToPx(context, 7), 0);
                // rowItemParams is a single shared instance, so every cell in every row gets the
                // same width and margins.
                rowItemParams.rightMargin = rowItemParams.leftMargin = sideMargin;
                ZoneRowHolder holder = new ZoneRowHolder();
                view.setTag(holder);
                // Exactly two cells are built per row, and the binding loop below relies on
                // holder.items holding these two entries.
                for (int i = 0; i < 2; ++i) {
                    GoodHolder goodHolder = new GoodHolder();
                    View cell = LayoutInflater.from(context).inflate(R.layout.shop_category_grid_item_more, null);
                    goodHolder.image = (ImageView) cell.findViewById(R.id.left_iv);
                    goodHolder.nameView = (TextView) cell.findViewById(R.id.left_good_name_tv);
                    goodHolder.priceView = (TextView) cell.findViewById(R.id.left_price_tv);
                    goodHolder.moreTip = (RelativeLayout) cell.findViewById(R.id.show_more_tip_rl);
                    goodHolder.originPriceView = (TextView) cell.findViewById(R.id.left_origin_price_tv);
                    goodHolder.bottomBar = cell.findViewById(R.id.left_bottom_cl);
                    //加入标签和视频图标
                    goodHolder.labelList = (LinearLayout) cell.findViewById(R.id.left_label_list_ll);
                    goodHolder.videoIcon = (ImageView) cell.findViewById(R.id.video_start_0);
                    goodHolder.root = cell;
                    rowView.addView(cell, rowItemParams);
                    holder.items.add(goodHolder);
                }
            }
        }

        ZoneRowHolder holder = (ZoneRowHolder) view.getTag();
        if (getItemViewType(position) == 1) {
            ImageLoader.getInstance().displayImage(item.bannerUrl, holder.bannerView, LCApplication.getTransparentImageOptions());
        } else if (getItemViewType(position) == 2) {
            // The list id is stored under the R.id.item tag key so onClick can read it back from
            // the clicked view.
            holder.tailView.setTag(R.id.item, item.listId);
            holder.tailView.setOnClickListener(this);
        } else {
            for (int i = 0; i < 2; ++i) {
                GoodHolder goodHolder = holder.items.get(i);
                // Cells past the end of item.list are hidden, so a one-good row shows only the
                // left cell and an empty list hides both.
                if (i >= item.list.size()) {
                    goodHolder.root.setVisibility(View.GONE);
                } else {
                    ShopGood good = item.list.get(i);
                    goodHolder.root.setVisibility(View.VISIBLE);
                    // The show-more tip is hidden on every goods cell bound here.
                    goodHolder.moreTip.setVisibility(View.GONE);
                    goodHolder.nameView.setText(good.getGoodsName());
                    // The discount price is used only when it is non-empty and parses above zero;
                    // the regular price then shows struck through beside it. A discount of "0"
                    // shows the regular price alone.
                    if (!TextUtils.isEmpty(good.getDiscountPrice()) && Double.parseDouble(good.getDiscountPrice()) > 0) {
                        goodHolder.priceView.setText("￥" + good.getDiscountPrice());
                        goodHolder.originPriceView.setVisibility(View.VISIBLE);
                        goodHolder.originPriceView.setText("￥" + good.getPrice());
                        goodHolder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        goodHolder.priceView.setText("￥" + good.getPrice());
                        goodHolder.originPriceView.setVisibility(View.GONE);
                    }
                    ImageLoader.getInstance().displayImage(good.getGoodsImage(), goodHolder.image, LCApplication.getDefaultImageOptions());

                    //显示标签和视频图标
                    if ((good.getPromotionLabelList() != null && good.getPromotionLabelList().size() != 0) || good.getIsMyself() != 0) {
                        goodHolder.labelList.setVisibility(View.VISIBLE);
                        // Old labels are cleared first because the cell is recycled across goods.
                        goodHolder.labelList.removeAllViews();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14));
                        params.setMargins(0, 0, AppUtils.dpToPx(context, 7.5f), 0);
                        if (good.getIsMyself() == 1) {
                            goodHolder.labelList.addView(AppUtils.createSelfSellBadge(context), params);
                        }
                        if (good.getPromotionLabelList() != null) {
                            for (PromotionLabel label : good.getPromotionLabelList()) {
                                goodHolder.labelList.addView(AppUtils.createPromotionLabel(context, label), params);
                            }
                        }

                    } else {
                        goodHolder.labelList.setVisibility(View.GONE);
                    }

                    // The video icon appears only for goods whose video time is positive.
                    if (good.getVideoTime() > 0) {
                        goodHolder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        goodHolder.videoIcon.setVisibility(View.GONE);
                    }


                    // The good travels in the view's tag, so the listener opens whichever good the
                    // cell shows when tapped. A null page code is passed on as an empty string.
                    goodHolder.root.setTag(good);
                    goodHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopGood good = (ShopGood) v.getTag();
                            AppUtils.startShopNewGoodDetail(context, good.getGoodsId(),good.getPageCode() == null ? "" : good.getPageCode());
                        }
                    });
                }
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only tail bars register this listener, so the R.id.item tag holds the list id stored
        // while binding.
        AppUtils.startShopNewList(v.getContext(), String.valueOf(v.getTag(R.id.item)));
    }

    class GoodHolder {
        View root;
        ImageView image;
        TextView nameView;
        TextView priceView;
        TextView originPriceView;
        RelativeLayout moreTip;

        View bottomBar;
        LinearLayout labelList;
        ImageView videoIcon;
    }

    /**
     * Used for every row kind, with only the fields for its kind set: bannerView for banners,
     * tailView for tails, and items for goods rows.
     */
    class ZoneRowHolder {
        ImageView bannerView;
        View tailView;
        List<GoodHolder> items = new ArrayList<>();
    }
}
