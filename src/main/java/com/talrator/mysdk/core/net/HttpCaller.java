/*
 * Sends one HTTP request through HttpURLConnection on a shared thread pool and delivers an
 * HttpResponse to the listener through a main-looper Handler. A caller fills a Builder, calls
 * build, then makeRequest. The HttpCaller keeps the Builder itself, so its fields are read only
 * when the worker thread runs call(). call() does the connection work and uses read() to drain the
 * body, and turns every IOException or RuntimeException into a response instead of throwing it.
 */
package com.talrator.mysdk.core.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request. It runs off the main thread; its listener gets the response on the main
 * thread. A connection that fails gives a response with status -1 and the exception's message.
 */
public class HttpCaller {

    /**
     * Shared by every HttpCaller. A cached pool starts a new thread when none is idle, so requests
     * run side by side rather than queueing.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public enum RequestMethod {
        GET, POST
    }

    public interface HttpResponseListener {
        void onHttpResponse(HttpResponse response);
    }

    private final Builder builder;

    private HttpCaller(Builder builder) {
        this.builder = builder;
    }

    public void makeRequest() {
        // Made on the calling thread but bound to the main looper, so the listener runs on the
        // main thread whichever thread called makeRequest.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = call();
                // With no listener the request is still sent and its response is dropped.
                if (builder.listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            builder.listener.onHttpResponse(response);
                        }
                    });
                }
            }
        });
    }

    private HttpResponse call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) builder.url.openConnection();
            connection.setRequestMethod(builder.requestMethod.name());
            connection.setConnectTimeout(builder.connectTimeout);
            connection.setReadTimeout(builder.readTimeout);
            for (Map.Entry<String, String> property : builder.requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            // A body is written only for POST with JSON set, so JSON given with GET is ignored.
            // This Content-Type is set after the caller's properties and replaces a value set
            // under the same name.
            if (builder.json != null && builder.requestMethod == RequestMethod.POST) {
                byte[] body = builder.json.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Must come before getOutputStream, which otherwise refuses to give a stream.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // This sends the request and reads the status line. Statuses of 400 and up carry their
            // body on the error stream, which can be null; read then gives "".
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Case-insensitive keys let "content-type" find "Content-Type". The null key that
            // HttpURLConnection uses for the status line is skipped because this comparator throws
            // on null.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            // The body is read into a String here, before finally disconnects.
            return new HttpResponse(status, read(in), connection.getResponseMessage(), headers);
        } catch (IOException | RuntimeException e) {
            // Falls back to toString when the exception has no message, so the message is never
            // null. The body stays null and the headers become an empty map.
            return new HttpResponse(-1, null, e.getMessage() != null ? e.getMessage() : e.toString(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps the whole body in memory, reading 4096 bytes at a time, and decodes it as UTF-8
     * whatever charset the server declared. The try-with-resources closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Defaults: GET, no body, no extra properties, 10000 ms connect and read timeouts and no
     * listener.
     */
    public static class Builder {
        private final URL url;
        private RequestMethod requestMethod = RequestMethod.GET;
        private String json;
        private Map<String, String> requestProperties = new HashMap<>();
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private HttpResponseListener listener;

        public Builder(URL url) {
            this.url = url;
        }

        public Builder withRequestMethod(RequestMethod requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder withJSON(String json) {
            this.json = json;
            return this;
        }

        public Builder withRequestProperties(Map<String, String> requestProperties) {
            // The map is copied, so later changes to the caller's map do not reach the request. A
            // null map throws NullPointerException here.
            this.requestProperties = new HashMap<>(requestProperties);
            return this;
        }

        public Builder withConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder withReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder withHttpResponseListener(HttpResponseListener listener) {
            this.listener = listener;
            return this;
        }

        public HttpCaller build() {
            return new HttpCaller(this);
        }
    }
}
