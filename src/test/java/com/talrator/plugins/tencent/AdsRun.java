/*
 * Shared base for the Tencent ad tests. metaData writes strings into the app's manifest meta-data
 * through Robolectric's package manager shadow. The two AdReadyListener fields store each ad
 * handed out and attach listeners that log its events to heard. Ads are numbered from 1 in arrival
 * order, and each video is given a reward of that many gems, so tests can match exact lines such
 * as "video 1 completed with 1 gems".
 */
package com.talrator.plugins.tencent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.InterstitialAd;
import com.talrator.mysdk.api.advertising.InterstitialAdListener;
import com.talrator.mysdk.api.advertising.Reward;
import com.talrator.mysdk.api.advertising.RewardedVideoAd;
import com.talrator.mysdk.api.advertising.RewardedVideoAdListener;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the ads meta-data a game puts in its manifest, and a game's ad listeners that
 * write down what they hear.
 */
abstract class AdsRun {

    /**
     * Event log in arrival order; each line names the ad kind and its number.
     */
    final List<String> heard = new ArrayList<>();
    final List<InterstitialAd> interstitials = new ArrayList<>();
    final List<RewardedVideoAd> videos = new ArrayList<>();

    static void metaData(String... keysAndValues) {
        Application app = RuntimeEnvironment.getApplication();
        // The package's meta-data bundle can be null when the manifest has none; a new bundle is
        // then attached, so later calls add to that same bundle.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (metaData == null) {
            metaData = new Bundle();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        }
        // Arguments come in key, value pairs. An odd count would make keysAndValues[i + 1] run
        // past the end and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            metaData.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    final AdReadyListener<InterstitialAd> interstitialReady = new AdReadyListener<InterstitialAd>() {
        @Override
        public void onAdReady(InterstitialAd ad) {
            // The number is taken before the add, so the first ad gets 1. The inner listener
            // captures n, so its events stay tied to this ad after later ads arrive.
            final int n = interstitials.size() + 1;
            interstitials.add(ad);
            ad.setInterstitialAdListener(new InterstitialAdListener() {
                @Override
                public void onShown() {
                    heard.add("interstitial " + n + " shown");
                }

                @Override
                public void onClicked() {
                    heard.add("interstitial " + n + " clicked");
                }

                @Override
                public void onClosed() {
                    heard.add("interstitial " + n + " closed");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    heard.add("interstitial " + n + " error");
                }
            });
        }
    };

    final AdReadyListener<RewardedVideoAd> videoReady = new AdReadyListener<RewardedVideoAd>() {
        @Override
        public void onAdReady(RewardedVideoAd ad) {
            final int n = videos.size() + 1;
            videos.add(ad);
            List<Reward> rewards = new ArrayList<>();
            // The reward amount equals the ad's number: the second video grants 2 gems.
            rewards.add(new Reward("gems", n));
            ad.setRewards(rewards);
            ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onStarted() {
                    heard.add("video " + n + " started");
                }

                @Override
                public void onComplete(List<Reward> rewards) {
                    // Only the first reward in the returned list is logged.
                    heard.add("video " + n + " completed with " + rewards.get(0).getAmount() + " " + rewards.get(0).getType());
                }

                @Override
                public void onCancel() {
                    heard.add("video " + n + " cancelled");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    heard.add("video " + n + " error");
                }
            });
        }
    };
}
