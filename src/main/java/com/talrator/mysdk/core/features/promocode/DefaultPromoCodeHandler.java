/*
 * Checks promo codes with a remote service and records which codes the app has used. A check first
 * looks in PromoCodeStorage, where a code already recorded is rejected as ALREADY_USED. Otherwise
 * the code is POSTed with the GameInfo ids, and the JSON reply is turned into a PromoCodeResult
 * with optional rewards and required verification data. Marking a code used writes it to storage
 * at once, then confirms it with a second endpoint through PromoCodeConsumer. Storage is updated
 * to consumed only when that confirmation succeeds.
 */
package com.talrator.mysdk.core.features.promocode;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrator.mysdk.api.features.promocode.PromoCodeCallback;
import com.talrator.mysdk.api.features.promocode.PromoCodeHandler;
import com.talrator.mysdk.api.features.promocode.PromoCodeResult;
import com.talrator.mysdk.api.features.promocode.ResultCode;
import com.talrator.mysdk.api.features.promocode.Reward;
import com.talrator.mysdk.api.security.Verification;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.net.TalraTorService;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.settings.TargetLocation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultPromoCodeHandler implements PromoCodeHandler {
    private static final Logger log = Logger.getLogger(DefaultPromoCodeHandler.class);
    /**
     * Shared with PromoCodeHandlerManager, which opens the same preferences file to find codes
     * that are still unconfirmed.
     */
    private final PromoCodeStorage mStorage;
    private final GameInfo gameInfo;
    private final URL serverUrl;
    private final URL consumeUrl;

    /**
     * The check URL is fixed. The confirmation URL depends on the target location saved in the SDK
     * settings, falling back to the config default turned into a string. A malformed URL makes the
     * constructor throw, since MalformedURLException is an IOException.
     */
    public DefaultPromoCodeHandler(Context context, GameInfo gameInfo) throws IOException {
        this.mStorage = new PromoCodeStorage(context);
        this.serverUrl = new URL("https://promo-proxy.example/api/v1/promocode/activate");
        SharedPreferences prefs = Settings.INSTANCE.getPrefs();
        String targetLocationStr = prefs.getString(Config.TARGET_LOCATION.key(), Config.TARGET_LOCATION.defValue() + "");
        this.consumeUrl = new URL(TalraTorService.getUrl(TargetLocation.forName(targetLocationStr), TalraTorService.ApiUrl.PROMOCODE));
        this.gameInfo = gameInfo;
    }

    @Override
    public void checkPromoCode(final String promoCode, final PromoCodeCallback callback) {
        log.i("MySDK_Common", "Checking promo code: " + promoCode);

        // A null or empty code never reaches storage or the network and is answered at once with
        // EMPTY_CODE.
        if (promoCode != null && !promoCode.equals("") && promoCode.length() != 0) {
            try {
                // Any stored entry counts here, whether or not its confirmation has succeeded, so
                // a code marked used is rejected before any request is sent.
                if (mStorage.isCodeUsedLocally(promoCode)) {
                    callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.ALREADY_USED).build());
                    return;
                }
            } catch (Exception ex) {
                callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.LOCAL_CHECK_FAIL).build());
                return;
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("app_id", gameInfo.getAppId());
                obj.put("cp_id", gameInfo.getCpId());
                obj.put("channel_id", gameInfo.getChannelId());
                obj.put("promo_code", promoCode);
                log.i("MySDK_Common", "Sending promocode json: " + obj.toString());

                new HttpCaller.Builder(this.serverUrl).withRequestMethod(HttpCaller.RequestMethod.POST).withJSON(obj.toString()).withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                    @Override
                    public void onHttpResponse(HttpResponse response) {
                        // Only HTTP 200 is parsed. Any other status gives CHECK_FAIL.
                        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                            try {
                                JSONObject json = new JSONObject(response.getResponseBody());
                                log.i("MySDK_Common", "Received promocode json: " + json.toString());

                                if (json.has("result_code")) {
                                    int resultCode = json.getInt("result_code");
                                    // Only result_code 0, the OK value, counts as success. Every
                                    // other number is logged with the server's optional message
                                    // and reported as CHECK_FAIL.
                                    if (resultCode == DefaultPromoCodeHandler.ServerResultCode.OK.getCode()) {
                                        // A successful response must carry a message
                                        json.getString("message");
                                        PromoCodeResult.Builder resultBuilder = new PromoCodeResult.Builder(promoCode, ResultCode.VALID);
                                        // On success, payload and verification_data are required.
                                        // A missing key throws a JSONException, which the catch
                                        // below turns into CHECK_FAIL, so a VALID result always
                                        // carries verification.
                                        JSONObject payload = json.getJSONObject("payload");
                                        // Rewards are optional. With no "rewards" key the result
                                        // is built without calling withRewards.
                                        if (payload.has("rewards")) {
                                            JSONArray rewardsJson = payload.getJSONArray("rewards");
                                            ArrayList<Reward> rewards = new ArrayList<>();
                                            int i = 0;

                                            for (int size = rewardsJson.length(); i < size; ++i) {
                                                JSONObject rewardJson = rewardsJson.getJSONObject(i);
                                                // Each reward needs a string "type" and an integer
                                                // "amount". A single malformed entry fails the whole
                                                // check.
                                                Reward reward = new Reward(rewardJson.getString("type"), rewardJson.getInt("amount"));
                                                rewards.add(reward);
                                            }

                                            resultBuilder.withRewards(rewards);
                                        }

                                        JSONObject secureData = json.getJSONObject("verification_data");
                                        resultBuilder.withVerification(new Verification(secureData.getString("kid"), secureData.getString("payload"), secureData.getString("signature")));
                                        callback.onResultReceived(resultBuilder.build());
                                    } else {
                                        log.e("MySDK_Common", "Promocode check error: " + resultCode + " " + json.optString("message"));
                                        callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build());
                                    }
                                } else {
                                    log.e("MySDK_Common", "Promocode check error, received json: " + json);
                                    callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build());
                                }
                            } catch (Exception e) {
                                log.e("MySDK_Common", "Promocode check error, exception: " + e);
                                PromoCodeResult promocodeResult = new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build();
                                callback.onResultReceived(promocodeResult);
                            }
                        } else {
                            log.e("MySDK_Common", "Promocode check error, http status code: " + response.getStatusCode());
                            PromoCodeResult  promocodeResult = new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build();
                            callback.onResultReceived(promocodeResult);
                        }
                    }
                }).build().makeRequest();
            } catch (JSONException e) {
                log.e("MySDK_Common", "Failed to check promocode: " + e.toString());
                callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build());
            }
        } else {
            callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.EMPTY_CODE).build());
        }
    }

    @Override
    public void setPromoCodeUsed(final String promoCode) {
        if (mStorage.isCodeConsumed(promoCode)) {
            log.w("MySDK_Common", "setPromoCodeUsed() promo code: " + promoCode + " already consumed");
        } else {
            mStorage.setCodeUsedLocally(promoCode);
            PromoCodeConsumer consumer = new PromoCodeConsumer(gameInfo.getAppId(), gameInfo.getCpId(), gameInfo.getChannelId(), promoCode);
            // With a count of 1 the consumer makes a single request. A non-200 reply ends in
            // FAILURE instead of a second attempt.
            consumer.setRetryCount(1);
            consumer.init(consumeUrl, new PromoCodeConsumer.RequestCallback() {
                @Override
                public void onResult(int status, String msg) {
                    if (status == PromoCodeConsumer.RequestCallback.SUCCESS) {
                        // Only a successful confirmation overwrites the entry with the consumed
                        // flag. On failure the entry keeps its empty value and counts as not
                        // consumed.
                        mStorage.setCodeConsumed(promoCode);
                    } else {
                        log.e("MySDK_Common", "setPromoCodeUsed() failed to consume promo code: " + promoCode);
                    }
                }
            });
            consumer.execute();
        }
    }

    /**
     * Maps short status names to ResultCode values. Any name not listed maps to UNKNOWN.
     */
    private ResultCode forName(String name) {
        switch (name) {
            case "valid":
                return ResultCode.VALID;
            case "over":
                return ResultCode.PROMO_OVER;
            case "empty":
                return ResultCode.EMPTY_CODE;
            case "invalid":
                return ResultCode.INVALID;
            case "used":
                return ResultCode.ALREADY_USED;
            case "maxreached":
                return ResultCode.MAX_USES_REACHED;
            case "cancel":
                return ResultCode.CANCELLED;
            case "fail":
                return ResultCode.CHECK_FAIL;
            case "localfail":
                return ResultCode.LOCAL_CHECK_FAIL;
            default:
                return ResultCode.UNKNOWN;
        }
    }

    /**
     * Numeric result codes from the check service. The success test in checkPromoCode compares
     * only against OK, which is 0.
     */
    private static enum ServerResultCode {
        OK(0),
        FAIL(1),
        WEBSERVICES_ERROR(2),
        SIGN_ERROR(3),
        PREREQUISITIES(10);

        private final int code;

        private ServerResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
