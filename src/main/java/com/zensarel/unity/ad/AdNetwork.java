/*
 * Lists the ad networks; fromInteger throws ArrayIndexOutOfBoundsException for any value outside 0
 * to 2.
 */
package com.zensarel.unity.ad;

/**
 * The number of a network in adconfig.txt and in the game's config string is its ordinal.
 */
public enum AdNetwork {
    ADMOB, IRONSOURCE, UNITY;

    public static AdNetwork fromInteger(int value) {
        return values()[value];
    }
}
