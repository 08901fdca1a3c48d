package com.talrator.mysdk.core.net.mqtt;

import android.content.Context;

/**
 * Hands out the SDK's MQTT service: TestMQTTService, the SDK's own in-process stand-in of the
 * game's backend, made for the application on first use.
 */
public enum MqttServiceManager {
    INSTANCE;

    private MQTTService service;

    public synchronized void init(Context context) {
        if (service == null) {
            service = new TestMQTTService(context.getApplicationContext());
        }
    }

    public synchronized MQTTService get() {
        return service;
    }
}
