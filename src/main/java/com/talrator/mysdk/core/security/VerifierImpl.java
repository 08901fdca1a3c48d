package com.talrator.mysdk.core.security;

import android.util.Base64;

import com.talrator.mysdk.api.security.Verification;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs data as the in-process backend (TestMQTTService) does: the payload is the Base64 of the
 * JSON text, the signature its HMAC-SHA256 under the key that the kid names.
 */
public class VerifierImpl implements Verifier {

    static final String KID = "mysdk-local-1";
    private static final Map<String, byte[]> KEYS = Collections.singletonMap(
            KID, "MySDK in-process backend signing key".getBytes(StandardCharsets.UTF_8));

    @Override
    public void verify(JSONObject data, VerificationCallback callback) {
        try {
            String payload = Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEYS.get(KID), "HmacSHA256"));
            String signature = Base64.encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            callback.onVerified(new Verification(KID, payload, signature));
        } catch (Exception e) {
            callback.onVerificationFailed("Cannot sign the data: " + e);
        }
    }
}
