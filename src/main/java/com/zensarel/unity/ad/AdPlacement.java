/*
 * Tracks one ad slot's loading and ready state and passes the work to its handler. loadAd and show
 * call processLoadAd and processShow, and the handler reports back through onLoadCompleted,
 * onAdShow and onPaidEvent. Show and paid events reach the outside through optional callbacks.
 */
package com.zensarel.unity.ad;

import com.zensarel.unity.CallBack;

public class AdPlacement {
    public AdNetwork id;
    public String name;
    public String adId;
    public CallBack<String> onAdShowCallback;
    public CallBack<String> paidEventCallback;
    public boolean isLoading;
    public boolean isReady;
    public AdPlacementManager adPlacementManager;
    protected AdPlacementHandler adHandler;

    public AdPlacement(AdNetwork id, String name, String adId, AdPlacementHandler adHandler) {
        this.id = id;
        this.name = name;
        this.adId = adId;
        this.adHandler = adHandler;
        // The handler receives the ad id and this placement before any load, so its callbacks can
        // report back here.
        this.adHandler.init(adId, this);
    }

    public AdPlacement loadAd() {
        // isLoading blocks a second request while one is running; only onLoadCompleted clears it.
        if (!isLoading) {
            isLoading = true;
            isReady = false;
            adHandler.processLoadAd();
        }

        return this;
    }

    public void onNewDay() {

    }

    public void onLoadCompleted(boolean isSuccess) {
        isLoading = false;
        isReady = isSuccess;
    }

    public boolean show() {
        if (isReady) {
            // isReady is cleared before showing, so each successful load allows at most one show.
            isReady = false;
            adHandler.processShow();
            return true;
        }
        else {
            // Asking to show while not ready starts a load and returns false.
            loadAd();
        }

        return false;
    }

    public void onDestroy() {
        adHandler.onDestroy();
    }

    public void onPause(boolean isPause) {
        adHandler.onPause(isPause);
    }

    public void onAdShowSuccess() {

    }

    public void onAdShow() {
        if(onAdShowCallback != null) {
            onAdShowCallback.call(name);
        }
    }

    public void queueLoading() {
        adPlacementManager.addQueueLoading(this);
    }

    public void onPaidEvent(final String json) {
        if(paidEventCallback != null) {
            paidEventCallback.call(json);
        }
    }
}
