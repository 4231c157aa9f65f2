/*
 * Mutable settings of one ad unit: its type, enable flag, id and ratio.
 */
package com.zensarel.unity.ad;

public class AdConfig {
    public AdType adType;
    public boolean enabled;
    public String adId;
    public int adRatio;
}
