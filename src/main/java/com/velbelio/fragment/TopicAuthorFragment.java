/*
 * Lists magazine authors in a pull-to-refresh view, each row drawn with a rounded avatar, a name
 * and a note. Rows are first filled from a cached author list held by the local database manager,
 * then replaced by a fresh "topic/magazineAuthorList" response; pulling down repeats that request.
 * The views are built in onCreate, so onCreateView only returns the container. Tapping an author
 * hides the topic chooser in the host MainActivity and opens that author's sub-list. The host
 * therefore has to be a MainActivity and, to handle rejected tokens, a BadTokenListener.
 */
package com.velbelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.TopicAuthor;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.view.ViewFinder;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class TopicAuthorFragment extends Fragment implements PullDownView.UpdateHandle {

	private PullDownView pullDownView;
	private ListView listView;
	private AuthorListAdapter adapter;
	/**
	 * Shared by every adapter row: a default drawable while loading, for an empty URI or on
	 * failure; memory and disk caching; exact scaling; and corners rounded with a radius converted
	 * from 26.73 dp to pixels.
	 */
	private DisplayImageOptions displayOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_good)
				.showImageForEmptyUri(R.drawable.ic_default_good)
				.showImageOnFail(R.drawable.ic_default_good)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(AppUtils.dpToPx(
						getActivity(), 26.73f))).build();

		// The whole view tree and the first request are set up here, before any view is requested.
		initView();
	}

	private void initView() {
		pullDownView = new PullDownView(getActivity());
		pullDownView.setBackgroundColor(0xfff0f0f0);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
		listView = new ListView(getActivity());
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		adapter = new AuthorListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The chosen author's name is appended to a fixed prefix to form the sub-list
				// title, and the author's id is passed along.
				TopicAuthor item = adapter.getItem(arg2);
				((MainActivity) getActivity()).hideTopicChoose();
				((MainActivity) getActivity()).showTopicSub("杂志 · "
						+ item.authorName, null, item.authorId, false);
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		pullDownView.addView(listView, params);

		// A non-empty cache is shown right away; a parse failure is only logged, so the list stays
		// empty until the network reply arrives.
		String cache = LCDBManager.getInstance().getTopicAuthorListInfo();
		if (!TextUtils.isEmpty(cache)) {
			try {
				List<TopicAuthor> items = JSON.parseArray(cache,
						TopicAuthor.class);
				if (items != null && items.size() > 0) {
					adapter.addItems(items);
				}
			} catch (Exception e) {
				LogUtil.logError("TopicCategoryFragment", e.getMessage(), e);
			}
		}
		loadAuthors();
	}

	private void loadAuthors() {
		NetWebManager.getInstance().request("topic/magazineAuthorList", null,
				true, new NetWebManager.ResponseCallback() {

					@Override
					public void onResponse(ApiResponse result) {
						// Runs before the success check, so the pull-down indicator closes whether
						// the request succeeds or fails.
						updateRefreshTime();
						// On failure only error code 20010 is acted on; any other error leaves the
						// current rows in place without a message.
						if (result.isSuccess()) {
							CommonResponse response = JSON.parseObject(
									result.body, CommonResponse.class);

							List<TopicAuthor> items = JSON
									.parseArray(response.getItems(),
											TopicAuthor.class);

							// Called right before adding the server list, unlike the plain
							// addItems used for cached data.
							adapter.markReplaceOnAdd();
							adapter.addItems(items);
							adapter.notifyDataSetChanged();
						} else {
							// 20010: the server rejected the login token
							if (result.error.code == 20010) {
								((BadTokenListener) getActivity())
										.onBadToken();
							}
						}
					}
				});
	}

	public void updateRefreshTime() {
		pullDownView.endUpdate(LCApplication.getDateFormat().format(
				System.currentTimeMillis()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the same container built in onCreate on every call.
		return pullDownView;
	}

	/**
	 * An inner class, so each row can use the fragment's displayOptions.
	 */
	public class AuthorListAdapter extends ItemListAdapter<TopicAuthor> {

		private Context context;

		public AuthorListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getItemView(int position, TopicAuthor item,
				View convertView) {

			// A row view is inflated only when there is none to recycle; its ViewFinder is stored
			// under the viewholder tag so that reused views skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_topic_author, null);
				convertView.setTag(R.id.viewholder, new ViewFinder(convertView));
			}
			ViewFinder finder = (ViewFinder) convertView
					.getTag(R.id.viewholder);
			ImageLoader.getInstance().displayImage(item.thumb,
					finder.findViewAs(R.id.topic_author_iv, ImageView.class),
					displayOptions);
			finder.setText(R.id.topic_author_name, item.authorName);
			finder.setText(R.id.topic_author_desc, item.note);
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads without clearing, so the current rows stay visible until the reply replaces
		// them.
		loadAuthors();
	}

}
