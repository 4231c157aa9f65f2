// Stand-in for Mintegral's SDK factory: one SDK object that keeps its privacy settings.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.MBridgeSDKImpl;

public class MBridgeSDKFactory {
    private static final MBridgeSDKImpl sdk = new MBridgeSDKImpl();

    public static MBridgeSDKImpl getMBridgeSDK() {
        return sdk;
    }
}
