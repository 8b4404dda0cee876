/*
 * Shows a technician's work shifts in a list, lets the user step one week forward or back, and
 * saves the shifts the user picked to a web service. onCreate takes the first list and a "ToDay"
 * date from the intent extras. The week buttons compute a date seven days away and call
 * getWorkCalendar, whose Retrofit callback hands rows to setWorkCalendarDataList. Saving goes
 * through a confirm dialog to sendShiftListData, whose callback hands rows to generateResultList.
 * Both paths clear and refill showCalendars, the list given to the adapter, then notify the
 * adapter. Immersive mode is applied again whenever the system bars reappear, including while a
 * dialog is open.
 */
package valrevan.android.gstech.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.CalendarAdapter;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.GoToOperationPage;
import valrevan.android.gstech.classes.ShowCalendar;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.WorkCalendar;
import valrevan.android.gstech.interfaces.GetWorkCalendar;
import valrevan.android.gstech.interfaces.InUpWorkCalendar;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class CalendarActivity extends AppCompatActivity {

    /**
     * The confirm dialog built on the latest save tap. Its cancel, close and confirm listeners
     * read this field, so they always dismiss the newest dialog, and they check for null and
     * isShowing first.
     */
    private MaterialDialog messageDialog;
    /**
     * Start date of the week on screen. It is read by fixed substring positions (0-4 year, 5-7
     * month, 8-10 day), so it must keep a four-digit year and two-digit month and day with one
     * separator between them.
     */
    private String persianDate;
    private CalendarAdapter calendarAdapter;
    /**
     * Holds the rows for the list. It is cleared and refilled in place by both network callbacks.
     */
    private ArrayList<ShowCalendar> showCalendars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar before the layout is set. The listener below sets the same
        // flags again each time the bars come back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_calendar);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        );

        RippleView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            // Disables the button for 3000 ms so a quick double tap can't construct
            // GoToOperationPage twice.
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            new GoToOperationPage(CalendarActivity.this);
        });

        //Get Information
        Bundle bundle = getIntent().getExtras();
        // Throws if the activity was started without extras. The cast is unchecked, so the
        // "showCalendars" extra must be an ArrayList of ShowCalendar.
        showCalendars = (ArrayList<ShowCalendar>) Objects.requireNonNull(bundle).getSerializable("showCalendars");
        persianDate = getIntent().getStringExtra("ToDay");

        //Save Button
        RelativeLayout rl_submit = findViewById(R.id.rl_submit);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rl_submit.getLayoutParams();
        // Bottom margin is the stored "heightPixel" times 420, truncated to int. For example, 0.5
        // gives 210 px. If nothing was stored, the default 0 gives no margin.
        relativeParams.setMargins(0, 0, 0,
                (int) (getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE).getFloat("heightPixel", 0) * 420));

        //RecyclerView
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutReservation = new LinearLayoutManager(CalendarActivity.this);

        calendarAdapter = new CalendarAdapter(showCalendars);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(mLayoutReservation);
        recycler_view.addItemDecoration(new DividerItemDecoration(CalendarActivity.this, DividerItemDecoration.VERTICAL));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(calendarAdapter);

        //Change Date
        final TextView tv_previous_week = findViewById(R.id.tv_previous_week);
        final TextView tv_next_week = findViewById(R.id.tv_next_week);

        // Shows the week after persianDate. Only one step ahead is offered: this button hides
        // itself and reveals "previous". The swap happens before the request, so it happens even
        // when the phone is offline or the fetch fails.
        tv_next_week.setOnClickListener(v -> {
            tv_next_week.setEnabled(false);
            // Turns the button off for 2000 ms so repeated taps can't start overlapping requests.
            new Handler().postDelayed(() -> tv_next_week.setEnabled(true), 2000);

            tv_next_week.setVisibility(View.INVISIBLE);
            tv_previous_week.setVisibility(View.VISIBLE);
            PersianCalendar persianCalendar = new PersianCalendar();
            // PersianCalendar months are zero-based, so the month text is reduced by one here and
            // increased by one again below. For example, "07" becomes index 6.
            persianCalendar.setPersianDate(Integer.parseInt(persianDate.substring(0, 4)), Integer.parseInt(persianDate.substring(5, 7)) - 1, Integer.parseInt(persianDate.substring(8, 10)));
            persianCalendar.addPersianDate(PersianCalendar.DAY_OF_MONTH, 7);
            // Rebuilds the same layout that is parsed above, zero-padding month and day. For
            // example, month index 8 becomes "09" and day 5 becomes "05".
            String strPersianDate = persianCalendar.getPersianYear() + "/" + (persianCalendar.getPersianMonth() + 1 < 10 ? "0" + (persianCalendar.getPersianMonth() + 1) : (persianCalendar.getPersianMonth() + 1)) + "/" + (persianCalendar.getPersianDay() < 10 ? "0" + persianCalendar.getPersianDay() : persianCalendar.getPersianDay());
            // TechnicianId is read from the extras on every tap, and Bundle.getInt gives 0 if it
            // is absent.
            if (isInternetOn(CalendarActivity.this))
                getWorkCalendar(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), strPersianDate);
            else
                ChocoBar.builder().setActivity(CalendarActivity.this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
        });
        // Steps back seven days and swaps the button visibility back. A request is made only when
        // the target day is today or later, so weeks before today are never fetched, although the
        // buttons still swap.
        tv_previous_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_previous_week.setEnabled(false);
                new Handler().postDelayed(() -> tv_previous_week.setEnabled(true), 2000);

                tv_next_week.setVisibility(View.VISIBLE);
                tv_previous_week.setVisibility(View.INVISIBLE);
                PersianCalendar persianCalendar = new PersianCalendar();
                persianCalendar.setPersianDate(Integer.parseInt(persianDate.substring(0, 4)), Integer.parseInt(persianDate.substring(5, 7)) - 1, Integer.parseInt(persianDate.substring(8, 10)));
                persianCalendar.addPersianDate(PersianCalendar.DAY_OF_MONTH, -7);
                Log.v(getClass().getName(), persianCalendar.getPersianShortDate());
                PersianCalendar now = new PersianCalendar();

                // compareTo compares full instants including time of day, and now is created a
                // moment after persianCalendar. The short-date equality is what lets the same
                // calendar day through.
                if (persianCalendar.getPersianShortDate().equals(now.getPersianShortDate()) || now.compareTo(persianCalendar) < 0) {
                    String strPersianDate = persianCalendar.getPersianYear() + "/" + (persianCalendar.getPersianMonth() + 1 < 10 ? "0" + (persianCalendar.getPersianMonth() + 1) : (persianCalendar.getPersianMonth() + 1)) + "/" + (persianCalendar.getPersianDay() < 10 ? "0" + persianCalendar.getPersianDay() : persianCalendar.getPersianDay());
                    if (isInternetOn(CalendarActivity.this))
                        getWorkCalendar(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), strPersianDate);
                    else
                        ChocoBar.builder().setActivity(CalendarActivity.this)
                                .setActionText(getResources().getString(R.string.no_internet))
                                .setDuration(3000)
                                .red()
                                .show();
                }
            }
        });

        RippleView btn_save = findViewById(R.id.btn_save);
        // Each save tap builds a new confirm dialog and stores it in messageDialog, replacing the
        // earlier one.
        btn_save.setOnClickListener(v -> {
            btn_save.setEnabled(false);
            new Handler().postDelayed(() -> btn_save.setEnabled(true), 2000);
            // Inflated with a null root because the layout becomes a dialog's custom view and has
            // no parent here.
            @SuppressLint("InflateParams") View layout = getLayoutInflater()
                    .inflate(R.layout.confirm_dialog, null);
            TextView tv_title = layout.findViewById(R.id.tv_title);
            tv_title.setTypeface(ResourcesCompat.getFont(CalendarActivity.this, R.font.yregular));
            tv_title.setText(getResources().getString(R.string.calendar_save_title));

            RippleView btn_cancel = layout.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(v13 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            RippleView btn_close = layout.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(v12 -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });
            //OK
            RippleView btn_confirm = layout.findViewById(R.id.btn_confirm);
            // Dismisses the dialog before checking the connection. The selected shifts, as the
            // adapter's string form, are sent only when a network is connected; otherwise a red
            // bar is shown.
            btn_confirm.setOnClickListener(v1 -> {
                btn_confirm.setEnabled(false);
                new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
                if (isInternetOn(getApplicationContext()))
                    sendShiftListData(calendarAdapter.getSelectedShiftList());
                else
                    ChocoBar.builder().setActivity(CalendarActivity.this)
                            .setActionText(getResources().getString(R.string.no_internet))
                            .setDuration(3000)
                            .red()
                            .show();
            });
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CalendarActivity.this)
                    .customView(layout, false);
            messageDialog = builder.build();
            // The window is transparent, so only the custom layout's own background shows.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog has its own window. Its listener re-applies immersive flags to the
            // activity's window, which the dialog's appearance can reveal.
            messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            );
            new ShowImmersiveDialog(messageDialog, this);
            messageDialog.show();
        });
        //Scroll
        ScrollView scrollView = findViewById(R.id.sv);
        // The ScrollView can take focus itself, ahead of any child view.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    // Internet Check
    private boolean isInternetOn(Context context) {
        // Returns true only when an active network exists and reports itself connected. Any
        // exception shows a red error bar and returns false.
        boolean isConnect = false;
        try {
            // get Connectivity Manager object to check connection
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = conManager.getActiveNetworkInfo();

            // Check for network connections
            if (activeNetworkInfo != null
                    && activeNetworkInfo.isConnected()) {
                // if connection available, return true otherwise false
                isConnect = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(CalendarActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnect;
    }

    // Send Shift Data
    private void sendShiftListData(final String shiftListData) {
        // Opens a title-less progress dialog with a transparent background. Both the success and
        // the failure callback dismiss it.
        final Dialog progressdialog = new Dialog(CalendarActivity.this);
        progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressdialog.setContentView(R.layout.dialog_progress);
        if (progressdialog.getWindow() != null) {
            progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressdialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        );
        new ShowImmersiveDialog(progressdialog, this);
        progressdialog.show();

        InUpWorkCalendar inUpWorkCalendar = RetrofitClientInstance.getRetrofitInstance().create(InUpWorkCalendar.class);
        // Sends the shift string and the technician id, followed by fixed service strings, to the
        // insert/update endpoint.
        Call<List<WorkCalendar>> call = inUpWorkCalendar.sendParameters(shiftListData, Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), "YOUR_SERVICE_USERNAME", "YOUR_SERVICE_PASSWORD", "MainConStr");

        // enqueue runs the call off the main thread. Retrofit on Android delivers the callbacks on
        // the main thread, so they can touch views and the adapter directly.
        call.enqueue(new Callback<List<WorkCalendar>>() {
            @Override
            public void onResponse(@NonNull Call<List<WorkCalendar>> call, @NonNull Response<List<WorkCalendar>> response) {
                progressdialog.dismiss();
                // body() is null for non-2xx responses or an empty body. That case shows a
                // connection error instead of results.
                List<WorkCalendar> jsonResponse = response.body();
                if (jsonResponse != null)
                    generateResultList(jsonResponse, getResources().getString(R.string.information_successfully_saved));
                else
                    ChocoBar.builder().setActivity(CalendarActivity.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(@NonNull Call<List<WorkCalendar>> call, @NonNull Throwable t) {
                progressdialog.dismiss();
                t.printStackTrace();
                Toast.makeText(CalendarActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Generate List
    private void generateResultList(List<WorkCalendar> workCalendars, String message) {
        // An empty list shows nothing at all. Otherwise the first element's return value is the
        // status for the whole save. Only 1 counts as success. Any other code is appended to the
        // error text, for example 3 gives error_number text plus "3".
        if (workCalendars.size() > 0) {
            int resultCode = workCalendars.get(0).getReturnValue();
            if (resultCode == 1) {
                ChocoBar.builder().setActivity(CalendarActivity.this)
                        .setActionText(message)
                        .setDuration(3000)
                        .green()
                        .show();

                //fill list
                PersianCalendar persianCalendar = new PersianCalendar();
                // On success the server's rows replace what is shown. persianDate is not changed
                // on this path.
                showCalendars.clear();
                for (WorkCalendar workCalendar : workCalendars) {
                    // Reuses one PersianCalendar for every row. Each shift date is parsed with the
                    // same fixed positions and zero-based month as the week navigation.
                    persianCalendar.setPersianDate(Integer.parseInt(workCalendar.getShiftDate().substring(0, 4)), Integer.parseInt(workCalendar.getShiftDate().substring(5, 7)) - 1, Integer.parseInt(workCalendar.getShiftDate().substring(8, 10)));
                    // Each row holds the raw date, the weekday name, the day number in Persian
                    // words plus the month name, and the four shift values in the order morning,
                    // moon, evening, night.
                    showCalendars.add(new ShowCalendar(workCalendar.getShiftDate(), persianCalendar.getPersianWeekDayName(), FormatHelper.toPersianNumberName(persianCalendar.getPersianDay()) + " " + persianCalendar.getPersianMonthName(), workCalendar.getMorning(), workCalendar.getMoon(), workCalendar.getEvening(), workCalendar.getNight()));
                }
                calendarAdapter.notifyDataSetChanged();
            } else
                ChocoBar.builder().setActivity(CalendarActivity.this)
                        .setActionText(getResources().getString(R.string.error_number) + resultCode)
                        .setDuration(3000)
                        .red()
                        .show();
        }
    }

    //Get Work Calendar
    private void getWorkCalendar(int technicianId, final String persianDate) {
        // Builds the same progress dialog as the save path, then requests the shifts for the given
        // technician and week start. The requested date is passed on so it is kept only if rows
        // come back.
        final Dialog progressdialog = new Dialog(CalendarActivity.this);
        progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressdialog.setContentView(R.layout.dialog_progress);
        if (progressdialog.getWindow() != null) {
            progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressdialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        );
        new ShowImmersiveDialog(progressdialog, this);
        progressdialog.show();
        GetWorkCalendar getWorkCalendar = RetrofitClientInstance.getRetrofitInstance().create(GetWorkCalendar.class);
        Call<List<WorkCalendar>> call = getWorkCalendar.sendParameters(technicianId, persianDate, "YOUR_SERVICE_USERNAME", "YOUR_SERVICE_PASSWORD", "MainConStr");

        call.enqueue(new Callback<List<WorkCalendar>>() {
            @Override
            public void onResponse(@NonNull Call<List<WorkCalendar>> call, @NonNull Response<List<WorkCalendar>> response) {
                progressdialog.dismiss();
                List<WorkCalendar> jsonResponse = response.body();
                // A null body shows a connection error. The list and persianDate stay as they
                // were, but the week buttons have already swapped.
                if (jsonResponse != null)
                    setWorkCalendarDataList(jsonResponse, persianDate);
                else
                    ChocoBar.builder().setActivity(CalendarActivity.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(@NonNull Call<List<WorkCalendar>> call, @NonNull Throwable t) {
                progressdialog.dismiss();
                t.printStackTrace();
                Toast.makeText(CalendarActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Set list
    private void setWorkCalendarDataList(List<WorkCalendar> workCalendars, String persianDate) {
        // A null or empty result shows "no items" and leaves both showCalendars and persianDate
        // unchanged.
        if (workCalendars != null && workCalendars.size() > 0) {
            // persianDate is updated only here, after rows arrive, so the next seven-day step
            // starts from the week actually on screen.
            this.persianDate = persianDate;
            showCalendars.clear();
            PersianCalendar persianCalendar = new PersianCalendar();
            for (WorkCalendar workCalendar : workCalendars) {
                persianCalendar.setPersianDate(Integer.parseInt(workCalendar.getShiftDate().substring(0, 4)), Integer.parseInt(workCalendar.getShiftDate().substring(5, 7)) - 1, Integer.parseInt(workCalendar.getShiftDate().substring(8, 10)));
                showCalendars.add(new ShowCalendar(workCalendar.getShiftDate(), persianCalendar.getPersianWeekDayName(), FormatHelper.toPersianNumberName(persianCalendar.getPersianDay()) + " " + persianCalendar.getPersianMonthName(), workCalendar.getMorning(), workCalendar.getMoon(), workCalendar.getEvening(), workCalendar.getNight()));
            }

            // Refreshes the whole list, because every row may have changed.
            calendarAdapter.notifyDataSetChanged();
        } else {
            ChocoBar.builder().setActivity(CalendarActivity.this)
                    .setActionText(getResources().getString(R.string.no_items_display))
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }
}
