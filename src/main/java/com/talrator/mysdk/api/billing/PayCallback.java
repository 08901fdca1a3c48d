package com.talrator.mysdk.api.billing;

/**
 * The game's receiver of payment results.
 */
public interface PayCallback {
    void onBillingResult(BillingResult billingResult);
}
