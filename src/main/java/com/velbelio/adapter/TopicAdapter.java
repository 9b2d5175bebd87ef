/*
 * Adapts a list of Topic records into full-width image cards with a title, an optional category
 * line and an optional date header. The header appears only when showDates is set, and only where
 * a topic's date differs from the one before it. topics is filled in pages through addTopics, and
 * markReplaceOnAdd lets the next page replace the old data. The image area is sized once in the
 * constructor from the screen width.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.Topic;
import com.velbelio.util.AppUtils;
import com.velbelio.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
public class TopicAdapter extends BaseAdapter {
    private List<Topic> topics = new ArrayList<Topic>();
    boolean replaceOnAdd = false;

    /**
     * 是否需要显示时间
     */
    private boolean showDates = false;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 图片高度
     */
    private int imageHeight;

    private Context context;
    private LayoutInflater inflater;

    public TopicAdapter(Context context, boolean showDates) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.showDates = showDates;
        this.screenWidth = AppUtils.getScreenWidth(this.context);
        // The image area keeps a 640:358 aspect ratio. For example, a 1080-pixel-wide screen gives
        // 1080 * 358 / 640 = 604 with integer division.
        this.imageHeight = screenWidth * 358 / 640;
    }

    public void markReplaceOnAdd() {
        replaceOnAdd = true;
    }

    public void clearTopics() {
        topics.clear();
    }

    /**
     * Null input is ignored. If markReplaceOnAdd was called, the old topics are cleared once
     * before the new ones are appended, and then the flag is reset.
     */
    public void addTopics(List<Topic> moreTopics) {
        if (moreTopics != null) {
            if (replaceOnAdd) {
                topics.clear();
                replaceOnAdd = false;
            }

            topics.addAll(moreTopics);
        }
    }

    public View bindTopicView(int position, Topic topic, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.topic_item, null);
            // A ViewFinder is stored as the tag, and the bind code below looks up child views
            // through it.
            view.setTag(new ViewFinder(view));
        }

        // The image container is resized on every bind, so every row matches the width and height
        // computed in the constructor.
        RelativeLayout imageRl = (RelativeLayout) view.findViewById(R.id.image_rl);
        imageRl.getLayoutParams().width = screenWidth;
        imageRl.getLayoutParams().height = imageHeight;
        ViewFinder finder = (ViewFinder) view.getTag();
        finder.findViewAs(R.id.topic_image, CustomImageView.class).getBuilder().setBlankRes(R.drawable.transparent).build().url(topic.coverImg);
        finder.findViewAs(R.id.title, TextView.class).setText(topic.topicName);
        // An empty or null category name hides the category line. Otherwise the name is wrapped in
        // dashes and drawn in the application typeface.
        if (TextUtils.isEmpty(topic.catName)) {
            finder.findView(R.id.cat_desc).setVisibility(View.GONE);
        } else {
            finder.findView(R.id.cat_desc).setVisibility(View.VISIBLE);
            finder.findViewAs(R.id.cat_desc, TextView.class).setText(("- " + topic.catName + " -"));
            finder.findViewAs(R.id.cat_desc, TextView.class).setTypeface(LCApplication.getTypeface());
        }
        //显示时间
        if (showDates) {
            // The first row never shows a date header. Each later row compares its date with the
            // topic just before it, so consecutive topics on the same date are grouped under one
            // header.
            if (position == 0) {
                finder.findView(R.id.date_fl).setVisibility(View.GONE);
            } else {
                Topic lastTopic = topics.get(position - 1);
                // topic.date is used when it is present, and topicDate.date is the fallback.
                // Either way, only the text after the first '.' is displayed, so "A.B" shows "B".
                // If there is no '.', indexOf returns -1 and the whole string is shown.
                if (topic.date != null) {
                    if (lastTopic.date.equals(topic.date)) {
                        finder.findView(R.id.date_fl).setVisibility(View.GONE);
                    } else {
                        finder.findView(R.id.date_fl).setVisibility(View.VISIBLE);
                        finder.setText(R.id.date_tv, topic.date.substring(topic.date.indexOf(".") + 1, topic.date.length()));
                    }
                } else {
                    if (lastTopic.topicDate.date.equals(topic.topicDate.date)) {
                        finder.findView(R.id.date_fl).setVisibility(View.GONE);
                    } else {
                        finder.findView(R.id.date_fl).setVisibility(View.VISIBLE);
                        finder.setText(R.id.date_tv, topic.topicDate.date.substring(topic.topicDate.date.indexOf(".") + 1, topic.topicDate.date.length()));
                    }
                }
            }
        } else {
            finder.findView(R.id.date_fl).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int len = topics.size();
        if (len > 0) {
            // The position is wrapped by the topic count, so 7 with 5 topics binds topic 2. When
            // the list is empty, the method returns null.
            i %= len;
            return bindTopicView(i, topics.get(i), view);
        }
        return null;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return getTopic(i);
    }

    public Topic getTopic(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
