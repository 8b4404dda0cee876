/*
 * Carries the details of one request, a question title with its answer and the consumer's name,
 * family name and mobile, in a form Gson can fill from JSON and Java serialization can write out.
 * Each field is tied to a fixed JSON key by @SerializedName, so Java fields can be renamed without
 * changing the wire format. The constructor sets every field through its setter, and the setters
 * store values unchecked.
 */
package valrevan.android.gstech.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field changes it, and copies written before the change will not read back.
 */
public class OrderDetail implements Serializable {

    @Expose
    @SerializedName("rootServiceType")
    private String rootServiceType;
    @Expose
    @SerializedName("requestNo")
    private String requestNo;
    /**
     * requestId is a primitive long: if the JSON lacks it, the field stays 0 rather than null.
     */
    @Expose
    @SerializedName("requestId")
    private long requestId;
    @Expose
    @SerializedName("questionTitle")
    private String questionTitle;
    @Expose
    @SerializedName("consumerName")
    private String consumerName;
    @Expose
    @SerializedName("consumerFamily")
    private String consumerFamily;
    @Expose
    @SerializedName("consumerMobile")
    private String consumerMobile;
    @Expose
    @SerializedName("answer")
    private String answer;


    /**
     * سازنده کلاس
     */
    public OrderDetail(String rootServiceType, String requestNo, long requestId, String questionTitle, String consumerName,
                       String consumerFamily, String consumerMobile, String answer) {

        setRootServiceType(rootServiceType);
        setRequestNo(requestNo);
        setRequestId(requestId);
        setQuestionTitle(questionTitle);
        setConsumerName(consumerName);
        setConsumerFamily(consumerFamily);
        setConsumerMobile(consumerMobile);
        setAnswer(answer);
    }

    public String getRootServiceType() {
        return rootServiceType;
    }

    public void setRootServiceType(String rootServiceType) {
        this.rootServiceType = rootServiceType;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerFamily() {
        return consumerFamily;
    }

    public void setConsumerFamily(String consumerFamily) {
        this.consumerFamily = consumerFamily;
    }

    public String getConsumerMobile() {
        return consumerMobile;
    }

    public void setConsumerMobile(String consumerMobile) {
        this.consumerMobile = consumerMobile;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
