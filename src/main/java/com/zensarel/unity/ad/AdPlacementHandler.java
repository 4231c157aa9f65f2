/*
 * Each network subclass turns processLoadAd and processShow into calls on its SDK and reports the
 * results back to adPlacement; onPause does nothing unless a subclass overrides it.
 */
package com.zensarel.unity.ad;

/**
 * Base of every network's handler. AdPlacement's constructor calls init, so the handler knows its
 * ad id and the placement it reports to.
 */
public abstract class AdPlacementHandler {
    protected String adId;
    protected AdPlacement adPlacement;

    public void init(String adId, AdPlacement adPlacement) {
        this.adId = adId;
        this.adPlacement = adPlacement;
    }

    public abstract void processLoadAd();

    public abstract void processShow();

    public abstract void onDestroy();

    public void onPause(boolean isPause) {
    }
}
