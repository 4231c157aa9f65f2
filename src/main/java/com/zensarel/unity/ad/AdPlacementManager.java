/*
 * Holds every banner, interstitial and reward video placement in three lists and passes calls on
 * to them: lifecycle events, callback setup, readiness checks and showing. Each add method links
 * the placement back to this manager before storing it. Showing an interstitial or reward video
 * picks at random among ready placements whose offer chance is near the highest. It then spends
 * one of the chosen placement's offer chance and asks not-ready placements to load along the way.
 * Placements can also be queued for loading, and the next update call drains the queue.
 */
package com.zensarel.unity.ad;

import com.zensarel.unity.CallBack;
import com.zensarel.unity.ULog;

import java.util.ArrayList;
import java.util.Random;

public class AdPlacementManager {
	public ArrayList<BannerAdPlacement> banners = new ArrayList<>();
	public ArrayList<RatioAdPlacement> interstitals = new ArrayList<>();
	public ArrayList<RewardVideoAdPlacement> rewardVideos = new ArrayList<>();

	public BannerAdPlacement addBanner(BannerAdPlacement bannerAdPlacement) {
		bannerAdPlacement.adPlacementManager = this;
		this.banners.add(bannerAdPlacement);

		return bannerAdPlacement;
	}

	/**
	 * Walks backwards so that removing an entry doesn't shift the next one past the index, and
	 * removes every banner whose network matches by identity.
	 */
	public void removeBanner(AdNetwork network) {
		for (int i = banners.size() - 1; i >= 0; i--) {
			if (banners.get(i).id == network) {
				banners.remove(i);
			}
		}
	}

	public void removeInterstital(AdNetwork network) {
		for (int i = interstitals.size() - 1; i >= 0; i--) {
			if (interstitals.get(i).id == network) {
				interstitals.remove(i);
			}
		}
	}

	public RatioAdPlacement addInterstital(RatioAdPlacement ratioAdPlacement) {
		ratioAdPlacement.adPlacementManager = this;
		this.interstitals.add(ratioAdPlacement);

		return ratioAdPlacement;
	}


	public void removeRewardVideo(AdNetwork network) {
		for (int i = rewardVideos.size() - 1; i >= 0; i--) {
			if (rewardVideos.get(i).id == network) {
				rewardVideos.remove(i);
			}
		}
	}

	/**
	 * The same object comes back, though typed as RatioAdPlacement.
	 */
	public RatioAdPlacement addRewardVideo(RewardVideoAdPlacement rewardVideoAdPlacement) {
		rewardVideoAdPlacement.adPlacementManager = this;
		this.rewardVideos.add(rewardVideoAdPlacement);

		return rewardVideoAdPlacement;
	}

	/**
	 * Searches banners, then interstitials, then reward videos, and returns the first placement
	 * whose ad id equals the given one, or null when none does; each comparison is logged.
	 */
	public AdPlacement findPlacement(String adId) {
		for (AdPlacement adPlacement : banners) {
			ULog.log("Compare banner [" + adPlacement.adId + "] [" + adId + "]");
			if(adPlacement.adId.compareTo(adId) == 0){
				return adPlacement;
			}
		}

		for (AdPlacement adPlacement : interstitals) {
			ULog.log("Compare interstitals [" + adPlacement.adId + "] [" + adId + "]");
			if(adPlacement.adId.compareTo(adId) == 0){
				return adPlacement;
			}
		}

		for (AdPlacement adPlacement : rewardVideos) {
			ULog.log("Compare rewardVideos [" + adPlacement.adId + "] [" + adId + "]");
			if(adPlacement.adId.compareTo(adId) == 0){
				return adPlacement;
			}
		}

		return null;
	}

	public void hideBanner() {
		for (int i = 0, len = banners.size(); i < len; i++) {
			BannerAdPlacement adPlacement = banners.get(i);
			adPlacement.hideBanner();
		}
	}

