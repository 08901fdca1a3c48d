/*
 * Extends PayInfo with a request ID and a player ID. Its builder copies an existing PayInfo and
 * then sets these two values plus the creation time, and PreparedPayInfo builds on it in turn.
 */
package com.talrator.mysdk.core.billing;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.billing.PayInfo;

public class InitialPayInfo extends PayInfo {
    private final String requestID;
    private final String talraTorPlayerID;

    /**
     * Protected, so only builders and subclasses create instances; the PayInfo part comes from the
     * superclass builder state.
     */
    protected InitialPayInfo(Builder builder) {
        super(builder);
        this.requestID = builder.requestID;
        this.talraTorPlayerID = builder.talraTorPlayerID;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getTalraTorPlayerID() {
        return talraTorPlayerID;
    }

    @Override
    public String toString() {
        // Prints this class's two fields first, then the PayInfo text from super.toString.
        return "InitialPayInfo{" +
                "requestID='" + requestID + '\'' +
                ", talraTorPlayerID='" + talraTorPlayerID + '\'' +
                "} " + super.toString();
    }

    public static class Builder extends PayInfo.Builder {
        private final String requestID;
        private final String talraTorPlayerID;

        /**
         * Copy constructor. It carries over requestID, talraTorPlayerID and createTime, and
         * createTime is applied explicitly after the PayInfo copy.
         */
        public Builder(InitialPayInfo payInfo) {
            super(payInfo);
            this.requestID = payInfo.requestID;
            this.talraTorPlayerID = payInfo.talraTorPlayerID;
            withCreateTime(payInfo.getCreateTime());
        }

        /**
         * Builds from a plain PayInfo; createTime is set after super copies the source, so the
         * argument wins over any time copied from it.
         */
        public Builder(@NonNull PayInfo payInfo, String requestID, long createTime, String talraTorPlayerID) {
            super(payInfo);
            this.requestID = requestID;
            this.talraTorPlayerID = talraTorPlayerID;
            withCreateTime(createTime);
        }

        @Override
        public InitialPayInfo build() {
            return new InitialPayInfo(this);
        }


    }
}
