// Stand-in for com.google.android.ump.ConsentDebugSettings (Google's User Messaging Platform SDK),
// which is served only from Google's Maven repository and can't be had here. The stand-in has no
// debug behaviour.
package com.google.android.ump;

import android.content.Context;

public final class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
