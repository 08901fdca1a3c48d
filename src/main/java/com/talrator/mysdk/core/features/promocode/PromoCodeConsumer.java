/*
 * Sends one confirmation request that marks a promo code as activated, retrying on non-200 replies
 * until its retry budget runs out. init must be called before execute so the URL and callback are
 * set.
 */
package com.talrator.mysdk.core.features.promocode;

import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoCodeConsumer {
    private static final Logger log = Logger.getLogger(PromoCodeConsumer.class);
    private final String mAppId;
    private final String mCpId;
    private final String mChannelId;
    private final String mPromoCode;
    /**
     * Counts remaining attempts. Each execute call spends one before sending a request.
     */
    private int mRetryCount = 1;
    private PromoCodeConsumer.RequestCallback mCallback;
    private URL mUrl;

    public PromoCodeConsumer(String appId, String cpId, String channelId, String promoCode) {
        this.mAppId = appId;
        this.mCpId = cpId;
        this.mChannelId = channelId;
        this.mPromoCode = promoCode;
    }

    public void init(URL url, PromoCodeConsumer.RequestCallback callback) {
        this.mUrl = url;
        this.mCallback = callback;
    }

    public void setRetryCount(int count) {
        this.mRetryCount = count;
    }

    public int getRetryCount() {
        return this.mRetryCount;
    }

    /**
     * Example with a count of 2: execute lowers it to 1 and sends. On a non-200 reply it lowers it
     * to 0 and sends again. A third non-200 reply finds 0 and reports FAILURE with "All retries
     * done".
     */
    public void execute() {
        if (this.mRetryCount <= 0) {
            if (this.mCallback != null) {
                this.mCallback.onResult(PromoCodeConsumer.RequestCallback.FAILURE, "All retries done");
            }

        } else {
            // Math.max keeps the count from going below zero.
            this.mRetryCount = Math.max(this.mRetryCount - 1, 0);
            this.doRequest();
        }
    }

    private void doRequest() {
        try {
            JSONObject json = this.buildRequestJson();
            (new HttpCaller.Builder(this.mUrl)).withJSON(json.toString()).withRequestMethod(HttpCaller.RequestMethod.POST).withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                @Override
                public void onHttpResponse(HttpResponse response) {
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        PromoCodeConsumer.log.i("MySDK_Common", "Promo code confirm response: " + response.getResponseBody());
                        if (PromoCodeConsumer.this.mCallback != null) {
                            PromoCodeConsumer.this.mCallback.onResult(PromoCodeConsumer.RequestCallback.SUCCESS, response.getResponseBody());
                        }
                    } else {
                        PromoCodeConsumer.log.e("MySDK_Common", "Promo code confirm error: " + response.getResponseBody());
                        // A non-200 reply starts the next attempt by calling execute again, which
                        // reports FAILURE once the count reaches zero.
                        PromoCodeConsumer.this.execute();
                    }

                }
            }).build().makeRequest();
        } catch (Exception e) {
            log.e("MySDK_Common", "doRequest() exception: " + e.getMessage());
            if (this.mCallback != null) {
                this.mCallback.onResult(PromoCodeConsumer.RequestCallback.FAILURE, e.getMessage());
            }
        }

    }

    /**
     * The ids and code are wrapped in a "code" object with activation_confirm set to true.
     */
    private JSONObject buildRequestJson() throws JSONException {
        JSONObject json = new JSONObject();

        JSONObject data = new JSONObject();
        data.put("app_id", this.mAppId);
        data.put("cp_id", this.mCpId);
        data.put("channel_id", this.mChannelId);
        data.put("promo_code", this.mPromoCode);
        data.put("activation_confirm", true);
        json.put("code", data);

        log.i("MySDK_Common", "Sending promocode confirm json: " + json);
        return json;
    }

    /**
     * Status values passed to onResult. On SUCCESS, msg is the response body; on FAILURE, it is an
     * error description.
     */
    public interface RequestCallback {
        int SUCCESS = 0;
        int FAILURE = 1;

        void onResult(int status, String msg);
    }
}
