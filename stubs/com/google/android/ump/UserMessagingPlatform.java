// Stand-in for com.google.android.ump.UserMessagingPlatform (Google's User Messaging Platform SDK:
// the consent information and the consent form), which is served only from Google's Maven
// repository and can't be had here. No consent form is ever required: loading and showing the form
// reports "dismissed, no error" at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
