/*
 * Lets a technician request a withdrawal of part of their credit. It handles amount entry, checks
 * it against the Credit and BlockedAmount extras of the launching intent, asks for confirmation in
 * a dialog, and sends a Retrofit call whose result decides whether the activity finishes. onCreate
 * wires every view, and a text watcher keeps the field showing grouped Persian digits; the plus,
 * minus and preset buttons write values that pass through that same watcher. Confirming runs
 * checkValidation, then the dialog, then isInternetOn and insertDepositRequest, whose callback
 * hands the body to setDepositResult. Immersive mode is reapplied from several places so the
 * system bars stay hidden.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianDepositRequest;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Screen for one deposit request; the intent must carry extras, since every read goes through
 * Objects.requireNonNull(getIntent().getExtras()) and throws if they are absent.
 */
public class DepositRequestActivity extends AppCompatActivity {

    /**
     * The single amount field; every handler reads its formatted text back and strips the grouping
     * separators before parsing.
     */
    private TextInputEditText inputAmount;
    /**
     * Holds the most recently built confirmation dialog, so the close, cancel and confirm buttons
     * and setDepositResult can dismiss it; it is replaced on each confirm click.
     */
    private MaterialDialog confirmAmountDialog;
    InputMethodManager imm;
    /**
     * Re-entry guard for the text watcher: true while the watcher's own setText call is in
     * progress, so the nested onTextChanged returns at once instead of reformatting again.
     */
    private boolean et_change = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive flags are set before the layout is inflated, and the listener below sets them
        // again whenever the system UI visibility changes, so bars shown by a swipe are hidden
        // again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_increase_credit);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        ((TextView) findViewById(R.id.tv_header_text)).setText(getResources().getString(R.string.request_payment));
        ((TextView) findViewById(R.id.tv_btn_confirm)).setText(getResources().getString(R.string.request_payment));

        ((JustifiedTextView) findViewById(R.id.tv_credit_desc)).setText("لطفا مبلغ درخواستی جهت واریز وجه را وارد نمایید. توجه داشته باشید درخواست وجه فقط یک مرتبه در هر روز امکان پذیر است.\n" +
                "با توجه به اینکه واریز وجه از طریق سیستم پایا انجام میپذیرد، واریز در اولین روز کاری انجام خواهد شد.\n" +
                "در نظر داشته باشید مبلغ درخواستی نباید به صورتی باشد که مانده حساب کمتر از  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("BlockedAmount"))) + "  تومان شود!");

        ((JustifiedTextView) findViewById(R.id.tv_credit_desc)).setTypeface(ResourcesCompat.getFont(this, R.font.yregular));

        ((TextView) findViewById(R.id.tv_credit)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_bold));
        ((TextView) findViewById(R.id.tv_credit)).setText(String.format("%s %s %s تومان", getResources().getString(R.string.creadit), " ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("Credit")))));

        RippleView btnBack = findViewById(R.id.btn_back);
        // The button is disabled for 3000 ms, so a quick double tap cannot trigger onBackPressed
        // twice.
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        inputAmount = findViewById(R.id.input_amount);

        // Each touch restores focusability, which dispatchTouchEvent removes, and clears the
        // field; returning false lets the edit text still handle the touch and show the keyboard.
        inputAmount.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            inputAmount.setText(getResources().getString(R.string.empty));
            // The setText above runs the watcher with empty text, which ends with the flag false
            // anyway; this makes sure the next keystroke is formatted.
            et_change = false;

            return false;
        });

        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Second entry, caused by setText below: clear the guard and leave, so formatting
                // happens once per user edit.
                if (et_change) {
                    et_change = false;
                    return;
                }
                et_change = true;

                inputAmount.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

