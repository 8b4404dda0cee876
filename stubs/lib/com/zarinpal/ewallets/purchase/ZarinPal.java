/*
 * Stand-in for com.zarinpal.ewallets.purchase.ZarinPal (ZarinPal's purchase SDK, a payment
 * gateway). The registry here serves no build of it, and a gateway can't be had here, so this is a
 * plain stand-in written from the app's calls that ANSWERS UNPAID: startPayment calls back with
 * status 100, a new authority and an Intent that opens the gateway page; verificationPayment calls
 * back "not paid" with the request that was started. No network is used. Nothing in main code can
 * make it answer paid: only a test may, by setting the private static field "paid" by reflection.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class ZarinPal {

    private static final int STATUS_OK = 100;
    /** The gateway can't be had: the page is a placeholder address that reaches no server. */
    private static final String GATEWAY_PAGE = "https://gateway.invalid/StartPay/";

    /** Never written by main code. A test may set it (by reflection) to make verification succeed. */
    private static boolean paid = false;

    private static ZarinPal instance;

    private final SecureRandom random = new SecureRandom();
    private PaymentRequest lastRequest;

    private ZarinPal() {
    }

    public static synchronized ZarinPal getPurchase(Context context) {
        if (instance == null) {
            instance = new ZarinPal();
        }
        return instance;
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /** Calls back on the main thread with status 100, a fresh authority and the gateway page. */
    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        lastRequest = request;
        final String authority = freshNumber();
        final Uri gateway = Uri.parse(GATEWAY_PAGE + authority + (request.zarinGateEnabled() ? "/ZarinGate" : ""));
        final Intent intent = new Intent(Intent.ACTION_VIEW, gateway);
        new Handler(Looper.getMainLooper()).post(() -> listener.onCallbackResultPaymentRequest(STATUS_OK, authority, gateway, intent));
    }

    /** Calls back on the main thread: not paid, no ref id, and the request that was started. */
    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        final PaymentRequest request = lastRequest;
        final boolean success = paid && request != null;
        final String refID = success ? freshNumber() : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onCallbackResultVerificationPayment(success, refID, request));
    }

    /** Decimal digits that Long.parseLong accepts. */
    private String freshNumber() {
        return String.valueOf(1 + (random.nextLong() & (Long.MAX_VALUE >> 1)));
    }
}
