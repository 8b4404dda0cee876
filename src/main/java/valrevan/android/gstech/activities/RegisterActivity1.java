/*
 * Collects the first registration page (name, family name, mobile, national code and introducer
 * code, plus a terms checkbox), checks it, and forwards the values to RegisterActivity2 as intent
 * extras. onCreate wires each field the same way. Touch listeners make the field focusable and
 * open the keyboard, and a focus listener swaps the frame background. For mobile and national
 * code, a TextWatcher also rewrites the digits through FormatHelper.toPersianNumber.
 * dispatchTouchEvent drops focus and focusability when the user taps outside the focused field,
 * which is why the touch listeners must turn focusability back on. checkValidation runs only from
 * the next-step button; it marks each failing field red and shows all messages in one ChocoBar.
 */
package valrevan.android.gstech.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cn.refactor.library.SmoothCheckBox;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import java.util.Arrays;
import java.util.Objects;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;

public class RegisterActivity1 extends AppCompatActivity {

    private TextInputEditText inputName, inputFamily, inputMobile, inputNationalCode, inputIntroducerCode;
    private TextInputLayout layoutName, layoutFamily, layoutMobile, layoutNationalCode, layoutIntroducerCode;
    private SmoothCheckBox chkTermsAndConditions;
    /**
     * Re-entry guard shared by the mobile and national-code watchers. It is true only while a
     * watcher is inside its own setText call, so the nested onTextChanged that setText fires is
     * skipped instead of rewriting the text again without end.
     */
    private boolean et_change = false;
    /**
     * Fetched in onCreate and again in dispatchTouchEvent; used to show the keyboard on layout
     * taps and to hide it on outside taps.
     */
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode with hidden navigation is applied before the content is set, and
        // the listener below applies it again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_register1);

        // Whenever the system bars' visibility changes, the same flags are put back, so the
        // navigation bar hides again after the user reveals it.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                (visibility) -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((v) -> {
            // The button stays disabled for 3000 ms after a tap, so quick repeated taps do not
            // call onBackPressed more than once.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        chkTermsAndConditions = findViewById(R.id.chk_terms_and_conditions);
        // The terms box starts checked; checkValidation still rejects the form if the user
        // unchecks it.
        chkTermsAndConditions.setChecked(true, true);

        TextView tvGoToTermsAndConditions = findViewById(R.id.tv_terms_and_conditions);
        tvGoToTermsAndConditions.setOnClickListener((v) -> {
            Intent loGoToTerms = new Intent(RegisterActivity1.this, TermsConditionsActivity.class);
            // Tells TermsConditionsActivity, through the "Page" extra, which screen opened it.
            loGoToTerms.putExtra("Page", "Registeration");
            startActivity(loGoToTerms);
        });

        (inputName = findViewById(R.id.input_name)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        (layoutName = findViewById(R.id.l_input_name)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        // Returning false lets the touch continue to the field's own handling, so the tap still
        // places the cursor and takes focus once focusability is restored here.
        inputName.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // A tap on the surrounding layout focuses the inner field and asks for the keyboard
        // directly, because the field itself may still be non-focusable after an outside tap.
        layoutName.setOnTouchListener((v, event) -> {
            inputName.setFocusable(true);
            inputName.setFocusableInTouchMode(true);
            inputName.requestFocus();
            imm.showSoftInput(inputName, 0);
            return false;
        });
        // Blue frame while focused, normal frame otherwise. This also replaces any red frame left
        // by checkValidation as soon as the field gains or loses focus.
        inputName.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                layoutName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!hasFocus) {
                layoutName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });

        (inputFamily = findViewById(R.id.input_family)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        (layoutFamily = findViewById(R.id.l_input_family)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        // Same focus handling as the name field.
        inputFamily.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        layoutFamily.setOnTouchListener((v, event) -> {
            inputFamily.setFocusable(true);
            inputFamily.setFocusableInTouchMode(true);
            inputFamily.requestFocus();
            imm.showSoftInput(inputFamily, 0);
            return false;
        });
        inputFamily.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                layoutFamily.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!hasFocus) {
                layoutFamily.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });

