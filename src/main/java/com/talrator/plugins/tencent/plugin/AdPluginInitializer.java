/*
 * Connects the Tencent GDT ad SDK to the app's advertising system, using ad unit ids read through
 * MetaDataReader. create initializes the SDK with the app id and subscribes this object to the
 * event bus. It also adds the splash activity when a splash id exists and splash ads are allowed
 * in settings. When the main activity is entered, the subscribed handler registers interstitial
 * and rewarded video providers under the same id-and-setting checks.
 */
package com.talrator.plugins.tencent.plugin;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.activity.SplashManager;
import com.talrator.mysdk.core.advertising.AdvertisingManager;
import com.talrator.mysdk.core.app.ForegroundActivityHolderInitializer;
import com.talrator.mysdk.core.events.MainActivityEnteredEvent;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.settings.SettingsInitializer;
import com.talrator.mysdk.core.util.MessagerInitializer;
import com.talrator.mysdk.core.util.MetaDataReader;
import com.talrator.mysdk.core.util.ResourceProviderInitializer;
import com.talrator.mysdk.core.util.eventbus.EventBus;
import com.talrator.mysdk.core.util.eventbus.Subscribe;
import com.talrator.plugins.tencent.ads.TencentInterstitial;
import com.talrator.plugins.tencent.ads.TencentRewardedVideo;
import com.talrator.plugins.tencent.ads.TencentSplashAd;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.List;

public class AdPluginInitializer implements Initializer<AdPluginInitializer.AdPluginInitializedToken> {

  private static final Logger logger = Logger.getLogger(AdPluginInitializer.class);

  /**
   * Keeps GDTAdSdk.init from running twice when create is called again on the same instance; it
   * stays false if the app id was missing.
   */
  private boolean initialized = false;

  private static final String APP_ID_KEY = "ads_app_id";
  private static final String SPLASH_ID_KEY = "ads_splash_id";
  private static final String INTERSTITIAL_ID_KEY = "ads_interstitial_id";
  private static final String VIDEO_ID_KEY = "ads_video_id";

  public boolean isInitialized() {
    return initialized;
  }

  @NonNull
  @Override
  public AdPluginInitializedToken create(@NonNull Context context) {
    String appId = MetaDataReader.getString(context, APP_ID_KEY);
    String splashId = MetaDataReader.getString(context, SPLASH_ID_KEY);

    // A missing or empty app id ends setup here, before event bus registration, so no interstitial
    // or video provider is ever registered either.
    if (appId == null || appId.isEmpty()) {
      logger.e("MySDK_Ads", "App id is null");
      return new AdPluginInitializedToken();
    }

    // Lets onMainActivityEntered receive MainActivityEnteredEvent; this only happens on the
    // valid-app-id path.
    EventBus.getDefault().register(this);

    if (!initialized) {
      GDTAdSdk.init(context, appId);
      initialized = true;
    }

    // Splash needs both a non-empty id and the ADS_SPLASH_ALLOWED preference, which falls back to
    // its configured default when unset.
    if (splashId != null && !splashId.isEmpty() && Settings.INSTANCE.getPrefs().getBoolean(Config.ADS_SPLASH_ALLOWED.key(), (Boolean) Config.ADS_SPLASH_ALLOWED.defValue())) {
      SplashManager.INSTANCE.addSplashActivity(TencentSplashAd.class);
    }

    return new AdPluginInitializedToken();
  }

  @Subscribe
  public void onMainActivityEntered(MainActivityEnteredEvent event) {
    Activity activity = event.getActivity();
    // Ids are read from the entered activity's context rather than the one passed to create.
    String interstitialsId = MetaDataReader.getString(activity, INTERSTITIAL_ID_KEY);
    String videosId = MetaDataReader.getString(activity, VIDEO_ID_KEY);

    // Interstitial and video providers are checked and registered independently, so either can be
    // enabled without the other.
    if (interstitialsId != null && !interstitialsId.isEmpty() && Settings.INSTANCE.getPrefs().getBoolean(Config.ADS_INTERSTITIALS_ALLOWED.key(), (Boolean) Config.ADS_INTERSTITIALS_ALLOWED.defValue())) {
      AdvertisingManager.INSTANCE.registerInterstitialAdProvider(new TencentInterstitial(interstitialsId));
    }
    if (videosId != null && !videosId.isEmpty() && Settings.INSTANCE.getPrefs().getBoolean(Config.ADS_REWARDED_VIDEOS_ALLOWED.key(), (Boolean) Config.ADS_REWARDED_VIDEOS_ALLOWED.defValue())) {
      AdvertisingManager.INSTANCE.registerRewardedVideoAdProvider(new TencentRewardedVideo(videosId));
    }
  }

  @NonNull
  @Override
  public List<Class<? extends Initializer<?>>> dependencies() {
    List<Class<? extends Initializer<?>>> list = new ArrayList<>();
    // Settings must be ready because both create and the event handler read Settings prefs.
    list.add(SettingsInitializer.class);
    list.add(ResourceProviderInitializer.class);
    list.add(MessagerInitializer.class);
    list.add(ForegroundActivityHolderInitializer.class);
    return list;
  }

  /**
   * Empty marker returned by create on both success and early exit, so it does not tell callers
   * whether the SDK was initialized.
   */
  public static class AdPluginInitializedToken {
  }
}
