/*
 * Wraps the Mobile Ads SDK behind the placement handler classes. The constructor registers test
 * devices and starts SDK initialization, and the three create methods pair a new handler with a
 * placement. A placement calls its handler's processLoadAd and processShow. The handler reports
 * back through the inherited adPlacement field: every handler reports load results and paid
 * events, and the full-screen handlers also report onAdShow and onAdShowSuccess. The banner
 * handler keeps one AdView inside a full-screen RelativeLayout that it adds to the activity. The
 * interstitial and rewarded handlers each hold one loaded ad, run loads and shows on the UI
 * thread, and request the next ad after dismissal.
 */
package com.zensarel.unity.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zensarel.unity.ULog;

import java.util.ArrayList;
import java.util.Map;

public class AdMobAdapter {
    /**
     * The activity used as context for every view, load and show, and as the target of
     * runOnUiThread in the full-screen handlers.
     */
    Activity app;

    public AdMobAdapter(Activity app , AdNetWorkConfig adNetworkConfig) {
        this.app = app;

        // testDevices is the config's own list, not a copy, so the ids added below are appended to
        // it and remain there after the constructor returns.
        ArrayList<String> testDevices = adNetworkConfig.testDevices;
        testDevices.add("0F0A0F7966B0A64648585EADCD2F33FF");
        testDevices.add("088d601b-ac2d-4caf-8c49-f82e70854670");
        testDevices.add("89f38dd5-2dab-4706-a00f-10ca1ad1abe1");
        testDevices.add("192d4c00-478f-442f-9811-bc43ae581820");

        // The test device ids are registered process-wide before initialization begins, so every
        // request built later by CreateAdMobAdRequest is subject to them.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(configuration);

        // Initialization runs on a new thread so the constructor returns at once; its callback
        // only logs each adapter's status, and nothing here waits for it before ads are requested.
        new Thread(() -> {
            MobileAds.initialize(app, initializationStatus -> {
                for(Map.Entry<String, AdapterStatus> pair: initializationStatus.getAdapterStatusMap().entrySet()) {
                    ULog.log("MobileAds.initialize " + pair.getKey() + " " + pair.getValue().getDescription());
                }
            });
            // Muting is applied as soon as initialize has been called, without waiting for the
            // completion callback.
            MobileAds.setAppMuted(true);
        }).start();
    }

    public Activity getApp() {
        return app;
    }

    public AdRequest CreateAdMobAdRequest() {
        // Each load gets a fresh, empty request; the log shows whether the SDK treats the current
        // device as a test device, which depends on the ids registered in the constructor.
        AdRequest adRequest = new AdRequest.Builder().build();
        ULog.log("CreateAdMobAdRequest adRequest.isTestDevice(getApp()) " + adRequest.isTestDevice(getApp()));
        return adRequest;
    }

    public BannerAdPlacement createBanner(String adId, BannerAdSize adSize, BannerAdPosition adPosition) {
        // Each factory wraps a new handler in a placement with a fixed name and network; the
        // placement constructor passes adId and itself to the handler's init, and the handler's
        // callbacks then use adId and adPlacement.
        return new BannerAdPlacement(AdNetwork.ADMOB, "admob_banner", adId, new AdmobBanner(this, adSize, adPosition));
    }

    public RatioAdPlacement createInterstitial(String adId) {
        return new RatioAdPlacement(AdNetwork.ADMOB, "admob_interstitial", adId, new AdmobInterstitial(this));
    }

    public RewardVideoAdPlacement createRewardVideo(String adId) {
        return new RewardVideoAdPlacement(AdNetwork.ADMOB, "admob_reward_video", adId, new AdmobRewardVideo(this));
    }

    public static String toJson(AdValue adValue, String adId) {
        // The precision type becomes text through string concatenation, and the value stays in
        // micros, so a value of 1500 micros is passed on as 1500, not 0.0015.
        return AdManagerHandler.toJson(AdNetwork.ADMOB, adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType() + "", adId);
    }

    public static class AdmobBanner extends BannerAdPlacementHandler {
        private final AdMobAdapter mAdapter;
        /**
         * Null until the first load or size change creates a view, and set back to null by
         * onDestroy so that the next such call builds a new one.
         */
        private AdView mAdView;
        /**
         * Created on the first show and kept after onDestroy, so later banners are added to the
         * same container.
         */
        private RelativeLayout mLayout;

