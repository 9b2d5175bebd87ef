/*
 * Lays out ShopCategory items as rows of three cells, on top of a list adapter whose positions
 * become row indexes. getCount reports rows and getTotalCount the real item count. getRowView
 * either builds a horizontal row with three cells from bindItemView or rebinds the three cells of
 * a recycled row. Slots past the last item hold an invisible copy of the row's first item tagged
 * -1, which keeps the row's shape and makes onClick ignore them. Clicking a real cell opens the
 * category by its code.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.model.ShopCategory;
import com.velbelio.util.AppUtils;

/**
 * Shows second level categories three to a row.
 */
public class ShopSecondCategoryAdapter extends ItemListAdapter<ShopCategory> implements View.OnClickListener {
    private Context context;
    private int gridWidth;
    private int itemWidth;
    private int itemMargin;
    private LinearLayout.LayoutParams lastItemParams;
    private LinearLayout.LayoutParams itemParams;
    
    public ShopSecondCategoryAdapter(Context context) {
        this.context = context;
        // The grid is the screen width minus 121.5dp, each cell is 68dp, and itemMargin splits
        // what is left into the two gaps between three cells. For example, on a 360px screen at
        // density 1, taking dpToPx(121.5) as 122, the margin is (238 - 204) / 2 = 17px.
        gridWidth = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 121.5f);
        itemWidth = AppUtils.dpToPx(context, 68f);
        itemMargin = (gridWidth - itemWidth * 3) / 2;
        itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, 0, itemMargin, 0);
        // The third cell uses params with no right margin so the row ends at the grid edge.
        lastItemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        // Rounds up: 7 categories give 3 rows, and the last row holds one real cell.
        if (getTotalCount() % 3 == 0) {
            return getTotalCount() / 3;
        } else {
            return getTotalCount() / 3 + 1;
        }
    }

    /**
     * Item count held by the base adapter, before grouping into rows.
     */
    public int getTotalCount() {
        return super.getCount();
    }

    @Override
    public View getItemView(int position, ShopCategory item, View convertView) {
        // position is a row index here and item is unused, because the row reads its own three
        // items.
        View view = getRowView(position, convertView);
        return view;
    }

    protected View getRowView(int position, View convertView) {
        // A recycled view is reused only if it is a LinearLayout, meaning a row built by this
        // branch with three children.
        if (null == convertView || !(convertView instanceof LinearLayout)) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setBackgroundColor(0xFFEEEEEE);
            rowView.setOrientation(LinearLayout.HORIZONTAL);

            int itemPos = position * 3;
            getItem(itemPos);
            View itemView = bindItemView(null, getItem(itemPos), itemPos);
            itemView.setTag(itemPos);
            rowView.addView(itemView, itemParams);

            itemPos += 1;
            if (itemPos < getTotalCount()) {
                itemView = bindItemView(null, getItem(itemPos), itemPos);
                rowView.addView(itemView, itemParams);
            } else {
                // Placeholder slot: it is bound to itemPos - 1, the row's first item, so it
                // measures the same. It is then tagged -1 and made invisible.
                itemView = bindItemView(null, getItem(itemPos - 1), -1);
                itemView.setVisibility(View.INVISIBLE);
                rowView.addView(itemView, itemParams);
            }

            itemPos += 1;
            if (itemPos < getTotalCount()) {
                itemView = bindItemView(null, getItem(itemPos), itemPos);
                rowView.addView(itemView, lastItemParams);
            } else {
                // itemPos - 2 also lands on the row's first item, and the -1 tag makes onClick
                // skip this cell.
                itemView = bindItemView(null, getItem(itemPos - 2), -1);
                itemView.setVisibility(View.INVISIBLE);
                rowView.addView(itemView, lastItemParams);
            }
            return rowView;
        } else {
            LinearLayout rowItemView = (LinearLayout) convertView;

            View itemView = rowItemView.getChildAt(0);
            int itemPos = position * 3;
            bindItemView(itemView, getItem(itemPos), itemPos);

            itemView = rowItemView.getChildAt(1);
            itemPos = position * 3 + 1;
            if (itemPos < getTotalCount()) {
                // Visibility is set both ways because a recycled row may have held a placeholder
                // or a real cell in this slot.
                bindItemView(itemView, getItem(itemPos), itemPos).setVisibility(View.VISIBLE);
            } else {
                bindItemView(itemView, getItem(itemPos - 1), -1).setVisibility(View.INVISIBLE);
            }

            itemView = rowItemView.getChildAt(2);
            itemPos = position * 3 + 2;
            if (itemPos < getTotalCount()) {
                bindItemView(itemView, getItem(itemPos), itemPos).setVisibility(View.VISIBLE);
            } else {
                bindItemView(itemView, getItem(itemPos - 2), -1).setVisibility(View.INVISIBLE);
            }
            return rowItemView;
        }
    }

    public View bindItemView(View view, ShopCategory item, int pos) {
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.shopcategory_second_grid_item, null);
        }

        CustomImageView image = (CustomImageView) view.findViewById(R.id.category_civ);

        // The tag carries the item index, or -1, which onClick turns back into a category.
        view.setTag(pos);
        view.setOnClickListener(this);

        image.getBuilder().setBlankRes(R.drawable.ic_default_picture).build().url(item.getSecondCategoryImg());

        TextView title = (TextView) view.findViewById(R.id.category_title_tv);

        title.setText(item.getCatName());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        // The Integer tag is read back through its string form.
        int position = Integer.parseInt(v.getTag().toString());
        if(position == -1){
            return;
        }
        ShopCategory categoryBean = getItem(position);
        // Acts only on clicks from a view whose id is category_grid_itemLayout.
        if (v.getId() == R.id.category_grid_itemLayout) {
            AppUtils.startShopCatCode(context, categoryBean.getCatCode());
        }
    }

}
