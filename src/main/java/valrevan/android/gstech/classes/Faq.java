package valrevan.android.gstech.classes;

import java.io.Serializable;

/**
 * One frequently asked question with its answer. Serializable, since the list travels in a
 * Bundle.
 */
public class Faq implements Serializable {

    private String questionText;
    private String answerText;

    public String getQuestionText() {
        return questionText;
    }

    public String getAnswerText() {
        return answerText;
    }
}
