/*
 * Stand-in for com.uncopt.android.widget.text.justify.JustifiedTextView (android.justified). The
 * registry here serves no build of it, so this is a TextView that justifies its text, which is all
 * the app uses it for (setText and setTypeface). It hands the justifying on to the platform's
 * inter-word justification, which Android has from API 26; on older versions the text is laid out
 * as in a plain TextView.
 */
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifiedTextView extends AppCompatTextView {

    public JustifiedTextView(Context context) {
        super(context);
        justify();
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        justify();
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        justify();
    }

    private void justify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
