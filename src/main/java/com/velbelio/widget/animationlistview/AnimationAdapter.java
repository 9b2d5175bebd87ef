/*
 * Wraps a BaseAdapter and gives it a fixed delay, a fixed duration and a slide-up animation for
 * each row whose position lies past the last visible one; rows already in view get no animator.
 */
package com.velbelio.widget.animationlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationAdapter extends BaseAnimationAdapter {

    private final long delay;
    private final long duration;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        this(baseAdapter, 100L, 300L);
    }

    public AnimationAdapter(BaseAdapter baseAdapter, long delay, long duration) {
        super(baseAdapter);
        this.delay = delay;
        this.duration = duration;
    }

    @Override
    protected long getDelay() {
        return delay;
    }

    @Override
    protected long getDuration() {
        return duration;
    }

    @Override
    protected Animator createAnimator(ViewGroup parent, View view, int position) {
        // Only items appearing below the visible area slide in
        if (getListView().getLastVisiblePosition() < position) {
            // The row starts 500 pixels below its resting place and rises to translationY 0; with
            // last visible position 9, position 12 animates and position 9 returns null.
            return ObjectAnimator.ofFloat(view, "translationY", 500.0F, 0.0F);
        }

        return null;
    }
}
