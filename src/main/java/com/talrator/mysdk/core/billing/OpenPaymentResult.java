/*
 * Immutable result of opening a payment: the biller name, the biller's order id and the SDK's own
 * order id, plus a callback that consume() runs. The Builder takes the three ids in its
 * constructor and can swap in a consumer with withConsumer. Without that call, the consumer is a
 * default that does nothing, so consume() still has something to call.
 */
package com.talrator.mysdk.core.billing;

public class OpenPaymentResult {

    private final String biller;
    private final String billerOrderid;
    private final String orderId;
    private final Consumer consumer;

    private OpenPaymentResult(Builder builder) {
        this.biller = builder.biller;
        this.orderId = builder.orderId;
        this.billerOrderid = builder.billerOrderId;
        this.consumer = builder.consumer;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getBiller() {
        return this.biller;
    }

    public String getBillerOrderid() {
        return this.billerOrderid;
    }

    /**
     * Delegates to the consumer given to the builder, or to the do-nothing default when
     * withConsumer was never called.
     */
    public void consume() {
        consumer.consume();
    }

    public static class Builder {
        private final String biller;
        private final String billerOrderId;
        private final String orderId;
        private Consumer consumer = new Consumer() {
            @Override
            public void consume() {
                // do nothing
            }
        };

        /**
         * Argument order is biller, orderId, billerOrderId. Both order ids are plain strings, so
         * passing them in swapped order still compiles.
         */
        public Builder(String biller, String orderId, String billerOrderId) {
            this.orderId = orderId;
            this.biller = biller;
            this.billerOrderId = billerOrderId;
        }

        public Builder withConsumer(Consumer consumer) {
            this.consumer = consumer;
            return this;
        }

        public OpenPaymentResult build() {
            return new OpenPaymentResult(this);
        }
    }

    public static interface Consumer {
        void consume();
    }
}
