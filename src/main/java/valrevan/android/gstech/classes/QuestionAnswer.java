/*
 * Describes one question and its answer text for Gson mapping and Java serialization. The full
 * constructor fills every field; the two-argument constructor sets only title and answers, leaving
 * id and quesTypeId null, isRequired false and generalTypeId 0.
 */
package valrevan.android.gstech.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("quesTypeId")
    private Integer quesTypeId;
    @Expose
    @SerializedName("answers")
    private String answers;
    @Expose
    @SerializedName("isRequired")
    private boolean isRequired;
    @Expose
    @SerializedName("generalTypeId")
    private int generalTypeId;


    /**
     * سازنده کلاس
     */
    public QuestionAnswer(Integer id, String title, int quesTypeId, String answers, boolean isRequired,
                          int generalTypeId) {

        setId(id);
        setTitle(title);
        // The int quesTypeId parameter is boxed into the Integer field, so this constructor never
        // leaves it null.
        setQuesTypeId(quesTypeId);
        setAnswers(answers);
        setIsRequired(isRequired);
        setGeneralTypeId(generalTypeId);
    }

    /**
     * سازنده کلاس
     */
    public QuestionAnswer(String title,String answers) {

        // Only title and answers are set here, so getId and getQuesTypeId return null, and callers
        // unboxing them into int will throw NullPointerException.
        setTitle(title);
        setAnswers(answers);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getQuesTypeId() {
        return quesTypeId;
    }

    public void setQuesTypeId(Integer quesTypeId) {
        this.quesTypeId = quesTypeId;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * generalTypeId is a primitive int: the getter boxes it and setGeneralTypeId unboxes its
     * Integer argument, so passing null throws NullPointerException instead of clearing the value.
     */
    public Integer getGeneralTypeId() {
        return generalTypeId;
    }

    public void setGeneralTypeId(Integer generalTypeId) {
        this.generalTypeId = generalTypeId;
    }
}