	/**
	 * Placements whose network is in the array are skipped entirely; a null array excludes none.
	 */
	public boolean showInterstitial(AdNetwork[] exceptAdNetwork) {
		return showRatioAd(interstitals,exceptAdNetwork);
	}

	public boolean showRewardVideo(AdNetwork[] exceptAdNetwork) {
		return showRatioAd(rewardVideos, exceptAdNetwork );
	}

	/**
	 * Makes two passes over the list: the first finds the highest offer chance among ready,
	 * non-excluded placements and asks each not-ready, non-excluded one to load; the second
	 * collects the ready ones within one of that maximum.
	 */
	public <T extends RatioAdPlacement> boolean showRatioAd(ArrayList<T> ratioAdPlacements, AdNetwork[] exceptAdNetwork) {
		boolean isOffered = false;
		int len = ratioAdPlacements.size();
		if(len > 0){
			ArrayList<T> buffer = new ArrayList<>();
			// Starts at zero, so when every ready placement has chance 0 the threshold becomes -1
			// and all of them qualify.
			int maxChance = 0;
			for(int i = 0; i < len; ++i){
				T ratioAdPlacement = ratioAdPlacements.get(i);

				boolean skip = false;
				if(exceptAdNetwork != null){
					for(AdNetwork adNetwork : exceptAdNetwork){
						if(adNetwork == ratioAdPlacement.id){
							skip = true;
							break;
						}
					}
				}

				if(!skip){
					if(ratioAdPlacement.isReady){
						if(maxChance < ratioAdPlacement.getOfferChance()){
							maxChance = ratioAdPlacement.getOfferChance();
						}
					}else {
						ratioAdPlacement.loadAd();
					}
				}
			}

			for(int i = 0; i < len; ++i){
				T ratioAdPlacement = ratioAdPlacements.get(i);

				boolean skip = false;
				if(exceptAdNetwork != null){
					for(AdNetwork adNetwork : exceptAdNetwork){
						if(adNetwork == ratioAdPlacement.id){
							skip = true;
							break;
						}
					}
				}

				if(!skip){
					if(ratioAdPlacement.isReady){
						ULog.log("AdPlacementManager::showRatioAd " + ratioAdPlacement.name + " " + ratioAdPlacement.getOfferChance() + " " + maxChance);
						// Example: chances 3, 2 and 1 give a maximum of 3 and a threshold of 2, so
						// only the first two go into the buffer.
						if(ratioAdPlacement.getOfferChance() >= (maxChance - 1)){
							buffer.add(ratioAdPlacement);
						}
					}
				}
			}
			// An empty buffer means nothing is ready, so the method returns false without showing
			// anything.
			if(buffer.size() > 0){
				int idx = new Random().nextInt(buffer.size());

				RatioAdPlacement bestAdPlacement = buffer.get(idx);
				isOffered = bestAdPlacement.show();

				// count offer chance
				bestAdPlacement.onOffered();
				if(isOffered){
					return true;
				}
			}
		}

		return isOffered;
	}

	/**
	 * RatioAdPlacement's override also restores each interstitial and reward video offer chance to
	 * its last set value.
	 */
	public void onNewDay() {
		doAction(banners, AdPlacement::onNewDay);
		doAction(interstitals, RatioAdPlacement::onNewDay);
		doAction(rewardVideos, RatioAdPlacement::onNewDay);
	}

	public void onPause(boolean pause) {
		doAction(banners, adPlacement -> adPlacement.onPause(pause));
		doAction(interstitals, adPlacement -> adPlacement.onPause(pause));
		doAction(rewardVideos, adPlacement -> adPlacement.onPause(pause));
	}

	public void onDestroy() {
		doAction(banners, AdPlacement::onDestroy);
		doAction(interstitals, AdPlacement::onDestroy);
		doAction(rewardVideos, AdPlacement::onDestroy);
	}

	/**
	 * Only interstitials and reward videos are asked to reload; banners are left alone.
	 */
	public void checkLoading() {
		doAction(interstitals, adPlacement -> {
			if(!adPlacement.isReady){
				adPlacement.loadAd();
			}
		});

		doAction(rewardVideos, adPlacement -> {
			if(!adPlacement.isReady){
				adPlacement.loadAd();
			}
		});
	}

