/*
 * Shows the daily magazine topic list in a pull-to-refresh, load-more list, with a header label
 * showing the date of the first visible topic. onCreate builds the list and its listeners once.
 * onCreateView inflates the header layout, moves the saved pullDownView into it, refills from the
 * cached JSON and starts the "topic/magazineList" request. Both the cache and the response hold an
 * object with a "keys" array of date strings and an "infos" object that maps each key to a topic
 * array. Topics are flattened in key order and each is tagged with its TopicDate.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.adapter.TopicAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Topic;
import com.velbelio.model.TopicDate;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.view.AutoTextView;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;
import com.velbelio.widget.animationlistview.AnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicFragment extends Fragment implements View.OnClickListener,
		PullDownView.UpdateHandle {
	private TopicAdapter adapter;
	private RelativeLayout contentLayout;
	private List<Topic> topics;
	private List<TopicDate> topicDates;
	private PullDownView pullDownView;
	private Activity activity;
	private LoadMoreListView listView;
	private AutoTextView dateTextView;
	/**
	 * The first visible index at which the date label was last updated; comparing against it picks
	 * the animation direction.
	 */
	private int currentPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug("TopicFragment", "onCreate");
		super.onCreate(savedInstanceState);
		// activity doubles as a built-once flag, so the views and listeners are set up a single
		// time per fragment instance.
		if (activity == null) {
			activity = getActivity();
			pullDownView = new PullDownView(activity);
			pullDownView.setUpdateHandle(this);
			pullDownView.setUpdateDate(LCApplication.getDateFormat().format(
					System.currentTimeMillis()));
			listView = new LoadMoreListView(getActivity());
			listView.setCacheColorHint(0);
			listView.setFadingEdgeLength(0);
			listView.setDividerHeight(0);
			adapter = new TopicAdapter(getActivity(), true);
			// The list shows the animating wrapper, while data calls such as addTopics still go to
			// the inner TopicAdapter.
			AnimationAdapter animationAdapter = new AnimationAdapter(adapter);
			animationAdapter.setStartDelay(0L);
			animationAdapter.setListView(listView);
			animationAdapter.start();
			listView.setAdapter(animationAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// topics is null until onCreateView first runs; afterwards the click position
					// indexes it directly.
					if(topics!=null){
						Topic itemTopic = topics.get(position);
						// The topic name is logged as an analytics event before the topic's web
						// page opens.
						HashMap<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("topic_detail_title", itemTopic.topicName);
						MobclickAgent.onEvent(getActivity()
								.getApplicationContext(), "topic_detail",
								eventMap);
						AppUtils.startTopicWebPage(getActivity(),
								itemTopic.accessUrl, itemTopic.taid,
								itemTopic.topicName);
					}
				}
			});
			listView.setScrollPositionListener(new LoadMoreListView.OnScrollPositionListener() {
				@Override
				public void onScrollPositionChanged(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Acts only when the first visible item changes: scrolling down uses bottom
					// animations and scrolling up uses top animations.
					if (firstVisibleItem != currentPosition) {
						if (currentPosition < firstVisibleItem) {
							dateTextView.useBottomAnimations();
						} else {
							dateTextView.useTopAnimations();
						}
						if (AppUtils.isToday(adapter.getTopic(
								firstVisibleItem).addtime)) {
							dateTextView.setText("Today");
						} else {
							// The label keeps the text after the first '.', so a key "X.Y" shows
							// "Y". A key without a '.' gives indexOf -1 and shows the whole key.
							String date = topics.get(firstVisibleItem).topicDate.date;
							dateTextView.setText(date.substring(date.indexOf(".") + 1,date.length()));
						}
						currentPosition = firstVisibleItem;
					}
				}
			});
			pullDownView.addView(listView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mainTitleLayout) {
			((MainActivity) getActivity()).showTopicChoose();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logDebug("TopicFragment", "onCreateView");
		// A new header layout is inflated on every view creation, while pullDownView and the list
		// persist across them.
		View mainView = activity.getLayoutInflater().inflate(
				R.layout.base_layout_toplistview, null);
		RelativeLayout titleLayout = (RelativeLayout) mainView
				.findViewById(R.id.mainTitleLayout);
		titleLayout.setOnClickListener(this);
		TextView titleTextView = (TextView) titleLayout
				.findViewById(R.id.tv_title);
		titleTextView.setText(R.string.every_day);
		dateTextView = (AutoTextView) titleLayout.findViewById(R.id.date_atv);
		dateTextView.setText("");
		titleLayout.findViewById(R.id.title_arrow).setVisibility(View.VISIBLE);
		contentLayout = (RelativeLayout) mainView
				.findViewById(R.id.base_layout_mainContent);
		RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The persistent pullDownView may still be attached to an earlier layout, and adding a
		// view that has a parent throws IllegalStateException.
		if (pullDownView.getParent() != null) {
			((ViewGroup) pullDownView.getParent()).removeView(pullDownView);
		}
		contentLayout.addView(pullDownView, clParams);
		// Both lists are recreated here; the click and scroll listeners read the topics field, so
		// they see the new list.
		topicDates = new ArrayList<TopicDate>();
		String savedString = LCDBManager.getInstance().getTopicListInfoJson();
		topics = new ArrayList<Topic>();
		if (savedString != null) {
			try {
				JSONObject commonResponse = JSON
						.parseObject(savedString);
				List<String> keys = JSON.parseArray(
						commonResponse.getString("keys"),
						String.class);
				topicDates.clear();
				for (int i = 0; i < keys.size(); i++) {
					TopicDate topicDate = new TopicDate();
					topicDate.date = keys.get(i);
					topicDate.index = i;
					topicDates.add(topicDate);
				}
				JSONObject infos = JSON
						.parseObject(commonResponse
								.getString("infos"));
				List<Topic> tmpTopics = new ArrayList<Topic>();
				// The order of keys sets the order of the topics, and a key with no entry in infos
				// adds nothing.
				for (TopicDate topicDate : topicDates) {
					if (infos.containsKey(topicDate.date)) {
						tmpTopics.clear();
						tmpTopics.addAll(JSON
								.parseArray(infos.getString(topicDate.date),
										Topic.class));
						for (Topic topic : tmpTopics) {
							topic.topicDate = topicDate;
						}
						topics.addAll(tmpTopics);
					}
				}
				adapter.addTopics(topics);
				adapter.notifyDataSetChanged();
				// The initial label comes from the first topic.
				if (adapter.getCount() > 0) {
					if (AppUtils.isToday(adapter.getTopic(0).addtime)) {
						dateTextView.setText("today");
					} else {
						String date = topicDates.get(0).date;
						dateTextView.setText(date.substring(
								date.indexOf(".") + 1, date.length()));
					}
				}
			} catch (Exception e) {
				// A malformed cache is only logged, and the network load below still runs.
				LogUtil.logError("TopicFragment", e.getMessage(), e);
			}
		}
		loadTopics();
		return mainView;
	}

	private void loadTopics() {
		NetWebManager.getInstance().request("topic/magazineList", null, true,
				new NetWebManager.ResponseCallback() {
					@Override
					public void onResponse(ApiResponse response) {
						if (response.isSuccess()) {
							CommonResponse commonResponse = JSON
									.parseObject(response.body,
											CommonResponse.class);
							try {
								JSONObject items = JSON
										.parseObject(commonResponse
												.getItems());
								// topics is cleared and refilled rather than replaced, so the
								// listeners keep reading the current list.
								topics.clear();
								List<String> keys = JSON.parseArray(
										items.getString("keys"),
										String.class);
								topicDates.clear();
								for (int i = 0; i < keys.size(); i++) {
									TopicDate topicDate = new TopicDate();
									topicDate.date = keys.get(i);
									topicDate.index = i;
									topicDates.add(topicDate);
								}
								JSONObject infos = JSON
										.parseObject(items
												.getString("infos"));
								List<Topic> tmpTopics = new ArrayList<Topic>();
								for (TopicDate topicDate : topicDates) {
									if (infos.containsKey(topicDate.date)) {
										tmpTopics.clear();
										tmpTopics.addAll(JSON
												.parseArray(
														infos.getString(topicDate.date),
														Topic.class));
										for (Topic topic : tmpTopics) {
											topic.topicDate = topicDate;
										}
										topics.addAll(tmpTopics);
									}
								}
								// The items string is saved only after it has parsed, so the cache
								// is written only when the parse succeeds.
								LCDBManager
										.getInstance()
										.saveTopicListInfo(
												commonResponse
														.getItems());
								adapter.markReplaceOnAdd();
								adapter.addTopics(topics);
								adapter.notifyDataSetChanged();
								// After the replace, the label follows whichever topic is now
								// first visible.
								if (topics.size() > 0) {
									if (AppUtils.isToday(adapter.getTopic(
											listView.getFirstVisiblePosition()).addtime)) {
										dateTextView.setText("Today");
									} else {
										String date = topics
												.get(listView.getFirstVisiblePosition()).topicDate.date;
										dateTextView.setText(date
												.substring(date.indexOf(".") + 1,
														date.length()));
									}
								}
							} catch (Exception e) {
								// On a parse failure the adapter is emptied instead of keeping
								// stale rows.
								adapter.clearTopics();
								adapter.notifyDataSetChanged();
							}
							// Both branches end the load-more state and the pull-down state.
							listView.onLoadComplete();
							refreshUpdateDate();
						} else {
							// Error code 20010 goes to the activity, which must implement
							// BadTokenListener or the cast throws.
							if (response.error.code == 20010) {
								((BadTokenListener) activity).onBadToken();
							}
							listView.onLoadComplete();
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
	public void onRefresh() {
		loadTopics();
	}
}
