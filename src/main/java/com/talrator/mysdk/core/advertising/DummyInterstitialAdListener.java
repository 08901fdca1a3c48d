package com.talrator.mysdk.core.advertising;

import com.talrator.mysdk.api.advertising.InterstitialAdListener;

/**
 * Hears nothing: the listener of an ad before the game sets its own.
 */
public class DummyInterstitialAdListener implements InterstitialAdListener {
    @Override
    public void onShown() {
    }

    @Override
    public void onClicked() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}
