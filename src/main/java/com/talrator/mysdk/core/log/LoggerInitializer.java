package com.talrator.mysdk.core.log;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.settings.SettingsInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialize and configure the Logger.
 */
public class LoggerInitializer implements Initializer<Logger> {

    /**
     * Create a Logger instance along with {@link DefaultLogHandler} and return it.
     *
     * @param context the context to initialize with.
     * @return the Logger instance.
     */
    @NonNull
    @Override
    public Logger create(@NonNull Context context) {
        // SHOW_LOGS is read once here, so later changes to the preference do not affect the
        // handler already added.
        boolean enabled = Settings.INSTANCE.getPrefs().getBoolean(Config.SHOW_LOGS.key(), (Boolean) Config.SHOW_LOGS.defValue());
        // Calling create again adds nothing, because addHandler skips an existing
        // DefaultLogHandler.
        Logger.addHandler(new DefaultLogHandler(enabled));
        return Logger.getLogger("default");
    }

    /**
     * Returns all dependencies that this Initializer requires to be initialized before it
     * can be created.
     *
     * @return A list of {@link Initializer} dependencies.
     */
    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        List<Class<? extends Initializer<?>>> dep = new ArrayList<>();
        // Settings.INSTANCE must be ready before create reads SHOW_LOGS from it.
        dep.add(SettingsInitializer.class);
        return dep;
    }
}
