/*
 * Wraps the User Messaging Platform's ConsentInformation in one lazily made instance, so consent
 * is requested and kept in one place. gatherConsent first refreshes the consent information,
 * adding AdMob's test devices as debug devices. It then loads and shows the consent form if the
 * platform says one is required. Each path ends by calling the listener once. canRequestAds reads
 * the stored result, so it is only meaningful after the listener has fired.
 */
package com.zensarel.unity.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.zensarel.unity.ULog;

import java.util.ArrayList;

/**
 * One instance for the app. Asks the User Messaging Platform for the user's consent before any ad
 * is requested.
 */
public class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;
    private final ConsentInformation consentInformation;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Made on the first call; the context of any later call is not used.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Updates the consent information, with the AdMob entry's test devices as debug devices, then
     * shows the consent form when one is required. The listener gets the error, or null.
     */
    public void gatherConsent(Activity activity, ArrayList<AdNetWorkConfig> configs, OnConsentGatheringCompleteListener listener) {
        ConsentDebugSettings.Builder debugSettings = new ConsentDebugSettings.Builder(activity);
        // When the configs have no AdMob entry, no debug devices are added and the request goes
        // ahead as normal.
        AdNetWorkConfig admobConfig = AdManagerHandler.getByType(configs, AdNetwork.ADMOB);
        if (admobConfig != null) {
            for (String testDevice : admobConfig.testDevices) {
                debugSettings.addTestDeviceHashedId(testDevice);
            }
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings.build()).build();

        // On a successful update the form step follows; formError is null when no form was needed
        // or it finished without error.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    ULog.log("GoogleMobileAdsConsentManager consent form error = [" + (formError != null ? formError.getMessage() : null) + "]");
                    listener.consentGatheringComplete(formError);
                }),
                requestConsentError -> {
                    ULog.log("GoogleMobileAdsConsentManager consent update error = [" + requestConsentError.getMessage() + "]");
                    listener.consentGatheringComplete(requestConsentError);
                });
    }
}
