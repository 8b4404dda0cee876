/*
 * Shows a list of account transactions, one TransactionHistory per row. Each bind picks the row's
 * background, price color and an increase or decrease icon from the transaction type, then fills
 * in the unsigned amount, date, description, request number and remaining balance, with numbers in
 * Persian digits.
 */
package valrevan.android.gstech.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.TransactionHistory;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.MyViewHolder> {

    private List<TransactionHistory> transactionHistoryList;

    private Context mContext;
    private Intent mIntent;


    public TransactionHistoryAdapter(List<TransactionHistory> transactionHistoryList, Context mContext, Intent mIntent) {
        this.transactionHistoryList = transactionHistoryList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    /**
     * Caches the row's views, including both direction icons; binding toggles which one is
     * visible.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl;

        private RelativeLayout rlBody;
        private ImageView imgIncrease,imgDecrease;
        private TextView tvprice;
        private TextView tvdatetime;
        private TextView tvTransactionDesc;
        private TextView tvOrderNo;
        private TextView tvRamainAmount;


        private MyViewHolder(View view) {
            super(view);

            rl = view.findViewById(R.id.rl);

            rlBody = view.findViewById(R.id.rl_body);

            imgIncrease=view.findViewById(R.id.img_increase);
            imgDecrease=view.findViewById(R.id.img_decrease);

            tvprice = view.findViewById(R.id.tv_price);
            tvdatetime = view.findViewById(R.id.tv_date_time);
            tvTransactionDesc = view.findViewById(R.id.transaction_desc);
            tvOrderNo=view.findViewById(R.id.order_no);
            tvRamainAmount=view.findViewById(R.id.tv_ramain_amount);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_history_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final TransactionHistory transactionHistory = transactionHistoryList.get(position);


        // extra bottom padding on the last row of a longer list
        if (transactionHistoryList.size() > 2) {
            if (transactionHistoryList.size() - 1 == position) {
                SharedPreferences dimenPref = mContext.getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE);
                float pixelHeight = dimenPref.getFloat("heightPixel", 0);

                // Same sizing as the tariff list: a stored heightPixel of 1.5 gives 1.5 × 390 =
                // 585 px of bottom padding on the last row, and 0 when nothing is stored.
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

        // Type 1 shows the decrease icon with the shape4 background and color3 price text.
        if(transactionHistory.getTransactionType() == 1) {
            holder.rlBody.setBackground(mContext.getResources().getDrawable(R.drawable.order_detail_shape4));
            holder.tvprice.setTextColor(mContext.getResources().getColor(R.color.app_color3));
            holder.imgIncrease.setVisibility(View.GONE);
            holder.imgDecrease.setVisibility(View.VISIBLE);
        }

        // Type 2 shows the increase icon instead. Any other type sets none of these, so a recycled
        // holder keeps the previous row's background, color and icons.
        if (transactionHistory.getTransactionType() == 2) {
            holder.rlBody.setBackground(mContext.getResources().getDrawable(R.drawable.order_detail_shape2));
            holder.tvprice.setTextColor(mContext.getResources().getColor(R.color.app_color5));
            holder.imgIncrease.setVisibility(View.VISIBLE);
            holder.imgDecrease.setVisibility(View.GONE);
        }


        // The absolute value is shown, so the direction comes only from the icon; a price of
        // -25000 and one of 25000 render the same text.
        holder.tvprice.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(Math.abs(transactionHistory.getPrice()))) + " تومان");
        holder.tvdatetime.setText(FormatHelper.toPersianNumber(transactionHistory.getTransactionDateTime()));
        // The description is set as given; unlike the other fields it does not go through
        // toPersianNumber.
        holder.tvTransactionDesc.setText(transactionHistory.getDescription());
        holder.tvOrderNo.setText(FormatHelper.toPersianNumber(transactionHistory.getRequestNo()));
        // The remaining balance skips Math.abs, so a negative balance is formatted with its sign
        // as formatAmount gives it.
        holder.tvRamainAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(transactionHistory.getRemainAmount())) + " تومان");
    }

    @Override
    public int getItemCount() {
        return transactionHistoryList.size();
    }

}
