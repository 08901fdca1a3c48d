/*
 * Exercises the analytics singletons after an SDK start. AnalyticsManager receives events, keeps
 * them in the event cache and the storage database, hands them to the one registered game
 * listener, and uploads them once a session starts. The tests cover delivery of events sent before
 * a listener registers, replacement of the listener, and upload with the session id header after a
 * refused upload. They also cover the storage's shift of pre-session times and its recovery from a
 * corrupt database file. The listener is removed after each test because the manager outlives the
 * test instance.
 */
package com.talrator.mysdk.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.api.analytics.AnalyticsEventListener;
import com.talrator.mysdk.core.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics as the start sets it up (the shipped ini turns it on): events stored, handed to the
 * game's listener and uploaded once a session has started.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The address the StandIn server accepts uploads at; a session started with it gets its events
     * sent.
     */
    private static final String UPLOAD_URL = "https://analytics.mysdk.example/events";

    private final List<AnalyticsEvent> heard = new ArrayList<>();
    private final AnalyticsEventListener listener = new AnalyticsEventListener() {
        @Override
        public void onMySdkEvent(AnalyticsEvent event) {
            heard.add(event);
        }
    };

    @Before
    public void start() throws Exception {
        StandIn.startSdk();
    }

    @After
    public void stop() {
        AnalyticsManager.INSTANCE.unregisterAnalyticsEventListener(listener);
    }

    /**
     * A SPLASH event from mysdk whose only value is the state, so its values serialize as one-key
     * JSON such as {"state":"early"}.
     */
    private static AnalyticsEvent event(String state) {
        return new AnalyticsEvent("SPLASH", "mysdk", Collections.<String, Object>singletonMap("state", state));
    }

    @Test
    public void eventsReachTheGamesListenerOnceBeforeAndAfterItRegisters() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsManager.INSTANCE.notifyEvent(event("early"));
        // The event is written to mysdk_analytics.db in the files directory before any listener
        // exists.
        assertTrue(new File(app.getFilesDir(), "mysdk_analytics.db").exists());
        AnalyticsManager.INSTANCE.registerAnalyticsEventListener(listener);
        // Registering replays the stored early event at once, so one event is heard before any new
        // notify.
        assertEquals(1, heard.size());
        AnalyticsManager.INSTANCE.notifyEvent(event("late"));
        assertEquals(2, heard.size());
        assertEquals("{\"state\":\"early\"}", heard.get(0).valuesToJsonString());
        assertEquals("{\"state\":\"late\"}", heard.get(1).valuesToJsonString());
        // Both events have reached the listener, so none remain marked as not notified.
        assertTrue(AnalyticsEventCache.INSTANCE.getNotNotified().isEmpty());
    }

    @Test
    public void aSecondListenerReplacesTheFirstAndOnlyTheRegisteredOneIsRemoved() {
        final List<AnalyticsEvent> second = new ArrayList<>();
        AnalyticsEventListener other = new AnalyticsEventListener() {
            @Override
            public void onMySdkEvent(AnalyticsEvent event) {
                second.add(event);
            }
        };
        AnalyticsManager.INSTANCE.registerAnalyticsEventListener(listener);
        // Registering a second listener replaces the first rather than adding to it.
        AnalyticsManager.INSTANCE.registerAnalyticsEventListener(other);
        // Removing a listener that is no longer registered leaves the current one, other, in
        // place.
        AnalyticsManager.INSTANCE.unregisterAnalyticsEventListener(listener);
        int before = heard.size();
        AnalyticsManager.INSTANCE.notifyEvent(event("replaced"));
        // The replaced listener hears nothing new; the event goes only to other.
        assertEquals(before, heard.size());
        assertEquals("{\"state\":\"replaced\"}", second.get(second.size() - 1).valuesToJsonString());
        AnalyticsManager.INSTANCE.unregisterAnalyticsEventListener(other);
    }

    @Test
    public void eventsAreUploadedAfterTheSessionStartsAndRefusedOnesStayUnsent() throws Exception {
        AnalyticsManager.INSTANCE.notifyEvent(event("before session"));
        // With no session yet, the event is kept as not sent.
        assertEquals(1, AnalyticsEventCache.INSTANCE.getNotSent().size());

        // A session whose analytics URL the stand-in does not serve: the upload is refused.
        final int before = StandIn.received("https://analytics.mysdk.example/nowhere").length();
        AnalyticsManager.INSTANCE.onSessionStarted("session-refused", "https://analytics.mysdk.example/nowhere", System.currentTimeMillis());
        // Waits until StandIn has recorded one more request to the refused address, which shows
        // the upload was attempted.
        StandIn.waitFor(() -> StandIn.received("https://analytics.mysdk.example/nowhere").length() > before);
        // The pause and the empty wait give the refused upload time to be handled before counting;
        // the event must still be unsent.
        Thread.sleep(200);
        StandIn.waitFor(() -> true);
        assertEquals(1, AnalyticsEventCache.INSTANCE.getNotSent().size());

        // The next session sends it, with its session id.
        AnalyticsManager.INSTANCE.onSessionStarted("session-ok", UPLOAD_URL, System.currentTimeMillis());
        // An empty cache means the upload to UPLOAD_URL went through; the last request recorded
        // there carries the session id header and the event's values.
        StandIn.waitFor(() -> AnalyticsEventCache.INSTANCE.getNotSent().isEmpty());
        JSONArray received = StandIn.received(UPLOAD_URL);
        JSONObject last = received.getJSONObject(received.length() - 1);
        assertEquals("session-ok", last.getJSONObject("headers").getString("x-session-id"));
        JSONObject sent = last.getJSONObject("body").getJSONArray("events").getJSONObject(0);
        assertEquals("before session", sent.getJSONObject("values").getString("state"));

        // Events of a running session go out at once.
        AnalyticsManager.INSTANCE.registerAnalyticsEventListener(listener);
        AnalyticsManager.INSTANCE.notifyEvent(event("in session"));
        StandIn.waitFor(() -> AnalyticsEventCache.INSTANCE.getNotSent().isEmpty());
        // The listener heard the in-session event stamped with the running session's id.
        assertEquals("session-ok", heard.get(heard.size() - 1).getSessionId());
    }

    @Test
    public void eventsStoredBeforeTheSessionKeepTheirDistanceToItsStart() {
        // A storage of its own in the cache directory, separate from the one the SDK opened.
        AnalyticsEventStorage storage = new AnalyticsEventStorage(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        storage.open();
        AnalyticsEvent early = event("early");
        early.setOccurred(999_900L);
        storage.add(early);
        // Worked example: the event lay 600 ms before 1_000_500 and ends up 600 ms before
        // 1_000_000, at 999_400, and it takes the session id s1.
        storage.onSessionStarted("s1", 1_000_000L, 1_000_500L);
        AnalyticsEvent stored = storage.getNotSent().get(0);
        assertEquals(999_400L, stored.getOccurred());
        assertEquals("s1", stored.getSessionId());

        storage.add(new AnalyticsEvent("LOGIN", "mysdk", null));
        storage.add(new AnalyticsEvent("PAY", "mysdk", null));
        // Filtering by name keeps the SPLASH and LOGIN events and leaves PAY out, which gives 2.
        assertEquals(2, storage.getNotSentByName(new String[]{"SPLASH", "LOGIN"}).size());
        storage.close();
    }

    @Test
    public void aCorruptDatabaseIsMadeAnewAndStoresTheNextEvents() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "corrupt");
        dir.mkdirs();
        AnalyticsEventStorage storage = new AnalyticsEventStorage(dir.getPath());
        storage.open();
        storage.add(event("kept"));
        // Overwrites the first 4096 bytes of the database file with zeros, so the later adds meet
        // a damaged file.
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(new File(dir, "mysdk_analytics.db"), "rw")) {
            file.seek(0);
            file.write(new byte[4096]);
        }
        storage.add(event("lost"));
        storage.add(event("after"));
        // The count of 1 shows that the remade database holds a single event; the events named
        // kept and lost are the ones that do not survive.
        assertEquals(1, storage.getNotSent().size());
        storage.close();
    }
}
