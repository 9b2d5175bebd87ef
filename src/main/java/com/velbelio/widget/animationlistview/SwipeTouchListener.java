/*
 * Touch listener that also reports whether its touch handling is currently switched on.
 */
package com.velbelio.widget.animationlistview;

import android.view.View;

public interface SwipeTouchListener extends View.OnTouchListener {

    boolean isTouchEnabled();
}
