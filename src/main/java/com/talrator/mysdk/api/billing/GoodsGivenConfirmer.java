package com.talrator.mysdk.api.billing;

/**
 * Tells the backend that the game gave the player the goods of a successful payment.
 */
public interface GoodsGivenConfirmer {
    void confirmGoodsGiven(PayInfo payInfo, GoodsConfirmResultCallback callback);
}
