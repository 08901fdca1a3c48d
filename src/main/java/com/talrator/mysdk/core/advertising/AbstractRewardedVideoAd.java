/*
 * Base for rewarded video ad implementations, built like the interstitial base. The listener field
 * is never null, and setRewardedVideoAdListener replaces it with a ListenerWrapper that re-posts
 * started, complete, cancel and error events as tasks to MainActivityExecutor.INSTANCE. setRewards
 * keeps a private copy of the reward list, which subclasses read through the rewards field.
 * getMediationAdapterClassName reports the concrete subclass name.
 */
package com.talrator.mysdk.core.advertising;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.advertising.Reward;
import com.talrator.mysdk.api.advertising.RewardedVideoAd;
import com.talrator.mysdk.api.advertising.RewardedVideoAdListener;
import com.talrator.mysdk.core.app.MainActivityExecutor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRewardedVideoAd implements RewardedVideoAd {

    /**
     * Non-null default so subclasses may fire events before a listener is set.
     */
    protected RewardedVideoAdListener listener = new DummyRewardedVideoAdListener();

    /**
     * Empty until setRewards is called; it is replaced wholesale and never mutated in this class.
     */
    protected List<Reward> rewards = new ArrayList<>();

    public static class ListenerWrapper implements RewardedVideoAdListener {

        private final RewardedVideoAdListener listener;

        public ListenerWrapper(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStarted() {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onStarted();
                }

            });
        }

        @Override
        public void onComplete(final List<Reward> rewards) {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onComplete(rewards);
                }

            });
        }

        @Override
        public void onCancel() {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onCancel();
                }

            });
        }

        @Override
        public void onError(final int errorCode, final String errorMessage) {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onError(errorCode, errorMessage);
                }

            });
        }

    }

    @Override
    public void setRewardedVideoAdListener(@NonNull RewardedVideoAdListener listener) {
        this.listener = new ListenerWrapper(listener);
    }

    @Override
    public void setRewards(@NonNull List<Reward> rewards) {
        // Copying detaches the stored list from the caller's, so later edits to the argument don't
        // change what subclasses see; a null argument throws from the ArrayList constructor.
        this.rewards = new ArrayList<>(rewards);
    }

    @Override
    public String getMediationAdapterClassName() {
        return getClass().getName();
    }

}
