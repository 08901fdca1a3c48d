/*
 * Wraps one Paho Android MQTT client, publishing text messages and sharing subscriptions among
 * callers. Each subscribe call gets its own SubscriptionToken, which is filed under its topic
 * filter and mapped to its listener. Messages arriving on a filter are delivered through these two
 * maps. Unsubscribing a token drops the broker subscription only when it was the filter's last
 * token, and disconnects once no filters remain. Publishing starts a connection if the client is
 * not connected.
 */
package com.talrator.mysdk.core.net.mqtt;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class TalraTorMQTTService implements MQTTService {

    private final MqttAndroidClient client;
    /**
     * Keyed by the exact filter string given to subscribe; unsubscribe removes a key once its
     * token list becomes empty.
     */
    private Map<String, List<SubscriptionToken>> subscriptions = new HashMap<>();
    /**
     * Only tokens present here get messages, so removing a token stops its delivery even while its
     * filter stays subscribed.
     */
    private Map<SubscriptionToken, MessageReceivedListener> msgListeners = new HashMap<>();

    public TalraTorMQTTService(Context context, String serverUrl, String clientId) {
        client = new MqttAndroidClient(context, serverUrl, clientId);
    }

    @Override
    public void publish(String topic, String message) throws MqttException {
        if (!client.isConnected()) {
            connect();
        }
        // The payload is the string's bytes in the platform default charset, and receivers decode
        // them the same way.
        client.publish(topic, new MqttMessage(message.getBytes()));
    }

    @Override
    public SubscriptionToken subscribe(final String topic, final MessageReceivedListener listener) {
        if (!subscriptions.containsKey(topic)) {
            subscriptions.put(topic, new ArrayList<SubscriptionToken>());
        }

        try {
            final SubscriptionToken token = new SubscriptionToken(this, topic);

            // Subscribes at QoS 0. Each arriving message goes to every token registered for the
            // subscribed filter, which may be a wildcard, not just this one. A copy is iterated, so
            // a listener may unsubscribe inside its callback; tokens unsubscribed meanwhile, or
            // after the filter's last one, get nothing.
            client.subscribe(topic, 0, new IMqttMessageListener() {
                @Override
                public void messageArrived(String messageTopic, MqttMessage message) throws Exception {
                    List<SubscriptionToken> tokens = subscriptions.get(topic);
                    for (SubscriptionToken token : tokens == null ? new ArrayList<SubscriptionToken>() : new ArrayList<>(tokens)) {
                        if (msgListeners.containsKey(token)) {
                            msgListeners.get(token).onMessageReceived(token, new String(message.getPayload()));
                        }
                    }
                }
            });

            // The token is filed only after client.subscribe returns without throwing.
            subscriptions.get(topic).add(token);
            msgListeners.put(token, listener);
            return token;
        } catch (MqttException e) {
            // The token returned on failure is in neither map, so its listener never receives
            // anything.
            return new SubscriptionToken(this, topic);
        }
    }

    @Override
    public void unsubscribe(SubscriptionToken token) {
        // With two tokens on one filter, the first unsubscribe only shortens the list; the second
        // empties it, removes the key and unsubscribes at the broker.
        if (subscriptions.containsKey(token.getTopic())) {
            subscriptions.get(token.getTopic()).remove(token);
            if (subscriptions.get(token.getTopic()).isEmpty()) {
                subscriptions.remove(token.getTopic());
                try {
                    client.unsubscribe(token.getTopic());
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
        msgListeners.remove(token);

        // This runs whether or not the token was known, so unsubscribing any token disconnects
        // once no filters are left.
        if (subscriptions.isEmpty()) {
            disconnect();
        }
    }

    /**
     * Installs a callback whose handlers do nothing, then starts an asynchronous connect with
     * default options and an action listener that ignores the result.
     */
    private MqttAndroidClient connect() throws MqttException {
        // Setup callback
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });

        // Connect to MQTT server
        client.connect(null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {

            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

            }
        });
        return client;
    }

    private void disconnect() {
        try {
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * The client is closed only when it reports being connected.
     */
    private void close(MqttAndroidClient client) {
        if (client.isConnected()) {
            client.close();
        }
    }
}
