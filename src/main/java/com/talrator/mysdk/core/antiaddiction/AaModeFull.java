/*
 * Session start sends AUTH with the current player id and the vendor's login payload. A 200 reply
 * gives the session id and the age; a negative age leads to the RID dialog and IDENTIFY. Any other
 * outcome is either retried through a dialog or reported as a failure. Once set, mSessionId goes
 * with every later request through send, which the playtime listener and registerPurchase also
 * use.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.antiaddiction.api.AntiAddictionRequest;
import com.talrator.mysdk.core.antiaddiction.api.AntiAddictionService;
import com.talrator.mysdk.core.antiaddiction.api.ErrorCode;
import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;
import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Identification through the anti-addiction server: AUTH at session start gives the player's
 * age; an unknown age opens the RID dialog and sends IDENTIFY; each playtime tick sends REFRESH,
 * and a refusal ends play; purchases are reported as EVENT.
 */
class AaModeFull extends AntiAddictionMode {

    /**
     * Null until an AUTH reply with status 200 sets it; requests sent before that, including the
     * first AUTH, carry whatever value it holds at the time.
     */
    private String mSessionId;

    @Override
    protected void init(Context context) {
        super.init(context);
        setPlaytimeListener(new PlaytimeHandler.Listener() {
            @Override
            public void onPlaytimeTick() {
                // REFRESH carries no parameters, and only the status code of its reply is used.
                send(AntiAddictionService.REFRESH, AntiAddictionRequest.REQUEST_TYPE_REFRESH, null, new AntiAddictionRequest.Listener() {
                    @Override
                    public void onRequestCompleted(@NonNull AntiAddictionRequest request, int statusCode, Map<String, Object> body) {
                        // No answer says nothing about the play time; a refusal ends play.
                        if (statusCode >= 400 && statusCode < 500) {
                            exitApp(EXIT_REASON_TIME_OVER);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void startAntiAddictionSession(final LoginData loginData, final Callback<Boolean, ErrorResponse> sessionResultCallback) {
        JSONObject parameters = new JSONObject();
        try {
            // If building the JSON fails, the session start ends with error code -1 and nothing is
            // sent.
            parameters.put("talrator_player_id", getCurrentPlayerId())
                    .put("vendor", loginData.getVendorName())
                    .put("vendor_payload", loginData.getVendorPayloadJson());
        } catch (JSONException e) {
            sessionResultCallback.onFailure(new ErrorResponse(-1, "Cannot build the auth request: " + e));
            return;
        }
        send(AntiAddictionService.AUTH, AntiAddictionRequest.REQUEST_TYPE_AUTH, parameters.toString(), new AntiAddictionRequest.Listener() {
            @Override
            public void onRequestCompleted(@NonNull AntiAddictionRequest request, int statusCode, Map<String, Object> body) {
                // Status routing: 200 reads the reply, codes under 100 or from 500 up ask the
                // player to retry, and everything else (e.g. 201, 401 or 404) fails with the
                // server's error_msg.
                if (statusCode == 200) {
                    mSessionId = (String) body.get("talrator_session_id");
                    // For example, age -1 goes to identify, while age 17 goes straight to
                    // applyRules with false, since no dialog was shown.
                    mAge = (Integer) body.get("age");
                    if (mAge < 0) {
                        identify(sessionResultCallback);
                    } else {
                        applyRules(false, sessionResultCallback);
                    }
                } else if (statusCode < 100 || statusCode >= 500) {
                    showAuthRetryDialog(new AntiAddictionAlertDialog.ResultCallback() {
                        @Override
                        public void onResult() {
                            // A retry repeats the whole AUTH with the same login data and
                            // callback.
                            startAntiAddictionSession(loginData, sessionResultCallback);
                        }
                    });
                } else {
                    sessionResultCallback.onFailure(new ErrorResponse(statusCode, "Anti-addiction auth refused: " + body.get("error_msg")));
                }
            }
        });
    }

    /**
     * Each submission from the RID dialog sends one IDENTIFY, so a rejected ID can be corrected
     * and sent again without a new AUTH.
     */
    private void identify(final Callback<Boolean, ErrorResponse> sessionResultCallback) {
        showRidCheckDialog(new RIDCheckDialog.ResultCallback() {
            @Override
            public void onResult(String rid, String name) {
                sendIdentify(rid, name, sessionResultCallback);
            }
        });
    }

    private void sendIdentify(final String rid, final String name, final Callback<Boolean, ErrorResponse> sessionResultCallback) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("rin", rid).put("name", name);
        } catch (JSONException e) {
            sessionResultCallback.onFailure(new ErrorResponse(-1, "Cannot build the identify request: " + e));
            return;
        }
        send(AntiAddictionService.IDENTIFY, AntiAddictionRequest.REQUEST_TYPE_IDENTIFY, parameters.toString(), new AntiAddictionRequest.Listener() {
            @Override
            public void onRequestCompleted(@NonNull AntiAddictionRequest request, int statusCode, Map<String, Object> body) {
                // The identity check below comes before the status-class check, so an identity
                // error_num keeps the dialog open even on a 5xx reply.
                if (statusCode == 200) {
                    mAge = (Integer) body.get("age");
                    dismissRidCheckDialog();
                    // applyRules gets true here, where AUTH with a known age passes false.
                    applyRules(true, sessionResultCallback);
                } else if (isIdentityError(body.get("error_num"))) {
                    // The dialog stays open for the player to correct the ID or the name.
                    RIDCheckDialog.validationFailure();
                } else if (statusCode < 100 || statusCode >= 500) {
                    showAuthRetryDialog(new AntiAddictionAlertDialog.ResultCallback() {
                        @Override
                        public void onResult() {
                            // The retry resends the same ID and name while the dialog stays open.
                            sendIdentify(rid, name, sessionResultCallback);
                        }
                    });
                } else {
                    // Any other refusal closes the dialog first, so it does not outlive the failed
                    // session start.
                    dismissRidCheckDialog();
                    sessionResultCallback.onFailure(new ErrorResponse(statusCode, "Identification refused: " + body.get("error_msg")));
                }
            }
        });
    }

    private static boolean isIdentityError(Object errorNum) {
        // Returns true only for an Integer error_num equal to one of these four codes; a missing
        // value, a String or a Long gives false.
        for (ErrorCode code : new ErrorCode[]{ErrorCode.RIN_MALFORMED, ErrorCode.RIN_CHECKSUM, ErrorCode.ID_INVALID, ErrorCode.NAME_INVALID}) {
            if (errorNum instanceof Integer && code.getErrCode() == (Integer) errorNum) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerPurchase(int amountInFens, String productId, String productName, String merchantReference) {
        // The monthly total is updated first, so it counts the purchase even if the event cannot
        // be built.
        updateMonthlyPurchaseAmount(amountInFens);
        try {
            JSONObject parameters = new JSONObject()
                    .put("amount", amountInFens)
                    .put("product_id", productId)
                    .put("product_name", productName)
                    .put("merchant_reference", merchantReference);
            // No listener is passed, so the reply to the EVENT request is not looked at here.
            send(AntiAddictionService.EVENT, AntiAddictionRequest.REQUEST_TYPE_EVENT, parameters.toString(), null);
        } catch (JSONException e) {
            logger.e(TAG, "registerPurchase() cannot build the event: " + e);
        }
    }

    private void send(String endPoint, int requestType, String parameters, AntiAddictionRequest.Listener listener) {
        // Each call builds and runs a new request stamped with the current mSessionId; parameters
        // may be null, as for REFRESH.
        AntiAddictionRequest request = AntiAddictionRequest.create(endPoint, requestType, listener);
        request.setSessionId(mSessionId);
        request.setParameters(parameters);
        request.execute();
    }
}
