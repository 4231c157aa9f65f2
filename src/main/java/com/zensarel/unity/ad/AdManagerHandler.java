/*
 * Builds the ad setup from a bundled asset file plus an optional runtime string, gathers consent,
 * then starts the ad SDKs and registers ad units with an AdPlacementManager. Flow: initAd, then
 * readAdConfig and addNetworkConfig, then checkLoadAdsSdk (from the consent callback and once
 * directly), then initializeMobileAdsSdk, which calls loadUnitySdk and the create*Adapter methods.
 * Two flags make the SDK setup run at most once. Ad events return to Unity through
 * UnitySendMessage. Pause and resume stop and restart a timer that ticks the placement manager
 * each second and rechecks loading each interval.
 */
package com.zensarel.unity.ad;

import android.app.Activity;
import android.os.CountDownTimer;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.ump.FormError;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.zensarel.unity.ULog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;
import com.vungle.ads.VunglePrivacySettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class AdManagerHandler implements IUnityAdsInitializationListener {
    Activity context;
    /**
     * Set once the full initialization has run; later attempts return early.
     */
    boolean isInitialized;
    /**
     * Guards loadUnitySdk, so the consent values are pushed to the SDKs only once.
     */
    boolean isUnityInitialized;
    /**
     * Kept across initAd calls on the same handler, so the asset is read only the first time.
     */
    ArrayList<AdNetWorkConfig> configs;
    GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    AdPlacementManager adPlacementManager;
    IronSourceAdapter ironSourceAdapter;
    private CountDownTimer countDownTimer;
    /**
     * Read from the asset's first line; getAutoLoadInterval maps 0 or less to 30.
     */
    int autoLoadInterval;

    /**
     * Locale.US keeps the digits ASCII. Example: an ordinal of 2, "USD" and 1500 give
     * {"adValue":{"network":2,"currencyCode":"USD","microValue":1500,...}}, with the string
     * arguments inserted as they are.
     */
    public static String toJson(AdNetwork network, String currencyCode, long microValue, String precision, String adId) {
        return String.format(Locale.US, "{\"adValue\":{\"network\":%d,\"currencyCode\":\"%s\",\"microValue\":%d,\"precisionType\":\"%s\",\"adId\":\"%s\"}}", network.ordinal(), currencyCode, microValue, precision, adId);
    }

    public void initAd(Activity context, String config) {
        this.context = context;
        // context must be set before this, because readAdConfig opens the asset through it.
        this.configs = this.configs == null ? readAdConfig() : this.configs;
        if (config != null) {
            AdNetWorkConfig item = AdManager.parseConfig(config);
            if (item != null) {
                // The runtime entry replaces any asset entry for the same network.
                addNetworkConfig(item);
            }
        }
        adPlacementManager = new AdPlacementManager();
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(context);
        // The consent callback may arrive later and calls checkLoadAdsSdk again; the once-only
        // flags keep repeated calls harmless.
        googleMobileAdsConsentManager.gatherConsent(context, configs, (FormError formError) -> checkLoadAdsSdk(formError != null));
        // Also runs immediately, using whatever canRequestAds reports before consent gathering
        // finishes.
        checkLoadAdsSdk(false);
    }

    /**
     * No error and ads not allowed leads to the Unity-only path. A consent error, or ads allowed,
     * leads to the full setup.
     */
    void checkLoadAdsSdk(boolean hasFoundError) {
        if (!hasFoundError && !googleMobileAdsConsentManager.canRequestAds()) {
            initializeMobileAdsSdk(true);
        } else {
            initializeMobileAdsSdk(false);
        }
    }

    void loadUnitySdk(ArrayList<AdNetWorkConfig> configs) {
        if (isUnityInitialized) {
            return;
        }
        // Because of this early return, the consent value captured on the first call is the one
        // every SDK keeps.
        isUnityInitialized = true;

        // The networks get the user's choice: consent only where ads may be requested.
        boolean consent = googleMobileAdsConsentManager.canRequestAds();
        MetaData metaData = new MetaData(context);
        metaData.set("gdpr.consent", consent);
        metaData.commit();
        metaData = new MetaData(context);
        metaData.set("privacy.consent", consent);
        metaData.commit();

        AppLovinPrivacySettings.setHasUserConsent(consent, context);
        // Do-not-sell is set to true whatever the consent value.
        AppLovinPrivacySettings.setDoNotSell(true, context);
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, consent ? 1 : 0);
        // Do-not-track is the inverse of consent.
        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(!consent);
        VunglePrivacySettings.setGDPRStatus(consent, "v1.0.0");
        VunglePrivacySettings.setCCPAStatus(consent);
        IronSource.setConsent(consent);
        IronSource.setMetaData("do_not_sell", "true");

        AdNetWorkConfig unityConfig = getByType(configs, AdNetwork.UNITY);
        // this is the listener, and both of its callbacks only log.
        if (unityConfig != null && unityConfig.isEnabled()) {
            ULog.log("UnityAds.initialize " + unityConfig.appId);
            // Initialize the Unity Ads SDK.
            UnityAds.initialize(context, unityConfig.appId, false, this);
        }
    }

    private void initializeMobileAdsSdk(boolean hasConsentError) {
        ULog.log("initializeMobileAdsSdk unityOnly " + hasConsentError);
        // The Unity-only path leaves isInitialized unset, so a later call with false still runs
        // the full setup.
        if (hasConsentError) {
            loadUnitySdk(configs);
            return;
        }

        if (isInitialized) {
            return;
        }
        isInitialized = true;

        ULog.log("initializeMobileAdsSdk #2");

        // Does nothing if the Unity-only path already ran.
        loadUnitySdk(configs);

        // Each create method first removes the units its network already registered, so repeating
        // setup does not add duplicates.
        this.createAdmobAdapter(getByType(configs, AdNetwork.ADMOB));
        this.createIsAdapter(getByType(configs, AdNetwork.IRONSOURCE));
        this.createUnityAdapter(getByType(configs, AdNetwork.UNITY));

        // The callbacks are wired before loading starts, so no event is missed. The repeating
        // timer is not started here; it starts on the first resume.
        adPlacementManager.setInterstitialOnAdShowCallback(this::onInterstitialOnAdShowCallback);
        adPlacementManager.setRewardVideosOnAdShowCallback(this::onRewardVideosOnAdShowCallback);
        adPlacementManager.setRewardVideosRewardedCallback(this::onRewardVideosRewardedCallback);
        adPlacementManager.setRewardVideosInteruptedCallback(this::onRewardVideosInterruptedCallback);
        adPlacementManager.setPaidEventCallback(this::onPaidEventCallback);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adPlacementManager.checkLoading();
            }
        });
    }

    /**
     * Registers only interstitial and rewarded units, each with its adRatio as the offer chance.
     */
    public void createUnityAdapter(AdNetWorkConfig config) {
        if (config == null || !config.isEnabled()) {
            return;
        }
        UnityAdapter adapter = new UnityAdapter(context, config);

        AdConfig adConfig = config.getAdConfig(AdType.INTERSTITIAL);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeInterstital(config.network);
            adPlacementManager.addInterstital(adapter.createInterstitial(adConfig.adId)).setOfferChance(adConfig.adRatio);
        }
        adConfig = config.getAdConfig(AdType.REWARD_VIDEO);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeRewardVideo(config.network);
            adPlacementManager.addRewardVideo(adapter.createRewardVideo(adConfig.adId)).setOfferChance(adConfig.adRatio);
        }
    }

    /**
     * Also registers a bottom banner of a fixed size; banners get no offer chance.
     */
    public void createAdmobAdapter(AdNetWorkConfig config) {
        if (config == null || !config.isEnabled()) {
            return;
        }
        AdMobAdapter adapter = new AdMobAdapter(context, config);

        AdConfig adConfig = config.getAdConfig(AdType.BANNER);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeBanner(config.network);
            adPlacementManager.addBanner(adapter.createBanner(adConfig.adId, BannerAdSize.iABBanner, BannerAdPosition.Bottom));
        }
        adConfig = config.getAdConfig(AdType.INTERSTITIAL);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeInterstital(config.network);
            adPlacementManager.addInterstital(adapter.createInterstitial(adConfig.adId)).setOfferChance(adConfig.adRatio);
        }
        adConfig = config.getAdConfig(AdType.REWARD_VIDEO);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeRewardVideo(config.network);
            adPlacementManager.addRewardVideo(adapter.createRewardVideo(adConfig.adId)).setOfferChance(adConfig.adRatio);
        }
    }

    /**
     * Walks backwards so removing an entry does not shift indices still to be checked. Every entry
     * for the network goes, then the new one is appended. Nothing happens if configs is null.
     */
    public void addNetworkConfig(AdNetWorkConfig config) {
        if (this.configs != null) {
            for (int i = this.configs.size() - 1; i >= 0; --i) {
                if (this.configs.get(i).network == config.network) {
                    this.configs.remove(i);
                }
            }
            this.configs.add(config);
        }
    }

    public void createIsAdapter(AdNetWorkConfig config) {
        if (config == null || !config.isEnabled()) {
            return;
        }
        // Kept in a field so pause and resume can be forwarded to it.
        ironSourceAdapter = new IronSourceAdapter(context, config.appId, adPlacementManager);

        AdConfig adConfig = config.getAdConfig(AdType.INTERSTITIAL);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeInterstital(config.network);
            adPlacementManager.addInterstital(ironSourceAdapter.createInterstitial(adConfig.adId)).setOfferChance(adConfig.adRatio);
        }

        adConfig = config.getAdConfig(AdType.REWARD_VIDEO);
        if (adConfig != null && adConfig.enabled) {
            adPlacementManager.removeRewardVideo(config.network);
            adPlacementManager.addRewardVideo(ironSourceAdapter.createRewardVideo(adConfig.adId)).setOfferChance(adConfig.adRatio);
        }
    }

    /**
     * Returns the first entry for the network, or null. configs must not be null.
     */
    static AdNetWorkConfig getByType(ArrayList<AdNetWorkConfig> configs, AdNetwork network) {
        for (AdNetWorkConfig config : configs) {
            if (config.network == network) {
                return config;
            }
        }
        return null;
    }

    /**
     * Cancels any running timer, so only one cycle is active. With an interval of 30, update(0)
     * runs about every second, and at 30 s checkLoading runs and a new timer starts, repeating
     * until paused.
     */
    private void createTimer(long seconds) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                adPlacementManager.update(0);
            }

            @Override
            public void onFinish() {
                adPlacementManager.checkLoading();
                createTimer(getAutoLoadInterval());
            }

        }.start();
    }

    /**
     * Expected layout: the interval on the first line, then blocks separated by lines of at most
     * one character. Each block has a header "network,enabled,appId", then ad lines
     * "adType,enabled,adId,adRatio"; a line with fewer than four fields is a test device id. A
     * missing asset is logged and gives an empty list, but a non-numeric field throws out of this
     * method.
     */
    ArrayList<AdNetWorkConfig> readAdConfig() {
        ArrayList<AdNetWorkConfig> configs = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("adconfig.txt")))) {
            boolean readFirstLine = false;
            AdNetWorkConfig item = null;

            // First line: auto load interval; then network blocks separated by empty lines
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!readFirstLine) {
                    autoLoadInterval = Integer.parseInt(line);
                    readFirstLine = true;
                    continue;
                }
                // Any one-character line also ends the current block.
                if (line.length() <= 1) {
                    item = null;
                    continue;
                }

                String[] strings = line.split(",");
                if (item == null) {
                    item = new AdNetWorkConfig();
                    item.network = AdNetwork.fromInteger(Integer.parseInt(strings[0]));
                    item.enabled = Integer.parseInt(strings[1]) > 0;
                    item.appId = strings[2];
                    configs.add(item);
                } else {
                    if (strings.length >= 4) {
                        AdConfig adConfig = new AdConfig();
                        adConfig.adType = AdType.fromInteger(Integer.parseInt(strings[0]));
                        adConfig.enabled = Integer.parseInt(strings[1]) > 0;
                        adConfig.adId = strings[2];
                        adConfig.adRatio = Integer.parseInt(strings[3]);
                        item.add(adConfig);
                    } else {
                        // Adds the test device to the block opened by the latest header.
                        item.testDevices.add(strings[0]);
                    }
                }
            }
        } catch (IOException e) {
            ULog.log("readAdConfig error = [" + e.getMessage() + "]");
        }
        return configs;
    }

    public boolean hasRewardVideoReady() {
        return adPlacementManager.hasRewardVideoReady();
    }

    public boolean showRewardVideo() {
        return adPlacementManager.showRewardVideo(null);
    }

    public boolean hasInterstitialReady() {
        return adPlacementManager.hasInterstitialReady();
    }

    public boolean showInterstitial() {
        return adPlacementManager.showInterstitial(null);
    }

    void onInterstitialOnAdShowCallback(String json) {
        ULog.log("AdManagerHandler::onInterstitialOnAdShowCallback [" + json + "]");
        UnityPlayer.UnitySendMessage("UnityBox_AdBox", "onInterstitialOnAdShowCallback", json);
    }

    void onRewardVideosOnAdShowCallback(String json) {
        ULog.log("AdManagerHandler::onRewardVideosOnAdShowCallback [" + json + "]");
        UnityPlayer.UnitySendMessage("UnityBox_AdBox", "onRewardVideosOnAdShowCallback", json);
    }

    void onRewardVideosRewardedCallback(String json) {
        ULog.log("AdManagerHandler::onRewardVideosRewardedCallback network [" + json + "] EXPORT_UNITY [" + true + "]");
        UnityPlayer.UnitySendMessage("UnityBox_AdBox", "onRewardVideosRewardedCallback", json);
    }

    void onRewardVideosInterruptedCallback(String json) {
        ULog.log("AdManagerHandler::onRewardVideosInterruptedCallback [" + json + "]");
        UnityPlayer.UnitySendMessage("UnityBox_AdBox", "onRewardVideosInterruptedCallback", json);
    }

    void onPaidEventCallback(String json) {
        ULog.log("AdManagerHandler::onPaidEventCallback [" + json + "]");
        UnityPlayer.UnitySendMessage("UnityBox_AdBox", "onPaidEventCallback", json);
    }

    /**
     * Posted to the UI thread, where the timer is created and the placement manager and IronSource
     * calls run.
     */
    public void onPause(boolean paused) {
        context.runOnUiThread(() -> this.onPauseHelper(paused));
    }

    void onPauseHelper(boolean paused) {
        adPlacementManager.onPause(paused);
        // Pausing cancels the timer. Resuming always starts a new timer with the full interval
        // rather than continuing the old countdown.
        if (paused) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (ironSourceAdapter != null) {
                ironSourceAdapter.onPause(context);
            }
        } else {
            if (ironSourceAdapter != null) {
                ironSourceAdapter.onResume(context);
            }
            createTimer(getAutoLoadInterval());
        }
    }

    public void onNewDay() {
        adPlacementManager.onNewDay();
    }

    int getAutoLoadInterval() {
        // 0 or a negative value gives 30 seconds; for example, a missing asset leaves 0, so 30 is
        // used.
        return (autoLoadInterval <= 0) ? 30 : autoLoadInterval;
    }

    /**
     * Only logs; ad loading does not wait for this.
     */
    @Override
    public void onInitializationComplete() {
        ULog.log("AdManagerHandler::IUnityAdsInitializationListener::onInitializationComplete");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        ULog.log("AdManagerHandler::IUnityAdsInitializationListener::onInitializationFailed " + message);
    }
}
