package com.zensarel.unity.ad;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.zensarel.unity.ULog;

/**
 * The constructor registers the rewarded video listener through IronSource's static API.
 */
class IronSourceAdReward extends AdPlacementHandler {
	private final IronSourceAdapter mAdapter;

	public IronSourceAdReward(IronSourceAdapter adapter) {
		mAdapter = adapter;

		IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
			/**
			 * Invoked when an Ad completion
			 * so you can provide the reward.
			 */
			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo) {
				ULog.log("IronSourceAdReward::onAdRewarded " + placement.getPlacementName());
				// Pays at once only if the close came first. Otherwise onAdClosed pays. Both flags
				// are reset so the reward happens once.
				rewardVideoCompleted = true;
				if(rewardVideoClosed){
					rewardVideoClosed = false;
					rewardVideoCompleted = false;

					onRewarded();
				}
			}

			/**
			 * Invoked if the show Fail for whatever reason.
			 * @param ironSourceError - An object which represents the reason of showRewardedVideo failure.
			 */
			@Override
			public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
				ULog.log("IronSourceAdReward::onRewardedVideoAdShowFailed " + ironSourceError.getErrorMessage());
				adPlacement.onLoadCompleted(false);
			}

			/**
			 * Invoked when the end user clicked on the RewardedVideo ad
			 */
			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo) {
				ULog.log("IronSourceAdReward::onRewardedVideoAdClicked " + placement.getPlacementName());
			}

			/**
			 * Invoked when the Rewarded Video ad view is closed.
			 * Rewards if the video was completed, otherwise reports an interruption, then reloads.
			 */
			@Override
			public void onAdClosed(AdInfo adInfo) {
				ULog.log("IronSourceAdReward::onRewardedVideoAdClosed");
				// If no reward has arrived yet, the interrupt callback fires once the main looper gets
				// to it, unless a reward that follows the close has paid by then.
				rewardVideoClosed = true;
				if(rewardVideoCompleted){
					rewardVideoClosed = false;
					rewardVideoCompleted = false;

					onRewarded();
				}else {
					new Handler(Looper.getMainLooper()).post(() -> {
						if(rewardVideoClosed){
							rewardVideoClosed = false;
							onInterrupted();
						}
					});
				}
				// Reloads after every close, rewarded or not, so readiness is refreshed for the
				// next show.
				adPlacement.loadAd();
			}

			/**
			 * Invoked when a rewarded video becomes available.
			 */
			@Override
			public void onAdAvailable(AdInfo adInfo) {
				ULog.log("IronSourceAdReward::onAdAvailable");
				adPlacement.onLoadCompleted(isRewardVideoReady());
			}

			/**
			 * Invoked when the Rewarded Video ad view has opened.
			 */
			@Override
			public void onAdOpened(AdInfo adInfo) {
				ULog.log("IronSourceAdReward::onRewardedVideoAdOpened");
				adPlacement.onAdShowSuccess();

				// Clears flags left over from a previous show before this one reports.
				rewardVideoClosed = false;
				rewardVideoCompleted = false;
			}

			/**
			 * Invoked when no rewarded video is available.
			 */
			@Override
			public void onAdUnavailable(){
				ULog.log("IronSourceAdReward::onAdUnavailable");
				adPlacement.onLoadCompleted(isRewardVideoReady());
			}
		});
	}

	/**
	 * Requests nothing from the SDK. It only reports the current availability for this adId.
	 */
	@Override
	public void processLoadAd() {
		ULog.log("IronSourceAdReward::processLoadAd");
		adPlacement.onLoadCompleted(isRewardVideoReady());
	}

	@Override
	public void processShow() {
		ULog.log("IronSourceAdReward::processShow");
		// The show runs on the UI thread, and onAdShow runs before showRewardedVideo.
		mAdapter.getApp().runOnUiThread(this::processShowHelper);
	}

	void processShowHelper() {
		adPlacement.onAdShow();
		IronSource.showRewardedVideo(adId);
	}

	@Override
	public void onDestroy() {
		ULog.log("IronSourceAdReward::onDestroy");
	}

	// The reward and close callbacks may arrive in either order; reward once both have happened.
	private boolean rewardVideoCompleted, rewardVideoClosed;

	private void onRewarded() {
		ULog.log("IronSourceAdReward::onRewarded");
		RewardVideoAdPlacement adPlacement = (RewardVideoAdPlacement) this.adPlacement;
		if (adPlacement != null) {
			adPlacement.onRewarded();
		}
	}

	private void onInterrupted() {
		ULog.log("IronSourceAdReward::onInterrupted");
		RewardVideoAdPlacement adPlacement = (RewardVideoAdPlacement) this.adPlacement;
		if (adPlacement != null) {
			adPlacement.onInterupt();
		}
	}
	
	private boolean isRewardVideoReady(){
		boolean isRewardedVideoAvailable = IronSource.isRewardedVideoAvailable();
		boolean isRewardedVideoPlacementCapped = IronSource.isRewardedVideoPlacementCapped(adId);
		// Ready only when a video is available and this placement isn't capped.
		boolean ready = isRewardedVideoAvailable && !isRewardedVideoPlacementCapped;
		ULog.log("IronSourceAdReward::isRewardVideoReady " + ready);
		return ready;
	}
}