        /**
         * Remembered so that a show can compare the requested size against the current view and
         * rebuild only when they differ.
         */
        private BannerAdSize mCurrentBannerSize;
        private BannerAdPosition mCurrentBannerPosition;

        public AdmobBanner(AdMobAdapter adapter, BannerAdSize currentBannerSize, BannerAdPosition currentBannerPosition) {
            super(currentBannerSize, currentBannerPosition);
            mAdapter = adapter;
            mCurrentBannerSize = currentBannerSize;
            mCurrentBannerPosition = currentBannerPosition;
        }


        @Override
        public void processLoadAd() {
            // The first call builds the view, which starts its own load inside CreateNewBanner;
            // later calls reload the existing view with a fresh request.
            if (mAdView == null) {
                mAdView = CreateNewBanner();
            } else {
                mAdView.loadAd(mAdapter.CreateAdMobAdRequest());
            }
        }

        @Override
        public void processShow() {
            InternalShowBannerAd(mCurrentBannerPosition, mCurrentBannerSize);
        }

        @Override
        public void setBannerPosition(BannerAdPosition position) {
            // Only the layout params change, so the view keeps its loaded ad; mAdView must already
            // exist, which InternalShowBannerAd ensures by calling setBannerSize first.
            mAdView.setLayoutParams(ToAdMobAdPosition(position));
        }

        @Override
        public void setBannerSize(BannerAdSize bannerAdSize) {
            // A new view is made only when none exists or the size changed. The old view is
            // destroyed, and the stored size is updated first so that the new view takes it.
            if (mAdView == null || mCurrentBannerSize != bannerAdSize) {
                onDestroy();
                mCurrentBannerSize = bannerAdSize;
                mAdView = CreateNewBanner();
            }
        }

        @Override
        public void hideBanner() {
            if (mAdView != null) {
                // INVISIBLE keeps the view in the layout along with its loaded ad, so the next
                // show only has to make it visible again.
                mAdView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDestroy() {
            // The view is removed from the container before it is destroyed, so no destroyed view
            // stays in the hierarchy; clearing the field makes the next load, size change or show
            // create a new view.
            if(mAdView != null) {
                if (mLayout != null) {
                    mLayout.removeView(mAdView);
                }
                mAdView.destroy();
                mAdView = null;
            }
        }


        /// Helper Member

        private void InternalShowBannerAd(BannerAdPosition position, BannerAdSize size) {
            // Size goes first because it may replace mAdView. The position is then applied to
            // whichever view is current, before that view is put on screen and made visible.
            mCurrentBannerPosition = position;
            setBannerSize(size);
            setBannerPosition(mCurrentBannerPosition);
            // An Android view can have only one parent, so the banner is added to the container
            // only while it is detached; a view reused across shows skips this step.
            if (mAdView.getParent() == null) {
                // A full-screen RelativeLayout over the activity's content holds the banner, so
                // its position rules apply.
                if (mLayout == null) {
                    mLayout = new RelativeLayout(mAdapter.getApp());
                    mAdapter.getApp().addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                mLayout.addView(mAdView);
            }
            mAdView.setVisibility(View.VISIBLE);
        }

        private RelativeLayout.LayoutParams ToAdMobAdPosition(BannerAdPosition pos) {
            // WRAP_CONTENT lets the banner keep its own size while the rules pin it inside the
            // full-screen container; for example, BottomRight adds ALIGN_PARENT_BOTTOM and
            // ALIGN_PARENT_RIGHT, which puts it in the lower right corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            switch (pos) {
                case Top:
                    // This code to show the AdView at the top or bottom the screen.
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Centers the AdView horizontally.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case Bottom:
                    // This code to show the AdView at the top or bottom the screen.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Centers the AdView horizontally.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case TopLeft:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case TopRight:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case BottomLeft:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case BottomRight:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }

            return params;
        }

        private AdView CreateNewBanner() {
            AdView adView = new AdView(mAdapter.getApp());
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The ad unit id and size must be set before the first loadAd.
            adView.setAdUnitId(adId);
            // The size comes from the stored field, so it must already hold the wanted size when
            // this runs; iABBanner maps to the standard BANNER size.
            switch (mCurrentBannerSize) {
                case iABBanner:
                    adView.setAdSize(AdSize.BANNER);
                    break;
            }

            // Only load success and failure are reported. They clear the placement's loading flag
            // and set its ready flag, which AdPlacement.show checks, and the other callbacks do
            // nothing.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adPlacement.onLoadCompleted(true);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    adPlacement.onLoadCompleted(false);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdImpression() {

                }

            });

            adView.setOnPaidEventListener(adValue -> {
                ULog.log("AdmobBanner::onPaidEvent() currencyCode [" + adValue.getCurrencyCode() + "] micros [" + adValue.getValueMicros() + "]");
                // Paid events go to the placement with its adId.
                if(adPlacement != null) {
                    adPlacement.onPaidEvent(AdMobAdapter.toJson(adValue, adId));
                }
            });

            // The load starts as soon as the view is made, so the first processLoadAd needs no
            // separate loadAd call, and a size change reloads at once.
            adView.loadAd(mAdapter.CreateAdMobAdRequest());

            return adView;
        }
    }

