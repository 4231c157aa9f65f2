/*
 * Reward video placement that passes its name to the reward or interrupt callback when told to;
 * with no callback set, nothing happens.
 */
package com.zensarel.unity.ad;

import com.zensarel.unity.CallBack;

public class RewardVideoAdPlacement extends RatioAdPlacement {
	public CallBack<String> mRewardAdCallback;
	public CallBack<String> mInteruptCallback;

	public RewardVideoAdPlacement(AdNetwork id, String name, String adId, AdPlacementHandler adPlacementHandler) {
		super(id, name, adId, adPlacementHandler);
	}

	public void onRewarded(){
		if(mRewardAdCallback != null){
			mRewardAdCallback.call(name);
		}
	}

	public void onInterupt(){
		if(mInteruptCallback != null){
			mInteruptCallback.call(name);
		}
	}
}
