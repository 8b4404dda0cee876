/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid). A push-token service can't
 * be had here (it needs an initialised FirebaseApp and Google services), so this is a plain
 * stand-in written from the app's calls: the result of FirebaseInstanceId.getInstanceId().
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
