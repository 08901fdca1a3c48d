package com.qq.e.comm.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the GDT ad SDK's splash ad (an ad service, not rebuilt here): a placeholder panel
 * shown in the given container for {@link #DISPLAY_MS} ms, then dismissed.
 */
public class GdtSplashAd extends PlaceholderAd {

    public static final long DISPLAY_MS = 3000;

    public interface Listener {
        void onShown();

        void onDismissed();

        void onNoAd(int code, String message);
    }

    private final Activity activity;
    private final Listener listener;
    private ViewGroup container;

    public GdtSplashAd(Activity activity, String posId, Listener listener) {
        super(posId);
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        this.container = container;
        load();
    }

    @Override
    void onLoaded() {
        container.addView(panel(activity, "Splash ad", 0xFFE65100, null));
        listener.onShown();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                listener.onDismissed();
            }
        }, DISPLAY_MS);
    }

    @Override
    void onFailed(int code, String message) {
        listener.onNoAd(code, message);
    }

    @Override
    void onClosed() {
    }
}
