package com.talrator.mysdk.api.billing;

/**
 * Hears the backend's confirmation that the goods were given, or why it failed.
 */
public interface GoodsConfirmResultCallback {
    void onSuccess(GoodsConfirmResult result);

    void onFailure(int errorCode, String errorMessage);
}
