package com.talrator.mysdk.api.features.promocode;

/**
 * Checks promo codes and marks them used once the game has given their rewards.
 */
public interface PromoCodeHandler {
    void checkPromoCode(String promoCode, PromoCodeCallback callback);

    void setPromoCodeUsed(String promoCode);
}
