/*
 * Sends analytics events as JSON POST requests to the session's analytics URL on one background
 * thread, and marks them sent in the event cache only when the server answers 200.
 * onSessionStarted must run first: it stores the session id and URL, creates the executor and
 * logger, and then resends everything the cache still holds as unsent. Later events go out one by
 * one through onMySdkEventTriggered. A failed send leaves its events unsent, so the next session
 * start queues them again.
 */
package com.talrator.mysdk.core.analytics;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum AnalyticsEventService {

    INSTANCE;

    // Analytics service callback prototype
    public interface Callback {
        void onComplete(boolean status);
    }


    private Logger logger = null;
    // Dedicated executor for HTTP requests
    private Executor mExecutor = null;
    // Current session id
    private String mSessionID;
    // Analytics service URL
    private String mAnalyticsUrl;


    public void onSessionStarted(String sessionId, String analyticsUrl) {
        mSessionID = sessionId;
        mAnalyticsUrl = analyticsUrl;
        // One single-thread executor serves every session. Requests queued on it run one at a
        // time, in submission order.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        logger = Logger.getLogger(AnalyticsEventService.class);

        // Try to find and send unsent events
        final List<AnalyticsEvent> events = AnalyticsEventCache.INSTANCE.getNotSent();
        // Nothing is queued when the cache has no unsent events.
        if (events.size() > 0) {
            sendEvents(events, new Callback() {
                @Override
                public void onComplete(boolean status) {
                    if (status) {
                        AnalyticsEventCache.INSTANCE.setSent(events);
                    } else {
                        // The events keep sent=0, so the next onSessionStarted picks them up again
                        // through getNotSent.
                        logger.e("MySDK_Analytics", "onSessionStarted() onComplete() failed to send " + events.size() + " events");
                    }
                }
            });
        }
    }

    public void onMySdkEventTriggered(final AnalyticsEvent event) {
        // Before the first session there is no URL or executor, so the event is not sent here; the
        // manager has already stored it, and it stays unsent until a session starts.
        if (mSessionID == null || mSessionID.isEmpty()) {
            // Session not yet established
            return;
        }
        // Send event
        sendEvents(Arrays.asList(event), new Callback() {
            @Override
            public void onComplete(boolean status) {
                if (status) {
                    AnalyticsEventCache.INSTANCE.setSent(event);
                } else {
                    logger.e("MySDK_Analytics", "onMySdkEvent() onComplete() failed to send event : " + event);
                }
            }
        });

    }

    // Send a list of events to analytics service
    private void sendEvents(final List<AnalyticsEvent> events, final Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // mAnalyticsUrl and mSessionID are read when the task runs, not when it is
                    // queued, so a session started in between changes the target URL and header of
                    // requests still waiting.
                    URL url = new URL(mAnalyticsUrl);
                    JSONArray arr = new JSONArray();
                    for (AnalyticsEvent event : events) {
                        arr.put(event.toJson());
                    }
                    // The body is {"request_id": new random UUID, "events": [...]}, so each
                    // attempt, including a resend of the same events, carries a fresh request id.
                    String json = new JSONObject()
                            .put("request_id", UUID.randomUUID().toString())
                            .put("events", arr)
                            .toString();
                    Map<String, String> headers = new HashMap<>();
                    // The session id travels in a request header, not in the JSON body.
                    headers.put("x-session-id", mSessionID);
                    new HttpCaller.Builder(url)
                            .withRequestMethod(HttpCaller.RequestMethod.POST)
                            .withJSON(json)
                            .withRequestProperties(headers)
                            .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                                @Override
                                public void onHttpResponse(HttpResponse response) {
                                    // Only status 200 counts as success; any other code, including
                                    // other 2xx codes, is logged and reported as failure.
                                    if (response.getStatusCode() != 200) {
                                        logger.e("MySDK_Analytics", "sendEvents() onHttpResponse() status code : " + response.getStatusCode());
                                    }
                                    callback.onComplete(response.getStatusCode() == 200);
                                }
                            })
                            .build()
                            .makeRequest();
                } catch (MalformedURLException e) {
                    // This and the two catches below report false to the callback, so events whose
                    // request could not even be built or made keep their unsent flag.
                    logger.e("MySDK_Analytics", "sendEvents() Invalid URL : " + e.getMessage());
                    callback.onComplete(false);
                } catch (JSONException e) {
                    logger.e("MySDK_Analytics", "sendEvents() Invalid JSON : " + e.getMessage());
                    callback.onComplete(false);
                } catch (Exception e) {
                    logger.e("MySDK_Analytics", "sendEvents() Unknown exception : " + e.getMessage());
                    callback.onComplete(false);
                }
            }

        });
    }
}
