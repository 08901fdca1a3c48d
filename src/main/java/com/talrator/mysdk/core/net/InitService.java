/*
 * Posts a session-initialization request as JSON over HTTP and turns the server's reply into a
 * SessionInitResponse passed to a callback. initializeSession reads the service URL from stored
 * preferences and keeps it in baseUrl when non-empty. It appends the sessions endpoint path,
 * builds the request JSON from a SessionInitRequest, and hands both to HttpCaller with a POST
 * method and timeouts. A 200 reply is parsed into session id, broker addresses, server timestamp
 * and an optional analytics URL. Any other status, a parse error or a bad URL reaches
 * callback.onFailure instead.
 */
package com.talrator.mysdk.core.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum InitService {
    /**
     * The single enum constant makes this a process-wide singleton, so a baseUrl stored by one
     * call is seen by every later call and by getBaseUrl.
     */
    INSTANCE;

    private static final Logger logger = Logger.getLogger(InitService.class);
    /**
     * Used only until a call reads a non-empty setting. After that the setting's value replaces it
     * for all later calls and for getBaseUrl.
     */
    private String baseUrl = "https://init.service.example";


    /**
     * Applied separately as the connect timeout and the read timeout.
     */
    private static final int REQUEST_TIMEOUT = 5000; // millisecond

    public void initializeSession(
            SessionInitRequest sessionInitRequest,
            Callback<SessionInitResponse, ErrorResponse> callback
    ) {
        try {

            // The "" + concatenation turns the default value into a String whatever its declared
            // type.
            String url= Settings.INSTANCE
                    .getPrefs()
                    .getString(Config.INIT_SERVICE_URL.key(),""+Config.INIT_SERVICE_URL.defValue());
            // An empty setting keeps whatever baseUrl already holds, either the built-in default
            // or a value stored by an earlier call.
            if(url!=null&&!url.isEmpty()){
                baseUrl=url;
            }
            // build the URL from baseUrl
            final URL sessionsUrl = new URL(baseUrl + Endpoint.SESSIONS.get());

            logger.i("MySDK_Common", "session init base URL:"+baseUrl);
            // build the JSON to be sent
            final JSONObject requestJson = new JSONObject()
                    .put("installation_long", sessionInitRequest.getInstallationLong())
                    .put("installation_time", sessionInitRequest.getInstallationTime())
                    .put("app", sessionInitRequest.getApp())
                    .put("app_ver_code", sessionInitRequest.getAppVerCode())
                    .put("app_ver_name", sessionInitRequest.getAppVerName())
                    .put("mysdk_version", sessionInitRequest.getMysdkVersion())
                    .put("channel_id", sessionInitRequest.getChannelId());
            logger.i("MySDK_Common", "JSON data sent to server for session init: " + requestJson);
            // The callback is reached only from the listener below or from the outer catch, so a
            // caller learns the outcome only through it.
            new HttpCaller.Builder(sessionsUrl)
                    .withRequestMethod(HttpCaller.RequestMethod.POST)
                    .withConnectTimeout(REQUEST_TIMEOUT)
                               .withReadTimeout(REQUEST_TIMEOUT)
                               .withJSON(requestJson.toString())
                    .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                        @Override
                        public void onHttpResponse(HttpResponse response) {
                            // response received

                            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                try {
                                    // create response JSON from response body (which should contain json)
                                    final JSONObject json = new JSONObject(response.getResponseBody());

                                    // extract session_id
                                    String sessionId = json.getString("session_id");

                                    // extract broker_addresses
                                    List<String> brokerAddresses = new ArrayList<>();
                                    JSONArray brokerAddressesJson = json.getJSONArray("broker_addresses");
                                    // Broker addresses are copied in array order, and an empty
                                    // array yields an empty list rather than a failure.
                                    for (int i = 0, size = brokerAddressesJson.length(); i < size; i++) {
                                        brokerAddresses.add(brokerAddressesJson.getString(i));
                                    }

                                    // extract server_timestamp
                                    long serverTimestamp = json.getLong("server_timestamp");

                                    // The constructor copies the list, so the local
                                    // brokerAddresses list is not shared with the response.
                                    SessionInitResponse sessionInitResponse = new SessionInitResponse(sessionId, brokerAddresses, serverTimestamp);

                                    // extract and set analytics_url if it exists in the response
                                    if(json.has("analytics_url")) {
                                        String analyticsUrl = json.getString("analytics_url");
                                        sessionInitResponse.setAnalyticsUrl(analyticsUrl);
                                    }

                                    // successfully created the InitService.SessionInitResponse object
                                    callback.onResponse(sessionInitResponse);

                                } catch (JSONException e) {
                                    // error occurred

                                    callback.onFailure(new ErrorResponse(-1, e.getMessage()));
                                }
                            }

                            // other than 200 OK
                            else {
                                // The HTTP status is passed through as the error code, e.g. 404
                                // gives an ErrorResponse with code 404.
                                final ErrorResponse errorResponse = new ErrorResponse(
                                        response.getStatusCode(),
                                        response.getMessage());
                                callback.onFailure(errorResponse);
                            }
                        }
                    })
                    .build()
                    .makeRequest();
        } catch (MalformedURLException | JSONException e) {
            // handle the error
            callback.onFailure(new ErrorResponse(-1, e.toString()));
        }
    }
    /**
     * Before any call to initializeSession this returns the built-in default.
     */
    public String getBaseUrl(){
        return baseUrl;
    }
    /**
     * Immutable holder for the request fields; initializeSession maps each getter to one JSON key,
     * e.g. getInstallationLong to installation_long and getMysdkVersion to mysdk_version.
     */
    public static class SessionInitRequest {
        private final String installationLong;
        private final long installationTime;
        private final String app;
        private final int appVerCode;
        private final String appVerName;
        private final String mysdkVersion;
        private final String channelId;

        public SessionInitRequest(
                String installationLong,
                long installationTime,
                String app,
                int appVerCode,
                String appVerName,
                String mysdkVersion,
                String channelId) {

            this.installationLong = installationLong;
            this.installationTime = installationTime;
            this.app = app;
            this.appVerCode = appVerCode;
            this.appVerName = appVerName;
            this.mysdkVersion = mysdkVersion;
            this.channelId = channelId;
        }

        public String getInstallationLong() {
            return installationLong;
        }

        public long getInstallationTime() {
            return installationTime;
        }

        public String getApp() {
            return app;
        }

        public int getAppVerCode() {
            return appVerCode;
        }

        public String getAppVerName() {
            return appVerName;
        }

        public String getMysdkVersion() {
            return mysdkVersion;
        }

        public String getChannelId() {
            return channelId;
        }

        @Override
        public String toString() {
            // String fields are shown in single quotes, and a null field prints as 'null'.
            return "SessionInitRequest{"
                    + "installationLong='" + installationLong + '\''
                    + ", installationTime=" + installationTime
                    + ", app='" + app + '\''
                    + ", appVerCode=" + appVerCode
                    + ", appVerName='" + appVerName + '\''
                    + ", mysdkVersion='" + mysdkVersion + '\''
                    + ", channelId='" + channelId + '\''
                    + '}';
        }
    }

    /**
     * Result of a successful init: the three final fields come from required reply keys, while
     * analyticsUrl is filled in afterwards only when the reply has it.
     */
    public static class SessionInitResponse {
        private final String sessionId;
        private final List<String> brokerAddresses;
        private final long serverTimestamp;
        private String analyticsUrl;

        public SessionInitResponse(
                String sessionId,
                List<String> brokerAddresses,
                long serverTimestamp) {

            this.sessionId = sessionId;
            // Copies the caller's list so later changes to it do not reach this object; a null
            // list makes the ArrayList constructor throw NullPointerException.
            this.brokerAddresses = new ArrayList<>(brokerAddresses);
            this.serverTimestamp = serverTimestamp;
        }

        public String getSessionId() {
            return sessionId;
        }

        public List<String> getBrokerAddresses() {
            // Returns a fresh copy on every call, so callers cannot change the stored addresses.
            return new ArrayList<>(brokerAddresses);
        }

        public long getServerTimestamp() {
            return serverTimestamp;
        }

        @Nullable
        public String getAnalyticsUrl() {
            return analyticsUrl;
        }

        /**
         * analyticsUrl is the only mutable field, set by initializeSession after construction.
         */
        public void setAnalyticsUrl(String analyticsUrl) {
            this.analyticsUrl = analyticsUrl;
        }

        @Override
        @NonNull
        public String toString() {
            return "SessionInitResponse{"
                    + "sessionId='" + sessionId + '\''
                    + ", brokerAddresses=" + brokerAddresses
                    + ", serverTimestamp=" + serverTimestamp
                    + ", analyticsUrl='" + analyticsUrl + '\''
                    + '}';
        }
    }

    /**
     * Paths appended directly to baseUrl; SESSIONS carries both a leading and a trailing slash.
     */
    enum Endpoint {
        SESSIONS("/api/v2/sessions/");

        private final String endpoint;

        Endpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String get() {
            return endpoint;
        }
    }
}
