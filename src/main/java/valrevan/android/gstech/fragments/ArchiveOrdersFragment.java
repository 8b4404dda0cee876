/*
 * Shows the technician's archived orders from a web service in a scrolling list, with
 * pull-to-refresh, an offline notice and a button that scrolls back to the top. onCreateView
 * builds the views, reads the technician id from the "user" preferences and, when a network is up,
 * starts the Retrofit call. Its callback copies the returned orders into the list the adapter was
 * built on. Every refresh, whether from a swipe, a returned activity result or the tab becoming
 * visible, detaches and reattaches the fragment, which runs onCreateView and so fetches again. A
 * subclass can change which kind of order is fetched by overriding optype.
 */
package valrevan.android.gstech.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import valrevan.android.gstech.adapter.SearchOrderAdapter;
import valrevan.android.gstech.classes.Order;
import valrevan.android.gstech.interfaces.TechnicianMissionsRequests;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class ArchiveOrdersFragment extends Fragment
{
    //region Fields
    private int technicianId;
    /**
     * Key for the user id in the arguments bundle, which survives the system re-creating the
     * fragment, unlike the context and intent fields.
     */
    private static final String ARG_PARAM = "param";
    private long userId;
    /**
     * Cast to Activity wherever a message bar or dialog is shown, so it must be an Activity.
     */
    private Context mContext;
    private Intent mIntent;
    /**
     * Refilled in place by generateDataList and never reassigned, so the adapter built on it keeps
     * working on the same list object.
     */
    private List<Order> orderList = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private FloatingActionButton FAB;
    private SearchOrderAdapter searchOrderAdapter;
    //endregion

    //region Constructor
    public static ArchiveOrdersFragment newInstance(long userId, Context mContext, Intent mIntent) {
        return newInstance(new ArchiveOrdersFragment(), userId, mContext, mIntent);
    }

    /**
     * Fills a new tab of any kind; the current and request tabs share this fragment's code.
     */
    static <T extends ArchiveOrdersFragment> T newInstance(T tab, long userId, Context mContext, Intent mIntent) {
        ArchiveOrdersFragment fragment = tab;
        fragment.mContext = mContext;
        fragment.mIntent = mIntent;
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM, userId);
        fragment.setArguments(args);
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A tab that the system brings back is made without them, so they are its host's.
        if (mContext == null) {
            mContext = getActivity();
            mIntent = Objects.requireNonNull(getActivity()).getIntent();
        }
        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_PARAM);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_archive_orders, container, false);
        // Read on each view build, so an id stored later is picked up on the next refresh; a
        // missing key gives 0, which is still sent to the service.
        technicianId = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId",0);

        swipeContainer = v.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Online, the swipe rebuilds the fragment and so fetches again; offline, a red no-internet
        // bar shows for 3000 ms.
        swipeContainer.setOnRefreshListener(() -> {

            if (isInternetOn(mContext))
                refreshFragmentUI(this);

            else
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
        });

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);

        //region OrderAdapter
        searchOrderAdapter = new SearchOrderAdapter(orderList,mContext,mIntent,2);
        //endregion

        //region RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // The slide-in wrapper animates rows as they appear; data changes are still announced on
        // searchOrderAdapter itself.
        recyclerView.setAdapter(new SlideInLeftAnimatorAdapter<>(searchOrderAdapter, recyclerView));
        //endregion

        //region FAB
        FAB = v.findViewById(R.id.upFAB);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)FAB.getLayoutParams();
        // The bottom margin is the stored heightPixel factor times 210, truncated to whole pixels,
        // e.g. 2.5 gives 525; with no stored value it is 0.
        layoutParams.setMargins(0,0,0,(int)(mContext.getSharedPreferences("DimensionPrefs",Context.MODE_PRIVATE).getFloat("heightPixel",0) * 210));
        FAB.hide();
        FAB.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement hides the button: scrolling down always, scrolling up only
                // while it is showing.
                if (dy > 0)
                    FAB.hide();

                else if (dy < 0) {
                    if(FAB.isShown())
                        FAB.hide();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // It reappears only when scrolling stops and the list can still scroll upward,
                // i.e. is not at its first row.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    if(recyclerView.canScrollVertically(-1)) {
                        FAB.show();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        //endregion

        if(isInternetOn(mContext))
            searchArchiveOrder();
        else
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(getResources().getString(R.string.no_internet))
                    .setDuration(3000)
                    .red()
                    .show();

        return v;
    }
    //endregion

    //region Method
    private void searchArchiveOrder() {

        Dialog progressDialog = new Dialog(mContext);
        // A swipe refresh already shows its own spinner, so the blocking progress dialog is shown
        // only for loads not started by a swipe.
        if(!swipeContainer.isRefreshing()) {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancellable, so it stays until one of the callbacks below dismisses it.
            progressDialog.setCancelable(false);
            // Whenever the dialog's system bars change, the activity's window is put back into
            // sticky immersive mode with the navigation bar hidden.
            progressDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            showImmersiveDialog(progressDialog, (Activity) mContext);
            progressDialog.show();
        }

            // The request carries the technician id and this tab's optype along with fixed string
            // parameters; enqueue runs it off the main thread, and Retrofit on Android delivers
            // the callbacks on the main thread.
            final Call<List<Order>> rsOrder = RetrofitClientInstance.getRetrofitInstance().create(TechnicianMissionsRequests.class).sendParameters(technicianId, optype(), "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
            rsOrder.enqueue(new Callback<List<Order>>() {
                @Override
                public void onResponse(@NonNull Call<List<Order>> call, @NonNull Response<List<Order>> response) {
                    // Whichever indicator the load started, the dialog or the swipe spinner, is
                    // turned off before the result is handled.
                    if (!swipeContainer.isRefreshing())
                        progressDialog.dismiss();
                    else
                        swipeContainer.setRefreshing(false);
                    // Retrofit leaves body null for an unsuccessful HTTP response, which is shown
                    // as a connection error while the current list stays on screen.
                    if (response.body() != null) {
                        generateDataList(response.body());
                    } else {
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<Order>> call, @NonNull Throwable t) {
                    if (!swipeContainer.isRefreshing())
                        progressDialog.dismiss();
                    else
                        swipeContainer.setRefreshing(false);
                    // A failure shows the connection error, and the list stays as it was.
                    t.printStackTrace();
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });
    }

    /**
     * The kind of orders that TechnicianMissionsRequests lists for this tab: 3 is the archive.
     */
    int optype() {
        return 3;
    }

    private void generateDataList(List<Order> orders)
    {
        // Cleared and refilled in place so the adapter keeps the same list object; an empty
        // response leaves the list empty on screen.
        orderList.clear();
        orderList.addAll(orders);
        searchOrderAdapter.notifyDataSetChanged();
    }

    private boolean isInternetOn(Context context)
    {
        ConnectivityManager _connectivityManager;
        NetworkInfo _activeNetwork;
        boolean _isConnected = false;
        try{
            // Any exception while reaching ConnectivityManager is logged, shown as a red
            // connection-error bar and treated as offline.
            _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            _activeNetwork = _connectivityManager.getActiveNetworkInfo();
            if (_activeNetwork != null && _activeNetwork.isConnected())
                _isConnected = true;
        }catch (Exception e)
        {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity)mContext).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return _isConnected;
    }
    //endregion

    //region Override Method
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter handles the result first; the fragment is then rebuilt, so the list is
        // fetched again and shows whatever the other screen changed.
        searchOrderAdapter.onActivityResult(requestCode,resultCode,data);
        refreshFragmentUI(ArchiveOrdersFragment.this);
    }
    //endregion

    //region Life Cycle
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible it is detached and reattached, which re-runs
        // onCreateView and so reloads the archive.
        if (isVisibleToUser)
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    private void refreshFragmentUI(Fragment fragment) {
        // detach tears down the view and attach builds it again through onCreateView, the only
        // place the fetch starts.
        getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }
    //endregion

    //region Immersive Mode
    public static void showImmersiveDialog(Dialog dialog, Activity activity) {
        // The dialog window is made non-focusable before it is shown, with the immersive flags
        // already on its decor view, so showing it does not bring back the activity's system bars.
        Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(setSystemUiVisibility());
        // Once shown, focus is allowed again and the changed attributes are pushed to the
        // WindowManager, since a window already on screen picks up new flags through a layout
        // update.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).
                    updateViewLayout(dialog.getWindow().getDecorView(), dialog.getWindow().getAttributes());
        });
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // When the system reports the fullscreen bit clear, e.g. after the user swipes the
            // bars in, the immersive flags are applied again.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(setSystemUiVisibility());
            }
        });
    }

    public static int setSystemUiVisibility() {
        // Returns the flag set rather than applying it: content is laid out behind the system
        // bars, the navigation bar is hidden, and sticky immersive lets a swipe show the bars only
        // briefly.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    //endregion
}
