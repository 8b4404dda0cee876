package valrevan.android.gstech.activities;

import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;

import valrevan.android.gstech.classes.CustomEditText;

/**
 * Holds the views captured at construction and forwards each click to the activity's
 * _lambda$onCreate$13$InvoicingActivity, with the clicked view passed last. The argument order
 * must match that method's parameter list.
 */
public final class InvoicingClickListener implements View.OnClickListener {
    private final InvoicingActivity activity;
    private final RippleView rippleView;
    private final CustomEditText editText1;
    private final CustomEditText editText2;
    private final CustomEditText editText3;
    private final CustomEditText editText4;
    private final TextView textView1;
    private final TextView textView2;

    public InvoicingClickListener(InvoicingActivity activity, RippleView rippleView, CustomEditText editText1, CustomEditText editText2, CustomEditText editText3, CustomEditText editText4, TextView textView1, TextView textView2) {
        this.activity = activity;
        this.rippleView = rippleView;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.textView1 = textView1;
        this.textView2 = textView2;
    }

    @Override
    public final void onClick(View view) {
        activity._lambda$onCreate$13$InvoicingActivity(rippleView, editText1, editText2, editText3, editText4, textView1, textView2, view);

    }
}
