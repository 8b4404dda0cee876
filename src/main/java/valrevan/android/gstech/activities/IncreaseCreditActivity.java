/*
 * Lets a technician top up wallet credit: an amount field that regroups its digits as they are
 * typed, preset and ±5000 buttons, a confirmation dialog, then a server-registered payment paid
 * through the ZarinPal gateway. A confirm sends operation 1 through paymentOperation, and
 * PaymentResultList stores the returned payment id and calls payZarinPal. That call's authority
 * goes to the server as operation 3 in paymentAuthority, which opens the gateway only on a return
 * value of 1. The gateway's return link starts this activity again with a data URI, and onCreate
 * verifies it and sends operation 2, whose result updates the shown credit. The static myIntent
 * and paymentId carry the launch extras and the server payment id into that new instance.
 */
package valrevan.android.gstech.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Payment;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.PaymentOperation;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Each server call in the activity goes through the same PaymentOperation.sendParameters endpoint,
 * and its operation id (1, 2 or 3) selects the step.
 */
public class IncreaseCreditActivity extends AppCompatActivity {
    private static final String WEB_SERVICE_USER = "YOUR_WEB_SERVICE_USER";
    private static final String WEB_SERVICE_PASS = "YOUR_WEB_SERVICE_PASSWORD";
    /**
     * Sent with the user and password as the last three arguments of every sendParameters call.
     */
    private static final String DATA_CONNECTION = "MainConStr";

    private EditText inputAmount;
    /**
     * Re-entry guard for the text watcher: true means the next onTextChanged comes from the
     * watcher's own setText and must be skipped.
     */
    private boolean et_change = false;
    private MaterialDialog confirmAmountDialog;

    /**
     * Static, so an instance started by the gateway's return link can still read the launch
     * intent's Credit, MinAmount, TechnicianId and MobileNumber extras.
     */
    private static Intent myIntent;
    private Intent mIntent;
    /**
     * Static server payment id, sent as the first argument of every request; it is reset to 0
     * before each new operation 1 and filled from the operation 1 and operation 2 responses.
     */
    private static long paymentId = 0L;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//        Set Full Screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_increase_credit);

        mIntent = getIntent();
        // With no data URI this is a normal launch, so the launch intent is kept for a later
        // return from the gateway.
        if (mIntent.getData() == null) {

            myIntent = mIntent;
        } else {

            // Returning from the payment gateway: restore the original intent and verify the payment.
            // A process killed meanwhile has lost it, and the return link's own intent stays.
            if (myIntent != null)
                mIntent = myIntent;
            Uri uri = getIntent().getData();
            ZarinPal purchase = ZarinPal.getPurchase(this);
            purchase.verificationPayment(uri, (isPaymentSuccess, refID, paymentRequest) -> {
                if (isPaymentSuccess) {
                    // Operation 2 is sent with technician id 0 and gstechPayId 0, while the mobile
                    // and amount come back from the gateway's own request and refID becomes the
                    // receipt number.
                    paymentOperation(0, paymentRequest.getMobile(), paymentRequest.getAmount(), refID, 0, 2);
                } else {
                    ChocoBar.builder().setActivity(this)
                            .setActionText(" تراکنش ناموفق !!! ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });

        }


        final View decorView = getWindow().getDecorView();
        // Re-applies the hide-navigation flags whenever the system bars change visibility, so
        // after the user swipes the bars in they hide again.
        decorView.setOnSystemUiVisibilityChangeListener
                (visibility -> {
                    // Note that system bars will only be "visible" if none of the
                    // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                    int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                });

        TextView tv_btn_confirm = findViewById(R.id.tv_btn_confirm);
        String str_tv_btn_confirm = "افزایش اعتبار";
        tv_btn_confirm.setText(str_tv_btn_confirm);

        JustifiedTextView tv_credit_desc = findViewById(R.id.tv_credit_desc);
        // A missing MinAmount extra shows 0; the value gets thousands grouping from formatAmount
        // before its digits become Persian.
        String str_tv_credit_desc = "توجه داشته باشید برای دریافت سفارشات جدید، اعتبار کیف پول شما هیچ گاه از " +
                " " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(mIntent.getLongExtra("MinAmount", 0))) + "  " +
                "تومان پایینتر نیاید!";
        tv_credit_desc.setText(str_tv_credit_desc);
        tv_credit_desc.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));

        TextView tv_credit = findViewById(R.id.tv_credit);
        tv_credit.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_bold));
        String str_tv_credit = String.format("%s %s %s تومان", getResources().getString(R.string.creadit), " ",
                FormatHelper.toPersianNumber(FormatHelper.formatAmount(mIntent.getLongExtra("Credit", 0))));
        tv_credit.setText(str_tv_credit);

        RippleView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            btn_back.setEnabled(false);
            // The button stays disabled for 3 seconds so that repeated taps do not run
            // onBackPressed more than once.
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            onBackPressed();
        });

