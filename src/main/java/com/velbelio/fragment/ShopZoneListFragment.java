/*
 * Shows the goods of one list, chosen by listId, under a title bar with a back button and a cart
 * button, and reloads it on pull-down. loadData sends list_id to "goods/appGoodsList" and flattens
 * each returned zone into adapter rows: a banner row, rows of two goods, and a footer row. Callers
 * set the list through updateListId and the title through setTitle. The title may be set before
 * the view exists, and onCreateView applies it then. Each response clears and replaces every row;
 * nothing is paged.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.activity.CartActivity;
import com.velbelio.adapter.ShopZoneAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.model.ShopZoneItemInfo;
import com.velbelio.model.ShopZoneTempItemInfo;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShopZoneListFragment extends Fragment implements PullDownView.UpdateHandle{

	private String listId;
	private String title;

	private Activity activity;

	private ShopZoneAdapter adapter;

	private ListView listView;
	private TextView titleView;
	private ImageView leftButton;
	private ImageView rightButton;
	private RelativeLayout contentLayout;
	private PullDownView pullDownView;
	
	/**
	 * Stores the id and returns true when it differs from the current one, including the first id
	 * set; it returns false when the id is the same. It does not reload anything itself.
	 */
	public boolean updateListId(String listId) {
		if (this.listId == null || !this.listId.equals(listId)) {
			this.listId = listId;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The title is kept so that onCreateView can apply it; the text view is updated immediately
	 * only once it exists.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(this.title);
		}
	}

	private void loadData() {

		Map<String, String> params = new TreeMap<String, String>();

		params.put("list_id", listId);

		NetWebManager.getInstance().request("goods/appGoodsList", params, true,
				new NetWebManager.ResponseCallback() {

					@Override
					public void onResponse(ApiResponse result) {
						if (result.isSuccess()) {

							CommonResponse response = JSON.parseObject(
									result.body, CommonResponse.class);

							// Each parsed item is one zone, carrying a banner image URL, its own
							// listId and a list of goods.
							List<ShopZoneTempItemInfo> tmpList = JSON
									.parseArray(response.getItems(),
											ShopZoneTempItemInfo.class);

							List<ShopZoneItemInfo> items = new ArrayList<ShopZoneItemInfo>();

							// Each zone: a banner row, its goods two per row, then a footer row
							for (ShopZoneTempItemInfo item : tmpList) {
								ShopZoneItemInfo bannerItem = new ShopZoneItemInfo();
								// Row types used here: 1 is a banner, 0 is a row of up to two
								// goods, 2 is a zone footer.
								bannerItem.type = 1;
								bannerItem.bannerUrl = item.getImgUrl();
								items.add(bannerItem);

								// Reset for each zone, so a row of goods never mixes goods from
								// two zones.
								ShopZoneItemInfo zoneItem = null;

								for (int i = 0; i < item.getGoodList().size(); ++i) {
									ShopGood good = item.getGoodList().get(i);
									// Brand info arrives as a JSON string on each good and is
									// parsed into a BrandItem attached to that good.
									BrandItem brand = JSON.parseObject(
											good.getBrandInfo(),
											BrandItem.class);
									good.setBrandItem(brand);
									// A new row starts at every even index and the previous row is
									// flushed. For five goods: [g0,g1] and [g2,g3] are flushed
									// inside the loop, and [g4] is left for after the loop.
									if (i % 2 == 0) {
										if (zoneItem != null)
											items.add(zoneItem);
										
										zoneItem = new ShopZoneItemInfo();
										zoneItem.type = 0;
									}

									zoneItem.list.add(good);

									// Only the row holding the last good is marked as the tail,
									// and it carries the zone's listId.
									if (i == item.getGoodList().size() - 1) {
										zoneItem.isTail = true;
										zoneItem.listId = item.getListId();
									}
								}

								// Flushes the last row and, because it is the tail, adds a footer
								// with the same listId. A zone with no goods leaves zoneItem null,
								// so it produces only its banner row and no footer.
								if (zoneItem != null) {
									items.add(zoneItem);
									if (zoneItem.isTail) {
										ShopZoneItemInfo tailInfo = new ShopZoneItemInfo();
										tailInfo.type = 2;
										tailInfo.listId = zoneItem.listId;
										items.add(tailInfo);
									}
								}
							}

							// The adapter is emptied before adding, so each response fully
							// replaces the list; zero rows shows the no_goods toast.
							adapter.clearItems();
							if (items.size() == 0) {
								ToastUtil.showToast(getActivity(),
										R.string.no_goods);
							}
							adapter.addItems(items);
							adapter.notifyDataSetChanged();
							updateRefreshTime();
						}else{
							ToastUtil.showToast(getActivity(), result.error.message);
							updateRefreshTime();
						}
					}
				});
	}
	public void updateRefreshTime(){
		pullDownView.endUpdate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity and adapter are set only on this instance's first onCreate, so later
		// onCreate calls on the same object keep the existing adapter and its rows.
		if (activity == null) {
			activity = getActivity();
			adapter = new ShopZoneAdapter(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the shared base layout; the pull-down container is inserted into its main
		// content area further below.
		View rootView = activity.getLayoutInflater().inflate(
				R.layout.base_layout, null);

		titleView = (TextView) rootView
				.findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
		// Applies any title given earlier through setTitle, which ran while titleView was still
		// null.
		titleView.setText(title);


		leftButton = (ImageView) rootView.findViewById(R.id.btn_left_title);
		rightButton = (ImageView) rootView.findViewById(R.id.btn_right_title);

		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.actionbar_navigation_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.actionbar_navigation_cart);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart button starts CartActivity; the back button hands off to the activity's
				// back handling.
				Intent intent = new Intent();
				intent.setClass(activity, CartActivity.class);
				startActivity(intent);
			}
		});
		
		contentLayout = (RelativeLayout) rootView
				.findViewById(R.id.base_layout_mainContent);
		pullDownView = new PullDownView(activity);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
		
		listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		pullDownView.addView(listView);
		contentLayout.addView(pullDownView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Each view creation requests the list again, using whatever listId is current.
		loadData();
		return rootView;
	}

	@Override
	public void onRefresh() {
		// Clears the rows at once, then refetches the whole list, since there is no page state to
		// reset.
		adapter.clearItems();
		adapter.notifyDataSetChanged();
		loadData();
	}
}
