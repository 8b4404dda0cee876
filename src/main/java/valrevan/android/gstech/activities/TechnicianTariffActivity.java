/*
 * Lists a technician's service tariffs by menu group, using the same GetTechnicianSpecialtyFields
 * request as the specialty screen but showing the result through SpecialtyFieldAdapter2. onCreate
 * enters sticky immersive mode, sets the header and binds the RecyclerView to specialtyFieldList.
 * It starts getTechnicianSpecialtyFields only when isInternetOn succeeds. setDataList groups the
 * response, refills the shared list and notifies the adapter, while a failed request just closes
 * the progress dialog and logs the throwable.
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
import valrevan.android.gstech.adapter.SpecialtyFieldAdapter2;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.SpecialtyField;
import valrevan.android.gstech.classes.SpecialtyField1;
import valrevan.android.gstech.classes.SpecialtyField2;
import valrevan.android.gstech.interfaces.GetTechnicianSpecialtyFields;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianTariffActivity extends AppCompatActivity {

    /**
     * The list object passed to SpecialtyFieldAdapter2. setDataList clears and refills it instead
     * of replacing it, so the instance given to the adapter in onCreate is the one that changes.
     */
    private List<SpecialtyField1> specialtyFieldList = new ArrayList<>();

    private SpecialtyFieldAdapter2 specialtyFieldAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The flags are set before setContentView, and the listener re-applies them on any system
        // UI change, such as a swipe revealing the bars, so that change is undone at once.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_sample);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        TextView tv_header_text = findViewById(R.id.tv_header_text);
        tv_header_text.setText("تعرفه خدمات");
        // specialty fields setting
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        specialtyFieldAdapter2 = new SpecialtyFieldAdapter2(specialtyFieldList, this, getIntent(), 2);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(specialtyFieldAdapter2);
        // back button
        RippleView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            // Blocks repeated taps for 3000 ms before navigating back; the posted runnable then
            // re-enables the button.
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            this.onBackPressed();
        });

        // Without a connection there is no request and no retry: the screen stays empty behind a
        // red no-internet bar.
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
     * A missing ConnectivityManager or any other exception is caught, logged and reported with a
     * red bar, leaving the result false.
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

        // getWindow() here is the activity's, so changes on the dialog's decor view re-hide the
        // activity's navigation bar.
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();

        // Requires intent extras, since requireNonNull throws otherwise, and an absent
        // TechnicianId reads as 0. Both callbacks dismiss the dialog first, so it closes whichever
        // way the call ends.
        RetrofitClientInstance.getRetrofitInstance()
                .create(GetTechnicianSpecialtyFields.class)
                .sendParameters(Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId") ,
                        "USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER","MainConStr")
                .enqueue(new Callback<List<SpecialtyField>>() {
                    @Override
                    public void onResponse(Call<List<SpecialtyField>> call, Response<List<SpecialtyField>> response) {
                        progressDialog.dismiss();
                        // Only a non-null body reaches setDataList; a null body, as Retrofit gives
                        // for an unsuccessful HTTP status, shows the connection-error bar.
                        if (response.body() != null)
                            setDataList(response.body());
                        else
                            ChocoBar.builder()
                                    .setActivity(TechnicianTariffActivity.this)
                                    .setActionText(getResources().getString(R.string.action_connection_error))
                                    .setDuration(3000)
                                    .red()
                                    .show();

                    }

                    @Override
                    public void onFailure(Call<List<SpecialtyField>> call, Throwable t) {
                        // On a transport failure the dialog closes and the stack trace is logged.
                        // No message is shown, so the list stays as it was.
                        progressDialog.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Builds one group per distinct menu string in first-seen order and collects that menu's (id,
     * sub-menu) pairs beneath it. Example: rows (5,P,a), (6,Q,b), (7,P,c) give titles [P, Q], then
     * P:[(5,a),(7,c)] and Q:[(6,b)]. An empty list skips everything, including the adapter
     * notification.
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

            // Clear, then addAll, so a second response replaces the groups rather than adding to
            // them, before the full redraw via notifyDataSetChanged.
            specialtyFieldList.clear();
            specialtyFieldList.addAll(groups);

            specialtyFieldAdapter2.notifyDataSetChanged();
        }
    }
}
