/*
 * Shows a pull-to-refresh list of topics filtered by category, author or the user's favourites,
 * taking the filter from the fragment arguments or later from updateArguments. Each load first
 * fills the list from the local database cache under a key built from the filter, then requests
 * topic/magazineList; an accepted response replaces the list, is written back to the cache and
 * ends the pull-down animation. Both paths parse a "keys" array of date strings plus an "infos"
 * object mapping each date to its topics.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.widget.PullDownView;
import com.velbelio.widget.animationlistview.AnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TopicSubListFragment extends Fragment implements View.OnClickListener, PullDownView.UpdateHandle {
    private TopicAdapter adapter;
    private RelativeLayout mainContent;
    private ListView listView;
    private PullDownView refreshView;
    private String title;
    private String categoryId;
    private String authorId;
    private boolean favourOnly;
    private TextView titleView;
    /**
     * Memoized by getCacheKey and reset to null whenever the filter changes, so the next call
     * rebuilds it from the new values.
     */
    private String cacheKey;
    /**
     * Topics currently shown, in date order; every cache load creates a fresh list, each accepted
     * network response refills it, and item clicks index into it.
     */
    private List<Topic> topics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle; without one args is null and the
        // first getString throws.
        Bundle args = getArguments();
        title = args.getString("title");
        categoryId = args.getString("cid");
        authorId = args.getString("aid");
        favourOnly = args.getBoolean("is_favour");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The title text and its arrow both open the topic chooser on the host, while the back
        // button hides this list; both casts require the host to be MainActivity.
        if (i == R.id.tv_title || i == R.id.title_arrow) {
            ((MainActivity)getActivity()).showTopicChoose();
        } else if (i == R.id.btn_left_title) {
            ((MainActivity)getActivity()).hideTopicSub();
        }
    }

    @Override
    public void onRefresh() {
        // Called by PullDownView on a pull-down gesture; the animation is ended by finishRefresh
        // or finishRefreshOnError once the response arrives.
        loadTopics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.base_layout, null);

        View titleLayout = rootView.findViewById(R.id.mainTitleLayout);
        titleView = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setOnClickListener(this);
        titleLayout.findViewById(R.id.title_arrow).setVisibility(View.VISIBLE);
        titleLayout.findViewById(R.id.title_arrow).setOnClickListener(this);
        ImageView backBtn = (ImageView) rootView.findViewById(R.id.btn_left_title);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setImageResource(R.drawable.actionbar_navigation_back);
        backBtn.setOnClickListener(this);

        mainContent= (RelativeLayout) rootView.findViewById(R.id.base_layout_mainContent);
        RelativeLayout.LayoutParams layParamsfill = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        refreshView = new PullDownView(getActivity());
        refreshView.setUpdateHandle(this);
        String labelTime = LCApplication.getDateFormat().format(System.currentTimeMillis());
        refreshView.setUpdateDate(labelTime);
        mainContent.addView(refreshView,layParamsfill);

        listView = new ListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);
        adapter = new TopicAdapter(getActivity(), false);
        AnimationAdapter animAdapter = new AnimationAdapter(adapter);
        animAdapter.setInitialDelay(0L);
        animAdapter.setListView(listView);
        listView.setAdapter(animAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (topics != null) {
                    Topic topic = topics.get(position);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("topic_detail_title", topic.topicName);
                    MobclickAgent.onEvent(getActivity().getApplicationContext(), "topic_detail",
                            map);
                    AppUtils.startTopicWebPage(getActivity(), topic.accessUrl, topic.taid, topic.topicName);
                }
            }
        });
        refreshView.addView(listView,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Order matters: the cache load needs the adapter and listView created above, and it
        // creates the topics list that the network callback clears and refills.
        loadCachedTopics();
        loadTopics();

        return rootView;
    }

    /**
     * Switches the filter on an existing view; it touches titleView, adapter and listView, so it
     * must only be called after onCreateView.
     */
    public void updateArguments(String title, String categoryId, String authorId, boolean favourOnly) {
        this.title = title;
        this.categoryId = categoryId;
        this.authorId = authorId;
        this.favourOnly = favourOnly;
        // Clearing the key selects the new cache entry and makes any response still pending for
        // the old filter fail the key check.
        cacheKey = null;

        titleView.setText(title);

        loadCachedTopics();
        loadTopics();
    }

    private void loadTopics() {
        // At most one filter is sent, in this priority: category, then author, then favourites;
        // with none set the request carries no filter parameters.
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("cat_id", categoryId);
        } else if (!TextUtils.isEmpty(authorId)) {
            params.put("author_id", authorId);
        } else if (favourOnly) {
            params.put("my_favour", "");
        }
        // Captured now so the callback can tell whether the filter changed while the request was
        // pending.
        final String requestKey = getCacheKey();
        NetWebManager.getInstance().request("topic/magazineList", params, true,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // A response whose key no longer matches the current filter is discarded
                        // without touching the list or the cache.
                        if (!requestKey.equals(getCacheKey())) {
                            return;
                        }
                        if (response.isSuccess()) {
                            CommonResponse payload = JSON.parseObject(response.body,
                                    CommonResponse.class);
                            try {
                                JSONObject itemsJson = JSON.parseObject(payload
                                        .getItems());
                                topics.clear();
                                List<String> datesKeys = JSON
                                        .parseArray(itemsJson.getString("keys"), String.class);
                                JSONObject infos = JSON.parseObject(itemsJson
                                        .getString("infos"));
                                List<Topic> dailyTopics = new ArrayList<Topic>();
                                // Dates are walked in the order of the "keys" array, which sets
                                // the list order; a date absent from "infos" is skipped, so keys
                                // ["d1","d2"] with infos only for "d2" yields just d2's topics,
                                // each tagged "d2".
                                for (String theDate : datesKeys) {
                                    if (infos.containsKey(theDate)) {
                                        dailyTopics.clear();
                                        dailyTopics.addAll(JSON.parseArray(infos.getString(theDate),
                                                Topic.class));
                                        for (Topic topic : dailyTopics) {
                                            topic.date = theDate;
                                        }
                                        topics.addAll(dailyTopics);
                                    }
                                }

                                // The raw items string is cached rather than the parsed list, so
                                // loadCachedTopics can replay the same parsing; the key still
                                // equals requestKey because of the check above.
                                LCDBManager.getInstance().saveTopicCategoryList(getCacheKey(),
                                        payload.getItems());
                                adapter.markReplaceOnAdd();
                                adapter.addTopics(topics);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // Any parse failure, such as a missing "keys" or "infos" entry,
                                // empties the displayed list.
                                adapter.clearTopics();
                                adapter.notifyDataSetChanged();
                            }
                            finishRefresh();
                        } else {
                            // 20010: the session token was rejected
                            if (response.error.code == 20010 && getActivity() != null) {
                                ((BadTokenListener) getActivity()).onBadToken();
                            }
                            // A failed request leaves the list and cache as they were; a rejected
                            // token also goes to the host, which must implement BadTokenListener,
                            // and the null check skips that when the fragment is detached.
                            finishRefreshOnError();
                        }
                    }
                });
    }

    /**
     * Ends the pull-down animation and stamps its label with the current time;
     * finishRefreshOnError does the same for failed requests.
     */
    public void finishRefresh() {
        String labelTime = LCApplication.getDateFormat().format(System.currentTimeMillis());
        refreshView.endUpdate(labelTime);
    }

    public void finishRefreshOnError() {
        String labelTime = LCApplication.getDateFormat().format(System.currentTimeMillis());
        refreshView.endUpdate(labelTime);
    }

    /**
     * Builds "<categoryId>_<authorId>_" plus the current user id for favourites, so favourite
     * lists are cached per user; null parts become the text "null", so category "5" with no author
     * gives "5_null_".
     */
    private String getCacheKey() {
        if (cacheKey == null) {
            if (favourOnly) {
                cacheKey = categoryId + "_" + authorId + "_" + LCApplication.getCurrentUser().getUserId();
            } else {
                cacheKey = categoryId + "_" + authorId + "_";
            }
        }

        return cacheKey;
    }

    private void loadCachedTopics() {
        // When the lookup returns null the adapter is cleared, so the previous filter's topics do
        // not stay on screen.
        String localCache = LCDBManager.getInstance().getTopicCategoryList(getCacheKey());
        // A new list is created on every call, even with no cache, so topics is never null once
        // this has run.
        topics = new ArrayList<Topic>();
        try {
            if (localCache!=null){
                JSONObject itemsJson = JSON.parseObject(localCache);
                List<String> datesKeys = JSON
                        .parseArray(itemsJson.getString("keys"), String.class);
                JSONObject infos = JSON.parseObject(itemsJson
                        .getString("infos"));
                List<Topic> dailyTopics = new ArrayList<Topic>();
                for (String theDate : datesKeys) {
                    if (infos.containsKey(theDate)) {
                        dailyTopics.clear();
                        dailyTopics.addAll(JSON.parseArray(infos.getString(theDate), Topic.class));
                        for (Topic topic : dailyTopics) {
                            topic.date = theDate;
                        }
                        topics.addAll(dailyTopics);
                    }
                }

                adapter.markReplaceOnAdd();
                adapter.addTopics(topics);
                adapter.notifyDataSetChanged();
            } else {
                adapter.clearTopics();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A malformed cache entry is only logged; topics added before the failure stay in the
            // list.
            LogUtil.logError("TopicSubListFragment", e.getMessage(), e);
        }

        // Scrolls back to the top after every load, whether the cache was hit, empty or
        // unreadable.
        listView.setSelection(0);
    }
}
