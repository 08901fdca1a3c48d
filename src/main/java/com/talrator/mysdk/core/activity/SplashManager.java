/*
 * Holds the ordered queue of splash activity classes and the final activity class for
 * SplashActivity to step through. Each queued class is handed out once, in the order added, and
 * after that the final activity is returned on every call. Intents are built from the application
 * context of ForegroundActivityHolder's current activity, without a transition animation.
 */
package com.talrator.mysdk.core.activity;

import android.app.Activity;
import android.content.Intent;

import com.talrator.mysdk.core.app.ForegroundActivityHolder;
import com.talrator.mysdk.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public enum SplashManager {
    INSTANCE;

    public static final Logger logger = Logger.getLogger(SplashManager.class);

    private final List<Class<? extends Activity>> splashActivities = new ArrayList<>();
    private Class<? extends Activity> finalActivity = null;

    public void setFinalActivity(Class<? extends Activity> activityClass) {
        this.finalActivity = activityClass;
    }

    public void addSplashActivity(Class<? extends SplashActivity> activity) {
        this.splashActivities.add(activity);
    }

    public Intent getNextIntent() {
        if (splashActivities.isEmpty()) {
            logger.i("MySDK_Common", "Splash Ad is empty, return final game activity");

            return new Intent(ForegroundActivityHolder.INSTANCE.getActivity().getApplicationContext(), finalActivity).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        } else {
            logger.i("MySDK_Common", "Splash Ad NOT empty, return first one");

            // remove(0) takes the oldest entry off the queue, so each splash is launched once.
            return new Intent(ForegroundActivityHolder.INSTANCE.getActivity().getApplicationContext(), splashActivities.remove(0)).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
    }

    public boolean hasNext() {
        // True while splashes remain or a final activity has been set. It stays true after the
        // queue empties, because the final activity is never cleared.
        return !splashActivities.isEmpty() || finalActivity != null;
    }
}
