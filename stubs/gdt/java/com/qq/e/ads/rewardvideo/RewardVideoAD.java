package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

import java.util.HashMap;

/**
 * Stand-in for the GDT ad SDK's rewarded video (an ad service, not rebuilt here): a placeholder
 * panel that "plays" for {@link #VIDEO_MS} ms, then reports the video complete and the reward;
 * closing it reports closed.
 */
public class RewardVideoAD extends PlaceholderAd {

    private static final long VIDEO_MS = 3000;

    private final RewardVideoADListener listener;
    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            listener.onVideoComplete();
            listener.onReward(new HashMap<String, Object>());
        }
    };

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAD() {
        load();
    }

    public void showAD(Activity activity) {
        if (!showPlaceholder(activity, "Rewarded video ad", 0xFF2E7D32)) {
            listener.onError(new AdError(ERROR_NOT_LOADED, "No ad loaded"));
            return;
        }
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(videoEnd, VIDEO_MS);
    }

    @Override
    protected void onLoaded() {
        listener.onADLoad();
    }

    @Override
    protected void onFailed(int code, String message) {
        listener.onError(new AdError(code, message));
    }

    @Override
    protected void onClosed() {
        handler.removeCallbacks(videoEnd);
        listener.onADClose();
    }
}
