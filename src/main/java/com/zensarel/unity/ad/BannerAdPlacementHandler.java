/*
 * Abstract base that a banner placement delegates hiding, positioning and sizing to; subclasses
 * implement all three.
 */
package com.zensarel.unity.ad;

public abstract class BannerAdPlacementHandler extends AdPlacementHandler {
	public BannerAdPlacementHandler(BannerAdSize bannerAdSize, BannerAdPosition bannerAdPosition){
	}

	public abstract void hideBanner();
	public abstract void setBannerPosition(BannerAdPosition bannerAdPosition);
	public abstract void setBannerSize(BannerAdSize bannerAdSize);

}
