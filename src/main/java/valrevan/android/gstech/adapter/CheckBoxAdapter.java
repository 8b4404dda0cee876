/*
 * Shows a list of titles, each with a checkbox, and tracks which ids are checked. A row's id comes
 * from filterIdArray at the same position, so both lists must match in length and order. The
 * selection lives in selecterArray, apart from the row views, so it survives recycling and is read
 * through getSelectedArray.
 */
package valrevan.android.gstech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.gstech.R;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.MyViewHolder> {
    private List<String> filterStringArray;
    private List<Integer> filterIdArray;
    /**
     * Ids of checked rows in the order they were checked; the contains test keeps duplicates out.
     */
    private ArrayList<Integer> selecterArray;
    private Context mContext;

    public CheckBoxAdapter(List<String> filterStringArray, List<Integer> filterIdArray, Context mContext) {
        this.filterStringArray = filterStringArray;
        this.filterIdArray = filterIdArray;
        this.mContext = mContext;

        this.selecterArray = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_dialog_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {

        final String str = filterStringArray.get(pos);

        holder.tvtitle.setText(str);

        holder.tvtitle.setOnClickListener(view -> holder.chkChoose.performClick());

        // The listener is replaced on each bind, so it always refers to this position's id. remove
        // is given an Integer, so it removes by value, not by index.
        holder.chkChoose.setOnCheckedChangeListener((checkBox, isChecked) -> {
            if (isChecked && !selecterArray.contains(filterIdArray.get(pos))) { // The toggle is checked
                selecterArray.add(filterIdArray.get(pos));
            } else if (!isChecked) { // The toggle is unchecked
                selecterArray.remove(filterIdArray.get(pos));
            }
        });
        // A recycled row shows whether this row's own id is selected.
        holder.chkChoose.setChecked(selecterArray.contains(filterIdArray.get(pos)));
    }


    @Override
    public int getItemCount() {
        return filterStringArray.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtitle;
        private SmoothCheckBox chkChoose;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);
            chkChoose = view.findViewById(R.id.chk_choose);
        }
    }


    /**
     * Returns the live list itself, not a copy. It returns null when nothing is checked, so
     * callers must handle null.
     */
    public ArrayList<Integer> getSelectedArray() {

        if (selecterArray.size() != 0)
            return selecterArray;
        else
            return null;
    }

}
