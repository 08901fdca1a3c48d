/*
 * Sends billing requests to a backend over MQTT and turns the JSON replies into SDK result
 * objects, which it delivers through callbacks. initialize must run first, because it stores the
 * session ID and the MQTT service that the other methods use. Every other public method except
 * unregisterPaymentConfirmationListener checks the initialized flag: consumePurchase only logs,
 * and the rest report a failure. Payment preparation, purchase status queries and goods
 * confirmation subscribe to a topic first, publish only after that subscription succeeds, and then
 * match incoming messages to the request by its request ID. Payment preparation and status queries
 * also post a main-thread timeout, so the caller hears back even if no reply arrives. Payment
 * results and consumption are one-way publishes to a per-biller events topic, and purchase
 * notifications carry a base64 payload that is decoded into a ServerPurchaseResult while the
 * encoded form and its signature are kept for verification.
 */
package com.talrator.mysdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.billing.GoodsConfirmResult;
import com.talrator.mysdk.api.billing.GoodsConfirmResultCallback;
import com.talrator.mysdk.api.billing.IAPInfo;
import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.api.security.Verification;
import com.talrator.mysdk.core.app.MainActivityExecutor;
import com.talrator.mysdk.core.billing.BillingErrorCode;
import com.talrator.mysdk.core.billing.GoodsConfirmRequest;
import com.talrator.mysdk.core.billing.OpenPurchaseResult;
import com.talrator.mysdk.core.billing.PaymentInitialization;
import com.talrator.mysdk.core.billing.PreparedPayInfo;
import com.talrator.mysdk.core.billing.ServerPurchaseResult;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.mqtt.MQTTService;
import com.talrator.mysdk.core.net.mqtt.MessageReceivedListener;
import com.talrator.mysdk.core.net.mqtt.MqttServiceManager;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.ServerTime;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.CancelableRunnable;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing service that exchanges payment initialization, payment result, purchase status
 * and goods confirmation messages with the billing backend over MQTT.
 */
public enum BillingService {

    /**
     * The single enum constant makes this one shared instance, so the MQTT service, session ID and
     * initialized flag set by initialize are seen by every caller.
     */
    INSTANCE;

    private static final Logger logger = Logger.getLogger(BillingService.class);

    /**
     * One limit in milliseconds for a whole preparePurchase or purchase status exchange. It is
     * posted before subscribing, so subscription, publish and reply must all finish within these
     * 10 seconds.
     */
    private static final int SUBSCRIPTION_TIMEOUT_MS = 10_000;

    /**
     * Bound to the main looper, so the timeout runnables posted here run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until initialize runs. The initialized flag is what the public methods check before
     * using it.
     */
    private MQTTService mqttService;
    private boolean initialized = false;
    /**
     * Stored by initialize and sent as session_id in each payment initialization body built by
     * buildPaymentInitializationJson.
     */
    private String sessionId;

    /**
     * Must run before the request methods. Calling it again replaces the session ID and fetches
     * the MQTT service from the manager again.
     */
    public void initialize(Context context, String sessionId) {
        this.sessionId = sessionId;
        mqttService = MqttServiceManager.INSTANCE.get();
        // Set only after mqttService has been assigned, so a true flag means the service reference
        // is in place.
        initialized = true;
    }

