/*
 * Shows one expandable row per SpecialtyField1 group, with the group's sub-items in a grid whose
 * height is computed from the item count and screen height. Tapping a grid cell adds or removes
 * that sub-item's id in one id list shared by every row. The same list is passed to each row's
 * CustomAdapter and returned live by getSelectedItems. Expanded or collapsed state is kept per
 * adapter position in expandState, so a rebound holder is restored to match. Tapping a row's body
 * collapses any open row before toggling the tapped one.
 */
package valrevan.android.gstech.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.SpecialtyField1;

public class SpecialtyFieldAdapter extends RecyclerView.Adapter<SpecialtyFieldAdapter.MyViewHolder> {

    private List<SpecialtyField1> specialtyFieldList;
    /**
     * Keyed by adapter position and true while that row is expanded; a position never stored reads
     * as false.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Ids of the sub-items picked in any row's grid, so picks from all groups add up in this one
     * list.
     */
    private ArrayList<Integer> specialtyField2Id = new ArrayList<>();
    private Context mContext;
    private Intent mIntent;
    private int type;

    public SpecialtyFieldAdapter(List<SpecialtyField1> specialtyFieldList,
                                 Context mContext, Intent mIntent, int type) {
        this.specialtyFieldList = specialtyFieldList;
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.type = type;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.specialty_field_list_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        SpecialtyField1 specialtyField = specialtyFieldList.get(position);

        holder.tvtitle.setText(specialtyField.getTitle());

        // A new CustomAdapter is built on every bind and given the shared id list along with the
        // group itself.
        holder.customGrid.setAdapter(new CustomAdapter(
                specialtyField.getSpecialtyField2List(), specialtyField2Id,
                mContext, mIntent, type,specialtyField));

        //fixed grid size
        float newHeightGrid;
        int screenHeight = mContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Scales 110 px per grid line from a 1920 px tall reference screen, so a 2400 px tall
        // screen gives 2400 * 110 / 1920 = 137.5 px per line.
        float convertedHeightGrid = screenHeight * 110.0F / 1920.0F;
        // The height assumes two cells per line, rounded up: 5 items give Math.round(2.5f) = 3
        // lines, which is 330 px on a 1920 px screen. With 0 or 1 items numberOfLine is 0, and the
        // grid gets a single line's height.
        int numberOfLine = specialtyField.getSpecialtyField2List().size() / 2;
        if (numberOfLine >= 1) {
            newHeightGrid = Math.round((float) specialtyField.getSpecialtyField2List().size() / 2) * convertedHeightGrid;
        } else {
            newHeightGrid = convertedHeightGrid;
        }
        // The cast needs the grid's parent in specialty_field_list_row to be a LinearLayout; any
        // other parent would throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.customGrid.getLayoutParams();
        params.height = (int) newHeightGrid;
        holder.customGrid.setLayoutParams(params);
        //fixed grid size

        holder.customGrid.setOnItemClickListener((parent, view, position1, id) -> {
            // Each tap flips the cell's membership in the shared list, and the cell's background
            // shows it: green when added, blue when removed.
            if (!specialtyField2Id.contains(specialtyField.getSpecialtyField2List().get(position1).getId())) {
                specialtyField2Id.add(specialtyField.getSpecialtyField2List().get(position1).getId());
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_shape));
            } else {
                specialtyField2Id.remove(specialtyField.getSpecialtyField2List().get(position1).getId());
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_shape));
            }
        });

        holder.expandableLayout.setInRecyclerView(true);
        // Holders are rebound by notifyItemChanged, so the stored state is reapplied here rather
        // than left to the view.
        holder.expandableLayout.setExpanded(expandState.get(position));
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {

                ObjectAnimator animator = createRotateAnimator(holder.buttonLayout, 0f, 180f);
                animator.start();
                // Records the state under the position captured at this bind, which is what
                // setExpanded reads on the next bind.
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {

                ObjectAnimator animator = createRotateAnimator(holder.buttonLayout, 180f, 0f);
                animator.start();
                expandState.put(position, false);
            }
        });

        // Sets the arrow angle directly, with no animation, so it matches the restored state.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        holder.rlBody.setOnClickListener(view -> {
            // Clears every stored open state and rebinds those rows before toggling this one,
            // which leaves at most one row open. The loop runs through index size inclusive;
            // unstored keys read as false, so that last pass does nothing.
            for (int i = 0; i <= specialtyFieldList.size(); i++) {
                if (expandState.get(i)) {
                    expandState.append(i, false);
                    notifyItemChanged(i);
                }
            }
            holder.expandableLayout.toggle();
        });
    }


    @Override
    public int getItemCount() {
        return specialtyFieldList.size();
    }

    /**
     * Hands out the adapter's own list rather than a copy, so later taps keep changing what the
     * caller holds.
     */
    public ArrayList<Integer> getSelectedItems() {
        return specialtyField2Id;
    }

    /**
     * Animates the view's rotation property between the two angles over 300 ms, using an
     * interpolator from the expandable-layout library's Utils.
     */
    private ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private GridView customGrid;
        private ExpandableLinearLayout expandableLayout;
        private RelativeLayout buttonLayout, rlBody;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvtitle = itemView.findViewById(R.id.tv_title);
            customGrid = itemView.findViewById(R.id.customgrid);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            buttonLayout = itemView.findViewById(R.id.rl_button);
            rlBody = itemView.findViewById(R.id.rl_body);

        }
    }

    /**
     * Giving each position its own view type means RecyclerView only reuses a holder for that same
     * position. The grid adapter and listeners bound to it therefore stay with their row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
