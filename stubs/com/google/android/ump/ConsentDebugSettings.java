// Stand-in for the User Messaging Platform's debug settings: keeps the test devices.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;

public class ConsentDebugSettings {
    final ArrayList<String> testDeviceHashedIds = new ArrayList<>();

    public static class Builder {
        private final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            settings.testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return settings;
        }
    }
}
