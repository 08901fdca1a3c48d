/*
 * Contract for a full-screen ad that the game can check, show and attach a listener to.
 */
package com.talrator.mysdk.api.advertising;

/**
 * A loaded full-screen ad.
 */
public interface InterstitialAd {
    void show();

    boolean isLoaded();

    String getMediationAdapterClassName();

    void setInterstitialAdListener(InterstitialAdListener listener);
}
