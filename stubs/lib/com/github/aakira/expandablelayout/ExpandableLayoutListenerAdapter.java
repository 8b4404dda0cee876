/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter (aakira's
 * expandable-layout). The registry here serves no build of it, so this is a small replacement
 * written from the app's calls: the two callbacks the app overrides, both empty here.
 */
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter {

    /** Called when an expand starts. */
    public void onPreOpen() {
    }

    /** Called when a collapse starts. */
    public void onPreClose() {
    }
}
