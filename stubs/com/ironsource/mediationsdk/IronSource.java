// Stand-in for the IronSource LevelPlay SDK: with an app key, rewarded videos become available after init and again
// after each show, and an interstitial load reports it ready; a show reports the ad opened, one impression (revenue),
// the reward (rewarded videos), then its close.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;

public class IronSource {
    /** Test switch: "watched" (reward, then close), "late reward" (close, then reward) or "skipped" (no reward). */
    public static String userEnding = "watched";

    static boolean consent;
    static final HashMap<String, String> metaData = new HashMap<>();
    private static String appKey;
    private static boolean rewardedVideoAvailable, interstitialReady;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static final ArrayList<ImpressionDataListener> impressionDataListeners = new ArrayList<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static boolean hasAppKey() {
        return appKey != null && !appKey.isEmpty();
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /**
     * Only a non-empty key counts as a working setup. No ad network is contacted, and rewarded
     * video availability is reported in the next posted task.
     */
    public static void init(Context context, String key) {
        appKey = key;
        post(IronSource::loadRewardedVideo);
    }

    private static void loadRewardedVideo() {
        rewardedVideoAvailable = hasAppKey();
        if (rewardedVideoListener != null) {
            if (rewardedVideoAvailable) {
                rewardedVideoListener.onAdAvailable(new AdInfo());
            } else {
                rewardedVideoListener.onAdUnavailable();
            }
        }
    }

    /**
     * Only logs here, unlike IronSource, which uses these lifecycle calls.
     */
    public static void onPause(Activity activity) {
        Log.i("IronSource", "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i("IronSource", "onResume");
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.remove(listener);
    }

    private static void reportImpression(String placementName) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(new ImpressionData(placementName, 0.0025, "BID"));
        }
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * Always false, so no placement is ever capped, unlike IronSource, which applies each
     * placement's capping.
     */
    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    /**
     * Shows nothing. The whole show runs in one posted task, with the reward placed by userEnding,
     * and every show reports the same impression revenue. After the close, a new video becomes
     * available at once.
     */
    public static void showRewardedVideo(String placementName) {
        AdInfo adInfo = new AdInfo();
        if (!rewardedVideoAvailable) {
            post(() -> rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo));
            return;
        }
        rewardedVideoAvailable = false;
        post(() -> {
            Placement placement = new Placement(placementName);
            rewardedVideoListener.onAdOpened(adInfo);
            reportImpression(placementName);
            if (userEnding.equals("watched")) {
                rewardedVideoListener.onAdRewarded(placement, adInfo);
            }
            rewardedVideoListener.onAdClosed(adInfo);
            if (userEnding.equals("late reward")) {
                rewardedVideoListener.onAdRewarded(placement, adInfo);
            }
            loadRewardedVideo();
        });
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = hasAppKey();
            if (interstitialReady) {
                interstitialListener.onAdReady(new AdInfo());
            } else {
                interstitialListener.onAdLoadFailed(new IronSourceError(510, "No app key"));
            }
        });
    }

    public static void showInterstitial(String placementName) {
        AdInfo adInfo = new AdInfo();
        if (!interstitialReady) {
            post(() -> interstitialListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo));
            return;
        }
        interstitialReady = false;
        post(() -> {
            interstitialListener.onAdOpened(adInfo);
            interstitialListener.onAdShowSucceeded(adInfo);
            reportImpression(placementName);
            interstitialListener.onAdClosed(adInfo);
        });
    }
}
