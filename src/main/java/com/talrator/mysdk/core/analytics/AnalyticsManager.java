package com.talrator.mysdk.core.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.api.analytics.AnalyticsEventListener;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.util.eventbus.EventBus;
import com.talrator.mysdk.core.util.eventbus.Subscribe;

import java.util.List;

public enum AnalyticsManager {

    INSTANCE;
    private static Logger logger = Logger.getLogger(AnalyticsManager.class);

    /**
     * Every public method does nothing until init has run, and nothing resets this flag.
     */
    private boolean enabled = false;

    private AnalyticsEventReceiver mEventReceiver = null;

    public void init(@NonNull Context context) {
        enabled = true;
        AnalyticsEventCache.INSTANCE.init(context);
    }

    /**
     * The cache goes first, so events stored before any session get the session id before the
     * service sends the unsent ones.
     */
    public void onSessionStarted(String sessionId, String serviceUrl, long startTime) {
        if (enabled) {
            AnalyticsEventCache.INSTANCE.onSessionStarted(sessionId, startTime);
            AnalyticsEventService.INSTANCE.onSessionStarted(sessionId, serviceUrl);
        }
    }

    /**
     * By using this method, An AnalyticsEventListener can be registered to receive the events from the caches.
     *
     * @param listener
     */
    public void registerAnalyticsEventListener(@NonNull AnalyticsEventListener listener) {
        if (enabled) {
            // One listener at a time: a new one replaces the receiver of the one before.
            if (mEventReceiver != null) {
                EventBus.getDefault().unregister(mEventReceiver);
            }
            mEventReceiver = new AnalyticsEventReceiver(listener);
            EventBus.getDefault().register(mEventReceiver);
            // If there are some events in the cache send them now.
            List<AnalyticsEvent> events = AnalyticsEventCache.INSTANCE.getNotNotified();
            if (events.size() > 0) {
                for (AnalyticsEvent event : events) {
                    listener.onMySdkEvent(event);
                }
                AnalyticsEventCache.INSTANCE.setNotified(events);
            }
        }
    }

    /**
     * By calling this method, An instance of AnalyticsEventListener can be unregistered. No new events are received after this point.
     *
     * @param listener
     */
    public void unregisterAnalyticsEventListener(@NonNull AnalyticsEventListener listener) {
        // Only the registered listener is removed; another one passed here changes nothing.
        if (enabled && mEventReceiver != null && mEventReceiver.listener == listener) {
            EventBus.getDefault().unregister(mEventReceiver);
            mEventReceiver = null;
        }
    }


    /**
     * By calling this method an analytics event can be pushed to the other AnalytisEventListeners.
     *
     * @param event
     */
    public void notifyEvent(@NonNull AnalyticsEvent event) {
        if (enabled) {
            // The event is stored before it is posted, so the receiver's setNotified and setSent
            // update an existing row.
            AnalyticsEventCache.INSTANCE.add(event);
            EventBus.getDefault().post(event);
        }
    }




    private static class AnalyticsEventReceiver {
        private final AnalyticsEventListener listener;

        public AnalyticsEventReceiver(AnalyticsEventListener listener) {
            this.listener = listener;
        }

        @Subscribe
        public void onMySdkEvent(@NonNull AnalyticsEvent event) {
            logger.i("MySDK_Analytics", "onMySdkEvent() event=" + event);
            listener.onMySdkEvent(event);
            AnalyticsEventCache.INSTANCE.setNotified(event);
            AnalyticsEventService.INSTANCE.onMySdkEventTriggered(event);
        }
    }

}
