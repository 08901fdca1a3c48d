/*
 * Merges any number of interstitial providers into one stream and releases ads to the consumer one
 * at a time. Each ad a provider reports is wrapped and queued in adsBuffer, and the head goes to
 * adReadyListener only while waiting is false. Waiting then stays true until the delivered ad
 * reports onClosed, which hands over the next queued ad or clears waiting. The close hook lives in
 * the listener the wrapper installs, so the next ad is released only after the consumer calls
 * setInterstitialAdListener on the delivered ad.
 */
package com.talrator.mysdk.core.advertising;

import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.InterstitialAd;
import com.talrator.mysdk.api.advertising.InterstitialAdListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MultiInterstitialAdProvider implements AdProvider<InterstitialAd> {

    private final List<AdProvider<InterstitialAd>> adProviders = new ArrayList<>();

    private AdReadyListener<InterstitialAd> adReadyListener = null;

    private final Queue<InterstitialAd> adsBuffer = new LinkedList<InterstitialAd>();

    /**
     * True while an ad is out with the consumer; it is set only when an ad is actually handed to a
     * non-null listener.
     */
    private boolean waiting = false;

    private class InterstitialAdWrapper implements InterstitialAd {

        /**
         * Once show runs, isLoaded reports false even if the inner ad still claims to be loaded,
         * so a delivered wrapper is not reported ready twice.
         */
        private boolean shown = false;

        private final InterstitialAd ad;

        public InterstitialAdWrapper(InterstitialAd ad) {
            this.ad = ad;
        }

        @Override
        public void show() {
            shown = true;
            ad.show();
        }

        @Override
        public boolean isLoaded() {
            return ad.isLoaded() && !shown;
        }

        @Override
        public String getMediationAdapterClassName() {
            return ad.getMediationAdapterClassName();
        }

        @Override
        public void setInterstitialAdListener(final InterstitialAdListener callback) {
            ad.setInterstitialAdListener(new InterstitialAdListener() {

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }

                @Override
                public void onShown() {
                    callback.onShown();
                }

                @Override
                public void onClicked() {
                    callback.onClicked();
                }

                // Example: ad1 is delivered and ad2 is queued. Closing ad1 delivers ad2 and keeps
                // waiting true; closing ad2 with an empty buffer clears waiting. With no ready
                // listener set, the queue and waiting are left as they are. onError does not
                // advance the queue.
                @Override
                public void onClosed() {
                    callback.onClosed();
                    if (!adsBuffer.isEmpty()) {
                        if (adReadyListener != null) {
                            adReadyListener.onAdReady(adsBuffer.remove());
                            waiting = true;
                        }
                    } else {
                        waiting = false;
                    }
                }

            });
        }

    }

    public void registerAdProvider(AdProvider<InterstitialAd> adProvider) {
        adProviders.add(adProvider);
        adProvider.setAdReadyListener(new AdReadyListener<InterstitialAd>() {

            @Override
            public void onAdReady(InterstitialAd ad) {
                InterstitialAdWrapper adWrapper = new InterstitialAdWrapper(ad);
                adsBuffer.add(adWrapper);
                // Adding and then removing keeps FIFO order: if older ads were queued while no
                // listener was set, the oldest goes out, not the one just reported.
                if (!waiting && adReadyListener != null) {
                    adReadyListener.onAdReady(adsBuffer.remove());
                    waiting = true;
                }
            }

        });
    }

    public void unregisterAdProvider(AdProvider<InterstitialAd> adProvider) {
        // Detaching first stops this provider from feeding the buffer; ads it already queued stay
        // there.
        adProvider.setAdReadyListener(null);
        adProviders.remove(adProvider);
    }

    public void deinitialize() {
        // iterate over a copy, unregisterAdProvider removes from adProviders
        for (AdProvider<InterstitialAd> adProvider : new ArrayList<>(adProviders)) {
            unregisterAdProvider(adProvider);
        }
        adReadyListener = null;
        adsBuffer.clear();
        waiting = false;
    }

    @Override
    public void setAdReadyListener(AdReadyListener<InterstitialAd> adReadyListener) {
        this.adReadyListener = adReadyListener;
        // Only the head of the buffer is delivered here, and none to a null listener. The rest wait
        // for close events.
        if (adReadyListener != null && !adsBuffer.isEmpty()) {
            adReadyListener.onAdReady(adsBuffer.remove());
            waiting = true;
        }
    }

}