	private <T extends AdPlacement> void doAction(ArrayList<T> list, CallBack<T> callBack){
		for(T adPlacement : list){
			callBack.call(adPlacement);
		}
	}

	/**
	 * Drains the queue from the end and loads each non-null entry that isn't ready yet; every
	 * entry is removed whether or not it was loaded.
	 */
	public void update(float pSecondsElapsed) {
		for (int i = queueLoading.size() - 1; i >= 0; i--) {
			AdPlacement adPlacement = queueLoading.get(i);
			if (adPlacement != null && !adPlacement.isReady) {
				adPlacement.loadAd();
			}
			queueLoading.remove(i);
		}
	}

	/**
	 * Filled by addQueueLoading and emptied on each update call.
	 */
	private final ArrayList<AdPlacement> queueLoading = new ArrayList<>();
	public void addQueueLoading(AdPlacement adPlacement) {
		queueLoading.add(adPlacement);
	}

	public boolean hasRewardVideoReady() {
		return isAdReady(rewardVideos, null);
	}

	public boolean hasInterstitialReady() {
		return isAdReady(interstitals, null);
	}

	/**
	 * Keeps scanning after finding a ready placement, so every not-ready, non-excluded placement
	 * gets a load request as a side effect.
	 */
	public <T extends AdPlacement> boolean isAdReady(ArrayList<T> ratioAdPlacements, AdNetwork[] exceptAdNetwork) {
		boolean isReady = false;
		int len = ratioAdPlacements.size();
		for(int i = 0; i < len; ++i){
			T ratioAdPlacement = ratioAdPlacements.get(i);

			boolean skip = false;
			if(exceptAdNetwork != null){
				for(int j = 0; j < exceptAdNetwork.length; j++){
					if(exceptAdNetwork[j] == ratioAdPlacement.id){
						skip = true;
						break;
					}
				}
			}

			if(!skip){
				if(ratioAdPlacement.isReady){
					isReady = true;
				}else {
					ratioAdPlacement.loadAd();
				}
			}
		}

		return isReady;
	}

	public void setInterstitialOnAdShowCallback(CallBack<String> callback) {
		setOnAdShowCallback(interstitals, callback);
	}

	public void setRewardVideosOnAdShowCallback(CallBack<String> callback) {
		setOnAdShowCallback(rewardVideos, callback);
	}

	/**
	 * Only placements already in the list get the callback; ones added later keep whatever they
	 * had.
	 */
	public <T extends AdPlacement> void setOnAdShowCallback(ArrayList<T> ratioAdPlacements, CallBack<String> callback) {
		for(int i = 0, len = ratioAdPlacements.size(); i < len; i++){
			T ratioAdPlacement = ratioAdPlacements.get(i);
			ratioAdPlacement.onAdShowCallback = callback;
		}
	}

	public void setRewardVideosRewardedCallback(CallBack<String> callback) {
		for(int i = 0, len = rewardVideos.size(); i < len; i++){
			rewardVideos.get(i).mRewardAdCallback = callback;
		}
	}

	public void setRewardVideosInteruptedCallback(CallBack<String> callback) {
		for(int i = 0, len = rewardVideos.size(); i < len; i++){
			rewardVideos.get(i).mInteruptCallback = callback;
		}
	}

	/**
	 * Unlike the other setters, this one reaches banners as well as interstitials and reward
	 * videos.
	 */
	public void setPaidEventCallback(CallBack<String> callback) {
		for(int i = 0, len = rewardVideos.size(); i < len; i++){
			rewardVideos.get(i).paidEventCallback = callback;
		}
		for(int i = 0, len = interstitals.size(); i < len; i++){
			interstitals.get(i).paidEventCallback = callback;
		}
		for(int i = 0, len = banners.size(); i < len; i++){
			banners.get(i).paidEventCallback = callback;
		}
	}
}
