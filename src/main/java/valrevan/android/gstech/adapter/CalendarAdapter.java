/*
 * Lists one row per ShowCalendar entry, each with four shift checkboxes. Every toggle is written
 * straight back into the shared list, which is the source of truth. A tap on a checkbox and a tap
 * on its surrounding row layout go through the same click path. getSelectedShiftList then
 * serializes every entry, checked or not, into a JSON array string.
 */
package valrevan.android.gstech.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.ShowCalendar;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied: the checkbox handlers mutate the caller's list, and
     * getSelectedShiftList reads it.
     */
    private List<ShowCalendar> showCalendars;

    public CalendarAdapter(List<ShowCalendar> showCalendars) {
        this.showCalendars = showCalendars;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        final ShowCalendar showCalendar = showCalendars.get(pos);
        // Visibility is reset before the test because holders are recycled. Without the reset, a
        // holder reused at position 0 could keep a GONE header. Only the first row shows the
        // header.
        holder.llHeader.setVisibility(View.VISIBLE);

        if (pos > 0)
            holder.llHeader.setVisibility(View.GONE);

        holder.tvdate.setText(showCalendar.getDateName());
        holder.tvweekdayname.setText(showCalendar.getWeekDayName());

        // Restores this entry's saved state, so a recycled holder does not carry over the previous
        // row's checks.
        holder.chkmorning.setChecked(showCalendar.getMorning());
        holder.chkmorning.setOnClickListener(view -> {
            // The click toggles the box itself with animation, then copies the new state into the
            // model entry at this position.
            holder.chkmorning.setChecked(!holder.chkmorning.isChecked(), true);
            showCalendars.get(pos).setMorning(holder.chkmorning.isChecked());
        });

        holder.chkmoon.setChecked(showCalendar.getMoon());
        holder.chkmoon.setOnClickListener(view -> {
            holder.chkmoon.setChecked(!holder.chkmoon.isChecked(), true);
            showCalendars.get(pos).setMoon(holder.chkmoon.isChecked());
        });

        holder.chkevening.setChecked(showCalendar.getEvening());
        holder.chkevening.setOnClickListener(view -> {
            holder.chkevening.setChecked(!holder.chkevening.isChecked(), true);
            showCalendars.get(pos).setEvening(holder.chkevening.isChecked());
        });

        holder.chknight.setChecked(showCalendar.getNight());
        holder.chknight.setOnClickListener(view -> {
            holder.chknight.setChecked(!holder.chknight.isChecked(), true);
            showCalendars.get(pos).setNight(holder.chknight.isChecked());
        });

        // Row taps call performClick on the box, reusing the toggle-and-save handler above.
        holder.llMorning.setOnClickListener(view -> holder.chkmorning.performClick());
        holder.llMoon.setOnClickListener(view -> holder.chkmoon.performClick());
        holder.llEvening.setOnClickListener(view -> holder.chkevening.performClick());
        holder.llNight.setOnClickListener(view -> holder.chknight.performClick());
    }

    @Override
    public int getItemCount() {
        return showCalendars.size();
    }

    /**
     * Emits one object per entry in list order, for example
     * [{"shiftDate":<date>,"morning":true,"moon":false,"evening":false,"night":true}]. An empty
     * list yields "[]".
     */
    public String getSelectedShiftList() {
        JSONArray shiftArray = new JSONArray();

        for (ShowCalendar calendar : showCalendars) {
            JSONObject shiftObject = new JSONObject();
            try {
                shiftObject.put("shiftDate", calendar.getShiftDate());
                shiftObject.put("morning", calendar.getMorning());
                shiftObject.put("moon", calendar.getMoon());
                shiftObject.put("evening", calendar.getEvening());
                shiftObject.put("night", calendar.getNight());

            } catch (JSONException e) {
                // A JSONException is only logged; the object is still appended with whatever keys
                // were put before the failure.
                e.printStackTrace();
            }
            shiftArray.put(shiftObject);
        }
        return shiftArray.toString();
    }

    /**
     * Looks up the row's views once at creation, so binding reads them from fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvdate, tvweekdayname;
        private SmoothCheckBox chkmorning, chkmoon, chkevening, chknight;
        private LinearLayout llHeader, llMorning, llMoon, llEvening, llNight;

        private MyViewHolder(View view) {
            super(view);
            tvdate = view.findViewById(R.id.tv_date);
            tvweekdayname = view.findViewById(R.id.tv_week_day_name);
            chkmorning = view.findViewById(R.id.chk_morning);
            chkmoon = view.findViewById(R.id.chk_moon);
            chkevening = view.findViewById(R.id.chk_evening);
            chknight = view.findViewById(R.id.chk_night);
            llHeader = view.findViewById(R.id.ll_header);
            llMorning = view.findViewById(R.id.ll_morning);
            llMoon = view.findViewById(R.id.ll_moon);
            llEvening = view.findViewById(R.id.ll_evening);
            llNight = view.findViewById(R.id.ll_night);
        }
    }
}
