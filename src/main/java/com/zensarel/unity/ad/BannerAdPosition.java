/*
 * Screen anchors a banner can be placed at.
 */
package com.zensarel.unity.ad;

public enum BannerAdPosition {
    Top, Bottom, TopLeft, TopRight, BottomLeft, BottomRight
}
