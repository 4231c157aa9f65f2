// Stand-in for Google Mobile Ads' rewarded ad: a load with an ad unit id reports the ad loaded, an empty id a load
// failure; a show reports the ad shown, its paid event, the earned reward, then its dismissal.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Test switch: "watched" (reward, then dismissal), "late reward" (dismissal, then reward) or "skipped" (no reward). */
    public static String userEnding = "watched";

    private FullScreenContentCallback callback;
    private OnPaidEventListener paidEventListener;

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    /**
     * Shows nothing and ignores the activity. All callbacks run in one posted task, with the
     * reward placed by userEnding, whereas Google Mobile Ads displays the ad and reports the
     * reward and dismissal as the user acts.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (paidEventListener != null) {
                paidEventListener.onPaidEvent(new AdValue(3, "USD", 4500));
            }
            if (userEnding.equals("watched")) {
                rewardListener.onUserEarnedReward(new RewardItem() {});
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
            if (userEnding.equals("late reward")) {
                rewardListener.onUserEarnedReward(new RewardItem() {});
            }
        });
    }
}
