/*
 * Shows favourite goods two to a row. getCount reports rows, and getItemView ignores the item it
 * is given and builds or rebinds a whole row through bindRow. Each cell's cover image is tagged
 * with its item index. The adapter's onClick uses that index to open one of two goods detail
 * screens, chosen by the goods' isOutter flag.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbelio.R;
import com.velbelio.activity.GoodDetailActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.FavorGood;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FavGoodAdapter extends ItemListAdapter<FavorGood> implements
		View.OnClickListener {

	private LinearLayout.LayoutParams cellParams;
	private Context context;

	private int margin;

	public FavGoodAdapter(Context context) {
		this.context = context;
		margin = AppUtils.dpToPx(context, 6);
		// The two square cells share the screen width less 36 dp. That is 6 dp of row padding on
		// each side (12 dp) plus 6 dp margins on both sides of each cell (24 dp).
		int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context,
				36)) / 2;
		cellParams = new LinearLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows of two: 5 items give 2 + 1 = 3 rows.
		return (getItemCount() % 2 == 0 ? getItemCount() / 2
				: getItemCount() / 2 + 1);
	}

	public int getItemCount() {
		return super.getCount();
	}

	@Override
	public View getItemView(int position, FavorGood item, View convertView) {
		return this.bindRow(position, convertView);
	}

	protected View bindRow(int position, View convertView) {
		// A fresh row is built when nothing reusable is passed in. Rows are always built with two
		// cells, and the reuse branch relies on that.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			LinearLayout llRow = new LinearLayout(context);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			llRow.setPadding(AppUtils.dpToPx(context, 6),
					AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 6),
					0);
			// The single shared cellParams gets its margins here and is used for every cell added.
			cellParams.rightMargin = cellParams.leftMargin = margin;
			int item1Pos = position * 2;
			FavorGood item1 = getItem(item1Pos);
			View item1view = bindGoodView(null, getItem(item1Pos), item1Pos);
			item1view.setTag(item1Pos);
			llRow.addView(item1view, cellParams);

			int item2Pos = item1Pos + 1;
			if (item2Pos < getItemCount())
				llRow.addView(bindGoodView(null, getItem(item2Pos), item2Pos),
						cellParams);
			else {
				// With an odd count, the last row's second cell is bound with the first item and
				// tag -1, then hidden so the first cell keeps half the row width.
				item1view = bindGoodView(null, getItem(item1Pos), -1);
				item1view.setVisibility(View.INVISIBLE);
				llRow.addView(item1view, cellParams);
			}
			return llRow;
		} else {// recycle views
			LinearLayout llRow = (LinearLayout) convertView;

			View child1 = llRow.getChildAt(0);
			int item1Idx = position * 2;
			bindGoodView(child1, getItem(item1Idx), item1Idx);

			View child2 = llRow.getChildAt(1);

			int item2Idx = item1Idx + 1;
			// A reused row may have held a hidden second cell, so visibility is reset here as well
			// as the content.
			if (item2Idx < getItemCount()) {
				bindGoodView(child2, getItem(item2Idx), item2Idx).setVisibility(
						View.VISIBLE);
			} else {
				// hide the second one when it is not applicable
				bindGoodView(child2, getItem(item1Idx), -1).setVisibility(
						View.INVISIBLE);
			}
			return llRow;
		}
	}

	public View bindGoodView(View convertView, FavorGood item, int position) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_good_grid_item, null);
		}
		ImageView cover = (ImageView) convertView
				.findViewById(R.id.category_grid_img);
		convertView.findViewById(R.id.favor_iv).setVisibility(View.VISIBLE);
		cover.setTag(position);
		cover.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(item.getImages().getOrig(),
				cover, LCApplication.getDefaultImageOptions());
		return convertView;

	}

	@Override
	public void onClick(View view) {
		if (view.getTag() == null)
			return;
		FavorGood item = getItem(Integer.parseInt(view.getTag().toString()));
		if (view.getId() == R.id.category_grid_img) {
			Intent intent = new Intent();
			// An isOutter value of 0 opens the shop detail screen with a fixed source label; any
			// other value opens the general detail screen.
			if (item.getGoodsInfo().getIsOutter() == 0) {
				intent.putExtra("good_id", String.valueOf(item.getGoodsId()));
				intent.putExtra("source", "我的喜爱");
				intent.setClass(context, ShopNewGoodDetailActivity.class);
			}else{
				intent.putExtra("good_id", String.valueOf(item.getGoodsId()));
				intent.setClass(context, GoodDetailActivity.class);
			}
			context.startActivity(intent);
		}
	}

}
