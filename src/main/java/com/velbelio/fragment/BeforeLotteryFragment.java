/*
 * Shows past lottery draws in a pull-to-refresh list built in code rather than from a layout.
 * Creating the view and each onRefresh both call loadLuckList. On success, it fills the adapter
 * with the returned items, or with a single empty item when none come back. The inner adapter
 * binds each row through a ViewHolder kept as the row's tag, and a tap on a cover image opens
 * goods detail for that row's item. Whether the request succeeds or fails, the pull header is
 * closed with the current time.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.LotteryItem;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BeforeLotteryFragment extends Fragment implements PullDownView.UpdateHandle {
	private ListView listView;
	private PullDownView pullDownView;
	private LotteryAdapter adapter;
	/**
	 * Kept from onCreateView so the adapter can inflate row layouts; rows are only built after
	 * onCreateView has stored it.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;

		// The pull-down container is the fragment's root view, and the list is added into it below
		// so that pulls reach onRefresh.
		pullDownView = new PullDownView(getActivity());
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

		listView = new ListView(getActivity());
		// These settings remove the list's own cache tint, edge fade and divider height, so rows
		// are separated only by each row's bottom section.
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		adapter = new LotteryAdapter();
		listView.setAdapter(adapter);
		pullDownView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pullDownView.setBackgroundColor(getResources().getColor(R.color.white));

		// Each new view triggers a fresh request, and rows appear only once the callback has added
		// items.
		loadLuckList();
		return pullDownView;
	}

	private void loadLuckList() {
		NetWebManager.getInstance().request("lotteryandadvertisement/getLuckList", null, true,
				new NetWebManager.ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				if (response.isSuccess()) {
					List<LotteryItem> itemList = NetWebManager.getInstance().getItemList(response,
							LotteryItem.class);

					// Set before both branches so that whichever add follows, real items or the
					// placeholder, is made in the adapter's replace-on-add mode.
					adapter.markReplaceOnAdd();
					if (itemList.size() > 0) {
						adapter.addItems(itemList);
					} else {
						// An empty item (id 0) shows the "no lottery yet" placeholder row
						adapter.addItem(new LotteryItem());
					}
					adapter.notifyDataSetChanged();
				} else {
					// On failure the current rows are left as they were and only the server's
					// error message is shown.
					ToastUtil.showToast(getActivity(), response.error.message);
				}
				// This sits outside the success check, so the pull header closes with a fresh time
				// on failure as well.
				refreshUpdateDate();
			}
		});
	}

	public void refreshUpdateDate() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}

	@Override
	public void onRefresh() {
		loadLuckList();
	}

	/**
	 * Also acts as the click listener for every real row's cover image, reading the clicked item
	 * back from that view's tag.
	 */
	private class LotteryAdapter extends ItemListAdapter<LotteryItem> implements View.OnClickListener {

		@Override
		public View getItemView(int position, LotteryItem item, View view) {
			ViewHolder holder;
			// A recycled row already carries its holder as its tag, so the view lookups and bold
			// paint setup run only when a row is first inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.item_lottery, null);
				holder = new ViewHolder();
				holder.dateText = (TextView) view.findViewById(R.id.date_tv);
				holder.coverImage = (ImageView) view.findViewById(R.id.cover_img_iv);
				holder.introText = (TextView) view.findViewById(R.id.prizes_intro_tv);
				holder.introText.getPaint().setFakeBoldText(true);
				holder.priceText = (TextView) view.findViewById(R.id.prizes_price_tv);
				holder.priceText.getPaint().setFakeBoldText(true);
				holder.usersLayout = view.findViewById(R.id.prizes_users_layout);
				holder.usersContainer = (LinearLayout) view.findViewById(R.id.prizes_users_ll);
				holder.bottomLayout = view.findViewById(R.id.bottom_fl);
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();

			// Id 0 marks the placeholder. Its fields are blanked and the cover listener is
			// removed, because a recycled view may still hold an earlier item's listener and tag.
			if (item.getId() == 0) {
				holder.dateText.setText("");
				holder.coverImage.setImageDrawable(null);
				holder.introText.setText("暂时没有往期抽奖信息");
				holder.priceText.setText("");
				holder.usersLayout.setVisibility(View.GONE);
				holder.coverImage.setOnClickListener(null);
			} else {
				holder.dateText.setText(item.getStartTime());
				ImageLoader.getInstance().displayImage(item.getCoverImg(), holder.coverImage,
						LCApplication.getDefaultImageOptions());
				holder.coverImage.setOnClickListener(this);
				holder.coverImage.setTag(item);
				holder.introText.setText(item.getName());
				holder.priceText.setText("¥" + item.getPrizesPrice());
				if (item.getUsers() != null && item.getUsers().size() > 0) {
					holder.usersLayout.setVisibility(View.VISIBLE);
					// Cleared first because a recycled row still holds the user rows of its
					// earlier item, and without this they would pile up. For an item with two
					// users, exactly two user rows end up in the container.
					holder.usersContainer.removeAllViews();
					for (LotteryItem.User user : item.getUsers()) {
						View userLayout = inflater.inflate(R.layout.item_lottery_prizes_user, null);
						((TextView) userLayout.findViewById(R.id.user_name_tv)).setText(user.getUserName());
						((TextView) userLayout.findViewById(R.id.user_phonenumber_tv)).setText(user
								.getMobilePhone());
						holder.usersContainer.addView(userLayout);
					}
				} else {
					holder.usersLayout.setVisibility(View.GONE);
				}
			}
			// The last row has no bottom separator
			if (position == getCount() - 1) {
				holder.bottomLayout.setVisibility(View.GONE);
			} else {
				holder.bottomLayout.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			LotteryItem item = (LotteryItem) v.getTag();
			// Items with goods id 0 are ignored. Any other id is passed on as a string, so 42
			// becomes "42".
			if (item.getGoodsId() != 0) {
				AppUtils.startShopNewGoodDetail(getActivity(), String.valueOf(item.getGoodsId()), null);
			}
		}
	}

	/**
	 * Holds one row's child views so that getItemView can rebind a recycled row without looking
	 * them up again.
	 */
	private class ViewHolder {
		TextView dateText;
		ImageView coverImage;
		TextView introText;
		TextView priceText;
		View usersLayout;
		LinearLayout usersContainer;
		View bottomLayout;
	}
}
