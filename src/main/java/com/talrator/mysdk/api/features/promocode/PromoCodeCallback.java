package com.talrator.mysdk.api.features.promocode;

/**
 * Hears the outcome of a promo-code check.
 */
public interface PromoCodeCallback {
    void onResultReceived(PromoCodeResult result);
}
