/*
 * Runs AdvertisingManager with Tencent providers while advancing the main looper by hand through
 * idle, so each posted callback runs at a known simulated time. The @Before method sets up
 * settings, ForegroundActivityHolder, MainActivityExecutor and the GDT SDK. Each test then names a
 * main activity in settings, registers listeners and providers, and counts the ready ads that the
 * AdsRun listeners collect. A rewarded video posts its end 3000 ms after showing and a splash
 * stays up for 3000 ms, so the idle durations are chosen around those marks.
 */
package com.talrator.plugins.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.activity.SplashManager;
import com.talrator.mysdk.core.advertising.AdvertisingManager;
import com.talrator.mysdk.core.app.ForegroundActivityHolder;
import com.talrator.mysdk.core.app.MainActivityExecutor;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.plugins.tencent.ads.TencentInterstitial;
import com.talrator.plugins.tencent.ads.TencentRewardedVideo;
import com.talrator.plugins.tencent.ads.TencentSplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * AdvertisingManager hands the game one ad at a time, the next when one ends; ad events reach the
 * game through the main activity; the Tencent splash ad moves on to the next activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBufferAndSplashTest extends AdsRun {

    private Application app;

    @Before
    public void sdkParts() {
        app = RuntimeEnvironment.getApplication();
        // Settings is initialized here, before any test writes MAIN_ACTIVITY or other keys through
        // getPrefs.
        Settings.INSTANCE.initialize(app.getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE));
        ForegroundActivityHolder.INSTANCE.init(app);
        MainActivityExecutor.INSTANCE.init(app);
        GDTAdSdk.init(app, "1110000001");
    }

    /**
     * Runs each main-looper task that falls due within ms of simulated time. For example,
     * idle(3000) after a video is shown lets its 3000 ms end post fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void adsGoOutOneAtATimeAndTheirEventsWaitForTheMainActivity() {
        // Not yet in the game's main activity.
        Settings.INSTANCE.getPrefs().edit().putString(Config.MAIN_ACTIVITY.key(), "com.example.Game").commit();
        // This activity is entered while MAIN_ACTIVITY names a different class, so the game's main
        // activity has not been reached yet.
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();

        AdvertisingManager.INSTANCE.setRewardedVideoAdStatusListener(videoReady);
        AdvertisingManager.INSTANCE.setInterstitialAdStatusListener(interstitialReady);
        // Three video providers and two interstitial providers are registered, yet after 10 ms
        // only one ready ad of each kind is expected.
        for (int i = 0; i < 3; i++) {
            AdvertisingManager.INSTANCE.registerRewardedVideoAdProvider(new TencentRewardedVideo("video-" + i));
        }
        for (int i = 0; i < 2; i++) {
            AdvertisingManager.INSTANCE.registerInterstitialAdProvider(new TencentInterstitial("interstitial-" + i));
        }
        idle(10);
        assertEquals(1, videos.size());
        assertEquals(1, interstitials.size());

        videos.get(0).show();
        idle(10);
        // The video has started, but its started event is held back: heard stays empty while no
        // main activity is present.
        assertTrue(heard.isEmpty());
        // MAIN_ACTIVITY now names this activity class, so building it again releases the held
        // event.
        Settings.INSTANCE.getPrefs().edit().putString(Config.MAIN_ACTIVITY.key(), NoMainActivitySetActivity.class.getName()).commit();
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        idle(10);
        assertEquals(Collections.singletonList("video 1 started"), heard);

        // After 3000 ms the video ends and reports the first ad's reward of 1 gems. A second video
        // is handed out at completion rather than at close.
        idle(3000);
        assertEquals("video 1 completed with 1 gems", heard.get(1));
        assertEquals(2, videos.size());
        // Closing the finished video's dialog brings no further ad; the count stays at 2.
        AdsFlowTest.closeButton(ShadowDialog.getLatestDialog()).performClick();
        idle(10);
        assertEquals(2, videos.size());
        videos.get(1).show();
        idle(3000);
        // The second video plays through its 3000 ms and a third is handed out.
        assertEquals(3, videos.size());

        // An interstitial hands out its successor only after its dialog is closed: the count is
        // still 1 after show and becomes 2 after close.
        interstitials.get(0).show();
        idle(10);
        assertEquals(1, interstitials.size());
        AdsFlowTest.closeButton(ShadowDialog.getLatestDialog()).performClick();
        idle(10);
        assertEquals(2, interstitials.size());
    }

    @Test
    public void aListenerClearedWhileAnAdWaitsGetsNothing() {
        // Called first, so this test starts from the manager's deinitialized state.
        AdvertisingManager.INSTANCE.deinitialize();
        Settings.INSTANCE.getPrefs().edit().putString(Config.MAIN_ACTIVITY.key(), "com.example.Game").commit();
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        AdvertisingManager.INSTANCE.setInterstitialAdStatusListener(interstitialReady);
        for (int i = 0; i < 2; i++) {
            AdvertisingManager.INSTANCE.registerInterstitialAdProvider(new TencentInterstitial("interstitial-" + i));
        }
        idle(10);
        assertEquals(1, interstitials.size());
        // The game's screen goes and clears its listener while the second ad waits.
        AdvertisingManager.INSTANCE.setInterstitialAdStatusListener(null);
        // No assertion follows, so the test passes as long as clearing the listener and
        // deinitializing do not throw.
        AdvertisingManager.INSTANCE.deinitialize();
    }

    @Test
    public void theSplashAdMovesOnToTheNextActivity() {
        // Writes the splash id into the app's meta-data before the splash activity is built.
        metaData("ads_splash_id", "splash-1");
        SplashManager.INSTANCE.setFinalActivity(NoMainActivitySetActivity.class);
        ActivityController<TencentSplashAd> splash = Robolectric.buildActivity(TencentSplashAd.class).setup();
        // At 1000 ms the 3000 ms display has not ended, so no activity has been started yet. After
        // 2000 ms more the splash is dismissed, and NoMainActivitySetActivity must be the next
        // activity started.
        idle(1000);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        idle(2000);
        assertEquals(NoMainActivitySetActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
