/*
 * Stand-in for com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener (ZarinPal's purchase
 * SDK). The registry here serves no build of it, so this is a small replacement written from the
 * app's calls: the answer to ZarinPal.startPayment.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
