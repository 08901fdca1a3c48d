package com.talrator.mysdk.core.util;

/**
 * The answer of an asynchronous call: a response or a failure.
 */
public interface Callback<R, E> {
    void onResponse(R response);

    void onFailure(E error);
}