//        Amount
        inputAmount = findViewById(R.id.input_amount);
        // dispatchTouchEvent makes the field unfocusable, so a touch re-enables focus and empties
        // it. Returning false lets the EditText still handle the touch and open the keyboard.
        inputAmount.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            inputAmount.setText("");
            et_change = false;
            return false;
        });
        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skip the change caused by our own setText below
                if (et_change) {
                    // Example: typing 1234 runs this listener with the flag false, so it sets the
                    // flag, regroups the text to ۱,۲۳۴ and calls setText. That call re-enters
                    // here, finds the flag true, clears it and returns, so each user edit is
                    // regrouped once.
                    et_change = false;
                    return;
                } else et_change = true;
                inputAmount.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                if (!inputAmount.getText().toString().equals("")) {
                    // Digits past the eighteenth are dropped, so the amount stays below Long.MAX_VALUE
                    String digits = s.toString().replace(",", "").replace("\u066c", "");
                    // Both separator kinds (comma and U+066C) are removed before parsing, and
                    // Long.parseLong accepts Persian digits because Character.digit reads any
                    // Unicode decimal digit. Eighteen nines still fit in a long.
                    String str_amount = FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits)));

                    inputAmount.setText(str_amount);
                    // setText moves the cursor to the start, so it is put back at the end of the
                    // regrouped text.
                    inputAmount.setSelection(Objects.requireNonNull(inputAmount.getText()).toString().length());
                } else et_change = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


//        Selected twenty thousand
        TextView tv_twenty = findViewById(R.id.tv_twenty);
        // The preset values pass through the text watcher like typed text; regrouping text that is
        // already grouped gives the same string.
        tv_twenty.setOnClickListener(v ->

                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(20000L))));

//        Selected fifty thousand
        TextView tv_fifty = findViewById(R.id.tv_fifty);
        tv_fifty.setOnClickListener(v ->

                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(50000L))));

//        Selected hundred thousand
        TextView tv_hundred = findViewById(R.id.tv_hundred);
        tv_hundred.setOnClickListener(v ->
                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(100000L))));

//        Button Increase
        RippleView btn_increase = findViewById(R.id.btn_increase);
        btn_increase.setOnClickListener(v -> {
            if (!inputAmount.getText().toString().equals("")) {
                // Example: ۲۰,۰۰۰ becomes 20000 after digit conversion and separator removal, then
                // 25000, and is shown as ۲۵,۰۰۰.
                long amount = Long.parseLong
                        (FormatHelper.toEnglishNumber(inputAmount.getText().toString())

                                .replace(",", "")
                                .replace("\u066c", ""));
                amount += 5000;

                String str_amount = FormatHelper.toPersianNumber(FormatHelper.formatAmount(amount));

                inputAmount.setText(str_amount);

            } else {
                // An empty field is first set to 0, so the step below parses 0 and the field ends
                // at 5000.
                inputAmount.setText(FormatHelper.toPersianNumber("0"));
                long amount = Long.parseLong
                        (FormatHelper.toEnglishNumber(inputAmount.getText().toString())

                                .replace(",", "")
                                .replace("\u066c", ""));
                amount += 5000;

                String str_amount = FormatHelper.toPersianNumber(FormatHelper.formatAmount(amount));

                inputAmount.setText(str_amount);
            }
        });

