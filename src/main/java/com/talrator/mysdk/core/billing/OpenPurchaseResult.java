/*
 * Describes one purchase a biller reports as still open: its biller name, receipt ID, state and
 * payment details, plus an optional message and channel transaction number. A Consumer attached
 * through the builder receives a success flag from the holder, and Biller.checkOpenPurchases
 * returns lists of these results.
 */
package com.talrator.mysdk.core.billing;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.billing.ResultCode;

import org.json.JSONObject;

public class OpenPurchaseResult {
    private final String biller;
    private final String receiptId;
    private final ResultCode state;
    private final String message;
    private final JSONObject paymentDetails;
    private final Consumer consumer;
    private final String channelTransNo;

    private OpenPurchaseResult(Builder builder) {
        this.biller = builder.biller;
        this.receiptId = builder.receiptId;
        this.state = builder.state;
        this.message = builder.message;
        this.paymentDetails = builder.paymentDetails;
        this.consumer = builder.consumer;
        this.channelTransNo = builder.channelTransNo;
    }

    public String getBiller() {
        return biller;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public ResultCode getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getPaymentDetails() {
        return paymentDetails;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public String getChannelTransNo() {
        return channelTransNo;
    }

    @NonNull
    @Override
    public String toString() {
        return "OpenPurchaseResult{" +
                "biller='" + biller + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", state=" + state +
                ", message='" + message + '\'' +
                ", paymentDetails=" + paymentDetails +
                ", consumer=" + consumer +
                ", channelTransNo='" + channelTransNo + '\'' +
                '}';
    }

    /**
     * Receives a success flag from whoever holds the result; the effect depends on the
     * implementation supplied through withConsumer.
     */
    public interface Consumer {

        void consume(boolean success);
    }

    public static class Builder {
        private final String biller;
        private final String receiptId;
        private final ResultCode state;
        private final JSONObject paymentDetails;
        /**
         * No-op default, so getConsumer is non-null unless withConsumer is given null.
         */
        private Consumer consumer = new Consumer() {
            @Override
            public void consume(boolean success) {

            }
        };
        /**
         * Both stay null unless their setter is called; toString then prints them as 'null'.
         */
        private String message;
        private String channelTransNo;

        /**
         * The four required values are taken as given, including the details JSON object, which is
         * stored by reference.
         */
        public Builder(String biller, String receiptId, ResultCode state, JSONObject details) {
            this.biller = biller;
            this.receiptId = receiptId;
            this.state = state;
            this.paymentDetails = details;
        }

        public Builder withConsumer(Consumer consumer) {
            this.consumer = consumer;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withChannelTransNo(String channelTransNo) {
            this.channelTransNo = channelTransNo;
            return this;
        }

        public OpenPurchaseResult build() {
            return new OpenPurchaseResult(this);
        }
    }
}
