package valrevan.android.gstech.activities;

import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;

/**
 * Forwards each click, with the captured views and the clicked view last, to
 * _lambda$onCreate$1$TermsConditionsActivity. The argument order must match that method's
 * parameters.
 */
public final class TermsConditionsClickListener implements View.OnClickListener {
    private final TermsConditionsActivity activity;
    private final RippleView rippleView1;
    private final TextView textView1;
    private final RippleView rippleView2;
    private final TextView textView2;
    private final TextView textView3;
    private final TextView textView4;

    public TermsConditionsClickListener(TermsConditionsActivity activity, RippleView rippleView1, TextView textView1, RippleView rippleView2, TextView textView2, TextView textView3, TextView textView4
    ) {
        this.activity = activity;
        this.rippleView1 = rippleView1;
        this.textView1 = textView1;
        this.rippleView2 = rippleView2;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;

    }

    @Override
    public final void onClick(View view) {
        activity._lambda$onCreate$1$TermsConditionsActivity(rippleView1, textView1, rippleView2, textView2, textView3, textView4, view);

    }
}
