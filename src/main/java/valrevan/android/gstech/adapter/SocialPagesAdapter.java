/*
 * Shows a list of social pages as rows with a title and a logo. Each tap hands the page's link to
 * whatever installed app can view it. Logos are loaded with Picasso with both caches turned off.
 */
package valrevan.android.gstech.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.SocialPages;

public class SocialPagesAdapter extends RecyclerView.Adapter<SocialPagesAdapter.MyViewHolder> {

    /**
     * Rows are read from this list by position, and getItemCount reports its current size.
     */
    private List<SocialPages> socialPagesList;
    private Intent mIntent;
    private Context mContext;

    /**
     * startActivity is called on mContext without a new-task flag, so mContext should be an
     * Activity.
     */
    public SocialPagesAdapter(List<SocialPages> socialPagesList, Context mContext, Intent mIntent) {
        this.socialPagesList = socialPagesList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private RelativeLayout rlsocialpage;
        private ImageView imglogo;

        private MyViewHolder(View view) {
            super(view);

            tvtitle = view.findViewById(R.id.tv_title);

            rlsocialpage = view.findViewById(R.id.rl_social_page);
            imglogo = view.findViewById(R.id.img_logo);
        }
    }

    @Override
    public SocialPagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_pages_list_row, parent, false);
        return new SocialPagesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Captured by the click listener below, so each tap opens the link of the page bound to
        // that row.
        final SocialPages socialPages = socialPagesList.get(position);
        holder.tvtitle.setText(socialPages.getTitle());

        // Both memory and network caching are turned off, so every bind downloads the logo again.
        // The same icon is used while loading and when loading fails, so a failed logo looks like
        // one still loading.
        Picasso.with(mContext)
                .load(socialPages.getLogo())
                .placeholder(R.mipmap.network)
                .error(R.mipmap.network)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(holder.imglogo);

        holder.rlsocialpage.setOnClickListener(v -> {

            // The link is opened by whatever app handles ACTION_VIEW for it. When no installed app
            // can, the ActivityNotFoundException is caught and the tap opens nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPages.getLink()));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count always comes from the live list, so changes to it show up after the next
        // notify call.
        return socialPagesList.size();
    }

}
