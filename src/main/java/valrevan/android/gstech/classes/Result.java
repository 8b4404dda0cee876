package valrevan.android.gstech.classes;

/**
 * The answer of the web services that only report an outcome. returnValue is the outcome code
 * (1 means success for most of them); stringReturnValue carries text, such as the new
 * technician's id after registration, and may be null.
 */
public class Result {

    /**
     * خصوصیت مقدار بازگشتی
     */
    private long returnValue;

    /**
     * خصوصیت مقدار بازگشتی متنی
     */
    private String stringReturnValue;

    public long getReturnValue() {
        return returnValue;
    }

    public String getStringReturnValue() {
        return stringReturnValue;
    }
}
