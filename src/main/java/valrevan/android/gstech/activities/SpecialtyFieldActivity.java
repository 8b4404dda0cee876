/*
 * Loads specialty fields from a web service, groups them by menu into the list shown by the
 * RecyclerView, and lets the user pick items before registering. Pressing next checks that
 * something is selected and that a network is up. It then sends the technician profile taken from
 * the intent extras, and on success posts the chosen sub-menu ids under the returned user id. A
 * second success opens RegistrationDone. The shared specialtyFieldList feeds the adapter, and
 * generateResultList decides each step from the server's return value.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.SpecialtyFieldAdapter;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.SpecialtyField;
import valrevan.android.gstech.classes.SpecialtyField1;
import valrevan.android.gstech.classes.SpecialtyField2;
import valrevan.android.gstech.interfaces.GetSpecialtyFields;
import valrevan.android.gstech.interfaces.InUpSpecialtyFields;
import valrevan.android.gstech.interfaces.TechnicianRegisterProfile;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Single screen for the specialty step of registration; all network calls are asynchronous
 * Retrofit calls whose callbacks update this activity.
 */
public class SpecialtyFieldActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The immersive flags are set here and set again by the listener below, which hides
        // navigation once more whenever the system reports a visibility change.
        super.onCreate(savedInstanceState);
        //Full Screen (hidden navigation, immersive sticky)
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_specialty_field);

        //Full Screen (hidden navigation, immersive sticky)
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        RippleView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(view -> {
            // The button stays disabled for 3000 ms, so repeated taps in that window cannot
            // trigger a second back navigation.
            backButton.setEnabled(false);

            new Handler().postDelayed(() -> backButton.setEnabled(true), 3000);
            // Calls the superclass back handling directly, so no override of onBackPressed in this
            // class can take part.
            SpecialtyFieldActivity.super.onBackPressed();
        });

        // RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // The adapter holds the same list instance as specialtyFieldList, which is why setDataList
        // refills that list in place instead of assigning a new one.
        specialtyFieldAdapter = new SpecialtyFieldAdapter(specialtyFieldList, this, getIntent(),1);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(specialtyFieldAdapter);

        // Button nextStep
        RippleView nextStepButton = findViewById(R.id.btn_next_step);
        LinearLayout nextStepLayout = findViewById(R.id.ll_btn_next_step);
        // The bottom margin scales 330 px of a 1920 px tall screen to the real height; for example
        // 1280 px gives 1280 * 330 / 1920 = 220 px.
        float screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        float mrgn= (screenHeight * 330 / 1920);
        // The cast needs the layout's parent to be a RelativeLayout, otherwise a
        // ClassCastException is thrown; the margin is set on the params object the view already
        // holds.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextStepLayout.getLayoutParams();
        layoutParams.setMargins(0,0,0,(int)mrgn);

        // Order matters: selection is validated first, then connectivity, and only then does the
        // profile registration start.
        nextStepButton.setOnClickListener(view -> {
            if (checkValidation()) {
                if (isInternetOn(this)) {
                    technicianRegister();
                } else
                    ChocoBar.builder().setActivity(this)
                            .setActionText(getResources().getString(R.string.no_internet))
                            .setDuration(3000)
                            .red()
                            .show();
            }
        });

        // The fetch runs once at creation and only when a network is connected; otherwise the list
        // stays empty and a red bar is shown.
        if (isInternetOn(this)) {
            getSpecialtyFields();
        } else
            ChocoBar.builder().setActivity(this)
                    .setActionText(getResources().getString(R.string.no_internet))
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Assigned in onCreate before any callback can reach setDataList or generateResultList.
     */
    private SpecialtyFieldAdapter specialtyFieldAdapter;
    /**
     * Created with the activity instance, so it already exists when the adapter receives it; it
     * must stay the same object for the adapter to see updates.
     */
    private List<SpecialtyField1> specialtyFieldList = new ArrayList<>();

    /**
     * Returns false and shows a red bar when the adapter reports zero selected items; with at
     * least one selection it returns true without any message.
     */
    private boolean checkValidation() {
        if (specialtyFieldAdapter.getSelectedItems().size()==0){
            ChocoBar.builder().setActivity(this)
                    .setActionText(" تخصصی انتخاب نشده است ")
                    .setDuration(3000)
                    .red()
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when there is an active network and it reports connected. A null network
     * info gives false. Any exception is logged and shown as a connection error, and also gives
     * false.
     */
    private boolean isInternetOn(Context context) {
        boolean isInternetOn = false;
        try {
            // get Connectivity Manager object to check connection
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Check for network connections
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) isInternetOn = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }

        return isInternetOn;
    }

    private void getSpecialtyFields() {
        // Each request builds its own progress dialog and dismisses it in both onResponse and
        // onFailure, so the dialog never outlives the call.
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Full Screen for dialog
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        GetSpecialtyFields specialtyFields = retrofit.create(GetSpecialtyFields.class);
        // Retrofit on Android delivers these callbacks on the main thread, which lets them touch
        // views and the adapter directly.
        specialtyFields.sendParameters("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<SpecialtyField>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<SpecialtyField>> call, @NonNull Response<List<SpecialtyField>> response) {
                        progressDialog.dismiss();

                        // Retrofit leaves the body null for an unsuccessful HTTP status, so that
                        // case shows the connection error and the list is not changed.
                        if (response.body() != null)
                            setDataList(response.body());
                        else ChocoBar.builder().setActivity(SpecialtyFieldActivity.this)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<SpecialtyField>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();

                        // A transport failure shows the connection error, and the list stays as it
                        // was.
                        t.printStackTrace();
                        ChocoBar.builder().setActivity(SpecialtyFieldActivity.this)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                });
    }

    /**
     * Groups the flat rows by menu while keeping each menu's first appearance order. For example,
     * rows (A,1,x), (B,2,y), (A,3,z) give menus [A, B], with A holding (1,x),(3,z) and B holding
     * (2,y). An empty response leaves the current list as it was.
     */
    private void setDataList(List<SpecialtyField> specialtyFields) {
        if (specialtyFields.size()>0){
            List<String> menuList = new ArrayList<>();
            // Duplicate menu names are collapsed here with a linear contains check, so each menu
            // becomes exactly one group.
            for (SpecialtyField item : specialtyFields)
                if (!menuList.contains(item.getMenu()))
                    menuList.add(item.getMenu());

            List<SpecialtyField1> dataList = new ArrayList<>();
            for (String menu : menuList){
                ArrayList<SpecialtyField2> selections = new ArrayList<>();
                // Every row is scanned again for each menu, which costs menus times rows
                // comparisons; rows keep their response order inside a group.
                for (SpecialtyField specialtyField : specialtyFields)
                    if (menu.equals(specialtyField.getMenu()))
                        selections.add(new SpecialtyField2(specialtyField.getId(),specialtyField.getSubMenu()));
                dataList.add(new SpecialtyField1(menu,selections));
            }

            // Clearing and refilling the shared list and then notifying the adapter redraws every
            // row with the new groups.
            specialtyFieldList.clear();
            specialtyFieldList.addAll(dataList);

            specialtyFieldAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the profile collected on earlier screens through the intent extras. A usable result
     * continues to generateResultList with step 1.
     */
    private void technicianRegister() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Full Screen for dialog
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        TechnicianRegisterProfile technicianRegisterProfile = retrofit.create(TechnicianRegisterProfile.class);
        // requireNonNull throws before the request if the intent carries no extras. Missing
        // boolean and int extras read as false and 0, and the Mobile extra is sent in both the
        // third and the twelfth positions.
        technicianRegisterProfile.sendParameters(getIntent().getStringExtra("Name"),
                getIntent().getStringExtra("Family"),
                getIntent().getStringExtra("Mobile"),
                getIntent().getStringExtra("NationalCode"),
                Objects.requireNonNull(getIntent().getExtras()).getBoolean("Gender"),
                getIntent().getStringExtra("BirthDate"),
                getIntent().getExtras().getBoolean("IsMarried"),
                getIntent().getExtras().getInt("CityId"),
                getIntent().getExtras().getInt("ParishId"),
                getIntent().getStringExtra("Address"),
                getIntent().getStringExtra("IntroducerCode"),
                getIntent().getStringExtra("Mobile"),
                "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                        progressDialog.dismiss();

                        // A non-null string value moves on to step 1. Return value 1 with a null
                        // string shows a message and stops. Anything else, an empty list too,
                        // counts as a connection error.
                        if (response.body() != null && !response.body().isEmpty() && response.body().get(0).getStringReturnValue()!=null)
                            generateResultList(response.body(),1);
                        else if(response.body() != null && !response.body().isEmpty() && response.body().get(0).getReturnValue()==1 && response.body().get(0).getStringReturnValue()==null)
                            ChocoBar.builder().setActivity(SpecialtyFieldActivity.this)
                                    .setActionText("شما قبلا ثبت نام کرده اید")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        else ChocoBar.builder().setActivity(SpecialtyFieldActivity.this)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();

                        t.printStackTrace();
                        // A transport failure in this step shows a short toast instead of the red
                        // bar used when loading the list.
                        Toast.makeText(SpecialtyFieldActivity.this,
                                getResources().getString(R.string.something_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only the last result in the list counts, because the loop overwrites both values on each
     * pass. A return value of 1 moves to the next step, and any other value is shown after the
     * error-number text. An empty list does nothing.
     */
    private void generateResultList(List<Result> results, int step) {
        if (results.size()>0){
            long returnValue = 0;
            String stringReturnValue = "";
            for (Result result : results){
                returnValue = result.getReturnValue();
                stringReturnValue = result.getStringReturnValue();
            }

            if (returnValue == 1){
                // Step 1 follows profile registration, and step 2 follows the specialty submission
                // made by registerSpecialtyField.
                if (step==1){
                    JSONArray jsonArray = new JSONArray();
                    // Builds one object per selected id, so for selections 5 and 9 the array reads
                    // [{"subMenuId":5},{"subMenuId":9}].
                    for (Integer item : specialtyFieldAdapter.getSelectedItems()){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("subMenuId",item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    // The string return value is passed on as the user id, and
                    // registerSpecialtyField parses it with Integer.parseInt, so it must be
                    // decimal integer text or a NumberFormatException is thrown.
                    registerSpecialtyField(jsonArray,stringReturnValue);
                } else {
                    startActivity(new Intent(SpecialtyFieldActivity.this, RegistrationDone.class));
                    // Finishing removes this screen from the back stack, so back from
                    // RegistrationDone does not return here.
                    SpecialtyFieldActivity.this.finish();
                }

            } else
                ChocoBar.builder()
                        .setActivity(SpecialtyFieldActivity.this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
        }
    }

    /**
     * Posts the selected sub-menu ids as JSON text together with the numeric user id; a non-null
     * response body is handed to generateResultList with step 2.
     */
    private void registerSpecialtyField(JSONArray jsonArray, String userId) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Full Screen for dialog
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        InUpSpecialtyFields specialtyFields = retrofit.create(InUpSpecialtyFields.class);
        // The parse happens before enqueue, while the progress dialog is already showing, so a
        // non-numeric id fails at this point and no request is sent.
        specialtyFields.sendParameters(jsonArray.toString(),
                Integer.parseInt(userId),
                    "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                        progressDialog.dismiss();

                        // As in the other calls, a null body from an unsuccessful status shows the
                        // connection error and leaves the user on this screen, where next can be
                        // pressed again.
                        if (response.body() != null)
                            generateResultList(response.body(),2);
                        else ChocoBar.builder().setActivity(SpecialtyFieldActivity.this)
                                .setActionText(getResources().getString(R.string.action_connection_error))
                                .setDuration(3000)
                                .red()
                                .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        // A transport failure shows a short toast; the selections stay in the
                        // adapter, so pressing next sends the whole registration again from the
                        // profile step.
                        Toast.makeText(SpecialtyFieldActivity.this,
                                getResources().getString(R.string.something_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
