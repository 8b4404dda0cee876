/*
 * Stand-in for com.zarinpal.ewallets.purchase.PaymentRequest (ZarinPal's purchase SDK). The
 * registry here serves no build of it, so this is a small replacement written from the app's
 * calls: the request the app fills in before ZarinPal.startPayment, and reads back (mobile, amount)
 * in the verification callback.
 */
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String mobile;
    private boolean zarinGateEnabled;

    PaymentRequest() {
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    /** Whether the payment goes through the ZarinGate page. */
    public void isZarinGateEnable(boolean enabled) {
        this.zarinGateEnabled = enabled;
    }

    boolean zarinGateEnabled() {
        return zarinGateEnabled;
    }
}
