/*
 * Checks the crash path. crash installs a throwing handler in place of the platform's, lets
 * CrashManager install its own over it, logs six analytics events and fires the default handler,
 * then returns the activity intent that was started. The tests read the report JSON from that
 * intent and launch CrashReportActivity with it, checking that the report is posted to the
 * configured URL and that nothing is posted when no URL is set.
 */
package com.talrator.mysdk.core.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.analytics.AnalyticsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Crash reports: the handler's intent carries the report, and CrashReportActivity posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private static final String REPORT_URL = "https://crash.mysdk.example/v1/crash-reports";

    /**
     * Stands for the platform's handler that the SDK's handler passes the crash on to; it ends
     * the crash here, before the handler's System.exit.
     */
    private static class PlatformHandlerEnd extends RuntimeException {
    }

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.startSdk();
    }

    private Intent crash(Throwable thrown) {
        // Installed before CrashManager.init so that the SDK's handler finds this one as the
        // handler to pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                throw new PlatformHandlerEnd();
            }
        });
        CrashManager.INSTANCE.init(app);
        // Six events, n from 1 to 6; a report keeping the last five holds n 2 to 6.
        for (int i = 1; i <= 6; i++) {
            AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("STEP", "user",
                    Collections.<String, Object>singletonMap("n", i)));
        }
        try {
            // Calls the default handler now installed, the one CrashManager.init put in place, on
            // this thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thrown);
        } catch (PlatformHandlerEnd expected) {
            // The crash went on to the platform's handler after the report was started.
        }
        // Robolectric records the intent the handler started instead of launching the activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aCrashReportKeepsTheLastFiveEventsAndIsPostedToTheUrl() throws Exception {
        CrashManager.INSTANCE.setCrashReportUrl(REPORT_URL);
        Intent intent = crash(new IllegalStateException("boom"));
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject report = new JSONObject(intent.getStringExtra(CrashReportActivity.EXTRA_KEY_CRASH_REPORT_JSON));
        assertEquals("mysdk_demo", report.getJSONObject("app").getString("name"));
        assertTrue(report.getString("stack_trace").contains("IllegalStateException: boom"));
        JSONArray logs = new JSONArray(report.getString("logs"));
        assertEquals(5, logs.length());
        // The oldest kept event has n 2, so event 1 was dropped.
        assertEquals(2, logs.getJSONObject(0).getJSONObject("values").getInt("n"));
        assertNotNull(report.getJSONObject("device").getString("MODEL"));

        // Counted before the launch so the wait ends only on a post this activity makes.
        final int before = StandIn.received(REPORT_URL).length();
        Robolectric.buildActivity(CrashReportActivity.class, intent).create();
        StandIn.waitFor(() -> StandIn.received(REPORT_URL).length() > before);
        JSONArray received = StandIn.received(REPORT_URL);
        assertEquals("boom", received.getJSONObject(received.length() - 1).getJSONObject("body").getString("error_message"));
    }

    @Test
    public void withoutAUrlNothingIsPosted() throws Exception {
        CrashManager.INSTANCE.setCrashReportUrl(null);
        Intent intent = crash(new IllegalStateException("no url"));
        // Without a URL the intent carries no URL extra.
        assertEquals(null, intent.getStringExtra(CrashReportActivity.EXTRA_KEY_CRASH_REPORT_URL));
        final int before = StandIn.received(REPORT_URL).length();
        Robolectric.buildActivity(CrashReportActivity.class, intent).create();
        // The sleep gives the activity time in which a post could arrive; the count must stay
        // unchanged.
        Thread.sleep(500);
        StandIn.waitFor(() -> true);
        assertEquals(before, StandIn.received(REPORT_URL).length());
    }
}
