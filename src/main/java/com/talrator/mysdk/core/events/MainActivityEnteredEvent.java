package com.talrator.mysdk.core.events;

import android.app.Activity;

/**
 * Posted (sticky) when the game's main activity is created.
 */
public class MainActivityEnteredEvent {
    private final Activity activity;

    public MainActivityEnteredEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
