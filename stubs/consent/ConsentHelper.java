// Stand-in for the consent SDK entry point the app names consent.ConsentHelper (Google's User
// Messaging Platform: the consent information and the consent form), which can't be had here.
// No consent form is ever required: loading and showing the form reports "dismissed, no error"
// at once.
package consent;

import android.app.Activity;
import android.content.Context;

public final class ConsentHelper {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    private ConsentHelper() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(ConsentFormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
