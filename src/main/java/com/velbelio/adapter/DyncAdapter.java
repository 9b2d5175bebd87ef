/*
 * Binds each ActivityModel into a row showing the owner's avatar and a goods image, both loaded
 * through Universal Image Loader. A view holder kept in the row's tag saves the view lookups on
 * reuse. One shared listener routes clicks by view id to either the owner's page or the goods
 * detail.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.ActivityModel;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DyncAdapter extends ItemListAdapter<ActivityModel> {

	private LayoutInflater inflater;

	public DyncAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getItemView(int position, ActivityModel item, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dync_layout, null);
			DyncViewHolder holder = new DyncViewHolder();
			holder.userImage = (ImageView) convertView.findViewById(R.id.dync_img_user);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.dync_img_shopping);
			convertView.setTag(holder);
		}
		DyncViewHolder holder = (DyncViewHolder) convertView.getTag();

		ImageLoader.getInstance().displayImage(item.getOwnerImage(),
				holder.userImage, LCApplication.getPeopleImageOptions());
		ImageLoader.getInstance().displayImage(item.getGoodsImage(),
				holder.goodsImage, LCApplication.getDefaultImageOptions());

		// Both images are re-tagged with the current position on every bind, so a recycled row
		// points at its new item rather than its old one.
		holder.userImage.setTag(position);
		holder.userImage.setOnClickListener(clickListener);

		holder.goodsImage.setTag(position);
		holder.goodsImage.setOnClickListener(clickListener);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null)
				return;
			// The tag is the list position set in getItemView.
			int position = Integer.parseInt(tag.toString());
			ActivityModel item = getItem(position);
			int viewId = v.getId();
			switch (viewId) {
			case R.id.dync_img_user:
				AppUtils.openUserPage(v.getContext(), item.getOwnerId());
				break;
			case R.id.dync_img_shopping:
				AppUtils.startGoodDetailWithKeyboard(v.getContext(),
						item.getGoodsId(), false);
				break;
			}
		}
	};

	/**
	 * Caches the two image views of a row, stored as the row's tag.
	 */
	class DyncViewHolder {
		ImageView userImage;
		ImageView goodsImage;
	}
}
