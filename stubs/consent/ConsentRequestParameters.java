// Stand-in for the consent SDK's request parameters the app names consent.ConsentRequestParameters
// (Google's User Messaging Platform), which can't be had here. The stand-in reads none of them.
package consent;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder setConsentDebugSettings(DebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
