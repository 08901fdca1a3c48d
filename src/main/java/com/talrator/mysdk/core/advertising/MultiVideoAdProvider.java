/*
 * Merges rewarded video providers into one stream with the same one-at-a-time hand-off as the
 * interstitial multiplexer: ready ads are wrapped, queued in adsBuffer and released to
 * adReadyListener only while waiting is false. Unlike interstitials, complete, cancel or error on
 * the delivered ad ends its turn and releases the next queued ad, or clears waiting if none is
 * queued; onStarted does not. These hooks exist only once the consumer sets a listener on the
 * delivered wrapper.
 */
package com.talrator.mysdk.core.advertising;

import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.Reward;
import com.talrator.mysdk.api.advertising.RewardedVideoAd;
import com.talrator.mysdk.api.advertising.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MultiVideoAdProvider implements AdProvider<RewardedVideoAd> {

    private final List<AdProvider<RewardedVideoAd>> adProviders = new ArrayList<>();

    private AdReadyListener<RewardedVideoAd> adReadyListener = null;

    private final Queue<RewardedVideoAd> adsBuffer = new LinkedList<RewardedVideoAd>();

    /**
     * Cleared only by a terminal event on a delivered ad while the buffer is empty, or by
     * deinitialize.
     */
    private boolean waiting = false;

    private class VideoAdWrapper implements RewardedVideoAd {

        private boolean shown = false;

        private final RewardedVideoAd ad;

        public VideoAdWrapper(RewardedVideoAd ad) {
            this.ad = ad;
        }

        @Override
        public void show() {
            shown = true;
            ad.show();
        }

        @Override
        public boolean isLoaded() {
            // The shown flag makes a wrapper report not loaded after its first show, whatever the
            // inner ad says.
            return ad.isLoaded() && !shown;
        }

        @Override
        public void setRewardedVideoAdListener(final RewardedVideoAdListener callback) {
            ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                @Override
                public void onStarted() {
                    callback.onStarted();
                }

                // Trace: video1 is delivered and video2 is queued. When video1 completes, the
                // consumer gets its rewards first and then video2, with waiting kept true. When
                // video2 is cancelled or fails with nothing queued, waiting becomes false and the
                // next ready ad goes straight through. If the ready listener is null, the buffer
                // and waiting are left untouched.
                @Override
                public void onComplete(List<Reward> rewards) {
                    callback.onComplete(rewards);
                    if (adsBuffer.isEmpty()) {
                        waiting = false;
                    } else if (adReadyListener != null) {
                        adReadyListener.onAdReady(adsBuffer.remove());
                        waiting = true;
                    }
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                    if (adsBuffer.isEmpty()) {
                        waiting = false;
                    } else if (adReadyListener != null) {
                        adReadyListener.onAdReady(adsBuffer.remove());
                        waiting = true;
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                    if (adsBuffer.isEmpty()) {
                        waiting = false;
                    } else if (adReadyListener != null) {
                        adReadyListener.onAdReady(adsBuffer.remove());
                        waiting = true;
                    }
                }

            });
        }

        @Override
        public void setRewards(List<Reward> rewards) {
            // Rewards are forwarded to the inner ad only; the wrapper keeps no copy.
            ad.setRewards(rewards);
        }

        @Override
        public String getMediationAdapterClassName() {
            return ad.getMediationAdapterClassName();
        }

    }

    public void registerAdProvider(AdProvider<RewardedVideoAd> adProvider) {
        adProviders.add(adProvider);
        adProvider.setAdReadyListener(new AdReadyListener<RewardedVideoAd>() {

            @Override
            public void onAdReady(RewardedVideoAd ad) {
                VideoAdWrapper videoAdWrapper = new VideoAdWrapper(ad);
                adsBuffer.add(videoAdWrapper);
                // Adding and then removing keeps FIFO order, so when earlier ads are still
                // buffered the oldest is delivered, not the one just reported.
                if (!waiting && adReadyListener != null) {
                    adReadyListener.onAdReady(adsBuffer.remove());
                    waiting = true;
                }
            }

        });
    }

    public void unregisterAdProvider(AdProvider<RewardedVideoAd> adProvider) {
        // Detaching the provider stops new ads from it; its ads already queued remain deliverable.
        adProvider.setAdReadyListener(null);
        adProviders.remove(adProvider);
    }

    public void deinitialize() {
        // iterate over a copy, unregisterAdProvider removes from adProviders
        for (AdProvider<RewardedVideoAd> adProvider : new ArrayList<>(adProviders)) {
            unregisterAdProvider(adProvider);
        }
        adReadyListener = null;
        adsBuffer.clear();
        waiting = false;
    }

    @Override
    public void setAdReadyListener(AdReadyListener<RewardedVideoAd> adReadyListener) {
        // Waiting is not checked here, so installing a listener hands over the head even while a
        // previously delivered ad is still out.
        this.adReadyListener = adReadyListener;
        // Delivers only the head of the buffer, and none to a null listener. The remaining ads stay
        // queued.
        if (adReadyListener != null && !adsBuffer.isEmpty()) {
            adReadyListener.onAdReady(adsBuffer.remove());
            waiting = true;
        }
    }

}
