// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (firebase-messaging), which can't be had here. A plain android.app.Service, started as Android
// starts services (the manifest declares the app's subclasses with the
// com.google.firebase.MESSAGING_EVENT filter). Nothing is pushed here: a test delivers a message
// by calling onMessageReceived, or a new registration token by calling onNewToken, on the
// created service, as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called for each message received; the base does nothing. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is issued; the base does nothing. */
    public void onNewToken(String token) {
    }

    /** Not bindable. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
