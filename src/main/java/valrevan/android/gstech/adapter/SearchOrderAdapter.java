/*
 * Shows orders as RecyclerView rows and, when a row is tapped, loads that order's detail list from
 * a web service before opening a detail screen. onBindViewHolder fills each row and picks its
 * price text and background from the status id. The tap handler saves the row position in
 * itemPosition, checks the network and calls getTechnicianRequestDetail, which picks one of three
 * generateDataList methods by status. Each of those methods packs the fields into an Intent and
 * starts a screen for a result. When the host passes that result to onActivityResult, the order at
 * itemPosition changes in place and all rows rebind.
 */
package valrevan.android.gstech.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import valrevan.android.gstech.activities.OrderDetailActivity2;
import valrevan.android.gstech.activities.OrderDetailActivity3;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Order;
import valrevan.android.gstech.classes.OrderDetail;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianRequestsDetail;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

public class SearchOrderAdapter extends RecyclerView.Adapter<SearchOrderAdapter.MyViewHolder> {

    /**
     * Request codes given to startActivityForResult: 3 for statuses 2 and 3, 4 for statuses 4, 5,
     * 7, 8 and 9, and 61 for status 6. onActivityResult does not read its requestCode, so these
     * codes only tell the host's own handling which screen returned.
     */
    private static final int SUGGES_ORDER = 3;
    private static final int ALLOCATED_ORDER = 4;
    private static final int ORDER_COMPLETED = 61;
    /**
     * Held by reference, not copied: onActivityResult writes status, title and rating fields
     * straight into these Order objects, so the caller's list sees the same changes.
     */
    private List<Order> orderList;
    private Intent mIntent;
    private Context mContext;
    /**
     * Position of the row most recently tapped. It is set in the click handler before the detail
     * request is sent, and onActivityResult later uses it to choose which order to update. A
     * second tap before the result comes back moves it to the newer row.
     */
    private int itemPosition;
    private int tabPosition;

    /**
     * mContext is cast to Activity for the snackbars, the immersive dialog and
     * startActivityForResult, so it must be an Activity or those paths throw ClassCastException.
     */
    public SearchOrderAdapter(List<Order> orderList, Context mContext, Intent mIntent,
                              int tabPosition) {
        this.orderList = orderList;
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.tabPosition = tabPosition;
    }

