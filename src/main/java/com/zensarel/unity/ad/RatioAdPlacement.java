/*
 * Placement with a per-day offer budget that each offer spends and a new day restores.
 */
package com.zensarel.unity.ad;

import com.zensarel.unity.ULog;

public class RatioAdPlacement extends AdPlacement {
	private int mOfferChance;
	/**
	 * The value last given to setOfferChance, which onNewDay restores.
	 */
	private int mSpecifyChance;

	public RatioAdPlacement(AdNetwork id, String name, String adId, AdPlacementHandler adPlacementHandler) {
		super(id, name, adId, adPlacementHandler);
	}

	public int getOfferChance() {
		return mOfferChance;
	}

	/**
	 * Never drops below zero: set to 2 and offered three times, it ends at 0.
	 */
	public void onOffered() {
		mOfferChance--;
		if (mOfferChance < 0) {
			mOfferChance = 0;
		}
	}


	@Override
	public void onNewDay() {
		super.onNewDay();
		resetOfferChance(mSpecifyChance);
	}

	public RatioAdPlacement setOfferChance(int specifyChance) {
		return resetOfferChance(specifyChance);
	}

	private RatioAdPlacement resetOfferChance(int specifyChance) {
		this.mSpecifyChance = specifyChance;
		this.mOfferChance = specifyChance;

		ULog.log("RatioAdPlacement::resetOfferChance " + name + " " + mOfferChance + " " + mSpecifyChance);

		return this;
	}
}
