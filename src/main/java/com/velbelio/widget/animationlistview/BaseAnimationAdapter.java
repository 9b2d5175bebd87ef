/*
 * Turns the single, possibly absent animator a subclass builds in createAnimator into the array
 * form that getAnimators returns.
 */
package com.velbelio.widget.animationlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public abstract class BaseAnimationAdapter extends DebugConfig {

    public BaseAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view, int position) {
        // A null from createAnimator becomes an empty array, so callers always get a non-null
        // array of zero or one animators.
        Animator animator = createAnimator(parent, view, position);
        if (animator != null) {
            return new Animator[] {animator};
        } else {
            return new Animator[] {};
        }
    }

    protected abstract Animator createAnimator(ViewGroup parent, View view, int position);
}
