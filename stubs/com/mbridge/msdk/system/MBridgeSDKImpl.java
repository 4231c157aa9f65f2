// Stand-in for Mintegral's SDK object: keeps the privacy values set.
package com.mbridge.msdk.system;

import android.content.Context;

public class MBridgeSDKImpl {
    int consentStatus;
    boolean doNotTrack;

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setDoNotTrackStatus(boolean status) {
        doNotTrack = status;
    }
}
