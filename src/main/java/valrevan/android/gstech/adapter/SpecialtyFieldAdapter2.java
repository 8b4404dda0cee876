/*
 * Lists SpecialtyField1 groups as expandable rows, each holding a grid of its sub-items, with one
 * row expanded at a time through expandState keyed by position. Tapping a grid cell opens
 * TechnicianTariffDetailActivity for that sub-item. The cell flashes green and then turns blue
 * again. Row layout, grid sizing, expansion and the arrow animation follow the same steps as
 * SpecialtyFieldAdapter. The id list passed to every row's CustomAdapter is only read here, and
 * getSelectedItems returns it live.
 */
package valrevan.android.gstech.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import valrevan.android.gstech.activities.TechnicianTariffDetailActivity;
import valrevan.android.gstech.classes.SpecialtyField1;

public class SpecialtyFieldAdapter2 extends RecyclerView.Adapter<SpecialtyFieldAdapter2.MyViewHolder> {

    private List<SpecialtyField1> specialtyFieldList;
    /**
     * Position-keyed expanded flags; unset positions read as false and show collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Shared by reference with every row's CustomAdapter; this class only checks membership in it.
     */
    private ArrayList<Integer> specialtyField2Id = new ArrayList<>();
    private Context mContext;
    private Intent mIntent;
    private int type;
    private int oldposition = -1;
    /**
     * Kept as a field but recomputed on every bind, so it only ever holds the height of the most
     * recently bound row.
     */
    private float newHeightGrid;

    public SpecialtyFieldAdapter2(List<SpecialtyField1> specialtyFieldList,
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

        holder.customGrid.setAdapter(new CustomAdapter(
                specialtyField.getSpecialtyField2List(), specialtyField2Id,
                mContext, mIntent, type, specialtyField));

        //fixed grid size
        int screenHeight = mContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // 110 px per grid line on a 1920 px tall screen, scaled by the real height: 1280 px gives
        // 1280 * 110 / 1920 ≈ 73.3 px.
        float convertedHeightGrid = screenHeight * 110.0F / 1920.0F;
        // Two cells per line, rounded up: 7 items give Math.round(3.5f) = 4 lines, while 0 or 1
        // items fall to the else branch and get one line.
        int numberOfLine = specialtyField.getSpecialtyField2List().size() / 2;
        if (numberOfLine >= 1) {
            newHeightGrid = Math.round((float) specialtyField.getSpecialtyField2List().size() / 2) * convertedHeightGrid;
        } else {
            newHeightGrid = convertedHeightGrid;
        }
        // Casting requires the grid to sit inside a LinearLayout in the row layout, or this line
        // throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.customGrid.getLayoutParams();
        params.height = (int) newHeightGrid;
        holder.customGrid.setLayoutParams(params);
        //fixed grid size

        holder.customGrid.setOnItemClickListener((parent, view, position1, id) -> {
            // A tap does anything only when the tapped sub-item's id is absent from the shared
            // list.
            if (!specialtyField2Id.contains(specialtyField.getSpecialtyField2List().get(position1).getId())) {
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_shape));

                // Posts the revert to the current thread's looper so the green highlight lasts 700
                // ms after the tap, even though the detail screen is opening.
                new Handler().postDelayed(() -> view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_shape)), 700);

                // The detail screen receives the tapped sub-item's title as "ServiceName" and its
                // id as "ServiceId".
                Intent intent = new Intent(mContext, TechnicianTariffDetailActivity.class);
                intent.putExtra("ServiceName", specialtyField.getSpecialtyField2List().get(position1).getTitle());
                intent.putExtra("ServiceId", specialtyField.getSpecialtyField2List().get(position1).getId());
                mContext.startActivity(intent);

            }
        });

        holder.expandableLayout.setInRecyclerView(true);
        // Rebinding from notifyItemChanged reapplies the stored state here, which is how the body
        // click's collapse of other rows takes effect.
        holder.expandableLayout.setExpanded(expandState.get(position));
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {

                ObjectAnimator animator = createRotateAnimator(holder.buttonLayout, 0f, 180f);
                animator.start();
                // Uses the position captured at bind time, which stays correct because each holder
                // is tied to one position through getItemViewType.
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {

                ObjectAnimator animator = createRotateAnimator(holder.buttonLayout, 180f, 0f);
                animator.start();
                expandState.put(position, false);
            }
        });

        // Matches the arrow to the restored state at once, without animating, so a rebound row
        // shows the right angle.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        holder.rlBody.setOnClickListener(view -> {
            // Clears any open row and rebinds it, then toggles this row, so at most one row stays
            // open. The inclusive bound reaches index size, which reads false and is skipped.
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
     * Returns the live shared list, not a snapshot.
     */
    public ArrayList<Integer> getSelectedItems() {
        return specialtyField2Id;
    }

    /**
     * Turns the target through the given angles over 300 ms with an interpolator from the
     * expandable-layout library.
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
     * Each position is its own view type, so a holder, and the grid adapter and listeners bound to
     * it, are reused only for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
