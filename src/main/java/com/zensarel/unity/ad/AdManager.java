/*
 * Static entry points, reached through the current Unity activity, that forward ad requests to one
 * shared AdManagerHandler. initAd or initAdWithActivity must run first to create that handler.
 * Until then the readiness and show calls return true and the lifecycle calls do nothing.
 * parseConfig turns one comma-separated network description into an AdNetWorkConfig, and the
 * handler merges it over the values read from its asset file.
 */
package com.zensarel.unity.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.zensarel.unity.ULog;
import com.unity3d.player.UnityPlayer;

public class AdManager {
    /**
     * Null until the first init call; each later init call replaces it with a new handler.
     */
    public static AdManagerHandler adManagerHandler;

    public static void initAd(String config) {
        Activity activity = UnityPlayer.currentActivity;

        AdManager.initAdWithActivity(activity, config);
    }

    public static void initAdWithActivity(Activity context, String config) {
        adManagerHandler = new AdManagerHandler();
        adManagerHandler.initAd(context, config);
    }

    public static boolean hasRewardVideoReady() {
        if (adManagerHandler != null) {
            return adManagerHandler.hasRewardVideoReady();
        }
        // Reports true while no handler exists, so callers get true before initialization.
        return true;
    }

    public static boolean showRewardVideo() {
        if (adManagerHandler != null) {
            return adManagerHandler.showRewardVideo();
        }
        return true;
    }

    public static boolean showInterstitial() {
        if (adManagerHandler != null) {
            return adManagerHandler.showInterstitial();
        }
        return true;
    }

    public static boolean hasInterstitialReady() {
        if (adManagerHandler != null) {
            return adManagerHandler.hasInterstitialReady();
        }
        return true;
    }

    public static void onPause() {
        if (adManagerHandler != null) {
            // Pause and resume share one handler method, selected by the boolean.
            adManagerHandler.onPause(true);
        }
    }

    public static void onResume() {
        if (adManagerHandler != null) {
            adManagerHandler.onPause(false);
        }
    }

    public static void onNewDay() {
        if (adManagerHandler != null) {
            adManagerHandler.onNewDay();
        }
    }

    public static void showTestSuite() {
        Activity activity = UnityPlayer.currentActivity;

        AdManager.showTestSuiteWithActivity(activity);
    }

    public static void showTestSuiteWithActivity(final Activity context) {
        // The ad inspector is opened from the UI thread by posting through runOnUiThread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.openAdInspector(context, new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(AdInspectorError error) {
                        // A null error is logged as the text null.
                        ULog.log("showTestSuite error = [" + (error != null ? error.getMessage() : null) + "]");
                    }
                });
            }
        });
    }

    /**
     * The string holds four header fields (network, enabled, appId, one more that is skipped),
     * then groups of four (adType, enabled, adId, adRatio). Example: "1,1,app,x,2,1,unit,50" gives
     * network fromInteger(1), enabled, appId "app", and one ad config of type fromInteger(2),
     * enabled, id "unit", ratio 50.
     */
    public static AdNetWorkConfig parseConfig(String config) {
        if (config != null && config.length() > 0) {
            try {
                String[] strings = config.split(",");

                int idx = 0;

                AdNetWorkConfig netWorkConfig = new AdNetWorkConfig();
                netWorkConfig.network = AdNetwork.fromInteger(Integer.parseInt(strings[idx++]));
                netWorkConfig.enabled = Integer.parseInt(strings[idx++]) > 0;
                netWorkConfig.appId = strings[idx++];
                // Skips the fourth header field without reading it.
                idx++;

                // A trailing group with fewer than four fields overruns the array, and the catch
                // below then discards the whole config.
                while (idx < strings.length) {
                    AdConfig adConfig = new AdConfig();
                    adConfig.adType = AdType.fromInteger(Integer.parseInt(strings[idx++]));
                    adConfig.enabled = Integer.parseInt(strings[idx++]) > 0;
                    adConfig.adId = strings[idx++];
                    adConfig.adRatio = Integer.parseInt(strings[idx++]);

                    netWorkConfig.add(adConfig);
                }

                return netWorkConfig;
            } catch (Exception e) {
                // Any non-numeric or missing field ends here, and the caller gets null.
                ULog.log("AdNetWorkConfig Exception " + e.getMessage());

                return null;
            }
        }

        // Null or empty input also gives null, which initAd treats as "no runtime config".
        return null;
    }
}
