/*
 * Repeats a listener call on the main thread between startGame and stopGame by reposting one
 * Runnable to a main-looper Handler. The running flag and removeCallbacks together keep a stopped
 * loop from firing again.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * While the game runs, calls its listener once each refresh period, on the main thread.
 */
public class PlaytimeHandler {

    public interface Listener {
        void onPlaytimeTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * One minute by default; a change takes effect from the next scheduled tick.
     */
    private int refreshRateMs = 60000;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onPlaytimeTick();
            }
            // Checked again because the listener may have called stopGame during this tick.
            if (running) {
                handler.postDelayed(this, refreshRateMs);
            }
        }
    };

    public PlaytimeHandler(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRefreshRate(int refreshRateMs) {
        this.refreshRateMs = refreshRateMs;
    }

    public void startGame() {
        if (running) {
            return;
        }
        running = true;
        // The first tick comes one full period after starting, not at once.
        handler.postDelayed(tick, refreshRateMs);
    }

    public void stopGame() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
