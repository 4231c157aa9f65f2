// Stand-in for Google Mobile Ads' request configuration: keeps the test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    final List<String> testDeviceIds = new ArrayList<>();

    public static class Builder {
        private final RequestConfiguration configuration = new RequestConfiguration();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            configuration.testDeviceIds.clear();
            if (testDeviceIds != null) {
                configuration.testDeviceIds.addAll(testDeviceIds);
            }
            return this;
        }

        public RequestConfiguration build() {
            // Hands back the builder's own object, so later builder calls still change it, whereas
            // the real builder creates a new configuration.
            return configuration;
        }
    }
}
