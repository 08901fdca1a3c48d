/*
 * Performs a vendor login over MQTT and reports a ServerLoginResult or an ErrorResponse through a
 * callback. initialize stores a session id and the shared MQTT service, and getOrVerifyToken must
 * come after it. getOrVerifyToken subscribes to a per-client player topic, then publishes a login
 * request on the vendor_login topic tagged with a random request id. It waits for a reply carrying
 * that same id. A 10-second task on the main-thread handler reports TIMED_OUT, and the other
 * outcome paths cancel that task before reporting. The subscribe and message listeners first check
 * whether the task is already cancelled.
 */
package com.talrator.mysdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.security.Verification;
import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.login.LoginErrorCode;
import com.talrator.mysdk.core.login.ServerLoginResult;
import com.talrator.mysdk.core.net.mqtt.MQTTService;
import com.talrator.mysdk.core.net.mqtt.MessageReceivedListener;
import com.talrator.mysdk.core.net.mqtt.MqttServiceManager;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.CancelableRunnable;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public enum LoginService {
    /**
     * The single constant holds state shared by all callers, so one initialize call configures
     * every later login.
     */
    INSTANCE;

    private static final Logger logger = Logger.getLogger(LoginService.class);

    // how long to wait for the login response before reporting a timeout
    private static final int SUBSCRIPTION_TIMEOUT_MS = 10000;

    private String sessionId;

    /**
     * Bound to the main looper, so the timeout task runs on the main thread whichever thread
     * started the login.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Captured once in initialize; getOrVerifyToken uses this reference rather than asking
     * MqttServiceManager again.
     */
    private MQTTService mqttService;

    /**
     * Stays false until initialize runs and is not reset anywhere in this class.
     */
    private boolean initialized = false;

    /**
     * Initializes the service with the given session id and the shared MQTT service.
     */
    public void initialize(Context context, String sessionId) {
        // Calling initialize again replaces both the session id and the MQTT service reference.
        this.sessionId = sessionId;
        this.mqttService = MqttServiceManager.INSTANCE.get();
        this.initialized = true;
    }

    private enum Topic {
        VENDOR_LOGIN("vendor_login"),
        /**
         * A format pattern: with client id "abc", String.format gives "players/abc".
         */
        PLAYER("players/%s");

        private final String name;

        Topic(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public void getOrVerifyToken(LoginData loginData, Callback<ServerLoginResult, ErrorResponse> callback) {

        // Checked before any MQTT use, since mqttService is still null until initialize runs.
        if (!initialized) {
            logger.e("MySDK_Login", "LoginService, not initialized");
            callback.onFailure(new ErrorResponse(
                    LoginErrorCode.AUTHENTICATION_FAILED.getErrCode(),
                    "vendor_login failed: LoginService has not been initialized!"));
            return;
        }

        // subscribe to the topic requested for player
        String subscriptionTopic = String.format(Topic.PLAYER.getName(), mqttService.getClientId());
        // A random UUID with its dashes removed gives 32 hex characters; replies on the shared
        // player topic are matched to this request by that id.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        // response did not arrive in time
        final CancelableRunnable cancelableRunnableSubscriptionTimeout = new CancelableRunnable(new Runnable() {
            @Override
            public void run() {
                // The timeout failure is delivered through ForegroundActivityExecutor as an
                // activity task rather than directly from the handler.
                ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
                    @Override
                    public void execute(Activity activity) {
                        callback.onFailure(new ErrorResponse(
                                LoginErrorCode.TIMED_OUT.getErrCode(),
                                "Timed out"));
                    }
                });
            }
        });

        // handle response timeout
        handler.postDelayed(cancelableRunnableSubscriptionTimeout, SUBSCRIPTION_TIMEOUT_MS);
        // The login request is built and published only inside subscribe's success callback, so
        // publishing always follows a successful subscription.
        mqttService.subscribe(subscriptionTopic, new Callback<String, ErrorResponse>() {
            @Override
            public void onResponse(String response) {
                logger.i("MySDK_Login", "Subscribed to topic successfully: " + response);

                // ignore this callback, since it arrived after the timeout
                if (cancelableRunnableSubscriptionTimeout.isCancelled()) {
                    return;
                }

                // extract parameters
                JSONObject vendorPayload = loginData.getVendorPayloadJson();
                String vendor = loginData.getVendorName();
                // Installation id and app id are read from preferences at send time, so settings
                // changed between logins are picked up.
                String installationId = Settings.INSTANCE.getPrefs()
                        .getString(Config.INSTALLATION_ID.key(), "" + Config.INSTALLATION_ID.defValue());
                // The fallback here is the default value cast to String, unlike the "" + form used
                // for the installation id.
                String app = Settings.INSTANCE.getPrefs().getString(Config.APP_ID.key(), (String) Config.APP_ID.defValue());

                try {
                    // vendor_payload is nested as a JSON object rather than a string, and a null
                    // value leaves the key out.
                    JSONObject json = new JSONObject()
                            .put("vendor", vendor)
                            .put("vendor_payload", vendorPayload)
                            .put("request_id", requestId)
                            .put("installation_long", installationId)
                            .put("app", app);
                    logger.i("MySDK_Login", "JSON data sent to server for Login: " + json);
                    // Arguments are the topic, the body, the request id, a listener for replies
                    // and failures, and a callback for the outcome of the publish itself.
                    mqttService.publish(Topic.VENDOR_LOGIN.getName(),
                            json.toString(),
                            requestId,
                            new MessageReceivedListener() {
                                @Override
                                public void onFailure(String message) {
                                    // log and callback

                                    logger.e("MySDK_Login", "onFailure() error: " + message);

                                    // ignore this callback, since it arrived after the timeout
                                    if (cancelableRunnableSubscriptionTimeout.isCancelled()) {
                                        return;
                                    }

                                    // cancel the timeout Runnable
                                    cancelableRunnableSubscriptionTimeout.cancel();

                                    // propagate the error
                                    callback.onFailure(new ErrorResponse(
                                            LoginErrorCode.NETWORK_ERROR.getErrCode(),
                                            message));
                                }

                                @Override
                                public void onMessageReceived(String message) {
                                    logger.i("MySDK_Login", "Received message " + message);

                                    // ignore this callback, since it arrived after the timeout
                                    if (cancelableRunnableSubscriptionTimeout.isCancelled()) {
                                        return;
                                    }

                                    // attempt to extract the payload from the BackendEvent message
                                    try {
                                        // payload is read before the request ids are compared, so
                                        // a message without payload throws even when it belongs to
                                        // another request, and the catch then cancels the timeout
                                        // and fails this login.
                                        JSONObject json = new JSONObject(message);
                                        final String requestIdFromResponse = json.getString("request_id");
                                        JSONObject payloadJson = json.getJSONObject("payload");

                                        // check if the request from the response json is same as the request from request json
                                        if (requestIdFromResponse.equals(requestId)) {
                                            // cancel the timeout Runnable
                                            cancelableRunnableSubscriptionTimeout.cancel();

                                            // check if json is error json
                                            final String eventType = json.optString("event_type");
                                            if ("error".equals(eventType)) {
                                                logger.e("MySDK_Login", "Error json received");
                                                // The whole raw message is passed on as the error
                                                // text with code -1.
                                                callback.onFailure(new ErrorResponse(-1, message));
                                            }
                                            // non error json lands here
                                            else {
                                                // A missing or non-boolean success value throws
                                                // JSONException and ends as AUTHENTICATION_FAILED in
                                                // the catch below.
                                                boolean isSuccess = payloadJson.getBoolean("success");

                                                if (isSuccess) {
                                                    String talratorPlayerId = payloadJson.getString("talrator_player_id");

                                                    JSONObject vendorParams = payloadJson.getJSONObject("vendor_params");

                                                    // talrator_player_id, vendor_params, and kid,
                                                    // payload and signature in verification_data are all
                                                    // required; any missing key ends in the catch below.
                                                    JSONObject verificationDataJson = payloadJson.getJSONObject("verification_data");
                                                    String kid = verificationDataJson.getString("kid");
                                                    String verificationDataPayload = verificationDataJson.getString("payload");
                                                    String signature = verificationDataJson.getString("signature");

                                                    Verification verification = new Verification(kid, verificationDataPayload, signature);

                                                    // successfully signed in
                                                    ServerLoginResult loginResponse = new ServerLoginResult(
                                                            talratorPlayerId,
                                                            vendorParams,
                                                            verification);

                                                    callback.onResponse(loginResponse);

                                                } else {
                                                    logger.e("MySDK_Login", "Json response is not successful");
                                                    // handle as AUTHENTICATION_FAILED exception
                                                    callback.onFailure(new ErrorResponse(
                                                            LoginErrorCode.AUTHENTICATION_FAILED.getErrCode(),
                                                            "Json response is not successful"));
                                                }
                                            }
                                        } else {
                                            // Only logged here; the request keeps waiting for its
                                            // own answer or the timeout.
                                            logger.e("MySDK_Login", "requestId in response json is not same as requestId in request json");
                                        }

                                    }
                                    // problem parsing the response JSON
                                    // or
                                    // problem parsing JSON in payload, that is ServerLoginResponse
                                    // handle as AUTHENTICATION_FAILED exception
                                    catch (JSONException e) {
                                        // The timeout is cancelled here whichever message failed
                                        // to parse.
                                        cancelableRunnableSubscriptionTimeout.cancel();
                                        logger.e("MySDK_Login", "vendor_login failed:" + e);
                                        callback.onFailure(new ErrorResponse(
                                                LoginErrorCode.AUTHENTICATION_FAILED.getErrCode(),
                                                "vendor_login failed to parse response JSON: " + e));
                                    }
                                }
                            },
                            new Callback<Void, ErrorResponse>() {
                                @Override
                                public void onResponse(Void response) {
                                    // log
                                    logger.i("MySDK_Login", "vendor_login: publish successfully");
                                }

                                @Override
                                public void onFailure(ErrorResponse error) {
                                    // log and callback failure
                                    logger.e("MySDK_Login", "vendor_login failed:" + error.toString());

                                    // cancel the timeout Runnable
                                    cancelableRunnableSubscriptionTimeout.cancel();

                                    // The publish error is forwarded unchanged after the timeout
                                    // is cancelled.
                                    callback.onFailure(error);
                                }
                            });
                } catch (JSONException e) {
                    // Reached when building the request JSON throws; no message is published in
                    // that case.
                    logger.e("MySDK_Login", e.toString());
                    // cancel the timeout Runnable
                    cancelableRunnableSubscriptionTimeout.cancel();
                    callback.onFailure(new ErrorResponse(
                            LoginErrorCode.AUTHENTICATION_FAILED.getErrCode(),
                            "Failed to create login verification request json: " + e));
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                // log
                logger.e("MySDK_Login", "vendor_login failed:" + error.toString());
                // cancel the timeout Runnable
                cancelableRunnableSubscriptionTimeout.cancel();
                // A failed subscription cancels the timeout and forwards the error as is, and no
                // login request is published.
                callback.onFailure(error);
            }
        }
        );
    }

    /**
     * Decodes an error event in two steps, because payload.detail holds JSON text: e.g.
     * {"payload":{"detail":"{\"code\":1}"}} first yields the payload object, then parses the
     * detail string into its own JSONObject. It throws JSONException when detail is not valid JSON
     * or when kind, request_id or event_type is missing.
     */
    @NonNull
    private BackendEvent<ErrorEventPayload> parseErrorJSON(JSONObject json) throws JSONException {
        // unwrap the payload
        JSONObject payloadJson = json.getJSONObject("payload");

        // the error JSON is stored as an escaped string in the field "detail"
        JSONObject errorJson = new JSONObject(payloadJson.getString("detail"));

        // now input all data into the POJO
        ErrorEventPayload errorEventPayload = new ErrorEventPayload(errorJson);
        return new BackendEvent<>(
                json.getString("kind"),
                json.getString("request_id"),
                json.getString("event_type"),
                errorEventPayload);
    }

}
