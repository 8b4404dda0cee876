/*
 * Lets a technician set a new password. Two password fields are checked locally, then the new
 * value is sent through a Retrofit service along with the "UserName" extra from the launching
 * intent. A return value of 1 sends the user back to the login screen. The window stays in sticky
 * immersive mode, and the flags are re-applied whenever system UI visibility changes, including
 * while the progress dialog is open. Text fields become focusable only when touched, and
 * dispatchTouchEvent drops their focus and the keyboard when a touch lands outside. A click runs
 * checkValidation, then isInternetOn, then technicianChangePasswordCheck, whose callback passes
 * the body to generateResultList.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianChangePassword;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Keyboard manager shared by the layout touch listeners, which show the keyboard, and by
     * dispatchTouchEvent, which reassigns it and hides the keyboard.
     */
    InputMethodManager imm;

    private EditText inputNewPassword, inputRepeateNewPassword;
    private TextInputLayout layoutNewPassword, layoutRepeateNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_change_password);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputNewPassword = findViewById(R.id.input_new_password);
        inputNewPassword.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        layoutNewPassword = findViewById(R.id.l_input_new_password);
        layoutNewPassword.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        // Focusability is restored here because dispatchTouchEvent turns it off when focus is
        // dropped; returning false leaves the field's normal touch handling in place.
        inputNewPassword.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        // A touch anywhere on the surrounding layout forces focus into the inner field and opens
        // the keyboard; returning false keeps the layout's default handling.
        layoutNewPassword.setOnTouchListener((View v, MotionEvent event) -> {
            inputNewPassword.setFocusable(true);
            inputNewPassword.setFocusableInTouchMode(true);
            inputNewPassword.requestFocus();
            imm.showSoftInput(inputNewPassword, 0);
            return false;
        });

        // The border turns blue while the field has focus and returns to the normal shape when
        // focus leaves.
        inputNewPassword.setOnFocusChangeListener((view, b) -> {
            if (b) {
                layoutNewPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!b) {
                layoutNewPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });


        inputRepeateNewPassword = findViewById(R.id.input_repeat_new_password);
        inputRepeateNewPassword.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        layoutRepeateNewPassword = findViewById(R.id.l_input_repeat_new_password);
        layoutRepeateNewPassword.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        // The repeat field gets the same touch, keyboard and border handling as the new-password
        // field above.
        inputRepeateNewPassword.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        layoutRepeateNewPassword.setOnTouchListener((View v, MotionEvent event) -> {
            inputRepeateNewPassword.setFocusable(true);
            inputRepeateNewPassword.setFocusableInTouchMode(true);
            inputRepeateNewPassword.requestFocus();
            imm.showSoftInput(inputRepeateNewPassword, 0);
            return false;
        });

        inputRepeateNewPassword.setOnFocusChangeListener((view, b) -> {
            if (b) {
                layoutRepeateNewPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }
            if (!b) {
                layoutRepeateNewPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });


        RippleView btnChangePassword = findViewById(R.id.btn_reset_password);
        btnChangePassword.setOnClickListener(view -> {
            // The button is disabled for 3000 ms on every click, whatever the outcome, so repeated
            // taps cannot queue several requests during that window.
            btnChangePassword.setEnabled(false);
            new Handler().postDelayed(() -> btnChangePassword.setEnabled(true), 3000);

            if (checkValidation()) {
                if (isInternetOn(this)) {
                    // Only the new-password field's trimmed text is sent, after passing through
                    // FormatHelper.toEnglishNumber; the repeat field is used only for validation.
                    technicianChangePasswordCheck(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputNewPassword.getText()).toString().trim()));
                } else {
                    ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                            .setActionText(getResources().getString(R.string.no_internet))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }
        });
    }

    private void technicianChangePasswordCheck(String newPassword) {
        // Progress dialog with no title and a transparent background; it stays up until one of the
        // two callbacks dismisses it.
        final Dialog progressDialog = new Dialog(ChangePasswordActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // When the dialog's system UI changes, the immersive flags are restored on the activity's
        // window, not the dialog's.
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(progressDialog, ChangePasswordActivity.this);
        progressDialog.show();

        TechnicianChangePassword technicianChangePassword = RetrofitClientInstance.getRetrofitInstance().create(TechnicianChangePassword.class);
        // Arguments in order: the user name from the intent extra "UserName" (null if the extra is
        // absent), the new password, then three fixed strings passed to the service unchanged.
        Call<List<Result>> listCall = technicianChangePassword.sendParameters(
                getIntent().getStringExtra("UserName")
                , newPassword
                , "YOUR_API_USER"
                , "YOUR_API_PASSWORD"
                , "MainConStr");
        // enqueue runs the call asynchronously; on Android, Retrofit delivers both callbacks on
        // the main thread, so they can touch views directly.
        listCall.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                // A null body covers non-2xx replies, whose content Retrofit places in errorBody;
                // these are reported as a connection error.
                if (response.body() != null) {
                    generateResultList(response.body());
                } else {
                    ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                // Network and conversion failures end here and show only a generic toast after the
                // dialog closes.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateResultList(List<Result> resultList) {
        // An empty list shows no message at all.
        if (resultList.size() > 0) {
            long resultValue = 0;
            // Each pass overwrites the value, so only the last element counts. For example, values
            // [0, 1] give 1 (success) and [1, 3] give 3.
            for (Result result : resultList) {
                resultValue = result.getReturnValue();
            }
            // Any value other than 1 is appended to the error text; for example, 3 shows the
            // error_number string followed by "3".
            if (resultValue == 1) {
                ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                        .setActionText(getResources().getString(R.string.change_password_successfuly))
                        .setDuration(3000)
                        .green()
                        .show();
                // The one-second delay lets the green bar appear before LoginActivity starts;
                // finish removes this screen from the back stack.
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }, 1000);

            } else {
                ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                        .setActionText(getResources().getString(R.string.error_number) + resultValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a red bar: new password empty, repeat
     * empty, mismatch, then fewer than 6 characters. All checks use trimmed text, so " abc " and
     * "abc" count as equal.
     */
    private boolean checkValidation() {
        if (Objects.requireNonNull(inputNewPassword.getText()).toString().trim().length() == 0) {
            ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                    .setActionText(getResources().getString(R.string.re_enter_new_password))
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }

        if (Objects.requireNonNull(inputRepeateNewPassword.getText()).toString().trim().length() == 0) {
            ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                    .setActionText(getResources().getString(R.string.enter_repeat_new_password))
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }

        if (!Objects.requireNonNull(inputNewPassword.getText().toString().trim().equals(inputRepeateNewPassword.getText().toString().trim()))) {
            ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                    .setActionText(getResources().getString(R.string.password_not_match))
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }

        // Reached only once both fields match. For example, "12345" (5 characters) is rejected and
        // "123456" passes.
        if (Objects.requireNonNull(inputNewPassword.getText()).toString().trim().length() != 0 && Objects.requireNonNull(inputNewPassword.getText()).toString().trim().length() < 6) {
            ChocoBar.builder().setActivity(ChangePasswordActivity.this)
                    .setActionText(getResources().getString(R.string.password_min_6_char))
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }

        return true;
    }


    /**
     * Returns true only when an active network reports it is connected. Any exception leaves the
     * result false and shows a connection-error bar.
     */
    private boolean isInternetOn(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which the next check
            // treats as offline.
            @SuppressLint("MissingPermission") NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(ChangePasswordActivity.this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined, so the outside-touch check runs once per gesture rather
        // than on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof TextInputEditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                // The touch point is compared with the focused field's visible bounds; a touch
                // inside keeps focus and the keyboard open.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    // With focusability turned off, the field cannot take focus again until its
                    // touch listener or its layout's listener turns it back on.
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                    // Hiding the keyboard can bring back system bars, so the immersive flags are
                    // set again here.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touched view still receives it after focus is
        // cleared.
        return super.dispatchTouchEvent(event);
    }

}
