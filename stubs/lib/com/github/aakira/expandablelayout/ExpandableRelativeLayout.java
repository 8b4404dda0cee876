/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableRelativeLayout (aakira's
 * expandable-layout). The registry here serves no build of it, so this is a small replacement
 * written from the app's calls: a RelativeLayout that really expands and collapses, animating its
 * height between 0 and its children's wrap-content height.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout implements ExpandableLayout {

    private final Expansion expansion = new Expansion(this);

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), expansion.heightFor(getMeasuredHeight()));
    }

    @Override
    public void toggle() {
        expansion.toggle();
    }

    @Override
    public void expand() {
        expansion.expand();
    }

    @Override
    public void collapse() {
        expansion.collapse();
    }

    @Override
    public void setExpanded(boolean expanded) {
        expansion.setExpanded(expanded);
    }

    @Override
    public boolean isExpanded() {
        return expansion.isExpanded();
    }

    @Override
    public void setListener(ExpandableLayoutListenerAdapter listener) {
        expansion.setListener(listener);
    }
}
