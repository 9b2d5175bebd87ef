/*
 * Shared helpers for the topic tests: opening the topic tab and the first topic, finding shown
 * text, reading topic names out of any list and tapping text the way a user would. openTopicTab
 * requires three listed topics, so every test built on it starts from a loaded tab.
 */
package com.velbelio.topic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.model.Topic;

import java.util.ArrayList;
import java.util.List;

/** Starts each test logged out; login() logs the seed user (test / test123) in through login/userLogin. */
abstract class CommunityTestBase extends AppTestBase {

    static MainActivity openTopicTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.topic_menuitem).performClick();
        idleUntil(() -> topicNames(topicTab(main)).size() == 3, 5000);
        return main;
    }

    static View topicTab(MainActivity main) {
        // The topic list lives in a child fragment of the menu fragment tagged "topic_fragment";
        // if that fragment is absent, getView is called on null and throws.
        return main.getMenuFragment().getChildFragmentManager().findFragmentByTag("topic_fragment").getView();
    }

    /** The first topic's page, opened from the topic tab. */
    static TopicWebPageActivity openFirstTopic() {
        MainActivity main = openTopicTab();
        tap(topicTab(main), "春日焕新：给家换一盏灯");
        return (TopicWebPageActivity) follow(main);
    }

    static TextView withText(View root, String text) {
        // Only shown views match, so a hidden copy of the same text, such as one in a closed
        // overlay, is skipped.
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown());
    }

    /** The names of the topics the first list under root holds, shown or scrolled away. */
    static List<String> topicNames(View root) {
        List<String> names = new ArrayList<>();
        if (root instanceof ListView) {
            for (int i = 0; i < ((ListView) root).getAdapter().getCount(); i++) {
                Object item = ((ListView) root).getAdapter().getItem(i);
                if (item instanceof Topic) {
                    names.add(((Topic) item).topicName);
                }
            }
        }
        // The loop stops as soon as names is non-empty, so the search is depth-first and returns
        // the first list holding topics; a ListView without Topic items falls through to its
        // children, and a leaf view yields an empty list.
        for (int i = 0; names.isEmpty() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            names = topicNames(((ViewGroup) root).getChildAt(i));
        }
        return names;
    }

    /** Taps the text once it shows, as a finger would: the nearest view that takes clicks, or its list row. */
    static void tap(View root, String text) {
        idleUntil(() -> withText(root, text) != null, 2000);
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        // Climbs from the text until a view has a click listener or sits directly in an
        // AdapterView, so a TextView inside a list row ends on the row itself.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // A list row has no listener of its own, so the click goes through the AdapterView
            // with the row's position and id, as a real touch would.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
    }
}
