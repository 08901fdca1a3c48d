/*
 * Builds a SessionInitRequest from the stored installation and app settings and sends it through
 * InitService. On an answer it stores the session id, sets ServerTime, and initializes MQTT,
 * login, billing, the biller and analytics, then tells every registered listener. Settings must be
 * initialized before initializeSession, because its preferences are read at once.
 */
package com.talrator.mysdk.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrator.mysdk.core.analytics.AnalyticsManager;
import com.talrator.mysdk.core.billing.BillerManager;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.BillingService;
import com.talrator.mysdk.core.net.InitService;
import com.talrator.mysdk.core.net.LoginService;
import com.talrator.mysdk.core.net.mqtt.MqttServiceManager;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a session with the game's server through InitService, then wires the services that need
 * it and tells the registered listeners.
 */
public enum SessionInitManager {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(SessionInitManager.class);

    public interface SessionInitListener {
        void onSessionInit();

        void onFailure();
    }

    private final List<SessionInitListener> listeners = new ArrayList<>();
    /**
     * Null until a successful answer arrives. Each later success replaces it, and a failure leaves
     * it as it was.
     */
    private String sessionId;

    /**
     * A listener added after a session was opened is not told of that session, only of later
     * calls.
     */
    public synchronized void registerSessionInitListener(SessionInitListener listener) {
        listeners.add(listener);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void initializeSession(final Context context) {
        // Settings.getPrefs() is null until Settings.initialize runs, and the reads below would
        // then throw NullPointerException.
        SharedPreferences prefs = Settings.INSTANCE.getPrefs();
        // String defaults become text through "" + value, and numeric defaults are unboxed through
        // casts that match their Config types (Long and Integer).
        InitService.SessionInitRequest request = new InitService.SessionInitRequest(
                prefs.getString(Config.INSTALLATION_ID.key(), "" + Config.INSTALLATION_ID.defValue()),
                prefs.getLong(Config.INSTALLATION_TIME.key(), (Long) Config.INSTALLATION_TIME.defValue()),
                prefs.getString(Config.APP_ID.key(), "" + Config.APP_ID.defValue()),
                prefs.getInt(Config.GAME_VERSION_CODE.key(), (Integer) Config.GAME_VERSION_CODE.defValue()),
                prefs.getString(Config.GAME_VERSION_NAME.key(), "" + Config.GAME_VERSION_NAME.defValue()),
                prefs.getString(Config.MYSDK_VERSION.key(), "" + Config.MYSDK_VERSION.defValue()),
                prefs.getString(Config.CHANNEL_ID.key(), "" + Config.CHANNEL_ID.defValue()));

        InitService.INSTANCE.initializeSession(request, new Callback<InitService.SessionInitResponse, ErrorResponse>() {
            @Override
            public void onResponse(InitService.SessionInitResponse response) {
                sessionId = response.getSessionId();
                logger.i("MySDK_Common", "Session initialized: " + sessionId);
                // The answer carries only a timestamp, so the holiday flag ServerTime already had
                // is passed back unchanged.
                ServerTime.initialize(response.getServerTimestamp(), ServerTime.isHoliday());
                MqttServiceManager.INSTANCE.init(context);
                LoginService.INSTANCE.initialize(context, sessionId);
                BillingService.INSTANCE.initialize(context, sessionId);
                BillerManager.INSTANCE.initialize(context);
                AnalyticsManager.INSTANCE.onSessionStarted(sessionId, response.getAnalyticsUrl(), response.getServerTimestamp());
                // Listeners are called on a copy and outside the lock, so a listener that
                // registers another does not disturb this loop.
                for (SessionInitListener listener : copyOfListeners()) {
                    listener.onSessionInit();
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                logger.e("MySDK_Common", "Session initialization failed: " + error);
                for (SessionInitListener listener : copyOfListeners()) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Synchronized like register, so the copy never sees a half-done add.
     */
    private synchronized List<SessionInitListener> copyOfListeners() {
        return new ArrayList<>(listeners);
    }
}
