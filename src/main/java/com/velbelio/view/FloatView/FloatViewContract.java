/*
 * Common surface of floating views: show, report current params, accept a listener.
 */
package com.velbelio.view.FloatView;

public interface FloatViewContract {
    void show();

    FloatViewParams getParams();

    void setFloatViewListener(FloatViewListener listener);
}
