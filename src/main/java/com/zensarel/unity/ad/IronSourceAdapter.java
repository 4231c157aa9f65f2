/*
 * Starts the IronSource SDK for an activity and makes its interstitial and rewarded placements.
 * Each of these placements has a fixed name and the given adId. Before init, the constructor swaps
 * in a fresh impression-data listener, which routes revenue to the placement whose adId matches
 * the impression. onPause and onResume forward the activity lifecycle to the SDK.
 */
package com.zensarel.unity.ad;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.zensarel.unity.ULog;

public class IronSourceAdapter {
    /**
     * Static so that the next adapter can remove this one; it is null before the first adapter is
     * built.
     */
    private static ImpressionDataListener impressionDataListener;
    Activity app;

    /**
     * IronSource reports revenue through its impression data, in USD, under the placement name
     * that was shown; the placement with that adId passes it on as a paid event. A new adapter
     * (initAd again) takes the listener over, so an impression is reported once.
     */
    public IronSourceAdapter(Activity app, String appKey, AdPlacementManager adPlacementManager) {
        this.app = app;

        IronSource.removeImpressionDataListener(impressionDataListener);
        impressionDataListener = impressionData -> {
            ULog.log("IronSourceAdapter::onImpressionSuccess " + impressionData.getPlacement() + " " + impressionData.getRevenue());
            AdPlacement adPlacement = adPlacementManager.findPlacement(impressionData.getPlacement());
            // An impression whose placement name matches no placement is dropped.
            if (adPlacement != null) {
                // Converts revenue to micros with rounding; for example, 0.0025 gives
                // Math.round(2500.0), which is 2500, the value the tests expect.
                long micros = Math.round(impressionData.getRevenue() * 1000000);
                adPlacement.onPaidEvent(AdManagerHandler.toJson(AdNetwork.IRONSOURCE, "USD", micros, impressionData.getPrecision(), adPlacement.adId));
            }
        };
        IronSource.addImpressionDataListener(impressionDataListener);
        IronSource.init(app, appKey);
    }

    public Activity getApp() {
        return app;
    }

    public RatioAdPlacement createInterstitial(String adId) {
        // The name identifies the network's slot; adId is the IronSource placement name that gets
        // shown.
        return new RatioAdPlacement(AdNetwork.IRONSOURCE, "ironsource_interstitial", adId, new IronSourceAdInterstitial(this));
    }

    public RewardVideoAdPlacement createRewardVideo(String adId) {
        return new RewardVideoAdPlacement(AdNetwork.IRONSOURCE, "ironsource_reward_video", adId, new IronSourceAdReward(this));
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }
}
