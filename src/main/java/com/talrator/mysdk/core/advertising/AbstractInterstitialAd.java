/*
 * Adapts interstitial ad implementations to a shared listener contract. Subclasses inherit a
 * listener field that is never null. setInterstitialAdListener wraps the caller's listener in a
 * ListenerWrapper, so each event the subclass fires on that field is re-posted as a task to
 * MainActivityExecutor.INSTANCE instead of reaching the caller directly.
 * getMediationAdapterClassName reports the concrete subclass.
 */
package com.talrator.mysdk.core.advertising;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.advertising.InterstitialAd;
import com.talrator.mysdk.api.advertising.InterstitialAdListener;
import com.talrator.mysdk.core.app.MainActivityExecutor;

public abstract class AbstractInterstitialAd implements InterstitialAd {

    /**
     * Starts as a DummyInterstitialAdListener so subclasses can fire events before any listener is
     * set; once set, it holds a ListenerWrapper, not the caller's object.
     */
    protected InterstitialAdListener listener = new DummyInterstitialAdListener();

    /**
     * Each method captures its arguments as final values and posts one Task; the Activity passed
     * to execute is ignored.
     */
    public static class ListenerWrapper implements InterstitialAdListener {

        private final InterstitialAdListener listener;

        public ListenerWrapper(InterstitialAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onShown() {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onShown();
                }

            });
        }

        @Override
        public void onClicked() {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onClicked();
                }

            });
        }

        @Override
        public void onClosed() {
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {

                @Override
                public void execute(Activity activity) {
                    listener.onClosed();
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
    public void setInterstitialAdListener(@NonNull InterstitialAdListener listener) {
        this.listener = new ListenerWrapper(listener);
    }

    @Override
    public String getMediationAdapterClassName() {
        // Returns the runtime class, so a subclass named a.b.FooAd reports "a.b.FooAd", not this
        // abstract class.
        return getClass().getName();
    }

}
