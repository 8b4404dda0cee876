/*
 * Lists the areas assigned to a technician, loading them from a web service into a RecyclerView.
 * onCreate wires the list to an adapter that shares the activity's polygones list. If a connection
 * is available, getTechnicianPolygones then requests the areas for the TechnicianId extra.
 * setDataList copies a non-empty reply into that shared list and tells the adapter to redraw. All
 * windows, including the progress dialog, keep the system bars hidden in sticky immersive mode.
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

import androidx.annotation.NonNull;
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
import valrevan.android.gstech.adapter.TechnicianPolygoneAdapter;
import valrevan.android.gstech.classes.Polygones;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianPolygones;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianPolygonesActivity extends AppCompatActivity {
    private TechnicianPolygoneAdapter technicianPolygoneAdapter;
    /**
     * This instance is handed to the adapter, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<Polygones> polygones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_sample);
        // re-hide the system bars whenever they become visible
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        ((TextView) findViewById(R.id.tv_header_text))
                .setText(R.string.working_areas);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter receives this activity's intent as well as the list, so it can read the same
        // extras.
        technicianPolygoneAdapter = new TechnicianPolygoneAdapter(polygones,this,getIntent());
        // Fixed size only means adapter changes never resize the RecyclerView itself; the rows are
        // still redrawn when notifyDataSetChanged runs.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(technicianPolygoneAdapter);

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            // Re-enabling the button after 3000 ms blocks repeated taps from triggering several
            // back navigations.
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        // When offline, no request is made and the list stays empty.
        if (isInternetOn(this))
            getTechnicianPolygones();
        else
            ChocoBar.builder().setActivity(this).setActionText(R.string.no_internet).setDuration(3000).red().show();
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

    private void getTechnicianPolygones() {
        final Dialog progressDialog = new Dialog(TechnicianPolygonesActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(progressDialog,this);
        progressDialog.show();

        TechnicianPolygones getTechnicianPolygones = RetrofitClientInstance.getRetrofitInstance().create(TechnicianPolygones.class);
        // The TechnicianId is read from the extras; a missing extras bundle throws here, after the
        // progress dialog is already showing.
        Call<List<Polygones>> technicianPolygones = getTechnicianPolygones.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), 0,1,1, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        technicianPolygones.enqueue(new Callback<List<Polygones>>() {
            @Override
            public void onResponse(@NonNull Call<List<Polygones>> call, @NonNull Response<List<Polygones>> response) {
                // Dismissed first, so the dialog closes on every reply, whether or not it has a
                // body.
                progressDialog.dismiss();
                if (response.body() != null) {
                    setDataList(response.body());
                } else
                    ChocoBar.builder().setActivity(TechnicianPolygonesActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Polygones>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(TechnicianPolygonesActivity.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }
        });
    }

    private void setDataList(List<Polygones> body) {
        // An empty reply keeps whatever the list already held and shows no message. A non-empty
        // reply replaces the contents in place, so the adapter's reference stays valid.
        if (body.size() > 0) {
            polygones.clear();
            polygones.addAll(body);
            technicianPolygoneAdapter.notifyDataSetChanged();
        }
    }
}
