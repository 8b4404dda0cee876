/*
 * Shows the signed-in technician's dashboard from the Technician passed in the launching intent,
 * and lets them switch between two work statuses, open their work calendar, or move to other
 * screens. Turning the switch off first asks for confirmation in a custom dialog; turning it on,
 * or confirming, calls setReadyToWork, which sends status 1 or 2 and reports the reply through
 * generateResultList. The calendar icon builds today's Persian date and calls getWorkCalendar,
 * whose result setWorkCalendarDataList turns into ShowCalendar rows for CalendarActivity. Every
 * window and dialog re-applies sticky immersive mode so the system bars stay hidden.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.ExitApp;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.GoToUserAccountPage;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowCalendar;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.Technician;
import valrevan.android.gstech.classes.WorkCalendar;
import valrevan.android.gstech.interfaces.GetWorkCalendar;
import valrevan.android.gstech.interfaces.UpReadyToWorkOrRest;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianMainActivity extends AppCompatActivity {
    /**
     * Read by the confirmation dialog's close and cancel handlers, which turn the switch back on
     * when the user backs out.
     */
    private LabeledSwitch labeledSwitchReadyToWork;
    /**
     * Replaced by a newly built dialog each time the switch is turned off; the close, cancel and
     * confirm handlers all dismiss whichever instance is current.
     */
    private MaterialDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_technician_main);
        // re-hide the system bars whenever they become visible
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        labeledSwitchReadyToWork = findViewById(R.id.lsw_ready_to_work);
        // The screen cannot work without this extra: if the intent has no extras, requireNonNull
        // throws and the activity crashes during creation.
        Technician technician = (Technician) Objects.requireNonNull(getIntent().getExtras()).getSerializable("technician");

        ImageView userLogo = findViewById(R.id.img_user_logo);
        // Both memory and network caching are skipped, so the logo is fetched again on every
        // launch and a changed picture shows at once; the user mipmap covers loading and failure.
        Picasso.with(this).load(technician.getTechLogo())
                .placeholder(R.mipmap.user)
                .error(R.mipmap.user)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(userLogo);

        TextView tvTechName = findViewById(R.id.tv_tech_name);
        tvTechName.setText(technician.getFirstName());

        TextView tvTechFamily = findViewById(R.id.tv_tech_family);
        tvTechFamily.setText(technician.getLastName());

        // Only statuses 1 and 2 set the switch; any other value leaves it in its layout default.
        switch (technician.getTechnicianStatus()) {
            case 1:
                labeledSwitchReadyToWork.setOn(true);
                break;
            case 2:
                labeledSwitchReadyToWork.setOn(false);
                break;
        }

        labeledSwitchReadyToWork.setTypeface(ResourcesCompat.getFont(this, R.font.ybold));
        // Turning off needs confirmation before status 2 is sent, while turning on sends status 1
        // straight away.
        labeledSwitchReadyToWork.setOnToggledListener((toggleableView, isOn) -> {
            if (!isOn) {
                View view = getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                ((TextView) view.findViewById(R.id.tv_header_text))
                        .setText("مرخصی");
                TextView tvConfirm = view.findViewById(R.id.tv_confirm);
                tvConfirm.setText("ثبت مرخصی");
                tvConfirm.setTextColor(getResources().getColor(R.color.app_color3));
                TextView tvCancel = view.findViewById(R.id.tv_cancel);
                tvCancel.setText(getResources().getString(R.string.comeback));

                RippleView btn_close = view.findViewById(R.id.btn_close);
                // Backing out puts the switch back on, so it keeps matching the status stored on
                // the server, which has not changed.
                btn_close.setOnClickListener(v -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            labeledSwitchReadyToWork.setOn(true);
                            messageDialog.dismiss();
                        }
                    }
                });

                TextView tvTitle = view.findViewById(R.id.tv_title);
                tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));
                tvTitle.setText(R.string.ready_to_work_des);

                RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                btn_confirm.setBackground(getResources().getDrawable(R.drawable.btn_shape_three));
                // Disabling the button for 3000 ms blocks a double tap from sending the request
                // twice. The switch stays off here because the user has confirmed.
                btn_confirm.setOnClickListener(v -> {
                    btn_confirm.setEnabled(false);
                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                    setReadyToWork(technician.getId(), 2);
                    messageDialog.dismiss();
                });

                RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(v -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            labeledSwitchReadyToWork.setOn(true);
                            messageDialog.dismiss();
                        }
                    }
                });

                // With cancelable(false), back presses and outside taps cannot close the dialog,
                // so every exit goes through a handler that either sends the status or restores
                // the switch.
                messageDialog = new MaterialDialog.Builder(this).customView(view, false).cancelable(false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The listener re-hides the bars on the activity's window, not the dialog's,
                // because getWindow() here belongs to the activity.
                messageDialog.getWindow().getDecorView()
                        .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                new ShowImmersiveDialog(messageDialog,this);
                messageDialog.show();
            }
            if (isOn) {
                setReadyToWork(technician.getId(),1);
            }
        });

        ImageView imgCalender = findViewById(R.id.img_calender);
        imgCalender.setOnClickListener(v -> {
            imgCalender.setEnabled(false);
            new Handler().postDelayed(() -> imgCalender.setEnabled(true), 3000);
            // Builds yyyy/MM/dd with zero padding. The month index is zero-based, so one is added:
            // month index 2 becomes "03" and day 7 becomes "07". setWorkCalendarDataList expects
            // shift dates in this same layout.
            PersianCalendar persianCalendar = new PersianCalendar();
            // today's Persian date as yyyy/MM/dd
            String toDay = persianCalendar.getPersianYear() + "/" +
                    (persianCalendar.getPersianMonth() + 1 < 10 ? "0" + (persianCalendar.getPersianMonth() + 1) : persianCalendar.getPersianMonth() + 1) + "/" +
                    (persianCalendar.getPersianDay() < 10 ? "0" + persianCalendar.getPersianDay() : persianCalendar.getPersianDay());

            // Connectivity is checked here rather than in getWorkCalendar, which shows its
            // progress dialog without checking.
            if (isInternetOn(this))
                getWorkCalendar(technician.getId(),toDay);
            else
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();

        });

        TextView tvIncomeNumber = findViewById(R.id.tv_income);
        // The amount is formatted first and then converted to Persian digits.
        tvIncomeNumber.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getNetIncome())));

        CardView cvFinancialStatements = findViewById(R.id.cv_financial_statements);
        cvFinancialStatements.setOnClickListener(v -> {
            Intent myIntent = new Intent(TechnicianMainActivity.this, FinancialStatements.class);
            myIntent.putExtra("TechnicianId", technician.getId());
            myIntent.putExtra("FromActivity", 1);
            startActivity(myIntent);
            // Every navigation from this screen finishes the activity, so leaving the target
            // screen does not return here unless that screen starts it again.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        TextView tv_days_of_activity = findViewById(R.id.tv_days_of_activity);
        tv_days_of_activity.setText(FormatHelper.toPersianNumber(String.valueOf(technician.getDayActivity())));

        TextView tv_success_order_count = findViewById(R.id.tv_success_order_count);
        tv_success_order_count.setText(FormatHelper.toPersianNumber(String.valueOf(technician.getSuccessfulOrdersQty())));

        TextView tv_your_score = findViewById(R.id.tv_your_score);
        // The stored score is divided by 20 and the decimal point is replaced with "/": a score of
        // 90 gives 4.5, which is shown as "4/5" in Persian digits.
        float score = technician.getTechnicianScore() / 20.0f;
        tv_your_score.setText(FormatHelper.toPersianNumber(String.valueOf(score).replace(".","/")));

        RippleView btnSuggestion = findViewById(R.id.btn_suggestion);
        btnSuggestion.setOnClickListener(v -> {
            btnSuggestion.setEnabled(false);
            new Handler().postDelayed(() -> btnSuggestion.setEnabled(true), 3000);
            Intent myIntent = new Intent(TechnicianMainActivity.this, SuggestionOrderActivity.class);
            startActivity(myIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        RippleView btnMyMissions = findViewById(R.id.btn_my_missions);
        btnMyMissions.setOnClickListener(v -> {
            btnMyMissions.setEnabled(false);
            new Handler().postDelayed(() -> btnMyMissions.setEnabled(true), 3000);
            Intent i = new Intent(getApplicationContext(), MyMissionsActivity.class);
            i.putExtra("isNewRequest", false);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        RippleView btnUserAccount = findViewById(R.id.btn_user_account);
        btnUserAccount.setOnClickListener(v -> {
            btnUserAccount.setEnabled(false);
            new Handler().postDelayed(() -> btnUserAccount.setEnabled(true), 3000);
            // When there is no connection nothing happens and no message is shown.
            if (isInternetOn(this)) {
                new GoToUserAccountPage(this);
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected. If the lookup
     * throws, the error is shown in a snackbar and false is returned.
     */
    private boolean isInternetOn(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                connected = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error)
                    .setDuration(3000).red().show();
        }
        return connected;
    }

    /**
     * Builds the progress dialog before checking connectivity, but shows it and sends the request
     * only when online. The status passed in is forwarded to generateResultList so the reply picks
     * the matching message.
     */
    private void setReadyToWork(int technicianId, int status) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(progressDialog,this);

        if (isInternetOn(this)) {
            progressDialog.show();

            UpReadyToWorkOrRest api = RetrofitClientInstance.getRetrofitInstance().create(UpReadyToWorkOrRest.class);
            Call<List<Result>> listCall = api.sendParameters(technicianId,status,"YOUR_API_USER","YOUR_API_PASSWORD","MainConStr");

            listCall.enqueue(new Callback<List<Result>>() {
                @Override
                public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                    // The dialog is dismissed before the body is checked, so it closes on every
                    // reply, including error replies with no body.
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        generateResultList(response.body(), status);
                    } else
                        ChocoBar.builder().setActivity(TechnicianMainActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                }

                @Override
                public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(TechnicianMainActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();

    }

    /**
     * A non-empty list with a final return value of 1 shows a message for status 1 or 2. Any other
     * return value shows nothing. An empty list shows a connection error.
     */
    private void generateResultList(List<Result> results, int status) {
        if (results.size() > 0) {
            long returnValue = 0;
            // Each pass overwrites returnValue, so only the last element's value is used: for
            // values [0, 1] the result is 1, and for [1, 0] it is 0.
            for (Result result : results)
                returnValue = result.getReturnValue();

            if (returnValue == 1) {
                if(status==1)
                    ChocoBar.builder().setActivity(this).setActionText("وضعیت آماده به کار فعال شد").setDuration(3000).green().show();
                if(status==2)
                    ChocoBar.builder().setActivity(this).setActionText("وضعیت مرخصی فعال شد").setDuration(3000).orange().show();

            }
        } else
            ChocoBar.builder().setActivity(this).setActionText("مشکل در ارتباط").setDuration(3000).red().show();
    }

    /**
     * Shows the progress dialog without checking connectivity, because the calendar click handler
     * already checks. The technician id and date are passed on to setWorkCalendarDataList so they
     * can be forwarded to CalendarActivity.
     */
    private void getWorkCalendar(int technicianId, String toDay) {
        final Dialog progressDialog = new Dialog(TechnicianMainActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(progressDialog,this);
        progressDialog.show();

        GetWorkCalendar getWorkCalendar = RetrofitClientInstance.getRetrofitInstance().create(GetWorkCalendar.class);
        Call<List<WorkCalendar>> workCalendar = getWorkCalendar.sendParameters(technicianId, toDay, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        workCalendar.enqueue(new Callback<List<WorkCalendar>>() {
            @Override
            public void onResponse(@NonNull Call<List<WorkCalendar>> call, @NonNull Response<List<WorkCalendar>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    setWorkCalendarDataList(response.body(),technicianId, toDay);
                } else
                    ChocoBar.builder().setActivity(TechnicianMainActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<WorkCalendar>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(TechnicianMainActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns each WorkCalendar row into a ShowCalendar that holds the weekday name, the day in
     * Persian words with the month name, and the four shift values. It then opens CalendarActivity
     * with the list; a null or empty list only shows a message.
     */
    private void setWorkCalendarDataList(List<WorkCalendar> workCalendars, int technicianId, String toDay) {
        if (workCalendars != null && workCalendars.size() > 0) {
            ArrayList<ShowCalendar> showCalendarList = new ArrayList<>();
            PersianCalendar persianCalendar = new PersianCalendar();
            for (WorkCalendar workCalendar : workCalendars) {
                // Each shift date must be yyyy/MM/dd. Characters 0–3 are the year, 5–6 the month
                // and 8–9 the day. One is subtracted from the month because setPersianDate takes a
                // zero-based month: "03" becomes index 2. A shorter or non-numeric date throws.
                persianCalendar.setPersianDate(Integer.parseInt(workCalendar.getShiftDate().substring(0, 4)),
                        Integer.parseInt(workCalendar.getShiftDate().substring(5, 7)) - 1,
                        Integer.parseInt(workCalendar.getShiftDate().substring(8, 10)));
                // One PersianCalendar is reused for every row; this is correct because its values
                // are read into the new ShowCalendar before the next date is set.
                showCalendarList.add(new ShowCalendar(workCalendar.getShiftDate(), persianCalendar.getPersianWeekDayName()
                        , FormatHelper.toPersianNumberName(persianCalendar.getPersianDay()) +
                        " " + persianCalendar.getPersianMonthName(), workCalendar.getMorning(), workCalendar.getMoon(), workCalendar.getEvening(), workCalendar.getNight()));
            }

            Intent myIntent = new Intent(this, CalendarActivity.class);
            myIntent.putExtra("TechnicianId", technicianId);
            // The UserName extra this activity received is passed through unchanged; the value is
            // null if it was never supplied.
            myIntent.putExtra("UserName", getIntent().getStringExtra("UserName"));
            myIntent.putExtra("ToDay", toDay);
            Bundle bundle = new Bundle();
            bundle.putSerializable("showCalendars", showCalendarList);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else
            ChocoBar.builder().setActivity(TechnicianMainActivity.this).setActionText(getResources().getString(R.string.no_items_display)).setDuration(3000).red().show();
    }

    @Override
    public void onBackPressed() {
        // Back presses are handed to ExitApp instead of closing this activity directly.
        new ExitApp(this);
    }
}
