/*
 * Builds its layout in code: a vertical LinearLayout with a 44 dp row of five equal-width tab
 * TextViews above a FrameLayout. pages holds one BaseView per tab, created by createPage and added
 * to the FrameLayout the first time its tab is shown. Later switches only toggle visibility, so a
 * page keeps its state once built. showTab also recolours the tabs: the chosen one gets
 * ColorManager's default colour and the others grey.
 */
package com.velbelio.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbelio.manager.ColorManager;
import com.velbelio.util.AppUtils;

/**
 * Message centre: a tab row over likes, private messages, followers, activity and comments. Each
 * page is built, and starts loading, the first time its tab is shown.
 */
public class MessageHomeView extends BaseView {
    private static final String[] TITLES = {"喜欢", "私信", "粉丝", "动态", "评论"};
    /**
     * tabs and pages are indexed like TITLES, and createPage's indices must follow the same order.
     */
    private TextView[] tabs = new TextView[TITLES.length];
    private BaseView[] pages = new BaseView[TITLES.length];
    private FrameLayout content;

    /**
     * tab must be 0..4; any other value makes showTab index outside the arrays.
     */
    public MessageHomeView(Activity activity, int tab) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabRow = new LinearLayout(activity);
        root.addView(tabRow, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 44));
        for (int i = 0; i < TITLES.length; i++) {
            final int index = i;
            tabs[i] = new TextView(activity);
            tabs[i].setText(TITLES[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the five tabs.
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        content = new FrameLayout(activity);
        root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        attachView(root);
        showTab(tab);
    }

    private void showTab(int index) {
        // Null means the tab has never been shown, so its page is constructed only now.
        if (pages[index] == null) {
            pages[index] = createPage(index);
            content.addView(pages[index].getRootView());
        }
        for (int i = 0; i < TITLES.length; i++) {
            tabs[i].setTextColor(i == index ? ColorManager.getInstance().getDefaultColor() : Color.GRAY);
            if (pages[i] != null) {
                pages[i].getRootView().setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
    }

    private BaseView createPage(int index) {
        switch (index) {
            case 0:
                return new MsgView(context);
            case 1:
                return new PrivateMsgView(context);
            case 2:
                return new FansView(context);
            case 3:
                return new DyncView(context);
            // Index 4, and any value not matched above, reaches this branch.
            default:
                return new GoodsCommentNewView(context);
        }
    }
}
