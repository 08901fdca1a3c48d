/*
 * Base class for splash screens that moves to the next activity at most once and only while in the
 * foreground. A call to moveToNextActivity made while paused is remembered and replayed in
 * onResume. The nextActivityStarted flag is saved in the instance state, so a recreated splash
 * does not launch its successor again. The next destination comes from SplashManager; afterwards
 * finishAffinity closes this activity and those below it in the task with the same affinity.
 */
package com.talrator.mysdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.util.CancelableRunnable;

public abstract class SplashActivity extends Activity {

    /**
     * getClass() gives the concrete subclass, so log lines name the actual splash screen.
     */
    private final Logger logger = Logger.getLogger(getClass());
    /**
     * Starts true; onPause and onResume switch it so moves are attempted only between resume and
     * pause.
     */
    private boolean isActivityActive = true;

    private boolean nextActivityRequested = false;
    private boolean nextActivityStarted = false;

    public CancelableRunnable activityJumpRunnable = new CancelableRunnable(new Runnable() {
        @Override
        public void run() {
            moveToNextActivity();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the moved flag after process or configuration recreation; a fresh start
            // keeps the default false.
            nextActivityStarted = savedInstanceState.getBoolean("nextActivityStarted");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("nextActivityStarted", nextActivityStarted);
    }

    @Override
    public void onBackPressed() {
        // Ignore back press. Cannot exit SplashActivity with back button.
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityActive = true;

        if (nextActivityRequested) {
            logger.i("MySDK_Ads", "Moving to next activity requested while activity was paused, moving now");
            moveToNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a jump still pending in a handler, so it cannot run against a destroyed
        // activity.
        activityJumpRunnable.cancel();
    }

    public void moveToNextActivity() {
        logger.i("MySDK_Common", "moveToNextActivity requested\n\tActivity is active: " + isActivityActive + "\n\tAlready moved: " + nextActivityStarted);
        // The request flag is never reset. After a move, the nextActivityStarted check is what
        // stops onResume from moving again.
        nextActivityRequested = true;

        if (isActivityActive && !nextActivityStarted) {
            nextActivityStarted = true;
            // When SplashManager has nothing to offer, no activity is started, but finishAffinity
            // below still closes this one.
            if(SplashManager.INSTANCE.hasNext()) {
                logger.i("MySDK_Common", "Moving to next activity");
                Intent i = SplashManager.INSTANCE.getNextIntent();
                startActivity(i);
            }
            finishAffinity();

        } else {
            if (!isActivityActive) {
                logger.i("MySDK_Common", "Activity is not active, going to postpone moving until it is active again");
            }
            if (nextActivityStarted) {
                logger.i("MySDK_Common", "Already moved, ignoring this request to move to next activity");
            }
        }
    }


}
