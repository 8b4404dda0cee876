/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLinearLayout (aakira's
 * expandable-layout). The registry here serves no build of it, so this is a small replacement
 * written from the app's calls: a (vertical) LinearLayout that really expands and collapses,
 * animating its height between 0 and its children's wrap-content height.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private final Expansion expansion = new Expansion(this);

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical unless the layout file says otherwise.
        if (attrs == null
                || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), expansion.heightFor(getMeasuredHeight()));
    }

    /**
     * Marks the layout as a RecyclerView row. This layout takes its full height from every measure
     * pass, so a recycled row needs nothing more than the state its holder restores.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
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
