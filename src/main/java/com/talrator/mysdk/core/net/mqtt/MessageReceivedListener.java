package com.talrator.mysdk.core.net.mqtt;

/**
 * Hears the backend's answer to a published message, or why none came.
 */
public interface MessageReceivedListener {
    void onMessageReceived(String message);

    void onFailure(String message);
}
