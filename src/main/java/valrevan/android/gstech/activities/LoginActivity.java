/*
 * Runs the technician sign-in screen: it animates and sizes a logo, styles the mobile-number and
 * password fields, and checks the input before calling a Retrofit login service. The username
 * field shows Persian digits while typing, and values are turned back to English digits before
 * validation, the network call and storage. The service replies with a list of Technician records,
 * and the first record's return value picks the outcome. Only return value 2 proceeds: it rewrites
 * the local user table through SQLController, saves the credentials and id to the "user"
 * SharedPreferences, and opens TechnicianMainActivity. Every other outcome shows a red ChocoBar
 * and leaves the user on this screen.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.Technician;
import valrevan.android.gstech.database.SQLController;
import valrevan.android.gstech.interfaces.TechnicianLogin;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class LoginActivity extends AppCompatActivity {

    private EditText inputUserName, inputPassword;
    private TextInputLayout layoutUserName, layoutPassword;
    /**
     * Set from the first record of the service response in generateDataList; insertUser reads it,
     * so it must be assigned before insertUser runs.
     */
    private Technician technician;
    private PackageInfo info;
    /**
     * Guards the username TextWatcher against its own setText call; true means the next text
     * change is the one this code caused.
     */
    private boolean et_change = false;
    /**
     * Points at the most recently created LoginActivity and is never cleared, so getInstance
     * returns null only before the first onCreate.
     */
    private static LoginActivity instance;

    public static LoginActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode before the layout is set; the listener
        // below applies the same flags again whenever the system shows the bars.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_login);
        // Published only after setContentView, so callers of getInstance get an activity whose
        // views already exist.
        instance = this;

        // Keep the navigation bar hidden whenever the system UI visibility changes
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                i -> getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // On NameNotFoundException the stack trace is printed and info stays null.
        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //  Logo size responsive change
        int logoImageWidth = 107;
        // The sizes are in pixels for a 1080x1920 reference screen, and each one is scaled by the
        // real width or height in pixels.
        int logoImageHeight = 272;
        int referenceScreenWidth = 1080;
        int referenceScreenHeight = 1920;
        final Handler handler = new Handler();

        ImageView svgImageView = findViewById(R.id.svg2);
        ViewGroup.LayoutParams svgImageViewProperties = svgImageView.getLayoutParams();

        // Width and height are scaled apart, so the logo's aspect ratio follows the screen's: on a
        // 720x1280 screen the width is 107*720/1080 = 71.33, cast to 71, and the height is
        // 272*1280/1920 = 181.33, cast to 181.
        float floatWidth = (float) logoImageWidth * getApplicationContext().getResources().getDisplayMetrics().widthPixels / referenceScreenWidth;
        float floatHeight = (float) logoImageHeight * getApplicationContext().getResources().getDisplayMetrics().heightPixels / referenceScreenHeight;

        svgImageViewProperties.width = (int) floatWidth;
        svgImageViewProperties.height = (int) floatHeight;
        svgImageView.setLayoutParams(svgImageViewProperties);


        // Right and bottom margins use the same scaling; at 720x1280 the right margin is
        // 40*720/1080 = 26 and the bottom margin is 560*1280/1920 = 373. setMargins changes the
        // params object the view already holds.
        floatWidth = (float) 40 * getApplicationContext().getResources().getDisplayMetrics().widthPixels / referenceScreenWidth;
        floatHeight = (float) 560 * getApplicationContext().getResources().getDisplayMetrics().heightPixels / referenceScreenHeight;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) svgImageView.getLayoutParams();
        rl.setMargins(0, 0, (int) floatWidth, (int) floatHeight);
        // The logo starts 400 px below its place; after 500 ms it slides back to translationY 0
        // over 1500 ms.
        svgImageView.setTranslationY(400.0f);
        // ##################### Logo Animation ###########################
        handler.postDelayed(() -> svgImageView.animate().translationY(0).setDuration(1500), 500);
        // ###################### End Logo Animation ######################



        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The InputMethodManager is fetched on the line above, before the touch listeners that
        // call imm.showSoftInput are attached.
        inputUserName = findViewById(R.id.input_username);
        inputUserName.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        layoutUserName = findViewById(R.id.l_input_username);
        layoutUserName.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        // dispatchTouchEvent makes a field unfocusable when the user taps outside it, so a touch
        // on the field first makes it focusable again. Returning false lets normal touch handling
        // go on and give it focus.
        inputUserName.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });
        // A touch on the surrounding TextInputLayout gives focus to the inner field and opens the
        // keyboard, so taps on the hint or border area work like taps on the field.
        layoutUserName.setOnTouchListener((view, motionEvent) -> {
            inputUserName.setFocusable(true);
            inputUserName.setFocusableInTouchMode(true);
            inputUserName.requestFocus();
            imm.showSoftInput(inputUserName, 0);
            return false;
        });

        // The layout background follows focus: a blue shape while focused and the normal shape
        // once focus leaves. A failed check replaces it with the red shape.
        inputUserName.setOnFocusChangeListener((view, b) -> {
            if (b) {
                layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            }

            if (!b) {
                layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
            }
        });


        inputPassword = findViewById(R.id.input_password);
        inputPassword.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        layoutPassword = findViewById(R.id.l_input_password);
        layoutPassword.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        inputPassword.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });
        layoutPassword.setOnTouchListener((view, motionEvent) -> {
            inputPassword.setFocusable(true);
            inputPassword.setFocusableInTouchMode(true);
            inputPassword.requestFocus();
            imm.showSoftInput(inputPassword, 0);
            return false;
        });
        inputPassword.setOnFocusChangeListener((view, b) -> {
            if (b)
                layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));

            if (!b)
                layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
        });


        inputUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skip the change caused by our own setText below
                if (et_change) {
                    et_change = false;
                    return;
                }
                // The flag is set before setText, so the nested onTextChanged that setText fires
                // clears the flag and returns instead of recursing without end.
                et_change = true;
                inputUserName.setText(FormatHelper.toPersianNumber(s.toString()));
                // setText moves the caret, so it is put back at the end of the converted text to
                // keep typing in order.
                inputUserName.setSelection(Objects.requireNonNull(inputUserName.getText()).toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //  Login Button Press
        RippleView btnLogin = findViewById(R.id.btn_login);
        // Tapping the button checks the input, then checks connectivity, then starts the request;
        // either check failing stops the flow with a message.
        btnLogin.setOnClickListener(view -> {
            btnLogin.setEnabled(false);
            // The button stays disabled for 3000 ms whatever the outcome, which blocks a burst of
            // taps from sending several login requests.
            handler.postDelayed(() -> btnLogin.setEnabled(true), 3000);
            // Validation sees trimmed input with digits turned to English, the same form later
            // sent to the server and stored, so Persian digits typed by the user still pass the
            // prefix check.
            if (checkValidation(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputUserName.getText().toString().trim())),
                    FormatHelper.toEnglishNumber(Objects.requireNonNull(inputPassword.getText().toString().trim())))) {
                // When no active network is connected, no request is made and only the red
                // no-internet bar is shown.
                if (isInternetOn(LoginActivity.this))
                    technicianLoginCheck(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputUserName.getText()).toString().trim()),
                            FormatHelper.toEnglishNumber(Objects.requireNonNull(inputPassword.getText()).toString().trim()));
                else
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText(getResources().getString(R.string.no_internet))
                            .setDuration(3000)
                            .red()
                            .show();
            }
        });

        //  Forgot Password Button Press
        TextView forgot_password_link = findViewById(R.id.tv_reset_password);
        forgot_password_link.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class)));
        // A username passed in the intent goes through setText, so the TextWatcher also turns its
        // digits to Persian.
        if (getIntent().hasExtra("username")) {
            inputUserName.setText(getIntent().getStringExtra("username"));
        }
        // The password is filled in only when the extra exists and is not an empty string.
        if (getIntent().hasExtra("password") && !Objects.equals(getIntent().getStringExtra("password"), "")) {
            inputPassword.setText(getIntent().getStringExtra("password"));
        }
    }

    /**
     * Shows a borderless progress dialog, then sends the login request asynchronously; both
     * callbacks dismiss the dialog before they report anything.
     */
    private void technicianLoginCheck(String userName, String password) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The listener sits on the dialog's own decor view but restores the immersive flags on the
        // activity window, so bars revealed while the dialog is up get hidden again.
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(
                i -> this.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(progressDialog, LoginActivity.this);
        progressDialog.show();
        // The call sends the English-digit username and password, the stored token key (an empty
        // string if none is stored), and three fixed strings.
        RetrofitClientInstance.getRetrofitInstance().create(TechnicianLogin.class)
                .sendParameters(userName, password, getTokenKey(), "API_USERNAME_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<Technician>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Technician>> call, @NonNull Response<List<Technician>> response) {
                        progressDialog.dismiss();
                        // A null body, as with an HTTP error response, is reported as a connection
                        // error. An empty list is handled in generateDataList with its own
                        // message.
                        if (response.body() != null) {
                            generateDataList(response.body());
                        } else {
                            ChocoBar.builder().setActivity(LoginActivity.this)
                                    .setActionText(getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Technician>> call, @NonNull Throwable t) {
                        // onFailure covers transport errors and responses that cannot be parsed;
                        // the user sees a short toast and the screen stays as it was.
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Handles the service result: only the first Technician is read, and its return value chooses
     * between success (2), five fixed error messages (0, 1, 3, 4, 5) and a generic message that
     * shows any other code.
     */
    private void generateDataList(List<Technician> technicianList) {
        if (technicianList != null && technicianList.size() > 0) {
            technician = technicianList.get(0);
            switch (technician.getReturnValue()) {
                case 0:
                    layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText("برای کسب درآمد، ابتدا ثبت نام کنید")
                            .setDuration(3000)
                            .red()
                            .show();
                    break;
                case 1:
                    layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText("کاربری شما فعال نشده است، با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!")
                            .setDuration(3000)
                            .red()
                            .show();
                    break;
                // Success path: store the user locally first, and only if that works save the
                // preferences and move on; a failed local insert shows the connection-error bar
                // and stays here.
                case 2:
                    // The password is read again from the field, not from the request, so the
                    // stored value is whatever the field holds when the response comes back.
                    if (insertUser(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputUserName.getText()).toString().trim()),
                            FormatHelper.toEnglishNumber(Objects.requireNonNull(inputPassword.getText()).toString().trim()),
                            true)) {
                        // The "user" preferences file gets the username, password and technician
                        // id, written asynchronously by apply.
                        SharedPreferences.Editor editor = getSharedPreferences("user", 0).edit();
                        editor.putString("Username", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputUserName.getText()).toString().trim()));
                        editor.putString("Password", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputPassword.getText()).toString().trim()));
                        editor.putInt("TechnicianId", Objects.requireNonNull(technician).getId());
                        editor.apply();
                        Intent intent = new Intent(LoginActivity.this, TechnicianMainActivity.class);
                        intent.putExtra("UserName", FormatHelper.toEnglishNumber(inputUserName.getText().toString().trim()));
                        Bundle b = new Bundle();
                        b.putSerializable("technician", technician);
                        intent.putExtras(b);
                        startActivity(intent);
                        // This activity finishes after starting TechnicianMainActivity, and any
                        // live LoginRegisterActivity is finished too, so Back does not return to
                        // the sign-in screens.
                        finish();
                        if (LoginRegisterActivity.getInstance() != null) {
                            LoginRegisterActivity.getInstance().finish();
                        }
                    } else {
                        ChocoBar.builder().setActivity(LoginActivity.this)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                    break;
                case 3:
                    layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText("کاربری شما غیرفعال است، با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!")
                            .setDuration(3000)
                            .red()
                            .show();
                    break;
                case 4:
                    layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText("کاربری شما مسدود می باشد. با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!")
                            .setDuration(3000)
                            .red()
                            .show();
                    break;
                case 5:
                    layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText("رمز عبور صحیح نیست!")
                            .setDuration(3000)
                            .red()
                            .show();
                    break;
                // Unknown codes are shown with their number appended, for example a return value
                // of 7 shows the message followed by 7.
                default:
                    ChocoBar.builder().setActivity(LoginActivity.this)
                            .setActionText("خطای شماره :  " + technician.getReturnValue())
                            .setDuration(3000)
                            .red()
                            .show();
                    break;
            }

        } else {
            ChocoBar.builder().setActivity(LoginActivity.this)
                    .setActionText("اطلاعاتی از سرور دریافت نشد")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Returns true only when an active network exists and reports connected; a null network gives
     * false, and any exception prints its trace, shows a red bar and also gives false.
     */
    private boolean isInternetOn(Context cntx) {
        boolean res = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            res = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
            ChocoBar.builder().setActivity(LoginActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return res;
    }

    /**
     * Checks in order and stops at the first failure, marking fields red: empty username, then bad
     * mobile format, then empty password. Only the password check leaves the username field's
     * background alone.
     */
    private boolean checkValidation(String username, String password) {
        if (username.length() == 0) {
            ChocoBar.builder().setActivity(LoginActivity.this)
                    .setActionText("لطفا شماره تلفن همراه را وارد نمایید!")
                    .setDuration(3000)
                    .red()
                    .show();
            layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            return false;
        }
        // The length test runs first, so substring(0, 2) always has 11 characters to read:
        // "09123456789" passes, while "9123456789" (10 characters) and "19123456789" (wrong
        // prefix) fail.
        if (username.length() != 11 || !username.substring(0, 2).equals("09")) {
            ChocoBar.builder().setActivity(LoginActivity.this)
                    .setActionText("شماره تلفن همراه وارد شده معتبر نمی باشد!")
                    .setDuration(3000)
                    .red()
                    .show();
            layoutUserName.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            return false;
        }
        if (password.length() == 0) {
            ChocoBar.builder().setActivity(LoginActivity.this)
                    .setActionText("لطفا کلمه عبور را وارد نمایید!")
                    .setDuration(3000)
                    .red()
                    .show();
            layoutPassword.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            return false;
        }
        return true;
    }

    /**
     * Returns true only if open, delete and insert all finish without an exception; the controller
     * is closed in every case.
     */
    private boolean insertUser(String username, String password, boolean isPasswordNeeded) {
        SQLController mSQLController = new SQLController(this);
        try {
            mSQLController.open();
            // All stored users are deleted before the insert, so the signed-in technician replaces
            // whatever user rows were saved earlier.
            mSQLController.deleteAllUser();
            // When isPasswordNeeded is false an empty password is stored instead; the fourth value
            // is always an empty string.
            mSQLController.insertUser(
                    username,
                    isPasswordNeeded ? password : "",
                    technician.getTechLogo(),
                    "",
                    technician.getFirstName(),
                    technician.getLastName(),
                    technician.getId(),
                    technician.getCityId()
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            mSQLController.close();
        }
        return true;
    }

    /**
     * Shared by the touch listeners in onCreate and by dispatchTouchEvent, which fetches it again
     * before hiding the keyboard.
     */
    InputMethodManager imm;

    /**
     * Sees every touch before any child view does, so it can tell whether a tap landed outside the
     * focused text field.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Touch outside the focused field: drop focus and hide the keyboard
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    // Making the field unfocusable stops it from taking focus again until a touch
                    // listener in onCreate turns focusability back on.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);
                    this.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap that dismissed the keyboard still reaches the
        // view under it, such as the login button.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the token key from the local database for the login request. Any row count other than
     * one leaves it as an empty string, and exceptions are printed and swallowed, so the request
     * always receives a String.
     */
    private String getTokenKey() {
        String tokenKey = "";
        SQLController mSQLController = new SQLController(this);
        mSQLController.open();
        try {
            Cursor cursor = mSQLController.readTokenKey();
            int count = cursor.getCount();
            if (count == 1) {
                tokenKey = cursor.getString(cursor.getColumnIndex("TokenKey"));
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mSQLController.close();
        }
        return tokenKey;
    }
}
