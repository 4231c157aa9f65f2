// Stand-in for the User Messaging Platform's request parameters: keeps the debug settings.
package com.google.android.ump;

public class ConsentRequestParameters {
    ConsentDebugSettings debugSettings;

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            params.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
