/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs). The served 0.9.6.0
 * needs support-library artifacts that the registry here does not serve, so this small replacement
 * keeps only what the app calls: new Builder(Context).customView(View, boolean).cancelable(boolean)
 * .build(), which gives a title-less Dialog showing the view. The app then uses Dialog's own members.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {

    private MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = builder.customView;
        if (content != null && builder.wrapInScrollView) {
            ScrollView scrollView = new ScrollView(builder.context);
            scrollView.addView(content);
            content = scrollView;
        }
        if (content != null) {
            setContentView(content);
        }
        setCancelable(builder.cancelable);
        // About the screen's width less a margin on each side, but not wider than a tablet card.
        DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
        int margin = Math.round(24 * metrics.density);
        int width = Math.min(metrics.widthPixels - 2 * margin, Math.round(480 * metrics.density));
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder {
        private final Context context;
        private View customView;
        private boolean wrapInScrollView;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
