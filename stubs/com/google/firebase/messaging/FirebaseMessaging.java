// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging
// (firebase-messaging), which can't be had here. Subscribing to a topic contacts no server; it
// writes "subscribeToTopic <topic>" to logcat (android.util.Log, tag "FirebaseMessaging"), where a
// test can see it. The app ignores the result, so nothing is returned.
package com.google.firebase.messaging;

import android.util.Log;

public final class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribeToTopic " + topic);
    }
}
