package com.talrator.mysdk.api.advertising;

/**
 * Hears what happens to a shown interstitial ad.
 */
public interface InterstitialAdListener {
    void onShown();

    void onClicked();

    void onClosed();

    void onError(int errorCode, String errorMessage);
}
