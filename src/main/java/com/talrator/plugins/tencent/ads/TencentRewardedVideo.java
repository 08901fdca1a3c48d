package com.talrator.plugins.tencent.ads;

import com.qq.e.comm.ads.GdtRewardVideoAd;
import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.RewardedVideoAd;
import com.talrator.mysdk.core.advertising.AbstractRewardedVideoAd;
import com.talrator.mysdk.core.advertising.AdProvider;
import com.talrator.mysdk.core.app.ForegroundActivityHolder;
import com.talrator.mysdk.core.log.Logger;

/**
 * Tencent (GDT) rewarded videos: once a ready listener is set it loads a video, hands it on when
 * loaded, and loads the next after one closes. A video watched to the end reports its rewards;
 * one closed before the end is cancelled.
 */
public class TencentRewardedVideo implements AdProvider<RewardedVideoAd> {

    private static final Logger logger = Logger.getLogger(TencentRewardedVideo.class);

    private final String posId;
    private AdReadyListener<RewardedVideoAd> adReadyListener;

    public TencentRewardedVideo(String posId) {
        this.posId = posId;
    }

    @Override
    public void setAdReadyListener(AdReadyListener<RewardedVideoAd> adReadyListener) {
        this.adReadyListener = adReadyListener;
        if (adReadyListener != null) {
            new Ad().gdtAd.load();
        }
    }

    private class Ad extends AbstractRewardedVideoAd {
        private boolean loaded = false;
        private boolean rewarded = false;

        final GdtRewardVideoAd gdtAd = new GdtRewardVideoAd(posId, new GdtRewardVideoAd.Listener() {
            @Override
            public void onLoaded() {
                loaded = true;
                if (adReadyListener != null) {
                    adReadyListener.onAdReady(Ad.this);
                }
            }

            @Override
            public void onVideoStarted() {
                listener.onStarted();
            }

            @Override
            public void onRewarded() {
                rewarded = true;
                listener.onComplete(rewards);
            }

            @Override
            public void onClosed() {
                if (!rewarded) {
                    listener.onCancel();
                }
                if (adReadyListener != null) {
                    new Ad().gdtAd.load();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                logger.e("MySDK_Ads", "Tencent rewarded video " + posId + " failed: " + code + " " + message);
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
