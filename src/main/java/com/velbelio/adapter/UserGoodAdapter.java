/*
 * Shows a user's goods as a grid of square images, two per row: getCount reports rows and
 * getRowView builds each one. A new row gets two cells from bindItemView, and a recycled row has
 * its two cells rebound. When the item count is odd, the last row's second cell is an invisible
 * copy of its first, tagged -1. Tapping an image opens that good's detail page with its seller
 * source.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.OtherUser;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserGoodAdapter extends ItemListAdapter<OtherUser.Good> implements View.OnClickListener{
	private Context context;
    private int gap;

	private LinearLayout.LayoutParams itemParams;
    public UserGoodAdapter(Context context){
        this.context=context;
        gap = AppUtils.dpToPx(context,6f);
        // Each square is half of the screen width minus 36dp. The row pads 6dp per side and each
        // cell has 6dp margins on both sides, so 12 + 24 = 36dp.
        int itemWidth = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 36f)) / 2;
        itemParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    public int getCount() {
        // Rounds up: 5 goods give 3 rows.
        if (getTotalCount() % 2 == 0) {
            return getTotalCount() / 2;
        } else {
            return getTotalCount() / 2 + 1;
        }
    }

    /**
     * Item count held by the base adapter, before pairing into rows.
     */
    public int getTotalCount() {
        return super.getCount();
    }

    @Override
    public View getItemView(int position, OtherUser.Good item, View convertView) {
        // position is a row index, and item is unused because the row fetches its own items.
        View view = getRowView(position, convertView);
        return view;
    }

    protected View getRowView(int position, View convertView) {
        // Only a LinearLayout built by this branch, with its two children, is reused.
        if (null == convertView || !(convertView instanceof LinearLayout)) {
            LinearLayout rowView = new LinearLayout(context);

            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setPadding(AppUtils.dpToPx(context, 6f), AppUtils.dpToPx(context, 12f), AppUtils.dpToPx(context, 6f), 0);
            // itemParams is shared, so this sets the gap for every cell.
            itemParams.rightMargin = itemParams.leftMargin = gap;

            int itemPos = position * 2;
            getItem(itemPos);
            View itemView = bindItemView(null, getItem(itemPos), itemPos);
            itemView.setTag(itemPos);
            rowView.addView(itemView, itemParams);

            itemPos += 1;
            if (itemPos < getTotalCount()) {
                itemView = bindItemView(null, getItem(itemPos), itemPos);
                rowView.addView(itemView, itemParams);
            } else {
                // Placeholder: it is bound to the row's first item so it takes the same size, then
                // tagged -1 and hidden.
                itemView = bindItemView(null, getItem(itemPos - 1), -1);
                itemView.setVisibility(View.INVISIBLE);
                rowView.addView(itemView, itemParams);
            }

            return rowView;
        } else {
            LinearLayout rowItemView = (LinearLayout) convertView;

            View itemView = rowItemView.getChildAt(0);
            int itemPos = position * 2;
            bindItemView(itemView, getItem(itemPos), itemPos);

            itemView = rowItemView.getChildAt(1);
            itemPos = position * 2 + 1;
            if (itemPos < getTotalCount()) {
                // Visibility is set both ways because a recycled row may have held a placeholder
                // in this slot.
                bindItemView(itemView, getItem(itemPos), itemPos).setVisibility(View.VISIBLE);
            } else {
                bindItemView(itemView, getItem(itemPos - 1), -1).setVisibility(View.INVISIBLE);
            }

            return rowItemView;
        }
    }

    public View bindItemView(View view, OtherUser.Good item, int pos) {
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.user_good_grid_item, null);
        }

        ImageView image = (ImageView) view.findViewById(R.id.category_grid_img);
        // The index tag and click listener sit on the image, which is the view whose id onClick
        // checks.
        image.setTag(pos);
        image.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(item.getGoodsImage(), image, LCApplication.getDefaultImageOptions());

        return view;
    }

	@Override
	public void onClick(View v) {
		if(v.getTag()==null){
			return;
		}
        int position = Integer.parseInt(v.getTag().toString());
        OtherUser.Good goodBean = getItem(position);
        if (v.getId() == R.id.category_grid_img) {
            AppUtils.
                startGoodDetailForSource(context, goodBean.getGoodsId(), goodBean.getSaleBy());
        }
	}

}
