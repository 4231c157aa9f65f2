// Stand-in for Google Mobile Ads' ad request: a test device is one whose hashed ANDROID_ID is in the request configuration.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdRequest {
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return MobileAds.requestConfiguration.testDeviceIds.contains(String.format("%032X", new BigInteger(1, hash)));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
