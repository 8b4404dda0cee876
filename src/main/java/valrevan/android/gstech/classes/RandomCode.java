/*
 * Pairs an integer return value with an SMS code string; the constructor stores both through their
 * setters, and neither is checked or parsed, so an empty or null code is kept as given.
 */
package valrevan.android.gstech.classes;

public class RandomCode {

    /**
     * خصوصیت مقدار بازگشتی
     */
    private int returnValue;

    /**
     * خصوصیت کد پیامکی
     */
    private String smsCode;


    /**
     * سازنده کلاس
     */
    public RandomCode(int returnValue, String smsCode) {

        setReturnValue(returnValue);
        setSmsCode(smsCode);
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
