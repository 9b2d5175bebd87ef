/*
 * Shows magazine categories as a two-column grid inside a pull-to-refresh container, which is
 * built once in onCreate and returned by onCreateView. The grid is first filled from a locally
 * stored JSON string, then replaced by the result of the "topic/magazineCatList" request, which
 * also overwrites the stored copy; pulling down repeats that request. Each fill puts two empty
 * entries before the fetched categories and two after them, and bindCategoryCell draws those four
 * positions as fixed cells. Clicking a cell moves the highlight and calls into the hosting
 * MainActivity or starts another activity.
 */
package com.velbelio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.activity.DarenActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShareGoodActivity;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.TopicCategory;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.view.ViewFinder;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class TopicCategoryFragment extends Fragment implements PullDownView.UpdateHandle{
	private PullDownView pullDownView;
	private ListView listView;
	private TopicCategoryAdapter adapter;
	private DisplayImageOptions imageOptions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same placeholder drawable covers loading, an empty URI and a failed load, and images
		// are cached in memory and on disk; bindCategoryCell uses these options for every category
		// thumbnail.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_good)
				.showImageForEmptyUri(R.drawable.ic_default_good)
				.showImageOnFail(R.drawable.ic_default_good).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// Views are built here rather than in onCreateView, so the one pullDownView is returned on
		// every view request and the first fetch starts once per fragment instance.
		initViews();
	}

	private void initViews() {
		pullDownView = new PullDownView(getActivity());
		pullDownView.setBackgroundColor(0xfff0f0f0);
		// Pulling down calls back into onRefresh on this fragment.
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
		listView = new ListView(getActivity());
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The empty header and footer views let the divider gap also appear above the first row
		// and below the last.
		listView.addHeaderView(new View(getActivity()));
		listView.addFooterView(new View(getActivity()));
		// The divider colour is 0, so it is transparent and serves only as a 21.5dp vertical gap
		// between rows.
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(AppUtils.dpToPx(getActivity(), 21.5f));
		adapter = new TopicCategoryAdapter(getActivity());
		listView.setAdapter(adapter);
		pullDownView.addView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The cached string is the raw items JSON saved by the last successful fetch, shown at
		// once while the network request runs.
		String savedString = LCDBManager.getInstance().getTopicCategoryListInfo();
		if (!TextUtils.isEmpty(savedString)) {
			try {
				List<TopicCategory> catList = JSON.parseArray(savedString, TopicCategory.class);
				// A null, empty or unparsable cached list leaves the adapter empty until the fetch
				// answers; a parse exception is only logged.
				if(catList!=null&&catList.size()>0){
					// The two leading entries take positions 0 and 1, which bindCategoryCell draws
					// as fixed cells without reading the objects' fields.
					adapter.addItem(new TopicCategory());
					adapter.addItem(new TopicCategory());
					adapter.addItems(catList);
					// trailing placeholders for the "daren" and "share" cells
					adapter.addItem(new TopicCategory());
					adapter.addItem(new TopicCategory());
				}
			} catch (Exception e) {
				LogUtil.logError(
						"TopicCategoryFragment", e.getMessage(), e);
			}
		}
		loadTopicCategories();
	}
	private void loadTopicCategories() {
		NetWebManager.getInstance().request("topic/magazineCatList", null,
				true, new NetWebManager.ResponseCallback() {
					@Override
					public void onResponse(ApiResponse response) {
						if (response.isSuccess()) {
							CommonResponse commonResponse = JSON.parseObject(
									response.body, CommonResponse.class);
							// The items string is stored unchanged, in the same form that
							// initViews reads back on the next start.
							LCDBManager
									.getInstance()
									.saveTopicCategoryListInfo(
											commonResponse.getItems());
							List<TopicCategory> catList = JSON.parseArray(
									commonResponse.getItems(),
									TopicCategory.class);
							adapter.markReplaceOnAdd();
							// The entries are added in the same layout as the cached path: two
							// leading placeholders, the categories, then two trailing
							// placeholders. This keeps positions 0, 1 and the last two mapped to
							// the fixed cells.
							adapter.addItem(new TopicCategory());
							adapter.addItem(new TopicCategory());
							adapter.addItems(catList);
							adapter.addItem(new TopicCategory());
							adapter.addItem(new TopicCategory());
							adapter.notifyDataSetChanged();
							refreshUpdateDate();
						} else {
							// Error code 20010 is passed to the hosting activity, which must
							// implement BadTokenListener or this cast throws ClassCastException.
							if (response.error.code == 20010) {
								((BadTokenListener) getActivity())
										.onBadToken();
							}
							// Success and failure both end the pull-down state and stamp it with
							// the current time.
							refreshUpdateDateOnError();
						}
					}
				});
	}

	public void refreshUpdateDate() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
	}

	/**
	 * Does the same as refreshUpdateDate; the two are kept as separate entry points for success
	 * and failure.
	 */
	public void refreshUpdateDateOnError() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Always hands back the view built in onCreate, not a newly inflated one.
		return pullDownView;
	}

	@Override
	public void onRefresh() {
		loadTopicCategories();
	}
	/**
	 * Works on raw list entries but reports rows to the ListView, with entries 2r and 2r+1 forming
	 * row r.
	 */
	public class TopicCategoryAdapter extends
			ItemListAdapter<TopicCategory> implements View.OnClickListener {
		private Context context;
		/**
		 * A raw entry index, not a row index, so the initial value 1 highlights the second fixed
		 * cell.
		 */
		private int selectedPosition = 1;
		private LinearLayout.LayoutParams firstColumnParams;
		private LinearLayout.LayoutParams secondColumnParams;
		public TopicCategoryAdapter(Context context) {
			this.context = context;
			firstColumnParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The spare width is screen width minus 305dp. For example, with a 1080px screen and a
			// dpToPx that multiplies by 3, spare is 1080 - 915 = 165 and itemMargin is 55. The
			// outer margins are then 55 each and the inner margins 27 each, so the two inner
			// halves together give roughly one full gap between the columns.
			int spareSpace = AppUtils.getScreenWidth(context)
					- AppUtils.dpToPx(context, 240f + 20f + 45f);
			int itemMargin = spareSpace / 3;
			firstColumnParams.leftMargin = itemMargin;
			firstColumnParams.rightMargin = itemMargin / 2;
			secondColumnParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			secondColumnParams.rightMargin = firstColumnParams.leftMargin;
			secondColumnParams.leftMargin = firstColumnParams.rightMargin;
		}

		@Override
		public View getItemView(int position, TopicCategory object,
				View itemView) {
			// The passed object is ignored because the position is a row index; getRowView looks
			// up both entries itself.
			return getRowView(position, itemView);
		}

		// each row shows two categories side by side
		protected View getRowView(final int position, View rowView) {
			if (rowView == null) {

				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				// p is the first raw entry of the row, so row 3 shows entries 6 and 7.
				int p = position * 2;
				rowLayout.addView(
						bindCategoryCell(null, getItem(p), p),
						firstColumnParams);

				// When the raw count is odd, for example 7, row 3 has only entry 6. A copy of that
				// cell with position -1 is made invisible so it keeps the first cell at the same
				// width and place.
				if (p + 1 < getRawCount()) {
					int q = p + 1;
					rowLayout.addView(
							bindCategoryCell(null, getItem(q), q),
							secondColumnParams);
				} else { // odd count: invisible placeholder cell in the second column
					View secondInvisibleCell = bindCategoryCell(null,
							getItem(p), -1);
					secondInvisibleCell.setVisibility(View.INVISIBLE);
					rowLayout.addView(secondInvisibleCell, secondColumnParams);
				}
				return rowLayout;
			} else {
				// A recycled row reuses its two child cells; the second cell's visibility is reset
				// because the row may last have shown the invisible filler.
				LinearLayout rowLayout = (LinearLayout) rowView;
				View firstRowCell = rowLayout.getChildAt(0);
				int p = position * 2;

				bindCategoryCell(firstRowCell, getItem(p), p);

				if (p + 1 < getRawCount()) {
					View secondRowCell = rowLayout.getChildAt(1);
					int q = p + 1;
					bindCategoryCell(secondRowCell, getItem(q), q)
							.setVisibility(View.VISIBLE);
				} else { // odd count: invisible placeholder cell in the second column
					View secondRowCell = rowLayout.getChildAt(1);
					bindCategoryCell(secondRowCell, getItem(p), -1)
							.setVisibility(View.INVISIBLE);
				}
				return rowLayout;
			}
		}

		@Override
		public int getCount() {
			// The result is the number of rows, rounding up: 7 raw entries give 4 rows, and 8 also
			// give 4.
			int rawCount = super.getCount();
			return rawCount % 2 == 0 ? rawCount / 2 : rawCount / 2 + 1;
		}

		/**
		 * Index bounds need the raw entry count, because getCount is overridden to return rows.
		 */
		private int getRawCount() {
			return super.getCount();
		}

		/**
		 * Inflates a cell when none is given and stores its ViewFinder in a tag, so recycled cells
		 * skip the view lookups. Each branch resets the background and the icon visibility,
		 * because a recycled cell may last have shown a different kind of entry.
		 */
		public View bindCategoryCell(View itemView, TopicCategory category,
				int position) {
			ViewFinder viewFinder;
			if (itemView == null) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.item_topic_category, null);
				viewFinder = new ViewFinder(itemView);
				itemView.setTag(R.id.viewholder, viewFinder);
			} else {
				viewFinder = (ViewFinder) itemView.getTag(R.id.viewholder);
			}
			// Positions 0 and 1 are tested before the trailing checks. With four entries and no
			// categories, positions 2 and 3 become the trailing fixed cells.
			if (position == 0) {
				viewFinder.findViewAs(R.id.topic_category_bg_iv,
						ImageView.class).setImageResource(
						R.drawable.bg_topic_favour);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setVisibility(View.VISIBLE);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setImageResource(R.drawable.icon_my_topics);
				viewFinder.setText(R.id.topic_category_name, "我的收藏");
			} else if (position == 1) {
				viewFinder.findViewAs(R.id.topic_category_bg_iv,
						ImageView.class).setImageResource(
						R.drawable.bg_topic_all);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setVisibility(View.VISIBLE);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setImageResource(R.drawable.icon_all_topics);
				viewFinder.setText(R.id.topic_category_name, "所有杂志");
			} else if (position == super.getCount() - 2) {
				viewFinder.findViewAs(R.id.topic_category_bg_iv,
						ImageView.class).setImageResource(
						R.drawable.bg_topic_daren);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setVisibility(View.GONE);
				viewFinder.setText(R.id.topic_category_name, "达人");
			} else if (position == super.getCount() - 1) {
				viewFinder.findViewAs(R.id.topic_category_bg_iv,
						ImageView.class).setImageResource(
						R.drawable.bg_topic_share);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setVisibility(View.GONE);
				viewFinder.setText(R.id.topic_category_name, "分享");
			} else {
				// The thumbnail loads asynchronously. An empty name is set explicitly so a
				// recycled cell does not keep its old text.
				ImageLoader.getInstance().displayImage(
						category.thumb,
						viewFinder.findViewAs(R.id.topic_category_bg_iv,
								ImageView.class), imageOptions);
				viewFinder.findViewAs(R.id.topic_category_iv, ImageView.class)
						.setVisibility(View.GONE);
				if (TextUtils.isEmpty(category.catName)) {
					viewFinder.setText(R.id.topic_category_name, "");
				} else {
					// The "&amp;" entity in category names is turned back into "&" for display.
					viewFinder.setText(R.id.topic_category_name,
							category.catName.replace("&amp;", "&"));
				}
			}
			// The overlay follows raw indices, so the -1 filler never matches a real selection
			// made from a visible cell.
			if (position == selectedPosition) {
				viewFinder.findView(R.id.topic_selected_overlay).setVisibility(
						View.VISIBLE);
			} else {
				viewFinder.findView(R.id.topic_selected_overlay).setVisibility(
						View.GONE);
			}
			// The listener and the position tag are set on every bind because a recycled cell may
			// now stand for a different entry.
			itemView.setOnClickListener(this);
			itemView.setTag(R.id.position, position);
			return itemView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Clicks count only if the clicked view carries the item_topic_category id, which
			// bindCategoryCell sets as the listener on the inflated cell.
			if (id == R.id.item_topic_category) {
				int position = (Integer) v.getTag(R.id.position);
				// The first fixed cell needs a login; without one the login screen opens and the
				// selection stays as it was.
				if (position == 0) {
					if(LCApplication.isLoggedIn()){
						selectedPosition = position;
						notifyDataSetChanged();
						((MainActivity) getActivity()).hideTopicChoose();
						((MainActivity) getActivity())
								.showTopicSub("杂志 · 收藏", null, null, true);
					}else{
						AppUtils.openLogin(getActivity());
					}
				} else if (position == 1) {
					selectedPosition = position;
					notifyDataSetChanged();
					((MainActivity) getActivity()).hideTopicChoose();
					((MainActivity) getActivity()).hideTopicSub();
				} else if (position == super.getCount() - 1) {
					getActivity().startActivity(new Intent(getActivity(),ShareGoodActivity.class));
				} else if(position == super.getCount() - 2){
					getActivity().startActivity(new Intent(getActivity(),DarenActivity.class));
				} else {
					// getItems is indexed by the raw position, which works because the two leading
					// placeholders keep the indices in line with getItem.
					selectedPosition = position;
					notifyDataSetChanged();
					((MainActivity) getActivity()).hideTopicChoose();
					TopicCategory category = this.getItems()
							.get(position);
					((MainActivity) getActivity())
							.showTopicSub("杂志 · "
									+ (TextUtils.isEmpty(category.catName) ? ""
											: category.catName.replace("&amp;", "&")),
									category.catId, null, false);
				}
			}
		}
	}
}
