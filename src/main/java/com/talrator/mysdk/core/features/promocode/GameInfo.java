/*
 * Immutable holder for the app, cp and channel ids that are sent with every promo code check and
 * confirmation request.
 */
package com.talrator.mysdk.core.features.promocode;

public final class GameInfo {
    private final String appId;
    private final String cpId;
    private final String channelId;

    public GameInfo(String appId, String cpId, String channelId) {
        this.appId = appId;
        this.cpId = cpId;
        this.channelId = channelId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getCpId() {
        return this.cpId;
    }

    public String getChannelId() {
        return this.channelId;
    }
}
