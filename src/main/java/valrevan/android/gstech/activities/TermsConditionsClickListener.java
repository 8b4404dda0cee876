/*
 * Gives the terms-and-conditions screen one reusable click handler that passes its two buttons and
 * four text views back to the activity on every click. All the references are fixed at
 * construction. A listener built before a view is replaced keeps pointing at the old view.
 */
package valrevan.android.gstech.activities;

import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;

/**
 * Forwards each click, with the captured views and the clicked view last, to
 * showTermsConditions. The argument order must match that method's
 * parameters.
 */
public final class TermsConditionsClickListener implements View.OnClickListener {
    private final TermsConditionsActivity activity;
    private final RippleView termsConditionsButton;
    private final TextView termsConditionsText;
    private final RippleView faqButton;
    private final TextView faqText;
    private final TextView faqNew;
    private final TextView rules;

    public TermsConditionsClickListener(TermsConditionsActivity activity, RippleView termsConditionsButton, TextView termsConditionsText, RippleView faqButton, TextView faqText, TextView faqNew, TextView rules
    ) {
        this.activity = activity;
        this.termsConditionsButton = termsConditionsButton;
        this.termsConditionsText = termsConditionsText;
        this.faqButton = faqButton;
        this.faqText = faqText;
        this.faqNew = faqNew;
        this.rules = rules;

    }

    @Override
    public final void onClick(View view) {
        // The same six views go out on every click, so only the final argument carries per-click
        // information.
        activity.showTermsConditions(termsConditionsButton, termsConditionsText, faqButton, faqText, faqNew, rules, view);

    }
}
