/*
 * Banner placement that forwards position, size and hide requests to its banner handler.
 */
package com.zensarel.unity.ad;

public class BannerAdPlacement extends AdPlacement {
	/**
	 * Kept as the banner-specific handler type so these calls need no cast; the same object also
	 * goes to the base constructor.
	 */
	private final BannerAdPlacementHandler bannerAdPlacementHandler;
	public BannerAdPlacement(AdNetwork id, String name, String adId, BannerAdPlacementHandler adPlacementHandler) {
		super(id, name, adId, adPlacementHandler);
		bannerAdPlacementHandler = adPlacementHandler;
	}

	public void setBannerPosition(BannerAdPosition bannerAdPosition){
		bannerAdPlacementHandler.setBannerPosition(bannerAdPosition);
	}

	public void setBannerSize(BannerAdSize bannerAdSize){
		bannerAdPlacementHandler.setBannerSize(bannerAdSize);
	}
	

	public void hideBanner() {
		bannerAdPlacementHandler.hideBanner();
	}
}
