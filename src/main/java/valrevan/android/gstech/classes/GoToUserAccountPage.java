/*
 * Fetches the current technician's profile and opens the account page with it. The technician id
 * comes from the "user" preferences and is sent with the profile request while a progress dialog
 * that cannot be cancelled is shown. Only a non-empty answer opens the next screen and finishes
 * the caller. An empty answer or a failed call leaves the caller open with a message.
 */
package valrevan.android.gstech.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pd.chocobar.ChocoBar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.activities.UserAccountActivity;
import valrevan.android.gstech.interfaces.GetTechnicianProfile;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Opens the user account page (UserAccountActivity). It fetches the profile of the technician
 * stored in the "user" preferences and hands it on, then finishes the calling screen.
 */
public class GoToUserAccountPage {

    public GoToUserAccountPage(final Activity activity) {
        // TechnicianId reads as 0 when it is not stored, and 0 is then sent as the id.
        final int technicianId = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0);

        final Dialog progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        new ShowImmersiveDialog(progressDialog, activity);
        progressDialog.show();

        GetTechnicianProfile getTechnicianProfile = RetrofitClientInstance.getRetrofitInstance().create(GetTechnicianProfile.class);
        Call<List<TechnicianInfo>> call = getTechnicianProfile.sendParameters(technicianId, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<TechnicianInfo>>() {
            @Override
            public void onResponse(@NonNull Call<List<TechnicianInfo>> call, @NonNull Response<List<TechnicianInfo>> response) {
                progressDialog.dismiss();
                // Only the first profile in the list is used, and the id is also passed on as a
                // separate extra.
                if (response.body() != null && response.body().size() > 0) {
                    Intent intent = new Intent(activity, UserAccountActivity.class);
                    intent.putExtra("TechnicianId", technicianId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("technicianInfo", response.body().get(0));
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    // The caller is finished only here, on success, so a failed fetch keeps the
                    // user on the current screen.
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else
                    ChocoBar.builder().setActivity(activity).setActionText(activity.getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<TechnicianInfo>> call, @NonNull Throwable t) {
                // On failure the dialog closes, the error is logged and a short toast appears,
                // while the caller stays open.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
