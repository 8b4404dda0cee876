/*
 * Shows question-and-answer pairs as rows, each with a title line and its answers, with digits
 * converted by FormatHelper.toPersianNumber. The answers arrive as a single string in which an
 * underscore separates one answer from the next.
 */
package valrevan.android.gstech.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.QuestionAnswer;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.MyViewHolder> {

    private List<QuestionAnswer> questionAnswerList;

    public QuestionAnswerAdapter(List<QuestionAnswer> questionAnswerList) {
        this.questionAnswerList = questionAnswerList;
    }

    @NonNull
    @Override
    public QuestionAnswerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_answer_list_row, parent, false);

        return new QuestionAnswerAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionAnswerAdapter.MyViewHolder holder, final int position) {

        final QuestionAnswer questionAnswer = questionAnswerList.get(position);
        // The title is followed by " : ", so a title "Age" shows as "Age : ".
        holder.tvquestion.setText(String.format("%s : ", FormatHelper.toPersianNumber(questionAnswer.getTitle())));
        // The null check comes first, so contains is never called on null; only a string holding
        // an underscore is split into a list.
        if (questionAnswer.getAnswers() != null && questionAnswer.getAnswers().contains("_")) {
            // Each underscore becomes a line break and a check mark, and the format adds the first
            // mark: "a_b_c" shows as "✓ a", "✓ b" and "✓ c" on three lines.
            String formattedText = String.format("\u2713 %s", FormatHelper.toPersianNumber(Objects.requireNonNull(
                    questionAnswer.getAnswers()).replace("_", "\n\u2713 ")
            ));
            holder.tvanswer.setText(formattedText);
        } else {
            // A single answer is shown as is, without a check mark; no answer shows empty.
            holder.tvanswer.setText(FormatHelper.toPersianNumber(questionAnswer.getAnswers()));
        }
    }

    @Override
    public int getItemCount() {
        return questionAnswerList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvquestion;
        private TextView tvanswer;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvquestion = itemView.findViewById(R.id.tv_question);
            tvanswer = itemView.findViewById(R.id.tv_answer);
        }
    }
}
