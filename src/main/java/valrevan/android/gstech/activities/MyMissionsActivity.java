/*
 * Hosts the technician's orders in three swipeable tabs alongside buttons for the operation page,
 * the account page and order suggestions. setupViewPager builds the archive, current and request
 * fragments for the technician id stored in the "user" preferences and picks the starting tab from
 * the launching intent. Results arriving with the request codes below are forwarded by
 * onActivityResult to the fragment that owns that kind of order. The operation and account buttons
 * need a network connection, and each locks for 3 s after a tap.
 */
package valrevan.android.gstech.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.ExitApp;
import valrevan.android.gstech.classes.GoToOperationPage;
import valrevan.android.gstech.classes.GoToUserAccountPage;
import valrevan.android.gstech.fragments.ArchiveOrdersFragment;
import valrevan.android.gstech.fragments.CurrentOrdersFragment;
import valrevan.android.gstech.fragments.RequestOrdersFragment;

public class MyMissionsActivity extends AppCompatActivity {
    /**
     * Request codes matched in onActivityResult: 3 goes to the requests tab, 4 and 6 go to the
     * current tab, and 61 goes to the archive tab.
     */
    private static final int SUGGES_ORDER = 3;
    private static final int ORDER_COMPLETED = 61;
    private static final int ALLOCATED_ORDER = 4;
    private static final int EXPORTATION_FACTOR = 6;
    /**
     * Kept as fields so that onActivityResult reaches the same instances that were placed in the
     * pager.
     */
    private CurrentOrdersFragment currentOrdersFragment;
    private RequestOrdersFragment requestOrdersFragment;
    private ArchiveOrdersFragment archiveOrdersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //********************Full Screen**************************************
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_my_missions);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                getWindow().getDecorView().setSystemUiVisibility(uiOptions));
        //**********************************************************************
        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        //*******************************Define btnGoToOperationPage *******************************
        RippleView btnGoToOperationPage = findViewById(R.id.btn_operation);
        btnGoToOperationPage.setOnClickListener(v -> {
                    // The button is disabled for 3000 ms to absorb repeated taps and is re-enabled
                    // by the delayed task whether or not the page opened; without a network
                    // connection the tap does nothing.
                    btnGoToOperationPage.setEnabled(false);
                    new Handler().postDelayed(() -> btnGoToOperationPage.setEnabled(true), 3000);
                    // If internet is on, user will go to main operation page
                    if (isInternetOn(this)) {
                        new GoToOperationPage(this);
                    }
                }
        );
        //*****************************************************************************************
        //*****************************GET SUGGESTION ********************************************
        RippleView btnSuggestion = findViewById(R.id.btn_suggestion);
        // Unlike the other two buttons, this one has no network check or lock, and it finishes
        // this screen after starting the suggestion screen.
        btnSuggestion.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), SuggestionOrderActivity.class);
            startActivity(intent);
            finish();
        });
        //*****************************************************************************************
        //******************************* Define btnGoToUserAccountPage *****************************
        RippleView btnGoToUserAccountPage = findViewById(R.id.btn_user_account);
        // Uses the same 3000 ms lock and network check as the operation button.
        btnGoToUserAccountPage.setOnClickListener(v -> {
                    btnGoToUserAccountPage.setEnabled(false);
                    new Handler().postDelayed(() -> btnGoToUserAccountPage.setEnabled(true), 3000);
                    // If internet is on, user will go to account user page
                    if (isInternetOn(this)) {
                        new GoToUserAccountPage(this);
                    }
                }
        );
        //*****************************************************************************************
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        SharedPreferences settings = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Falls back to 0 when no technician id has been stored.
        int idTechnician = settings.getInt("TechnicianId", 0);
        currentOrdersFragment = CurrentOrdersFragment.newInstance(idTechnician, this, getIntent());
        archiveOrdersFragment = ArchiveOrdersFragment.newInstance(idTechnician, this, getIntent());
        requestOrdersFragment = RequestOrdersFragment.newInstance(idTechnician, this, getIntent());
        // The order of these calls fixes the tab positions as archive 0, current 1 and request 2;
        // the setCurrentItem indices below depend on it.
        adapter.addFragment(archiveOrdersFragment, this.getResources().getString(R.string.archive_orders));
        adapter.addFragment(currentOrdersFragment, this.getResources().getString(R.string.current_orders));
        adapter.addFragment(requestOrdersFragment, this.getResources().getString(R.string.request_orders));
        viewPager.setAdapter(adapter);

        // The launching intent must carry extras, or requireNonNull throws. An isNewRequest value
        // of true opens the requests tab, while false or a missing value opens the current tab.
        if (Objects.requireNonNull(getIntent().getExtras()).getBoolean("isNewRequest"))
            viewPager.setCurrentItem(2);
        else
            viewPager.setCurrentItem(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result is forwarded only when the intent is non-null and the result is OK or CANCELED,
        // and the fragment receives the same three arguments. Unknown request codes are ignored.
        switch (requestCode) {
            case SUGGES_ORDER:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    requestOrdersFragment.onActivityResult(requestCode, resultCode, intent);
                }
                if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                    requestOrdersFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            case ALLOCATED_ORDER:
            case EXPORTATION_FACTOR:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    currentOrdersFragment.onActivityResult(requestCode, resultCode, intent);
                }
                if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                    currentOrdersFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            case ORDER_COMPLETED:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    archiveOrdersFragment.onActivityResult(requestCode, resultCode, intent);
                }
                if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                    archiveOrdersFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
        }
    }

    /**
     * Returns false when there is no active network or when the lookup throws; in the throwing
     * case an error bar is shown.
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

    @Override
    public void onBackPressed() {
        // Back is handed to ExitApp instead of the default finish.
        new ExitApp(this);
    }

    /**
     * Keeps two parallel lists indexed by tab position. All fragments are added before the adapter
     * is set on the pager, so getCount is final by then.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, so the title at index i always belongs to the fragment
         * at index i.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
