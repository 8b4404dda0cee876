/*
 * Shows a technician's financial summary, fetched from a web service, for a chosen Persian date
 * range of about a month at most. onCreate binds the views, sets the range to roughly the last
 * thirty days, builds two date pickers and fetches the figures once. Each picker writes into the
 * shared startDate and endDate calendars and then calls calculateDays, which checks the span and
 * either zeroes the figures or calls getFinancialStatements. That method shows a progress dialog
 * and sends the request asynchronously. A non-null body goes to generateDataList, which fills the
 * seven text views from the first item.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FinancialItems;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.GoToOperationPage;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianFinancialStatements;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class FinancialStatements extends AppCompatActivity {
    /**
     * Start and end of the selected range, shared by the pickers, calculateDays and the request.
     * Both begin at the current date, and onCreate then moves startDate back.
     */
    PersianCalendar startDate = new PersianCalendar();
    PersianCalendar endDate = new PersianCalendar();
    /**
     * The seven figure views. Every path that has no valid data sets all of them to zero in
     * Persian digits.
     */
    private TextView netIncome, totalInvoice, specialistWage, partsPrice, commissionAmount, cashPayment, creditPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window runs in sticky immersive mode with the navigation bar hidden. The listener
        // below reapplies these flags whenever the system UI visibility changes, so the bars do
        // not stay visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_financial_statements);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        netIncome = findViewById(R.id.net_income);
        totalInvoice = findViewById(R.id.tv_total_invoice);
        specialistWage = findViewById(R.id.tv_specialist_wage);
        partsPrice = findViewById(R.id.tv_parts_price);
        commissionAmount = findViewById(R.id.tv_commission_amount);
        cashPayment = findViewById(R.id.tv_cash_payment);
        creditPayment = findViewById(R.id.tv_credit_payment);

        // Moves startDate thirty days back by passing day minus 30 to setPersianDate. How a day
        // below one is resolved is left to the calendar library.
        startDate.setPersianDate(startDate.getPersianYear(), startDate.getPersianMonth(), startDate.getPersianDay() - 30);
        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            // The caller must put a "FromActivity" int into the extras; with no extras at all this
            // throws. A value of 1 opens the operation page, 2 goes back, and any other value
            // leaves the button with no effect.
            if (Objects.requireNonNull(getIntent().getExtras()).getInt("FromActivity") == 1) {
                new GoToOperationPage(FinancialStatements.this);
            } else if (getIntent().getExtras().getInt("FromActivity") == 2) {
                onBackPressed();
            }
        });

        TextView tvStartDate = findViewById(R.id.start_date);
        TextView tvEndDate = findViewById(R.id.end_date);
        // The replace turns a "9" segment into "09", e.g. "1402/9/15" becomes "1402/09/15". No
        // other single-digit segment is padded.
        tvStartDate.setText(FormatHelper.toPersianNumber(startDate.getPersianShortDate().trim().
                replace("/9", "/09")));
        tvEndDate.setText(FormatHelper.toPersianNumber((endDate.getPersianShortDate().
                trim().replace("/9", "/09"))));
        // The picker opens on startDate as it is when the dialog is built, so it shows the
        // thirty-days-back date.
        PersianDatePickerDialog startDatePickerDialog = new PersianDatePickerDialog(FinancialStatements.this)
                .setPositiveButtonString("تایید")
                .setNegativeButton("بیخیال")
                .setTodayButtonVisible(true)
                .setMinYear(1300)
                .setMaxYear(-1)
                .setInitDate(startDate)
                .setTypeFace(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setTodayButtonVisible(false)
                .setCancelable(false)
                .setCancelable(true)
                .setActionTextColorResource(R.color.app_color7)
                .setListener(new Listener() {

                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Picking a date or dismissing the picker reapplies the immersive flags
                        // the picker may have cleared.
                        FinancialStatements.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // Updates the shared calendar before calculateDays reads it.
                        startDate.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                        tvStartDate.setText(FormatHelper.toPersianNumber(persianCalendar.getPersianShortDate().
                                trim().replace("/9", "/09")));
                        calculateDays();
                    }

                    @Override
                    public void onDismissed() {
                        FinancialStatements.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }

                });

        tvStartDate.setOnClickListener(view -> startDatePickerDialog.show());
        PersianDatePickerDialog endDatePickerDialog = new PersianDatePickerDialog(FinancialStatements.this)
                .setPositiveButtonString("تایید")
                .setNegativeButton("بیخیال")
                .setTodayButtonVisible(true)
                .setMinYear(1300)
                .setMaxYear(-1)
                .setInitDate(endDate)
                .setTypeFace(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setTodayButtonVisible(false)
                .setCancelable(false)
                .setCancelable(true)
                .setActionTextColorResource(R.color.app_color7)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Same flow as the start picker: store the date, show it, then let
                        // calculateDays validate the span and refetch.
                        endDate.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                        tvEndDate.setText(FormatHelper.toPersianNumber(persianCalendar.getPersianShortDate().
                                trim().replace("/9", "/09")));
                        FinancialStatements.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        calculateDays();
                    }

                    @Override
                    public void onDismissed() {
                        FinancialStatements.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                });

        tvEndDate.setOnClickListener(view -> endDatePickerDialog.show());

        // The first fetch bypasses calculateDays, so neither the span check nor the connectivity
        // check runs before it. Dates are sent as "yyyy-mm-dd" after "/" is swapped for "-", e.g.
        // "1402-09-15".
        getFinancialStatements(startDate.getPersianShortDate().
                trim().replace("/9", "/09").replace("/", "-")
                , endDate.getPersianShortDate().
                        trim().replace("/9", "/09").replace("/", "-"));

    }

    /**
     * Returns true only when an active network reports itself connected. Any exception shows the
     * connection-error bar and yields false.
     */
    private boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Check for network connections
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return false;

    }

    /**
     * Rejects spans over 30 or below 0 days and zeroes every figure for them; otherwise it
     * refetches, but only when a network is connected.
     */
    private void calculateDays() {
        // Approximate day count: every month as 30 days, every year as 365 days
        long startDays = (startDate.getPersianDay()) + (startDate.getPersianMonth() * 30) +
                (startDate.getPersianYear() * 365);
        // Example: a start of 1402 / 1 / 15 and an end of 1402 / 2 / 20 give 20 + 60 minus 15 +
        // 30, which is 35 days. That is over 30, so the range is rejected. An end of 1402 / 2 / 10
        // gives 25 days, which is accepted.
        long endDays = (endDate.getPersianDay()) + (endDate.getPersianMonth() * 30) +
                (endDate.getPersianYear() * 365);
        long finalDays = endDays - startDays;
        // A span of exactly 30 still passes, and so does 0, when both dates are the same.
        if (finalDays > 30) {

            ChocoBar.builder().setActivity(this)
                    .setActionText("تاریخ انتخابی شما بیشتر از یک ماه است!")
                    .setDuration(3000)
                    .red()
                    .show();

            netIncome.setText("۰");
            totalInvoice.setText("۰");
            specialistWage.setText("۰");
            partsPrice.setText("۰");
            commissionAmount.setText("۰");
            cashPayment.setText("۰");
            creditPayment.setText("۰");

        } else if (finalDays < 0) {

            ChocoBar.builder().setActivity(this)
                    .setActionText("تاریخ انتخابی شما نادرست است!")
                    .setDuration(3000)
                    .red()
                    .show();

            netIncome.setText("۰");
            totalInvoice.setText("۰");
            specialistWage.setText("۰");
            partsPrice.setText("۰");
            commissionAmount.setText("۰");
            cashPayment.setText("۰");
            creditPayment.setText("۰");

        } else {
            // With no connection the figures from the last result stay on screen and only a
            // warning is shown.
            if (isInternetOn(this)) {
                getFinancialStatements(startDate.getPersianShortDate().
                        trim().replace("/9", "/09").replace("/", "-")
                        , endDate.getPersianShortDate().
                                trim().replace("/9", "/09").replace("/", "-"));

            } else {
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
            }

        }
    }

    /**
     * The parameters are the already formatted dash dates and shadow the calendar fields.
     */
    private void getFinancialStatements(String startDate, String endDate) {
        Dialog dialog = new Dialog(FinancialStatements.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            // The window is transparent, so only the progress layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // This listener is on the dialog's window but restores the activity window's immersive
        // flags.
        Objects.requireNonNull(dialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        // ShowImmersiveDialog is constructed before show() is called; dialog.show() follows it.
        new ShowImmersiveDialog(dialog, FinancialStatements.this);
        dialog.show();
        // The credentials and connection-string name are sent with every request as plain
        // parameters.
        String apiUser = "YOUR_API_USER";
        String apiPassword = "YOUR_API_PASSWORD";
        String connectionString = "MainConStr";
        TechnicianFinancialStatements request = RetrofitClientInstance.getRetrofitInstance().create(TechnicianFinancialStatements.class);
        // The technician id comes from the "TechnicianId" extra. If the intent has no extras this
        // throws before the dialog can be dismissed.
        Call<List<FinancialItems>> call = request.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), startDate, endDate, apiUser, apiPassword, connectionString);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, which allows the views to be updated directly.
        call.enqueue(new Callback<List<FinancialItems>>() {
            @Override
            public void onResponse(Call<List<FinancialItems>> call, Response<List<FinancialItems>> response) {
                // The dialog is dismissed first on both paths, so it never stays open after a
                // reply or a failure.
                dialog.dismiss();
                // Retrofit gives a null body for unsuccessful HTTP responses, so these end up on
                // the connection-error path.
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(FinancialStatements.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(Call<List<FinancialItems>> call, Throwable t) {
                // A failure dismisses the dialog and shows the connection error. The figures
                // already on screen stay unchanged.
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(FinancialStatements.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }
        });

    }

    private void generateDataList(List<FinancialItems> financialItemsList) {
        // Only the first list item is read. A net income of exactly zero counts as no data, the
        // same as an empty list.
        if (financialItemsList.size() > 0 && financialItemsList.get(0).getNetIncome() != 0) {
            netIncome.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getNetIncome())));
            totalInvoice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getTotalInvoice())));
            specialistWage.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getSpecialistWage())));
            // The parts price is not read from the item; it is derived as total invoice minus
            // specialist wage. For example, 500000 minus 200000 shows 300000.
            partsPrice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getTotalInvoice() - financialItemsList.get(0).getSpecialistWage())));
            commissionAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getCommissionAmount())));
            cashPayment.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getCashPayment())));
            creditPayment.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(financialItemsList.get(0).getCreditPayment())));
        } else {
            // With no data, every figure is reset to zero and a no-items bar is shown, so stale
            // values from an earlier range are cleared.
            netIncome.setText("۰");
            totalInvoice.setText("۰");
            specialistWage.setText("۰");
            partsPrice.setText("۰");
            commissionAmount.setText("۰");
            cashPayment.setText("۰");
            creditPayment.setText("۰");
            ChocoBar.builder().setActivity(this)
                    .setActionText(getResources().getString(R.string.no_items_display))
                    .setDuration(3000)
                    .red()
                    .show();

        }
    }
}
