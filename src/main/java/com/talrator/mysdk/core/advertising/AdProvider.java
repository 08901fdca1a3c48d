package com.talrator.mysdk.core.advertising;

import com.talrator.mysdk.api.advertising.AdReadyListener;

/**
 * A source of loaded ads of one type; it hands each to its ready listener.
 */
public interface AdProvider<T> {
    void setAdReadyListener(AdReadyListener<T> adReadyListener);
}
