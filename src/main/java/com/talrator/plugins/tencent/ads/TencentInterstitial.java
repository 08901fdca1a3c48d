/*
 * Adapts GDT unified interstitials to the AdProvider interface. A non-null ready listener starts
 * loadNext. loadNext runs in an activity given by ForegroundActivityExecutor, wraps a fresh
 * UnifiedInterstitialAD in an Ad and loads it. onADReceive hands that Ad to the ready listener,
 * and onADClosed starts the next load. The adReadyListener field is shared by every Ad and read
 * when each callback fires, so setting it to null stops hand-offs and reloads.
 */
package com.talrator.plugins.tencent.ads;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.InterstitialAd;
import com.talrator.mysdk.core.advertising.AbstractInterstitialAd;
import com.talrator.mysdk.core.advertising.AdProvider;
import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.log.Logger;

/**
 * Tencent (GDT) interstitial ads: once a ready listener is set it loads an ad, hands it on when
 * loaded, and loads the next after one closes. A GDT interstitial belongs to an activity: each
 * loads with the activity in front (or with the next one resumed).
 */
public class TencentInterstitial implements AdProvider<InterstitialAd> {

    private static final Logger logger = Logger.getLogger(TencentInterstitial.class);

    private final String posId;
    private AdReadyListener<InterstitialAd> adReadyListener;

    public TencentInterstitial(String posId) {
        this.posId = posId;
    }

    @Override
    public void setAdReadyListener(AdReadyListener<InterstitialAd> adReadyListener) {
        this.adReadyListener = adReadyListener;
        // A null listener only clears the field and starts no load.
        if (adReadyListener != null) {
            loadNext();
        }
    }

    private void loadNext() {
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                // Each load gets its own Ad and GDT object, tied to this activity. The Ad reaches
                // callers only through onAdReady.
                new Ad(activity).gdtAd.loadAD();
            }
        });
    }

    private class Ad extends AbstractInterstitialAd {
        /**
         * Set once GDT reports the ad received. onNoAD forwards an error to the ad's listener only
         * when this is true, so a failure before that point is only logged.
         */
        private boolean loaded = false;

        final UnifiedInterstitialAD gdtAd;

        Ad(Activity activity) {
            gdtAd = new UnifiedInterstitialAD(activity, posId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    loaded = true;
                    if (adReadyListener != null) {
                        adReadyListener.onAdReady(Ad.this);
                    }
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onNoAD(AdError error) {
                    logger.e("MySDK_Ads", "Tencent interstitial " + posId + " failed: " + error.getErrorCode() + " " + error.getErrorMsg());
                    if (loaded) {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }

                @Override
                public void onADOpened() {
                    listener.onShown();
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClicked() {
                    listener.onClicked();
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClosed() {
                    // The close is reported to the ad's listener before the next load is started.
                    listener.onClosed();
                    if (adReadyListener != null) {
                        loadNext();
                    }
                }

                @Override
                public void onRenderSuccess() {
                }

                @Override
                public void onRenderFail() {
                }
            });
        }

        @Override
        public void show() {
            gdtAd.show();
        }

        @Override
        public boolean isLoaded() {
            // Readiness comes from the GDT object's own validity check, not from the loaded flag,
            // so an ad GDT no longer accepts reads as not loaded.
            return gdtAd.isValid();
        }
    }
}
