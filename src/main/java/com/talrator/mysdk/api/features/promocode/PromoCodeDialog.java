package com.talrator.mysdk.api.features.promocode;

/**
 * Asks the player for a promo code and checks it.
 */
public interface PromoCodeDialog {
    void show(PromoCodeCallback callback);
}
