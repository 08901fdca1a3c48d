/*
 * Stands in for an MQTT client and answers billing, login and test-payment requests locally
 * instead of over the network. publish routes each request by topic to a handler that parses the
 * JSON, may run VerifierImpl on a payload, and replies about two seconds later on the main looper
 * to a listener stored under a request id or receipt id. Two SharedPreferences files keyed by
 * receipt id hold the state shared by the handlers. A receipt must first be created by an
 * initialize_payment request before events/tx, payment/v1/query or events/payment/test can find
 * it.
 */
package com.talrator.mysdk.core.net.mqtt;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.talrator.mysdk.api.security.Verification;
import com.talrator.mysdk.core.antiaddiction.AntiAddictionStorage;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.security.VerificationCallback;
import com.talrator.mysdk.core.security.VerifierImpl;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reply reaches the caller through a registered MessageReceivedListener, each one at most
 * once. The Callback passed to publish only reports whether the request was accepted.
 */
public class TestMQTTService implements MQTTService {

    private static final Logger logger = Logger.getLogger(TestMQTTService.class);

    /**
     * Topics passed to subscribe, kept without duplicates.
     */
    private final List<String> mTopics = new ArrayList<>();
    /**
     * Listeners keyed by request id, filled by publish and emptied one entry at a time by
     * sendMessageToTopic.
     */
    private final Map<String, MessageReceivedListener> mRequestListeners = new HashMap<>();
    /**
     * Listeners keyed by message id; sendPushNotification looks them up by receipt id, so the
     * caller must register under the receipt id to get a confirmation.
     */
    private final Map<String, MessageReceivedListener> mPurchaseConfirmRequests = new HashMap<>();
    /**
     * Per-receipt status JSON whose status_code is 0 for success and 1 otherwise. Stored in
     * SharedPreferences, so entries outlive the process.
     */
    private final SharedPreferences statuses;
    /**
     * Per-receipt copy of the raw initialize_payment request, which later supplies the cp_* and
     * iap_* fields of the payment payload.
     */
    private final SharedPreferences initializations;
    /**
     * Random per instance, so the "players/" topic name logged for replies changes with each new
     * service.
     */
    private final String clientId;
    private final Context ctx;

