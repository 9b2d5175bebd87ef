/*
 * Shows a list of Daren users as a grid. getCount reports rows, getView fills one horizontal
 * LinearLayout per row with three cells, and getItemView binds a single cell with an avatar, a
 * name and a duty line. In the last row, slots past the end of the data are still bound, then made
 * invisible so the row keeps three equal columns. Each cell carries its item index as a tag, and
 * the adapter's own onClick uses it to open that user's page.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.Daren;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Packs the items three to a row: each list row is a horizontal LinearLayout holding three cells
 * that getItemView fills.
 */
public class DarenGridAdapter extends ItemListAdapter<Daren> implements
		View.OnClickListener {

	/**
	 * cellParams gives the avatar a fixed square size. fullParams gives each cell weight 1, so the
	 * three cells split the row evenly.
	 */
	private LinearLayout.LayoutParams cellParams, fullParams;
	private Context context;

	public DarenGridAdapter(Context context) {
		this.context = context;
		fullParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		fullParams.weight = 1;
		// The cell side is a third of the screen width less 32 dp: for example, a 1080 px screen
		// at 3 px per dp gives (1080 - 96) / 3 = 328 px.
		int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context,
				32)) / 3;
		cellParams = new LinearLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Rounds the item count up to whole rows of three: 7 items give 2 + 1 = 3 rows, and 6
		// items give 2.
		return (count % 3 == 0 ? count / 3 : (count / 3 + 1));
	}

	public int getItemCount() {
		return getItems().size();
	}

	@Override
	public View getItemView(int position, Daren item, View convertView) {
		ImageView cover;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fans_layout, null);
			cover = (ImageView) convertView.findViewById(R.id.fans_imageUser);
			// The square size is applied only when the cell is first inflated; recycled cells keep
			// it.
			cover.setLayoutParams(cellParams);
		} else {
			cover=(ImageView) convertView.findViewById(R.id.fans_imageUser);
		}
		TextView title = (TextView) convertView.findViewById(R.id.fans_userName);
		TextView price = (TextView) convertView.findViewById(R.id.fans_userDesc);
		ImageLoader.getInstance().displayImage(item.getUserImages().getOrig(),
				cover, LCApplication.getPeopleImageOptions());
		// Falls back to the nickname when the username is empty.
		title.setText(TextUtils.isEmpty(item.getUsername()) ? item
				.getNickname() : (item.getUsername()));
		if(!TextUtils.isEmpty(item.getDuty())){
			price.setVisibility(View.VISIBLE);
			price.setText(item.getDuty());
		}else{
			price.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout llContainer;
		if (convertView == null) {
			// No orientation is set, so the container uses LinearLayout's default horizontal
			// layout.
			llContainer = new LinearLayout(context);
		} else {
			llContainer = (LinearLayout) convertView;
			// Only the last row has its cells cleared on reuse, so they are rebuilt there.
			if (position + 1 == getCount()) {
				llContainer.removeAllViews();
			}
		}

		llContainer.setPadding(AppUtils.dpToPx(context, 6), 0,
				AppUtils.dpToPx(context, 6), 0);

		int item1 = position * 3;
		// A new or cleared container has no children, so getChildAt returns null and a freshly
		// inflated cell is inserted; a reused container rebinds its existing child in place.
		View ch1 = llContainer.getChildAt(0);
		if (ch1 == null) {
			ch1 = getItemView(item1, getItem(item1), ch1);
			llContainer.addView(ch1, 0, fullParams);
		} else {
			ch1 = getItemView(item1, getItem(item1), ch1);
		}

		// Reads the child back from the container, so the tag and listener land on the view
		// actually shown.
		ch1 = llContainer.getChildAt(0);
		ch1.setTag(item1);
		ch1.setOnClickListener(this);

		int item2 = item1 + 1;
		View ch2 = llContainer.getChildAt(1);
		Daren item = null;
		if (item2 < getItemCount()) {
			if (ch2 == null) {
				ch2 = getItemView(item2, getItem(item2), ch2);
				llContainer.addView(ch2, 1, fullParams);
			} else {
				ch2 = getItemView(item2, getItem(item2), ch2);
			}
			ch2 = llContainer.getChildAt(1);
			ch2.setVisibility(View.VISIBLE);
		} else {
			// The slot is past the data, so it is bound with the row's first item only to give it
			// content, then hidden. With 7 items the last row has item1 = 6 and item2 = 7, and
			// slot 7 is bound with item 6.
			item = getItem(item2 - 1);
			if (ch2 == null) {
				ch2 = getItemView(item2, item, ch2);
				llContainer.addView(ch2, 1, fullParams);
			} else {
				ch2 = getItemView(item2, item, ch2);
			}
			ch2 = llContainer.getChildAt(1);
			ch2.setVisibility(View.INVISIBLE);
		}

		ch2 = llContainer.getChildAt(1);
		// The tag is the item index that onClick turns back into an item.
		ch2.setTag(item2);
		ch2.setOnClickListener(this);

		int item3 = item2 + 1;
		View ch3 = llContainer.getChildAt(2);
		if (item3 < getItemCount()) {
			if (ch3 == null) {
				ch3 = getItemView(item3, getItem(item3), ch3);
				llContainer.addView(ch3, 2, fullParams);
			} else {
				ch3 = getItemView(item3, getItem(item3), ch3);
			}
			ch3 = llContainer.getChildAt(2);
			ch3.setVisibility(View.VISIBLE);
		} else {
			item = getItem(item3 - 2);
			if (ch3 == null) {
				ch3 = getItemView(item3, item, ch3);
				llContainer.addView(ch3, 2, fullParams);
			} else {
				ch3 = getItemView(item3, item, ch3);
			}
			ch3 = llContainer.getChildAt(2);
			ch3.setVisibility(View.INVISIBLE);
		}
		ch3 = llContainer.getChildAt(2);
		ch3.setTag(item3);
		ch3.setOnClickListener(this);

		return llContainer;
	}

	@Override
	public void onClick(View view) {
		LogUtil.logDebug("baseThrAdapter", view.getTag());
		if (view.getTag()==null)
			return;
		// The tag holds the index set in getView. A null isDaren flag opens the page as non-Daren;
		// otherwise only the value "1" counts as Daren.
		Daren item = getItem(Integer.parseInt(view.getTag().toString()));
		LogUtil.logDebug("baseThrAdapter", item);
		if(item.getIsDaren()==null){
			AppUtils.openUserActivity(context, item.getUid(),false);
		}else
			AppUtils.openUserActivity(context, item.getUid(),item.getIsDaren().equals("1"));
	}
}
