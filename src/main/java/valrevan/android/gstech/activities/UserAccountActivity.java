/*
 * Builds the technician's account screen, a menu of rows that each open another screen, a dialog
 * or a bottom sheet. onCreate reads a TechnicianInfo from the launching intent and wires every
 * click handler. The handlers send that object's fields and the stored username on to the screens
 * they start. The terms and social-pages rows first fetch lists through Retrofit in getFaq and
 * getSocialPages, and then pass the results to setFaqDataList and setSocialDataList. The shared
 * fields bottomSheet and mViewBg link the support row, the dimmed background, the sheet callback
 * and onBackPressed.
 */
package valrevan.android.gstech.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.ExitApp;
import valrevan.android.gstech.classes.Faq;
import valrevan.android.gstech.classes.GoToOperationPage;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.SocialPages;
import valrevan.android.gstech.classes.TechnicianInfo;
import valrevan.android.gstech.database.SQLController;
import valrevan.android.gstech.interfaces.GetPopularQuestion;
import valrevan.android.gstech.interfaces.GetSocialPages;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Every row handler follows the same pattern: it disables the view and swaps in account_shape2,
 * then a Handler restores it later, so a quick second tap cannot start the action twice.
 */
public class UserAccountActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the "technicianInfo" serializable extra. Every row handler reads
     * it, so it must not be null when a click arrives.
     */
    private TechnicianInfo technicianInfo;
    /**
     * Controls the support bottom sheet. It starts hidden and is shown only as STATE_COLLAPSED by
     * the support row.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * Dimmed background shown together with the sheet. The sheet callback hides it when the sheet
     * reaches STATE_HIDDEN.
     */
    private View mViewBg;
    /**
     * Holds the most recently built call or exit dialog. The close, cancel and confirm buttons
     * dismiss whatever this field points to when they are tapped.
     */
    private MaterialDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode before the layout is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_user_account);
        // Reapplies the same flags on every system UI visibility change, so the bars hide again
        // after the user reveals them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // "DimensionPrefs" holds a float under "heightPixel". When the key is missing, the value
        // is 0 and the bottom padding is 0.
        SharedPreferences myPrefs = this.getSharedPreferences("DimensionPrefs", MODE_PRIVATE);
        float heightPixels = myPrefs.getFloat("heightPixel", 0);
        View llUserAccount = findViewById(R.id.ll_user_account);
        // The bottom padding is the stored float times 370, truncated to int. For example, a
        // stored 2.0 gives 740 px and a stored 0.5 gives 185 px.
        llUserAccount.setPadding(0, 0, 0, (int) (heightPixels * 370));

        //get Information of User
        technicianInfo = (TechnicianInfo) Objects.requireNonNull(getIntent().getExtras()).getSerializable("technicianInfo");

        // Both caches are turned off, so the logo is fetched again on each visit. The user mipmap
        // shows while loading and also when loading fails.
        ImageView imgUserLogo = findViewById(R.id.img_user_logo);
        Picasso.with(UserAccountActivity.this)
                .load(technicianInfo.getTechLogo())
                .placeholder(R.mipmap.user)
                .error(R.mipmap.user)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imgUserLogo);

        //profile
        TextView tvProfile = findViewById(R.id.tv_profile);
        // The profile row forwards the personal fields of technicianInfo, including the IsMarried
        // flag. UserName comes from the "user" preferences and is null if "Username" was never
        // stored.
        tvProfile.setOnClickListener(v -> {
            tvProfile.setEnabled(false);
            tvProfile.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                // Runs 600 ms after the click and puts back both the enabled state and the normal
                // background.
                tvProfile.setEnabled(true);
                tvProfile.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            Intent intent = new Intent(UserAccountActivity.this, UserProfileActivity.class);
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            intent.putExtra("UserName", settings.getString("Username", null));
            intent.putExtra("TechnicianId", technicianInfo.getId());
            intent.putExtra("FirstName", technicianInfo.getFirstName());
            intent.putExtra("LastName", technicianInfo.getLastName());
            intent.putExtra("BirthDate", technicianInfo.getBirthDate());
            intent.putExtra("Gender", technicianInfo.getGender());
            intent.putExtra("IsMarried", technicianInfo.getIsMarid());
            intent.putExtra("Email", technicianInfo.getEmail());
            intent.putExtra("AccountNo", technicianInfo.getAccountNo());
            intent.putExtra("TechLogo", technicianInfo.getTechLogo());
            startActivity(intent);
        });

        //specialties
        TextView tvSpecialties = findViewById(R.id.tv_specialties);
        // The specialties row sends the same extras as the profile row, except that IsMarried is
        // not sent.
        tvSpecialties.setOnClickListener(v -> {
            tvSpecialties.setEnabled(false);
            tvSpecialties.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvSpecialties.setEnabled(true);
                tvSpecialties.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            Intent intent = new Intent(UserAccountActivity.this, TechnicianSpecialtyFieldActivity.class);
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            intent.putExtra("UserName", settings.getString("Username", null));
            intent.putExtra("TechnicianId", technicianInfo.getId());
            intent.putExtra("FirstName", technicianInfo.getFirstName());
            intent.putExtra("LastName", technicianInfo.getLastName());
            intent.putExtra("BirthDate", technicianInfo.getBirthDate());
            intent.putExtra("Gender", technicianInfo.getGender());
            intent.putExtra("Email", technicianInfo.getEmail());
            intent.putExtra("AccountNo", technicianInfo.getAccountNo());
            intent.putExtra("TechLogo", technicianInfo.getTechLogo());
            startActivity(intent);
        });

        //cities
        TextView tvCities = findViewById(R.id.tv_cities);
        // The cities row sends only UserName and TechnicianId.
        tvCities.setOnClickListener(v -> {
            tvCities.setEnabled(false);
            tvCities.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvCities.setEnabled(true);
                tvCities.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            Intent intent = new Intent(UserAccountActivity.this, TechnicianPolygonesActivity.class);
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            intent.putExtra("UserName", settings.getString("Username", null));
            intent.putExtra("TechnicianId", technicianInfo.getId());
            startActivity(intent);
        });

        //tariff
        TextView tvTariff = findViewById(R.id.tv_tariff);
        // The tariff row sends the same extras as the specialties row.
        tvTariff.setOnClickListener(v -> {
            tvTariff.setEnabled(false);
            tvTariff.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvTariff.setEnabled(true);
                tvTariff.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            Intent intent = new Intent(UserAccountActivity.this, TechnicianTariffActivity.class);
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            intent.putExtra("UserName", settings.getString("Username", null));
            intent.putExtra("TechnicianId", technicianInfo.getId());
            intent.putExtra("FirstName", technicianInfo.getFirstName());
            intent.putExtra("LastName", technicianInfo.getLastName());
            intent.putExtra("BirthDate", technicianInfo.getBirthDate());
            intent.putExtra("Gender", technicianInfo.getGender());
            intent.putExtra("Email", technicianInfo.getEmail());
            intent.putExtra("AccountNo", technicianInfo.getAccountNo());
            intent.putExtra("TechLogo", technicianInfo.getTechLogo());
            startActivity(intent);
        });

        //wallet
        TextView tvWallet = findViewById(R.id.tv_wallet);
        // The wallet row needs a connection. It passes the credit from technicianInfo along with
        // the ids. Without a connection, it shows the red no_internet ChocoBar instead of
        // navigating.
        tvWallet.setOnClickListener(v -> {
            tvWallet.setEnabled(false);
            tvWallet.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvWallet.setEnabled(true);
                tvWallet.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            if(isInternetOn(UserAccountActivity.this)) {
                Intent intent = new Intent(UserAccountActivity.this, TechnicianWalletActivity.class);
                SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
                intent.putExtra("UserName", settings.getString("Username", null));
                intent.putExtra("TechnicianId", technicianInfo.getId());
                intent.putExtra("Credit", technicianInfo.getCredit());
                startActivity(intent);
            } else
                ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        //introducing other
        TextView tvIntroducingOthers = findViewById(R.id.tv_introducing_others);
        // The introducing-others row starts its screen without extras and without a connectivity
        // check.
        tvIntroducingOthers.setOnClickListener(v -> {
            tvIntroducingOthers.setEnabled(false);
            tvIntroducingOthers.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvIntroducingOthers.setEnabled(true);
                tvIntroducingOthers.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

                Intent intent = new Intent(UserAccountActivity.this, IntroducingOtherActivity.class);
                startActivity(intent);
        });

        //term and conditions
        TextView tvTermAndConditions = findViewById(R.id.tv_terms_and_conditions);
        // The terms row needs a connection. getFaq shows a progress dialog and decides later
        // whether TermsConditionsActivity opens.
        tvTermAndConditions.setOnClickListener(v -> {
            tvTermAndConditions.setEnabled(false);
            tvTermAndConditions.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvTermAndConditions.setEnabled(true);
                tvTermAndConditions.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            if(isInternetOn(UserAccountActivity.this)) {
                getFaq();
            } else
                ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        //social pages
        TextView tvSocialPages = findViewById(R.id.tv_social_pages);
        // The social-pages row works like the terms row, but goes through getSocialPages and
        // SocialPagesActivity.
        tvSocialPages.setOnClickListener(v -> {
            tvSocialPages.setEnabled(false);
            tvSocialPages.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvSocialPages.setEnabled(true);
                tvSocialPages.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            if(isInternetOn(UserAccountActivity.this)) {
                getSocialPages();
            }
            else
                ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        // bottom sheet
        RelativeLayout lMainWrapper = findViewById(R.id.bottom_sheet);
        // The behaviour is taken from the bottom_sheet layout. The layout is hidden through the
        // behaviour first and then made visible.
        bottomSheet = BottomSheetBehavior.from(lMainWrapper);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // With skipCollapsed set, a sheet hidden from the expanded state goes straight to hidden
        // instead of stopping at collapsed.
        bottomSheet.setSkipCollapsed(true);
        lMainWrapper.setVisibility(View.VISIBLE);

        mViewBg = findViewById(R.id.bg);

        TextView tvSupport = findViewById(R.id.tv_support);
        // The support row opens the sheet only when it is currently hidden, and shows the dark
        // background with it. Taps while the sheet is already open have no further effect.
        tvSupport.setOnClickListener(v -> {
            tvSupport.setEnabled(false);
            tvSupport.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvSupport.setEnabled(true);
                tvSupport.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mViewBg.setVisibility(View.VISIBLE);
            }
        });

        // The callback is what hides mViewBg again, whatever caused the sheet to hide: a
        // background tap, a back press or a drag.
        bottomSheet.setBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        switch (i) {
                            case BottomSheetBehavior.STATE_HIDDEN:
                                mViewBg.setVisibility(View.GONE);
                                break;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {
                        // A new touch listener is installed on the sheet view on every slide
                        // event, and each one replaces the one before.
                        view.setOnTouchListener((v1, event) -> {
                            int action = MotionEventCompat.getActionMasked(event);
                            return action != MotionEvent.ACTION_UP;//consume all action besides up action.
                        });
                    }
                });

        //clicking behaviour for dark background:
        mViewBg.setOnClickListener(v -> bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN));

        //call
        TextView tvCall = findViewById(R.id.tv_call);
        // Unlike the earlier rows, the call and exit rows do their work inside the 300 ms delayed
        // runnable. The view is re-enabled first, and the normal background is restored only after
        // the dialog is shown.
        tvCall.setOnClickListener(v -> {
            tvCall.setEnabled(false);
            tvCall.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvCall.setEnabled(true);

                // Inflates confirm_dialog with a null parent. MaterialDialog's customView attaches
                // the view later.
                View view = getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                TextView tvHeaderText =  view.findViewById(R.id.tv_header_text);
                tvHeaderText.setText(getResources().getString(R.string.call));

                RippleView btn_close = view.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(v1 -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                TextView tv_title =  view.findViewById(R.id.tv_title);
                Typeface yekan = ResourcesCompat.getFont(UserAccountActivity.this,R.font.yregular);
                tv_title.setTypeface(yekan);
                tv_title.setText("تماس با شماره ۰۲۱۵۵۵۰۱۰۰ مورد تأیید می باشد؟");

                RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                // The confirm button stays disabled for 3000 ms. It dismisses the dialog before
                // starting the dialer.
                btn_confirm.setOnClickListener(v12 -> {

                    btn_confirm.setEnabled(false);
                    //Preventing multiple clicks
                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }

                    Uri number = Uri.parse("tel:0215550100");
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                });

                RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v13 -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                // A new dialog is built on every tap and replaces the reference in messageDialog.
                // The transparent window background lets the layout's own shape show.
                messageDialog = new MaterialDialog.Builder(UserAccountActivity.this).customView(view, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Any visibility change on the dialog's window reapplies the immersive flags to
                // the activity's window, not to the dialog's window.
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                new ShowImmersiveDialog(messageDialog, UserAccountActivity.this);
                messageDialog.show();

                tvCall.setBackground(getResources().getDrawable(R.drawable.account_shape));

            }, 300);
        });

        //telegram
        TextView tvTelegram = findViewById(R.id.tv_telegram);
        // Intended to open the channel link in the Telegram app only.
        tvTelegram.setOnClickListener(v -> {
            tvTelegram.setEnabled(false);
            tvTelegram.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvTelegram.setEnabled(true);
                PackageManager manager = getPackageManager();
                try {
                    Intent telegram = new Intent(Intent.ACTION_VIEW);
                    telegram.setData(Uri.parse("http://telegram.me/sample_channel"));
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed. The catch block then shows the red ChocoBar instead of starting
                    // the intent.
                    manager.getPackageInfo("org.telegram.messenger", PackageManager.GET_META_DATA);
                    // setPackage limits the intent to that package, so no other app is offered to
                    // handle the link.
                    telegram.setPackage("org.telegram.messenger");
                    startActivity(telegram);
                } catch (PackageManager.NameNotFoundException e) {
                    ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText("اپلیکیشن تلگرام نصب نشده است").setDuration(3000).red().show();
                }
                tvTelegram.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 300);
        });

        //exit
        TextView tvExit = findViewById(R.id.tv_exit);
        // The exit row builds the same confirm_dialog layout as the call row, with different
        // header and prompt text.
        tvExit.setOnClickListener(v -> {
            tvExit.setEnabled(false);
            tvExit.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            //Preventing multiple clicks
            new Handler().postDelayed(() -> {
                tvExit.setEnabled(true);

                View view = getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                TextView tvHeaderText =  view.findViewById(R.id.tv_header_text);
                tvHeaderText.setText("خروج");

                RippleView btn_close = view.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(v1 -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                TextView tv_title =  view.findViewById(R.id.tv_title);
                Typeface yekan = ResourcesCompat.getFont(UserAccountActivity.this,R.font.yregular);
                tv_title.setTypeface(yekan);
                tv_title.setText("آیا می خواهید از حساب کاربری خود خارج شوید؟");

                RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(v12 -> {
                    btn_confirm.setEnabled(false);
                    //Preventing multiple clicks
                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    // Removes every stored user row. The controller is closed in finally, so it
                    // closes even when open or deleteAllUser throws.
                    SQLController sqlController = new SQLController(UserAccountActivity.this);
                    try {
                        sqlController.open();
                        sqlController.deleteAllUser();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        sqlController.close();
                    }

                    // Navigation to the login screen happens even if the delete failed, because
                    // the exception is only printed. finish removes this screen from the back
                    // stack.
                    Intent intent = new Intent(UserAccountActivity.this, LoginRegisterActivity.class);
                    startActivity(intent);
                    finish();
                });

                RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v13 -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                messageDialog = new MaterialDialog.Builder(UserAccountActivity.this).customView(view, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                new ShowImmersiveDialog(messageDialog, UserAccountActivity.this);
                messageDialog.show();

                tvExit.setBackground(getResources().getDrawable(R.drawable.account_shape));

            }, 300);
        });

        //operation
        RippleView btnOperation = findViewById(R.id.btn_operation);
        // The operation button is disabled for 3000 ms. Without a connection it does nothing and
        // shows no message.
        btnOperation.setOnClickListener(v -> {
            btnOperation.setEnabled(false);
            //Preventing multiple clicks
            new Handler().postDelayed(() -> btnOperation.setEnabled(true), 3000);
            if(isInternetOn(UserAccountActivity.this))
                new GoToOperationPage(UserAccountActivity.this);
        });

        //suggestion
        RippleView btnSuggestion = findViewById(R.id.btn_suggestion);
        // The suggestion and my-missions buttons finish this activity after starting their screen,
        // so Back does not return here.
        btnSuggestion.setOnClickListener(v -> {
            btnSuggestion.setEnabled(false);
            //Preventing multiple clicks
            new Handler().postDelayed(() -> btnSuggestion.setEnabled(true), 3000);
            Intent intent = new Intent(getApplicationContext(), SuggestionOrderActivity.class);
            startActivity(intent);
            finish();
        });

        //my missions
        RippleView btnMyMissions = findViewById(R.id.btn_my_missions);
        btnMyMissions.setOnClickListener(v -> {
            btnMyMissions.setEnabled(false);
            //Preventing multiple clicks
            new Handler().postDelayed(() -> btnMyMissions.setEnabled(true), 3000);
            Intent intent = new Intent(getApplicationContext(), MyMissionsActivity.class);
            // Passes isNewRequest as false.
            intent.putExtra("isNewRequest", false);
            startActivity(intent);
            finish();
        });

    }

    /**
     * Returns true only when there is an active network and it reports connected. A null active
     * network gives false.
     */
    private boolean isInternetOn(Context context) {
        boolean isInternet = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressLint("MissingPermission") NetworkInfo   activeNetwork = cm.getActiveNetworkInfo();
            isInternet = activeNetwork != null &&
                    activeNetwork.isConnected();
        }
        catch(Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return isInternet;
    }

    /**
     * Shows a title-less progress dialog, then enqueues an asynchronous Retrofit call. Both
     * callbacks dismiss the dialog before they show a result or an error.
     */
    private void getSocialPages() {
        final Dialog dialog = new Dialog(UserAccountActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Uses the same immersive re-hide listener as the confirm dialogs, which acts on the
        // activity's window.
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(dialog, UserAccountActivity.this);
        dialog.show();

        GetSocialPages service = RetrofitClientInstance.getRetrofitInstance().create(GetSocialPages.class);
        // Sends three fixed string parameters. The callbacks run on the main thread, so they can
        // touch views and start activities directly.
        service.sendParameters("YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr").enqueue(new Callback<List<SocialPages>>() {
            @Override
            public void onResponse(@NonNull Call<List<SocialPages>> call, @NonNull Response<List<SocialPages>> response) {
                dialog.dismiss();
                // Retrofit gives a null body for non-2xx responses, so those show the connection
                // error. Transport failures show it too.
                if (response.body() != null) {
                    setSocialDataList(response.body());
                }
                else
                    ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<SocialPages>> call, @NonNull Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }
        });
    }

    /**
     * An empty list shows the no_items_display ChocoBar instead of opening the screen. A non-empty
     * list is sent whole under "socialPagesList".
     */
    private void setSocialDataList(List<SocialPages> socialPageInfoList) {
        if (socialPageInfoList.size() > 0) {
            Intent intent = new Intent(UserAccountActivity.this, SocialPagesActivity.class);
            // As on the other rows, the TechnicianId comes from technicianInfo.
            intent.putExtra("TechnicianId", technicianInfo.getId());
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            intent.putExtra("UserName", settings.getString("Username", null));

            Bundle bundle = new Bundle();
            // This cast works only if the returned list instance implements Serializable.
            // Otherwise a ClassCastException is thrown.
            bundle.putSerializable("socialPagesList", (Serializable) socialPageInfoList);

            //Add the bundle to the intent
            intent.putExtras(bundle);

            //start the SocialPagesActivity
            startActivity(intent);
        }
        else{
            ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.no_items_display)).setDuration(3000).red().show();
        }
    }

    /**
     * Follows the same flow as getSocialPages, using GetPopularQuestion and Faq items. The result
     * goes to setFaqDataList.
     */
    private void getFaq() {
        final Dialog dialog = new Dialog(UserAccountActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(dialog, UserAccountActivity.this);
        dialog.show();

        GetPopularQuestion service = RetrofitClientInstance.getRetrofitInstance().create(GetPopularQuestion.class);
        service.sendParameters("YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr").enqueue(new Callback<List<Faq>>() {
            @Override
            public void onResponse(@NonNull Call<List<Faq>> call, @NonNull Response<List<Faq>> response) {
                dialog.dismiss();
                // A null body, for example from a non-2xx response, shows the connection error, as
                // the social-pages callback does.
                if (response.body() != null) {
                    setFaqDataList(response.body());
                }
                else
                    ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Faq>> call, @NonNull Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }
        });
    }

    /**
     * An empty list shows no_items_display. Otherwise TermsConditionsActivity opens with the list
     * under "faqList" and Page set to "UserAccount".
     */
    private void setFaqDataList(List<Faq> faqInfoList) {
        if (faqInfoList.size() > 0) {
            Intent intent = new Intent(UserAccountActivity.this, TermsConditionsActivity.class);
            // This line throws if the launching intent had no extras. Its TechnicianId value is
            // replaced by the putExtra with the same key a few lines below, so
            // technicianInfo.getId() is the value sent.
            intent.putExtra("TechnicianId", Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"));
            SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
            intent.putExtra("UserName", settings.getString("Username", null));
            intent.putExtra("TechnicianId", technicianInfo.getId());
            intent.putExtra("Page", "UserAccount");
            Bundle bundle = new Bundle();
            bundle.putSerializable("faqList", (Serializable) faqInfoList);

            //Add the bundle to the intent
            intent.putExtras(bundle);

            //start the TermsConditionsActivity
            startActivity(intent);
        }
        else{
            ChocoBar.builder().setActivity(UserAccountActivity.this).setActionText(getResources().getString(R.string.no_items_display)).setDuration(3000).red().show();
        }
    }

    /**
     * If the sheet is collapsed, Back hides it together with the background. In every other state,
     * including an expanded sheet, an ExitApp is constructed for this activity.
     */
    @Override
    public void onBackPressed() {
        if (Objects.requireNonNull(bottomSheet.getState()) == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            mViewBg.setVisibility(View.GONE);
        } else
            new ExitApp(UserAccountActivity.this);
    }
}
