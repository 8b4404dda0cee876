/*
 * Shows a technician's specialty fields as a list grouped by menu title. onCreate puts the window
 * in sticky immersive mode and binds a RecyclerView to an adapter over specialtyFieldList. If a
 * network is connected it calls getTechnicianSpecialtyFields; otherwise it only shows a red
 * no-internet bar. That method shows a progress dialog and enqueues a Retrofit request keyed by
 * the TechnicianId extra. On a non-null body, setDataList groups the flat rows by menu, refills
 * specialtyFieldList in place and notifies the adapter.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.SpecialtyFieldAdapter;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.SpecialtyField;
import valrevan.android.gstech.classes.SpecialtyField1;
import valrevan.android.gstech.classes.SpecialtyField2;
import valrevan.android.gstech.interfaces.GetTechnicianSpecialtyFields;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianSpecialtyFieldActivity extends AppCompatActivity {

    /**
     * Handed to the adapter in onCreate and refilled in place by setDataList (clear, then addAll),
     * so the instance given to the adapter is the one that changes. It starts empty, so the list
     * shows nothing until a response arrives.
     */
    private List<SpecialtyField1> specialtyFieldList = new ArrayList<>();

    private SpecialtyFieldAdapter specialtyFieldAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Hides the navigation bar with sticky immersive mode. The listener set after
        // setContentView reapplies the same flags on every system UI visibility change, so bars
        // revealed by a swipe or a dialog are hidden again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_sample);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        TextView tv_header_text = findViewById(R.id.tv_header_text);
        tv_header_text.setText("مهارت ها");
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        specialtyFieldAdapter = new SpecialtyFieldAdapter(specialtyFieldList, this, getIntent(), 2);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(specialtyFieldAdapter);
        // back button
        RippleView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            // Disabling the button for 3000 ms keeps a quick second tap from calling onBackPressed
            // twice. The Handler then re-enables it on the main thread.
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            this.onBackPressed();
        });

        // The request is sent only when isInternetOn reports a connection. Otherwise the list
        // stays empty and only a red bar is shown, with no retry from this screen.
        if (isInternetOn(this))
            getTechnicianSpecialtyFields();
        else
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(getResources().getString(R.string.no_internet))
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Returns true only when the ConnectivityManager has an active network that reports
     * isConnected, and a null active network gives false. Any exception is logged, shows a red
     * connection-error bar and also yields false.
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

    private void getTechnicianSpecialtyFields() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Inside this anonymous class getWindow() resolves to the activity, so a visibility change
        // on the dialog's window re-hides the activity's bars, not the dialog's.
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();

        // getExtras() must be non-null, or requireNonNull throws before any request is made; a
        // missing TechnicianId key still reads as 0 through Bundle.getInt. The call runs
        // asynchronously, and the callbacks below close the dialog shown above.
        RetrofitClientInstance.getRetrofitInstance()
                .create(GetTechnicianSpecialtyFields.class)
                .sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId") ,
                        "USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER","MainConStr")
                .enqueue(new Callback<List<SpecialtyField>>() {
                    @Override
                    public void onResponse(Call<List<SpecialtyField>> call, Response<List<SpecialtyField>> response) {
                        // The dialog is dismissed on success and on failure alike. onFailure shows
                        // the same connection error as a null body.
                        progressDialog.dismiss();
                        // A null body, as Retrofit gives for an unsuccessful HTTP status, is
                        // treated like a connection error. An empty list goes to setDataList,
                        // which then leaves the screen unchanged.
                        if (response.body() != null)
                            setDataList(response.body());
                        else
                            ChocoBar.builder()
                                    .setActivity(TechnicianSpecialtyFieldActivity.this)
                                    .setActionText(getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        
                    }

                    @Override
                    public void onFailure(Call<List<SpecialtyField>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        ChocoBar.builder()
                                .setActivity(TechnicianSpecialtyFieldActivity.this)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                });
    }

    /**
     * Builds one SpecialtyField1 per distinct menu value, in order of first appearance, and gives
     * each one SpecialtyField2 entries of id and sub-menu in input order. For rows (1,A,x),
     * (2,B,y), (3,A,z) the titles are [A, B], and the groups are A:[(1,x),(3,z)] and B:[(2,y)].
     * Each title rescans the whole input. An empty input changes nothing, so earlier data stays on
     * screen.
     */
    private void setDataList(List<SpecialtyField> specialtyFields) {
        if (specialtyFields.size() > 0) {
            List<String> titles = new ArrayList<>();
            for (SpecialtyField field : specialtyFields) {
                if (!titles.contains(field.getMenu()))
                    titles.add(field.getMenu());
            }
            List<SpecialtyField1> groups = new ArrayList<>();
            for (String title : titles) {
                ArrayList<SpecialtyField2> subMenus = new ArrayList<>();
                for (SpecialtyField field : specialtyFields) {
                    if (title.equals(field.getMenu())) {
                        subMenus.add(new SpecialtyField2(field.getId(), field.getSubMenu()));
                    }
                }
                groups.add(new SpecialtyField1(title, subMenus));
            }

            // Clearing before addAll replaces the groups rather than appending, so repeated
            // responses don't duplicate them; notifyDataSetChanged then redraws the whole list.
            specialtyFieldList.clear();
            specialtyFieldList.addAll(groups);

            specialtyFieldAdapter.notifyDataSetChanged();
        }
    }
}
