package com.talrator.plugins.tencent.ads;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.qq.e.comm.ads.GdtSplashAd;
import com.talrator.mysdk.core.activity.SplashActivity;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.util.MetaDataReader;

/**
 * Shows the Tencent (GDT) splash ad of the ads_splash_id meta-data, then moves on to the next
 * activity; also when there is no ad.
 */
public class TencentSplashAd extends SplashActivity {

    private static final Logger logger = Logger.getLogger(TencentSplashAd.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        new GdtSplashAd(this, MetaDataReader.getString(this, "ads_splash_id"), new GdtSplashAd.Listener() {
            @Override
            public void onShown() {
                logger.i("MySDK_Ads", "Tencent splash ad shown");
            }

            @Override
            public void onDismissed() {
                moveToNextActivity();
            }

            @Override
            public void onNoAd(int code, String message) {
                logger.e("MySDK_Ads", "Tencent splash ad failed: " + code + " " + message);
                moveToNextActivity();
            }
        }).fetchAndShowIn(container);
    }
}
