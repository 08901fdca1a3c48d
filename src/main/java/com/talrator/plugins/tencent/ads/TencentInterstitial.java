package com.talrator.plugins.tencent.ads;

import com.qq.e.comm.ads.GdtInterstitialAd;
import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.InterstitialAd;
import com.talrator.mysdk.core.advertising.AbstractInterstitialAd;
import com.talrator.mysdk.core.advertising.AdProvider;
import com.talrator.mysdk.core.app.ForegroundActivityHolder;
import com.talrator.mysdk.core.log.Logger;

/**
 * Tencent (GDT) interstitial ads: once a ready listener is set it loads an ad, hands it on when
 * loaded, and loads the next after one closes.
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
        if (adReadyListener != null) {
            new Ad().gdtAd.load();
        }
    }

    private class Ad extends AbstractInterstitialAd {
        private boolean loaded = false;

        final GdtInterstitialAd gdtAd = new GdtInterstitialAd(posId, new GdtInterstitialAd.Listener() {
            @Override
            public void onLoaded() {
                loaded = true;
                if (adReadyListener != null) {
                    adReadyListener.onAdReady(Ad.this);
                }
            }

            @Override
            public void onShown() {
                listener.onShown();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
                if (adReadyListener != null) {
                    new Ad().gdtAd.load();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                logger.e("MySDK_Ads", "Tencent interstitial " + posId + " failed: " + code + " " + message);
                if (loaded) {
                    listener.onError(code, message);
                }
            }
        });

        @Override
        public void show() {
            gdtAd.show(ForegroundActivityHolder.INSTANCE.getActivity());
        }

        @Override
        public boolean isLoaded() {
            return gdtAd.isValid();
        }
    }
}