//        Button Decrease
        RippleView btn_decrease = findViewById(R.id.btn_decrease);
        btn_decrease.setOnClickListener(v -> {

            // The field is only lowered when it holds at least 5000; a smaller value or an empty
            // field is set to 0, so the amount never goes negative. For example, 3000 becomes 0.
            if (!Objects.requireNonNull(inputAmount.getText()).toString().equals("") &&
                    Long.parseLong
                            (FormatHelper.toEnglishNumber
                                    (Objects.requireNonNull(inputAmount.getText()).toString()
                                            .replace(",", "")
                                            .replace("\u066c", ""))) >= 5000) {

                long amount = Long.parseLong
                        (FormatHelper.toEnglishNumber(inputAmount.getText().toString())
                                .replace(",", "")
                                .replace("\u066c", "")) - 5000;

                String str_amount = FormatHelper.toPersianNumber(FormatHelper.formatAmount(amount));

                inputAmount.setText(str_amount);
            } else {
                inputAmount.setText(FormatHelper.toPersianNumber("0"));
            }
        });

//        Button Confirm
        RippleView btn_confirm = (RippleView) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(view -> {
            // As with the back button, the button is disabled for 3 seconds against double taps.
            btn_confirm.setEnabled(false);
            new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
            if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() > 0) {
                // The field text is parsed without toEnglishNumber, and Character.digit reads its
                // Persian digits. checkValidation shows its own notice when the amount is
                // rejected, so nothing more is shown here.
                if (checkValidation(Long.parseLong(inputAmount.getText().toString().trim().replace(",", "").replace("\u066c", ""))))
                {

                    /*
                     * Show confirm Layout in Dialog */

                    View view_dialog = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

                    TextView tv_title = (TextView) view_dialog.findViewById(R.id.tv_title);
                    tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));
                    // The confirmation text repeats the field's grouped text as it is shown.
                    String message = "آیا مبلغ" + "  "
                            + FormatHelper.toPersianNumber(inputAmount.getText().toString()) + "  " + "تومان"
                            + " مورد تأیید می باشد؟";

                    tv_title.setText(message);

                    RippleView btn_close = (RippleView) view_dialog.findViewById(R.id.btn_close);
                    btn_close.setOnClickListener(v -> {
                        if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                            confirmAmountDialog.dismiss();
                    });

                    RippleView btn_confirm1 = (RippleView) view_dialog.findViewById(R.id.btn_confirm);
                    // Confirming closes the dialog first, and no request is sent without a
                    // connection.
                    btn_confirm1.setOnClickListener(v -> {
                        btn_confirm1.setEnabled(false);
                        new Handler().postDelayed(() -> btn_confirm1.setEnabled(true), 3000);

                        if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                            confirmAmountDialog.dismiss();

                        if (isInternetOn(getApplicationContext())) {

                            // A fresh operation 1 must not carry the id of an earlier payment, so
                            // the static id is cleared before sending.
                            paymentId = 0;

                            // Operation 1 sends the launch intent's technician id and mobile
                            // number, an empty refId and -1 as gstechPayId; the server's reply
                            // goes to PaymentResultList case 1.
                            paymentOperation(mIntent.getIntExtra("TechnicianId", 0),
                                    mIntent.getStringExtra("MobileNumber"),
                                    Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString().trim()
                                    .replace(",", ""))),
                                    "",-1, 1);

                        } else {

                            ChocoBar.builder().setActivity(this)
                                    .setActionText(getResources().getString(R.string.no_internet))
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    });

                    RippleView btn_cancel = (RippleView) view_dialog.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(v -> {
                        if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                            confirmAmountDialog.dismiss();
                    });

                    // A new dialog is built on every confirm, and the field holds it so that the
                    // close, confirm and cancel buttons can dismiss whichever one is showing.
                    confirmAmountDialog = new MaterialDialog.Builder(this)
                            .customView(view_dialog, false)
                            .build();

                    Objects.requireNonNull(confirmAmountDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // When the dialog's system bars appear, this listener re-hides the bars of the
                    // activity's window, not the dialog's.
                    confirmAmountDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                            (visibility -> {
                                // Note that system bars will only be "visible" if none of the
                                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                                int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                            });

                    new ShowImmersiveDialog(confirmAmountDialog, this);

                    confirmAmountDialog.show();
                }
            } else {
                ChocoBar.builder().setActivity(this)
                        .setActionText(" لطفا مبلغ مورد نظر خود را وارد نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();

            }

        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * shows a connection notice and returns false.
     */
    private boolean isInternetOn(Context context) {

        boolean result = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            result = activeNetwork != null &&
                    activeNetwork.isConnected();

        } catch (Exception e) {

            e.printStackTrace();

            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }

        return result;
    }

    private boolean checkValidation(long amount) {

        boolean valid = true;

        // Amounts below 100 show a notice and are rejected; any larger amount passes.
        if (amount < 100) {
            ChocoBar.builder().setActivity(this)
                    .setActionText("حداقل مبلغ جهت پرداخت ۵,۰۰۰ تومان می باشد.")
                    .setDuration(3000)
                    .red()
                    .show();
            valid = false;
        }

        return valid;
    }

    /**
     * Only ACTION_DOWN is checked, and only when the focused view is a TextInputEditText. A press
     * outside its on-screen rectangle (raw screen coordinates against the global visible rect)
     * clears focus, hides the keyboard and re-hides the bars.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the keyboard when touching outside the focused input
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    // Turning focusability off keeps the field from taking focus back at once; the
                    // field's touch listener turns it on again.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows a progress dialog that cannot be cancelled, sends one request and dismisses the dialog
     * in both callbacks. A non-null body goes to PaymentResultList, while a null body or a failure
     * only shows a notice.
     */
    private void paymentOperation(int technicianId, String mobileNumber, long amount, String refId, int gstechPayId, int operationId) {
        Dialog dialog = new Dialog(IncreaseCreditActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();
        PaymentOperation paymentOperation = RetrofitClientInstance.getRetrofitInstance().create(PaymentOperation.class);
        // The second argument is always 0 here, and the static paymentId is sent as it stands at
        // call time.
        Call<List<Payment>> call = paymentOperation.sendParameters(paymentId, 0L,
                technicianId, amount, refId, gstechPayId, mobileNumber,
                operationId, WEB_SERVICE_USER, WEB_SERVICE_PASS, DATA_CONNECTION);
        call.enqueue(new Callback<List<Payment>>() {

            @Override
            public void onResponse(@NonNull Call<List<Payment>> call, @NonNull Response<List<Payment>> response) {

                dialog.dismiss();

                if (response.body() != null) {

                    PaymentResultList(response.body(), operationId, technicianId, amount, mobileNumber, refId);

                } else {
                    ChocoBar.builder().setActivity(IncreaseCreditActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Payment>> call, @NonNull Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(IncreaseCreditActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Reads only the first row and does nothing for an empty list or for an operation id other
     * than 1 or 2; operation 3 responses are handled in paymentAuthority.
     */
    @SuppressLint("SetTextI18n")
    private void PaymentResultList(List<Payment> paymentList, int operationId,
                                   int technicianId, long amount, String mobile, String refId) {

        String message;

        if (paymentList.size() > 0) {

            switch (operationId) {

                case 1:
                    // On a return value of 1, the payment id is kept for the authority and
                    // verification requests and the gateway is started with the merchant id the
                    // server returned. Any other value ends the flow without a notice.
                    if (paymentList.get(0).getReturnValue() == 1) {
                        paymentId = paymentList.get(0).getPaymentId();
                        payZarinPal(paymentList.get(0).getMerchantId(), amount, mobile);
                    }
                    break;

                case 2:

                    if (paymentList.get(0).getReturnValue() == 1) {

                        // Success: the receipt notice stays until dismissed, the amount field is
                        // emptied, and the first row's getPaymentId value is stored as the Credit
                        // extra and shown as the new credit.
                        paymentId = 0L;
                        message = "پرداخت با موفقیت ثبت شد\n" + "شماره رسید : " +
                                refId;
                        ChocoBar.builder().setActivity(this)
                                .setActionText(message)
                                .setDuration(ChocoBar.LENGTH_INDEFINITE)
                                .green()
                                .show();

                        TextView tv_amount = (TextView) findViewById(R.id.input_amount);
                        tv_amount.setText("");

                        // Both the current intent and mIntent are updated, because after a return
                        // from the gateway mIntent is the restored launch intent, not getIntent().
                        getIntent().putExtra("Credit", paymentList.get(0).getPaymentId());
                        mIntent.putExtra("Credit", paymentList.get(0).getPaymentId());

                        TextView tv_credit = (TextView) findViewById(R.id.tv_credit);
                        String str_tv_credit = String.format("%s %s %s تومان ", getResources().getString(R.string.creadit), "  ",
                                FormatHelper.toPersianNumber(FormatHelper.formatAmount(paymentList.get(0).getPaymentId())));
                        tv_credit.setText(str_tv_credit);

                        paymentId = paymentList.get(0).getPaymentId();

                    } else {
                        // The gateway payment went through but the server returned a value other
                        // than 1, so the notice shows the receipt number together with that return
                        // value.
                        message = "پرداخت با موفقیت ثبت شد\n" + "شماره رسید : " + refId +

                                "\n" +

                                "خطا در ثبت اطلاعات : " + paymentList.get(0).getReturnValue();

                        ChocoBar.builder().setActivity(this)
                                .setActionText(message)
                                .setDuration(ChocoBar.LENGTH_INDEFINITE)
                                .red()
                                .show();
                    }

                    break;

            }

        }
    }

    /**
     * Builds the gateway request from the server's merchant id and the entered amount and mobile.
     * The callback URL is the return link the gateway opens afterwards, which onCreate reads
     * through getData().
     */
    private void payZarinPal(String merchantId, long amount, String mobile) {

        PaymentRequest paymentRequest = ZarinPal.getPaymentRequest();
        paymentRequest.setMerchantID(merchantId);

        paymentRequest.setAmount(amount);
        paymentRequest.setDescription("From App Homefix Technician");
        paymentRequest.setCallbackURL("zreturn://zarinpal_technician_payment");
        paymentRequest.setMobile(mobile);
        paymentRequest.isZarinGateEnable(true);


        ZarinPal purchase = ZarinPal.getPurchase(getApplicationContext());
        purchase.startPayment(paymentRequest, (status, authority, paymentGatewayUri, intent) -> {
            // The authority is posted only when the status is 100 and an intent came back;
            // otherwise only a red notice is shown.
            if (intent != null && status == 100) {

                // The gateway intent is not opened here; paymentAuthority opens it once the server
                // has recorded the authority.
                paymentAuthority(Long.parseLong(authority), intent);

            } else {

                ChocoBar.builder().setActivity(IncreaseCreditActivity.this)
                        .setActionText(" اطلاعات درگاه پرداخت، معتبر نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();

            }
        });
    }

    /**
     * Operation 3 sends the stored paymentId together with the authority in the refId slot, with
     * technician id 0, amount 0, gstechPayId -1 and an empty mobile.
     */
    private void paymentAuthority(long authority, Intent intent) {

        PaymentOperation paymentOperation = RetrofitClientInstance.getRetrofitInstance().create(PaymentOperation.class);
        Call<List<Payment>> call = paymentOperation.sendParameters(paymentId, 0L, 0, 0L,
                String.valueOf(authority), -1, "",
                3, WEB_SERVICE_USER, WEB_SERVICE_PASS, DATA_CONNECTION);
        call.enqueue(new Callback<List<Payment>>() {

            @Override
            public void onResponse(@NonNull Call<List<Payment>> call, @NonNull Response<List<Payment>> response) {

                if (response.body() != null) {

                    // The gateway opens only when the first row's return value is 1; any other
                    // value leaves the user on this screen without a notice.
                    if (response.body().get(0).getReturnValue() == 1)
                        startActivity(intent);

                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Payment>> call, @NonNull Throwable t) {
                t.printStackTrace();
                ChocoBar.builder().setActivity(IncreaseCreditActivity.this)
                        .setActionText(R.string.action_connection_error)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });


    }
}
