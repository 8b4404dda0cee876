/*
 * Backs an adapter-view list with one row per SpecialtyField2, showing its title on a blue or
 * green background. The color depends on whether the id at the same position in specialtyField's
 * own sub-list appears in specialtyField2Id, so that sub-list must line up with
 * specialtyField2List. getItem and getItemId both return the position.
 */
package valrevan.android.gstech.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.SpecialtyField1;
import valrevan.android.gstech.classes.SpecialtyField2;

public class CustomAdapter extends BaseAdapter {
    /**
     * Static, so all adapter instances share it, and each constructor overwrites it with its own
     * context's inflater.
     */
    private static LayoutInflater inflater = null;

    public final ArrayList<Integer> selected = new ArrayList<>();
    private List<SpecialtyField2> specialtyField2List;
    private ArrayList<Integer> specialtyField2Id;

    private Context mContext;
    private Intent mIntent;

    private boolean isSelected;
    private int type;

    private SpecialtyField1 specialtyField;

    CustomAdapter(List<SpecialtyField2> specialtyField2List, ArrayList<Integer> specialtyField2Id, Context mContext, Intent mIntent, int type, SpecialtyField1 specialtyField) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.specialtyField2List = specialtyField2List;
        this.specialtyField2Id = specialtyField2Id;
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.type = type;
        this.isSelected = isSelected;
        this.specialtyField = specialtyField;
    }

    @Override
    public int getCount() {
        return specialtyField2List.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row without using convertView, so this Holder serves only the
        // current call.
        final Holder holder = new Holder();
        final View rowView = inflater.inflate(R.layout.sub_menu_layout, null);
        holder.tvSubMenu = rowView.findViewById(R.id.tv_sub_menu);

        holder.tvSubMenu.setText(specialtyField2List.get(position).getTitle());

        // For example, if the id at this position is 7 and specialtyField2Id contains 7, the row
        // gets green_shape; otherwise it gets blue_shape.
        if (!specialtyField2Id.contains(specialtyField.getSpecialtyField2List().get(position).getId()))
            rowView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_shape));
        else
            rowView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_shape));

        return rowView;
    }

    private class Holder {
        private TextView tvSubMenu;
    }

}
