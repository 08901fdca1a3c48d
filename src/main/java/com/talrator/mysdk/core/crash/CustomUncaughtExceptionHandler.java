/*
 * Default uncaught exception handler that turns a crash into a report and passes it on. While the
 * app runs it listens on the EventBus and keeps the five latest AnalyticsEvents. On a crash it
 * starts CrashReportActivity with the show-logs flag and the exception message. When CrashManager
 * has a report URL, it also adds that URL and a JSON report built from saved settings, device
 * build fields, the stack trace, the buffered events and user ids. It then calls the chained
 * handler and exits the process with status 1.
 */
package com.talrator.mysdk.core.crash;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.SessionInitManager;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.eventbus.EventBus;
import com.talrator.mysdk.core.util.eventbus.Subscribe;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger logger = Logger.getLogger(CustomUncaughtExceptionHandler.class);

    private final Application application;

    private final Thread.UncaughtExceptionHandler passToHandler;

    /**
     * Capped at five entries by onAnalyticsEvent; a concurrent queue, so adding events and reading
     * them in getLogsJsonString can happen on different threads.
     */
    private final Queue<AnalyticsEvent> events = new ConcurrentLinkedQueue<>();

    private CustomUncaughtExceptionHandler(@NonNull Builder builder) {
        this.application = builder.application;
        this.passToHandler = builder.passToHandler;

        // This registration is what lets onAnalyticsEvent receive events; it happens once per
        // built handler.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        // Drops the oldest event once five are held, so after seven events the queue holds events
        // three to seven.
        if (events.size() >= 5) {
            events.poll();
        }
        events.add(analyticsEvent);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Intent intent = new Intent(application, CrashReportActivity.class);
        // Needed because the intent is started from the application context, outside any activity
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag is read from settings with the config default, so the activity can decide on
        // logging from its extras alone.
        intent.putExtra(CrashReportActivity.EXTRA_KEY_SHOW_LOGS, Settings.INSTANCE.getPrefs().getBoolean(Config.SHOW_LOGS.key(), (Boolean) Config.SHOW_LOGS.defValue()));
        intent.putExtra(CrashReportActivity.EXTRA_KEY_EXCEPTION_MESSAGE, e.getMessage());

        if (getCrashReportUrl() != null) {
            try {
                // If buildJson throws, the URL extra is already set but the JSON extra is not, and
                // the activity then logs that the JSON was null.
                intent.putExtra(CrashReportActivity.EXTRA_KEY_CRASH_REPORT_URL, getCrashReportUrl());
                intent.putExtra(CrashReportActivity.EXTRA_KEY_CRASH_REPORT_JSON, buildJson(e));
            } catch (JSONException e1) {
                logger.e("MySDK_Common", "Failed to create crash report JSON: " + e1.toString());
                //ignore
            }
        } else {
            logger.e("MySDK_Common", "Not sending crash report, url was not set");
        }

        // The activity is started before the chained handler runs and before System.exit(1) ends
        // this process.
        application.startActivity(intent);
        // Never null: the builder defaults to a no-op handler.
        passToHandler.uncaughtException(t, e);
        System.exit(1);
    }

    private String getCrashReportUrl() {
        return CrashManager.INSTANCE.getCrashReportUrl();
    }

    private String buildJson(Throwable e) throws JSONException {
        // Each setting is read with its config default turned into a string by concatenation; the
        // version code is stored as an int and converted the same way.
        String appName = Settings.INSTANCE.getPrefs().getString(Config.APP_ID.key(), "" + Config.APP_ID.defValue());
        String version = Settings.INSTANCE.getPrefs().getString(Config.GAME_VERSION_NAME.key(), "" + Config.GAME_VERSION_NAME.defValue());
        String versionCode = "" + Settings.INSTANCE.getPrefs().getInt(Config.GAME_VERSION_CODE.key(), (Integer) Config.GAME_VERSION_CODE.defValue());
        String channelId = Settings.INSTANCE.getPrefs().getString(Config.CHANNEL_ID.key(), "" + Config.CHANNEL_ID.defValue());
        String sdkVersion = Settings.INSTANCE.getPrefs().getString(Config.MYSDK_VERSION.key(), "" + Config.MYSDK_VERSION.defValue());

        JSONObject device = getBuildInfoJson();
        String stackTrace = stackTraceToString(e);
        String logs = getLogsJsonString();
        String errorMessage = e.getMessage();

        JSONObject user = getUserJson();
        JSONObject extra = getExtraJson();
        // An empty extra object becomes null so putOpt leaves the key out of the report.
        if (extra.length() == 0) {
            extra = null;
        }

        // channel_id is put on the top-level object next to app, not inside it. putOpt skips null
        // values, so a null exception message or extra is omitted; the result looks like
        // {"app":{"name":..,"version_name":..,"version_code":".."},"channel_id":..,"mysdk_version":..,"device":{..},"stack_trace":..,...}.
        return new JSONObject()
                .put("app", new JSONObject()
                        .put("name", appName)
                        .put("version_name", version)
                        .put("version_code", versionCode))
                        .put("channel_id", channelId)
                .put("mysdk_version", sdkVersion)
                .putOpt("device", device)
                .put("stack_trace", stackTrace)
                .putOpt("logs", logs)
                .putOpt("error_message", errorMessage)
                .putOpt("user", user)
                .putOpt("extra", extra)
                .toString();
    }

    private String stackTraceToString(Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Prints the full trace, including causes, into the in-memory writer.
        e.printStackTrace(printWriter);
        return result.toString();
    }

    private JSONObject getBuildInfoJson() throws JSONException {
        return new JSONObject()
                .put("BOARD", Build.BOARD)
                .put("BRAND", Build.BRAND)
                .put("DEVICE", Build.DEVICE)
                .put("DISPLAY", Build.DISPLAY)
                .put("HARDWARE", Build.HARDWARE)
                .put("ID", Build.ID)
                .put("MANUFACTURER", Build.MANUFACTURER)
                .put("MODEL", Build.MODEL)
                .put("PRODUCT", Build.PRODUCT)
                .put("SDK_INT", Build.VERSION.SDK_INT);
    }

    private JSONObject getUserJson() throws JSONException {
        // Installation id from settings and the current session id from SessionInitManager.
        return new JSONObject()
                .put("installation_long", Settings.INSTANCE.getPrefs().getString(Config.INSTALLATION_ID.key(), "" + Config.INSTALLATION_ID.defValue()))
                .put("session_id", SessionInitManager.INSTANCE.getSessionId());
    }

    private JSONObject getExtraJson() throws JSONException {
        JSONObject extra = new JSONObject();

        String apkhandlerVersion = Settings.INSTANCE.getPrefs().getString(Config.APKHANDLER_VERSION.key(), "" + Config.APKHANDLER_VERSION.defValue());
        // apkhandler_version is only added when the stored value is non-empty and differs from the
        // config default.
        if (apkhandlerVersion != null && !apkhandlerVersion.isEmpty() && !apkhandlerVersion.equals(Config.APKHANDLER_VERSION.defValue())) {
            extra.put("apkhandler_version", apkhandlerVersion);
        }

        return extra;
    }

    /**
     * Serialises the buffered events, oldest first, as a JSON array string; with no events it
     * returns an empty string.
     */
    private String getLogsJsonString() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (AnalyticsEvent event : events) {
            jsonArray.put(event.toJson());
        }

        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        } else {
            return "";
        }
    }

    /**
     * Builds the handler from an application and an optional handler to chain to.
     */
    public static class Builder {

        private final Application application;
        /**
         * A no-op default, so uncaughtException can always call passToHandler without a null
         * check.
         */
        private Thread.UncaughtExceptionHandler passToHandler = new NoOpUncaughtExceptionHandler();

        public Builder(@NonNull Application application) {
            this.application = application;
        }

        public CustomUncaughtExceptionHandler build() {
            return new CustomUncaughtExceptionHandler(this);
        }

        public Builder passTo(@NonNull Thread.UncaughtExceptionHandler passToHandler) {
            this.passToHandler = passToHandler;
            return this;
        }

        private static class NoOpUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // No-op
            }
        }
    }

}
