/*
 * Immutable payment record made through its nested Builder. The product is fixed when the builder
 * is created, and the other five values are optional. The Builder's copy constructor lets a flow
 * take an existing pay info, change some values such as the order id, and build a new one while
 * the original stays as it was.
 */
package com.talrator.mysdk.api.billing;

import androidx.annotation.NonNull;

/**
 * A payment: the product, the order id the backend gives it, the game's own id and extra data for
 * it, the player and when it was made.
 */
public class PayInfo {
    private final IAPInfo iapInfo;
    private final String orderID;
    private final String customID;
    private final String extraInfo;
    private final String playerID;
    /**
     * Stays 0 if the builder never calls withCreateTime.
     */
    private final long createTime;

    /**
     * Protected rather than private, so a subclass can also be built from a Builder.
     */
    protected PayInfo(Builder builder) {
        this.iapInfo = builder.iapInfo;
        this.orderID = builder.orderID;
        this.customID = builder.customID;
        this.extraInfo = builder.extraInfo;
        this.playerID = builder.playerID;
        this.createTime = builder.createTime;
    }

    public IAPInfo getIAPInfo() {
        return iapInfo;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getCustomID() {
        return customID;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getPlayerID() {
        return playerID;
    }

    public long getCreateTime() {
        return createTime;
    }

    @NonNull
    @Override
    public String toString() {
        // String values are single-quoted, so a null one shows as 'null'.
        return "PayInfo{iapInfo=" + iapInfo + ", orderID='" + orderID + "', customID='" + customID
                + "', extraInfo='" + extraInfo + "', playerID='" + playerID + "', createTime=" + createTime + "}";
    }

    public static class Builder {
        private final IAPInfo iapInfo;
        private String orderID;
        private String customID;
        private String extraInfo;
        private String playerID;
        private long createTime;

        public Builder(IAPInfo iapInfo) {
            this.iapInfo = iapInfo;
        }

        /**
         * A copy of the pay info's values.
         */
        public Builder(PayInfo payInfo) {
            // Copies all six fields, e.g. new Builder(info).withOrderID(id).build() gives a second
            // pay info that differs from info only in its order id.
            this.iapInfo = payInfo.iapInfo;
            this.orderID = payInfo.orderID;
            this.customID = payInfo.customID;
            this.extraInfo = payInfo.extraInfo;
            this.playerID = payInfo.playerID;
            this.createTime = payInfo.createTime;
        }

        /**
         * Each with-method overwrites any earlier or copied value and returns the same builder for
         * chaining.
         */
        public Builder withOrderID(String orderID) {
            this.orderID = orderID;
            return this;
        }

        public Builder withCustomID(String customID) {
            this.customID = customID;
            return this;
        }

        public Builder withExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder withPlayerID(String playerID) {
            this.playerID = playerID;
            return this;
        }

        public Builder withCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public PayInfo build() {
            return new PayInfo(this);
        }
    }
}
