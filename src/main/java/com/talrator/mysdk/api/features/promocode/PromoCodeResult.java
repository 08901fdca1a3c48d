/*
 * Immutable result of a promo-code check built through its nested Builder. The code and result
 * code are fixed by the builder's constructor, while rewards and verification are optional. Build
 * copies the reward list, so the result never shares it with the builder or the caller.
 */
package com.talrator.mysdk.api.features.promocode;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.security.Verification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of a promo-code check: the code, its result, and for a valid code its rewards and
 * the server's verification.
 */
public class PromoCodeResult {
    private final String code;
    private final ResultCode resultCode;
    private final List<Reward> rewards;
    private final Verification verification;

    private PromoCodeResult(Builder builder) {
        this.code = builder.code;
        this.resultCode = builder.resultCode;
        // Copying and then wrapping means later changes to the list passed to withRewards do not
        // show here, and any attempt to change getRewards() throws UnsupportedOperationException.
        // The list given must not be null, since the copy reads it.
        this.rewards = Collections.unmodifiableList(new ArrayList<>(builder.rewards));
        this.verification = builder.verification;
    }

    public String getCode() {
        return code;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public Verification getVerification() {
        return verification;
    }

    @NonNull
    @Override
    public String toString() {
        // The verification is left out of the text.
        return "PromoCodeResult{code=" + code + ", resultCode=" + resultCode + ", rewards=" + rewards + "}";
    }

    public static class Builder {
        private final String code;
        private final ResultCode resultCode;
        /**
         * Starts empty, so new Builder(code, INVALID).build() has an empty reward list rather than
         * null.
         */
        private List<Reward> rewards = new ArrayList<>();
        private Verification verification;

        public Builder(String code, ResultCode resultCode) {
            this.code = code;
            this.resultCode = resultCode;
        }

        public Builder withRewards(List<Reward> rewards) {
            this.rewards = rewards;
            return this;
        }

        public Builder withVerification(Verification verification) {
            this.verification = verification;
            return this;
        }

        public PromoCodeResult build() {
            return new PromoCodeResult(this);
        }
    }
}
