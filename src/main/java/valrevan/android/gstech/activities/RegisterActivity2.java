/*
 * Collects part of a registration form: gender, marital status, a Persian birth date, a city, a
 * parish and an address. When Next is pressed, these values go with extras copied from the
 * starting intent to SpecialtyFieldActivity. City and parish are picked in dialogs whose lists
 * come from local SQLite tables through SQLController. When a table has no matching rows, the
 * lists come from a Retrofit call whose results are then cached locally. Choices live in activity
 * fields (gender, married, cityid, parishid) that checkValidation reads before the intent is
 * built, and a city must be picked before a parish because parish reads and fetches are keyed on
 * cityid. The window is kept in sticky immersive mode by reapplying the same flags after system UI
 * changes, picker and dialog events, and focus loss.
 */
package valrevan.android.gstech.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.CityAdapter;
import valrevan.android.gstech.adapter.ParishAdapter;
import valrevan.android.gstech.classes.City;
import valrevan.android.gstech.classes.CustomEditText;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Parish;
import valrevan.android.gstech.classes.RecyclerTouchListener;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.database.SQLController;
import valrevan.android.gstech.interfaces.GetDataCity;
import valrevan.android.gstech.interfaces.GetDataParish;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

@SuppressLint({"ClickableViewAccessibility", "StaticFieldLeak"})
public class RegisterActivity2 extends AppCompatActivity {

    // Both start as true and follow the two LabeledSwitch toggles; they are sent unchanged as the
    // Gender and IsMarried extras, so a switch never touched still sends true.
    private boolean gender = true, married = true;
    // Its text doubles as the picked-or-not flag: checkValidation treats the label as unpicked
    // while it still holds a fixed literal.
    private TextView birthDate;
    private TextInputEditText inputAddress;
    private TextInputLayout layoutAddress;
    // Both adapters are replaced each time a picker opens; network callbacks and search watchers
    // notify whichever adapter the latest opening assigned.
    CityAdapter cityAdapter;
    ParishAdapter parishAdapter;
    InputMethodManager imm;
    // Shared by the city and parish pickers; each opening overwrites it, and item clicks dismiss
    // it, so it refers to the dialog built last.
    MaterialDialog messageDialog;
    TextInputEditText tvCity, tvParish;
    TextInputLayout layoutCity, layoutParish;
    // Zero means nothing picked: checkValidation rejects zero, and parish lists are read and
    // fetched for the current cityid.
    int cityid, parishid;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView and again in the listener below, so the flags are set anew
        // whenever the system UI visibility changes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_register2);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        final RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            // Disabling the button for 3000 ms keeps rapid repeated taps from calling
            // onBackPressed again during that time.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        final LabeledSwitch lswGender = findViewById(R.id.lsw_gender);
        lswGender.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        final LabeledSwitch lswMarried = findViewById(R.id.lsw_married);
        lswMarried.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        // Switch state is copied into the fields as it changes rather than read from the views
        // when Next is pressed.
        lswGender.setOnToggledListener((toggleableView, isOn) -> gender = isOn);
        lswMarried.setOnToggledListener((toggleableView, isOn) -> married = isOn);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        final PersianCalendar birthDateCalendar = new PersianCalendar();
        // Opens the picker in year 1370 with today's Persian month and day; for example, on day 12
        // of month 4 it starts at 1370, 4, 12. Picking a date overwrites all three parts.
        birthDateCalendar.setPersianDate(1370, birthDateCalendar.getPersianMonth(), birthDateCalendar.getPersianDay());

        birthDate = findViewById(R.id.tv_birth_date);
        birthDate.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        // Until a date is picked, the label keeps this text; checkValidation compares the label
        // with a fixed literal to detect that state.
        birthDate.setText(getResources().getString(R.string.edit));

