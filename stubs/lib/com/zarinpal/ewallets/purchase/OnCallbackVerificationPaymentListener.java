/*
 * Stand-in for com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener (ZarinPal's
 * purchase SDK). The registry here serves no build of it, so this is a small replacement written
 * from the app's calls: the answer to ZarinPal.verificationPayment.
 */
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
