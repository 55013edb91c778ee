package com.fensafen.halcon.lululolo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class LuloFirebaseInstanceIdService extends FirebaseMessagingService {

    @Override
    public void t(String s) {
        super.t(s);
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.J("android_push");
    }
}
