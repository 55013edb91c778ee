// Stand-in for Google Analytics for Firebase's com.google.firebase.analytics.FirebaseAnalytics
// (firebase-analytics), which can't be had here. Nothing is sent anywhere: each event is written
// to logcat (android.util.Log, tag "FirebaseAnalytics") as "logEvent <name> {key=value, ...}".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    @SuppressWarnings("deprecation") // Bundle.get: the values are only printed
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + values);
    }
}
