/*
 * Lists the technician's service areas, each with an on/off switch whose state changes only after
 * the server accepts the change. Tapping the row body or the switch leads to
 * setTechnicianPolygones. That method shows a progress dialog and sends the area id, the wanted
 * state 1 or 0, and the TechnicianId read from the adapter's Intent extras. When the server
 * returns 1, it updates the matching entries in the list and the switch. The Context must be an
 * Activity, since the dialogs and ChocoBar messages cast it.
 */
package valrevan.android.gstech.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.Polygones;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianPolygones;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class TechnicianPolygoneAdapter extends RecyclerView.Adapter<TechnicianPolygoneAdapter.MyViewHolder> {

    /**
     * Held by reference and changed in place when the server confirms a change, so rebinding a row
     * shows the confirmed state.
     */
    private List<Polygones> polygones;
    /**
     * Must carry extras with an int TechnicianId. Each request reads it, and Bundle.getInt returns
     * 0 if that key is missing.
     */
    private Intent mIntent;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LabeledSwitch lswActivate;
        private RelativeLayout rlBody;

        private MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            lswActivate = view.findViewById(R.id.lsw_activate);
            rlBody = view.findViewById(R.id.rl_body);
        }
    }

    public TechnicianPolygoneAdapter(List<Polygones> polygones, Context context, Intent intent) {
        this.polygones = polygones;
        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.technician_polygone_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Polygones polygone = polygones.get(position);
        // The area title is shown after a fixed prefix.
        holder.title.setText("محدوده "+polygone.getTitle());

        holder.lswActivate.setTypeface(ResourcesCompat.getFont(mContext, R.font.iran_yekan_mobile_regular));

        // Both states and the visibility are set explicitly because a recycled holder keeps the
        // previous row's switch state, and a switch hidden while offline shows again.
        holder.lswActivate.setVisibility(View.VISIBLE);
        if (polygone.isActive()) {
            holder.lswActivate.setOn(true);
        } else {
            holder.lswActivate.setOn(false);
        }
        // A body tap asks for the opposite of the switch's current state: an on switch sends 0 and
        // an off switch sends 1. Connectivity is checked only inside setTechnicianPolygones, so
        // offline the switch stays visible.
        holder.rlBody.setOnClickListener(v -> {
            if (holder.lswActivate.isOn()) {
                setTechnicianPolygones(holder.lswActivate, polygone.getId(), 0);
            } else {
                setTechnicianPolygones(holder.lswActivate, polygone.getId(), 1);
            }
        });
        // The tap's flip is undone at once, as the switch is set only after the server confirms.
        // When offline, this row's switch is hidden and no request is sent.
        holder.lswActivate.setOnToggledListener((toggleableView, isOn) -> {
            // isOn is the state after the user's flip. For example, an off switch tapped gives
            // isOn true, is set back to off, and requests 1. The switch turns on only when the
            // server returns 1.
            holder.lswActivate.setOn(!isOn);
            if (isInternetOn(mContext)) {
                if (isOn) {
                    setTechnicianPolygones(holder.lswActivate, polygone.getId(), 1);
                }
                if (!isOn) {
                    setTechnicianPolygones(holder.lswActivate, polygone.getId(), 0);
                }
            } else {
                holder.lswActivate.setVisibility(View.GONE);
                ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return polygones.size();
    }


    /**
     * Returns true only when an active network exists and is connected. A null NetworkInfo or any
     * exception gives false, and an exception also logs and shows the connection error.
     */
    private boolean isInternetOn(Context context) {
        boolean isInternetOn = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                isInternetOn = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return isInternetOn;
    }

    /**
     * lsw is the holder's switch captured when the request starts, and isActive is 1 to enable or
     * 0 to disable. The constant 2 and the fixed strings are sent unchanged with every request.
     */
    private void setTechnicianPolygones(final LabeledSwitch lsw, int polygoneId, final int isActive) {
        if (isInternetOn(mContext)) {
            final Dialog progressDialog = new Dialog(mContext);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(v -> ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            new ShowImmersiveDialog(progressDialog, (Activity) mContext);
            progressDialog.show();

            RetrofitClientInstance.getRetrofitInstance().create(TechnicianPolygones.class)
                    .sendParameters(Objects.requireNonNull(mIntent.getExtras()).getInt("TechnicianId"),
                            polygoneId,
                            isActive, 2,
                            "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr")
                    .enqueue(new Callback<List<Polygones>>() {
                        @Override
                        public void onResponse(Call<List<Polygones>> call, Response<List<Polygones>> response) {
                            progressDialog.dismiss();
                            if (response.body() != null) {
                                // Only a first element whose return value is 1 counts as success.
                                // Any other value closes the dialog and leaves the list, the
                                // switch and the message area unchanged.
                                if (response.body().get(0).getReturnValue() == 1) {
                                    // Every entry with the matching id is updated, so duplicate
                                    // ids all get the new state.
                                    for (Polygones polygone : polygones)
                                        if (polygone.getId() == polygoneId) polygone.setActive(isActive == 1);
                                    if (isActive == 1) {
                                        // The switch is set from the requested state, not from the
                                        // server list. Activation shows a green message and
                                        // deactivation a red one.
                                        lsw.setOn(true);
                                        ChocoBar.builder().setActivity((Activity) mContext).setActionText("محدوده مورد نظر فعال شد.").setDuration(3000).green().show();
                                    } else {
                                        lsw.setOn(false);
                                        ChocoBar.builder().setActivity((Activity) mContext).setActionText("محدوده مورد نظر غیرفعال شد.").setDuration(3000).red().show();
                                    }
                                }
                            } else {
                                // A null body, as Retrofit gives for non-2xx responses, shows the
                                // connection error and leaves the switch unchanged.
                                ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                            }
                        }
                        @Override
                        public void onFailure(Call<List<Polygones>> call, Throwable t) {
                            // A failed call closes the dialog, logs the trace and shows the
                            // connection error, and the switch is left as it was.
                            progressDialog.dismiss();
                            t.printStackTrace();
                            ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }
                    });
        } else {
            // Offline, no dialog is shown and no request is built; only the no_internet message
            // appears.
            ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        }
    }
}
