// Stand-in for the Unity Ads SDK: initialisation with a game id reports success; after it, a load with a placement id
// reports the ad loaded, an empty id a load failure; a show reports its start, then its completion.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    /** Test switch: true is a user who skips the ad. Only tests set it. */
    public static boolean userSkips;

    private static String gameId;

    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * testMode is ignored, unlike Unity Ads, where it selects test ads.
     */
    public static void initialize(Context context, String id, boolean testMode, IUnityAdsInitializationListener listener) {
        if (id == null || id.isEmpty()) {
            post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "No game id"));
            return;
        }
        gameId = id;
        post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (gameId == null) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "No placement id");
            } else {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * Shows nothing and never checks that a load succeeded, unlike Unity Ads, which reports
     * NOT_READY for a placement that is not loaded.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, userSkips ? UnityAdsShowCompletionState.SKIPPED : UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
