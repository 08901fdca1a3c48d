package com.qq.e.comm.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the GDT ad SDK's interstitial ad (an ad service, not rebuilt here): a placeholder
 * panel that reports shown, clicked (a tap on the panel) and closed.
 */
public class GdtInterstitialAd extends PlaceholderAd {

    public interface Listener {
        void onLoaded();

        void onShown();

        void onClicked();

        void onClosed();

        void onFailed(int code, String message);
    }

    private final Listener listener;

    public GdtInterstitialAd(String posId, Listener listener) {
        super(posId);
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (!showPlaceholder(activity, "Interstitial ad", 0xFF1565C0)) {
            listener.onFailed(ERROR_NOT_LOADED, "No ad loaded");
            return;
        }
        dialog.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked();
            }
        });
        listener.onShown();
    }

    @Override
    void onLoaded() {
        listener.onLoaded();
    }

    @Override
    void onFailed(int code, String message) {
        listener.onFailed(code, message);
    }

    @Override
    void onClosed() {
        listener.onClosed();
    }
}
