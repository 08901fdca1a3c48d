/*
 * Immutable payment outcome assembled by its nested Builder. The builder's constructor fixes the
 * result code and pay info, optional with-methods add the signed verification and the goods
 * confirmer, and build copies all four into final fields. Values left unset stay null.
 */
package com.talrator.mysdk.api.billing;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.security.Verification;

/**
 * What the game hears of a payment: how it ended, its pay info, the backend's signed result and,
 * for a success, the confirmer through which the game reports the goods given.
 */
public class BillingResult {
    private final ResultCode resultCode;
    private final PayInfo payInfo;
    private final Verification verification;
    private final GoodsGivenConfirmer goodsGivenConfirmer;

    /**
     * Private, so results come only from Builder.build; each build call makes a new object holding
     * the builder's values at that moment.
     */
    private BillingResult(Builder builder) {
        this.resultCode = builder.resultCode;
        this.payInfo = builder.payInfo;
        this.verification = builder.verification;
        this.goodsGivenConfirmer = builder.goodsGivenConfirmer;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public Verification getVerification() {
        return verification;
    }

    public GoodsGivenConfirmer getGoodsGivenConfirmer() {
        return goodsGivenConfirmer;
    }

    @NonNull
    @Override
    public String toString() {
        // The goods confirmer is left out of the text.
        return "BillingResult{resultCode=" + resultCode + ", payInfo=" + payInfo + ", verification=" + verification + "}";
    }

    public static class Builder {
        private final ResultCode resultCode;
        private final PayInfo payInfo;
        private Verification verification;
        private GoodsGivenConfirmer goodsGivenConfirmer;

        public Builder(ResultCode resultCode, PayInfo payInfo) {
            this.resultCode = resultCode;
            this.payInfo = payInfo;
        }

        /**
         * Returns the same builder so calls chain, e.g. new Builder(SUCCESS,
         * info).withVerification(v).build().
         */
        public Builder withVerification(Verification verification) {
            this.verification = verification;
            return this;
        }

        /**
         * If this is never called, getGoodsGivenConfirmer returns null.
         */
        public Builder withGoodsGivenConfirmer(GoodsGivenConfirmer goodsGivenConfirmer) {
            this.goodsGivenConfirmer = goodsGivenConfirmer;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(this);
        }
    }
}
