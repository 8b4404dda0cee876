/*
 * Shows a list of Faq entries as rows whose answer can be opened and closed. onBindViewHolder
 * fills the question and answer text, restores each row's open state from expandState, and sets a
 * listener that rotates the button and records the new state when the layout starts to open or
 * close. A tap on either the button or the title row toggles the layout, and the listener then
 * does the bookkeeping. expandState is shared by all rows and keyed by list position, so it
 * outlives view recycling.
 */
package valrevan.android.gstech.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.List;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.Faq;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {

    private List<Faq> faqList;
    private Context mContext;
    private Intent mIntent;
    /**
     * A position that was never stored reads as false, so every row starts closed until it is
     * opened.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public FaqAdapter(List<Faq> faqList, Context context, Intent intent) {
        this.faqList = faqList;
        this.mContext = context;
        mIntent = intent;
    }

    @NonNull
    @Override
    public FaqAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqAdapter.MyViewHolder holder, final int position) {

        final Faq faq = faqList.get(position);
        holder.tvquestiontext.setText(faq.getQuestionText());
        holder.tvanswertext.setText(faq.getAnswerText());
        holder.tvanswertext.setTypeface(ResourcesCompat.getFont(mContext, R.font.yregular));
        // Tells the layout it lives in a RecyclerView, since its views are reused between rows.
        holder.expandableLayout.setInRecyclerView(true);
        // A recycled holder still shows the last row's open or closed layout, so the state is
        // reloaded from expandState on every bind.
        holder.expandableLayout.setExpanded(expandState.get(position));
        // The listener is set again on each bind, so it records state under the position this
        // holder now shows.
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                createRotateAnimator(holder.buttonLayout, 0f, 180f).start();
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotateAnimator(holder.buttonLayout, 180f, 0f).start();
                expandState.put(position, false);
            }
        });
        // Sets the arrow directly, with no animation, so a reused holder shows 180 degrees for an
        // open row and 0 for a closed one.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        // The button and the title row share one action, so tapping either one toggles the answer.
        holder.buttonLayout.setOnClickListener(view -> onClickButton(holder.expandableLayout));
        holder.lltitle.setOnClickListener(view -> onClickButton(holder.expandableLayout));
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvquestiontext;
        private JustifiedTextView tvanswertext;
        private RelativeLayout buttonLayout;
        private ExpandableLinearLayout expandableLayout;
        private LinearLayoutCompat lltitle;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvquestiontext = itemView.findViewById(R.id.tv_question_text);
            tvanswertext = itemView.findViewById(R.id.tv_answer_text);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            buttonLayout = itemView.findViewById(R.id.rl_button);
            lltitle = itemView.findViewById(R.id.ll_title);
        }
    }

    /**
     * Only toggles the layout; the rotation and the stored state follow from onPreOpen or
     * onPreClose.
     */
    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Returns an animator that is not yet started and turns target's rotation property from from
     * to to over 300 ms; callers call start themselves.
     */
    private ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }
}
