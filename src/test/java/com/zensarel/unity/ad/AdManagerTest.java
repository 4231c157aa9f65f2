/*
 * Robolectric tests that run AdManager end to end against the stubbed SDKs. What reaches Unity is
 * checked by capturing System.out, and what is logged is checked through ShadowLog. setUp resets
 * the shared static state (consent, the stub endings, the handler and the current activity), so
 * each test starts as a fresh app and none may rely on test order. Most tests call start, which
 * initialises with an optional config string and then idles the main looper so the queued SDK
 * callbacks run. Tests then steer which network is picked by setting offer chances before calling
 * the show methods.
 */
package com.zensarel.unity.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Drives the library through AdManager as the game does, with the shipped adconfig.txt. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Collects stdout; lines that start with UnitySendMessage are the messages sent to Unity, and
     * sent parses them.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        // These fields are static, so without this reset a value set by one test would carry over
        // into the next.
        ConsentInformation.allowsAds = true;
        RewardedAd.userEnding = IronSource.userEnding = "watched";
        UnityAds.userSkips = false;
        // Clearing the handler makes AdManager behave as it does before initAd, which
        // callsBeforeInitAdAnswerTrueAndAreIgnored relies on.
        AdManager.adManagerHandler = null;
        // Each test gets a newly built, fully set-up activity as UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /**
     * Idling runs the tasks that initAd posted, so consent, SDK init and the first loads have
     * finished before the manager is returned.
     */
    private static AdPlacementManager start(String config) {
        AdManager.initAd(config);
        idle();
        return AdManager.adManagerHandler.adPlacementManager;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** What Unity got for the method, in order. */
    private List<String> sent(String method) {
        String prefix = "UnitySendMessage UnityBox_AdBox " + method + " ";
        List<String> messages = new ArrayList<>();
        // For example, the line UnitySendMessage UnityBox_AdBox onPaidEventCallback {...} yields
        // {...} for sent("onPaidEventCallback").
        for (String line : out.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                messages.add(line.substring(prefix.length()));
            }
        }
        return messages;
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Counts ULog messages that start with the given text; the tests use it to count SDK inits and
     * load attempts.
     */
    private static long logged(String start) {
        return logs("ULog").stream().filter(msg -> msg.startsWith(start)).count();
    }

    private static List<String> names(List<? extends AdPlacement> placements) {
        return placements.stream().map(p -> p.name).collect(Collectors.toList());
    }

    private static List<Integer> chances(List<? extends RatioAdPlacement> placements) {
        return placements.stream().map(RatioAdPlacement::getOfferChance).collect(Collectors.toList());
    }

    /** Only the network's placement can then be picked. */
    private static void onlyOffer(List<? extends RatioAdPlacement> placements, AdNetwork network) {
        for (RatioAdPlacement p : placements) {
            // A chance of 5 is more than one above the others' 0, so no other placement is within
            // one of the highest and only this network can be picked.
            p.setOfferChance(p.id == network ? 5 : 0);
        }
    }

    @Test
    public void initAdSetsUpEveryNetworkAndLoadsItsAds() {
        AdPlacementManager manager = start(null);
        assertEquals(List.of("admob_interstitial", "ironsource_interstitial", "unity_interstitial"), names(manager.interstitals));
        assertEquals(List.of("admob_reward_video", "ironsource_reward_video", "unity_reward_video"), names(manager.rewardVideos));
        assertEquals(List.of("admob_banner"), names(manager.banners));
        // The shipped config gives the rewarded placements chances of 3, 2 and 1, in network
        // order.
        assertEquals(List.of(3, 2, 1), chances(manager.rewardVideos));
        // Unity Ads is initialised exactly once, with the game id from the asset.
        assertEquals(1, logged("UnityAds.initialize unity-game-id"));
        assertTrue(AdManager.hasInterstitialReady());
        manager.interstitals.forEach(p -> assertTrue(p.name, p.isReady));
        manager.rewardVideos.forEach(p -> assertTrue(p.name, p.isReady));
    }

    @Test
    public void showInterstitialShowsAReadyAdAndReloadsIt() {
        AdPlacementManager manager = start(null);
        assertTrue(AdManager.hasInterstitialReady());
        // The show answers true at once; its callback to Unity appears only after the looper
        // idles.
        assertTrue(AdManager.showInterstitial());
        idle();
        List<String> shown = sent("onInterstitialOnAdShowCallback");
        assertEquals(1, shown.size());
        assertTrue(names(manager.interstitals).contains(shown.get(0)));
        // The shown placement is ready again, because closing it started a new load.
        manager.interstitals.forEach(p -> assertTrue(p.name, p.isReady));
    }

    @Test
    public void showRewardVideoSendsTheShowThenTheReward() {
        start(null);
        assertTrue(AdManager.hasRewardVideoReady());
        assertTrue(AdManager.showRewardVideo());
        idle();
        List<String> shown = sent("onRewardVideosOnAdShowCallback");
        assertEquals(1, shown.size());
        // The reward names the same placement as the show, and a watched ending sends no
        // interruption.
        assertEquals(shown, sent("onRewardVideosRewardedCallback"));
        assertEquals(List.of(), sent("onRewardVideosInterruptedCallback"));
    }

    @Test
    public void paidEventsReachUnityAsJson() {
        AdPlacementManager manager = start(null);
        // Forcing each network in turn gives one AdMob show and then one IronSource show, which
        // fixes the order of the paid events.
        onlyOffer(manager.interstitals, AdNetwork.ADMOB);
        AdManager.showInterstitial();
        idle();
        onlyOffer(manager.interstitals, AdNetwork.IRONSOURCE);
        AdManager.showInterstitial();
        idle();
        // network is the AdNetwork ordinal (0 for AdMob, 1 for IronSource); AdMob's precision
        // appears as its int 3, and IronSource's as its own precision text.
        assertEquals(List.of(
                "{\"adValue\":{\"network\":0,\"currencyCode\":\"USD\",\"microValue\":1500,\"precisionType\":\"3\",\"adId\":\"admob-interstitial\"}}",
                "{\"adValue\":{\"network\":1,\"currencyCode\":\"USD\",\"microValue\":2500,\"precisionType\":\"BID\",\"adId\":\"DefaultInterstitial\"}}"),
                sent("onPaidEventCallback"));
    }

    @Test
    public void resumeReloadsWhatIsNotReadyAfterEachIntervalAndPauseStopsIt() {
        // The fields are network 2 (UNITY), enabled, the game id and x, then one group: type 1
        // (INTERSTITIAL), enabled, an empty ad id and ratio 1.
        start("2,1,unity-game-id,x,1,1,,1"); // a Unity interstitial with no ad id never loads
        long loads = logged("UnityInterstitial::processLoadAd()");
        AdManager.onPause();
        AdManager.onResume();
        // With the 20-second interval from the config, 19 seconds after resume bring no reload and
        // 21 bring exactly one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(loads, logged("UnityInterstitial::processLoadAd()"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(loads + 1, logged("UnityInterstitial::processLoadAd()"));
        AdManager.onPause();
        // A further 60 seconds after the pause bring no reload, so pausing stops the timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(loads + 1, logged("UnityInterstitial::processLoadAd()"));
        // Pause and resume reach IronSource in the order they were called, as its log tag shows.
        assertEquals(List.of("onPause", "onResume", "onPause"), logs("IronSource"));
    }

    @Test
    public void newDayGivesBackTheOfferChances() {
        AdPlacementManager manager = start(null);
        AdManager.showInterstitial();
        idle();
        // Showing lowers the shown placement's chance, so the chances differ from 3, 2, 1 until
        // onNewDay restores them.
        assertNotEquals(List.of(3, 2, 1), chances(manager.interstitals));
        AdManager.onNewDay();
        assertEquals(List.of(3, 2, 1), chances(manager.interstitals));
    }

    @Test
    public void showTestSuiteOpensTheAdInspector() {
        AdManager.showTestSuite();
        idle();
        // A logged null error means the ad inspector opened without error.
        assertEquals(1, logged("showTestSuite error = [null]"));
    }

    @Test
    public void parseConfigReadsHeaderAndAdGroups() {
        // The header is network 1 (IRONSOURCE), enabled 1, the app id and x; then comes one group
        // of type 2 (REWARD_VIDEO), enabled 1, id unit and ratio 50.
        AdNetWorkConfig config = AdManager.parseConfig("1,1,app,x,2,1,unit,50");
        assertEquals(AdNetwork.IRONSOURCE, config.network);
        assertTrue(config.isEnabled());
        assertEquals("app", config.appId);
        AdConfig ad = config.getAdConfig(AdType.REWARD_VIDEO);
        assertEquals(1, config.ads.size());
        assertTrue(ad.enabled);
        assertEquals("unit", ad.adId);
        assertEquals(50, ad.adRatio);
    }

    @Test
    public void parseConfigRejectsEmptyAndMalformedInput() {
        assertNull(AdManager.parseConfig(null));
        assertNull(AdManager.parseConfig(""));
        // Too few fields to make a header gives null.
        assertNull(AdManager.parseConfig("1,1"));
        // A trailing group with only three fields makes the parser reject the whole string, not
        // just that group.
        assertNull(AdManager.parseConfig("1,1,app,x,2,1,unit,50,1,1,unit2"));
    }

    @Test
    public void readAdConfigReadsIntervalBlocksAndTestDevices() {
        // The handler is built directly with only a context, so readAdConfig reads adconfig.txt
        // without initAd running.
        AdManagerHandler handler = new AdManagerHandler();
        handler.context = UnityPlayer.currentActivity;
        List<AdNetWorkConfig> configs = handler.readAdConfig();
        assertEquals(20, handler.autoLoadInterval);
        assertEquals(List.of(AdNetwork.ADMOB, AdNetwork.IRONSOURCE, AdNetwork.UNITY),
                configs.stream().map(c -> c.network).collect(Collectors.toList()));
        assertEquals(List.of("admob-test-device"), configs.get(0).testDevices);
        // AdMob has three ad groups, while IronSource and Unity have two each.
        assertEquals(List.of(3, 2, 2), configs.stream().map(c -> c.ads.size()).collect(Collectors.toList()));
        assertEquals("unity-game-id", configs.get(2).appId);
        assertEquals("Rewarded_Android", configs.get(2).getAdConfig(AdType.REWARD_VIDEO).adId);
    }

    @Test
    public void gameConfigReplacesTheAssetEntryOfItsNetwork() {
        // A Unity entry with only a reward video replaces the asset's Unity entry, so Unity's
        // interstitial is gone and the game id changes.
        AdPlacementManager manager = start("2,1,other-game,x,2,1,Other_Rewarded,4");
        assertEquals(1, logged("UnityAds.initialize other-game"));
        assertEquals(List.of("admob_interstitial", "ironsource_interstitial"), names(manager.interstitals));
        // Index 2 is Unity's rewarded placement, which comes after AdMob's and IronSource's.
        assertEquals("Other_Rewarded", manager.rewardVideos.get(2).adId);
        assertEquals(4, manager.rewardVideos.get(2).getOfferChance());
    }

    @Test
    public void refusedConsentStartsOnlyUnityAds() {
        ConsentInformation.allowsAds = false;
        AdPlacementManager manager = start(null);
        assertEquals(1, logged("UnityAds.initialize unity-game-id"));
        // Without consent no placements are made at all, yet Unity Ads still initialises.
        assertEquals(0, manager.banners.size() + manager.interstitals.size() + manager.rewardVideos.size());
        assertFalse(AdManager.hasInterstitialReady());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(UnityPlayer.currentActivity));
    }

    @Test
    public void showPicksWithinOneOfTheHighestReadyChanceAndClampsAtZero() {
        AdPlacementManager manager = start(null);
        // The chances are now 3, 1, 1, and only AdMob is within one of the highest ready chance of
        // 3; AdMob therefore shows, and its chance drops to 2.
        manager.interstitals.get(1).setOfferChance(1);
        AdManager.showInterstitial();
        idle();
        assertEquals(List.of("admob_interstitial"), sent("onInterstitialOnAdShowCallback"));
        assertEquals(List.of(2, 1, 1), chances(manager.interstitals));

        // With every chance at 0 a show still succeeds, and no chance goes below 0.
        manager.interstitals.forEach(p -> p.setOfferChance(0));
        assertTrue(AdManager.showInterstitial());
        assertEquals(List.of(0, 0, 0), chances(manager.interstitals));
    }

    @Test
    public void loadAdWhileALoadRunsStartsNoOther() {
        // Before the looper runs, only one AdMob load has started and nothing is ready yet.
        AdManager.initAd(null);
        assertFalse(AdManager.hasInterstitialReady());
        assertEquals(1, logged("AdmobInterstitial::processLoadAd()"));
        idle();
        assertTrue(AdManager.hasInterstitialReady());
    }

    /** A reward after the close only rewards; a close with no reward interrupts, and the next show starts afresh. */
    private void rewardComesLateOrNever(AdNetwork network, String name) {
        onlyOffer(start(null).rewardVideos, network);
        RewardedAd.userEnding = IronSource.userEnding = "late reward";
        AdManager.showRewardVideo();
        idle();
        assertEquals(List.of(name), sent("onRewardVideosRewardedCallback"));
        assertEquals(List.of(), sent("onRewardVideosInterruptedCallback"));

        RewardedAd.userEnding = IronSource.userEnding = "skipped";
        AdManager.showRewardVideo();
        idle();
        // The skipped show adds one interruption and no reward.
        assertEquals(List.of(name), sent("onRewardVideosRewardedCallback"));
        assertEquals(List.of(name), sent("onRewardVideosInterruptedCallback"));

        RewardedAd.userEnding = IronSource.userEnding = "watched";
        AdManager.showRewardVideo();
        idle();
        // A second reward with no new interruption shows that the skip left no state behind.
        assertEquals(List.of(name, name), sent("onRewardVideosRewardedCallback"));
        assertEquals(List.of(name), sent("onRewardVideosInterruptedCallback"));
    }

    @Test
    public void admobRewardComesLateOrNever() {
        rewardComesLateOrNever(AdNetwork.ADMOB, "admob_reward_video");
    }

    @Test
    public void ironSourceRewardComesLateOrNever() {
        rewardComesLateOrNever(AdNetwork.IRONSOURCE, "ironsource_reward_video");
    }

    @Test
    public void unityAdsSkippedVideoInterrupts() {
        onlyOffer(start(null).rewardVideos, AdNetwork.UNITY);
        // A skip ends the show in a state other than COMPLETED, so UnityRewardVideo interrupts
        // instead of rewarding.
        UnityAds.userSkips = true;
        AdManager.showRewardVideo();
        idle();
        assertEquals(List.of("unity_reward_video"), sent("onRewardVideosOnAdShowCallback"));
        assertEquals(List.of("unity_reward_video"), sent("onRewardVideosInterruptedCallback"));
        assertEquals(List.of(), sent("onRewardVideosRewardedCallback"));
    }

    @Test
    public void admobBannerLoadsAndShowsOnScreen() {
        BannerAdPlacement banner = start(null).banners.get(0);
        banner.loadAd();
        idle();
        assertTrue(banner.show());
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The banner's container is the last child added to the content view, and the AdView is
        // that container's first child.
        View adView = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertTrue(adView instanceof AdView && adView.isShown());
    }

    @Test
    public void callsBeforeInitAdAnswerTrueAndAreIgnored() {
        // With no handler, every query answers true and none of these calls creates a handler.
        assertTrue(AdManager.hasInterstitialReady());
        assertTrue(AdManager.showInterstitial());
        assertTrue(AdManager.hasRewardVideoReady());
        assertTrue(AdManager.showRewardVideo());
        AdManager.onPause();
        AdManager.onResume();
        AdManager.onNewDay();
        idle();
        assertNull(AdManager.adManagerHandler);
    }
}