        (inputMobile = findViewById(R.id.input_mobile)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        (layoutMobile = findViewById(R.id.l_input_mobile)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        inputMobile.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        layoutMobile.setOnTouchListener((v, event) -> {
            inputMobile.setFocusable(true);
            inputMobile.setFocusableInTouchMode(true);
            inputMobile.requestFocus();
            imm.showSoftInput(inputMobile, 0);
            return false;
        });
        inputMobile.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                layoutMobile.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!hasFocus) {
                layoutMobile.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });
        // Mirrors each edit into Persian digits; see et_change for how the rewrite avoids looping.
        inputMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This is the nested call caused by setText below, so clear the guard and leave
                // the text as it is.
                if (et_change) {
                    et_change = false;
                    return;
                }
                // The guard must be set before setText, because setText calls onTextChanged again
                // synchronously.
                et_change = true;
                String mob = FormatHelper.toPersianNumber(charSequence.toString());
                inputMobile.setText(mob);
                // The cursor moves to the end after every rewrite, so even an edit made in the
                // middle of the number leaves the caret at the end.
                inputMobile.setSelection(Objects.requireNonNull(inputMobile.getText()).toString().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        (inputNationalCode = findViewById(R.id.input_national_code)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        (layoutNationalCode = findViewById(R.id.l_input_national_code)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        inputNationalCode.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        layoutNationalCode.setOnTouchListener((v, event) -> {
            inputNationalCode.setFocusable(true);
            inputNationalCode.setFocusableInTouchMode(true);
            inputNationalCode.requestFocus();
            imm.showSoftInput(inputNationalCode, 0);
            return false;
        });
        inputNationalCode.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                layoutNationalCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!hasFocus) {
                layoutNationalCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });
        // Same Persian-digit rewrite as the mobile field, sharing the et_change guard. The nested
        // call finishes before either watcher can run again, so one flag serves both fields.
        inputNationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_change) {
                    et_change = false;
                    return;
                }
                et_change = true;
                String code = FormatHelper.toPersianNumber(charSequence.toString());
                inputNationalCode.setText(code);
                inputNationalCode.setSelection(Objects.requireNonNull(inputNationalCode.getText()).toString().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        (inputIntroducerCode = findViewById(R.id.input_introducer_code)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        (layoutIntroducerCode = findViewById(R.id.l_input_introducer_code)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        inputIntroducerCode.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        layoutIntroducerCode.setOnTouchListener((v, event) -> {
            inputIntroducerCode.setFocusable(true);
            inputIntroducerCode.setFocusableInTouchMode(true);
            inputIntroducerCode.requestFocus();
            imm.showSoftInput(inputIntroducerCode, 0);
            return false;
        });
        inputIntroducerCode.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                layoutIntroducerCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!hasFocus) {
                layoutIntroducerCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });

        RippleView btnNextStep = findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener((v) -> {
            // Only a form that passes every check moves on; on failure, checkValidation has
            // already shown the error bar.
            if (checkValidation()) {
                Intent loRegisterActivity2Intent = new Intent(RegisterActivity1.this, RegisterActivity2.class);
                // Name and family are sent trimmed, as typed. The numeric fields are converted
                // back with toEnglishNumber, so RegisterActivity2 receives converted digits rather
                // than the Persian ones shown on screen.
                loRegisterActivity2Intent.putExtra("Name", Objects.requireNonNull(inputName.getText()).toString().trim());
                loRegisterActivity2Intent.putExtra("Family", Objects.requireNonNull(inputFamily.getText()).toString().trim());
                loRegisterActivity2Intent.putExtra("Mobile", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobile.getText()).toString().trim()));
                loRegisterActivity2Intent.putExtra("NationalCode", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputNationalCode.getText()).toString().trim()));
                // The introducer code is never validated, so it may be sent as an empty string.
                loRegisterActivity2Intent.putExtra("IntroducerCode", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputIntroducerCode.getText()).toString().trim()));
                startActivity(loRegisterActivity2Intent);
            }
        });

    }

    /**
     * Runs every check instead of stopping at the first failure, so all bad fields turn red at
     * once and every message is collected. Returns true only when all five checks pass.
     */
    private boolean checkValidation() {

        String showPleaseEnterCorrectInfo = "";
        boolean lbValidated = true;

        String showPleaseEnterName = "";
        // Name and family need at least 2 characters after trimming; for example, " A " trims to
        // "A" and fails.
        if (Objects.requireNonNull(inputName.getText()).toString().trim().length() < 2) {
            showPleaseEnterName = "لطفا نام را تکمیل نمایید\n";
            layoutName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            lbValidated = false;
        }

        String showPleaseEnterFamily = "";
        if (Objects.requireNonNull(inputFamily.getText()).toString().trim().length() < 2) {
            showPleaseEnterFamily = "لطفا نام خانوادگی را تکمیل نمایید\n";
            layoutFamily.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            lbValidated = false;
        }

        String showPleaseEnterMeliCode = "";
        // Digits are converted with toEnglishNumber before the checksum, because the field holds
        // the Persian digits written by its watcher.
        if (!isValidNationalCode(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputNationalCode.getText()).toString().trim()))) {
            showPleaseEnterMeliCode = "لطفاً کد ملی معتبر را بدرستی تکمیل نمایید\n";
            layoutNationalCode.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            lbValidated = false;
        }

        String showPleaseEnterMobileNumber = "";
        // The mobile number must be exactly 11 characters and start with "09"; for example,
        // 09123456789 passes. Because || short-circuits, substring(0, 2) runs only when the length
        // is 11, so short input cannot throw here.
        if (FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobile.getText()).toString()).trim().length() != 11 || !FormatHelper.toEnglishNumber(inputMobile.getText().toString()).trim().substring(0, 2).equals("09")) {
            showPleaseEnterMobileNumber = "لطفا تلفن همراه را بدرستی تکمیل نمایید\n";
            layoutMobile.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            lbValidated = false;
        }

        String showPleaseConfirmTermsAndConditions = "";
        // Unchecking the terms box fails the form but marks no field red.
        if (!chkTermsAndConditions.isChecked()) {
            showPleaseConfirmTermsAndConditions = "لطفا قوانین و شرایط کاردون را مطالعه نمایید\n";
            lbValidated = false;
        }

        if (!lbValidated) {
            // Messages are joined in a fixed order: name, family, national code, mobile, terms.
            // Each ends with a newline, and the substring drops only the last one. At least one
            // message is non-empty whenever lbValidated is false, so the length is at least 1.
            showPleaseEnterCorrectInfo = showPleaseEnterName + showPleaseEnterFamily + showPleaseEnterMeliCode + showPleaseEnterMobileNumber + showPleaseConfirmTermsAndConditions;
            showPleaseEnterCorrectInfo = showPleaseEnterCorrectInfo.substring(0, showPleaseEnterCorrectInfo.length() - 1);
            // One red bar shows all the messages together for 3000 ms.
            ChocoBar.builder().setActivity(this).setActionText(showPleaseEnterCorrectInfo).setDuration(3000).red().show();
        }

        return lbValidated;
    }

    /**
     * Checks a 10-digit code against a weighted mod-11 check digit in its last position.
     * Character.getNumericValue returns -1 for characters with no numeric value, so such input
     * joins the sum instead of being rejected on its own.
     */
    private boolean isValidNationalCode(String nationalCode) {

        // Codes made of one repeated digit are refused outright, even where the checksum would
        // accept them.
        String[] invalidCodes = {"0000000000", "1111111111", "2222222222", "3333333333", "4444444444",
                "5555555555", "6666666666", "7777777777", "8888888888", "9999999999"};
        if (nationalCode.trim().isEmpty())
            return false;
        // Length is tested on the untrimmed string, so surrounding spaces make it fail; the caller
        // trims first.
        if (nationalCode.length() != 10)
            return false;
        if (Arrays.asList(invalidCodes).contains(nationalCode))
            return false;

        int sum = 0;
        // Weights run from 10 for the first digit down to 2 for the ninth. Example: digits
        // 1,2,3,4,5,6,7,8,9 give 10+18+24+28+30+30+28+24+18 = 210.
        for (int i = 0; i < 9; i++) {
            int digit = Character.getNumericValue(nationalCode.charAt(i));
            sum += digit * (10 - i);
        }
        // In the example, 210 % 11 = 1. A remainder of 0 or 1 is the check digit itself, so a
        // tenth digit of 1 is accepted. A remainder from 2 to 10 becomes 11 minus it; for example,
        // remainder 2 needs a last digit of 9.
        int controlDigit = sum % 11;
        if (controlDigit >= 2) {
            controlDigit = 11 - controlDigit;
        }

        int lastReceivedIDDigit;
        lastReceivedIDDigit = Character.getNumericValue(nationalCode.charAt(9));

        return controlDigit == lastReceivedIDDigit;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a finger-down outside the focused text field, focus is cleared and the field is made
        // non-focusable so it cannot take focus back by itself. The immersive flags are reapplied
        // and the keyboard is hidden. The event is passed on in every case, so the tap still
        // reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                // The global visible rect is in screen coordinates, matching getRawX and getRawY.
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
