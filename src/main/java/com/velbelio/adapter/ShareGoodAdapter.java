/*
 * Shows goods as a grid of square image tiles, two per list row, and opens a good's detail screen
 * when a tile is tapped. getCount reports rows rather than goods. Each row reads the goods at
 * twice its position and the next index from the base item list. A row is a horizontal
 * LinearLayout that is built on first use and refilled when the list hands it back. Each tile's
 * image view stores its item index as a tag, and the one onClick handler reads that tag to find
 * the good again.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.ShopGood;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareGoodAdapter extends ItemListAdapter<ShopGood> implements View.OnClickListener {
    /**
     * One params object, created in the constructor, is handed to every tile this adapter adds to
     * a row.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private int gapSize;
    private Context context;

    public ShareGoodAdapter(Context context) {
        this.context = context;
        gapSize = AppUtils.dpToPx(context, 6);
        // Side of each square tile. The 36dp covers the row's 6dp left and right padding plus 6dp
        // margins on both sides of each of the two tiles. If 36dp comes to 108px on a 1080px-wide
        // screen, the side is (1080 - 108) / 2 = 486px.
        int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 36)) / 2;
        itemLayoutParams = new LinearLayout.LayoutParams(width, width);
    }

    @Override
    public int getCount() {
        // Counts rows, not goods, and rounds an odd total up so the last good still gets a row: 5
        // goods give 5 / 2 + 1 = 3 rows, and 4 goods give 2.
        return getTotalCount() % 2 == 0 ? getTotalCount() / 2 : getTotalCount() / 2 + 1;
    }

    /**
     * Number of goods in the base list, as opposed to the row count that getCount reports.
     */
    public int getTotalCount() {
        return super.getCount();
    }

    @Override
    public View getItemView(int position, ShopGood item, View convertView) {
        // The passed item is ignored. Position is a row index, and getRowView fetches both goods
        // of that row itself.
        return getRowView(position, convertView);
    }

    protected View getRowView(int position, View convertView) {
        View result = null;
        // A recycled row already holds two tile children, so both are rebound in place instead of
        // being rebuilt.
        if (convertView != null && convertView instanceof LinearLayout) {
            LinearLayout container = (LinearLayout) convertView;
            View item0 = container.getChildAt(0);
            int index = position * 2;
            getGoodItemView(item0, getItem(index), index);
            index = position * 2 + 1;
            // With 5 goods, row 2 has left index 4 and right index 5. Because 5 is not below the
            // total of 5, the else branch runs.
            if (index < getTotalCount()) {
                getGoodItemView(container.getChildAt(1), getItem(index), index).setVisibility(View.VISIBLE);
            } else {
                // The empty right slot is bound to the left good with tag -1 and hidden with
                // INVISIBLE, so it still takes its tile width in the row.
                getGoodItemView(container.getChildAt(1), getItem(position * 2), -1).setVisibility(View.INVISIBLE);
            }
            result = container;
        } else {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setPadding(AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 6), 0);
            // These margins, set on the shared params object, are what produce the 6dp gaps
            // counted in the width.
            itemLayoutParams.leftMargin = gapSize;
            itemLayoutParams.rightMargin = gapSize;
            int index = position * 2;
            getItem(index);
            View item0 = getGoodItemView(null, getItem(index), index);
            item0.setTag(index);
            container.addView(item0, itemLayoutParams);
            index = position * 2 + 1;
            if (index < getTotalCount()) {
                container.addView(getGoodItemView(null, getItem(index), index), itemLayoutParams);
            } else {
                View item = getGoodItemView(null, getItem(position * 2), -1);
                item.setVisibility(View.INVISIBLE);
                container.addView(item, itemLayoutParams);
            }
            result = container;
        }
        return result;
    }

    /**
     * Inflates the tile layout only when no view is passed in, then binds the image and the click
     * handler. The position becomes the image's tag, which onClick parses later.
     */
    public View getGoodItemView(View convertView, ShopGood item, int position) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.user_good_grid_item, null);
        }
        ImageView good = (ImageView) view.findViewById(R.id.category_grid_img);
        good.setTag(position);
        good.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(item.getGoodsImage(), good, LCApplication.getDefaultImageOptions());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        // Turns the index tag set in getGoodItemView back into an int through its string form.
        // Untagged views have already returned above.
        ShopGood item = getItem(Integer.parseInt(v.getTag().toString()));
        if (v.getId() == R.id.category_grid_img) {
            AppUtils.startGoodDetail(v.getContext(), item.getGoodsId(), item.getSaleBy(), item.getPageCode() == null ? "" : item.getPageCode());
        }
    }
}
