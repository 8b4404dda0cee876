/*
 * Lists the technician's wallet transactions in a RecyclerView. getTransactionHistory requests the
 * list for the intent's TechnicianId, showing a progress dialog on the first load or the swipe
 * spinner on pull-to-refresh. generateDataList then copies a non-empty result into
 * transactionHistoryList and notifies the adapter. A floating button that scrolls to the top
 * appears only when scrolling stops away from the top, and each network request is gated by
 * isInternetOn.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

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
import valrevan.android.gstech.adapter.TransactionHistoryAdapter;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.TransactionHistory;
import valrevan.android.gstech.interfaces.TransactionHistoryView;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TransactionHistoryActivity extends AppCompatActivity
{
    private SwipeRefreshLayout swipeContainer;
    /**
     * Backing list given to the adapter when it is built; generateDataList refills this same list
     * rather than assigning a new one.
     */
    private List<TransactionHistory> transactionHistoryList = new ArrayList<>();
    /**
     * Assigned in onCreate after the first fetch has started. Retrofit runs the callback later on
     * the main thread, after onCreate returns, so the field is set by the time generateDataList
     * uses it.
     */
    private TransactionHistoryAdapter transactionHistoryAdapter;
    private FloatingActionButton FAB;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Immersive mode
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_transaction_history);


        //Re-apply immersive mode when the system bars re-appear
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // Must be assigned before the first fetch, because getTransactionHistory reads
        // isRefreshing to choose between the dialog and the swipe spinner.
        swipeContainer = findViewById(R.id.srl);

        // Scheme colors for animation
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // During a pull-to-refresh the layout already shows its spinner, so getTransactionHistory
        // skips the dialog.
        swipeContainer.setOnRefreshListener(() -> {
            if (isInternetOn(TransactionHistoryActivity.this))
                getTransactionHistory();
            else
                ChocoBar.builder().setActivity(TransactionHistoryActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });

        // Initial load: isRefreshing is false here, so the progress dialog is used.
        if (isInternetOn(TransactionHistoryActivity.this))
            getTransactionHistory();
        else
            ChocoBar.builder().setActivity(TransactionHistoryActivity.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();


        //implement recycler view
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TransactionHistoryActivity.this);

        //inflate details list to TransactionHistoryAdapter
        transactionHistoryAdapter = new TransactionHistoryAdapter(transactionHistoryList, TransactionHistoryActivity.this, getIntent());

        //show divider line between items of RecyclerView
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(TransactionHistoryActivity.this, DividerItemDecoration.VERTICAL);


        // Declares that content changes do not change the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.addItemDecoration(mDividerItemDecoration);

        // Create a slide in from left adapter from another adapter
        SlideInLeftAnimatorAdapter<?> slideInLeftAdapter = new SlideInLeftAnimatorAdapter<>(transactionHistoryAdapter, recycler_view);
        // The view holds the animated wrapper, not transactionHistoryAdapter itself.
        recycler_view.setAdapter(slideInLeftAdapter);


        //set FAB, this FAB is for scroll changes
        FAB = findViewById(R.id.upFAB);
        // Made visible and then hidden with hide() below, so from then on the button's own show
        // and hide animations control it.
        FAB.setVisibility(View.VISIBLE);

        //set the bottom margin of FAB relative to the screen height
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) FAB.getLayoutParams();
        // The bottom margin is the float stored under heightPixel in DimensionPrefs times 390,
        // truncated to int. For example 1.5 gives 585 px, and a missing key gives 0.
        layoutParams.setMargins(0, 0, 0, (int) (getSharedPreferences("DimensionPrefs", MODE_PRIVATE).getFloat("heightPixel",0) * 390));
        //hides FAB initially
        FAB.hide();


        //FAB's scroll up RecyclerView
        FAB.setOnClickListener(v -> recycler_view.smoothScrollToPosition(0));

        //RecyclerView scroll listener
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                // By Java precedence this reads dy > 0 || (dy < 0 && FAB.isShown()): any downward
                // scroll hides the button, and an upward scroll hides it only when it is showing.
                if (dy > 0 || dy < 0 && FAB.isShown())
                    FAB.hide();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                // Shown only once scrolling has stopped and the list can still scroll up, so at
                // the top of the list it stays hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1))
                    FAB.show();

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //Back button
        final RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            // Back stays disabled for 3 seconds so a quick second tap does not call onBackPressed
            // again.
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
    }


    /**
     * Returns true only for an active network that is connected. Any exception returns false and
     * also shows the connection-error bar.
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
     * A Dialog is always constructed but is set up and shown only when no swipe refresh is
     * running. Both callbacks repeat the isRefreshing test to decide whether to dismiss the dialog
     * or stop the spinner, which relies on the refresh state not changing between request and
     * reply.
     */
    private void getTransactionHistory()
    {
        final Dialog progressDialog = new Dialog(TransactionHistoryActivity.this);
        if (!swipeContainer.isRefreshing())
        {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);

            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Re-apply immersive mode on the activity when the dialog makes the system bars re-appear
            Objects.requireNonNull(progressDialog.getWindow()).
                    getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));


            //immersive mode
            new ShowImmersiveDialog(progressDialog, TransactionHistoryActivity.this);
            progressDialog.show();
        }

        TransactionHistoryView transactionHistoryView = RetrofitClientInstance.getRetrofitInstance().create(TransactionHistoryView.class);

        // The id comes from the launch extras; requireNonNull throws if there are none.
        Call<List<TransactionHistory>> call = transactionHistoryView.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), "YOUR_SERVICE_USERNAME", "YOUR_SERVICE_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<TransactionHistory>>()
        {
            @Override
            public void onResponse(@NonNull Call<List<TransactionHistory>> call, @NonNull Response<List<TransactionHistory>> response)
            {
                if (!swipeContainer.isRefreshing())
                    progressDialog.dismiss();
                else
                    swipeContainer.setRefreshing(false);


                // A null body, as from a non-2xx reply, shows the connection-error bar and keeps
                // the rows already listed.
                if (response.body() != null)
                    generateDataList(response.body());
                else
                    ChocoBar.builder().setActivity(TransactionHistoryActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<TransactionHistory>> call, @NonNull Throwable t)
            {
                if (!swipeContainer.isRefreshing())
                    progressDialog.dismiss();
                else
                    swipeContainer.setRefreshing(false);


                t.printStackTrace();
                ChocoBar.builder().setActivity(TransactionHistoryActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }
        });
    }

    /**
     * An empty result keeps the previous rows on screen and only shows the no-items bar. A
     * non-empty result replaces every row, so a refresh that returns 3 items after 5 leaves
     * exactly 3.
     */
    private void generateDataList(List<TransactionHistory> transactionHistoryArray)
    {
        if (transactionHistoryArray.size() > 0)
        {

            transactionHistoryList.clear();

            transactionHistoryList.addAll(transactionHistoryArray);
            transactionHistoryAdapter.notifyDataSetChanged();
        }
        else
            ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.no_items_display)).setDuration(3000).red().show();
    }
}
