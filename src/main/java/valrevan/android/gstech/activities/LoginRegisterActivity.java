/*
 * Splash-style entry screen that scales two images to the display, keeps the stored push token in
 * step with Firebase, and then decides where the user goes. Credentials read from the local
 * database drive loginCheck three ways. A full username and password pair triggers a Retrofit
 * login whose reply generateDataList routes by return value. A username alone opens the login
 * form, and nothing at all shows the login and register buttons. loginCheck first runs 3200 ms
 * after onCreate and runs again on each tap of the retry icon, which appears after a failed
 * attempt.
 */
package valrevan.android.gstech.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.andexert.library.RippleView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.ExitApp;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Technician;
import valrevan.android.gstech.database.SQLController;
import valrevan.android.gstech.interfaces.TechnicianLogin;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * The static instance points at the most recently created screen and serves as the Toast context
 * for the inactive and blocked account cases.
 */
public class LoginRegisterActivity extends AppCompatActivity {
    private RippleView btnLogin;
    private RippleView btnRegister;
    private ProgressBar pbLoad;
    private AppCompatImageView tryAgain;
    /**
     * Both are set by loadCredentials and hold "" when nothing usable was stored.
     */
    private String username;
    private String password;
    /**
     * Set in onCreate and never cleared, so it keeps referring to the last created instance even
     * after that screen finishes.
     */
    private static LoginRegisterActivity instance;
    /**
     * Snapshot of the stored token taken before the Firebase request; used only to decide whether
     * the returned token must be written.
     */
    private String savedTokenKey;

    /**
     * Returns null until onCreate has run at least once.
     */
    public static LoginRegisterActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //********************Full Screen**************************************
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar in sticky immersive mode; the listener below reapplies the same
        // flags whenever the system changes visibility, so the bar hides again after being
        // revealed.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_login_register);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                getWindow().getDecorView().setSystemUiVisibility(uiOptions));
        //**********************************************************************
        instance = this;

        AppCompatImageView svg2 = findViewById(R.id.svg2);
        AppCompatImageView svg3 = findViewById(R.id.svg3);
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        pbLoad = findViewById(R.id.pb_load);
        tryAgain = findViewById(R.id.try_again);

        //***************************** Get Screen Dimension *************************************
        float widthPixel = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        float heightPixel = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Sizes below were laid out for a 1080x1920 screen, and each dimension is scaled by the
        // real screen's ratio to it. On a 720x1280 display both ratios are 0.667.
        float originWidthPixel = 1080;
        float originHeightPixel = 1920;
        float widthSamplePixels = widthPixel / originWidthPixel;
        float heightSamplePixels = heightPixel / originHeightPixel;

        //***************************** save in SharedPreferences local ****************************
        SharedPreferences settingsDimension = getSharedPreferences("DimensionPrefs", 0);
        SharedPreferences.Editor editorDimension = settingsDimension.edit();
        editorDimension.putFloat("withPixel", widthSamplePixels);
        editorDimension.putFloat("heightPixel", heightSamplePixels);
        editorDimension.apply();

        //**************************** set size and location image*********************************
        ViewGroup.LayoutParams layoutParams2 = svg2.getLayoutParams();
        // The int cast truncates: on a 720x1280 screen svg2 becomes 147 * 0.667 = 98 px wide and
        // 102 * 0.667 = 68 px high.
        layoutParams2.width = (int) (147 * widthSamplePixels);
        layoutParams2.height = (int) (102 * heightSamplePixels);
        svg2.setLayoutParams(layoutParams2);
        ((RelativeLayout.LayoutParams) svg2.getLayoutParams()).setMargins(0, 0, (int) (180 * widthSamplePixels), (int) (585 * heightSamplePixels));

        ViewGroup.LayoutParams layoutParams3 = svg3.getLayoutParams();
        layoutParams3.width = (int) (130 * widthSamplePixels);
        layoutParams3.height = (int) (319 * heightSamplePixels);
        svg3.setLayoutParams(layoutParams3);
        ((RelativeLayout.LayoutParams) svg3.getLayoutParams()).setMargins((int) (250 * widthSamplePixels), 0, 0, (int) (302 * heightSamplePixels));
        //*****************************************************************************************

