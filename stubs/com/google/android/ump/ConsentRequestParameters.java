// Stand-in for com.google.android.ump.ConsentRequestParameters (Google's User Messaging Platform
// SDK), which is served only from Google's Maven repository and can't be had here. The stand-in
// reads none of them.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
