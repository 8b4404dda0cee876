/*
 * Stand-in for com.pd.chocobar.ChocoBar (the ChocoBar library). The registry here serves no build
 * of it, so this is a small replacement written from the app's calls: builder(), setActivity,
 * setActionText (text or string resource), setDuration (ms or LENGTH_INDEFINITE), red()/green()/
 * orange() and show(). It hands the work on to material's Snackbar.
 */
package com.pd.chocobar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

public final class ChocoBar {

    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;

    private static final int RED = Color.parseColor("#D50000");
    private static final int GREEN = Color.parseColor("#388E3C");
    private static final int ORANGE = Color.parseColor("#FFA500");

    private ChocoBar() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Activity activity;
        private CharSequence text;
        private int textRes;
        private int duration = Snackbar.LENGTH_SHORT;

        private Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setActionText(CharSequence text) {
            this.text = text;
            this.textRes = 0;
            return this;
        }

        public Builder setActionText(@StringRes int textRes) {
            this.textRes = textRes;
            this.text = null;
            return this;
        }

        /** Milliseconds, or LENGTH_INDEFINITE. */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Snackbar red() {
            return build(RED, Color.WHITE);
        }

        public Snackbar green() {
            return build(GREEN, Color.WHITE);
        }

        public Snackbar orange() {
            return build(ORANGE, Color.BLACK);
        }

        private Snackbar build(int background, int textColor) {
            CharSequence message = textRes != 0 ? activity.getText(textRes) : text;
            Snackbar snackbar = Snackbar.make(anchor(), message == null ? "" : message, duration);
            View bar = snackbar.getView();
            bar.setBackgroundColor(background);
            TextView messageView = bar.findViewById(com.google.android.material.R.id.snackbar_text);
            messageView.setTextColor(textColor);
            // Some messages run to several lines; none may be cut off.
            messageView.setMaxLines(Integer.MAX_VALUE);
            return snackbar;
        }

        /** The activity's own layout, so the bar finds a CoordinatorLayout there if it has one. */
        private View anchor() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            return content.getChildCount() > 0 ? content.getChildAt(0) : content;
        }
    }
}
