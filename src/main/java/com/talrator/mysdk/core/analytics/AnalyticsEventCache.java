/*
 * Singleton front for the on-disk event store: init opens an AnalyticsEventStorage under the app's
 * files directory, and every other method forwards to it, so init must run before any of them.
 * onSessionStarted records the session id; after that, add stamps each event with that id and the
 * server clock. Events added earlier keep their own values, and those with no session id are
 * attached to the session by the storage when it starts.
 */
package com.talrator.mysdk.core.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.core.settings.ServerTime;

import java.util.Arrays;
import java.util.List;

public enum AnalyticsEventCache {

    INSTANCE;

    // Event storage
    private AnalyticsEventStorage mStorage = null;
    // Current session id
    private String mSessionID = null;

    public void init(@NonNull Context context) {
        String path = context.getFilesDir().getPath();
        mStorage = new AnalyticsEventStorage(path);
        mStorage.open();
    }

    public void onSessionStarted(String sessionId, long startTime) {
        mSessionID = sessionId;
        // The device clock at session start. Together with startTime it lets the storage shift the
        // times of events stored without a session.
        long deviceTime = System.currentTimeMillis();
        mStorage.onSessionStarted(sessionId, startTime, deviceTime);
    }

    public void add(@NonNull AnalyticsEvent event) {
        if (mSessionID != null && !mSessionID.isEmpty()) {
            event.setSessionId(mSessionID);
            event.setOccurred(ServerTime.getUTC());
        }
        mStorage.add(event);
    }

    @NonNull
    public List<AnalyticsEvent> getNotSentByName(String[] names) {
        return mStorage.getNotSentByName(names);
    }

    @NonNull
    public List<AnalyticsEvent> getNotSent() {
        return mStorage.getNotSent();
    }

    @NonNull
    public List<AnalyticsEvent> getNotNotified() {
        return mStorage.getNotNotified();
    }

    public void setSent(@NonNull List<AnalyticsEvent> events) {
        mStorage.setSent(events);
    }

    public void setNotified(@NonNull List<AnalyticsEvent> events) {
        mStorage.setNotified(events);
    }

    public void setSent(AnalyticsEvent event) {
        mStorage.setSent(Arrays.asList(
                event
        ));
    }

    public void setNotified(AnalyticsEvent event) {
        mStorage.setNotified(Arrays.asList(
                event
        ));
    }

}
