/*
 * Lists a technician's repair tariffs for one service and lets one row at a time switch into an
 * edit mode where a new price can be typed and sent to the server. onBindViewHolder reads the
 * per-position edit flags in state to draw each row as read-only or editable. It also wires the
 * edit, save, cancel, Enter key and focus listeners that flip those flags and the row's widgets. A
 * save or Enter first checks isInternetOn and the typed amount, then calls setTariffDetail, which
 * posts the price with Retrofit under a progress dialog and, on success, restarts the activity
 * from mIntent to reload the list. The Context must be an Activity, since it is cast to one for
 * messages, dialogs and the restart.
 */
package valrevan.android.gstech.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pd.chocobar.ChocoBar;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.classes.Tariffs;
import valrevan.android.gstech.interfaces.TechnicianTariff;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Keeps the caller's list reference and reads it by adapter position; nothing here writes an
 * edited price back into it, so every model price is the one last loaded.
 */
public class TechnicianTariffDetailAdapter extends RecyclerView.Adapter<TechnicianTariffDetailAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Intent that the screen was started with; its ServiceId extra goes into each save request,
     * and it is started again after a successful save.
     */
    private Intent mIntent;

    /**
     * Fetched again on every bind; the listeners use it to show and hide the soft keyboard for the
     * price field.
     */
    private InputMethodManager imm;
    /**
     * Edit flags keyed by adapter position: true means that row is in edit mode. Missing keys read
     * as false, so every row starts read-only, and because the flags live in the adapter they
     * survive view recycling and decide the mode on each rebind.
     */
    private SparseBooleanArray state = new SparseBooleanArray();

    private List<Tariffs> tariffs;
    /**
     * Reentrancy guard for the price TextWatcher, set just before it rewrites the field so the
     * nested onTextChanged that its own setText triggers returns at once. It is one field shared
     * by all rows.
     */
    private boolean et_change=false;


    public TechnicianTariffDetailAdapter(List<Tariffs> tariffs, Context mContext,Intent mIntent) {
        this.tariffs = tariffs;
        this.mContext=mContext;
        this.mIntent=mIntent;
    }

    /**
     * Caches one row's views; the price field's font is set once here, when the holder is created,
     * not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl;

        private TextView tvTariffTitle;
        private EditText inputTariffPrice;
        private TextView tvTariffDesc;

        private LinearLayout llEdit,llSave;
        private ImageView imgCancel;

        private MyViewHolder(View view) {
            super(view);

            rl = view.findViewById(R.id.rl);

            tvTariffTitle = view.findViewById(R.id.tv_tariff_title);
            inputTariffPrice = view.findViewById(R.id.input_tariff_price);
            inputTariffPrice.setTypeface(ResourcesCompat.getFont(mContext, R.font.iran_yekan_mobile_regular));
            tvTariffDesc = view.findViewById(R.id.tv_tariff_desc);

            llEdit = view.findViewById(R.id.ll_edit);
            llSave = view.findViewById(R.id.ll_save);

            imgCancel = view.findViewById(R.id.img_cancel);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tariffs_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Tariffs tariff = tariffs.get(position);

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Every bind starts the field disabled, because a recycled holder may still be enabled
        // from an edit row; only the edit-mode branch below enables it again.
        holder.inputTariffPrice.setEnabled(false);


        // extra bottom padding on the last row of a longer list
        if (tariffs.size() > 2) {
            if (tariffs.size() - 1 == position) {
                SharedPreferences dimenPref = mContext.getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE);
                float pixelHeight = dimenPref.getFloat("heightPixel", 0);

                // Worked example: a stored heightPixel of 2.0 gives 2.0 × 390 = 780 px of bottom
                // padding; with no stored value the default 0 gives no padding.
                int height= (int) (pixelHeight * 390.0f);

                holder.rl.setPadding(0,0,0,height);
            }
            else {
                holder.rl.setPadding(0,10,0,10);
            }
        }
        else {
            holder.rl.setPadding(0,10,0,10);
        }

        holder.tvTariffTitle.setText(FormatHelper.toPersianNumber(tariff.getRepairTitle()));

        // A null description is shown as empty text so a recycled row does not keep the previous
        // row's description.
        if (tariff.getDescription() !=null) {

            holder.tvTariffDesc.setText(FormatHelper.toPersianNumber(tariff.getDescription()));

        }
        else {
            holder.tvTariffDesc.setText("");
        }
        // Reformats the price with separators while the user types. A new watcher is made on each
        // bind and attached only while the field has focus, through the focus listener below.
        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // skip the change caused by our own reformatting below
                if(et_change){
                    et_change=false;
                    return;
                }


                // Set before setText: that call fires onTextChanged again synchronously, and the
                // nested call clears the flag and returns instead of reformatting in a loop.
                et_change=true;
                // Strips both the ASCII comma and the Arabic thousands separator so only digits
                // reach Long.parseLong; the result is shown again through formatAmount and
                // toPersianNumber.
                String newText = s.toString().trim().replace(",","").replace("٬","");

                if(!newText.equals("")) {

                    holder.inputTariffPrice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(newText))));

                    // setText moves the cursor, so it is put back at the end and the next typed
                    // digit is appended.
                    holder.inputTariffPrice.setSelection(Objects.requireNonNull(holder.inputTariffPrice.getText()).toString().length());
                }
                else {
                    // An emptied field stays empty; this setText also fires the nested callback,
                    // which only resets et_change.
                    holder.inputTariffPrice.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };



        // Attaching on focus and detaching on blur keeps the watcher out of programmatic setText
        // calls made while the field is unfocused.
        holder.inputTariffPrice.setOnFocusChangeListener((v, hasFocus) -> {

            if(hasFocus) {
                holder.inputTariffPrice.addTextChangedListener(textWatcher);
            }
            else
            {
                holder.inputTariffPrice.removeTextChangedListener(textWatcher);
            }

        });
        // Read-only rows show the stored model price; state.get returns false for any position
        // never put into edit mode.
        if (!state.get(position)) {
            holder.inputTariffPrice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(tariff.getPrice())));
            holder.imgCancel.setVisibility(View.GONE);
            holder.llSave.setVisibility(View.GONE);
            holder.llEdit.setVisibility(View.VISIBLE);
            holder.inputTariffPrice.setTextColor(mContext.getResources().getColor(R.color.colorText));
            holder.inputTariffPrice.setBackgroundResource(R.color.colorWhite);

        }
        else {

            // A row still flagged for editing is redrawn editable but empty, so a rebind during
            // editing shows the hint, not any amount typed before.
            holder.inputTariffPrice.setEnabled(true);

            holder.inputTariffPrice.setText("");
            holder.inputTariffPrice.setHint("۰");

            // Focus is cleared before the field is made focusable again, so a rebind does not
            // leave it focused; the user touches it to continue.
            holder.inputTariffPrice.clearFocus();
            holder.inputTariffPrice.setFocusable(true);
            holder.inputTariffPrice.setFocusableInTouchMode(true);

            holder.imgCancel.setVisibility(View.VISIBLE);
            holder.llEdit.setVisibility(View.GONE);
            holder.llSave.setVisibility(View.VISIBLE);
            holder.inputTariffPrice.setTextColor(mContext.getResources().getColor(R.color.app_color1));
            holder.inputTariffPrice.setBackgroundResource(R.color.app_color6);


        }

        holder.inputTariffPrice.setOnKeyListener((v, keyCode, event) -> {

            // Enter runs the same checks and request as the save button, but leaves the field
            // enabled. Only its key-down does; its key-up is just consumed.
            if(keyCode==KeyEvent.KEYCODE_ENTER){
                if (event.getAction() != KeyEvent.ACTION_DOWN) return true;

                if (isInternetOn(mContext)) {

                    // The text is stripped of separators and passed through toEnglishNumber before
                    // the empty check and parseLong. Example: 1,200 in Persian digits becomes
                    // "1200", parses to 1200 and passes the 500 minimum; 300 fails and gets the
                    // red amount message.
                    if (!FormatHelper.toEnglishNumber(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬","")).equals("")) {
                        if (Long.parseLong(FormatHelper.toEnglishNumber(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬",""))) >= 500) {

                            setTariffDetail(tariff.getId(), Long.parseLong(FormatHelper.toEnglishNumber(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬",""))));
                            // Clearing the flag makes later rebinds draw this row read-only; the
                            // request has already been started just above.
                            state.append(position, false);

                            imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                            holder.imgCancel.setVisibility(View.GONE);
                            holder.llSave.setVisibility(View.GONE);
                            holder.llEdit.setVisibility(View.VISIBLE);
                            holder.inputTariffPrice.setFocusable(false);
                            holder.inputTariffPrice.setFocusableInTouchMode(false);
                            holder.inputTariffPrice.setTextColor(mContext.getResources().getColor(R.color.colorText));
                            holder.inputTariffPrice.setBackgroundResource(R.color.colorWhite);


                        }
                        else {

                            // Amount below 500: the keyboard is hidden and a red message is shown,
                            // and the row stays in edit mode with its typed value.
                            imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                            ChocoBar.builder()
                                    .setActivity((Activity) mContext)
                                    .setActionText(" مبلغ وارد شده اشتباه است! ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }
                    else {

                        // Empty amount: same handling with a different message; nothing is sent.
                        imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                        ChocoBar.builder()
                                .setActivity((Activity)mContext)
                                .setActionText(" لطفا مبلغ تعرفه جدید را وارد کنید! ")
                                .setDuration(3000)
                                .red()
                                .show();

                    }

                }
                else {

                    // No connection: nothing is sent and the row stays editable.
                    imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                    ChocoBar.builder()
                            .setActivity((Activity)mContext)
                            .setActionText(mContext.getResources().getString(R.string.no_internet))
                            .setDuration(3000)
                            .red()
                            .show();
                }

                // Returning true consumes the Enter event so the EditText's own Enter handling
                // does not run.
                return true;

            }
            // Any other key falls through to the EditText's normal handling.
            return false;
        });

        holder.llEdit.setOnClickListener(v -> {


            // Clears the edit flag of any other row and rebinds it through notifyItemChanged,
            // which redraws it read-only with its stored price, so only one row stays editable.
            for (int i = 0; i <= tariffs.size(); i++) {
                if (state.get(i)) {
                    state.append(i, false);
                    notifyItemChanged(i);
                }
            }
                // The flag is set before the views change, so a later rebind, such as one from the
                // notify calls above, draws this row editable.
                state.put(position, true);

                // Touching the field while it lacks focus re-flags the row, reformats any text,
                // focuses the field and raises the keyboard. Returning false lets the EditText
                // still handle the touch itself.
                holder.inputTariffPrice.setOnTouchListener((v1, event) -> {

                    if (!holder.inputTariffPrice.hasFocus()) {

                        state.put(position, true);

                        if (!holder.inputTariffPrice.getText().toString().equals("")){
                            holder.inputTariffPrice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬","")))));
                        }

                        holder.inputTariffPrice.setFocusable(true);
                        holder.inputTariffPrice.setFocusableInTouchMode(true);
                        holder.inputTariffPrice.requestFocus();

                        imm.showSoftInput(holder.inputTariffPrice, 0);

                    }

                    return false;
                });

                holder.llEdit.setVisibility(View.GONE);
                holder.llSave.setVisibility(View.VISIBLE);

                holder.imgCancel.setVisibility(View.VISIBLE);

                // The field starts empty with a zero hint rather than showing the old price.
                holder.inputTariffPrice.setText("");
                holder.inputTariffPrice.setHint("۰");

                holder.inputTariffPrice.setFocusable(true);
                holder.inputTariffPrice.setFocusableInTouchMode(true);

                holder.inputTariffPrice.setEnabled(true);

                holder.inputTariffPrice.setTextColor(mContext.getResources().getColor(R.color.app_color1));
                holder.inputTariffPrice.setBackgroundResource(R.color.app_color6);

                // requestFocus fires the focus listener, which attaches the watcher, and
                // showSoftInput needs the field focused to open the keyboard.
                holder.inputTariffPrice.requestFocus();
                imm.showSoftInput(holder.inputTariffPrice, 0);
        });

        // Same validation as Enter: a connection is required and the amount must be present and at
        // least 500. On success the row, and its edit flag, go back to read-only before the server
        // answers.
        holder.llSave.setOnClickListener(v -> {

            if (isInternetOn(mContext)) {

                if (!FormatHelper.toEnglishNumber(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬","")).equals("")) {
                    if (Long.parseLong(FormatHelper.toEnglishNumber(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬",""))) >= 500) {

                        setTariffDetail(tariff.getId(), Long.parseLong(FormatHelper.toEnglishNumber(holder.inputTariffPrice.getText().toString().trim().replace(",","").replace("٬",""))));
                        state.append(position, false);

                        imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                        holder.llSave.setVisibility(View.GONE);
                        holder.llEdit.setVisibility(View.VISIBLE);

                        holder.imgCancel.setVisibility(View.GONE);

                        holder.inputTariffPrice.setFocusable(false);
                        holder.inputTariffPrice.setFocusableInTouchMode(false);

                        holder.inputTariffPrice.setEnabled(false);

                        holder.inputTariffPrice.setTextColor(mContext.getResources().getColor(R.color.colorText));
                        holder.inputTariffPrice.setBackgroundResource(R.color.colorWhite);


                    }
                    else {

                        imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                        ChocoBar.builder()
                                .setActivity((Activity) mContext)
                                .setActionText(" مبلغ وارد شده اشتباه است! ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }
                else
                {

                    imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                    ChocoBar.builder()
                            .setActivity((Activity) mContext)
                            .setActionText(" لطفا مبلغ تعرفه جدید را وارد کنید! ")
                            .setDuration(3000)
                            .red()
                            .show();

                }

            }
            else {

                imm.hideSoftInputFromWindow(holder.inputTariffPrice.getWindowToken(), 0);
                ChocoBar.builder()
                        .setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();

            }




        });

        // Discards the typed amount: the field goes back to the model's price, which no edit has
        // changed, and the row's edit flag is cleared so rebinds stay read-only.
        holder.imgCancel.setOnClickListener(v -> {

            holder.inputTariffPrice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(tariff.getPrice())));

            holder.llSave.setVisibility(View.GONE);
            holder.llEdit.setVisibility(View.VISIBLE);
            holder.imgCancel.setVisibility(View.GONE);

            holder.inputTariffPrice.setTextColor(mContext.getResources().getColor(R.color.colorText));
            holder.inputTariffPrice.setBackgroundResource(R.color.colorWhite);

            holder.inputTariffPrice.setEnabled(false);

            state.append(position,false);

        });

    }

    @Override
    public int getItemCount() {
        return tariffs.size();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no
     * network it returns false. Any exception from the system service is caught, printed and shown
     * as a red connection message, and the method then returns false.
     */
    private boolean isInternetOn(Context context) {

        boolean connected = false;

        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connec.getActiveNetworkInfo();

            connected = networkInfo != null && networkInfo.isConnected();
        }catch (Exception e){e.printStackTrace();

            ChocoBar.builder()
                    .setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }

        return connected;

    }

    /**
     * Sends one tariff price for the current technician and service and blocks the screen with a
     * progress dialog until a callback runs. The caller has already reset the row, so the outcome
     * shows only as a message or, on success, a reload.
     */
    private void setTariffDetail(int tariffId, long price) {


        final Dialog dialogProgress = new Dialog(mContext);
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProgress.setContentView(R.layout.dialog_progress);

        if (dialogProgress.getWindow() != null) {
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        // Whenever the dialog's system UI visibility changes, the activity's decor is put back
        // into sticky immersive mode with the navigation bar hidden.
        Objects.requireNonNull(dialogProgress.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> ((Activity)mContext).getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        new ShowImmersiveDialog(dialogProgress, (Activity) mContext);

            dialogProgress.show();


        TechnicianTariff tariffApi = RetrofitClientInstance.getRetrofitInstance().create(TechnicianTariff.class);

        SharedPreferences preferences =mContext.getSharedPreferences("user",Context.MODE_PRIVATE);

        // Technician id from the user preferences; 0 when none is stored.
        int technicianId=preferences.getInt("TechnicianId",0);

        // The service id comes from the Intent's ServiceId extra, and requireNonNull throws if the
        // Intent carries no extras at all. The other arguments are fixed values passed through as
        // they stand.
        Call<List<Tariffs>> call = tariffApi.sendParameters(technicianId, Objects.requireNonNull(mIntent.getExtras()).getInt("ServiceId"), tariffId,price,2, "YOUR_API_USERNAME","YOUR_API_PASSWORD","MainConStr");

        // On Android, Retrofit runs the call off the main thread and delivers these callbacks on
        // the main thread, so they may touch views and the activity.
        call.enqueue(new Callback<List<Tariffs>>() {
            @Override
            public void onResponse(@NonNull Call<List<Tariffs>> call, @NonNull Response<List<Tariffs>> response) {

                // Dismissed first, so the dialog closes whatever the response holds.
                dialogProgress.dismiss();

                // Retrofit gives a null body for an unsuccessful HTTP response, and that case is
                // reported as a connection error. A non-null body must hold at least one element,
                // because get(0) is read without a size check.
                if (response.body() != null) {

                    // Only the first element's return value is checked, and only 1 counts as
                    // success. Any other value is shown as an error number.
                    if (response.body().get(0).getReturnValue() == 1) {


                        ChocoBar.builder()
                                .setActivity((Activity) mContext)
                                .setActionText(" تعرفه جدید با موفقیت ثبت شد ")
                                .setDuration(3000)
                                .green()
                                .show();

                        Handler handler=new Handler();

                        // reload the screen shortly after the success message
                        handler.postDelayed(() -> {

                            // Starts a new instance with the same Intent, extras included, and
                            // finishes this one, using only an exit slide animation.
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).overridePendingTransition(0, R.anim.slide_out_right);
                            ((Activity)mContext).finish();

                        }, 700);

                    }
                    else {

                        // The server's return value is appended to the error text so the exact
                        // code is visible.
                        ChocoBar.builder()
                                .setActivity((Activity) mContext)
                                .setActionText(mContext.getResources().getString(R.string.error_number) + response.body().get(0).getReturnValue())
                                .setDuration(3000)
                                .red()
                                .show();

                    }

                }
                else {

                    ChocoBar.builder()
                            .setActivity((Activity) mContext)
                            .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();

                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Tariffs>> call, @NonNull Throwable t) {
                // On a network failure the dialog is closed, the trace printed and the connection
                // error shown. The row has already switched back to read-only.
                dialogProgress.dismiss();

                t.printStackTrace();

                ChocoBar.builder()
                        .setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                        .setDuration(3000)
                        .red()
                        .show();

            }
        });
    }


}
