/*
 * Shows each City in the given list as a one-line row with its title, with no click handling. The
 * list is held by reference, so changes the caller makes to it appear only after a RecyclerView
 * notify call.
 */
package valrevan.android.gstech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.City;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.MyViewHolder> {
    private List<City> cityList;
    private Context context;

    public CityAdapter(Context context,List<City> cityList) {
        this.cityList = cityList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        final City city = cityList.get(pos);

        holder.tvtitle.setText(city.getTitle());
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    /**
     * An inner class, not a static one, so its constructor can reach the adapter's context. The
     * font is set once per holder rather than on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvtitle;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);
            tvtitle.setTypeface(ResourcesCompat.getFont(context, R.font.iran_yekan_mobile_regular));
        }
    }
}
