/*
 * Subscribes this device to the "android_push" messaging topic each time Firebase issues a new
 * registration token.
 */
package com.fensafen.halcon.lululolo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class LuloFirebaseInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseMessaging.getInstance().subscribeToTopic("android_push");
    }
}