                // An empty field, for example after the touch listener cleared it, is not parsed;
                // the guard is reset so the next edit is handled.
                if (!Objects.requireNonNull(inputAmount.getText()).toString().equals("")) {
                    // Digits past the eighteenth are dropped, so the amount stays below Long.MAX_VALUE
                    String digits = s.toString().replace(",", "").replace("\u066C", "");
                    // Long.parseLong accepts any Unicode decimal digit, so Persian digits parse
                    // here without conversion. Example: typing a digit that gives 12000 is
                    // reformatted to grouped Persian digits.
                    long amount = Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
                    String formattedAmount = FormatHelper.toPersianNumber(FormatHelper.formatAmount(amount));

                    inputAmount.setText(formattedAmount);
                    // Moves the cursor to the end, because setText would otherwise leave it at the
                    // start and the next digit would be typed in front.
                    inputAmount.setSelection(Objects.requireNonNull(inputAmount.getText()).toString().length());
                } else {
                    et_change = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputAmount.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Either a hardware Enter or the IME Done action reapplies immersive mode; returning
            // false keeps the default editor action, such as closing the keyboard.
            if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            return false;
        });

        // Preset amounts of 20000, 50000 and 100000 are written already formatted; the watcher
        // then parses and reformats them to the same text.
        findViewById(R.id.tv_twenty).setOnClickListener(view -> inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(20000))));
        findViewById(R.id.tv_fifty).setOnClickListener(view -> inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(50000))));
        findViewById(R.id.tv_hundred).setOnClickListener(view -> inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(100000))));

        RippleView btnIncrease = findViewById(R.id.btn_increase);
        // Adds 5000 to the current amount, for example 12000 becomes 17000. An empty field is
        // first set to a Persian zero and then treated as 0, so the result is 5000.
        btnIncrease.setOnClickListener(view -> {
            if (!Objects.requireNonNull(inputAmount.getText()).toString().equals("")) {
                long amount = Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).replace(",", "").replace("\u066C", ""));
                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(amount + 5000)));
            } else {
                inputAmount.setText(FormatHelper.toPersianNumber("0"));
                long amount = Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).replace(",", "").replace("\u066C", ""));
                inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(amount + 5000)));
            }
        });

        RippleView btnDecrease = findViewById(R.id.btn_decrease);
        // Subtracts 5000 but never goes below zero: 12000 gives 7000, while 3000 or an empty field
        // gives 0.
        btnDecrease.setOnClickListener(view -> {
            if (!Objects.requireNonNull(inputAmount.getText()).toString().equals("")) {
                long amount = Long.parseLong(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputAmount.getText()).toString().replace(",", "").replace("\u066C", "")));
                if (amount >= 5000) {
                    inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(FormatHelper.toEnglishNumber(inputAmount.getText().toString()).replace(",", "").replace("\u066C", "")) - 5000)));
                } else {
                    inputAmount.setText(FormatHelper.toPersianNumber("0"));
                }
            } else {
                inputAmount.setText(FormatHelper.toPersianNumber("0"));
            }
        });

        RippleView btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(view -> {
            // The confirm button is disabled for 3000 ms so repeated taps do not stack several
            // confirmation dialogs.
            btnConfirm.setEnabled(false);
            new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

            if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() > 0) {
                // The amount must pass checkValidation before the dialog is built; on failure
                // checkValidation has already shown the reason.
                if (checkValidation(Long.parseLong(inputAmount.getText().toString().trim().replace(",", "").replace("\u066C", "")))) {
                    //====================Confirm Dialog============================//

                    View dialogView = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

                    TextView tvTitle = dialogView.findViewById(R.id.tv_title);
                    tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));
                    // The title quotes the field text as it stands, grouped and in Persian digits.
                    tvTitle.setText("آیا مبلغ  " + FormatHelper.toPersianNumber(inputAmount.getText().toString()) + "  تومان مورد تأیید می باشد؟");

                    RippleView btnClose = dialogView.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(view11 -> {
                        if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                            confirmAmountDialog.dismiss();
                    });

                    RippleView btnConfirmRequest = dialogView.findViewById(R.id.btn_confirm);
                    btnConfirmRequest.setOnClickListener(view12 -> {
                        // The confirm button is disabled briefly so one dialog cannot send two
                        // requests; the dialog is dismissed before the network check.
                        btnConfirmRequest.setEnabled(false);
                        new Handler().postDelayed(() -> btnConfirmRequest.setEnabled(true), 3000);
                        if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                            confirmAmountDialog.dismiss();

                        if (isInternetOn(getApplicationContext())) {
                            // The amount is read from the field again at this point rather than
                            // taken from the value validated earlier.
                            insertDepositRequest(Long.parseLong(inputAmount.getText().toString().trim().replace(",", "").replace("\u066C", "")));
                        } else {
                            ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
                        }

                    });

                    RippleView btnCancel = dialogView.findViewById(R.id.btn_cancel);
                    btnCancel.setOnClickListener(view13 -> {
                        if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                            confirmAmountDialog.dismiss();
                    });

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                            .customView(dialogView, false);
                    confirmAmountDialog = builder.build();

                    // The window background is made transparent so only the custom layout's own
                    // background shows.
                    Objects.requireNonNull(confirmAmountDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // Changes in the dialog window's system UI reapply the flags to the activity
                    // window behind it.
                    confirmAmountDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

                    new ShowImmersiveDialog(confirmAmountDialog, this);

                    confirmAmountDialog.show();

                }
            } else {
                ChocoBar.builder().setActivity(this).setActionText("لطفا مبلغ مورد نظر خود را وارد نمایید").setDuration(3000).red().show();
            }
        });

    }

    /**
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws; in the last case an error bar is also shown.
     */
    private boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return connected;
    }

    /**
     * The allowed range is 5000 up to Credit minus BlockedAmount. Example: Credit 100000 and
     * BlockedAmount 30000 allow at most 70000, so 80000 fails the first test and 4000 fails the
     * second. Missing keys read as 0.
     */
    private boolean checkValidation(long amount) {
        if ((Objects.requireNonNull(getIntent().getExtras()).getLong("Credit") - getIntent().getExtras().getLong("BlockedAmount")) < amount) {
            ChocoBar.builder().setActivity(this).setActionText("مبلغ وارد شده بیش از حد مجاز می باشد.\n" +
                    "مبلغ درخواستی نباید به صورتی باشد که مانده حساب شما کمتر از  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("BlockedAmount"))) + "  تومان شود!").setDuration(3000).red().show();
            return false;
        } else if (amount < 5000) {
            ChocoBar.builder().setActivity(this).setActionText("حداقل مبلغ جهت برداشت ۵,۰۰۰ تومان می باشد.").setDuration(3000).red().show();
            return false;
        }
        return true;
    }

    private void insertDepositRequest(long amount) {

        // A title-less progress dialog with a transparent background covers the screen until the
        // call returns; both callbacks dismiss it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Objects.requireNonNull(dialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        new ShowImmersiveDialog(dialog, this);

        dialog.show();

        TechnicianDepositRequest requests = RetrofitClientInstance.getRetrofitInstance().create(TechnicianDepositRequest.class);
        // Sends the TechnicianId extra, the amount and fixed string arguments; the call is
        // enqueued, so this method returns before any result arrives.
        Call<List<Result>> call = requests.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), amount, "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                dialog.dismiss();
                // A response with no body, such as an HTTP error, is shown as a connection error,
                // the same as a transport failure.
                if (response.body() != null) {
                    setDepositResult(response.body());
                } else {
                    ChocoBar.builder().setActivity(DepositRequestActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(DepositRequestActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }
        });
    }

    private void setDepositResult(List<Result> body) {
        // An empty list shows nothing; otherwise only the last element's return value counts,
        // since the loop overwrites resultNumber on every pass.
        if (body.size() > 0) {
            long resultNumber = 0;
            for (Result result : body) {
                resultNumber = (result.getReturnValue());
            }

            // Code 1 means the request was stored, 2 means one already exists today, and any other
            // value is shown after the error label.
            if (resultNumber == 1) {

                if (confirmAmountDialog != null && confirmAmountDialog.isShowing())
                    confirmAmountDialog.dismiss();

                // Result code 2 and finish are delayed by 700 ms, so the green success bar shown
                // below appears before the screen closes.
                new Handler().postDelayed(() -> {
                    setResult(2, getIntent());

                    finish();
                }, 700);

                ChocoBar.builder().setActivity(this).setActionText("ثبت درخواست شما با موفقیت ثبت گردید").setDuration(3000).green().show();
            } else if (resultNumber == 2) {
                ChocoBar.builder().setActivity(this).setActionText("شما امروز یک درخواست وجه ثبت شده دارید!\n" +
                        "توجه داشته باشید در هر روز مجاز به ثبت یک درخواست می باشید").setDuration(3000).red().show();
            } else {
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.error_number) + resultNumber).setDuration(3000).red().show();
            }


        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; moves and lifts pass straight through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof TextInputEditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                // getGlobalVisibleRect and getRawX/getRawY both use screen coordinates, so a tap
                // outside the field's visible area counts as leaving it.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    // Focusability is removed so the field cannot take focus again by itself; the
                    // touch listener on the field restores it.
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);

                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tapped view still gets its touch after the field
        // loses focus.
        return super.dispatchTouchEvent(event);
    }

}