    /**
     * Asks the backend to prepare a payment and hands back a PreparedPayInfo built from the
     * reply's receipt ID, vendor payload and result. The PayInfo request ID correlates the
     * exchange: it is sent as init_id, passed to publish, and compared with the request_id of each
     * incoming event.
     */
    public void preparePurchase(final PaymentInitialization paymentInitialization, final Callback<PreparedPayInfo, ErrorResponse> callback) {
        if (!initialized) {
            callback.onFailure(new ErrorResponse(BillingErrorCode.SERVICE_NOT_INITIALIZED.getErrCode(), "BillingService has not been initialized!"));
            return;
        }
        // This runnable reports TIMED_OUT through the main activity if it is not cancelled within
        // SUBSCRIPTION_TIMEOUT_MS. Every path that reports an outcome cancels it first, and the
        // listeners return early once it is cancelled, so later events are dropped. Messages for
        // other requests leave it running.
        final CancelableRunnable timeoutRunnable = new CancelableRunnable(new Runnable() {
            @Override
            public void run() {
                MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                    @Override
                    public void execute(Activity activity) {
                        callback.onFailure(new ErrorResponse(BillingErrorCode.TIMED_OUT.getErrCode(), "Timed out"));
                    }
                });
            }
        });
        // Posted before subscribing, so a subscription that never answers is also covered by the
        // timeout.
        handler.postDelayed(timeoutRunnable, SUBSCRIPTION_TIMEOUT_MS);

        // Publishing happens only inside this success callback, so the request goes out after the
        // player topic is subscribed; for client ID abc that topic is players/abc.
        mqttService.subscribe(String.format(Topic.PLAYER.getName(), mqttService.getClientId()), new Callback<String, ErrorResponse>() {
            @Override
            public void onResponse(String topicLabel) {
                logger.i("MySDK_Billing", "Subscribed to topic successfully: " + topicLabel);
                // If an outcome has already been reported, the request is not published at all.
                if (timeoutRunnable.isCancelled()) {
                    return;
                }

                try {
                    // Throws JSONException if a value cannot be stored. The outer catch then
                    // cancels the timeout and reports JSON_ERROR before anything is published.
                    final JSONObject json = buildPaymentInitializationJson(paymentInitialization);
                    // Kept as the correlation key for the reply. The same value goes into the body
                    // as init_id.
                    final String requestId = paymentInitialization.getPayInfo().getRequestID();
                    logger.i("MySDK_Billing", "JSON data sent to server for Billing: " + json);
                    // Takes the request ID plus two callbacks: a listener for incoming messages
                    // and an acknowledgement for the publish itself.
                    mqttService.publish(Topic.INITIALIZE_PAYMENT.getName(), json.toString(), requestId,
                            new MessageReceivedListener() {
                                @Override
                                public void onFailure(String mqttError) {
                                    logger.i("MySDK_Billing", "preparePurchase() onFailure() error: " + mqttError);
                                    if (timeoutRunnable.isCancelled()) {
                                        return;
                                    }
                                    timeoutRunnable.cancel();
                                    callback.onFailure(new ErrorResponse(BillingErrorCode.MQTT_SERVICE_ERROR.getErrCode(), mqttError));
                                }

                                @Override
                                public void onMessageReceived(String message) {
                                    try {
                                        logger.i("MySDK_Billing", "Message received: " + message);
                                        if (timeoutRunnable.isCancelled()) {
                                            return;
                                        }
                                        // The timeout is cancelled only when this request's answer
                                        // is reported. A message for another request, or one whose
                                        // kind is not "response", leaves the wait running.
                                        JSONObject json = new JSONObject(message);
                                        // Error events are recognised by event_type, and their
                                        // request_id is read from the parsed event. Only a match
                                        // ends the wait.
                                        boolean isError = "error".equals(json.optString("event_type"));
                                        if (isError) {
                                            // parseErrorJSON requires kind, request_id, event_type
                                            // and a detail holding JSON. A missing one throws into
                                            // the catch below, which reports JSON_ERROR.
                                            BackendEvent<ErrorEventPayload> errorEvent = parseErrorJSON(json);
                                            logger.e("MySDK_Billing", "Error json received: " + errorEvent);

                                            if (requestId.equals(errorEvent.getRequestId())) {
                                                timeoutRunnable.cancel();
                                                callback.onFailure(new ErrorResponse(BillingErrorCode.ERROR_RESPONSE.getErrCode(), errorEvent.toString()));
                                            }
                                        } else {
                                            final JSONObject responseJsonObject = json;
                                            // Non-error messages count only when kind is
                                            // "response". Anything else returns without touching
                                            // the timeout.
                                            if (!"response".equals(responseJsonObject.optString("kind"))) {
                                                return;
                                            }
                                            // success, receipt_id, vendor_payload and result are
                                            // all required. A missing one throws JSONException
                                            // before the request ID is compared, so the catch
                                            // below ends the wait.
                                            JSONObject jsonObjectPayload = responseJsonObject.getJSONObject("payload");
                                            ResponseEventPayload responseEventPayload = new ResponseEventPayload(
                                                    jsonObjectPayload.getBoolean("success"),
                                                    jsonObjectPayload.getString("receipt_id"),
                                                    jsonObjectPayload.getJSONObject("vendor_payload"),
                                                    jsonObjectPayload.getJSONObject("result")
                                            );
                                            final BackendEvent<ResponseEventPayload> responseEvent =
                                                    new BackendEvent<ResponseEventPayload>(
                                                            responseJsonObject.getString("kind"),
                                                            responseJsonObject.getString("request_id"),
                                                            responseJsonObject.getString("event_type"),
                                                            responseEventPayload);

                                            // Example: while waiting for request ID r1, a response
                                            // carrying request_id r2 is parsed but dropped here,
                                            // and the wait continues.
                                            if (requestId.equals(responseEvent.getRequestId())) {
                                                timeoutRunnable.cancel();
                                                // A matching reply with success false still ends the
                                                // wait, but as a failure with code -1 rather than a
                                                // BillingErrorCode.
                                                if (responseEvent.getPayload().isSuccess()) {
                                                    // Keeps the caller's original PayInfo and adds the
                                                    // server's receipt ID, vendor payload and result
                                                    // object.
                                                    final PreparedPayInfo preparedPayInfo =
                                                            new PreparedPayInfo.Builder(paymentInitialization.getPayInfo(),
                                                                    responseEventPayload.getReceiptId(),
                                                                    responseEventPayload.getVendorPayload(),
                                                                    responseEventPayload.getResult())
                                                                    .build();
                                                    callback.onResponse(preparedPayInfo);
                                                } else {
                                                    callback.onFailure(new ErrorResponse(-1, "Paymentinit event unsuccessful"));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Any parse failure in a message that passed the cancelled
                                        // check ends the wait with JSON_ERROR.
                                        timeoutRunnable.cancel();
                                        callback.onFailure(new ErrorResponse(BillingErrorCode.JSON_ERROR.getErrCode(), "Failed to parse preparation JSON"));
                                    }
                                }
                            },
                            new Callback<Void, ErrorResponse>() {
                                @Override
                                public void onResponse(Void item) {
                                    // This is only the publish acknowledgement. The result arrives
                                    // later through onMessageReceived, so the timeout keeps
                                    // running.
                                    logger.i("MySDK_Billing", "Publishing payment init successful, waiting for response...");
                                }

                                @Override
                                public void onFailure(ErrorResponse error) {
                                    // A publish failure ends the wait and passes the MQTT layer's
                                    // own error through unchanged.
                                    timeoutRunnable.cancel();
                                    callback.onFailure(error);
                                }
                            }
                    );
                } catch (JSONException e) {
                    timeoutRunnable.cancel();
                    callback.onFailure(new ErrorResponse(BillingErrorCode.JSON_ERROR.getErrCode(), "Building JSON failed: " + e.getMessage()));
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                // A subscription failure is forwarded as is, and the timeout is cancelled so it
                // cannot report a second outcome.
                timeoutRunnable.cancel();
                callback.onFailure(error);
            }
        });
    }

    /**
     * One-way report of the purchase outcome to events/payment/<biller>, for example
     * events/payment/b1 for biller b1. The caller gets its own OpenPurchaseResult back once the
     * publish is acknowledged; no reply is awaited and no timeout is posted.
     */
    public void reportPaymentResult(final OpenPurchaseResult openPurchaseResult, final Callback<OpenPurchaseResult, ErrorResponse> callback) {
        if (!initialized) {
            logger.e("MySDK_Billing", "Failed to report payment result, BillingService not initialized!");
            callback.onFailure(new ErrorResponse(-1, "BillingService not initialized!"));
            return;
        }

        try {
            // putOpt leaves out the message key when getMessage returns null. The state text comes
            // from getStateForResultCode, so CANCELED is sent as "CANCEL".
            final JSONObject json = new JSONObject()
                    .put("receipt", openPurchaseResult.getReceiptId())
                    .put("state", getStateForResultCode(openPurchaseResult.getState()))
                    .putOpt("message", openPurchaseResult.getMessage())
                    .put("payment_details", openPurchaseResult.getPaymentDetails());

            // Passes a null request ID and a null listener, because this publish expects no
            // correlated reply.
            mqttService.publish(String.format(Topic.EVENTS.getName(), openPurchaseResult.getBiller()), json.toString(), null, null, new Callback<Void, ErrorResponse>() {
                @Override
                public void onResponse(Void item) {
                    logger.i("MySDK_Billing", "Payment result published successfully");
                    callback.onResponse(openPurchaseResult);
                }

                @Override
                public void onFailure(ErrorResponse error) {
                    logger.e("MySDK_Billing", "Payment result Publish failed: " + error);
                    callback.onFailure(error);
                }
            });
        } catch (Exception e) {
            // Catches Exception rather than only JSONException, so a null result code, which makes
            // the switch in getStateForResultCode throw NullPointerException, is also reported as
            // a failure with code -1.
            logger.e("MySDK_Billing", "Report payment result failed: " + e);
            callback.onFailure(new ErrorResponse(-1, "Report payment result failed: " + e.getMessage()));
        }
    }

    /**
     * Asynchronously requests purchase status from the server with given biller and order ID.
     *
     * @param biller  biller name
     * @param orderID order id
     * @param callback receives the purchase result or an error
     */
    public void requestPurchaseStatus(String biller, String orderID, Callback<ServerPurchaseResult, ErrorResponse> callback) {
        if (!initialized) {
            callback.onFailure(new ErrorResponse(-1, "BillingService not initialized!"));
            return;
        }

        try {
            // A fresh UUID for each call serves both as request_id in the body and as the key the
            // shared helper matches replies against, so concurrent queries do not take each
            // other's answers.
            final String requestID = UUID.randomUUID().toString();
            // Resulting body example: {"biller":"b1","order_id":"o1","request_id":"<uuid>"}.
            JSONObject reqObj = new JSONObject()
                    .put("biller", biller)
                    .put("order_id", orderID)
                    .put("request_id", requestID);

            requestPurchaseStatus(reqObj, requestID, callback);
        } catch (JSONException e) {
            callback.onFailure(new ErrorResponse(BillingErrorCode.JSON_ERROR.getErrCode(), "Request failed: " + e.getMessage()));
        }

    }

    /**
     * Sends purchase query request based on given receipt id and returns callback.
     *
     * @param receiptID   receipt id
     * @param callback    receives the purchase result or an error
     */
    public void requestPurchaseStatus(final String receiptID, final Callback<ServerPurchaseResult, ErrorResponse> callback) {
        if (!initialized) {
            callback.onFailure(new ErrorResponse(-1, "BillingService not initialized!"));
            return;
        }

        try {
            // Same as the biller and order overload, except that the query identifies the purchase
            // by receipt_id.
            final String requestID = UUID.randomUUID().toString();
            final JSONObject reqObj = new JSONObject()
                    .put("receipt_id", receiptID)
                    .put("request_id", requestID);
            requestPurchaseStatus(reqObj, requestID, callback);
        } catch (JSONException e) {
            callback.onFailure(new ErrorResponse(BillingErrorCode.JSON_ERROR.getErrCode(), "Request failed: " + e.getMessage()));
        }
    }

    /**
     * Common function to request purchase status from server.
     */
    private void requestPurchaseStatus(final JSONObject json,
                                       final String requestID,
                                       final Callback<ServerPurchaseResult, ErrorResponse> callback) {

        // Same timeout rule as preparePurchase: the first reported outcome cancels the timeout,
        // and anything after it is dropped.
        final CancelableRunnable timeoutRunnable = new CancelableRunnable(new Runnable() {
            @Override
            public void run() {
                MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                    @Override
                    public void execute(Activity activity) {
                        callback.onFailure(new ErrorResponse(BillingErrorCode.TIMED_OUT.getErrCode(), "Timed out"));
                    }
                });
            }
        });

        // Posted before subscribing, as in preparePurchase, so the 10 seconds cover subscribe,
        // publish and reply.
        handler.postDelayed(timeoutRunnable, SUBSCRIPTION_TIMEOUT_MS);

        // Subscribes to the same per-client player topic as preparePurchase, then publishes the
        // query to payment/v1/query only once that subscription succeeds.
        mqttService.subscribe(String.format(Topic.PLAYER.getName(), mqttService.getClientId()), new Callback<String, ErrorResponse>() {
            @Override
            public void onResponse(String topicLabel) {
                logger.i("MySDK_Billing", "Subscription successful to topic: " + topicLabel);
                if (timeoutRunnable.isCancelled()) {
                    return;
                }

                // Same publish shape as preparePurchase: the request ID, a listener for reply
                // messages, and a callback for the publish itself.
                mqttService.publish(Topic.QUERY.getName(), json.toString(), requestID, new MessageReceivedListener() {
                    @Override
                    public void onFailure(String mqttError) {
                        logger.i("MySDK_Billing", "requestPurchaseStatus() onFailure() error: " + mqttError);
                        if (timeoutRunnable.isCancelled()) {
                            return;
                        }
                        timeoutRunnable.cancel();
                        callback.onFailure(new ErrorResponse(BillingErrorCode.MQTT_SERVICE_ERROR.getErrCode(), mqttError));
                    }

                    @Override
                    public void onMessageReceived(String message) {
                        logger.i("MySDK_Billing", "Received message: " + message);
                        if (timeoutRunnable.isCancelled()) {
                            return;
                        }
                        // As with payment init, only a reported result cancels the timeout; a
                        // message for another request leaves it running.
                        try {
                            final JSONObject json = new JSONObject(message);
                            // optString gives "" when request_id is absent, so such a message
                            // fails the match and is logged instead of throwing.
                            final String responseReqID = json.optString("request_id");
                            if (requestID.equals(responseReqID)) {
                                // Unlike request_id, event_type is required here. getString throws
                                // JSONException when it is missing, which ends the wait with
                                // JSON_ERROR.
                                final String kind = json.getString("event_type");
                                // Only "payment-confirmation" and "unknown-order" produce a
                                // result. Any other event_type with a matching ID leaves the wait
                                // to the timeout.
                                if (kind.equals("payment-confirmation")) {
                                    timeoutRunnable.cancel();
                                    // The payload must be a nested object holding payload,
                                    // signature and kid. parsePaymentResultNotificationJson
                                    // decodes the inner base64 payload.
                                    final JSONObject payloadJson = json.getJSONObject("payload");
                                    final ServerPurchaseResult result = parsePaymentResultNotificationJson(payloadJson);
                                    callback.onResponse(result);
                                } else if (kind.equals("unknown-order")) {
                                    timeoutRunnable.cancel();
                                    logger.e("MySDK_Billing", "Unknown order.");
                                    // unknown-order is the only backend event that maps to
                                    // UNKNOWN_ORDER.
                                    callback.onFailure(new ErrorResponse(BillingErrorCode.UNKNOWN_ORDER.getErrCode(), "Unknown order"));
                                }
                            } else {
                                // Replies to other queries arrive through the same flow. Logging
                                // them leaves this wait and its timeout untouched.
                                logger.e("MySDK_Billing", "Response with unknown request ID, ignoring");
                            }
                        } catch (JSONException e) {
                            // Covers a missing event_type or payload and any required field
                            // missing from the decoded purchase payload.
                            timeoutRunnable.cancel();
                            callback.onFailure(new ErrorResponse(BillingErrorCode.JSON_ERROR.getErrCode(), "Failed to parse response JSON: " + e));
                        }
                    }
                }, new Callback<Void, ErrorResponse>() {
                    @Override
                    public void onResponse(Void item) {
                        logger.i("MySDK_Billing", "Publishing purchase status request successful, waiting for response...");
                    }

                    @Override
                    public void onFailure(ErrorResponse error) {
                        // A publish failure ends the wait with the MQTT layer's error unchanged.
                        timeoutRunnable.cancel();
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse error) {
                // A subscription failure is forwarded as is, and the timeout is cancelled.
                timeoutRunnable.cancel();
                callback.onFailure(error);
            }
        });
    }

    /**
     * Removes the listener that registerPaymentConfirmationListener added under the same event
     * type and ID. It does not check the initialized flag, so initialize must have set mqttService
     * before this is called.
     */
    public void unregisterPaymentConfirmationListener(String requestId) {
        mqttService.removePushMessageListener("payment-confirmation", requestId);
    }

    /**
     * Listens to push messages of payment result notification of the type payment-confirmation.
     *
     * The requested listener will be registered as a delegate to {@link MQTTService}
     * and will be invoked when server-pushed messages of requested type arrive.
     *
     * As long as the listener remains registered, every notification for the given order
     * is delivered via the supplied callback; notifications for other orders are ignored.
     *
     * @param requestId the order id the push message listener is registered for.
     * @param callback is the callback function
     */

    public void registerPaymentConfirmationListener(final String requestId, final Callback<ServerPurchaseResult, ErrorResponse> callback) {
        if (!initialized) {
            callback.onFailure(new ErrorResponse(-1, "BillingService not initialized!"));
            return;
        }
        // Registered under event type payment-confirmation and the given ID, and the same pair is
        // needed to remove it. No timeout is posted, so the callback is driven only by incoming
        // notifications and MQTT errors.
        mqttService.addPushMessageListener("payment-confirmation", requestId, new MessageReceivedListener() {
            @Override
            public void onFailure(String error) {
                logger.i("MySDK_Billing", "addPushMessageListener, onFailure: " + error);
                callback.onFailure(new ErrorResponse(BillingErrorCode.MQTT_SERVICE_ERROR.getErrCode(), error));

            }

            @Override
            public void onMessageReceived(String message) {
                logger.i("MySDK_Billing", "addPushMessageListener, onMessageReceived: " + message);
                try {
                    JSONObject json = new JSONObject(message);
                    // event_type is required. Messages of any other type are ignored without a
                    // callback.
                    String kind = json.getString("event_type");
                    if (kind.equals("payment-confirmation")) {
                        logger.i("MySDK_Common", "Notif body: " + json.get("payload"));
                        // getString turns the payload into text whether it arrives as a string or
                        // as a nested object, and that text is parsed again, so both forms are
                        // accepted.
                        String payload = json.getString("payload");
                        JSONObject jsonResult = new JSONObject(payload);
                        final ServerPurchaseResult result = parsePaymentResultNotificationJson(jsonResult);

                        // The order ID compared here is the receipt_id from the decoded payload,
                        // as set by parsePaymentResultNotificationJson. For example, a listener
                        // for r1 drops a notification whose receipt_id is r2.
                        if(!requestId.equals(result.getPayInfo().getOrderID())) {
                            logger.w("MySDK_Billing", "Got notification for order " + result.getPayInfo().getOrderID() + ", expected " + requestId + ", ignoring");
                            return;
                        }
                        callback.onResponse(result);
                    }
                } catch (Exception e) {
                    // Catching Exception also covers a payload that is not valid base64, which
                    // Base64.decode reports with IllegalArgumentException.
                    callback.onFailure(new ErrorResponse(BillingErrorCode.JSON_ERROR.getErrCode(), "Failed to parse result: " + e.getMessage()));
                }
            }
        });
    }

    /**
     * CANCELED is sent as "CANCEL", not as the constant's name, and any constant not listed falls
     * back to "UNKNOWN". A null code makes the switch throw NullPointerException.
     */
    private String getStateForResultCode(final ResultCode resultCode) {
        switch (resultCode) {
            case SUCCESS:
                return "SUCCESS";
            case CANCELED:
                return "CANCEL";
            case FAILED:
                return "FAILED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Fire-and-forget: publishes state CONSUMED for the receipt to events/payment/<biller>, the
     * same topic reportPaymentResult uses. Success and failure are only logged, and the caller is
     * not told either way.
     */
    public void consumePurchase(final String biller, final String receiptID) {
        if (!initialized) {
            logger.e("MySDK_Billing", "Unable to consume purchase, BillingService has not been initialized!");
            return;
        }
        try {
            final JSONObject json = new JSONObject()
                    .put("receipt", receiptID)
                    .put("state", "CONSUMED");
            mqttService.publish(String.format(Topic.EVENTS.getName(), biller), json.toString(), null, null, new Callback<Void, ErrorResponse>() {
                @Override
                public void onResponse(Void item) {
                    logger.i("MySDK_Billing", String.format("Purchase %s consumed successfully", receiptID));
                }

                @Override
                public void onFailure(ErrorResponse error) {
                    logger.e("MySDK_Billing", String.format("Failed to consume purchase %s: %s", receiptID, error));
                }
            });
        } catch (JSONException e) {
            logger.e("MySDK_Billing", "Failed to consume purchase: " + e);
        }
    }

    /**
     * Confirms delivery of goods for a receipt and returns the server's signed verification data.
     * No timeout is posted here, so the callback is driven only by subscribe, publish and reply
     * events.
     */
    public void confirmGoods(final GoodsConfirmRequest confirmRequest, final String requestId, final GoodsConfirmResultCallback callback) {
        if (!initialized) {
            logger.e("MySDK_Billing", "Unable to confirm goods, BillingService has not been initialized!");
            callback.onFailure(BillingErrorCode.MQTT_SERVICE_ERROR.getErrCode(), "Unable to confirm goods, BillingService has not been initialized!");
            return;
        }
       // Topic.GOODS has no %s placeholder, so String.format ignores the client ID and this
       // subscribes to payment/v1/confirm-goods, the same topic the request is published on.
       mqttService.subscribe(String.format(Topic.GOODS.getName(), mqttService.getClientId()), new Callback<String, ErrorResponse>()  {
            @Override
            public void onResponse(String topicLabel) {
                logger.i("MySDK_Billing", "Subscription successful to topic: " + topicLabel);

                try {
                    // putOpt omits extra_data and vendor_params when they are null. confirmed_at
                    // is taken when the body is built, after the subscription has succeeded.
                    final JSONObject json = new JSONObject()
                            .put("app", confirmRequest.getAppId())
                            .put("vendor", confirmRequest.getVendor())
                            .put("receipt", confirmRequest.getReceiptId())
                            .put("confirmed_at", ServerTime.getUTC())
                            .put("request_id", requestId)
                            .putOpt("extra_data", confirmRequest.getExtraData())
                            .putOpt("vendor_params", confirmRequest.getVendorParams());
                    logger.i("MySDK_Billing", "Going to send GoodsConfirm JSON: " + json);
                    // The caller's request ID is both the publish correlation key and the
                    // request_id in the body.
                    mqttService.publish(Topic.GOODS.getName(), json.toString(), requestId,
                            new MessageReceivedListener() {
                                @Override
                                public void onFailure(String mqttError) {
                                    logger.e("MySDK_Billing", "Goods confirmation publish request failed with MQTT error: " + mqttError);
                                    callback.onFailure(BillingErrorCode.MQTT_SERVICE_ERROR.getErrCode(), mqttError);
                                }

                                @Override
                                public void onMessageReceived(String message) {
                                    logger.i("MySDK_Billing", "Received GoodsConfirm message: " + message);
                                    try {
                                        final JSONObject json = new JSONObject(message);
                                        final String responseReqID = json.optString("request_id");
                                        // Only replies carrying this call's request ID are
                                        // handled. The caller supplies that ID, so two
                                        // confirmations in flight with the same ID would both act
                                        // on the same reply.
                                        if (requestId.equals(responseReqID)) {
                                            final boolean isError = "error".equals(json.optString("event_type"));
                                            if (isError) {
                                                logger.e("MySDK_Billing", "Server responded to goods confirmation request with error: " + json.optJSONObject("payload"));
                                                // The error payload is read with optJSONObject, so a
                                                // missing or non-object payload prints as null
                                                // instead of throwing.
                                                callback.onFailure(BillingErrorCode.ERROR_RESPONSE.getErrCode(), "Server responded to goods confirmation request with error: " + json.optJSONObject("payload"));
                                            } else {
                                                final JSONObject responsePayload = json.getJSONObject("payload");
                                                // receipt and cp_custom_id default to "" when
                                                // absent. verification_data and its kid are
                                                // required, and a missing one lands in the catch
                                                // below as JSON_ERROR.
                                                final String receiptId = responsePayload.optString("receipt");
                                                final String cpCustomId = responsePayload.optString("cp_custom_id");

                                                final JSONObject verificationJson = responsePayload.getJSONObject("verification_data");
                                                final String keyId = verificationJson.getString("kid");
                                                final String payload = verificationJson.optString("payload");
                                                final String signature = verificationJson.optString("signature");

                                                // The Verification carries the server's key ID,
                                                // payload and signature as received. optString makes
                                                // payload and signature "" when they are absent.
                                                callback.onSuccess(new GoodsConfirmResult.Builder()
                                                        .withReceiptId(receiptId)
                                                        .withCpCustomId(cpCustomId)
                                                        .withVerification(new Verification(keyId, payload, signature))
                                                        .build()
                                                );
                                            }
                                        } else {
                                            logger.w("MySDK_Billing", "Response with unknown request ID, ignoring");
                                        }
                                    } catch (Exception e) {
                                        callback.onFailure(BillingErrorCode.JSON_ERROR.getErrCode(), "Failed to parse response JSON: " + e.getMessage());
                                    }
                                }
                            },
                            new Callback<Void, ErrorResponse>() {
                                @Override
                                public void onResponse(Void item) {
                                    logger.i("MySDK_Billing", "Goods confirmation publish request successful, waiting for response...");
                                }

                                @Override
                                public void onFailure(ErrorResponse error) {
                                    logger.e("MySDK_Billing", "Goods confirmation publish request failed with error: " + error);
                                    // The ErrorResponse is unpacked into code and message because
                                    // GoodsConfirmResultCallback takes them separately.
                                    callback.onFailure(error.getErrCode(), error.getErrMsg());
                                }
                            }
                    );
                } catch (JSONException e) {
                    callback.onFailure(BillingErrorCode.JSON_ERROR.getErrCode(), "Failed to build request JSON: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                logger.e("MySDK_Billing", "Goods confirmation subscribe request failed with error: " + error);
                callback.onFailure(error.getErrCode(), error.getErrMsg());
            }
        });
    }

    /**
     * Builds a BackendEvent from an error message whose payload.detail holds JSON as text, which
     * is parsed a second time into ErrorEventPayload. Every field read here is required, so a
     * missing one throws JSONException to the caller.
     */
    @NonNull
    private BackendEvent<ErrorEventPayload> parseErrorJSON(JSONObject json) throws JSONException {
        final JSONObject jsonObjectPayload = json.getJSONObject("payload");
        final JSONObject detailJsonObject = new JSONObject(jsonObjectPayload.getString("detail"));
        final ErrorEventPayload errEventPayload = new ErrorEventPayload(detailJsonObject);

        return new BackendEvent<ErrorEventPayload>(json.getString("kind"),
                json.getString("request_id"),
                json.getString("event_type"),
                errEventPayload);
    }
    /**
     * Turns a signed purchase notification into a ServerPurchaseResult. The kid, payload and
     * signature go into a Verification as received, while a base64-decoded copy of payload is
     * parsed for the purchase fields.
     */
    private ServerPurchaseResult parsePaymentResultNotificationJson(final JSONObject json) throws JSONException {

        final String signaturePayload = json.getString("payload");
        final String signature = json.getString("signature");
        final String signatureKeyID = json.getString("kid");
        // Verification receives the payload still in base64, exactly as it arrived, together with
        // the signature and key ID.
        Verification verification = new Verification(signatureKeyID, signaturePayload, signature);

        // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
        final String decodedSignaturePayload = new String(Base64.decode(signaturePayload, Base64.DEFAULT));
        logger.i("MySDK_Billing", "Decoded PaymentResultNotification payload: " + decodedSignaturePayload);

        final JSONObject payload = new JSONObject(decodedSignaturePayload);

        // receipt_id, status_code, iap_name, iap_desc, amount_fen and source_created_at are
        // required. The other fields use optString and become "" when missing.
        final String receiptID = payload.getString("receipt_id");
        final int statusCode = payload.getInt("status_code");
        final String errorMsg = payload.optString("error_message");
        final String cpCustomID = payload.optString("cp_custom_id");
        final String cpExtraInfo = payload.optString("cp_extra_info");
        final String cpPlayerID = payload.optString("cp_player_id");
        final String talraTorPlayerID = payload.optString("talrator_player_id");
        final String iapName = payload.getString("iap_name");
        final String iapDesc = payload.getString("iap_desc");
        final String iapID = payload.optString("iap_id");
        // amount_fen is read as an int and becomes the IAPInfo amount. source_created_at is read
        // as a long and becomes the PayInfo create time.
        final int amountFen = payload.getInt("amount_fen");
        final long sourceCreatedAt = payload.getLong("source_created_at");

        final IAPInfo iapInfo = new IAPInfo(amountFen, iapName, iapDesc);
        // receipt_id becomes the PayInfo order ID, which is the value
        // registerPaymentConfirmationListener compares against its ID.
        PayInfo payInfo = new PayInfo.Builder(iapInfo).withExtraInfo(cpExtraInfo).withCustomID(cpCustomID).withOrderID(receiptID).withCreateTime(sourceCreatedAt).build();
        ServerPurchaseResult purchaseResult = new ServerPurchaseResult.Builder(payInfo, verification)
                .withPlayerID(cpPlayerID)
                .withTalraTorPlayerID(talraTorPlayerID)
                .withError(errorMsg)
                .withStatus(statusCode)
                .withIapId(iapID)
                .build();
        return purchaseResult;
    }

    /**
     * Builds the payment initialization body. JSONObject.NULL keeps a key present with a JSON
     * null, whereas a plain null passed to Android's put would remove the key, so the optional
     * PayInfo fields are mapped explicitly.
     */
    private JSONObject buildPaymentInitializationJson(final PaymentInitialization paymentInitialization) throws JSONException {
        // App, installation and channel IDs come from stored settings. Concatenating each default
        // with "" turns whatever type defValue returns into the String that getString needs.
        final SharedPreferences prefs = Settings.INSTANCE.getPrefs();

        // iap_id is always sent as null. init_id carries the PayInfo request ID, which
        // preparePurchase also uses to match the reply.
        final JSONObject json = new JSONObject()
                .put("biller", paymentInitialization.getBillerName())
                .put("mqtt_client_id", mqttService.getClientId())
                .put("amount_fen", paymentInitialization.getPayInfo().getIAPInfo().getAmountFen())
                .put("source_created_at", paymentInitialization.getPayInfo().getCreateTime())
                .put("app", prefs.getString(Config.APP_ID.key(), Config.APP_ID.defValue() + ""))
                .put("installation_long", prefs.getString(Config.INSTALLATION_ID.key(), Config.INSTALLATION_ID.defValue() + ""))
                .put("channel_id", prefs.getString(Config.CHANNEL_ID.key(), Config.CHANNEL_ID.defValue() + ""))
                .put("session_id", sessionId)
                .put("cp_custom_id", (paymentInitialization.getPayInfo().getCustomID() == null) ? JSONObject.NULL : paymentInitialization.getPayInfo().getCustomID())
                .put("cp_extra_info", (paymentInitialization.getPayInfo().getExtraInfo() == null) ? JSONObject.NULL : paymentInitialization.getPayInfo().getExtraInfo())
                .put("talrator_player_id", paymentInitialization.getPayInfo().getTalraTorPlayerID())
                .put("vendor_payload", paymentInitialization.getVendorPayload())
                .put("iap_name", paymentInitialization.getPayInfo().getIAPInfo().getName())
                .put("iap_desc", paymentInitialization.getPayInfo().getIAPInfo().getDesc())
                .put("iap_id", JSONObject.NULL)
                .put("cp_player_id", (paymentInitialization.getPayInfo().getPlayerID() == null) ? JSONObject.NULL : paymentInitialization.getPayInfo().getPlayerID())
                .put("init_id", paymentInitialization.getPayInfo().getRequestID());
        return json;
    }

    /**
     * Topic names; those containing %s are String.format templates. PLAYER takes the MQTT client
     * ID (players/abc), and EVENTS takes the biller (events/payment/b1).
     */
    private enum Topic {
        PLAYER("players/%s"),
        INITIALIZE_PAYMENT("initialize_payment"),
        EVENTS("events/payment/%s"),
        RESULTS("payment_results"),
        QUERY("payment/v1/query"),
        GOODS("payment/v1/confirm-goods");

        private final String name;

        Topic(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
