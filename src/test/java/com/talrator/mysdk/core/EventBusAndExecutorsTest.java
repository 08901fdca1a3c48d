package com.talrator.mysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.app.MainActivityExecutor;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.eventbus.EventBus;
import com.talrator.mysdk.core.util.eventbus.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The shared parts every feature uses: EventBus, HttpCaller and MainActivityExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusAndExecutorsTest {

    private static class Ping {
    }

    /**
     * A subclass, to show that a Subscribe method taking Ping also receives Ping subtypes.
     */
    private static class LoudPing extends Ping {
    }

    private static class Receiver {
        final List<Object> got = new ArrayList<>();

        /**
         * Being private does not block delivery, because deliver makes the method accessible
         * before calling it.
         */
        @Subscribe
        private void onPing(Ping ping) {
            got.add(ping);
        }
    }

    @Test
    public void eventsReachSubscribersByTypeAndStickyOnesReachLaterRegistrants() {
        // A new bus rather than getDefault, so no subscriber or sticky event from other code takes
        // part.
        EventBus bus = new EventBus();
        Receiver receiver = new Receiver();
        bus.register(receiver);
        LoudPing loud = new LoudPing();
        bus.post(loud);
        // A String fits no Subscribe parameter here and is dropped, so got still holds one entry.
        bus.post("not a ping");
        assertEquals(1, receiver.got.size());
        assertSame(loud, receiver.got.get(0));

        bus.unregister(receiver);
        bus.post(new Ping());
        assertEquals(1, receiver.got.size());

        Ping sticky = new Ping();
        // The first receiver is unregistered, so only later registrants see this event. The
        // earlier posts were not sticky and are not replayed, so late gets exactly one entry.
        bus.postSticky(sticky);
        Receiver late = new Receiver();
        bus.register(late);
        assertEquals(1, late.got.size());
        assertSame(sticky, late.got.get(0));
    }

    @Test
    public void httpCallerAnswersOnTheMainThreadAndReportsAFailedConnection() throws Exception {
        final AtomicReference<HttpResponse> answer = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        new HttpCaller.Builder(new URL("https://init.service.example/api/v2/sessions/"))
                .withRequestMethod(HttpCaller.RequestMethod.POST)
                .withJSON("{\"app\":\"mysdk_demo\"}")
                .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                    @Override
                    public void onHttpResponse(HttpResponse response) {
                        thread.set(Thread.currentThread());
                        answer.set(response);
                    }
                }).build().makeRequest();
        // The answer is delivered through the main looper, which waitFor keeps idling until the
        // listener has run.
        StandIn.waitFor(() -> answer.get() != null);
        assertEquals(200, answer.get().getStatusCode());
        assertTrue(new JSONObject(answer.get().getResponseBody()).has("session_id"));
        assertEquals("application/json", answer.get().getHeaderFields().get("content-type").get(0));
        // Confirms the listener was called on the main looper's thread.
        assertSame(android.os.Looper.getMainLooper().getThread(), thread.get());

        // Cleared so the second wait sees only the new answer.
        answer.set(null);
        // The test expects no connection to this URL. The failure must come back through the
        // listener rather than as an exception.
        new HttpCaller.Builder(new URL("https://localhost:1/nothing"))
                .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                    @Override
                    public void onHttpResponse(HttpResponse response) {
                        answer.set(response);
                    }
                }).build().makeRequest();
        StandIn.waitFor(() -> answer.get() != null);
        // A status below 100 is no real HTTP status, so it marks the connection failure. A
        // non-empty message comes with it.
        assertTrue(answer.get().getStatusCode() < 100);
        assertTrue(answer.get().getMessage().length() > 0);
    }

    @Test
    public void mainActivityExecutorWaitsForTheMainActivity() {
        Settings.INSTANCE.initialize(RuntimeEnvironment.getApplication().getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE));
        MainActivityExecutor.INSTANCE.init(RuntimeEnvironment.getApplication());
        final AtomicReference<Activity> ranWith = new AtomicReference<>();
        MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                ranWith.set(activity);
            }
        });
        // No main activity exists yet, so the task is held rather than run.
        assertNull(ranWith.get());
        // setup drives the activity through create, start and resume. By the time it returns, the
        // held task has run with that activity.
        Activity main = Robolectric.buildActivity(NoMainActivitySetActivity.class).setup().get();
        assertSame(main, ranWith.get());
    }
}