        // Built once in onCreate and shown on every tap of the label; its listener writes the
        // picked date back into birthDateCalendar.
        final PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("تایید")
                .setNegativeButton("بیخیال")
                .setTodayButtonVisible(true)
                .setMinYear(1300)
                .setMaxYear(-1)
                .setInitDate(birthDateCalendar)
                .setTypeFace(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setTodayButtonVisible(false)
                .setCancelable(false)
                .setCancelable(true)
                .setActionTextColorResource(R.color.app_color7)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Keeps the picked date in birthDateCalendar, which the label below and the Next
                        // handler read.
                        birthDateCalendar.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                        // Immersive flags are reapplied after the picker closes, on both selection
                        // and dismissal.
                        RegisterActivity2.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // String.replace changes every occurrence: a short date of 1370/9/5
                        // becomes 1370/09/5, and 1370/9/9 becomes 1370/09/09. The result then goes
                        // through FormatHelper.toPersianNumber for display.
                        birthDate.setText(FormatHelper.toPersianNumber(birthDateCalendar.getPersianShortDate().trim().replace("/9", "/09")));
                        // Replaces the red shape that checkValidation may have set when no date
                        // was picked.
                        birthDate.setBackground(getResources().getDrawable(R.drawable.transparent_line_shape));
                    }

