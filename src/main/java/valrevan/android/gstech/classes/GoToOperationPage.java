/*
 * Restores the session from the local database and logs in again before reopening the main page.
 * The stored user name, password and token key are read first, and the database is closed whether
 * or not reading succeeds. The log-in call then runs asynchronously behind a progress dialog that
 * cannot be cancelled. Its answer picks the next screen, and either way the calling activity is
 * finished; a network failure instead leaves it open with a toast.
 */
package valrevan.android.gstech.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.activities.LoginActivity;
import valrevan.android.gstech.activities.TechnicianMainActivity;
import valrevan.android.gstech.database.SQLController;
import valrevan.android.gstech.interfaces.TechnicianLogin;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Goes back to the main operation page (TechnicianMainActivity). It logs in again with the stored
 * user, as the entry screen does, so the page gets fresh figures, then finishes the calling
 * screen. When the log-in is refused, LoginActivity opens with the stored credentials.
 */
public class GoToOperationPage {

    public GoToOperationPage(final Activity activity) {
        // These stay empty when a table does not hold exactly one row or reading fails, and the
        // log-in is then sent with empty values.
        String username = "";
        String password = "";
        String tokenKey = "";
        SQLController sqlController = new SQLController(activity);
        sqlController.open();
        try {
            Cursor c = sqlController.readUserEntry();
            // A row is used only when the table holds exactly one; zero or several rows leave the
            // defaults.
            if (c.getCount() == 1) {
                username = c.getString(c.getColumnIndex("UserName"));
                password = c.getString(c.getColumnIndex("Password"));
            }
            Cursor t = sqlController.readTokenKey();
            if (t.getCount() == 1) {
                tokenKey = t.getString(t.getColumnIndex("TokenKey"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }

        final Dialog progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user cannot dismiss the dialog, so it stays until one of the callbacks dismisses it.
        progressDialog.setCancelable(false);
        new ShowImmersiveDialog(progressDialog, activity);
        progressDialog.show();

        // Final copies are needed because the anonymous callback can capture only effectively
        // final locals, and username and password are reassigned above.
        final String user = username;
        final String pass = password;
        TechnicianLogin technicianLogin = RetrofitClientInstance.getRetrofitInstance().create(TechnicianLogin.class);
        Call<List<Technician>> call = technicianLogin.sendParameters(user, pass, tokenKey, "API_USERNAME_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "MainConStr");
        call.enqueue(new Callback<List<Technician>>() {
            @Override
            public void onResponse(@NonNull Call<List<Technician>> call, @NonNull Response<List<Technician>> response) {
                progressDialog.dismiss();
                List<Technician> technicians = response.body();
                // Code 2 in the first item means the log-in was accepted. A null or empty body
                // falls to the else branch, just as a refusal does.
                if (technicians != null && technicians.size() > 0 && technicians.get(0).getReturnValue() == 2) {
                    Intent intent = new Intent(activity, TechnicianMainActivity.class);
                    // The user name is passed on with ASCII digits, whatever digits it was stored
                    // with.
                    intent.putExtra("UserName", FormatHelper.toEnglishNumber(user));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("technician", technicians.get(0));
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    // LoginActivity is handed the stored credentials under lowercase keys.
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("username", user);
                    intent.putExtra("password", pass);
                    activity.startActivity(intent);
                }
                // Runs after either branch, so the calling screen is replaced whether the log-in
                // was accepted or refused.
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            @Override
            public void onFailure(@NonNull Call<List<Technician>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
