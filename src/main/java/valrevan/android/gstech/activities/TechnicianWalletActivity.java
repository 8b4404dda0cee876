/*
 * Shows the technician's wallet. On creation it fetches the profile from the web service behind a
 * progress dialog, keeps the first returned record in technicianInfo, and fills the credit label
 * and the minimum-amount notice from it. Four buttons open the credit-increase, deposit-request,
 * transaction-history and financial-statement screens, each passing the TechnicianId from the
 * launching intent. The first two also need technicianInfo to be loaded and copy figures from it.
 * Every button is briefly disabled after a tap, each navigation is gated by isInternetOn, and
 * returning from the credit-increase screen fetches the profile again.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.TechnicianInfo;
import valrevan.android.gstech.interfaces.GetTechnicianProfile;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianWalletActivity extends AppCompatActivity
{
    /**
     * Record from the last successful fetch. It is null until a response with a non-empty list
     * arrives, and failed or empty responses leave it unchanged, so the credit and deposit buttons
     * check it before reading from it.
     */
    private TechnicianInfo technicianInfo;
    /**
     * Request code for the credit-increase screen; onActivityResult refetches the profile only for
     * this code.
     */
    private static final int INCREASE_CREDIT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Immersive mode
        super.onCreate(savedInstanceState);
        // Hides the navigation bar before the layout is set; the sticky flag makes bars that are
        // swiped in hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_technician_wallet);

        //Re-apply immersive mode when the system bars re-appear
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // Starts the asynchronous profile fetch. The views it fills are already inflated by
        // setContentView above, and the click handlers below cope with the fetch not having
        // finished yet.
        getCreditInfo();


        //set desc text font
        ((JustifiedTextView) findViewById(R.id.tv_wallet_desc)).setTypeface(ResourcesCompat.getFont(TechnicianWalletActivity.this, R.font.yregular));

        final TextView increaseCredit = findViewById(R.id.tv_increase_credit);
        increaseCredit.setOnClickListener(v -> {
            // The button is disabled and given the pressed drawable for 600 ms so repeated taps
            // cannot start the next screen twice; the posted Handler task restores both.
            increaseCredit.setEnabled(false);
            increaseCredit.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            new Handler().postDelayed(() -> {
                increaseCredit.setEnabled(true);
                increaseCredit.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            //the profile is missing until it has loaded, and stays so when loading it failed
            if (technicianInfo == null)
                ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            else if (isInternetOn(TechnicianWalletActivity.this))
            {
                Intent intent = new Intent(TechnicianWalletActivity.this, IncreaseCreditActivity.class);
                // TechnicianId comes from this activity's launch extras, not from the "user"
                // preferences that getCreditInfo reads. requireNonNull throws if the activity was
                // started with no extras, and a missing key yields 0.
                intent.putExtra("TechnicianId", Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"));
                intent.putExtra("MobileNumber", technicianInfo.getMobile());
                // Credit and MinAmount are the values from the last fetch, so the next screen
                // receives the same figures this screen displays.
                intent.putExtra("Credit", technicianInfo.getCredit());
                intent.putExtra("MinAmount", technicianInfo.getMinAmount());
                // Started for a result so that coming back runs onActivityResult, which reloads
                // the profile.
                startActivityForResult(intent, INCREASE_CREDIT);
            }
            else
                ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        final TextView depositRequest = findViewById(R.id.tv_deposit_request);
        depositRequest.setOnClickListener(v -> {
            depositRequest.setEnabled(false);
            depositRequest.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            new Handler().postDelayed(() -> {
                depositRequest.setEnabled(true);
                depositRequest.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            // Same guard as the credit button, because the deposit screen needs Credit and
            // BlockedAmount from the loaded profile.
            if (technicianInfo == null)
                ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            else if (isInternetOn(TechnicianWalletActivity.this))
            {
                Intent intent = new Intent(TechnicianWalletActivity.this, DepositRequestActivity.class);
                intent.putExtra("TechnicianId", Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"));
                intent.putExtra("Credit", technicianInfo.getCredit());
                intent.putExtra("BlockedAmount", technicianInfo.getBlockedAmount());
                // Request code 2 matches no case in onActivityResult, so returning from the
                // deposit screen does not refetch the profile.
                startActivityForResult(intent, 2);
            }
            else
                ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        final TextView transactionHistory = findViewById(R.id.tv_transaction_history);
        transactionHistory.setOnClickListener(v -> {
            transactionHistory.setEnabled(false);
            transactionHistory.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            new Handler().postDelayed(() -> {
                transactionHistory.setEnabled(true);
                transactionHistory.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            // History needs only the id, so unlike the two buttons above it works before the
            // profile has loaded.
            if (isInternetOn(TechnicianWalletActivity.this))
            {
                Intent intent = new Intent(TechnicianWalletActivity.this, TransactionHistoryActivity.class);
                intent.putExtra("TechnicianId", Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"));
                startActivity(intent);
            }
            else
                ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });


        final TextView financialStatements = findViewById(R.id.tv_financial_statements);
        financialStatements.setOnClickListener(v -> {
            financialStatements.setEnabled(false);
            financialStatements.setBackground(getResources().getDrawable(R.drawable.account_shape2));
            new Handler().postDelayed(() -> {
                financialStatements.setEnabled(true);
                financialStatements.setBackground(getResources().getDrawable(R.drawable.account_shape));
            }, 600);

            if (isInternetOn(TechnicianWalletActivity.this))
            {
                Intent intent = new Intent(TechnicianWalletActivity.this, FinancialStatements.class);
                intent.putExtra("TechnicianId", Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"));
                intent.putExtra("FromActivity", 2);
                startActivity(intent);

            }
            else
                ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        final RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            // Back stays disabled for 3 seconds, longer than the 600 ms used by the other buttons,
            // so a quick second tap does not call onBackPressed again.
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

    }


    /**
     * Returns true only when the connectivity service reports an active network that is connected.
     * No network, a disconnected network or any thrown exception gives false, and the exception
     * case also shows the connection-error bar. It checks the link state only, not whether the
     * server can be reached.
     */
    @SuppressWarnings("deprecation")
    private boolean isInternetOn(Context mContext)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return false;
    }


    /**
     * Fetches the profile when online; otherwise it only shows the no-internet bar and leaves the
     * screen as it is. The id sent is read from the "user" preferences and defaults to 0 when
     * absent.
     */
    private void getCreditInfo()
    {
        if (isInternetOn(TechnicianWalletActivity.this))
        {
            // A new dialog is built on every call and dismissed in both callbacks, so each fetch
            // shows and clears its own spinner.
            final Dialog progressDialog = new Dialog(TechnicianWalletActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);

            // A transparent window background makes only the progress layout show, without a
            // dialog frame.
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Re-apply immersive mode on the activity when the dialog makes the system bars re-appear
            Objects.requireNonNull(progressDialog.getWindow()).
                    getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));


            //immersive mode
            new ShowImmersiveDialog(progressDialog, TechnicianWalletActivity.this);

            progressDialog.show();

            GetTechnicianProfile getTechnicianProfile = RetrofitClientInstance.getRetrofitInstance().create(GetTechnicianProfile.class);

            SharedPreferences userInfo = getSharedPreferences("user", 0);

            // The service returns a list; only its first element is used below.
            Call<List<TechnicianInfo>> call = getTechnicianProfile.sendParameters(userInfo.getInt("TechnicianId", 0), "YOUR_SERVICE_USERNAME", "YOUR_SERVICE_PASSWORD", "MainConStr");
            call.enqueue(new Callback<List<TechnicianInfo>>()
            {
                @Override
                public void onResponse(@NonNull Call<List<TechnicianInfo>> call, @NonNull Response<List<TechnicianInfo>> response)
                {
                    // The dialog is dismissed before the body is checked, so the spinner also goes
                    // away on an empty or error response.
                    progressDialog.dismiss();

                    // A null body, as from a non-2xx reply, or an empty list both lead to the
                    // connection-error bar and leave technicianInfo as it was.
                    if (response.body() != null && response.body().size() > 0)
                    {
                        // Kept for the button handlers. The credit label below is the label
                        // string, then the " " argument between the two format spaces (three
                        // spaces in all), then the amount passed through formatAmount and
                        // toPersianNumber, then the currency word. The notice embeds the minimum
                        // amount the same way.
                        technicianInfo = response.body().get(0);

                        //set credit amount font and text value
                        ((TextView) findViewById(R.id.tv_credit)).setTypeface(ResourcesCompat.getFont(TechnicianWalletActivity.this, R.font.iran_yekan_mobile_bold));
                        ((TextView) findViewById(R.id.tv_credit)).setText(String.format("%s %s %s تومان", getResources().getString(R.string.creadit), " ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(response.body().get(0).getCredit()))));

                        //set credit description text value
                        ((JustifiedTextView) findViewById(R.id.tv_wallet_desc)).setText("متخصص گرامی\nدر صورتیکه مبلغ اعتبار کیف پول شما کمتر از  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(response.body().get(0).getMinAmount())) + " تومان باشد، سفارش جدیدی به شما پیشنهاد نمیشود. در صورت دریافت وجه نقد از مشتریان، میبایست نسبت به تسویه حساب (افزایش اعتبار) اقدام نمائید.");
                    }
                    else
                        ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                }

                // On a transport failure technicianInfo stays null if it never loaded, so the
                // credit and deposit buttons keep showing the connection-error bar until a later
                // fetch succeeds; this path shows a short toast instead.
                @Override
                public void onFailure(@NonNull Call<List<TechnicianInfo>> call, @NonNull Throwable t)
                {
                    progressDialog.dismiss();
                    t.printStackTrace();

                    Toast.makeText(TechnicianWalletActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

                }
            });
        }
        else
            ChocoBar.builder().setActivity(TechnicianWalletActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so even a cancelled credit increase refetches the profile and
        // shows the progress dialog again.
        switch (requestCode)
        {
            case INCREASE_CREDIT:
                getCreditInfo();
                break;
        }
    }

}
