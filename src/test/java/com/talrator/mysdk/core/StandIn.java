package com.talrator.mysdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrator.mysdk.core.plugin.InitializationProvider;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: waits for answers that arrive on the main looper, and reads what the stand-in
 * server (stubs/server) received.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a step, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the SDK as Android does, from the manifest's initialization provider, and waits for
     * the answer to its settings request, so that the answer cannot land in a later test.
     */
    public static void startSdk() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        waitFor(() -> ShadowLog.getLogsForTag("MySDK_Common").stream().anyMatch(l -> l.msg.contains("StatusCode: ")));
    }

    /**
     * Sets the settings that the stand-in's settings server answers for the app, as its publisher
     * would; "{}" sets none.
     */
    public static void publishSettings(String appId, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.mysdk.example/_settings?app_id=" + appId).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("settings not set");
        }
        connection.disconnect();
    }

    /**
     * Makes the stand-in's host answer its next request with 503, as a server that is down.
     */
    public static void makeUnavailable(String host) throws Exception {
        answerNextWith(host, 503);
    }

    /**
     * Makes the stand-in's host answer its next request with this status.
     */
    public static void answerNextWith(String host, int status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/_unavailable?count=1&status=" + status).openConnection();
        connection.setRequestMethod("POST");
        connection.getResponseCode();
        connection.disconnect();
    }

    /**
     * The requests the stand-in received at this https URL: [{headers, body}, ...].
     */
    public static JSONArray received(String url) throws Exception {
        URL u = new URL(url);
        URL query = new URL(u.getProtocol(), u.getHost(), u.getPort(), "/_received" + u.getPath());
        try (InputStream in = query.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        }
    }
}
