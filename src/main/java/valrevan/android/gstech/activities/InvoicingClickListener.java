/*
 * Binds a fixed set of invoicing views to one click handler, so every click, wherever this
 * listener is attached, reaches the same activity method with the same view references. The
 * references are stored once in the constructor and never reassigned. The activity therefore
 * always receives the views that existed when the listener was built.
 */
package valrevan.android.gstech.activities;

import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;

import valrevan.android.gstech.classes.CustomEditText;

/**
 * Holds the views captured at construction and forwards each click to the activity's
 * onConfirmClick, with the clicked view passed last. The argument order
 * must match that method's parameter list.
 */
public final class InvoicingClickListener implements View.OnClickListener {
    /**
     * Receives every forwarded click. It must be non-null, because onClick dereferences it with no
     * check.
     */
    private final InvoicingActivity activity;
    private final RippleView btnConfirm;
    private final CustomEditText inputWage;
    private final CustomEditText inputPartPrice;
    private final CustomEditText inputOtherCost;
    private final CustomEditText inputOtherCostDesc;
    private final TextView tvDiscount;
    private final TextView tvFinalPrice;

    public InvoicingClickListener(InvoicingActivity activity, RippleView btnConfirm, CustomEditText inputWage, CustomEditText inputPartPrice, CustomEditText inputOtherCost, CustomEditText inputOtherCostDesc, TextView tvDiscount, TextView tvFinalPrice) {
        this.activity = activity;
        this.btnConfirm = btnConfirm;
        this.inputWage = inputWage;
        this.inputPartPrice = inputPartPrice;
        this.inputOtherCost = inputOtherCost;
        this.inputOtherCostDesc = inputOtherCostDesc;
        this.tvDiscount = tvDiscount;
        this.tvFinalPrice = tvFinalPrice;
    }

    @Override
    public final void onClick(View view) {
        // Only the last argument changes from click to click. It lets the activity tell which
        // attached view was tapped.
        activity.onConfirmClick(btnConfirm, inputWage, inputPartPrice, inputOtherCost, inputOtherCostDesc, tvDiscount, tvFinalPrice, view);

    }
}
