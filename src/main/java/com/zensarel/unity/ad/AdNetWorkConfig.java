/*
 * Holds one ad network's settings and its ad configs, which can be looked up by type.
 */
package com.zensarel.unity.ad;

import java.util.ArrayList;

public class AdNetWorkConfig {
    public boolean enabled;
    public AdNetwork network;
    public String appId;
    public ArrayList<AdConfig> ads = new ArrayList<>();
    public ArrayList<String> testDevices = new ArrayList<>();

    public void add(AdConfig config) {
        ads.add(config);
    }

    public boolean isEnabled() {
        // A network counts as enabled only when its flag is set and it has at least one ad.
        return enabled && !ads.isEmpty();
    }

    public AdConfig getAdConfig(AdType adType) {
        for (AdConfig ad : ads) {
            // The first matching config wins; the method returns null if no config has that type.
            if (ad.adType == adType)
                return ad;
        }

        return null;
    }
}
