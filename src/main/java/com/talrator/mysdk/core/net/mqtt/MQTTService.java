package com.talrator.mysdk.core.net.mqtt;

import android.content.Context;

import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.List;

/**
 * The game backend's message channel: topics to subscribe and publish to, answers matched by
 * request id, and push messages by message id.
 */
public interface MQTTService {

    void init(Context ctx, List<String> topics);

    void shutdown();

    String getClientId();

    void subscribe(String topic, Callback<String, ErrorResponse> callback);

    void unsubscribe(String topic);

    void publish(String topic, String jsonStr, String requestId, MessageReceivedListener messageReceivedListener,
                 Callback<Void, ErrorResponse> callback);

    void addPushMessageListener(String clientId, String messageId, MessageReceivedListener listener);

    void removePushMessageListener(String clientId, String messageId);
}
