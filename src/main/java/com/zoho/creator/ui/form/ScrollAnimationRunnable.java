/*
 * When run, makes a layout visible, adds one animator to an animator set and starts the set; as a
 * Runnable it can be posted to happen later.
 */
package com.zoho.creator.ui.form;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

/** Shows the suggestions bar again and slides it to its place above the keyboard. */
public class ScrollAnimationRunnable implements Runnable {

    private final RelativeLayout actionLayout;
    private final AnimatorSet animatorSet;
    private final ObjectAnimator animation;

    public ScrollAnimationRunnable(RelativeLayout actionLayout, AnimatorSet animatorSet, ObjectAnimator animation) {
        this.actionLayout = actionLayout;
        this.animatorSet = animatorSet;
        this.animation = animation;
    }

    @Override
    public void run() {
        // The layout is made visible before the set starts, so the animation plays on a shown view
        // from its first frame.
        actionLayout.setVisibility(View.VISIBLE);
        animatorSet.play(animation);
        animatorSet.start();
    }
}
