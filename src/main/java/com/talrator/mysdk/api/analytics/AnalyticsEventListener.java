package com.talrator.mysdk.api.analytics;

/**
 * The game's receiver of the SDK's analytics events.
 */
public interface AnalyticsEventListener {
    void onMySdkEvent(AnalyticsEvent event);
}
