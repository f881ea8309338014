package com.belvalin.hs.healthcloud.patient.stat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Small feedback animations.
 */
public class AnimUtil {

    /** Bounces the view: it grows to 1.3 times its size and springs back. */
    public static void animateClick(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 1f));
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(400);
        set.start();
    }

}
