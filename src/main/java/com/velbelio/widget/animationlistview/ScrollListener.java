/*
 * Callback that receives the list view whose scroll is being reported.
 */
package com.velbelio.widget.animationlistview;

import android.widget.AbsListView;

public interface ScrollListener {

    void onScroll(AbsListView listView);
}
