/*
 * Keeps the invoice labels in step with three amount fields. Each field's AmountWatcher regroups
 * its digits and calls calculate, which sums the fields with total, takes the order's discount
 * from the intent extras with discountOf and shows both figures. The fields' text is the only
 * state, and every figure is re-read from it through amountOf, so the values shown and the values
 * sent come from the same parse. onConfirmClick repeats the sum and the discount, requires a
 * non-zero wage and posts the invoice in the background. The server's last result code decides
 * whether the screen closes with RESULT_OK.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.CustomEditText;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.ExportationFactor;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * The invoice of an order in progress. The technician enters the wage, the parts price, any other
 * cost and its description; the screen shows the order's discount and the final price, and the
 * confirm button sends them with ExportationFactor. On success the result is RESULT_OK.
 * DiscountType 1 is a fixed DiscountPrice; 2 is DiscountPrice percent of the total, at most
 * DiscountLimit when a limit is given.
 */
public class InvoicingActivity extends AppCompatActivity {

    /**
     * Held as fields because total reads all three on every recalculation and again at confirm
     * time.
     */
    private CustomEditText inputWage;
    private CustomEditText inputPartPrice;
    private CustomEditText inputOtherCost;
    private TextView tvDiscount;
    private TextView tvFinalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar in immersive mode. The listener below re-applies the flags each
        // time the system UI visibility changes, so the bars do not stay visible after the user
        // reveals them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_invoicing);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        RippleView btnBack = findViewById(R.id.btn_back);
        // Disables the back button for three seconds, so a quick second tap cannot call
        // onBackPressed twice.
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        ((TextView) findViewById(R.id.tv_title)).setText(FormatHelper.toPersianNumber(getIntent().getStringExtra("Title") + " - " + getIntent().getStringExtra("RequestNo")));

        inputWage = findViewById(R.id.input_wage);
        inputPartPrice = findViewById(R.id.input_part_price);
        inputOtherCost = findViewById(R.id.input_other_cost);
        CustomEditText inputOtherCostDesc = findViewById(R.id.input_other_cost_desc);
        tvDiscount = findViewById(R.id.tv_discount);
        tvFinalPrice = findViewById(R.id.tv_final_price);

        // The watchers are attached before the wage is prefilled, so the setText below already
        // groups the digits and runs calculate.
        inputWage.addTextChangedListener(new AmountWatcher(inputWage));
        inputPartPrice.addTextChangedListener(new AmountWatcher(inputPartPrice));
        inputOtherCost.addTextChangedListener(new AmountWatcher(inputOtherCost));
        // requireNonNull throws when the screen is opened with no extras. A missing Price reads as
        // 0 and leaves the wage empty.
        long price = Objects.requireNonNull(getIntent().getExtras()).getLong("Price");
        // With no preset price no watcher fires, so calculate is called directly to show a zero
        // discount and final price at once.
        if (price > 0)
            inputWage.setText(String.valueOf(price));
        else
            calculate();

