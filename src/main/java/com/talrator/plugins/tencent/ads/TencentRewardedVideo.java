/*
 * Adapts GDT rewarded videos to the AdProvider interface, using the same load cycle as the
 * interstitial provider. A non-null ready listener starts loadNext. loadNext builds an Ad around a
 * RewardVideoAD in an activity given by ForegroundActivityExecutor and loads it. onADLoad hands
 * the Ad on, and onADClose starts the next load while a listener is still set. Each Ad tracks
 * whether GDT granted the reward, so closing reports either completion or cancellation.
 */
package com.talrator.plugins.tencent.ads;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.talrator.mysdk.api.advertising.AdReadyListener;
import com.talrator.mysdk.api.advertising.RewardedVideoAd;
import com.talrator.mysdk.core.advertising.AbstractRewardedVideoAd;
import com.talrator.mysdk.core.advertising.AdProvider;
import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.app.ForegroundActivityHolder;
import com.talrator.mysdk.core.log.Logger;

import java.util.Map;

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
            loadNext();
        }
    }

    private void loadNext() {
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                new Ad(activity).gdtAd.loadAD();
            }
        });
    }

    private class Ad extends AbstractRewardedVideoAd {
        private boolean loaded = false;
        /**
         * Set by onReward and read by onADClose.
         */
        private boolean rewarded = false;

        final RewardVideoAD gdtAd;

        Ad(Activity activity) {
            gdtAd = new RewardVideoAD(activity, posId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    loaded = true;
                    if (adReadyListener != null) {
                        adReadyListener.onAdReady(Ad.this);
                    }
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onADShow() {
                    listener.onStarted();
                }

                @Override
                public void onADExpose() {
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    rewarded = true;
                    // onComplete receives the inherited rewards field. The map GDT passes in is
                    // not read.
                    listener.onComplete(rewards);
                }

                @Override
                public void onADClick() {
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onADClose() {
                    // A video closed without an earlier onReward counts as cancelled. A rewarded
                    // video reports nothing more on close, because onComplete has already fired.
                    if (!rewarded) {
                        listener.onCancel();
                    }
                    if (adReadyListener != null) {
                        loadNext();
                    }
                }

                @Override
                public void onError(AdError error) {
                    logger.e("MySDK_Ads", "Tencent rewarded video " + posId + " failed: " + error.getErrorCode() + " " + error.getErrorMsg());
                    // Errors before onADLoad are only logged. After it, they also go to the ad's
                    // listener.
                    if (loaded) {
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
            });
        }

        @Override
        public void show() {
            // The video is shown on whichever activity is in front at show time, which can differ
            // from the one it was loaded with.
            gdtAd.showAD(ForegroundActivityHolder.INSTANCE.getActivity());
        }

        @Override
        public boolean isLoaded() {
            // Readiness comes from GDT's validity check, not from the loaded flag.
            return gdtAd.isValid();
        }
    }
}
