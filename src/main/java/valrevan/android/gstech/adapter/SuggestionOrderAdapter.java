/*
 * Lists orders in a RecyclerView and, when a row or its detail link is tapped, fetches that
 * order's detail over Retrofit and opens OrderDetailActivity1 with it. onBindViewHolder fills each
 * row and records the tapped position in itemPosition. getTechnicianRequestDetail shows a progress
 * dialog and, for status 2 or 3, enqueues the detail call. generateDataList2 packs the order's
 * fields and the returned detail list into an Intent started for result with SUGGES_ORDER.
 * onActivityResult is not an Activity callback here, so it runs only when the host activity
 * forwards its result; it then marks the order at itemPosition as sent and redraws the list.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pd.chocobar.ChocoBar;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.activities.OrderDetailActivity1;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Order;
import valrevan.android.gstech.classes.OrderDetail;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianRequestsDetail;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * The Context given to the constructor must be an Activity, because the dialogs, the ChocoBar
 * messages and startActivityForResult all cast mContext to Activity.
 */
public class SuggestionOrderAdapter extends RecyclerView.Adapter<SuggestionOrderAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same Order
     * objects, and onActivityResult changes them in place.
     */
    private List<Order> orderList;
    private Intent mIntent;
    private Context mContext;
    /**
     * Overwritten on every tap, so only the most recently tapped row is updated when a result
     * comes back.
     */
    private int itemPosition;
    /**
     * Request code for the detail activity; onActivityResult acts only on this code.
     */
    private static final int SUGGES_ORDER = 3;

    /**
     * Caches the views of one suggestion_order_list_row, so binding does not call findViewById
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle, tvstatustitle, tvprice, tvrequestno, tvdatetime, tvparish,tvshowdetail;
        private RelativeLayout rl;
        private LinearLayout llMain;
        private TextView consumerNameFamily;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);
            tvstatustitle = view.findViewById(R.id.tv_status_title);
            tvprice = view.findViewById(R.id.tv_price);
            tvrequestno = view.findViewById(R.id.tv_request_no);
            tvdatetime = view.findViewById(R.id.tv_date_time);
            tvparish = view.findViewById(R.id.tv_parish_name);
            tvshowdetail =view.findViewById(R.id.tv_show_detail);
            rl = view.findViewById(R.id.rl);
            llMain =view.findViewById(R.id.ll_main);
            consumerNameFamily = view.findViewById(R.id.consumer_name_family);

        }
    }

    public SuggestionOrderAdapter(List<Order> oList, Context context, Intent intent) {
        this.orderList = oList;
        this.mContext = context;
        this.mIntent = intent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestion_order_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Captured as final so both click lambdas below use this row's Order when they fire later.
        final Order order = orderList.get(position);
        holder.tvtitle.setText(order.getTitle());
        holder.tvstatustitle.setText(order.getStatusTitle().trim());

        holder.consumerNameFamily.setText(order.getConsumerFullName());
        holder.tvparish.setText(FormatHelper.toPersianNumber(order.getParishName()));
        holder.tvrequestno.setText("شماره سفارش :  " + FormatHelper.toPersianNumber(order.getRequestNo()));
        holder.tvdatetime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));

        // Price types below 3 show the amount, 3 and 4 show fixed labels, and anything above 4
        // clears the text so a recycled row keeps no old price. For example, priceType 1 with
        // price 150000 passes through formatAmount, and then the amount with its unit suffix
        // passes through toPersianNumber.
        if (order.getPriceType() < 3) {
            holder.tvprice.setText("هزینه :  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()) + "  تومان"));
        } else if (order.getPriceType() == 3) {
            holder.tvprice.setText("مناقصه");
        } else if (order.getPriceType() == 4) {
            holder.tvprice.setText("توافقی");
        } else {
            holder.tvprice.setText("");
        }

        // Extra bottom padding on the last row of a longer list
        if (orderList.size() > 2) {
            if (orderList.size() - 1 == position) {
                SharedPreferences sharedPref = mContext.getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE);
                // Defaults to 0F, so the padding is 0 until some other code stores heightPixel in
                // DimensionPrefs.
                float sizeInPixelf = sharedPref.getFloat("heightPixel", 0F);
                float paddingPixel = 230 * sizeInPixelf;
                // The int cast truncates, so a factor of 1.337 gives 307.51, which becomes 307 px.
                holder.rl.setPadding(0, 0, 0, (int) paddingPixel);
            } else {
                // Resetting is required because a recycled holder may still carry the last-row
                // padding from an earlier bind.
                holder.rl.setPadding(0, 0, 0, 0);
            }
        } else {
            holder.rl.setPadding(0, 0, 0, 0);
        }

        // The detail link and the whole row both run the same handler with the same arguments.
        // position is the value captured at bind time, not a fresh adapter position.
        holder.tvshowdetail.setOnClickListener(v -> {
            this.itemPosition = position;
            if (isInternetOn(mContext)) {
                // isSugges is true unless the raw status title exactly equals the sent_request
                // string. After onActivityResult writes that string into the order, later taps
                // pass false.
                getTechnicianRequestDetail(order.getRequestId(),
                        order.getRequestNo(),
                        order.getStatusId(),
                        order.getStatusTitle()
                        ,order.getTitle()
                        ,order.getParishName()
                        ,order.getDateAndTime()
                        ,order.getPriceType()
                        ,order.getPrice()
                        ,order.getShowPhoneNo()
                        ,order.getAvatarLogo()
                        ,(!order.getStatusTitle().equals(mContext.getResources().getString(R.string.sent_request)))
                        ,order.getTechnicianComment()
                        ,order.getFranchiseeAmount()
                        ,order.getFranchiseePercent()
                      );
            } else {
                // Offline taps show the no_internet message and never open the dialog or send a
                // request.
                ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
            }
        });

        holder.llMain.setOnClickListener(v -> {
            this.itemPosition = position;
            if (isInternetOn(mContext)) {
                getTechnicianRequestDetail(order.getRequestId(),
                        order.getRequestNo(),
                        order.getStatusId(),
                        order.getStatusTitle()
                        ,order.getTitle()
                        ,order.getParishName()
                        ,order.getDateAndTime()
                        ,order.getPriceType()
                        ,order.getPrice()
                        ,order.getShowPhoneNo()
                        ,order.getAvatarLogo()
                        ,(!order.getStatusTitle().equals(mContext.getResources().getString(R.string.sent_request)))
                        ,order.getTechnicianComment()
                        ,order.getFranchiseeAmount()
                        ,order.getFranchiseePercent()
                );
            } else {
                ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Shows a blocking progress dialog and fetches the request detail. Only status 2 or 3 enqueues
     * the call, and its callbacks dismiss the dialog. Any other status only dismisses it.
     */
    private void getTechnicianRequestDetail(long requestId,String requestNo
        ,int statusId
        ,String statusTitle
        ,String orderTitle
        ,String parishName
        ,String DateAndTime
        ,int priceType
        ,long price
        ,boolean showPhoneNo
        ,String AvatarLogo
        ,boolean isSugges
        ,String technicianComment
        ,int franchiseeAmount
        ,int franchiseePercent
        ) {
        final Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        // While the dialog is up, any system UI visibility change puts the host window back into
        // sticky immersive mode with the navigation bar hidden.
        progressDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(v -> ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        new ShowImmersiveDialog(progressDialog, (Activity) mContext);
        progressDialog.show();

        // The Call object is built for every status, but Retrofit sends nothing until enqueue,
        // which only the case 2 or 3 branch calls.
        Call<List<OrderDetail>> call = RetrofitClientInstance.getRetrofitInstance().create(TechnicianRequestsDetail.class)
                .sendParameters(requestId, "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "MainConStr");

        switch (statusId) {
            case 2: case 3:
                call.enqueue(new Callback<List<OrderDetail>>() {
                    @Override
                    public void onResponse(Call<List<OrderDetail>> call, Response<List<OrderDetail>> response) {
                        // Retrofit on Android delivers these callbacks on the main thread, so
                        // dismissing the dialog and showing ChocoBar here touch the UI safely. The
                        // dialog is dismissed before the body is checked, so it closes on every
                        // response.
                        progressDialog.dismiss();
                        // Retrofit leaves body() null for non-2xx responses or an empty body, and
                        // that case shows the connection error.
                        if (response.body() != null) {
                            generateDataList2(response.body(), requestId, requestNo, statusId, statusTitle
                                    ,orderTitle
                                    ,parishName
                                    ,DateAndTime
                                    ,priceType
                                    ,price
                                    ,showPhoneNo
                                    ,AvatarLogo
                                    ,isSugges
                                    ,technicianComment
                                    ,franchiseeAmount
                                    ,franchiseePercent
                                    );
                        } else {
                            ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<OrderDetail>> call, Throwable t) {
                        progressDialog.dismiss();
                        // On a network failure the dialog closes, the trace is logged and the
                        // connection error is shown.
                        t.printStackTrace();
                        ChocoBar.builder().setActivity((Activity) mContext).setActionText(mContext.getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                    }
                });
                break;
            default:
                progressDialog.dismiss();
                break;
        }
    }
    /**
     * Opens OrderDetailActivity1 for result with SUGGES_ORDER, so its result can return through
     * onActivityResult. An empty detail list shows a not-found message and starts nothing.
     */
    private void generateDataList2(List<OrderDetail> orderDetailList, long requestId, String requestNo
            , int statusId
            , String statusTitle
            ,String orderTitle
            ,String parishName
            ,String DateAndTime
            ,int priceType
            ,long price
            ,boolean showPhoneNo
            ,String AvatarLogo
            ,boolean isSugges
            ,String technicianComment
            ,int franchiseeAmount
            ,int franchiseePercent
            ) {
        if (orderDetailList.size() > 0) {
            Intent intent = new Intent(mContext, OrderDetailActivity1.class);
            // UserId and TechnicianId both come from the TechnicianId key in the "user"
            // preferences, which reads as 0 when that key was never saved.
            intent.putExtra("UserId", Objects.requireNonNull(mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0)));
            intent.putExtra("TechnicianId", Objects.requireNonNull(mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0)));
            intent.putExtra("RequestId", requestId);
            intent.putExtra("RequestNo", requestNo);
            intent.putExtra("StatusId", statusId);
            intent.putExtra("StatusTitle", statusTitle);

            intent.putExtra("Title", orderTitle);
            intent.putExtra("ParishName", parishName);
            intent.putExtra("DateAndTime", DateAndTime);
            intent.putExtra("PriceType", priceType);
            intent.putExtra("Price", price);
            intent.putExtra("ShowPhoneNo", showPhoneNo);
            intent.putExtra("AvatarLogo", AvatarLogo);
            intent.putExtra("IsSugges",isSugges);
            intent.putExtra("FranchiseeAmount",franchiseeAmount);
            intent.putExtra("FranchiseePercent",franchiseePercent);
            intent.putExtra("TechnicianComment",technicianComment);
            Bundle bundle = new Bundle();
            // The cast succeeds only if the runtime list object from the response implements
            // Serializable.
            bundle.putSerializable("orderDetailList", (Serializable) orderDetailList);
            intent.putExtras(bundle);
            ((Activity) mContext).startActivityForResult(intent, SUGGES_ORDER);
        } else {
            ChocoBar.builder().setActivity((Activity) mContext).setActionText(" جزئیات سفارش یافت نشد ").setDuration(3000).red().show();
        }
    }

    /**
     * Changes data only for SUGGES_ORDER with RESULT_OK and a non-null Intent. In that case the
     * order at itemPosition gets status 3 and the sent_request title, and every visible row is
     * rebound.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUGGES_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    orderList.get(itemPosition).setStatusId(3);
                    orderList.get(itemPosition).setStatusTitle(mContext.getResources().getString(R.string.sent_request));
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null with no network, which gives false. Any exception is
     * logged, shows the connection error and also returns false.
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
}
