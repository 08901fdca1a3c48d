package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * Stand-in for the GDT ad SDK's interstitial ad (an ad service, not rebuilt here): a placeholder
 * panel in the ad's activity that reports opened, exposed, clicked (a tap on the panel) and closed.
 */
public class UnifiedInterstitialAD extends PlaceholderAd {

    private final Activity activity;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        super(posId);
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        load();
    }

    public void show() {
        if (!showPlaceholder(activity, "Interstitial ad", 0xFF1565C0)) {
            listener.onNoAD(new AdError(ERROR_NOT_LOADED, "No ad loaded"));
            return;
        }
        dialog.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        listener.onADOpened();
        listener.onADExposure();
    }

    @Override
    protected void onLoaded() {
        listener.onADReceive();
    }

    @Override
    protected void onFailed(int code, String message) {
        listener.onNoAD(new AdError(code, message));
    }

    @Override
    protected void onClosed() {
        listener.onADClosed();
    }
}
