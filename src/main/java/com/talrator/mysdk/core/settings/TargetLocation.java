package com.talrator.mysdk.core.settings;

/**
 * The game's server the SDK talks to, chosen by the target_location setting.
 */
public enum TargetLocation {
    PRODUCTION("production", "https://api.mysdk.example/"),
    TEST("test", "https://api-test.mysdk.example/");

    private final String name;
    private final String baseUrl;

    TargetLocation(String name, String baseUrl) {
        this.name = name;
        this.baseUrl = baseUrl;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The target with this name; production for any other name.
     */
    public static TargetLocation forName(String name) {
        for (TargetLocation location : values()) {
            if (location.name.equals(name)) {
                return location;
            }
        }
        return PRODUCTION;
    }
}
