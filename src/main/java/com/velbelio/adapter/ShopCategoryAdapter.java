/*
 * Shows shop categories as cover-image tiles, two per list row, and opens a category screen when a
 * tile is tapped. getCount reports rows, and each row reads the categories at twice its position
 * and the next index from the base list. Rows are horizontal LinearLayouts that are created once
 * and rebound on reuse. Each cover image carries its item index as a tag, and the adapter's
 * onClick uses it to look up the category id.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.ShopCategory;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopCategoryAdapter extends ItemListAdapter<ShopCategory> implements View.OnClickListener {
    private LinearLayout.LayoutParams itemLayoutParams;
    private int gapSize;
    private Context context;

    public ShopCategoryAdapter(Context context) {
        this.context = context;
        gapSize = AppUtils.dpToPx(context, 6);
        int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 36)) / 2;
        // Tiles are half the usable width and take their height from their content. The 36dp is
        // the 6dp row padding on each side plus 6dp margins around each tile. For example, with
        // 108px for 36dp on a 1080px screen, each tile is 486px wide.
        itemLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        // Row count with an odd total rounded up: 7 categories give 7 / 2 + 1 = 4 rows.
        return getTotalCount() % 2 == 0 ? getTotalCount() / 2 : getTotalCount() / 2 + 1;
    }

    /**
     * Category count held by the base list, which the row logic compares right-hand indexes
     * against.
     */
    public int getTotalCount() {
        return super.getCount();
    }

    @Override
    public View getItemView(int position, ShopCategory item, View convertView) {
        // The item argument goes unused, because the row is built from position * 2 and position *
        // 2 + 1.
        return getRowView(position, convertView);
    }

    protected View getRowView(int position, View convertView) {
        View result = null;
        // Reused rows keep their two children, so only the images, tags and visibility are
        // refreshed.
        if (convertView != null && convertView instanceof LinearLayout) {
            LinearLayout container = (LinearLayout) convertView;
            View item0 = container.getChildAt(0);
            int index = position * 2;
            getCategoryItemView(item0, getItem(index), index);
            index = position * 2 + 1;
            if (index < getTotalCount()) {
                getCategoryItemView(container.getChildAt(1), getItem(index), index).setVisibility(View.VISIBLE);
            } else {
                // The last row of an odd list has no right category. Its slot is bound to the left
                // one with tag -1 and set INVISIBLE, so the left tile keeps half the row.
                getCategoryItemView(container.getChildAt(1), getItem(position * 2), -1).setVisibility(View.INVISIBLE);
            }
            result = container;
        } else {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setPadding(AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 6), 0);
            // Setting margins on the shared params object applies them to both tiles in every row
            // built afterwards.
            itemLayoutParams.leftMargin = gapSize;
            itemLayoutParams.rightMargin = gapSize;
            int index = position * 2;
            getItem(index);
            View item0 = getCategoryItemView(null, getItem(index), index);
            item0.setTag(index);
            container.addView(item0, itemLayoutParams);
            index = position * 2 + 1;
            if (index < getTotalCount()) {
                container.addView(getCategoryItemView(null, getItem(index), index), itemLayoutParams);
            } else {
                View item = getCategoryItemView(null, getItem(position * 2), -1);
                item.setVisibility(View.INVISIBLE);
                container.addView(item, itemLayoutParams);
            }
            result = container;
        }
        return result;
    }

    /**
     * Inflates a tile only when no view is given, then loads the cover image with transparent
     * image options. It stores the index as the image's tag for onClick.
     */
    public View getCategoryItemView(View convertView, ShopCategory item, int position) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.shopcategory_grid_item, null);
        }
        ImageView good = (ImageView) view.findViewById(R.id.category_grid_img);
        good.setTag(position);
        good.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(item.getNewCoverImg(), good, LCApplication.getTransparentImageOptions());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        // Recovers the item index from the tag through its string form. Views without a tag
        // returned earlier.
        ShopCategory item = getItem(Integer.parseInt(v.getTag().toString()));
        if (v.getId() == R.id.category_grid_img) {
            AppUtils.startShopCatCode(context, item.getCatId());
        }
    }

}
