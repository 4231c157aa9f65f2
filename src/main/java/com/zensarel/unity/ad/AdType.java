/*
 * Kinds of ad unit; fromInteger maps an ordinal and throws when it is out of range.
 */
package com.zensarel.unity.ad;

public enum AdType {
    BANNER, INTERSTITIAL, REWARD_VIDEO;

    public static AdType fromInteger(int value) {
        return values()[value];
    }
}
