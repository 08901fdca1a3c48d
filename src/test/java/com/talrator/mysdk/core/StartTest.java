/*
 * Robolectric tests of the SDK start through StandIn.startSdk. One test adds two initializers to
 * the provider's meta-data and checks, through the static created list, that their shared
 * dependency runs once and first. One test checks the stored preferences, the log handler and
 * ResourceProvider after start. One test stores an installation id not in UUID form and checks
 * that one settings request is still sent while no activation flag is stored.
 */
package com.talrator.mysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.plugin.InitializationProvider;
import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.ResourceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's start: Android creates the initialization provider from the manifest, which runs the
 * initializers named there; settings come from the ini and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Static so that initializer instances created by the provider, which the test never holds,
     * can record themselves. setUp empties it before each test.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements Initializer<String> {
        @NonNull
        @Override
        public String create(@NonNull Context context) {
            // Records the runtime class's simple name, so First and Second inherit this method and
            // still log under their own names.
            created.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        @NonNull
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class First extends Base {
        @NonNull
        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            // First and Second, which inherits this method, both depend on Base. The test never
            // lists Base in the meta-data, so it runs only as a dependency.
            return Collections.<Class<? extends Initializer<?>>>singletonList(Base.class);
        }
    }

    public static class Second extends First {
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        created.clear();
    }

    private SharedPreferences start() throws Exception {
        StandIn.startSdk();
        return Settings.INSTANCE.getPrefs();
    }

    @Test
    public void initializersRunOnceWithTheirDependenciesFirst() throws Exception {
        // The manifest's provider entry is edited in place before the SDK starts, so the provider
        // reads First and Second as initializers.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (ProviderInfo provider : info.providers) {
            if (provider.name.equals(InitializationProvider.class.getName())) {
                provider.metaData.putString(First.class.getName(), InitializationProvider.INITIALIZER);
                provider.metaData.putString(Second.class.getName(), InitializationProvider.INITIALIZER);
            }
        }
        start();
        // Base once, before both initializers that depend on it.
        assertEquals(3, created.size());
        assertEquals("Base", created.get(0));
        // Only membership is checked here. The relative order of First and Second is not asserted.
        assertTrue(created.containsAll(Arrays.asList("First", "Second")));
    }

    @Test
    public void startLoadsTheIniAndTheServersSettingsAndInstallsTheLogHandler() throws Exception {
        final SharedPreferences prefs = start();
        assertEquals("mysdk_demo", prefs.getString(Config.APP_ID.key(), ""));
        assertTrue(prefs.getBoolean(Config.ENABLE_ANALYTICS_SYSTEM.key(), false));
        assertNotEquals("", prefs.getString(Config.INSTALLATION_ID.key(), ""));
        assertEquals(prefs.getString(Config.INSTALLATION_ID.key(), ""), prefs.getString(Config.LOCAL_PLAYER_ID.key(), ""));
        assertTrue(prefs.getBoolean(Config.ADS_SPLASH_ALLOWED.key(), false));

        // The log is cleared so the check below finds only this message.
        ShadowLog.clear();
        Logger.getLogger("StartTest").i("MySDK_Common", "logged through the handler");
        // endsWith allows any prefix the handler adds to the message.
        assertTrue(ShadowLog.getLogsForTag("MySDK_Common").stream()
                .anyMatch(l -> l.msg.endsWith("logged through the handler")));
        assertEquals(app.getString(R.string.my_no_main_activity_set),
                ResourceProvider.INSTANCE.getString(R.string.my_no_main_activity_set));
    }

    @Test
    public void serverSettingsAreIgnoredWhenTheServerRefuses() throws Exception {
        // An installation id not in UUID form is stored before start. The test expects the
        // settings server to refuse a start made with it.
        SharedPreferences prefs = app.getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString(Config.INSTALLATION_ID.key(), "not-a-uuid").commit();
        final String url = "https://api.mysdk.example/event/settings";
        final int before = StandIn.received(url).length();
        start();
        assertEquals(before + 1, StandIn.received(url).length());
        // No activation flag is stored after the refusal, while the ini's app id still is.
        assertFalse(prefs.contains(Config.IS_ACTIVATED.key()));
        assertEquals("mysdk_demo", prefs.getString(Config.APP_ID.key(), ""));
    }
}