    /**
     * Interstitial handler. mInterstitialAd holds one loaded ad and is cleared once that ad is dismissed
     * or fails to show.
     */
    public static class AdmobInterstitial extends AdPlacementHandler {
        private final AdMobAdapter mAdapter;
        private InterstitialAd mInterstitialAd = null;

        public AdmobInterstitial(AdMobAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void processLoadAd() {
            // The load is posted to the activity's UI thread, so processLoadAd can be called from
            // any thread.
            mAdapter.getApp().runOnUiThread(()->{
                processLoadAdHelper();
            });
        }

        void processLoadAdHelper() {
            ULog.log("AdmobInterstitial::processLoadAd() " + (mInterstitialAd == null));
            AdRequest adRequest = mAdapter.CreateAdMobAdRequest();
            InterstitialAd.load(mAdapter.getApp(), adId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ULog.log("AdmobInterstitial::onAdLoaded()");
                    adPlacement.onLoadCompleted(true);
                    mInterstitialAd = interstitialAd;
                    // The paid and full-screen callbacks are attached to each newly loaded ad,
                    // because each successful load delivers a new InterstitialAd object.
                    mInterstitialAd.setOnPaidEventListener(adValue -> {
                        if(adPlacement != null) {
                            adPlacement.onPaidEvent(AdMobAdapter.toJson(adValue, adId));
                        }
                    });
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            ULog.log("AdmobInterstitial::onAdDismissedFullScreenContent()");
                            // Dropping the shown ad and calling the placement's loadAd starts the
                            // next load; the placement's isLoading guard stops a second load from
                            // starting while one is already running.
                            mInterstitialAd = null;
                            adPlacement.loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            ULog.log("AdmobInterstitial::onAdFailedToShowFullScreenContent() " + adError.getMessage());
                            // The placement is marked not ready without a reload, so the next
                            // AdPlacement.show call finds isReady false and starts a load instead.
                            mInterstitialAd = null;
                            adPlacement.onLoadCompleted(false);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            ULog.log("AdmobInterstitial::onAdShowedFullScreenContent()");
                            adPlacement.onAdShowSuccess();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ULog.log("AdmobInterstitial::onAdFailedToLoad() " + loadAdError.getMessage());
                    // A failed load leaves the placement neither loading nor ready; nothing
                    // retries here, so the next attempt comes from a later loadAd or show call.
                    mInterstitialAd = null;
                    adPlacement.onLoadCompleted(false);
                }
            });
        }

        @Override
        public void processShow() {
            mAdapter.getApp().runOnUiThread(()->{
                processShowHelper();
            });
        }

        void processShowHelper() {
            // The placement's show callback, with its name, runs before the ad appears;
            // processShow is reached through AdPlacement.show only while isReady is true, which
            // follows a successful load.
            adPlacement.onAdShow();
            mInterstitialAd.show(mAdapter.getApp());
        }

