/*
 * Stand-in for com.github.aakira.expandablelayout.Utils (aakira's expandable-layout). The registry
 * here serves no build of it, so this is a small replacement written from the app's calls:
 * createInterpolator(int), which the app calls with 8 for a linear interpolator.
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public final class Utils {

    private static final int LINEAR_INTERPOLATOR = 8;

    private Utils() {
    }

    public static TimeInterpolator createInterpolator(int type) {
        if (type == LINEAR_INTERPOLATOR) {
            return new LinearInterpolator();
        }
        throw new IllegalArgumentException("Unknown interpolator type " + type);
    }
}