        loadCredentials();
        // Read synchronously before the asynchronous Firebase request, so the comparison in the
        // callback uses the value stored before this launch.
        savedTokenKey = getTokenKey();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed token request leaves the stored token untouched.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new token key
                    String newTokenKey = Objects.requireNonNull(task.getResult()).getToken();
                    // The token is written only when none was read or it differs from the stored
                    // one, so an unchanged token is not rewritten on every launch.
                    if (savedTokenKey != null) {
                        if (!savedTokenKey.equals(newTokenKey)) {
                            updateTokenKey(newTokenKey);
                        }
                    } else {
                        updateTokenKey(newTokenKey);
                    }
                });

        svg2.setVisibility(View.VISIBLE);
        svg3.setVisibility(View.VISIBLE);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.moving_up1);
        Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.moving_up2);
        svg2.startAnimation(animation2);
        svg3.startAnimation(animation3);

        // The icon is hidden first so it cannot be tapped again while the retry runs, and
        // loginCheck repeats the full path, including the network check.
        tryAgain.setOnClickListener(v -> {
            tryAgain.setVisibility(View.GONE);
            loginCheck();
        });

        // loginCheck runs 3200 ms after onCreate, after the intro animations have started; the
        // Handler posts to the main thread's looper.
        new Handler().postDelayed(this::loginCheck, 3200);
    }

    /**
     * Both fields are reset to "" first, so a failed read leaves them empty. With zero or several
     * user rows, all user rows are deleted.
     */
    private void loadCredentials() {
        username = "";
        password = "";
        SQLController sqlController = new SQLController(this);
        sqlController.open();
        try {
            Cursor c = sqlController.readUserEntry();
            if (c.getCount() == 1) {
                username = c.getString(c.getColumnIndex("UserName"));
                password = c.getString(c.getColumnIndex("Password"));
            } else {
                sqlController.deleteAllUser();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
    }

    /**
     * The old token is removed before the new one is inserted; getTokenKey reads a token only when
     * exactly one row comes back. Errors are only logged.
     */
    private void updateTokenKey(String newTokenKey) {
        SQLController sqlController = new SQLController(this);
        sqlController.open();
        try {
            sqlController.deleteFirebaseToken();
            sqlController.insertFirebaseToken(newTokenKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
    }

    /**
     * Returns "" when the query does not yield exactly one row or when it throws.
     */
    private String getTokenKey() {
        String oldTokenKey = "";
        SQLController sqlController = new SQLController(this);
        sqlController.open();
        try {
            Cursor c = sqlController.readTokenKey();
            if (c.getCount() == 1) {
                oldTokenKey = c.getString(c.getColumnIndex("TokenKey"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
        return oldTokenKey;
    }

    /**
     * Returns false when there is no active network or when the lookup throws; in the throwing
     * case an error bar is shown as well.
     */
    private boolean isInternetOn(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;
    }

    /**
     * Both fields are "" unless loadCredentials found exactly one user row, so an empty username
     * always ends in the login and register buttons.
     */
    private void loginCheck() {
        if (!username.equals("") && !password.equals("")) {
            // The spinner stays visible while the request is in flight; every failure path below
            // hides it and shows the retry icon.
            pbLoad.setVisibility(View.VISIBLE);
            if (isInternetOn(this)) {
                TechnicianLogin technicianLogin = RetrofitClientInstance.getRetrofitInstance().create(TechnicianLogin.class);
                // Read again here rather than using savedTokenKey, so a token the Firebase callback
                // wrote in the meantime is sent.
                String tokenKey = getTokenKey();
                // The call sends the username, password and current token with fixed extra
                // parameters; enqueue is asynchronous, and Retrofit on Android delivers both
                // callbacks on the main thread.
                Call<List<Technician>> call = technicianLogin.sendParameters(username, password, tokenKey, "ADMIN_USERNAME_PLACEHOLDER", "ADMIN_PASSWORD_PLACEHOLDER", "MainConStr");
                call.enqueue(new Callback<List<Technician>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Technician>> call, @NonNull Response<List<Technician>> response) {
                        // A missing body, as Retrofit gives for a non-2xx reply, is treated as a
                        // connection error rather than a login failure.
                        if (response.body() != null) {
                            List<Technician> technicians = response.body();
                            generateDataList(technicians);
                        } else {
                            pbLoad.setVisibility(View.GONE);
                            tryAgain.setVisibility(View.VISIBLE);
                            ChocoBar.builder().setActivity(LoginRegisterActivity.this)
                                    .setActionText(LoginRegisterActivity.this.getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Technician>> call, @NonNull Throwable t) {
                        pbLoad.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.VISIBLE);
                        t.printStackTrace();
                        Toast.makeText(LoginRegisterActivity.this, LoginRegisterActivity.this.getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                pbLoad.setVisibility(View.GONE);
                tryAgain.setVisibility(View.VISIBLE);
                ChocoBar.builder().setActivity(this)
                        .setActionText("" + getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
            }
        } else if (!username.equals("")) {
            // A username with no password opens the login form pre-filled with the username and an
            // empty password; finish removes this screen from the back stack.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("password", "");
            startActivity(intent);
            finish();
        } else {
            // Both buttons get their listeners only in this branch. Each tap opens its screen
            // after 500 ms without finishing this one, so Back returns here.
            btnLogin.setVisibility(View.VISIBLE);
            btnRegister.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(v -> {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    Intent intent = new Intent(LoginRegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                }, 500);
            });
            btnRegister.setOnClickListener(v -> {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    Intent intent = new Intent(LoginRegisterActivity.this, RegisterActivity1.class);
                    startActivity(intent);
                }, 500);
            });
        }
    }

    /**
     * Only the first technician in the list is read, and its return value picks the route.
     */
    private void generateDataList(List<Technician> technicians) {
        if (technicians != null && technicians.size() > 0) {
            Technician technician = technicians.get(0);
            // Values other than 0, 2, 3 and 4 match no case, so the spinner stays visible and the
            // retry icon stays hidden.
            switch (technician.getReturnValue()) {
                case 0://username or password is not valid
                    ChocoBar.builder().setActivity(LoginRegisterActivity.this)
                            .setActionText("نام کاربری یا رمز عبور معتبر نمی باشد")
                            .setDuration(3000)
                            .red()
                            .show();
                    // Rejected credentials go to the login form with both the stored username and
                    // password passed along, and this screen finishes.
                    Intent intent = new Intent(LoginRegisterActivity.this, LoginActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    pbLoad.setVisibility(View.GONE);
                    // Success: the username's digits pass through FormatHelper.toEnglishNumber,
                    // and the technician object travels serialized under the key "technician".
                    Intent intent2 = new Intent(LoginRegisterActivity.this, TechnicianMainActivity.class);
                    intent2.putExtra("UserName", FormatHelper.toEnglishNumber(username));
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("technician", technician);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                    finish();
                    break;
                case 3:
                    // An inactive account shows its message and then takes the same route to the
                    // login form as case 0.
                    Toast.makeText(LoginRegisterActivity.instance, "حساب کاربری شما غیر فعال می باشد" + "\n" + "لطفا با مدیریت تماس بگیرید", Toast.LENGTH_SHORT).show();
                    Intent intent3 = new Intent(LoginRegisterActivity.this, LoginActivity.class);
                    intent3.putExtra("username", username);
                    intent3.putExtra("password", password);
                    startActivity(intent3);
                    finish();
                    break;
                case 4:
                    // A blocked account is handled the same way as case 3, with its own message.
                    Toast.makeText(LoginRegisterActivity.instance, "حساب کاربری شما مسدود می باشد" + "\n" + "لطفا با مدیریت تماس بگیرید", Toast.LENGTH_SHORT).show();
                    Intent intent4 = new Intent(LoginRegisterActivity.this, LoginActivity.class);
                    intent4.putExtra("username", username);
                    intent4.putExtra("password", password);
                    startActivity(intent4);
                    finish();
                    break;
            }
        } else {
            // A null or empty list shows a message and the retry icon.
            pbLoad.setVisibility(View.GONE);
            tryAgain.setVisibility(View.VISIBLE);
            ChocoBar.builder().setActivity(LoginRegisterActivity.this)
                    .setActionText("اطلاعاتی از سرور دریافت نشد")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Back is handed to ExitApp instead of the default behaviour of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        new ExitApp(this);
    }
}
