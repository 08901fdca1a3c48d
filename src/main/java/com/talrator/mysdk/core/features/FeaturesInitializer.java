/*
 * Reads the game, CP and channel identifiers from the shared settings prefs and uses them to build
 * and install a default promo-code handler during plugin initialization. SettingsInitializer is
 * its only declared dependency, so the settings prefs are set up before create reads them. An
 * IOException while building or installing the handler is logged and swallowed, so create returns
 * a token whether or not the promo-code setup succeeded.
 */
package com.talrator.mysdk.core.features;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.features.promocode.DefaultPromoCodeHandler;
import com.talrator.mysdk.core.features.promocode.GameInfo;
import com.talrator.mysdk.core.features.promocode.PromoCodeHandlerManager;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.settings.SettingsInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeaturesInitializer implements Initializer<FeaturesInitializer.InitToken> {

    private static final Logger logger = Logger.getLogger(FeaturesInitializer.class);

    /**
     * Empty marker returned by create; it carries no data and only signals that this initializer
     * ran.
     */
    public static class InitToken {
    }

    @NonNull
    @Override
    public InitToken create(@NonNull Context context) {
        // Each id falls back to its config default, turned into a String by concatenating it with
        // "", so a default of any type can serve as the getString fallback.
        String gameId = Settings.INSTANCE.getPrefs().getString(Config.APP_ID.key(), "" + Config.APP_ID.defValue());
        String cpId = Settings.INSTANCE.getPrefs().getString(Config.CP_ID.key(), "" + Config.CP_ID.defValue());
        String channelId = Settings.INSTANCE.getPrefs().getString(Config.CHANNEL_ID.key(), "" + Config.CHANNEL_ID.defValue());

        try {
            // The handler is built first and then handed to the manager singleton, so an
            // IOException from either step skips installation entirely.
            final DefaultPromoCodeHandler handler = new DefaultPromoCodeHandler(context, new GameInfo(gameId, cpId, channelId));
            PromoCodeHandlerManager.INSTANCE.init(context, handler);
        } catch (IOException e) {
            logger.e("MySDK_Common", "Failed to init PromoCodeSystem: " + e.toString());
        }
        // Returned even on the failure path above.
        return new InitToken();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        final List<Class<? extends Initializer<?>>> deps = new ArrayList<>();
        deps.add(SettingsInitializer.class);
        return deps;
    }
}
