/*
 * Shows the tariff rows of one service for the technician id stored in preferences, with
 * pull-to-refresh and a scroll-to-top button. onCreate sets sticky immersive mode, fills the
 * service name from the ServiceName extra and calls getTariffDetail when connected.
 * getTariffDetail shows a progress dialog unless the swipe indicator is active, then enqueues a
 * TechnicianTariff request for the stored TechnicianId and the ServiceId extra. The response goes
 * through generateDataList into the tariffs list behind a slide-in animated adapter.
 * Pull-to-refresh restarts the activity, and dispatchTouchEvent hides the soft keyboard when a
 * touch lands outside a focused text field.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;

import it.gmariotti.recyclerview.adapter.SlideInLeftAnimatorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.TechnicianTariffDetailAdapter;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.Tariffs;
import valrevan.android.gstech.interfaces.TechnicianTariff;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianTariffDetailActivity extends AppCompatActivity {

    /**
     * Given to TechnicianTariffDetailAdapter in onCreate and refilled in place by
     * generateDataList.
     */
    private List<Tariffs> tariffs = new ArrayList<>();

    private TechnicianTariffDetailAdapter technicianTariffDetailAdapter;
    private FloatingActionButton FAB;
    /**
     * Package-private and assigned only inside dispatchTouchEvent, where it is fetched again on
     * each outside touch.
     */
    InputMethodManager imm;
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_technician_tariff_detail);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // back button
        RippleView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            this.onBackPressed();
        });
        // set service title
        TextView tv_service_name = findViewById(R.id.tv_service_name);
        // Throws if the activity was started without extras. A missing ServiceName key yields
        // null, which setText shows as empty text.
        tv_service_name.setText(Objects.requireNonNull(getIntent().getExtras()).getString("ServiceName"));

        swipeContainer = findViewById(R.id.srl);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A refresh finishes this instance and starts a new one from the same intent, so the
        // reload runs through onCreate again. The new instance is not refreshing, so it shows the
        // progress dialog. Without a connection only the red bar appears.
        swipeContainer.setOnRefreshListener(() -> {
            if (isInternetOn(this)) {
                finish();
                startActivity(getIntent());
                // An enter animation of 0 means none; the outgoing screen slides out to the right.
                overridePendingTransition(0, R.anim.slide_out_right);
            } else
                ChocoBar.builder()
                        .setActivity(this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
        });

        // The request is only enqueued here. Its callback uses technicianTariffDetailAdapter,
        // which is assigned further down in this same onCreate, before the main thread can deliver
        // any response.
        if (isInternetOn(this))
            getTariffDetail();
        else
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(getResources().getString(R.string.no_internet))
                    .setDuration(3000)
                    .red()
                    .show();
        // tariff detail recyclerView
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        technicianTariffDetailAdapter = new TechnicianTariffDetailAdapter(tariffs, this, getIntent());
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The RecyclerView is given the slide-in wrapper, while generateDataList notifies the
        // inner technicianTariffDetailAdapter directly.
        SlideInLeftAnimatorAdapter<TechnicianTariffDetailAdapter.MyViewHolder> adapter =
                new SlideInLeftAnimatorAdapter<>(technicianTariffDetailAdapter, recycler_view);
        recycler_view.setAdapter(adapter);

        // floatingAction button
        FAB = findViewById(R.id.upFAB);
        FAB.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) FAB.getLayoutParams();

        SharedPreferences preferences = getSharedPreferences("DimensionPrefs", MODE_PRIVATE);
        // heightPixel is a scale read from DimensionPrefs, defaulting to 0. A stored 2.5 gives a
        // 975 px bottom margin (390 × 2.5, truncated to int), and an absent value gives 0.
        float scale = preferences.getFloat("heightPixel", 0);
        int bottomMargin = (int) (390 * scale);
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        // Starts hidden even though it was made visible above; the scroll listener shows it only
        // once the list has stopped away from the top.
        FAB.hide();
        FAB.setOnClickListener(view -> recycler_view.smoothScrollToPosition(0));
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && shown). Any
                // positive dy hides the button, a negative dy hides it only if it is shown, and a
                // dy of 0 leaves it alone.
                if (dy > 0 || dy < 0 && FAB.isShown()) {
                    FAB.hide();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // canScrollVertically(-1) is true only when the list is not at its top. So the
                // button appears after a scroll settles somewhere below the first item and stays
                // hidden at the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)) {
                    FAB.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * True only for a non-null, connected active network; exceptions are logged, shown as a red
     * bar and return false.
     */
    private boolean isInternetOn(Context context) {
        boolean hasActiveConnection = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            hasActiveConnection = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return hasActiveConnection;
    }

    private void getTariffDetail() {
        final Dialog progressDialog = new Dialog(this);
        // When the swipe indicator is already spinning it serves as the progress feedback, so the
        // dialog is created but never configured or shown. The callbacks repeat this test to pick
        // what to dismiss.
        if (!swipeContainer.isRefreshing()) {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

            new ShowImmersiveDialog(progressDialog, this);
            progressDialog.show();
        }

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // TechnicianId comes from the user preferences, defaulting to 0 when unset, while
        // ServiceId comes from the intent extras. The remaining numeric arguments are passed as
        // fixed values.
        RetrofitClientInstance.getRetrofitInstance()
                .create(TechnicianTariff.class)
                .sendParameters(preferences.getInt("TechnicianId", 0),
                                Objects.requireNonNull(getIntent().getExtras()).getInt("ServiceId") ,
                                0,
                                0L,
                        1,
                        "USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER","MainConStr")
                .enqueue(new Callback<List<Tariffs>>() {
                    @Override
                    public void onResponse(Call<List<Tariffs>> call, Response<List<Tariffs>> response) {
                        // This must match the test used when the dialog was created: dismiss the
                        // dialog if it was shown, otherwise stop the swipe spinner. Both callbacks
                        // do this first, so the indicator clears whatever the outcome.
                        if (!swipeContainer.isRefreshing())
                            progressDialog.dismiss();
                        else
                            swipeContainer.setRefreshing(false);
                        // A null body is reported as a connection error. A non-null but empty list
                        // reaches generateDataList, which shows the no-items bar.
                        if (response.body() != null)
                            generateDataList(response.body());
                        else
                            ChocoBar.builder()
                                    .setActivity(TechnicianTariffDetailActivity.this)
                                    .setActionText(getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000)
                                    .red()
                                    .show();

                    }

                    @Override
                    public void onFailure(Call<List<Tariffs>> call, Throwable t) {
                        if (!swipeContainer.isRefreshing())
                            progressDialog.dismiss();
                        else
                            swipeContainer.setRefreshing(false);
                        // Transport failures only clear the indicator and log; the current list is
                        // kept and no bar is shown.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Replaces the displayed rows with data and redraws them all. With zero rows the previous list
     * is left as is, and a red no-items bar is shown.
     */
    private void generateDataList(List<Tariffs> data) {
        if (data.size() > 0) {
            tariffs.clear();
            tariffs.addAll(data);

            technicianTariffDetailAdapter.notifyDataSetChanged();
        } else
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(getResources().getString(R.string.no_items_display))
                    .setDuration(3000)
                    .red()
                    .show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, so each tap is tested once. Only a focused
        // TextInputEditText is considered; focus on any other view is ignored.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // touch outside the focused field hides the keyboard
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    // Reapplying the immersive flags keeps the navigation bar hidden while the
                    // keyboard goes away.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view under it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }
}