                    @Override
                    public void onDismissed() {
                        RegisterActivity2.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                });

        birthDate.setOnClickListener(view -> picker.show());

        tvCity = findViewById(R.id.input_city);
        tvCity.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        layoutCity = findViewById(R.id.l_input_city);
        layoutCity.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        // Connectivity is checked before either branch, so with no network the picker stays closed
        // even when cities are already cached.
        tvCity.setOnClickListener(view -> {
            if (isInternetOn(RegisterActivity2.this)) {
                // Inflated anew on each tap with no parent; the dialog built at the end hosts it,
                // and the list, progress bar and search box below belong to this one opening.
                final View pickerView = getLayoutInflater().inflate(R.layout.activity_city, null);

                final ProgressBar pbLoad = pickerView.findViewById(R.id.pb_load);

                final CustomEditText inputSearch = pickerView.findViewById(R.id.input_search);
                // The same list object is filled by the network callback or the database read and
                // is wrapped by the adapter created further down, so rows added before the adapter
                // exists still appear once it is attached.
                final List<City> list = new ArrayList<>();

                // An empty City table, or a failed count, which readCountCity also reports as 0,
                // means the list is fetched from the web service.
                if (readCountCity() == 0) {
                    RetrofitClientInstance.getRetrofitInstance()
                            .create(GetDataCity.class)
                            .sendParameters("YOUR_API_USERNAME",
                                    "YOUR_API_PASSWORD",
                                    "MainConStr")
                            .enqueue(new Callback<List<City>>() {
                                @Override
                                public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                                    // Retrofit gives a null body for a non-success HTTP status,
                                    // which leads to the error bar. An empty list leaves the
                                    // progress bar showing and caches nothing, so the next tap
                                    // fetches again.
                                    if (response.body() != null) {
                                        if (response.body().size() > 0) {
                                            list.clear();
                                            list.addAll(response.body());
                                            cityAdapter.notifyDataSetChanged();

                                            pbLoad.setVisibility(View.GONE);

                                            final SQLController sqlController = new SQLController(RegisterActivity2.this);

                                            try {
                                                sqlController.open();

                                                // Rows are cached only after a non-empty response.
                                                // readCountCity then returns more than zero, and
                                                // later taps read from the local table instead of
                                                // the network.
                                                for (final City r : list)
                                                    sqlController.insertCity(r.getId(),r.getTitle(),r.getProvinceId(),r.getModifiedDate());

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                sqlController.close();
                                            } finally {
                                                sqlController.close();
                                            }
                                        }
                                    } else {
                                        ChocoBar.builder().setActivity(RegisterActivity2.this)
                                                .setActionText(getResources().getString(R.string.action_connection_error))
                                                .setDuration(3000)
                                                .red()
                                                .show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<City>> call, Throwable t) {
                                    // A failed call only shows a toast; nothing is cached, so the
                                    // next tap tries the web service again.
                                    t.printStackTrace();
                                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // Local branch: fills the list synchronously, before the adapter and dialog
                    // are created below.
                    final SQLController sqlController = new SQLController(RegisterActivity2.this);

                    sqlController.open();
                    try {
                        list.clear();

                        // Passes the trimmed text of the newly inflated search box to readCity.
                        Cursor cursor = sqlController.readCity(Objects.requireNonNull(inputSearch.getText()).toString().trim());
                        if (cursor != null && cursor.getCount() > 0) {
                            final int iCount = cursor.getCount();
                            cursor.moveToFirst();

                            // Iterates by the count taken up front, advancing with moveToNext
                            // after each row.
                            for (int i = 0; i < iCount; i++) {
                                // Cities read from the table carry 0f for both coordinates, while
                                // parish rows read the Latitude and Longitude columns.
                                final City city = new City(cursor.getInt(cursor.getColumnIndex("Id")),
                                        cursor.getString(cursor.getColumnIndex("Title")),
                                        cursor.getInt(cursor.getColumnIndex("ProvinceId")),
                                        cursor.getString(cursor.getColumnIndex("CreatedDate")),
                                        0f,
                                        0f);

                                list.add(city);

                                cursor.moveToNext();
                            }

                            // The progress bar is hidden only when rows were found; with none, it
                            // stays visible over an empty list.
                            pbLoad.setVisibility(View.GONE);
                        }

                        if (cursor != null)
                            cursor.close();
                        cityAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        sqlController.close();
                    }
                }

                final RecyclerView recyclerView = pickerView.findViewById(R.id.recycler_view);
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

                cityAdapter = new CityAdapter(this, list);

                // setHasFixedSize(true) lets RecyclerView skip measuring its own size again when
                // the list contents change.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(cityAdapter);

                // Taps are reported by adapter position; the handler ignores negative positions.
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (position > -1) {
                            tvCity.setText(FormatHelper.toPersianNumber(list.get(position).getTitle()));
                            // Another city clears the parish picked for the previous one.
                            if (cityid != list.get(position).getId()) {
                                parishid = 0;
                                tvParish.setText("");
                            }
                            // cityid is written after the comparison above, so that check sees the
                            // previous city.
                            cityid = list.get(position).getId();
                            messageDialog.dismiss();
                            // The parish field is made visible only after a city is chosen,
                            // because parish reads and fetches use cityid.
                            layoutParish.setVisibility(View.VISIBLE);
                            // Clears a red border that checkValidation may have set while no city
                            // was picked.
                            layoutCity.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                inputSearch.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                        // i2 is the number of characters just inserted. Any pure deletion gives 0
                        // and takes the else branch, which passes an empty filter to readCity; for
                        // example, deleting "b" from "ab" lists every city rather than matches for
                        // "a".
                        if (i2 > 0) {
                            final SQLController sqlController = new SQLController(RegisterActivity2.this);

                            sqlController.open();
                            try {
                                list.clear();

                                // Only the local table is searched; cities from a network fetch
                                // become searchable once the callback has inserted them.
                                final Cursor cursor = sqlController.readCity(charSequence.toString().trim());
                                if ((cursor != null) && (cursor.getCount() > 0)) {
                                    final int iCount = cursor.getCount();
                                    cursor.moveToFirst();
                                    for (int ii = 0; ii < iCount; ii++) {
                                        final City c = new City(cursor.getInt(cursor.getColumnIndex("Id")),
                                                cursor.getString(cursor.getColumnIndex("Title")),
                                                cursor.getInt(cursor.getColumnIndex("ProvinceId")),
                                                cursor.getString(cursor.getColumnIndex("CreatedDate"))
                                                , 0f
                                                , 0f);

                                        list.add(c);
                                        cursor.moveToNext();
                                    }
                                }

                                if (cursor != null)
                                    cursor.close();
                                // The adapter is notified after the list has been cleared and
                                // refilled, so it never renders a half-built list.
                                cityAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                sqlController.close();
                            }
                        } else {
                            final SQLController sqlController = new SQLController(RegisterActivity2.this);

                            sqlController.open();
                            try {
                                list.clear();

                                final Cursor cursor = sqlController.readCity("");
                                if ((cursor != null) && (cursor.getCount() > 0)) {
                                    final int iCount = cursor.getCount();
                                    cursor.moveToFirst();

                                    for (int ii = 0; ii < iCount; ii++) {
                                        final City city = new City(cursor.getInt(cursor.getColumnIndex("Id")),
                                                cursor.getString(cursor.getColumnIndex("Title")),
                                                cursor.getInt(cursor.getColumnIndex("ProvinceId")),
                                                cursor.getString(cursor.getColumnIndex("CreatedDate"))
                                                , 0f
                                                , 0f);

                                        list.add(city);
                                        cursor.moveToNext();
                                    }
                                }

                                if (cursor != null)
                                    cursor.close();
                                cityAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                sqlController.close();
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(final Editable editable) {
                    }
                });

                // Returning false lets the touch continue to the view; focus is re-enabled on each
                // touch so the box can take input.
                inputSearch.setOnTouchListener((view1, motionEvent) -> {
                    view1.setFocusable(true);
                    view1.setFocusableInTouchMode(true);
                    return false;
                });

                // customView with false hosts the inflated picker without a scroll wrapper, and
                // the transparent drawable replaces the dialog window's default background.
                messageDialog = new MaterialDialog.Builder(this)
                        .customView(pickerView, false)
                        .build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // While the dialog is up, system UI changes on its window reapply immersive flags
                // to the activity window.
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                        visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                );
                new ShowImmersiveDialog(messageDialog, RegisterActivity2.this);
                messageDialog.show();
            } else {
                ChocoBar.builder().setActivity(RegisterActivity2.this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });

        // Touching the outer layout moves focus to the field, and returning false lets the touch
        // carry on to the normal handlers.
        layoutCity.setOnTouchListener((v, event) -> {
            tvCity.requestFocus();

            return false;
        });

        tvParish = findViewById(R.id.input_parish);
        tvParish.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        layoutParish = findViewById(R.id.l_input_parish);
        layoutParish.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        // Follows the same flow as the city picker, but every local read and the web call are
        // scoped to the current cityid.
        tvParish.setOnClickListener(view -> {
            if (isInternetOn(RegisterActivity2.this)) {
                final View pickerView = getLayoutInflater().inflate(R.layout.activity_parish, null);

                final ProgressBar pbLoad = pickerView.findViewById(R.id.pb_load);

                final CustomEditText inputSearch = pickerView.findViewById(R.id.input_search);
                final List<Parish> list = new ArrayList<>();

                // readCountParish counts the cached rows for cityid, so each city's parishes are
                // fetched once and read from the local table after that.
                if (readCountParish() == 0) {
                    RetrofitClientInstance.getRetrofitInstance()
                            .create(GetDataParish.class)
                            .sendParameters(cityid, "YOUR_API_USERNAME",
                                    "YOUR_API_PASSWORD",
                                    "MainConStr")
                            .enqueue(new Callback<List<Parish>>() {
                                @Override
                                public void onResponse(Call<List<Parish>> call, Response<List<Parish>> response) {
                                    // A null body, from a non-success status, shows the error bar;
                                    // an empty list caches nothing and leaves the progress bar up.
                                    if (response.body() != null) {
                                        if (response.body().size() > 0) {
                                            list.clear();
                                            list.addAll(response.body());
                                            parishAdapter.notifyDataSetChanged();

                                            pbLoad.setVisibility(View.GONE);

                                            final SQLController sqlController = new SQLController(RegisterActivity2.this);

                                            try {
                                                sqlController.open();

                                                // Coordinates from the response are stored with each
                                                // row, and the local reads below get them back from
                                                // the Latitude and Longitude columns.
                                                for (final Parish r : list)
                                                    sqlController.insertParish(r.getId(),r.getTitle(),r.getCityId(),r.getModifiedDate(),r.getLatitude(),r.getLongitude());

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                sqlController.close();
                                            } finally {
                                                sqlController.close();
                                            }
                                        }
                                    } else {
                                        ChocoBar.builder().setActivity(RegisterActivity2.this)
                                                .setActionText(getResources().getString(R.string.action_connection_error))
                                                .setDuration(3000)
                                                .red()
                                                .show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<Parish>> call, Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    final SQLController sqlController = new SQLController(RegisterActivity2.this);

                    sqlController.open();
                    try {
                        list.clear();

                        // Reads only parishes of cityid whose rows match the trimmed search text.
                        final Cursor cursor = sqlController.readParish(cityid, Objects.requireNonNull(inputSearch.getText()).toString().trim());
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            final int iCount = cursor.getCount();
                            cursor.moveToFirst();

                            for (int i = 0; i < iCount; i++) {

                                final Parish parish = new Parish(cursor.getInt(cursor.getColumnIndex("Id")),
                                        cursor.getString(cursor.getColumnIndex("Title")),
                                        cursor.getInt(cursor.getColumnIndex("CityId")),
                                        cursor.getString(cursor.getColumnIndex("CreatedDate")),
                                        cursor.getDouble(cursor.getColumnIndex("Latitude")),
                                        cursor.getDouble(cursor.getColumnIndex("Longitude")));

                                list.add(parish);

                                cursor.moveToNext();
                            }

                            // As with cities, the progress bar hides only when at least one parish
                            // row was read.
                            pbLoad.setVisibility(View.GONE);
                        }

                        if (cursor != null)
                            cursor.close();
                        parishAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        sqlController.close();
                    }
                }

                final RecyclerView recyclerView = pickerView.findViewById(R.id.recycler_view);
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

                parishAdapter = new ParishAdapter(this, list);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(parishAdapter);

                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (position > -1) {
                            tvParish.setText(FormatHelper.toPersianNumber(list.get(position).getTitle()));
                            // Picking a parish leaves cityid as it is; only a change of city
                            // clears parishid.
                            parishid = list.get(position).getId();
                            layoutParish.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
                            messageDialog.dismiss();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                inputSearch.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                        // Same rule as the city search: text inserted filters by the trimmed
                        // query, and any deletion lists every cached parish of the current city.
                        if (i2 > 0) {
                            final SQLController sqlController = new SQLController(RegisterActivity2.this);

                            sqlController.open();
                            try {
                                list.clear();

                                final Cursor cursor = sqlController.readParish(cityid, charSequence.toString().trim());
                                if ((cursor != null) && (cursor.getCount() > 0)) {
                                    final int iCount = cursor.getCount();
                                    cursor.moveToFirst();
                                    for (int ii = 0; ii < iCount; ii++) {

                                        final Parish parish = new Parish(cursor.getInt(cursor.getColumnIndex("Id")),
                                                cursor.getString(cursor.getColumnIndex("Title")),
                                                cursor.getInt(cursor.getColumnIndex("CityId")),
                                                cursor.getString(cursor.getColumnIndex("CreatedDate")),
                                                cursor.getDouble(cursor.getColumnIndex("Latitude")),
                                                cursor.getDouble(cursor.getColumnIndex("Longitude")));

                                        list.add(parish);
                                        cursor.moveToNext();
                                    }
                                }

                                if (cursor != null)
                                    cursor.close();
                                parishAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                sqlController.close();
                            }
                        } else {
                            final SQLController sqlController = new SQLController(RegisterActivity2.this);

                            sqlController.open();
                            try {
                                list.clear();

                                // An empty filter lists every cached parish of the current city.
                                final Cursor cursor = sqlController.readParish(cityid, "");
                                if ((cursor != null) && (cursor.getCount() > 0)) {
                                    final int iCount = cursor.getCount();
                                    cursor.moveToFirst();

                                    for (int ii = 0; ii < iCount; ii++) {

                                        final Parish parish = new Parish(cursor.getInt(cursor.getColumnIndex("Id")),
                                                cursor.getString(cursor.getColumnIndex("Title")),
                                                cursor.getInt(cursor.getColumnIndex("CityId")),
                                                cursor.getString(cursor.getColumnIndex("CreatedDate")),
                                                cursor.getDouble(cursor.getColumnIndex("Latitude")),
                                                cursor.getDouble(cursor.getColumnIndex("Longitude")));

                                        list.add(parish);
                                        cursor.moveToNext();
                                    }
                                }

                                if (cursor != null)
                                    cursor.close();
                                parishAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                sqlController.close();
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(final Editable editable) {
                    }
                });

                inputSearch.setOnTouchListener((view1, motionEvent) -> {
                    view1.setFocusable(true);
                    view1.setFocusableInTouchMode(true);
                    return false;
                });

                // Overwrites the shared messageDialog field, so the parish click handler above
                // dismisses this dialog.
                messageDialog = new MaterialDialog.Builder(this)
                        .customView(pickerView, false)
                        .build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                        visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                );
                new ShowImmersiveDialog(messageDialog, RegisterActivity2.this);
                messageDialog.show();
            } else {
                ChocoBar.builder().setActivity(RegisterActivity2.this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });

        layoutParish.setOnTouchListener((v, event) -> {
            tvParish.requestFocus();

            return false;
        });

        inputAddress = findViewById(R.id.input_address);
        inputAddress.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        layoutAddress = findViewById(R.id.l_input_address);
        layoutAddress.setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));

        // Focus is re-enabled on each touch because dispatchTouchEvent makes the field
        // non-focusable when a touch lands outside it; without this, the field could not be edited
        // again.
        inputAddress.setOnTouchListener((view1, motionEvent) -> {
            view1.setFocusable(true);
            view1.setFocusableInTouchMode(true);
            return false;
        });

        inputAddress.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs on every change: if any ASCII digit 0 to 9 is present, the whole text is
            // rewritten through FormatHelper.toPersianNumber.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                final String[] arry = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                for (String s : arry) {
                    if (charSequence.toString().contains("" + s)) {
                        // setText fires this watcher again with the rewritten text.
                        inputAddress.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(inputAddress.getText()).toString()));
                        // setText moves the cursor, so it is placed at the end again and typing
                        // continues after the last character.
                        inputAddress.setSelection(inputAddress.getText().length());
                    }
                }
            }
        });

        // A touch on the outer layout focuses the inner field and opens the keyboard explicitly,
        // because dispatchTouchEvent may have left the field non-focusable.
        layoutAddress.setOnTouchListener((v, event) -> {
            inputAddress.setFocusable(true);
            inputAddress.setFocusableInTouchMode(true);
            inputAddress.requestFocus();
            imm.showSoftInput(inputAddress, 0);

            return false;
        });

        // Blue border while editing and normal otherwise; this also replaces a red border left by
        // checkValidation once focus changes.
        inputAddress.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                layoutAddress.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));
            if (!hasFocus)
                layoutAddress.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
        });

        final RippleView btnNext = findViewById(R.id.btn_next_step);
        btnNext.setOnClickListener(view -> {
            // Nothing is sent unless every check passes; otherwise checkValidation has already
            // shown the error bar.
            if (checkValidation()) {
                final Intent intent = new Intent(RegisterActivity2.this, SpecialtyFieldActivity.class);

                // These five extras are copied from the intent that started this screen; an absent
                // one is forwarded as null.
                intent.putExtra("Name", getIntent().getStringExtra("Name"));
                intent.putExtra("Family", getIntent().getStringExtra("Family"));
                intent.putExtra("Mobile", getIntent().getStringExtra("Mobile"));
                intent.putExtra("NationalCode", getIntent().getStringExtra("NationalCode"));
                intent.putExtra("IntroducerCode", getIntent().getStringExtra("IntroducerCode"));

                intent.putExtra("Gender", gender);
                intent.putExtra("IsMarried", married);
                // Same padding as the label, then slashes become dashes: a short date of 1370/9/5
                // is sent as 1370-09-5. Unlike the label, it is not passed through
                // toPersianNumber.
                intent.putExtra("BirthDate", birthDateCalendar.getPersianShortDate().trim().replace("/9", "/09").replace("/", "-"));

                intent.putExtra("CityId", cityid);
                intent.putExtra("ParishId", parishid);
                // The address watcher rewrites digits with toPersianNumber, so the trimmed text
                // goes through FormatHelper.toEnglishNumber before being sent.
                intent.putExtra("Address", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputAddress.getText()).toString().trim()));

                startActivity(intent);
            }
        });

        // Both ids start at zero, which checkValidation reads as not yet picked.
        parishid = 0;
        cityid = 0;
    }

    // Runs every check without stopping at the first failure, so all invalid fields turn red and
    // their messages are joined, one per line, into a single error bar. Returns true only when no
    // check failed.
    private boolean checkValidation() {
        boolean ret = true;

        String strError = "";

        // The label still holding this literal means onDateSelected has not replaced it with a
        // date.
        if (birthDate.getText().equals("ویرایش")) {
            birthDate.setBackground(getResources().getDrawable(R.drawable.birth_date_shape_red));
            ret = false;
            strError += "لطفا تاریخ تولد را انتخاب نمایید\n";
        }

        if (cityid == 0) {
            layoutCity.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            ret = false;
            strError += "لطفا شهر را انتخاب نمایید\n";
        }

        if (parishid == 0) {
            layoutParish.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            ret = false;
            strError += "لطفا محله را انتخاب نمایید\n";
        }

        // The trimmed address needs at least two characters: "a " trims to "a", which has length 1
        // and fails.
        if (Objects.requireNonNull(inputAddress.getText()).toString().trim().length() < 2) {
            layoutAddress.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_red));
            ret = false;
            strError += "لطفا آدرس را تکمیل نمایید\n";
        }

        if (!ret) {
            // Each message ends with a newline, and dropping the last character removes only the
            // final one; two failures show as two lines with no trailing empty line.
            strError = strError.substring(0, strError.length() - 1);
            ChocoBar.builder().setActivity(this)
                    .setActionText(strError)
                    .setDuration(3000)
                    .red()
                    .show();
        }

        return ret;
    }

    // Returns the row count of the City table, or 0 if counting throws; the city picker treats 0
    // as the signal to fetch from the web service. The database is opened before the try and
    // closed in finally on every path, including the early return.
    private int readCountCity() {
        final SQLController db = new SQLController(this);

        db.open();
        try {
            return db.count("City");
        } catch (Exception e) {
            return 0;
        } finally {
            db.close();
        }
    }

    // Counts cached parishes whose CityId matches the current cityid, passing the id to
    // searchStringField as a string. Zero, or an exception, sends the parish picker to the web
    // service.
    private int readCountParish() {
        final SQLController db = new SQLController(this);

        db.open();
        try {
            return db.searchStringField("Parish", "CityId", String.valueOf(cityid));
        } catch (Exception e) {
            return 0;
        } finally {
            db.close();
        }
    }

    // Reports whether an active network exists and is connected; with no active network,
    // getActiveNetworkInfo returns null and the result is false. If the lookup throws, the result
    // stays false and a connection-error bar is shown.
    private boolean isInternetOn(final Context context) {
        boolean isOnline = false;

        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            isOnline = ((networkInfo != null) && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();

            ChocoBar.builder().setActivity(RegisterActivity2.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isOnline;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checks only on ACTION_DOWN, so each new touch decides whether the focused text field
        // keeps focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based like the global visible rectangle, whereas getX
                // and getY would be relative to the touched view.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    // Making the field non-focusable stops it from taking focus back at once; the
                    // fields' touch listeners turn focusability on again on the next touch.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);

                    RegisterActivity2.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the field's window token after the immersive
                    // flags are reapplied.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch that cleared focus still reaches the view
        // under it.
        return super.dispatchTouchEvent(event);
    }
}
