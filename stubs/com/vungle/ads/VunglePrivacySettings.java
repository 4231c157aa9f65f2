// Stand-in for Vungle's privacy settings: keeps the values set.
package com.vungle.ads;

public class VunglePrivacySettings {
    static boolean gdprStatus, ccpaStatus;
    static String gdprMessageVersion;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprStatus = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }
}
