/*
 * Immutable confirmation built through its nested Builder. The builder's no-argument constructor
 * leaves receipt id, game id and verification null until the matching with-method sets them, and
 * build copies them into final fields.
 */
package com.talrator.mysdk.api.billing;

import com.talrator.mysdk.api.security.Verification;

/**
 * The backend's confirmation that the goods of a payment were given: the receipt, the game's own
 * id of the payment and the signed confirmation.
 */
public class GoodsConfirmResult {
    private final String receiptId;
    private final String cpCustomId;
    private final Verification verification;

    /**
     * Reached only through Builder.build, which can be called again after more with-methods to get
     * a second, independent result.
     */
    private GoodsConfirmResult(Builder builder) {
        this.receiptId = builder.receiptId;
        this.cpCustomId = builder.cpCustomId;
        this.verification = builder.verification;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getCpCustomId() {
        return cpCustomId;
    }

    public Verification getVerification() {
        return verification;
    }

    public static class Builder {
        private String receiptId;
        private String cpCustomId;
        private Verification verification;

        /**
         * Each with-method overwrites the earlier value and returns the same builder for chaining.
         */
        public Builder withReceiptId(String receiptId) {
            this.receiptId = receiptId;
            return this;
        }

        public Builder withCpCustomId(String cpCustomId) {
            this.cpCustomId = cpCustomId;
            return this;
        }

        public Builder withVerification(Verification verification) {
            this.verification = verification;
            return this;
        }

        public GoodsConfirmResult build() {
            return new GoodsConfirmResult(this);
        }
    }
}
