/*
 * Sets Tencent meta-data for interstitials and videos, starts the SDK, and turns off
 * ADS_INTERSTITIALS_ALLOWED before entering the main activity. It expects a video to become ready
 * but no interstitial.
 */
package com.talrator.plugins.tencent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.advertising.AdvertisingManager;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * An ad type the server's settings turn off gets no Tencent provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsNotAllowedTest extends AdsRun {

    @Test
    public void providersAreNotRegisteredWhenTheServerDisallowsThem() throws Exception {
        metaData("ads_app_id", "1110000001", "ads_interstitial_id", "interstitial-1", "ads_video_id", "video-1");
        StandIn.startSdk();
        // Written after startSdk and before the main activity is entered, which is the point at
        // which the test expects providers to be registered.
        Settings.INSTANCE.getPrefs().edit().putBoolean(Config.ADS_INTERSTITIALS_ALLOWED.key(), false).commit();
        AdvertisingManager.INSTANCE.setInterstitialAdStatusListener(interstitialReady);
        AdvertisingManager.INSTANCE.setRewardedVideoAdStatusListener(videoReady);
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        // A ready video shows that provider setup has run. The extra second of looper time gives
        // any interstitial a chance to arrive, so an empty list is meaningful.
        StandIn.waitFor(() -> videos.size() >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(interstitials.isEmpty());
    }
}
