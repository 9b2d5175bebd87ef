/*
 * Supplies topic cover rows for an Android list: each row shows a topic's cover image at full
 * screen width and a fixed aspect, with its title below. Topics live in one list that callers fill
 * with addTopics and empty with clearTopics. getView wraps positions over that list and binds
 * through a ViewFinder cached in each row's tag.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.Topic;
import com.velbelio.util.AppUtils;
import com.velbelio.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopTopicAdapter extends BaseAdapter {
    private Context context;
    private int screenWidth;
    private int coverHeight;
    private LayoutInflater inflater;
    private List<Topic> topics = new ArrayList<>();
    /**
     * When true, the next non-null addTopics call replaces the current topics instead of appending
     * to them, then resets the flag.
     */
    boolean resetPending = false;

    public ShopTopicAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        screenWidth = AppUtils.getScreenWidth(this.context);
        // Cover height keeps a 640:358 ratio to screen width; a 1080px screen gives 1080 * 358 /
        // 640 = 604 after integer division.
        coverHeight = screenWidth * 358 / 640;
    }

    public void clearTopics() {
        topics.clear();
    }

    public void addTopics(List<Topic> list) {
        // A null list is ignored, which leaves both the topics and resetPending untouched.
        if (list == null) {
            return;
        }
        if (resetPending) {
            topics.clear();
            resetPending = false;
        }
        topics.addAll(list);
    }

    public View bindTopicView(int pos, Topic topic, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.shop_topic_item, null);
            ViewFinder viewFinder = new ViewFinder(view);
            view.setTag(viewFinder);
        }
        // The image container is resized on every bind, so reused rows keep the computed cover
        // size.
        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.image_rl);
        rl.getLayoutParams().width = screenWidth;
        rl.getLayoutParams().height = coverHeight;

        ViewFinder finder = (ViewFinder) view.getTag();
        finder.findViewAs(R.id.topic_image, ImageView.class).setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(topic.coverImg, finder.findViewAs(R.id.topic_image, ImageView.class), LCApplication.getTransparentImageOptions());
        finder.findViewAs(R.id.title, TextView.class).setText(topic.topicName);
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (topics.size() > 0) {
            // Positions wrap around the list, so with 4 topics position 6 shows topic 2. With no
            // topics the method returns null.
            int pos = position % topics.size();
            return bindTopicView(pos, topics.get(pos), view);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return getTopic(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public Topic getTopic(int i) {
        return topics.get(i);
    }
}
