// Stand-in for com.google.android.ump.ConsentForm (Google's User Messaging Platform SDK), which is
// served only from Google's Maven repository and can't be had here. Only the dismissal listener the
// app passes to UserMessagingPlatform is kept; the stand-in never makes a form.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
