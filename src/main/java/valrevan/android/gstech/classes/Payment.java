/*
 * Holds the result of a payment step, a payment id, an integer return value and a merchant id
 * string, set once by the constructor and changeable through setters.
 */
package valrevan.android.gstech.classes;

public class Payment {

    /**
     * خصوصیت شناسه پرداخت
     */
    private long paymentId;

    /**
     * خصوصیت مقدار بازگشتی
     */
    private int returnValue;

    /**
     * خصوصیت شناسه پذیرنده
     */
    private String merchantId;

    /**
     * سازنده کلاس
     */
    public Payment(int paymentId, int returnValue, String merchantId) {

        // paymentId arrives as an int and is widened to the long field, so an id above
        // 2,147,483,647 can only be stored by calling setPaymentId afterwards.
        setPaymentId(paymentId);
        setReturnValue(returnValue);
        setMerchantId(merchantId);

    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
