/*
 * Verifies an ID number and a name by sending a JSON POST to a fixed endpoint. The JSON holds the
 * stored installation, app and channel IDs plus the two inputs. The reply is mapped onto
 * RidVerificationCallback: a boolean "valid" field gives onSuccess with that value. A missing,
 * null or unparsable reply gives onFailure with a code from Error, and so does a malformed URL.
 */
package com.talrator.mysdk.core.login;

import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRidVerifier implements RidVerifier {

    /**
     * The int code of each constant is what onFailure receives, so callers can tell a bad reply
     * apart from a bad endpoint.
     */
    public enum Error {
        INVALID_RESPONSE_JSON(1, "Response JSON was invalid"),
        INVALID_URL(2, "Verification URL was invalid");

        private final int code;
        private final String msg;

        Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    @Override
    public void verify(String rin, String name, final RidVerificationCallback callback) {

        String json = buildVerificationJson(rin, name);

        try {
            new HttpCaller
                    .Builder(new URL("https://verification.sdk-host.example/v1/verify"))
                    .withRequestMethod(HttpCaller.RequestMethod.POST)
                    .withJSON(json)
                    .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                        @Override
                        public void onHttpResponse(HttpResponse httpResponse) {
                            try {
                                JSONObject json = new JSONObject(httpResponse.getResponseBody());

                                // isNull is true both for an absent key and for a JSON null;
                                // either case reports the raw body and the HTTP message.
                                if (!json.isNull("valid")) {
                                    if (json.getBoolean("valid")) {
                                        callback.onSuccess(true);
                                    } else {
                                        callback.onSuccess(false);
                                    }
                                } else {
                                    callback.onFailure(Error.INVALID_RESPONSE_JSON.getCode(), "Invalid verification response JSON received: " + httpResponse.getResponseBody() + " Error message: " + httpResponse.getMessage());
                                }
                            } catch (JSONException e) {
                                // Reached when the body is not a JSON object or when "valid" is
                                // neither a boolean nor the strings "true"/"false".
                                callback.onFailure(Error.INVALID_RESPONSE_JSON.getCode(), Error.INVALID_RESPONSE_JSON.getMsg());
                            }
                        }
                    }).build().makeRequest();
        } catch (MalformedURLException e) {
            callback.onFailure(Error.INVALID_URL.getCode(), Error.INVALID_URL.getMsg());
        }
    }

    /**
     * Setting values are appended between literal quotes, while rin and name go through
     * JSONObject.quote, which adds the quotes and escapes. Example: rin 123 becomes "rin": "123".
     */
    private String buildVerificationJson(String rin, String name) {
        StringBuilder builder = new StringBuilder();

        builder.append("{\"installation_long\": \"").append(Settings.INSTANCE.getPrefs().getString(Config.INSTALLATION_ID.key(),Config.INSTALLATION_ID.defValue() + "")).
                append("\", \"game\":\"").append(Settings.INSTANCE.getPrefs().getString(Config.APP_ID.key(), Config.APP_ID.defValue() + "")).
                append("\", \"channel\": \"").append(Settings.INSTANCE.getPrefs().getString(Config.CHANNEL_ID.key(), Config.CHANNEL_ID.defValue() + "")).
                append("\", \"rin\": ").append(JSONObject.quote(rin)).
                append(", \"name\": ").append(JSONObject.quote(name)).
                append("}");

        return builder.toString();
    }


}
