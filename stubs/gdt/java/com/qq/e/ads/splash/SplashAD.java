package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

/**
 * Stand-in for the GDT ad SDK's splash ad (an ad service, not rebuilt here): a placeholder panel
 * shown in the given container for {@link #DISPLAY_MS} ms, then dismissed. It loads at once, so
 * the fetch delay is not waited for.
 */
public class SplashAD extends PlaceholderAd {

    private static final long DISPLAY_MS = 3000;

    private final Activity activity;
    private final SplashADListener listener;
    private ViewGroup container;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        super(posId);
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        this.container = container;
        load();
    }

    @Override
    protected void onLoaded() {
        listener.onADLoaded(System.currentTimeMillis() + DISPLAY_MS);
        container.addView(panel(activity, "Splash ad", 0xFFE65100, null));
        listener.onADPresent();
        listener.onADExposure();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                listener.onADDismissed();
            }
        }, DISPLAY_MS);
    }

    @Override
    protected void onFailed(int code, String message) {
        listener.onNoAD(new AdError(code, message));
    }

    @Override
    protected void onClosed() {
    }
}
