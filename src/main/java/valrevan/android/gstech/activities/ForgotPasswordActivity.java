/*
 * Runs a two-step password reset screen: the user types a mobile number, the app asks a web
 * service for a code for that number, and then the user types the five-character code into a pin
 * field. onCreate wires both panels, and the reset button validates the number, checks
 * connectivity, calls getSmsCode and starts the countdown. The Retrofit callback hands the reply
 * to randomCodeDataList, which either shows an error or swaps to the code panel and stores the
 * expected code in smscode. The pin field's watcher compares each five-character entry with
 * smscode and, on a match, opens ChangePasswordActivity with the number. Both fields rewrite their
 * text into Persian digits, while every check and request converts back to English digits first.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.RandomCode;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.GetRandomCode;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class ForgotPasswordActivity extends AppCompatActivity {

    private TextInputEditText inputMobile;
    private TextInputLayout layoutMobile, layoutSMSCode;
    /**
     * Expected code from the last reply whose return value was 2; it stays null until then, so any
     * entry compared against it takes the mismatch path.
     */
    private String smscode;
    private PinEntryEditText peetSmsCode;
    private RelativeLayout rlResetPasswordRequest, rlResetPasswordResult;
    private ImageView background1, background2;
    /**
     * Shared keyboard manager, set in onCreate and assigned again in dispatchTouchEvent before
     * hiding the keyboard.
     */
    InputMethodManager imm;
    private TextView tvTimer, tvSendAgain, tvResetPasswordTitle;
    /**
     * The running countdown; startTimer cancels and replaces it, and timercount holds the
     * remaining milliseconds, changed only by ticks posted to the UI thread.
     */
    Timer timer;
    long timercount;
    /**
     * Re-entry guards for the pin watcher (et_change) and the mobile watcher (et_change2): setText
     * inside onTextChanged fires the same watcher again synchronously, and the flag makes that
     * nested call clear itself and return instead of looping.
     */
    private boolean et_change = false;
    private boolean et_change2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //immersive mode {start}
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_forgot_password);
        // immersive mode {end}
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // Starts on the request panel with its background; randomCodeDataList and the edit-number
        // link swap these four views as two panels.
        rlResetPasswordResult = findViewById(R.id.rl_reset_password_result);
        rlResetPasswordResult.setVisibility(View.GONE);

        rlResetPasswordRequest = findViewById(R.id.rl_reset_password_request);
        rlResetPasswordRequest.setVisibility(View.VISIBLE);

        background1 = findViewById(R.id.background1);
        background1.setVisibility(View.VISIBLE);

        background2 = findViewById(R.id.background2);
        background2.setVisibility(View.GONE);

        layoutSMSCode = findViewById(R.id.layout_sms_code);

        tvTimer = findViewById(R.id.tv_timer);
        tvSendAgain = findViewById(R.id.tv_send_again);

        tvTimer.setTypeface(ResourcesCompat.getFont(this, R.font.yfat));
        tvSendAgain.setTypeface(ResourcesCompat.getFont(this, R.font.yfat));

        //input method manager {start}
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //input method manager {end}

        //first mobile {start}
            inputMobile = findViewById(R.id.input_mobile);
            inputMobile.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

            layoutMobile = findViewById(R.id.l_input_mobile);
            layoutMobile.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

            // Tapping the field makes it focusable again after dispatchTouchEvent turned that off;
            // returning false lets normal touch handling place the cursor.
            inputMobile.setOnTouchListener((v, event) -> {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            });

            // Touching the surrounding layout forwards focus to the field and opens the keyboard,
            // so the whole box acts as the input target.
            layoutMobile.setOnTouchListener((v, event) -> {
                inputMobile.setFocusable(true);
                inputMobile.setFocusableInTouchMode(true);
                inputMobile.requestFocus();
                imm.showSoftInput (inputMobile, 0);
                return false;
            });

            // Shows the blue border while the field has focus and restores the normal border when
            // focus leaves.
            inputMobile.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    layoutMobile.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
                }
                if (!hasFocus){
                    layoutMobile.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
                }
            });

            RippleView btnResetPassword = findViewById(R.id.btn_reset_password);
            final LinearLayout llBtnResetPassword = findViewById(R.id.ll_btn_reset_password);
            btnResetPassword.setOnClickListener(v -> {
                // Disables the button for 3000 ms so repeated taps do not start several requests
                // and timers.
                btnResetPassword.setEnabled(false);
                new Handler().postDelayed(() -> btnResetPassword.setEnabled(true), 3000);
                // Validation and the request both use the trimmed text converted to English
                // digits, because the field itself shows Persian digits.
                if (checkValidation(FormatHelper.toEnglishNumber(Objects.requireNonNull
                        (inputMobile.getText()).toString().trim()))){
                    if (isInternetOn(getApplicationContext())){
                        getSmsCode(FormatHelper.toEnglishNumber(Objects.requireNonNull
                                (inputMobile.getText()).toString().trim()));
                        // The countdown starts at once, before the web service replies.
                        startTimer();
                    }else {
                        // With no active connection only a red message appears; no request is sent
                        // and no countdown starts.
                        ChocoBar.builder().setActivity(this)
                                .setActionText(getResources().getString(R.string.no_internet))
                                .setDuration(3000).red().show();
                    }
                }
            });

            inputMobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The nested call caused by setText below arrives here with the flag set,
                    // clears it and returns, so the digit conversion runs once per user edit.
                    if (et_change2) {
                        et_change2 = false;
                        return;
                    }
                    et_change2 = true;

                    // Replacing the whole text would reset the cursor, so it is moved back to the
                    // end.
                    inputMobile.setText(FormatHelper.toPersianNumber(s.toString()));
                    inputMobile.setSelection(Objects.requireNonNull(inputMobile.getText()).toString().length());

                    //hide keyboard
                    if (FormatHelper.toEnglishNumber(inputMobile.getText().toString()).length() == 11 &&
                            FormatHelper.toEnglishNumber(inputMobile.getText().toString()).startsWith("09")){
                        View view1 = ForgotPasswordActivity.this.getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);

                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                        }
                        llBtnResetPassword.setVisibility(View.VISIBLE);
                    }

                    // At exactly 10 characters, such as after deleting one digit from a complete
                    // number, the button is hidden again; other lengths leave it unchanged.
                    if (inputMobile.getText().toString().length() == 10){
                        llBtnResetPassword.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        //first mobile {end}

        final TextView tvEditNumber = findViewById(R.id.tv_edit_number);
        // Returns to the request panel so the number can be changed; the button stays hidden until
        // the watcher sees a complete number again.
        tvEditNumber.setOnClickListener(v -> {
            tvEditNumber.setEnabled(false);
            new Handler().postDelayed(() -> tvEditNumber.setEnabled(true), 3000);

            rlResetPasswordResult.setVisibility(View.GONE);
            background2.setVisibility(View.GONE);
            rlResetPasswordRequest.setVisibility(View.VISIBLE);
            background1.setVisibility(View.VISIBLE);

            llBtnResetPassword.setVisibility(View.INVISIBLE);

        });

        //svg 2 {start}
            ImageView svg2 = findViewById(R.id.svg2);
            // Sizes the icon in proportion to the screen: a 1080 by 1920 pixel display gives 210
            // by 315 pixels, and 720 by 1280 gives 140 by 210.
            ViewGroup.LayoutParams svg2params = svg2.getLayoutParams();
            float width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            float height = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            float newwidth = (width * 210) / 1080;
            float newheight = (height * 315) / 1920;
            svg2params.width = (int) newwidth;
            svg2params.height = (int) newheight;
            svg2.setLayoutParams(svg2params);
            float width2 = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            float height2 = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            float newwidth2 = (width2 * 360) / 1080;
            float newheight2 = (height2 * 384) / 1920;
            // Right and bottom margins scale the same way, 360/1080 of the width and 384/1920 of
            // the height; 1080 by 1920 gives 360 and 384 pixels.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) svg2.getLayoutParams();
            params2.setMargins(0, 0, (int) newwidth2, (int) newheight2);
        //svg 2 {end}

        //svg 3 {start}
            ImageView svg3 = findViewById(R.id.icon_top);
            // Same sizing and margins as svg2, applied to the icon shown for a wrong code.
            ViewGroup.LayoutParams svg3params = svg3.getLayoutParams();
            float width3 = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            float height3 = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            float newwidth3 = (width3 * 210) / 1080;
            float newheight3 = (height3 * 315) / 1920;
            svg3params.width = (int) newwidth3;
            svg3params.height = (int) newheight3;
            svg3.setLayoutParams(svg3params);
            float width4 = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            float height4 = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            float newwidth4 = (width4 * 360) / 1080;
            float newheight4 = (height4 * 384) / 1920;
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) svg3.getLayoutParams();
            params3.setMargins(0, 0, (int) newwidth4, (int) newheight4);
        //svg 3 {end}

        tvSendAgain.setVisibility(View.GONE);
        tvTimer.setVisibility(View.VISIBLE);
        // Resending reuses the current number text, requests a new code and restarts the countdown
        // from 60 seconds.
        tvSendAgain.setOnClickListener(v -> {
            getSmsCode(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobile.getText()).toString().trim()));
            startTimer();
        });

        //second smscode {start}
            peetSmsCode = findViewById(R.id.peet_sms_code);
            peetSmsCode.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

            // Same focus hand-off as the mobile field: a tap restores focusability removed by
            // dispatchTouchEvent.
            peetSmsCode.setOnTouchListener((v, event) -> {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            });

            // Touching the code box focuses the pin field and opens the keyboard.
            layoutSMSCode.setOnTouchListener((v, event) -> {
                peetSmsCode.setFocusable(true);
                peetSmsCode.setFocusableInTouchMode(true);
                peetSmsCode.requestFocus();
                imm.showSoftInput (peetSmsCode, 0);
                return false;
            });

            // Blue border while focused, normal border otherwise; a wrong code replaces it with
            // the error shape.
            peetSmsCode.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    layoutSMSCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
                }
                if (!hasFocus){
                    layoutSMSCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
                }
            });

            peetSmsCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Same re-entry guard as the mobile watcher, using et_change.
                    if (et_change) {
                        et_change = false;
                        return;
                    }
                    et_change = true;

                    peetSmsCode.setText(FormatHelper.toPersianNumber(s.toString()));
                    peetSmsCode.setSelection(Objects.requireNonNull(peetSmsCode.getText()).toString().length());

                    // Five characters is a complete code: the keyboard closes and the entry,
                    // converted to English digits, is compared with smscode.
                    if (peetSmsCode.getText().toString().length() == 5 ) {
                        View view1 = ForgotPasswordActivity.this.getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                        // On a match the spinning svg2 icon appears, any open
                        // LoginRegisterActivity and LoginActivity instances are finished, and
                        // after 1000 ms ChangePasswordActivity opens with the number under
                        // "UserName" while this screen finishes.
                        if (FormatHelper.toEnglishNumber(peetSmsCode.getText().toString()).equals(smscode)) {
                            svg2.setVisibility(View.VISIBLE);
                            Animation rotation = AnimationUtils.loadAnimation(ForgotPasswordActivity.this, R.anim.rotate);
                            svg2.startAnimation(rotation);
                            if (LoginRegisterActivity.getInstance() != null) {
                                LoginRegisterActivity.getInstance().finish();
                            }
                            if (LoginActivity.getInstance() != null) {
                                LoginActivity.getInstance().finish();
                            }
                            new Handler().postDelayed(() -> {
                                Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                                intent.putExtra("UserName", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobile.getText()).toString().trim()));
                                startActivity(intent);
                                finish();
                            }, 1000);
                        } else {
                            // On a mismatch svg3 spins, the box takes the wrong-code shape and a
                            // red message appears; the entry stays so the user can delete a digit
                            // and retry.
                            svg3.setVisibility(View.VISIBLE);
                            Animation rotation = AnimationUtils.loadAnimation(ForgotPasswordActivity.this, R.anim.rotate);
                            svg3.startAnimation(rotation);
                            layoutSMSCode.setBackground(getResources().getDrawable(R.drawable.shape_wrongcode));
                            peetSmsCode.setHighlightColor(ContextCompat.getColor(getApplicationContext(), R.color.app_color3));
                            ChocoBar.builder().setActivity(ForgotPasswordActivity.this)
                                    .setActionText(" کد وارد شده معتبر نمی باشد ")
                                    .setDuration(3000).red().show();
                        }
                    }

                    // Dropping to four characters, as when deleting one digit after a full entry,
                    // restores the blue border and hides both result icons.
                    if (peetSmsCode.getText().toString().length() == 4 ) {
                        layoutSMSCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
                        svg2.setVisibility(View.GONE);
                        svg3.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        //second smscode {end}

        tvResetPasswordTitle = findViewById(R.id.tv_reset_password_title);

    }

    /**
     * Get SMSCODE
     * @param userName userName
     */
    private void getSmsCode(String userName){
        // Progress dialog that both callbacks dismiss, so it stays up until a reply or a failure
        // arrives.
        final Dialog dialogProgress = new Dialog(this);
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProgress.setContentView(R.layout.dialog_progress);
        if (dialogProgress.getWindow() != null) {
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Bar changes on the dialog window re-apply the immersive flags to the activity window.
        Objects.requireNonNull(dialogProgress.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(dialogProgress, this);
        dialogProgress.show();
        GetRandomCode getRandomCode = RetrofitClientInstance
                .getRetrofitInstance().create(GetRandomCode.class);
        Call<List<RandomCode>> call;
        // Sends the number with three fixed string arguments; enqueue runs the call off the main
        // thread, and Retrofit on Android delivers these callbacks on the main thread, so they may
        // update views.
        call = getRandomCode.sendParameters(userName,"YOUR_API_USER",
                "YOUR_API_PASSWORD","MainConStr");
        call.enqueue(new Callback<List<RandomCode>>() {
            @Override
            public void onResponse(@NonNull Call<List<RandomCode>> call, @NonNull Response<List<RandomCode>> response) {
                dialogProgress.dismiss();
                // A null or empty list is treated as a connection error; otherwise
                // randomCodeDataList reads only the first element.
                if (response.body() != null && !response.body().isEmpty()) {
                    randomCodeDataList(response.body());
                }else{
                    ChocoBar.builder().setActivity(ForgotPasswordActivity.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000).red().show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<List<RandomCode>> call, @NonNull Throwable t) {
                // Network or conversion failures dismiss the dialog, log the stack trace and show
                // the same connection error.
                dialogProgress.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(ForgotPasswordActivity.this)
                        .setActionText(getResources().getString(R.string.action_connection_error))
                        .setDuration(3000).red().show();
            }
        });
    }

    /**
     * for SMS code
     * @param data randomCode
     */
    private void randomCodeDataList(List<RandomCode> data) {
        // Branches on the first element's return value: only 2 advances to code entry; 0, 1, 3 and
        // 4 each show their own fixed red message, and any other value is shown as an error
        // number, so 7 gives a message ending in 7.
        if (data.get(0).getReturnValue() == 0) {
            ChocoBar.builder().setActivity(this)
                    .setActionText("برای کسب درآمد، ابتدا ثبت نام کنید")
                    .setDuration(3000).red().show();
        } else if (data.get(0).getReturnValue() == 1) {
            ChocoBar.builder().setActivity(this)
                    .setActionText("کاربری شما فعال نشده است، با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!")
                    .setDuration(3000).red().show();
        } else if (data.get(0).getReturnValue() == 2) {
            // Puts the number in Persian digits into the title, swaps to the code panel, clears
            // any earlier pin entry and stores the expected code for the pin watcher.
            tvResetPasswordTitle.setText("لطفا کد ارسال شده به شماره موبایل "+
                    FormatHelper.toPersianNumber(Objects.requireNonNull(inputMobile.getText()).toString().trim())
                    +" را وارد نمایید");
            rlResetPasswordRequest.setVisibility(View.GONE);
            background1.setVisibility(View.GONE);
            rlResetPasswordResult.setVisibility(View.VISIBLE);
            background2.setVisibility(View.VISIBLE);
            // Clearing runs the pin watcher with empty text, which matches neither length check.
            peetSmsCode.setText("");
            smscode = data.get(0).getSmsCode();
        } else if (data.get(0).getReturnValue() == 3) {
            ChocoBar.builder().setActivity(this)
                    .setActionText("کاربری شما غیرفعال است، با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!")
                    .setDuration(3000).red().show();
        } else if (data.get(0).getReturnValue() == 4) {
            ChocoBar.builder().setActivity(this)
                    .setActionText("کاربری شما مسدود می باشد. با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!")
                    .setDuration(3000).red().show();
        } else {
            ChocoBar.builder().setActivity(this)
                    .setActionText("خطا در انحام عملیات، شماره خطا : " +
                            data.get(0).getReturnValue())
                    .setDuration(3000).red().show();
        }
    }

    //--------------------------------------------------------
    private boolean checkValidation(String mobile) {
        String errorMessage = "";
        boolean validation = false;

        // The || short-circuits, so substring(0, 2) runs only on 11-character input and stays in
        // range; "0912345678" fails on length, "08123456789" on prefix, and an empty string on
        // length.
        if (mobile.length() != 11 || !mobile.substring(0, 2).equals("09")) {
            errorMessage = "شماره همراه وارد شده معتبر نمی باشد";
        }else {
            validation = true;
        }

        // On failure the message is shown and false is returned, so the caller sends nothing.
        if (!validation) {
            ChocoBar.builder().setActivity(this).setActionText(errorMessage)
                    .setDuration(3000).red().show();
        }

        return validation;
    }

    private boolean isInternetOn(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which counts as
            // offline.
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e){
            // Any exception leaves result false and shows the connection error, so the caller
            // treats it as offline.
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error)
                    .setDuration(3000).red().show();
        }

        return result;
    }

    /**
     * Restarts the countdown: hides the resend link, resets to 60000 ms and cancels an earlier
     * timer so it stops ticking the same counter.
     */
    void startTimer() {
        tvSendAgain.setVisibility(View.GONE);
        tvTimer.setVisibility(View.VISIBLE);
        timercount = 60000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First tick after 1 ms, then every 1000 ms; each tick runs on the UI thread, subtracts
        // 1000 and redraws, so the label shows 00 : 59 almost at once and reaches zero on the 60th
        // tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    timercount -= 1000;
                    tvTimer.setText(formatTimer(timercount));
                    // At zero the timer stops, the label reads 00 : 00, and one second later it
                    // gives way to the resend link.
                    if (timercount == 0) {
                        timer.cancel();
                        tvTimer.setText("00 : 00");
                        new Handler().postDelayed(() -> {
                            tvTimer.setVisibility(View.GONE);
                            tvSendAgain.setVisibility(View.VISIBLE);
                        }, 1000);
                    }
                });
            }
        }, 1, 1000);
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds with two-digit padding in
     * English digits: 60000 gives 01 : 00, 59000 gives 00 : 59, 5000 gives 00 : 05.
     */
    public String formatTimer(long millisUntilFinished) {
        long minute = (millisUntilFinished / 1000) / 60;
        long second = (millisUntilFinished / 1000) % 60;
        String minuteFormat = String.format(Locale.ENGLISH ,"%02d", minute);
        String secondFormat = String.format(Locale.ENGLISH ,"%02d", second);

        return minuteFormat + " : " + secondFormat;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused mobile or pin field, drops focus, makes the field
        // unfocusable until its touch listener turns that back on, restores immersive mode and
        // hides the keyboard.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof TextInputEditText || view instanceof PinEntryEditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    view.clearFocus();
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is passed on in every case, so taps on other views still reach them.
        return super.dispatchTouchEvent(ev);
    }
}
