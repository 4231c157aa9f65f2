/*
 * Banner sizes; the only value is iABBanner.
 */
package com.zensarel.unity.ad;

public enum BannerAdSize {
    iABBanner
}
