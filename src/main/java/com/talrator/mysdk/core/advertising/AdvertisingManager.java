/*
 * Process-wide entry point for advertising. The single enum constant owns one multiplexer for
 * interstitials and one for rewarded videos, forwards provider registration and ready-listener
 * setup to the matching one, and deinitialize tears both down.
 */
package com.talrator.mysdk.core.advertising;

import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.InterstitialAd;
import com.talrator.mysdk.api.advertising.RewardedVideoAd;

public enum AdvertisingManager {

    INSTANCE;

    private final MultiInterstitialAdProvider multiInterstitialAdProvider = new MultiInterstitialAdProvider();
    private final MultiVideoAdProvider multiVideoAdProvider = new MultiVideoAdProvider();

    public void registerInterstitialAdProvider(AdProvider<InterstitialAd> adProvider) {
        multiInterstitialAdProvider.registerAdProvider(adProvider);
    }

    public void registerRewardedVideoAdProvider(AdProvider<RewardedVideoAd> adProvider) {
        multiVideoAdProvider.registerAdProvider(adProvider);
    }

    /**
     * The status listener becomes the multiplexer's ready listener, so setting it may at once
     * deliver a buffered ad.
     */
    public void setInterstitialAdStatusListener(AdReadyListener<InterstitialAd> adReadyListener) {
        multiInterstitialAdProvider.setAdReadyListener(adReadyListener);
    }

    public void setRewardedVideoAdStatusListener(AdReadyListener<RewardedVideoAd> adReadyListener) {
        multiVideoAdProvider.setAdReadyListener(adReadyListener);
    }

    public void deinitialize() {
        multiInterstitialAdProvider.deinitialize();
        multiVideoAdProvider.deinitialize();
    }

}