    /**
     * Looks up each row's views once when the holder is created, so rebinding a recycled row does
     * not search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle, tvstatustitle, tvprice, tvrequestno, tvparishname, tvdatetime, tvshowdetail, consumerNameFamily;
        private RelativeLayout rl;
        private LinearLayout llMain;

        private MyViewHolder(View view) {
            super(view);

            tvtitle = view.findViewById(R.id.tv_title);
            tvstatustitle = view.findViewById(R.id.tv_status_title);
            tvprice = view.findViewById(R.id.tv_price);
            tvrequestno = view.findViewById(R.id.tv_request_no);
            tvparishname = view.findViewById(R.id.tv_parish_name);
            tvdatetime = view.findViewById(R.id.tv_date_time);
            tvshowdetail = view.findViewById(R.id.tv_show_detail);
            rl = view.findViewById(R.id.rl);
            llMain = view.findViewById(R.id.ll_main);
            consumerNameFamily = view.findViewById(R.id.consumer_name_family);
        }
    }

    @Override
    public SearchOrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_order_list_row, parent, false);
        return new SearchOrderAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Order order;

        // The order is read by position at bind time. The click listener below captures this same
        // object and position, so a tap always acts on the order that was bound to the row.
        order = orderList.get(position);

        // getTitle and getStatusTitle must not return null, or trim throws. The consumer name is
        // set without trimming, so a null there just gives an empty TextView.
        holder.tvtitle.setText(order.getTitle().trim());
        holder.tvstatustitle.setText(order.getStatusTitle().trim());
        holder.consumerNameFamily.setText(order.getConsumerFullName());

        // Decides what the price line shows for each status. Statuses 5 and 6 always show the
        // amount. Statuses 3, 4 and 9 show it according to price type. Statuses 7 and 8 clear it.
        // Any other status id leaves it empty, so a recycled row keeps no earlier price.
        holder.tvprice.setText("");
        switch (order.getStatusId()) {
            // Case 5 has no break, so it falls through into case 6 and uses the same text. The
            // amount and the unit suffix are joined first, and toPersianNumber then runs on that
            // whole string.
            case 5:
                //کارشناسی فنی
            case 6://کارشناسی فنی انجام شده
                holder.tvprice.setText("هزینه :  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()) + "  تومان"));
                break;
            case 3:
                //پیشنهاد خدمت
            case 4: //تخصیص یافته
            case 9: //تخصیص یافته
                // Price types 1 to 3 give the same formatted amount text. Type 4 gives the
                // "توافقی" label instead. Any other type leaves the text empty.
                if (order.getPriceType() == 1 || order.getPriceType() == 2) {//فیکس، پله ای
                    holder.tvprice.setText("هزینه :  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()) + "  تومان"));
                }
                if (order.getPriceType() == 3) {//مرحله ای
                    holder.tvprice.setText("هزینه :  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()) + "  تومان"));
                }
                if (order.getPriceType() == 4) {//توافقی
                    holder.tvprice.setText("توافقی");
                }
                break;
            case 7:
            case 8:
                holder.tvprice.setText("");
                break;

        }

        // The request number is converted on its own and then put into the fixed label through %s.
        // The label therefore stays as written and only the number's digits change.
        holder.tvrequestno.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
        holder.tvparishname.setText(FormatHelper.toPersianNumber(order.getParishName()));
        holder.tvdatetime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
        // Only the last row gets extra bottom padding, and only when the list has at least three
        // rows. The padding is 230 times the "heightPixel" float stored in "DimensionPrefs". For
        // example, a stored value of 1.5 gives 345 px, and a missing value gives 0. The else
        // branch resets the padding, because a recycled holder may still carry the last row's
        // padding.
        if ( (orderList.size() > 2) && (orderList.size() - 1) == position) {
            holder.rl.setPadding(0, 0, 0, (int) (230 * mContext.getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE)
                    .getFloat("heightPixel", 0)));
        } else
            holder.rl.setPadding(0, 0, 0, 0);

        // The title colour is set again on every bind, so a recycled row always ends up with the
        // same colour.
        holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.app_color7));

        // Background follows the same status groups as the detail routing below. Statuses outside
        // 4 to 9 get the row layout's own background.
        switch (order.getStatusId()) {
            case 4: //تخصیص یافته
            case 5: //کارشناسی فنی
            case 9: //تخصیص یافته امداد
                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.order_detail_shape2));
                break;
            case 6://کارشناسی فنی انجام شده
                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.order_detail_shape3));
                break;
            case 7:
            case 8: //سفارش تکمیل شد
                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.order_detail_shape4));
                break;
            default:
                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.account_shape));
                break;
        }

        // A new listener replaces the old one on each bind, so a recycled row never keeps a
        // handler bound to an earlier order.
        holder.llMain.setOnClickListener(v -> {

            // This must happen before the request is sent. onActivityResult depends on it to find
            // the order the detail screen was opened for.
            itemPosition = position;

            // When isInternetOn returns false, the tap only shows a red no-internet bar and sends
            // no request.
            if (isInternetOn(mContext)) {
                // The arguments are positional and must follow the parameter order of
                // getTechnicianRequestDetail exactly. Several neighbouring ones share a type
                // (long, String, double), so a swap would still compile. The isSuggesOrder
                // argument is true whenever the status title differs from the sent_request string
                // resource.
                getTechnicianRequestDetail(
                        order.getRequestId(),
                        order.getRequestNo(),
                        order.getStatusId(),
                        order.getStatusTitle(),
                        order.getTitle(),
                        order.getParishName(),
                        order.getDateAndTime(),
                        order.getPriceType(),
                        order.getPrice(),
                        order.getDiscountType(),
                        order.getDiscountPrice(),
                        order.getDiscountLimit(),
                        order.getShowPhoneNo(),
                        order.getAvatarLogo(),
                        !order.getStatusTitle().equals(mContext.getResources().getString(R.string.sent_request)),
                        order.getTechnicianComment(),
                        order.getPersonalAddress(),
                        order.getLatitude(),
                        order.getLongitude(),
                        order.getPreFactorPrice(),
                        order.getIsHc(),
                        order.getScore(),
                        order.getHcComment(),
                        order.getTechnicianFName());

            } else
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();

        });
    }


    /**
     * Shows a blocking progress dialog, then fetches order details and routes by status. Statuses
     * 2 and 3 go to OrderDetailActivity2. Statuses 4, 5, 7, 8 and 9 go to OrderDetailActivity3 via
     * list 4. Status 6 goes to OrderDetailActivity3 via list 6, with its own request code. Any
     * other status sends no request and only closes the dialog.
     */
    private void getTechnicianRequestDetail(long requestId, String requestNo, int statusId,
                                            String statusTitle, String title, String parish, String DateAndTime,
                                            int priceType, long price, int discountType, long discountPrice,
                                            long discountLimit, boolean showPhoneNo, String avatarLogo, boolean isSuggesOrder,
                                            String TechnicianComment, String personalAddress, double latitude,
                                            double longitude, float preFactorPrice, boolean isHc, int score, String hcComment,
                                            String technicianFName) {
        // The dialog is shown before the switch, so every path through it, including default, must
        // dismiss it.
        final Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        // If getWindow() returns null, only the transparent background is skipped. The immersive
        // listener below still calls getWindow() without a check.
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Because it cannot be cancelled, the dialog blocks further taps until a callback or the
        // default branch dismisses it.
        progressDialog.setCancelable(false);
        //This code makes dialog box immersive
        progressDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        new ShowImmersiveDialog(progressDialog, (Activity) mContext);
        // show() is called after all window setup, so the dialog appears already transparent and
        // immersive.
        progressDialog.show();

        // All three request branches make the same sendParameters call. They differ only in which
        // generateDataList method receives the body and which fields it passes on.
        switch (statusId) {
            //پیشنهاد خدمت
            case 2:
            case 3:
                // enqueue sends the request asynchronously, and on Android Retrofit runs the
                // callbacks on the main thread. That is why they can dismiss the dialog and start
                // activities directly.
                RetrofitClientInstance.getRetrofitInstance().create(TechnicianRequestsDetail.class)
                        .sendParameters(requestId,
                                "YOUR_API_USERNAME",
                                "YOUR_API_PASSWORD",
                                "MainConStr")
                        .enqueue(new Callback<List<OrderDetail>>() {
                            @Override
                            public void onResponse(Call<List<OrderDetail>> call, Response<List<OrderDetail>> response) {

                                // The dialog is dismissed first, so it closes whether the body is
                                // usable or not.
                                progressDialog.dismiss();
                                // Retrofit gives a null body for unsuccessful HTTP responses, so
                                // error status codes land in this branch and show the
                                // connection-error bar, not the detail screen.
                                if (response.body() != null) {
                                    // Only the fields OrderDetailActivity2 reads are passed on.
                                    // Discount, address, coordinates, pre-factor price and rating
                                    // fields are not sent for statuses 2 and 3.
                                    generateDataList3(response.body(), requestId, requestNo, statusId, statusTitle, title, parish, DateAndTime, priceType,
                                            price, showPhoneNo, avatarLogo, isSuggesOrder, TechnicianComment);
                                } else {
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<OrderDetail>> call, Throwable t) {
                                // A transport failure closes the dialog, logs the error and shows
                                // the connection-error bar.
                                progressDialog.dismiss();
                                t.printStackTrace();
                                ChocoBar.builder().setActivity((Activity) mContext)
                                        .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        });
                break;
            case 4: //تخصیص یافته
            case 5: //کارشناسی فنی
            case 7:
            case 8: //سفارش تکمیل شده
            case 9:
                RetrofitClientInstance.getRetrofitInstance().create(TechnicianRequestsDetail.class)
                        .sendParameters(requestId,
                                "YOUR_API_USERNAME",
                                "YOUR_API_PASSWORD",
                                "MainConStr")
                        .enqueue(new Callback<List<OrderDetail>>() {
                            @Override
                            public void onResponse(Call<List<OrderDetail>> call, Response<List<OrderDetail>> response) {

                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    // The technician's comment and first name are passed here,
                                    // while the later status-6 branch passes hcComment and no
                                    // first name.
                                    generateDataList4(response.body(), requestId, requestNo, statusId, statusTitle, title, parish, DateAndTime, priceType,
                                            price, discountType, discountPrice, discountLimit, showPhoneNo, avatarLogo,
                                            TechnicianComment, personalAddress, latitude, longitude, preFactorPrice, isHc, score,
                                            technicianFName);
                                } else {
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<OrderDetail>> call, Throwable t) {
                                // Same handling as the other failure callbacks: close the dialog,
                                // print the error and show the connection-error bar.
                                progressDialog.dismiss();
                                t.printStackTrace();
                                ChocoBar.builder().setActivity((Activity) mContext)
                                        .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        });
                break;
            case 6: //کارشناسی فنی انجام شده
                RetrofitClientInstance.getRetrofitInstance().create(TechnicianRequestsDetail.class)
                        .sendParameters(requestId,
                                "YOUR_API_USERNAME",
                                "YOUR_API_PASSWORD",
                                "MainConStr")
                        .enqueue(new Callback<List<OrderDetail>>() {
                            @Override
                            public void onResponse(Call<List<OrderDetail>> call, Response<List<OrderDetail>> response) {

                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    // hcComment takes the slot that the other branches fill with
                                    // the technician's comment. generateDataList6 then stores it
                                    // under the "HcComment" key.
                                    generateDataList6(response.body(), requestId, requestNo, statusId, statusTitle, title, parish, DateAndTime, priceType,
                                            price, discountType, discountPrice, discountLimit, showPhoneNo, avatarLogo,
                                            hcComment, personalAddress, latitude, longitude, preFactorPrice, isHc, score);
                                } else {
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<OrderDetail>> call, Throwable t) {
                                progressDialog.dismiss();
                                t.printStackTrace();
                                ChocoBar.builder().setActivity((Activity) mContext)
                                        .setActionText(mContext.getResources().getString(R.string.action_connection_error))
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        });
                break;
            default:
                // Statuses with no detail branch, such as 1, send no request, so the dialog must
                // be closed here or it would stay on screen for good.
                progressDialog.dismiss();
                break;
        }

    }

    /**
     * Opens OrderDetailActivity2 with request code SUGGES_ORDER. When the detail list is empty, it
     * shows a red bar with a fixed message and opens nothing.
     */
    private void generateDataList3(List<OrderDetail> orderDetailList, long requestId, String requestNo, int statusId,
                                   String statusTitle, String title, String parish, String DateAndTime, int priceType,
                                   long price, boolean showPhoneNo, String avatarLogo, boolean isSuggesOrder,
                                   String TechnicianComment) {

        // A non-null but empty body counts as "no details": the screen is never opened with an
        // empty list.
        if (orderDetailList.size() > 0) {
            Intent intent = new Intent(mContext, OrderDetailActivity2.class);
            // "UserId" and "TechnicianId" both hold the stored "TechnicianId" value from the
            // "user" preferences, which is 0 when nothing is stored.
            intent.putExtra("UserId", mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0));
            intent.putExtra("TechnicianId", mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0));
            intent.putExtra("RequestId", requestId);
            intent.putExtra("RequestNo", requestNo);
            intent.putExtra("StatusId", statusId);
            intent.putExtra("StatusTitle", statusTitle);
            intent.putExtra("Title", title);
            intent.putExtra("ParishName", parish);
            intent.putExtra("DateAndTime", DateAndTime);
            intent.putExtra("PriceType", priceType);
            intent.putExtra("Price", price);
            intent.putExtra("ShowPhoneNo", showPhoneNo);
            intent.putExtra("AvatarLogo", avatarLogo);
            // The key is "IsSugges", and the receiving activity must read it under exactly this
            // name.
            intent.putExtra("IsSugges", isSuggesOrder);
            intent.putExtra("TechnicianComment", TechnicianComment);
            Bundle bundle = new Bundle();
            // The cast works only if the list object really implements Serializable; otherwise it
            // throws ClassCastException at this point.
            bundle.putSerializable("orderDetailList", (Serializable) orderDetailList);
            intent.putExtras(bundle);

            ((Activity) mContext).startActivityForResult(intent, SUGGES_ORDER);

        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Opens OrderDetailActivity3 with request code ALLOCATED_ORDER for statuses 4, 5, 7, 8 and 9.
     * It carries the full set of price, discount, location and rating fields plus the technician
     * comment and first name.
     */
    private void generateDataList4(List<OrderDetail> orderDetailList, long requestId, String requestNo, int statusId,
                                   String statusTitle, String title, String parish, String DateAndTime, int priceType,
                                   long price, int discountType, long discountPrice, long discountLimit, boolean showPhoneNo, String avatarLogo,
                                   String TechnicianComment, String personalAddress, double latitude,
                                   double longitude, float preFactorPrice, boolean isHc, int score,
                                   String firstName) {
        if (orderDetailList.size() > 0) {
            Intent intent = new Intent(mContext, OrderDetailActivity3.class);
            intent.putExtra("UserId", mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0));
            intent.putExtra("TechnicianId", mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0));
            intent.putExtra("RequestId", requestId);
            intent.putExtra("RequestNo", requestNo);
            intent.putExtra("StatusId", statusId);
            intent.putExtra("StatusTitle", statusTitle);
            intent.putExtra("Title", title);
            intent.putExtra("ParishName", parish);
            intent.putExtra("DateAndTime", DateAndTime);
            intent.putExtra("PriceType", priceType);
            intent.putExtra("Price", price);
            intent.putExtra("DiscountType", discountType);
            intent.putExtra("DiscountPrice", discountPrice);
            intent.putExtra("DiscountLimit", discountLimit);
            intent.putExtra("ShowPhoneNo", showPhoneNo);
            intent.putExtra("AvatarLogo", avatarLogo);
            intent.putExtra("TechnicianComment", TechnicianComment);
            intent.putExtra("personalAddress", personalAddress);
            intent.putExtra("Latitude", latitude);
            intent.putExtra("Longitude", longitude);
            intent.putExtra("PreFactorPrice", preFactorPrice);
            intent.putExtra("IsHc", isHc);
            intent.putExtra("Score", score);
            // The firstName parameter is sent under the "TechnicianFName" key.
            intent.putExtra("TechnicianFName", firstName);
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderDetailList", (Serializable) orderDetailList);
            intent.putExtras(bundle);

            ((Activity) mContext).startActivityForResult(intent, ALLOCATED_ORDER);
        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Also opens OrderDetailActivity3, but with request code ORDER_COMPLETED. It sends "HcComment"
     * where generateDataList4 sends "TechnicianComment", and it adds no "TechnicianFName" extra.
     */
    private void generateDataList6(List<OrderDetail> orderDetailList, long requestId, String requestNo, int statusId,
                                   String statusTitle, String title, String parish, String DateAndTime, int priceType,
                                   long price, int discountType, long discountPrice, long discountLimit, boolean showPhoneNo, String avatarLogo,
                                   String hcComment, String personalAddress, double latitude,
                                   double longitude, float preFactorPrice, boolean isHc, int score) {
        if (orderDetailList.size() > 0) {
            Intent intent = new Intent(mContext, OrderDetailActivity3.class);
            intent.putExtra("UserId", mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0));
            intent.putExtra("TechnicianId", mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("TechnicianId", 0));
            intent.putExtra("RequestId", requestId);
            intent.putExtra("RequestNo", requestNo);
            intent.putExtra("StatusId", statusId);
            intent.putExtra("StatusTitle", statusTitle);
            intent.putExtra("Title", title);
            intent.putExtra("ParishName", parish);
            intent.putExtra("DateAndTime", DateAndTime);
            intent.putExtra("PriceType", priceType);
            intent.putExtra("Price", price);
            intent.putExtra("DiscountType", discountType);
            intent.putExtra("DiscountPrice", discountPrice);
            intent.putExtra("DiscountLimit", discountLimit);
            intent.putExtra("ShowPhoneNo", showPhoneNo);
            intent.putExtra("AvatarLogo", avatarLogo);
            // The receiving screen gets the rating comment under "HcComment", so for status 6 it
            // finds no "TechnicianComment" extra.
            intent.putExtra("HcComment", hcComment);
            intent.putExtra("personalAddress", personalAddress);
            intent.putExtra("Latitude", latitude);
            intent.putExtra("Longitude", longitude);
            intent.putExtra("PreFactorPrice", preFactorPrice);
            intent.putExtra("IsHc", isHc);
            intent.putExtra("Score", score);

            Bundle bundle = new Bundle();
            bundle.putSerializable("orderDetailList", (Serializable) orderDetailList);
            intent.putExtras(bundle);

            ((Activity) mContext).startActivityForResult(intent, ORDER_COMPLETED);

        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * The row count always comes from the live list, so entries added to or removed from it show
     * up after the next notify call.
     */
    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * NetworkInfo means no active network and gives false, and any exception also leaves the
     * result false after showing an error bar.
     */
    private boolean isInternetOn(Context context) {
        boolean flag = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and the null test on
            // the next line covers that case.
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            flag = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return flag;
    }

    /**
     * Not an Activity override: it runs only when the host activity forwards its own result to
     * this method. The request and result codes are not read, so any result with a non-null Intent
     * updates the order at itemPosition.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The intent must carry "StatusTitle", or requireNonNull throws. The status id is
            // copied only when that title is non-empty. If "StatusId" is missing, getInt gives 0.
            if (!Objects.requireNonNull(data.getStringExtra("StatusTitle")).equals("")) {
                orderList.get(itemPosition).setStatusId(Objects.requireNonNull(data.getExtras()).getInt("StatusId"));
            }
            // The title is written even when it is empty, so a result with an empty title clears
            // the row's status text but keeps its old status id.
            orderList.get(itemPosition).setStatusTitle(data.getStringExtra("StatusTitle"));
            // The rating fields are updated only when "IsHc" is present. A missing "Score" in that
            // case reads as 0.
            if(data.hasExtra("IsHc")) {
                orderList.get(itemPosition).setIsHc(Objects.requireNonNull(data.getExtras()).getBoolean("IsHc"));
                orderList.get(itemPosition).setScore(data.getExtras().getInt("Score"));
                orderList.get(itemPosition).setHcComment(data.getStringExtra("HcComment"));
            }
            // Rebinding every row means the changed status picks the row's price text and
            // background again through the switches in onBindViewHolder.
            notifyDataSetChanged();
        }
    }

}
