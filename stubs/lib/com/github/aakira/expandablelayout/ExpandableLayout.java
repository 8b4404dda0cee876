/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayout (aakira's expandable-layout).
 * The registry here serves no build of it, so this is a small replacement written from the app's
 * calls: the members that ExpandableLinearLayout and ExpandableRelativeLayout share.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {

    /** Expands when collapsed (or collapsing), collapses when expanded (or expanding), animated. */
    void toggle();

    void expand();

    void collapse();

    /** Jumps to the state without animating and without calling the listener. */
    void setExpanded(boolean expanded);

    /**
     * The state the layout is in; while an animation runs it still answers the state the
     * animation is leaving, and changes when the animation ends.
     */
    boolean isExpanded();

    void setListener(ExpandableLayoutListenerAdapter listener);
}