    public TestMQTTService(Context ctx) {
        this.statuses = ctx.getSharedPreferences("test_mqtt_service_statuses", Context.MODE_PRIVATE);
        this.initializations = ctx.getSharedPreferences("test_mqtt_service_initializations", Context.MODE_PRIVATE);
        // UUID string with dashes, unlike the receipt ids made in dealWithInit.
        this.clientId = UUID.randomUUID().toString();
        // The application context is kept rather than the one passed in, so holding it does not
        // keep an Activity alive; the two preference files above still come from the caller's
        // context.
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * No-op; topics are tracked only through subscribe and unsubscribe.
     */
    @Override
    public void init(Context ctx, List<String> topics) {
        // Don't do anything here
    }

    @Override
    public void shutdown() {
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void removePushMessageListener(String clientId, String messageId) {
        // The clientId argument is ignored; listeners are keyed by message id alone.
        mPurchaseConfirmRequests.remove(messageId);
    }

    @Override
    public void addPushMessageListener(String clientId, String messageId, MessageReceivedListener listener) {
        // A later call with the same message id replaces the earlier listener.
        mPurchaseConfirmRequests.put(messageId, listener);
    }

    @Override
    public void publish(String topic, String jsonStr, String requestId, MessageReceivedListener messageReceivedListener, Callback<Void, ErrorResponse> callback) {
        logger.i("MySDK_Common", "Publishing message\n" + jsonStr + "\nto topic\n" + topic);

        // With no network the request fails at once and no listener is stored, so nothing is left
        // behind for a reply.
        if (!hasInternetConnection(ctx)) {
            logger.e("MySDK_Common", "Can't publish message, network unavailable!");
            callback.onFailure(new ErrorResponse(-1, "Network unavailable"));
            return;
        }

        // Stored before dispatch so the delayed reply can find it; a second publish with the same
        // request id replaces the first listener.
        mRequestListeners.put(requestId, messageReceivedListener);

        // Responses to the remote topics are mocked here
        switch (topic) {
            case "vendor_login":
                dealWithVendorLogin(jsonStr, callback);
                break;

            case "events/tx":
                logger.i("MySDK_Common", "Billing event get");
                dealWithEvent(jsonStr, callback);
                break;

            case "initialize_payment":
                logger.i("MySDK_Common", "Billing initialization get");
                dealWithInit(jsonStr, callback);
                break;

            case "payment/v1/query":
                logger.i("MySDK_Common", "Billing result check get");
                dealWithOpenPaymentCheck(jsonStr, callback);
                break;

            case "payment/v1/confirm-goods":
                dealWithGoodsConfirmation(jsonStr, callback);
                break;

            // Test MySDK
            case "events/payment/test":
                dealWithPaymentEvent(jsonStr, callback);
                break;

            // Unknown topics fail at once, and the listener stored above is removed again because
            // no reply will ever come for it.
            default:
                logger.e("MySDK_Common", "Unknown topic: " + topic);
                callback.onFailure(new ErrorResponse(-1, "Unknown topic: " + topic));

                this.mRequestListeners.remove(requestId);
        }
    }

    /**
     * Handles the test-payment topic: looks up the receipt, verifies the built payload and pushes
     * a payment-confirmation to the listener registered under that receipt. Unlike dealWithEvent
     * it writes no status, so it reports whatever status the receipt already holds.
     */
    private void dealWithPaymentEvent(String jsonStr, Callback<Void, ErrorResponse> callback) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            final String orderId = jsonObj.getString("receipt");
            // Returns null when the receipt was never initialized.
            final JSONObject payload = buildPaymentResultPayloadJSON(orderId);

            // Check if there is a cached purchase to see if the payment has been initialized.
            if (payload == null) {
                // INVALID Payment! Not initialized.
                logger.e("MySDK_Common", "No open payment found for receipt id " + jsonObj.getString("receipt") + "\nJSON: " + jsonStr);
                // Only logs and returns; neither callback method is called on this path.
                return;
            }

            // Verification is asynchronous; the publish callback is answered only from the
            // verification result.
            new VerifierImpl().verify(payload, new VerificationCallback() {
                @Override
                public void onVerified(Verification result) {
                    try {
                        JSONObject message = buildPaymentResultJSON(result);
                        message.put("event_type", "payment-confirmation");
                        // The push is sent two seconds later on the main thread, after
                        // callback.onResponse below has already run.
                        Handler timer = new Handler(Looper.getMainLooper());
                        timer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendPushNotification(orderId, message.toString());
                            }
                        }, 2000L);
                        // Reports that the request was accepted; the actual result arrives later
                        // through the push listener.
                        callback.onResponse(null);
                    } catch (JSONException e) {
                        logger.e("MySDK_Billing", "Failed to deal with payment event: " + e.toString());
                        callback.onFailure(new ErrorResponse(-1, "Failed to deal with payment event: " + e.toString()));
                    }
                }

                @Override
                public void onVerificationFailed(String msg) {
                    logger.e("MySDK_Billing", "Failed to deal with payment event. Test payment verfication failed. " + msg);
                    callback.onFailure(new ErrorResponse(-1, "Failed to deal with payment event: " + msg));
                }
            });
        } catch (JSONException e) {
            logger.e("MySDK_Billing", "Failed to deal with payment event: " + e.toString());
            callback.onFailure(new ErrorResponse(-1, "Failed to deal with payment event: " + e.toString()));
        }
    }

    @Override
    public void subscribe(String topic, Callback<String, ErrorResponse> callback) {
        logger.i("MySDK_Common", "Subscribing to topic: " + topic);

        // Keeps mTopics free of duplicates, so unsubscribe's single remove clears a topic fully.
        if (!mTopics.contains(topic)) {
            mTopics.add(topic);
        }

        // Always succeeds at once, whether or not the topic was already present.
        callback.onResponse(topic);
    }

    @Override
    public void unsubscribe(String topic) {
        mTopics.remove(topic);
    }

    /**
     * Delivers a push to the listener registered under the receipt id and removes it, so each
     * receipt gets at most one confirmation. With no listener the message is only logged.
     */
    private void sendPushNotification(String orderId, String message) {
        logger.i("MySDK_Common", "Sending push notification\n" + message + "\nfor order\n" + orderId);

        MessageReceivedListener listener = mPurchaseConfirmRequests.remove(orderId);
        if (listener != null) {
            listener.onMessageReceived(message);
        }
    }

    /**
     * The topic is used only in the log line; delivery depends only on the request id.
     */
    private void sendMessageToTopic(String queryId, String topic, String message) {
        logger.i("MySDK_Common", "Sending message\n" + message + "\nto topic\n" + topic + "\nfor request\n" + queryId);
        // Removed before delivery, so a second reply for the same request id is dropped.
        MessageReceivedListener listener = mRequestListeners.remove(queryId);

        if (listener != null) {
            listener.onMessageReceived(message);
        }
    }

    /**
     * Billing module specific.
     */
    private void dealWithInit(String jsonStr, Callback<Void, ErrorResponse> callback) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The reply's request_id is taken from init_id, so the caller must have published with
            // requestId equal to init_id for its listener to be found.
            final String requestId = jsonObj.getString("init_id");
            // 32 hex characters: the dashes of a random UUID are removed.
            final String receiptId = UUID.randomUUID().toString().replace("-", "");
            // apply() writes asynchronously, but later reads through the same SharedPreferences
            // object already see the new value.
            initializations.edit().putString(receiptId, jsonStr).apply();

            JSONObject status = new JSONObject();
            status.put("status_code", 0); //keep everything payment status set to SUCCESS
            // Stored with only status_code, which is all that buildPaymentResultPayloadJSON reads
            // from a status.
            statuses.edit().putString(receiptId, status.toString()).apply();
            final JSONObject message =
                    new JSONObject()
                            .put("kind", "response")
                            .put("request_id", requestId)
                            .put("event_type", "null")
                            .put("payload",
                                    new JSONObject()
                                            .put("success", true)
                                            .put("receipt_id", receiptId)
                                            .put("vendor_payload", new JSONObject())
                                            .put("result", new JSONObject()));
            // The two-second delay lets callback.onResponse reach the caller before the receipt
            // reply does.
            Handler timer = new Handler(Looper.getMainLooper());
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessageToTopic(requestId, "players/" + clientId, message.toString());
                }
            }, 2000L);
            callback.onResponse(null);
        } catch (JSONException e) {
            logger.e("MySDK_Billing", "Failed to deal with init: " + e.toString());
            callback.onFailure(new ErrorResponse(-1, "Failed to deal with init: " + e.toString()));
        }
    }

    /**
     * Billing module specific.
     */
    private void dealWithEvent(String jsonStr, Callback<Void, ErrorResponse> callback) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject eventObj = jsonObj;
            // For example state "SUCCESS" gives status_code 0, while "FAILED" gives 1, which later
            // produces the hard-coded error_message. The whole incoming event, with this field
            // added, becomes the stored status.
            eventObj.put("status_code", eventObj.getString("state").equals("SUCCESS") ? 0 : 1);
            statuses.edit().putString(eventObj.getString("receipt"), eventObj.toString()).apply();

            final String orderId = eventObj.getString("receipt");
            // Built after the status write, so the payload carries the status just recorded.
            final JSONObject payload = buildPaymentResultPayloadJSON(orderId);

            // Check if there is a cached purchase to see if the payment has been initialized.
            if (payload == null) {
                // INVALID Payment! Not initialized.
                logger.e("MySDK_Common", "No open payment found for receipt id " + eventObj.getString("receipt") + "\nJSON: " + jsonStr);
                // Only logs and returns; the callback is not called on this path.
                return;
            }

            // The confirmation goes out by push keyed by receipt, not by request id, so the
            // publish listener stored for this request is never removed by this path.
            new VerifierImpl().verify(payload, new VerificationCallback() {
                @Override
                public void onVerified(Verification result) {
                    try {
                        // Test payment verified
                        JSONObject message = buildPaymentResultJSON(result);
                        message.put("event_type", "payment-confirmation");
                        Handler timer = new Handler(Looper.getMainLooper());
                        timer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendPushNotification(orderId, message.toString());
                            }
                        }, 2000L);
                        callback.onResponse(null);
                    } catch (JSONException e) {
                        logger.e("MySDK_Billing", "Failed to deal with event: " + e.toString());
                        callback.onFailure(new ErrorResponse(-1, "Failed to deal with event: " + e.toString()));
                    }
                }

                @Override
                public void onVerificationFailed(String msg) {
                    logger.e("MySDK_Billing", "Failed to deal with event: " + msg);
                    callback.onFailure(new ErrorResponse(-1, "Failed to deal with event: " + msg));
                }
            });

        } catch (JSONException e) {
            logger.e("MySDK_Billing", "Failed to deal with event: " + e.toString());
            callback.onFailure(new ErrorResponse(-1, "Failed to deal with event: " + e.toString()));
        }
    }

    /**
     * Billing module specific.
     */
    private void dealWithOpenPaymentCheck(String jsonStr, Callback<Void, ErrorResponse> callback) {
        try {
            // Logs every stored initialization and status, useful to see why a receipt was or was
            // not found.
            logger.i("MySDK_Billing", String.format("OpenPaymentCheck:\n\tInitializations: %s\n\tStatuses: %s", initializations.getAll(), statuses.getAll()));
            final JSONObject jsonObj = new JSONObject(jsonStr);
            // The receipt key here is receipt_id, while the event topics use receipt.
            final JSONObject payload = buildPaymentResultPayloadJSON(jsonObj.getString("receipt_id"));

            // Check if there is a cached purchase to see if the payment has been initialized.
            if (payload == null) {
                // INVALID Payment! Not initialized.
                logger.e("MySDK_Common", "No open payment found for receipt id " + jsonObj.getString("receipt_id")  + "\nJSON: " + jsonStr);
                // Only logs and returns; the callback is not called on this path.
                return;
            }

            new VerifierImpl().verify(payload, new VerificationCallback() {
                @Override
                public void onVerified(Verification result) {
                    try {
                        // Read inside the verification callback, so a missing request_id ends up
                        // in onFailure instead of the outer catch.
                        final String requestId = jsonObj.getString("request_id");
                        final JSONObject message = buildPaymentResultJSON(result);
                        message.put("event_type", "payment-confirmation");
                        // Added to the message so the reply names the request it answers;
                        // sendMessageToTopic routes by the same id.
                        message.put("request_id", requestId);
                        Handler timer = new Handler(Looper.getMainLooper());
                        timer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageToTopic(requestId, "players/" + clientId, message.toString());
                            }
                        }, 2000L);
                        callback.onResponse(null);
                    } catch (JSONException e) {
                        logger.e("MySDK_Billing", "Failed to deal with openpaymentcheck: " + e.toString());
                        callback.onFailure(new ErrorResponse(-1, "Failed to deal with openpaymentcheck: " + e.toString()));
                    }
                }

                @Override
                public void onVerificationFailed(String msg) {
                    logger.e("MySDK_Billing", "Failed to deal with openpaymentcheck. Test payment verfication failed. " + msg);
                    callback.onFailure(new ErrorResponse(-1, "Failed to deal with openpaymentcheck: " + msg));
                }
            });
        } catch (JSONException e) {
            logger.e("MySDK_Billing", "Failed to deal with openpaymentcheck: " + e.toString());
            callback.onFailure(new ErrorResponse(-1, "Failed to deal with openpaymentcheck: " + e.toString()));
        }
    }

    /**
     * Billing module specific.
     */
    private void dealWithGoodsConfirmation(String jsonStr, Callback<Void, ErrorResponse> callback) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            final String requestId = jsonObj.getString("request_id");
            final String receipt = jsonObj.getString("receipt");
            // All message building happens inside the delayed runnable, so JSON errors there reach
            // callback.onFailure after callback.onResponse has already been called.
            Handler timer = new Handler(Looper.getMainLooper());
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject verificationData = (new JSONObject())
                                .put("payload", "xxxxxxxxxx")
                                .put("signature", "xxxxxxxxxx")
                                .put("kid", "xxxxx");
                        JSONObject payload =
                                (new JSONObject())
                                        .put("receipt", receipt)
                                        .put("cp_custom_id", "xxxxxxxxxx")
                                        .put("verification_data", verificationData);
                        JSONObject message =
                                (new JSONObject())
                                        .put("kind", "response")
                                        .put("request_id", requestId)
                                        .put("event_type", null)
                                        .put("payload", payload);
                        sendMessageToTopic(requestId, "players/" + clientId, message.toString());
                    } catch (Exception e) {
                        logger.e("MySDK_Billing", "Failed to deal with goods confirmation: " + e.toString());
                        callback.onFailure(new ErrorResponse(-1, "Failed to deal with goods confirmation: " + e.toString()));
                    }
                }
            }, 2000L);
            // Called before the delayed runnable runs, so success is reported first.
            callback.onResponse(null);
        } catch (Exception e) {
            logger.e("MySDK_Billing", "Failed to deal with goods confirmation: " + e.toString());
            callback.onFailure(new ErrorResponse(-1, "Failed to deal with goods confirmation: " + e.toString()));
        }
    }

    // Test MySDK module specific
    private JSONObject buildPaymentResultPayloadJSON(final String orderId) throws JSONException {
        // A payment counts as initialized when its initialization is stored. An events/tx message
        // writes a status before this runs, so a status alone does not count.
        boolean initialized = initializations.contains(orderId);
        // Stays null when the receipt was never initialized, which callers treat as "no open
        // payment".
        JSONObject pay = null;

        if (initialized) {
            // The stored initialize_payment request must contain cp_custom_id, iap_name, iap_desc,
            // amount_fen and source_created_at, or a JSONException is thrown. The cp_extra_info,
            // cp_player_id and iap_id fields may be missing or null.
            JSONObject initEvent = new JSONObject(initializations.getString(orderId, null));
            // Reads the status under the same receipt; dealWithInit writes both entries together.
            JSONObject status = new JSONObject(statuses.getString(orderId, null));
            pay = new JSONObject();
            pay.put("receipt_id", orderId);
            pay.put("status_code", status.getInt("status_code"));
            // A status_code of 0 gives a JSON null error_message; any other code gives the fixed
            // test text.
            pay.put("error_message", status.getInt("status_code") == 0 ? JSONObject.NULL : "Test payment hard-coded error message.");
            pay.put("cp_custom_id", initEvent.getString("cp_custom_id"));
            pay.put("cp_extra_info", initEvent.isNull("cp_extra_info") ? JSONObject.NULL : initEvent.getString("cp_extra_info"));
            pay.put("cp_player_id", initEvent.isNull("cp_player_id") ? JSONObject.NULL : initEvent.getString("cp_player_id"));
            pay.put("iap_name", initEvent.getString("iap_name"));
            pay.put("iap_desc", initEvent.getString("iap_desc"));
            pay.put("iap_id", initEvent.isNull("iap_id") ? JSONObject.NULL : initEvent.getString("iap_id"));
            // amount_fen is copied as an int and source_created_at as a long; getInt and getLong
            // also accept numeric strings.
            pay.put("amount_fen", initEvent.getInt("amount_fen"));
            pay.put("source_created_at", initEvent.getLong("source_created_at"));
        }
        return pay;
    }

    // Test MySDK module specific
    private JSONObject buildPaymentResultJSON(Verification result) throws JSONException {
        JSONObject verificationData = new JSONObject();
        verificationData.put("kid", result.getKId());
        verificationData.put("signature", result.getSignature());
        verificationData.put("payload", result.getPayload());

        JSONObject message = new JSONObject();
        message.put("payload", verificationData);
        return message;
    }

    /**
     * Copies a stored birthday from the previous local player id to the new one when the new id
     * has none, so a new player id on the same device keeps its stored birthday.
     */
    private void handleLocalAaUserLogin(String newTalraTorPlayerID) {
        String lastTalraTorPlayerID = Settings.INSTANCE.
                getPrefs().
                getString(Config.LOCAL_PLAYER_ID.key(), Config.LOCAL_PLAYER_ID.defValue() + "");
        String userBirthday = AntiAddictionStorage.INSTANCE.getPlayerBirthday(lastTalraTorPlayerID);
        // Runs only when the old id has a birthday and the new one does not, so an existing
        // birthday for the new id is never overwritten.
        if (!userBirthday.isEmpty() && AntiAddictionStorage.INSTANCE.getPlayerBirthday(newTalraTorPlayerID).isEmpty()) {
            logger.i("mysdk_MQTT", "handleLocalAaUserLogin() update AA storage, add talraTorPlayerID=" + newTalraTorPlayerID + " birthday=" + userBirthday);
            AntiAddictionStorage.INSTANCE.setPlayerBirthday(newTalraTorPlayerID, userBirthday);
        }
    }

    /**
     * Verifies the vendor payload of a login, carries stored birthday data over to the returned
     * player id and replies with the verification data two seconds later.
     */
    private void dealWithVendorLogin(String jsonStr, Callback<Void, ErrorResponse> successCallback) {
        logger.i("TMP", jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The whole vendor_payload object is what gets verified. talrator_player_id is read
            // from it after verification, and request_id is read from the outer message.
            JSONObject vendorObj = jsonObj.getJSONObject("vendor_payload");

            new VerifierImpl().verify(vendorObj, new VerificationCallback() {
                @Override
                public void onVerified(Verification result) {
                    try {
                        // Test payment verified
                        final String requestId = jsonObj.getString("request_id");
                        // A payload without talrator_player_id fails only after verification has
                        // passed.
                        final String talraTorPlayerID = vendorObj.getString("talrator_player_id");

                        // Runs before the reply is built, so the storage update is done before the
                        // caller sees the login reply.
                        handleLocalAaUserLogin(talraTorPlayerID);

                        final JSONObject message = 
                            (new JSONObject())
                                .put("kind", "response")
                                .put("request_id", requestId)
                                .put("event_type", "null")
                                .put("payload",
                                    (new JSONObject())
                                        .put("success", true)
                                        .put("talrator_player_id", talraTorPlayerID)
                                        .put("vendor_params", new JSONObject())
                                        .put("verification_data",
                                            (new JSONObject())
                                                .put("kid", result.getKId())
                                                .put("payload", result.getPayload())
                                                .put("signature", result.getSignature())
                                        )
                                );
                        // The delay follows the same pattern as the billing replies: acceptance
                        // first, then the response on the main thread.
                        Handler timer = new Handler(Looper.getMainLooper());
                        timer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageToTopic(requestId, "players/" + clientId, message.toString());
                            }
                        }, 2000L);
                        // Only this path reports success; both failure paths call onFailure on the
                        // same callback.
                        successCallback.onResponse(null);
                    } catch (JSONException e) {
                        logger.e("MySDK_Billing", "Failed to deal with event: " + e.toString());
                        successCallback.onFailure(new ErrorResponse(-1, "Failed to deal with event: " + e.toString()));
                    }
                }

                @Override
                public void onVerificationFailed(String msg) {
                    logger.e("MySDK_Billing", "Failed to deal with event: " + msg);
                    successCallback.onFailure(new ErrorResponse(-1, "Failed to deal with event: " + msg));
                }
            });
        } catch (JSONException e) {
            logger.e("MySDK_Billing", "Failed to deal with vendor_login: " + e.toString());
            successCallback.onFailure(new ErrorResponse(-1, "Failed to deal with vendor_login: " + e.toString()));
        }
    }

    /**
     * Check if there is internet connection.
     */
    private boolean hasInternetConnection(Context context) {
        // A non-null network with capabilities counts as connected; this does not check for
        // validated internet access.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On API 23 and later the active Network and its capabilities are used; older versions
        // fall back to NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return connectivity.getActiveNetwork() != null
                    && connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()) != null;
        } else {
            // A network that is still connecting also counts as available here.
            return connectivity.getActiveNetworkInfo() != null
                    && connectivity.getActiveNetworkInfo().isConnectedOrConnecting();
        }
    }
}
