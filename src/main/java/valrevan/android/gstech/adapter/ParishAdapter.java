/*
 * Binds a list of Parish items to one-line rows that show each title with its digits passed
 * through FormatHelper.toPersianNumber.
 */
package valrevan.android.gstech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.Parish;

public class ParishAdapter extends RecyclerView.Adapter<ParishAdapter.MyViewHolder> {

    /**
     * Kept by reference as passed in, so later changes to the caller's list appear only after the
     * adapter is notified of them.
     */
    private List<Parish> parishList;
    private Context context;

    public ParishAdapter(Context context, List<Parish> parishList) {
        this.parishList = parishList;
        this.context = context;
    }

    @NonNull
    @Override
    public ParishAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parish_list_row, parent, false);

        return new ParishAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ParishAdapter.MyViewHolder holder, final int position) {

        final Parish parish = parishList.get(position);
        // The title goes through the digit conversion on every bind; nothing else from Parish is
        // shown.
        holder.tvtitle.setText(FormatHelper.toPersianNumber(parish.getTitle()));
    }

    @Override
    public int getItemCount() {
        return parishList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtitle;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvtitle = itemView.findViewById(R.id.tv_title);
            // The font is set once, when the holder is built, rather than on each bind, because
            // every row uses the same font; this reads the outer adapter's context, which the
            // inner class can reach.
            tvtitle.setTypeface(ResourcesCompat.getFont(context, R.font.iran_yekan_mobile_regular));
        }
    }
}
