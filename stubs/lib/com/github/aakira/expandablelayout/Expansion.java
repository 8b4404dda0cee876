/*
 * Part of the stand-in for aakira's expandable-layout (com.github.aakira.expandablelayout), which
 * the registry here does not serve: the expand/collapse state and height animation that
 * ExpandableLinearLayout and ExpandableRelativeLayout share. Not a class of the library itself.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

final class Expansion {

    private static final long DURATION_MS = 300;

    private final View view;
    private ExpandableLayoutListenerAdapter listener;
    /** The state the layout is in or heading for. */
    private boolean target;
    /** What isExpanded() answers: the target once an animation has ended. */
    private boolean expanded;
    /** The layout's own wrap-content height, from the last measure. */
    private int fullHeight;
    private ValueAnimator animator;
    private int animatedHeight;

    Expansion(View view) {
        this.view = view;
    }

    /** Takes the height the layout measured for its children and answers the height to show. */
    int heightFor(int measuredHeight) {
        fullHeight = measuredHeight;
        if (animator != null) {
            return animatedHeight;
        }
        return target ? measuredHeight : 0;
    }

    void toggle() {
        move(!target);
    }

    void expand() {
        move(true);
    }

    void collapse() {
        move(false);
    }

    void setExpanded(boolean state) {
        stopAnimation();
        target = state;
        expanded = state;
        view.requestLayout();
    }

    boolean isExpanded() {
        return expanded;
    }

    void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    private void move(boolean to) {
        if (to == target) {
            return;
        }
        int from = animator != null ? animatedHeight : view.getHeight();
        stopAnimation();
        target = to;
        if (listener != null) {
            if (to) {
                listener.onPreOpen();
            } else {
                listener.onPreClose();
            }
        }
        if (!view.isLaidOut()) {
            // Nothing on screen yet (e.g. collapse() straight after findViewById): no animation.
            expanded = to;
            view.requestLayout();
            return;
        }
        expanded = !to;
        final ValueAnimator anim = ValueAnimator.ofInt(from, to ? fullHeight : 0);
        anim.setDuration(DURATION_MS);
        anim.addUpdateListener(a -> {
            animatedHeight = (int) a.getAnimatedValue();
            view.requestLayout();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) {
                    animator = null;
                    expanded = target;
                    view.requestLayout();
                }
            }
        });
        animator = anim;
        animatedHeight = from;
        anim.start();
    }

    private void stopAnimation() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
    }
}
