/*
 * Stand-in for com.github.aakira.expandablelayout.Utils (aakira's expandable-layout). The registry
 * here serves no build of it, so this is a small replacement written from the app's calls:
 * createInterpolator(int), which the app calls with 8 for a linear interpolator.
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public final class Utils {

    private static final int ACCELERATE_DECELERATE_INTERPOLATOR = 0;
    private static final int ACCELERATE_INTERPOLATOR = 1;
    private static final int ANTICIPATE_INTERPOLATOR = 2;
    private static final int ANTICIPATE_OVERSHOOT_INTERPOLATOR = 3;
    private static final int BOUNCE_INTERPOLATOR = 4;
    private static final int DECELERATE_INTERPOLATOR = 5;
    private static final int FAST_OUT_LINEAR_IN_INTERPOLATOR = 6;
    private static final int FAST_OUT_SLOW_IN_INTERPOLATOR = 7;
    private static final int LINEAR_INTERPOLATOR = 8;
    private static final int LINEAR_OUT_SLOW_IN_INTERPOLATOR = 9;
    private static final int OVERSHOOT_INTERPOLATOR = 10;

    private Utils() {
    }

    public static TimeInterpolator createInterpolator(int type) {
        switch (type) {
            case ACCELERATE_DECELERATE_INTERPOLATOR:
                return new AccelerateDecelerateInterpolator();
            case ACCELERATE_INTERPOLATOR:
                return new AccelerateInterpolator();
            case ANTICIPATE_INTERPOLATOR:
                return new AnticipateInterpolator();
            case ANTICIPATE_OVERSHOOT_INTERPOLATOR:
                return new AnticipateOvershootInterpolator();
            case BOUNCE_INTERPOLATOR:
                return new BounceInterpolator();
            case DECELERATE_INTERPOLATOR:
                return new DecelerateInterpolator();
            case FAST_OUT_LINEAR_IN_INTERPOLATOR:
                return new FastOutLinearInInterpolator();
            case FAST_OUT_SLOW_IN_INTERPOLATOR:
                return new FastOutSlowInInterpolator();
            case LINEAR_INTERPOLATOR:
                return new LinearInterpolator();
            case LINEAR_OUT_SLOW_IN_INTERPOLATOR:
                return new LinearOutSlowInInterpolator();
            case OVERSHOOT_INTERPOLATOR:
                return new OvershootInterpolator();
            default:
                throw new IllegalArgumentException("Unknown interpolator type " + type);
        }
    }
}
