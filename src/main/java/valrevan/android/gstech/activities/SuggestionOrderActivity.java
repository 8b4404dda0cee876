/*
 * Shows the technician the orders suggested to them, fetched over Retrofit and listed in a
 * swipe-to-refresh RecyclerView, with a bottom bar that leads to the operation page, the missions
 * list and the user account. Each load, from onCreate, a swipe or a cancelled child screen, goes
 * through getOrderList, whose callback hands the body to orderDataList. orderDataList refills the
 * shared orderList and reads the technician's status and limits from the first order. A child
 * screen's result goes to the adapter first, then decides between opening MyMissionsActivity and
 * reloading.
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
import com.pd.chocobar.ChocoBar;

import it.gmariotti.recyclerview.adapter.SlideInLeftAnimatorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.SuggestionOrderAdapter;
import valrevan.android.gstech.classes.ExitApp;
import valrevan.android.gstech.classes.GoToOperationPage;
import valrevan.android.gstech.classes.GoToUserAccountPage;
import valrevan.android.gstech.classes.Order;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianRequests;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Keeps the screen in sticky immersive mode, and holds one list that the network callback refills
 * and the adapter displays.
 */
public class SuggestionOrderActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Passed to the adapter in onCreate, so orderDataList clears and refills this same instance
     * rather than assigning a new list.
     */
    private List<Order> orderList = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private SuggestionOrderAdapter suggestionOrderAdapter;
    private FloatingActionButton FAB;
    private final static int SUGGES_ORDER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the navigation bar in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Whenever the system bars change visibility, for example after the user swipes them back
        // in, the hide-navigation flags are set again so the bars do not stay on screen.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        setContentView(R.layout.activity_suggestion_order);

        swipeContainer = findViewById(R.id.srl);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A swipe reloads only when a network is up; otherwise the red no-internet bar shows.
        swipeContainer.setOnRefreshListener(() -> {
            if (isInternetOn(SuggestionOrderActivity.this))
                getOrderList();
            else
                ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
        });

        // The first load is started before the adapter is created, but enqueue runs asynchronously
        // and Retrofit on Android delivers the callback on the main thread after onCreate returns,
        // so suggestionOrderAdapter is already set when orderDataList uses it.
        if (isInternetOn(SuggestionOrderActivity.this))
            getOrderList();
        else
            ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                    .setActionText(getResources().getString(R.string.no_internet))
                    .setDuration(3000)
                    .red()
                    .show();

        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SuggestionOrderActivity.this);

        //initialize adapter and pass the order list to it
        suggestionOrderAdapter = new SuggestionOrderAdapter(orderList, this, getIntent());

        //set the size of recyclerView
        //it improve performance
        recyclerView.setHasFixedSize(true);

        //specify layout manager
        recyclerView.setLayoutManager(mLayoutManager);

        //add the vertical divider between rows
        recyclerView.addItemDecoration(new DividerItemDecoration(SuggestionOrderActivity.this, DividerItemDecoration.VERTICAL));

        //use SlideInLeftAnimatonAdapter Decorator
        SlideInLeftAnimatorAdapter adapter = new SlideInLeftAnimatorAdapter(suggestionOrderAdapter, recyclerView);

        //set adapter to recyclerView
        recyclerView.setAdapter(adapter);

        FAB = findViewById(R.id.upFAB);
        RelativeLayout.LayoutParams marginParams =
                (RelativeLayout.LayoutParams) FAB.getLayoutParams();
        SharedPreferences dimensionFAB = getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE);
        Float height = dimensionFAB.getFloat("heightPixel", 0);
        // The bottom margin scales a stored float. For example, heightPixel 2.0 gives a 780 px
        // margin. If the key was never saved, the default 0 gives no margin.
        marginParams.setMargins(0, 0, 0, (int) (height * 390));
        FAB.hide();
        FAB.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //Hide the action button while scrolling
                if ((dy > 0) || (dy < 0 && FAB.isShown()))
                    FAB.hide();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The button shows only once scrolling stops and the list can still scroll up,
                // meaning the first row is not at the top. A click then smooth-scrolls back to
                // position 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1))
                    FAB.show();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        RippleView btnOperation = findViewById(R.id.btn_operation);
        btnOperation.setOnClickListener(v -> {
            // Each bottom-bar button disables itself for 3000 ms so a double tap cannot open the
            // next screen twice.
            btnOperation.setEnabled(false);
            // postDelayed to re-enable the button after 3 seconds
            new Handler().postDelayed(() -> btnOperation.setEnabled(true), 3000);
            // Without a connection the tap does nothing beyond the 3-second disable, and no
            // message is shown.
            if (isInternetOn(SuggestionOrderActivity.this))
                new GoToOperationPage(SuggestionOrderActivity.this);
        });

        RippleView btnMyMissions = findViewById(R.id.btn_my_missions);
        btnMyMissions.setOnClickListener(v -> {
            btnMyMissions.setEnabled(false);
            // postDelayed to re-enable the button after 3 seconds
            new Handler().postDelayed(() -> btnMyMissions.setEnabled(true), 3000);
            // Passing isNewRequest false tells MyMissionsActivity this is plain navigation.
            // onActivityResult passes true after a successful child screen.
            Intent intent = new Intent(getApplicationContext(), MyMissionsActivity.class);
            intent.putExtra("isNewRequest", false);
            startActivity(intent);
            finish();

            // Called after startActivity and finish so the slide animation applies to this
            // transition.
            SuggestionOrderActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        RippleView btnUserAccount = findViewById(R.id.btn_user_account);
        btnUserAccount.setOnClickListener(v -> {
            btnUserAccount.setEnabled(false);
            // postDelayed to re-enable the button after 3 seconds
            new Handler().postDelayed(() -> btnUserAccount.setEnabled(true), 3000);
            if (isInternetOn(SuggestionOrderActivity.this))
                new GoToUserAccountPage(SuggestionOrderActivity.this);
        });
    }

    // check wifi and mobile data connection
    private boolean isInternetOn(Context context) {
        // Returns true only when an active network exists and reports connected. A missing network
        // (null NetworkInfo) or any exception gives false, and an exception also shows the red
        // connection-error bar.
        boolean state = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            state = netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return state;
    }

    private void getOrderList() {
        // The dialog is always created but is only shown on a non-swipe load. During a swipe the
        // SwipeRefreshLayout spinner is the progress indicator instead.
        Dialog progressDialog = new Dialog(SuggestionOrderActivity.this);

        if (!swipeContainer.isRefreshing()) {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Reapplies the activity window's immersive flags when the dialog changes system UI
            // visibility, so opening the dialog does not bring back the navigation bar.
            Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            new ShowImmersiveDialog(progressDialog, SuggestionOrderActivity.this);
            progressDialog.show();
        }

        //Create handle for the RetrofitInstance interface
        RetrofitClientInstance.getRetrofitInstance().create(TechnicianRequests.class)
                //Call the method defines in the interface and pass the parameters.
                .sendParameters(getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0),
                        "YOUR_SERVICE_USER",
                        "YOUR_SERVICE_PASSWORD",
                        "MainConStr")
                //Add a listener and tell your code on success, or on failure
                //Override two methods from Callback
                .enqueue(new Callback<List<Order>>() {
                    // Both callbacks close whichever indicator the load started: the dialog when
                    // no swipe is in progress, otherwise the swipe spinner.
                    @Override
                    public void onResponse(@NonNull Call<List<Order>> call, @NonNull Response<List<Order>> response) {
                        //Here to check your infomation from response body
                        if (!swipeContainer.isRefreshing())
                            progressDialog.dismiss();
                        else
                            swipeContainer.setRefreshing(false);
                        // Retrofit leaves the body null for non-2xx responses, so those show the
                        // red connection-error bar instead of reaching orderDataList.
                        if (response.body() != null)
                            orderDataList(response.body());
                        else
                            ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                                    .setActionText(getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Order>> call, @NonNull Throwable t) {
                        if (!swipeContainer.isRefreshing())
                            progressDialog.dismiss();
                        else
                            swipeContainer.setRefreshing(false);
                        // A failed request only stops the progress indicator and logs the error,
                        // and the list keeps its previous contents.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Refills orderList from the response, then chooses the screen state. An empty list shows the
     * no-order panel. A first order with TechnicianStatus 1 shows the list with optional limit
     * warnings. Any other status clears the list again and shows the leave text.
     */
    private void orderDataList(List<Order> orders) {
        orderList.clear();
        orderList.addAll(orders);
        // An empty response shows the no-order panel, with its own text again after a leave
        // message, without reading orders.get(0), which would throw on an empty list.
        if (orders.size() == 0) {
            findViewById(R.id.rl_not_order).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_not_order)).setText("سفارشی برای نمایش وجود ندارد");
            suggestionOrderAdapter.notifyDataSetChanged();
        } else if (orders.get(0).getTechnicianStatus() == 1) {
            findViewById(R.id.rl_not_order).setVisibility(View.GONE);
            suggestionOrderAdapter.notifyDataSetChanged();
            swipeContainer.refreshDrawableState();

            // Both limits exceeded gives one combined 10-second warning, and each alone gives a
            // 6-second one. For example, MinAmount 100 and CreditAmount 50 with QtySreviceShow 3
            // and MaxSreviceShow 5 fail only the credit check, so the second branch shows the
            // credit-only message. Equal values trigger nothing, because the checks use a strict
            // greater-than.
            if (orders.get(0).getTechnicianMinAmount() > orders.get(0).getTechnicianCreditAmount() &&
                    orders.get(0).getTechnicianQtySreviceShow() > orders.get(0).getTechnicianMaxSreviceShow())
                ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                        .setActionText(" * اعتبار شما کمتر از حداقل اعتبار مورد نیاز برای انجام سفارش می باشد. \n " +
                                "به همین دلیل پیشنهاد جدیدی برای شما ارسال نمی شود. \n " +
                                "لطفا حساب خود را شارژ نمایید. \n\n " +
                                "* تعداد سفارش های درحال انجام شما بیشتر از سقف مجاز است. \n " +
                                "به همین دلیل تا زمان نهایی نشدن آن سرویس ها پیشنهاد جدیدی برای شما ارسال نمی شود. ")
                        .setDuration(10000)
                        .orange()
                        .show();
            else if (orders.get(0).getTechnicianMinAmount() > orders.get(0).getTechnicianCreditAmount())
                ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                        .setActionText(" * اعتبار شما کمتر از حداقل اعتبار مورد نیاز برای انجام سفارش می باشد. \n " +
                                "به همین دلیل پیشنهاد جدیدی برای شما ارسال نمی شود. \n " +
                                "لطفا حساب خود را شارژ نمایید. ")
                        .setDuration(6000)
                        .orange()
                        .show();
            else if (orders.get(0).getTechnicianQtySreviceShow() > orders.get(0).getTechnicianMaxSreviceShow())
                ChocoBar.builder().setActivity(SuggestionOrderActivity.this)
                        .setActionText(" * تعداد سفارش های درحال انجام شما بیشتر از سقف مجاز است. \n " +
                                "به همین دلیل تا زمان نهایی نشدن آن سرویس ها پیشنهاد جدیدی برای شما ارسال نمی شود. ")
                        .setDuration(6000)
                        .orange()
                        .show();
        } else {
            // The orders were already added above, so they must be cleared here and the adapter
            // notified, or rows would still show under the leave panel.
            orderList.clear();
            suggestionOrderAdapter.notifyDataSetChanged();
            findViewById(R.id.rl_not_order).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_not_order)).setText("شما در وضعیت مرخصی هستید...");
        }
    }

    /**
     * The adapter sees every result first. The checks below look only at resultCode, not
     * requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        suggestionOrderAdapter.onActivityResult(requestCode, resultCode, data);

        // A successful result closes this screen and opens MyMissionsActivity with isNewRequest
        // true.
        if (resultCode == RESULT_OK) {
            finish();
            Intent intent = new Intent(this, MyMissionsActivity.class);
            intent.putExtra("isNewRequest", true);
            startActivity(intent);
        }

        // A cancelled result reloads the suggestions without a connectivity check. Any other
        // result code does nothing here.
        if (resultCode == RESULT_CANCELED)
            getOrderList();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by ExitApp rather than the default finish.
        new ExitApp(SuggestionOrderActivity.this);
    }
}
