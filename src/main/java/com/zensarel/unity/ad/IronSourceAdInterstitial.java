/*
 * Drives IronSource's global interstitial for one placement. processLoadAd asks the SDK to load,
 * and the listener turns SDK events into calls on adPlacement. A failed show is reported the same
 * way as a failed load. A close calls adPlacement.loadAd, so every show is followed by a new load.
 * Showing is posted to the UI thread, and the placement is marked as showing before the SDK call.
 */
package com.zensarel.unity.ad;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.zensarel.unity.ULog;

/**
 * The constructor registers the interstitial listener through IronSource's static API.
 */
class IronSourceAdInterstitial extends AdPlacementHandler {
	private final IronSourceAdapter mAdapter;

	public IronSourceAdInterstitial(IronSourceAdapter adapter) {
		mAdapter = adapter;

		// IronSource holds a single interstitial listener, so a later instance replaces this one;
		// the callbacks read adPlacement, which init must have set before the first event.
		IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
			@Override
			public void onAdReady(AdInfo adInfo) {
				ULog.log("IronSourceAdInterstitial::onAdReady");
				adPlacement.onLoadCompleted(true);
			}

			@Override
			public void onAdLoadFailed(IronSourceError ironSourceError) {
				ULog.log("IronSourceAdInterstitial::onAdLoadFailed " + ironSourceError.getErrorMessage());
				adPlacement.onLoadCompleted(false);
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				ULog.log("IronSourceAdInterstitial::onAdOpened");
			}

			@Override
			public void onAdShowSucceeded(AdInfo adInfo) {
				ULog.log("IronSourceAdInterstitial::onAdShowSucceeded");
				adPlacement.onAdShowSuccess();
			}

			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
				ULog.log("IronSourceAdInterstitial::onAdShowFailed " + ironSourceError.getErrorMessage());
				// A show failure is reported through onLoadCompleted(false), the same path as a
				// failed load.
				adPlacement.onLoadCompleted(false);
			}

			@Override
			public void onAdClicked(AdInfo adInfo) {
				ULog.log("IronSourceAdInterstitial::onAdClicked");
			}

			/**
			 * A shown interstitial is used up, so the next one is loaded.
			 */
			@Override
			public void onAdClosed(AdInfo adInfo) {
				ULog.log("IronSourceAdInterstitial::onAdClosed");
				adPlacement.loadAd();
			}
		});
	}

	@Override
	public void processLoadAd() {
		ULog.log("IronSourceAdInterstitial::processLoadAd");
		IronSource.loadInterstitial();
	}

	@Override
	public void processShow() {
		ULog.log("IronSourceAdInterstitial::processShow");
		// processShow returns at once; the show runs later on the activity's UI thread.
		mAdapter.getApp().runOnUiThread(this::processShowHelper);
	}

	void processShowHelper() {
		// onAdShow is called before the SDK show, so it comes ahead of the show callbacks.
		adPlacement.onAdShow();
		// adId is the IronSource placement name; IronSourceAdapter uses this same name to match
		// impression data back to the placement.
		IronSource.showInterstitial(adId);
	}

	@Override
	public void onDestroy() {
		ULog.log("IronSourceAdInterstitial::onDestroy");
	}
}
