package com.qq.e.comm.ads;

import android.app.Activity;

/**
 * Stand-in for the GDT ad SDK's rewarded video (an ad service, not rebuilt here): a placeholder
 * panel that "plays" for {@link #VIDEO_MS} ms, then reports the reward; closing it reports closed.
 */
public class GdtRewardVideoAd extends PlaceholderAd {

    public static final long VIDEO_MS = 3000;

    public interface Listener {
        void onLoaded();

        void onVideoStarted();

        void onRewarded();

        void onClosed();

        void onFailed(int code, String message);
    }

    private final Listener listener;
    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            listener.onRewarded();
        }
    };

    public GdtRewardVideoAd(String posId, Listener listener) {
        super(posId);
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (!showPlaceholder(activity, "Rewarded video ad", 0xFF2E7D32)) {
            listener.onFailed(ERROR_NOT_LOADED, "No ad loaded");
            return;
        }
        listener.onVideoStarted();
        handler.postDelayed(videoEnd, VIDEO_MS);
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
        handler.removeCallbacks(videoEnd);
        listener.onClosed();
    }
}