        RippleView btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new InvoicingClickListener(this, btnConfirm, inputWage, inputPartPrice, inputOtherCost, inputOtherCostDesc, tvDiscount, tvFinalPrice));
    }

    /**
     * The amount typed in a field, 0 when it is empty.
     */
    private static long amountOf(TextView input) {
        // Turns Persian or Arabic-Indic digits back to ASCII and removes the comma and the other
        // grouping mark that formatting adds, so a shown 12,500 becomes 12500.
        String text = FormatHelper.toEnglishNumber(input.getText().toString()).replace(",", "").replace("\u066C", "").trim();
        // An empty field counts as 0, so the sum and the wage check treat a blank field as nothing
        // entered.
        return text.equals("") ? 0 : Long.parseLong(text);
    }

    /**
     * The wage, the parts price and the other costs together.
     */
    private long total() {
        return amountOf(inputWage) + amountOf(inputPartPrice) + amountOf(inputOtherCost);
    }

    /**
     * Absent extras read as 0, and a DiscountType other than 1 or 2 leaves the discount at 0.
     */
    private long discountOf(long total) {
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        long discount = 0;
        if (extras.getInt("DiscountType") == 1) {
            discount = extras.getLong("DiscountPrice");
        } else if (extras.getInt("DiscountType") == 2) {
            // Integer percent of the total: a total of 200000 at 10 gives 20000, and with a
            // DiscountLimit of 15000 the min below cuts it to 15000.
            discount = total * extras.getLong("DiscountPrice") / 100;
            if (extras.getLong("DiscountLimit") > 0)
                discount = Math.min(discount, extras.getLong("DiscountLimit"));
        }
        // Caps the discount at the total: a fixed discount of 50000 on a total of 30000 yields
        // 30000 and a final price of 0.
        return Math.min(discount, total);
    }

    /**
     * Amounts are grouped by thousands first and only then turned into Persian digits, because
     * formatAmount works on a long.
     */
    private void calculate() {
        long total = total();
        long discount = discountOf(total);
        tvDiscount.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(discount))));
        tvFinalPrice.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(total - discount))));
    }

    /**
     * Groups the digits of an amount field as they are typed and shows the new totals.
     */
    private class AmountWatcher implements TextWatcher {
        private final CustomEditText input;
        /**
         * setText inside afterTextChanged fires this watcher again, and this flag makes that inner
         * call return at once.
         */
        private boolean changing = false;

        AmountWatcher(CustomEditText input) {
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (changing)
                return;
            changing = true;
            // An empty field is left empty rather than rewritten as 0, so the user can clear it.
            if (s.length() > 0) {
                input.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(amountOf(input))));
                // setText resets the cursor, so it is put back at the end and typing continues
                // after the last digit.
                input.setSelection(Objects.requireNonNull(input.getText()).length());
            }
            changing = false;
            // Runs only in the outer call, after the flag is cleared, so each edit recalculates
            // once.
            calculate();
        }
    }

    /**
     * The wage, parts and other-cost amounts sent are read from the given views, while total and
     * discountOf read the activity's fields.
     */
    void onConfirmClick(RippleView btnConfirm, CustomEditText inputWage, CustomEditText inputPartPrice, CustomEditText inputOtherCost, CustomEditText inputOtherCostDesc, TextView tvDiscount, TextView tvFinalPrice, View view) {
        btnConfirm.setEnabled(false);
        new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

        // A wage of 0, including an empty field, shows a red message and sends nothing.
        if (amountOf(inputWage) == 0) {
            ChocoBar.builder().setActivity(this).setActionText("لطفا دستمزد را وارد نمایید").setDuration(3000).red().show();
            return;
        }
        long total = total();
        long discount = discountOf(total);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        new ShowImmersiveDialog(dialog, this);
        dialog.show();

        ExportationFactor exportationFactor = RetrofitClientInstance.getRetrofitInstance().create(ExportationFactor.class);
        // Sends the order's RequestId with each amount, the trimmed description, the discount and
        // the total minus the discount. Retrofit runs the call off the main thread and delivers
        // the callbacks on it.
        Call<List<Result>> call = exportationFactor.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"),
                amountOf(inputWage), amountOf(inputPartPrice), amountOf(inputOtherCost),
                Objects.requireNonNull(inputOtherCostDesc.getText()).toString().trim(), discount, total - discount,
                "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                dialog.dismiss();
                if (response.body() != null && response.body().size() > 0) {
                    // Only the last item of the returned list is read. Code 1 means the invoice
                    // was issued, and any other code is shown after the error text.
                    long resultNumber = response.body().get(response.body().size() - 1).getReturnValue();
                    if (resultNumber == 1) {
                        ChocoBar.builder().setActivity(InvoicingActivity.this).setActionText("فاکتور با موفقیت صادر شد").setDuration(3000).green().show();
                        // Waits one second so the green message is seen, then returns the received
                        // intent with RESULT_OK and closes.
                        new Handler().postDelayed(() -> {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }, 1000);
                    } else
                        ChocoBar.builder().setActivity(InvoicingActivity.this).setActionText(getResources().getString(R.string.error_number) + resultNumber).setDuration(3000).red().show();
                } else
                    ChocoBar.builder().setActivity(InvoicingActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                // On a network failure the dialog closes and the screen stays open, so the user
                // can confirm again.
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(InvoicingActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
