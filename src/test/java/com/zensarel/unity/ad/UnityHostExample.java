/*
 * Runs the sequence of calls a Unity game makes against AdManager and prints each answer, as a
 * manual demo rather than a check. A config string can be passed with the ad.config system
 * property. Without it, initAd gets null and only the adconfig.txt entries are used. Each step
 * idles the main looper so its posted work finishes before the next call.
 */
package com.zensarel.unity.ad;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: does the Unity engine's part as the game does and prints what comes back. It asserts
 * nothing. Run: mvn -B test -Dtest=UnityHostExample [-Dad.config="..."]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Sends Robolectric's log, including ULog lines, to stdout so that a run shows the whole
        // flow.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        AdManager.initAd(System.getProperty("ad.config"));
        idle();
        System.out.println("hasInterstitialReady " + AdManager.hasInterstitialReady());
        idle();
        System.out.println("showInterstitial " + AdManager.showInterstitial());
        idle();
        System.out.println("hasRewardVideoReady " + AdManager.hasRewardVideoReady());
        idle();
        System.out.println("showRewardVideo " + AdManager.showRewardVideo());
        idle();
        System.out.println("onPause");
        AdManager.onPause();
        idle();
        System.out.println("onResume");
        AdManager.onResume();
        // Waiting one second past the reload interval lets the resumed timer's reload run once;
        // this step needs initAd to have created the handler.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdManager.adManagerHandler.getAutoLoadInterval() + 1));
        System.out.println("onNewDay");
        AdManager.onNewDay();
        idle();
        System.out.println("showTestSuite");
        AdManager.showTestSuite();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
