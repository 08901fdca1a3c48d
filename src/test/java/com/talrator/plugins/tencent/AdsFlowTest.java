package com.talrator.plugins.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.activity.SplashManager;
import com.talrator.mysdk.core.advertising.AdvertisingManager;

import com.talrator.plugins.tencent.ads.TencentSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A game with the Tencent ads meta-data: once its main activity is entered it gets loaded Tencent
 * ads, shows them and hears what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest extends AdsRun {

    @Test
    public void theMainActivityGetsTencentAdsThatShowAndReport() throws Exception {
        metaData("ads_app_id", "1110000001", "ads_splash_id", "splash-1",
                "ads_interstitial_id", "interstitial-1", "ads_video_id", "video-1");
        StandIn.startSdk();
        AdvertisingManager.INSTANCE.setInterstitialAdStatusListener(interstitialReady);
        AdvertisingManager.INSTANCE.setRewardedVideoAdStatusListener(videoReady);
        assertTrue(interstitials.isEmpty());

        ActivityController<NoMainActivitySetActivity> main = Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        // The splash ad was queued at the start, before the game's main activity.
        assertEquals(TencentSplashAd.class.getName(), SplashManager.INSTANCE.getNextIntent().getComponent().getClassName());
        StandIn.waitFor(() -> interstitials.size() == 1 && videos.size() == 1);

        assertTrue(interstitials.get(0).isLoaded());
        interstitials.get(0).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.getWindow().getDecorView().performClick();
        closeButton(ad).performClick();
        // The player turns the phone while the next interstitial loads.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(videos.get(0).isLoaded());
        videos.get(0).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        closeButton(ShadowDialog.getLatestDialog()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("interstitial 1 shown", "interstitial 1 clicked", "interstitial 1 closed",
                "video 1 started", "video 1 completed with 1 gems"), heard);
        // After each closed ad the next one is loaded, also after the rotation.
        StandIn.waitFor(() -> interstitials.size() == 2 && videos.size() == 2);
    }

    static View closeButton(Dialog dialog) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