        @Override
        public void onDestroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd = null;
            }
        }
    }

    public static class AdmobRewardVideo extends AdPlacementHandler {
        private final AdMobAdapter mAdapter;
        private RewardedAd mRewardedAd = null;

        //ad reward process
        private boolean rewardVideoCompleted;
        /**
         * Together with rewardVideoCompleted, this records whether the dismissal or the reward
         * arrived first, since either may come before the other.
         */
        private boolean rewardVideoClosed;

        public AdmobRewardVideo(AdMobAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void processLoadAd() {
            // As in the interstitial handler, loading runs on the UI thread; unlike it, the
            // callbacks are attached at show time rather than at load time.
            mAdapter.getApp().runOnUiThread(()->{
                processLoadAdHelper();
            });
        }

        void processLoadAdHelper() {
            ULog.log("AdmobRewardVideo::processLoadAd() " + (mRewardedAd == null));
            AdRequest adRequest = mAdapter.CreateAdMobAdRequest();
            RewardedAd.load(mAdapter.getApp(), adId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    ULog.log("AdmobRewardVideo::onAdFailedToLoad() " + adError.getMessage());
                    mRewardedAd = null;
                    adPlacement.onLoadCompleted(false);
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    ULog.log("AdmobRewardVideo::onAdLoaded()");
                    adPlacement.onLoadCompleted(true);
                }
            });
        }

        @Override
        public void processShow() {
            ULog.log("AdmobRewardVideo::processShow() " + (mRewardedAd != null));
            mAdapter.getApp().runOnUiThread(()->{
                processShowHelper();
            });
        }

        void processShowHelper() {
            adPlacement.onAdShow();
            // Both flags are cleared on each show, so state left over from an earlier ad cannot
            // trigger a reward or an interruption for this one.
            rewardVideoCompleted = false;
            rewardVideoClosed = false;

            // The paid listener and the content callback are set on the ad just before it is
            // shown, each time this method runs.
            mRewardedAd.setOnPaidEventListener(adValue -> {
                if(adPlacement != null) {
                    adPlacement.onPaidEvent(AdMobAdapter.toJson(adValue, adId));
                }
            });
            // Set the ad content callback
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    ULog.log("AdmobRewardVideo::onAdShowedFullScreenContent()");
                    adPlacement.onAdShowSuccess();
                    // Code to be invoked when the ad showed the full screen content.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    ULog.log("AdmobRewardVideo::onAdFailedToShowFullScreenContent() " + adError.getMessage());
                    mRewardedAd = null;
                    // As with the interstitial, a failed show leaves the placement not ready, so
                    // the next show starts a new load.
                    adPlacement.onLoadCompleted(false);
                    // Code to be invoked when the ad failed to show full screen content.
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    ULog.log("AdmobRewardVideo::onAdDismissedFullScreenContent() rewardVideoCompleted = " + rewardVideoCompleted);
                    // If dismissal comes without a reward, onInterrupted fires once the main
                    // looper gets to it, unless a reward arriving afterwards has fired onRewarded
                    // by then.
                    rewardVideoClosed = true;

                    // Example where the reward comes first: onUserEarnedReward sets
                    // rewardVideoCompleted, then this callback sees it, resets both flags and
                    // calls onRewarded exactly once.
                    if(rewardVideoCompleted) {
                        rewardVideoClosed = false;
                        rewardVideoCompleted = false;
                        onRewarded();
                    }
                    else {
                        // Example where the reward comes late: closed is true and completed is
                        // false, so a check is posted. If onUserEarnedReward runs before the
                        // check, it sees closed, clears it and rewards, and the posted check then
                        // finds closed false and skips onInterrupted.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if(rewardVideoClosed) {
                                rewardVideoClosed = false;
                                onInterrupted();
                            }
                        });
                    }

                    // The ad object is not reused after dismissal, so it is dropped and the next
                    // one is requested through the placement's loadAd.
                    mRewardedAd = null;
                    adPlacement.loadAd();

                    // Called when fullscreen content is dismissed.
                }
            });
            mRewardedAd.show(mAdapter.getApp(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    ULog.log("AdmobRewardVideo::onUserEarnedReward() rewardVideoClosed = " + rewardVideoClosed);
                    rewardVideoCompleted = true;
                    // For a reward that arrives after dismissal, the posted check is still
                    // pending, and clearing rewardVideoClosed here cancels its onInterrupted call.
                    if(rewardVideoClosed) {
                        rewardVideoClosed = false;
                        rewardVideoCompleted = false;
                        onRewarded();
                    }
                }
            });
        }

        private void onRewarded() {
            // adPlacement is cast to RewardVideoAdPlacement, the placement type that
            // createRewardVideo pairs with this handler.
            RewardVideoAdPlacement p = (RewardVideoAdPlacement) adPlacement;
            if(p != null) {
                p.onRewarded();
            }
        }

        private void onInterrupted() {
            RewardVideoAdPlacement p = (RewardVideoAdPlacement) adPlacement;
            if(p != null) {
                p.onInterupt();
            }
        }

        @Override
        public void onDestroy() {

        }
    }
}
