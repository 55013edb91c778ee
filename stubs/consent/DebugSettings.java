// Stand-in for the consent SDK's debug settings the app names consent.DebugSettings (Google's User
// Messaging Platform), which can't be had here. The stand-in has no debug behaviour.
package consent;

import android.content.Context;

public final class DebugSettings {

    private DebugSettings() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            return this;
        }

        public DebugSettings build() {
            return new DebugSettings();
        }
    }
}
