package com.talrator.mysdk.api.advertising;

/**
 * Hears each ad that is loaded and ready to show.
 */
public interface AdReadyListener<T> {
    void onAdReady(T ad);
}
