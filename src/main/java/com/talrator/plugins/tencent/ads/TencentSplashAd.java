package com.talrator.plugins.tencent.ads;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.talrator.mysdk.core.activity.SplashActivity;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.util.MetaDataReader;

/**
 * Shows the Tencent (GDT) splash ad of the ads_splash_id meta-data, then moves on to the next
 * activity; also when there is no ad.
 */
public class TencentSplashAd extends SplashActivity {

    private static final Logger logger = Logger.getLogger(TencentSplashAd.class);
    // How long the ad SDK may take to fetch the splash ad before it reports no ad.
    private static final int FETCH_DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        new SplashAD(this, MetaDataReader.getString(this, "ads_splash_id"), new SplashADListener() {
            @Override
            public void onADDismissed() {
                moveToNextActivity();
            }

            @Override
            public void onNoAD(AdError error) {
                logger.e("MySDK_Ads", "Tencent splash ad failed: " + error.getErrorCode() + " " + error.getErrorMsg());
                moveToNextActivity();
            }

            @Override
            public void onADPresent() {
                logger.i("MySDK_Ads", "Tencent splash ad shown");
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
            }
        }, FETCH_DELAY_MS).fetchAndShowIn(container);
    }
}
