/*
 * Lists SpecialtyField2 sub-items as text entries and colors each one by mode. When type is 1, an
 * entry is green if its id is in the shared selected-id list and blue if not. Any other type
 * paints every entry green. The id list comes in by reference, so ids added to or removed from it
 * elsewhere show up on the next bind.
 */
package valrevan.android.gstech.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.SpecialtyField2;

public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.MyViewHolder> {

    private List<SpecialtyField2> specialtyField2List;
    /**
     * The caller's list itself, so membership checks see the caller's current picks.
     */
    private ArrayList<Integer> specialtyField2Id;
    private Context mContext;
    private Intent mIntent;
    private int type;

    /**
     * Package-private, so only classes in this package can build it.
     */
    SubMenuAdapter(List<SpecialtyField2> specialtyField2List,
                   ArrayList<Integer> specialtyField2Id,
                   Context mContext, Intent mIntent, int type) {
        this.specialtyField2List = specialtyField2List;
        this.specialtyField2Id = specialtyField2Id;
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.type = type;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_menu_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        SpecialtyField2 item = specialtyField2List.get(position);

        holder.tvSubMenu.setText(item.getTitle());
        // Selection colors are worked out only on bind, so a changed id list shows up after the
        // entry is rebound.
        if (type == 1) {
            if (specialtyField2Id.contains(item.getId())) {
                holder.tvSubMenu.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_shape));
            } else {
                holder.tvSubMenu.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_shape));
            }
        } else {
            // Outside type 1, selection is ignored and every entry looks the same.
            holder.tvSubMenu.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_shape));
        }


    }


    @Override
    public int getItemCount() {
        // Sized by the sub-item list passed in, so an empty list shows no entries.
        return specialtyField2List.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSubMenu;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvSubMenu = itemView.findViewById(R.id.tv_sub_menu);
        }
    }
}
