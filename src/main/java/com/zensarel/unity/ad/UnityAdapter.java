/*
 * Makes Unity Ads interstitial and rewarded placements for an activity. UnityInterstitial is both
 * the load listener and the show listener, so it passes itself to UnityAds.load and UnityAds.show
 * and maps their callbacks onto adPlacement. A show failure counts as a failed load. A completed
 * show triggers a new load. UnityRewardVideo reuses all of this and overrides only onCompleted,
 * which decides between a reward and an interruption.
 */
package com.zensarel.unity.ad;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.zensarel.unity.ULog;

/**
 * Unity Ads is initialised by AdManagerHandler.loadUnitySdk before this adapter is made.
 */
public class UnityAdapter {
    Activity app;

    public UnityAdapter(Activity app, AdNetWorkConfig adNetworkConfig) {
        this.app = app;
    }

    public Activity getApp() {
        return app;
    }

    public RatioAdPlacement createInterstitial(String adId) {
        return new RatioAdPlacement(AdNetwork.UNITY, "unity_interstitial", adId, new UnityInterstitial(this));
    }

    public RewardVideoAdPlacement createRewardVideo(String adId) {
        return new RewardVideoAdPlacement(AdNetwork.UNITY, "unity_reward_video", adId, new UnityRewardVideo(this));
    }

    /**
     * Loads and shows the Unity Ads placement adId; after each completion the next ad is loaded.
     */
    public static class UnityInterstitial extends AdPlacementHandler implements IUnityAdsLoadListener, IUnityAdsShowListener {
        /**
         * Supplies the activity, which is needed for runOnUiThread and as UnityAds.show's first
         * argument.
         */
        private final UnityAdapter mAdapter;

        public UnityInterstitial(UnityAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void processLoadAd() {
            ULog.log(getClass().getSimpleName() + "::processLoadAd() " + adId);
            // The result arrives in onUnityAdsAdLoaded or onUnityAdsFailedToLoad on this same
            // object.
            UnityAds.load(adId, this);
        }

        @Override
        public void processShow() {
            // The show runs on the UI thread, and onAdShow is called first so the placement is
            // marked before the SDK starts.
            mAdapter.getApp().runOnUiThread(() -> {
                adPlacement.onAdShow();
                UnityAds.show(mAdapter.getApp(), adId, this);
            });
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            ULog.log(getClass().getSimpleName() + "::onUnityAdsAdLoaded() " + placementId);
            adPlacement.onLoadCompleted(true);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            ULog.log(getClass().getSimpleName() + "::onUnityAdsFailedToLoad() " + placementId + " " + message);
            adPlacement.onLoadCompleted(false);
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            ULog.log(getClass().getSimpleName() + "::onUnityAdsShowFailure() " + placementId + " " + message);
            // A show failure goes through onLoadCompleted(false), the same path as a failed load.
            adPlacement.onLoadCompleted(false);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            ULog.log(getClass().getSimpleName() + "::onUnityAdsShowStart() " + placementId);
            // The start of playback, not its completion, is what counts as a successful show.
            adPlacement.onAdShowSuccess();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            ULog.log(getClass().getSimpleName() + "::onUnityAdsShowComplete() " + placementId + " " + state);
            // The reward or interruption for the ad just shown is reported first; only then does
            // loadAd fetch the next ad, since a shown ad must be loaded again.
            onCompleted(state);
            adPlacement.loadAd();
        }

        /**
         * Hook for subclasses; it is empty here, so for an interstitial a completion only leads to
         * the reload.
         */
        protected void onCompleted(UnityAds.UnityAdsShowCompletionState state) {
        }
    }

    /**
     * Rewards a video watched to the end; a skipped one is an interruption.
     */
    public static class UnityRewardVideo extends UnityInterstitial {
        public UnityRewardVideo(UnityAdapter adapter) {
            super(adapter);
        }

        @Override
        protected void onCompleted(UnityAds.UnityAdsShowCompletionState state) {
            // The cast needs a placement built by createRewardVideo, the only place in this code
            // that builds this class.
            RewardVideoAdPlacement p = (RewardVideoAdPlacement) adPlacement;
            // Any state other than COMPLETED, such as a skip, counts as an interruption; for
            // example, with userSkips set the test sees only the interrupted callback.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                p.onRewarded();
            } else {
                p.onInterupt();
            }
        }
    }
}
