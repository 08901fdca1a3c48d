/*
 * Lists each SDK setting with its preference key, default value and Type. Readers pass key() and
 * defValue() to SharedPreferences, casting the default to the boxed class of its type, as
 * SessionInitManager does. forKey maps a key back to its setting. Each default's Java class
 * matches its Type: Boolean, Integer, Long or String.
 */
package com.talrator.mysdk.core.settings;

import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;

/**
 * Every setting the SDK keeps in its preferences: its key (as in mysdk_conf.ini and the server's
 * settings answer), its default and its type.
 */
public enum Config {
    // Core
    APP_ID("app_id", "", Type.STRING),
    CHANNEL_ID("channel_id", "", Type.STRING),
    CP_ID("cp_id", "", Type.STRING),
    IS_ACTIVATED("is_activated", false, Type.BOOLEAN),
    INSTALLATION_ID("installation_id", "", Type.STRING),
    INSTALLATION_TIME("installation_time", 0L, Type.LONG),
    LOCAL_PLAYER_ID("local_player_id", "", Type.STRING),
    GAME_VERSION_CODE("game_version_code", 0, Type.INT),
    GAME_VERSION_NAME("game_version_name", "", Type.STRING),
    MYSDK_VERSION("mysdk_version", "", Type.STRING),
    APKHANDLER_VERSION("apkhandler_version", "", Type.STRING),
    /**
     * Stored as the name text of PRODUCTION, which TargetLocation.forName turns back into that
     * value.
     */
    TARGET_LOCATION("target_location", TargetLocation.PRODUCTION.getName(), Type.STRING),
    INIT_SERVICE_URL("init_service_url", "", Type.STRING),
    /**
     * The default is a class name held as a String, not a Class.
     */
    MAIN_ACTIVITY("main_activity", NoMainActivitySetActivity.class.getName(), Type.STRING),
    /**
     * Written as 2000L so the boxed default is a Long that getLong can take.
     */
    SPLASH_DISPLAY_TIME_MS("splash_display_time_ms", 2000L, Type.LONG),
    SHOW_LOGS("show_logs", false, Type.BOOLEAN),
    ENABLE_ANALYTICS_SYSTEM("enable_analytics_system", false, Type.BOOLEAN),

    // Ads
    ADS_SPLASH_ALLOWED("ads_splash_allowed", true, Type.BOOLEAN),
    ADS_INTERSTITIALS_ALLOWED("ads_interstitials_allowed", true, Type.BOOLEAN),
    ADS_REWARDED_VIDEOS_ALLOWED("ads_rewarded_videos_allowed", true, Type.BOOLEAN),

    // Anti-addiction
    ANTI_ADDICTION_MODE("anti_addiction_mode", 0, Type.INT),
    ANTI_ADDICTION_AGE_LIMIT("anti_addiction_age_limit", 8, Type.INT),
    AA_IGNORE_TIME_LIMITS("aa_ignore_time_limits", false, Type.BOOLEAN),
    ALLOW_GUEST_MODE("allow_guest_mode", false, Type.BOOLEAN),

    // Billing
    PREFERRED_BILLER("preferred_biller", "", Type.STRING),
    GOODS_CONFIRM_REQUESTS_ENABLED("goods_confirm_requests_enabled", false, Type.BOOLEAN),

    // Update
    CHECK_FOR_UPDATES("check_for_updates", true, Type.BOOLEAN),
    APP_VERSION("app_version", "", Type.STRING),
    NEW_VERSION_AVAILABLE("new_version_available", false, Type.BOOLEAN),
    NEW_VERSION_NUMBER("new_version_number", 0, Type.INT),
    NEW_VERSION_URL("new_version_url", "", Type.STRING),
    NEW_VERSION_IMAGE("new_version_image", "", Type.STRING),
    NEW_VERSION_SIZE("new_version_size", "", Type.STRING);

    /**
     * No entry uses FLOAT.
     */
    public enum Type {
        BOOLEAN, INT, FLOAT, LONG, STRING
    }

    private final String key;
    /**
     * Typed Object, so callers must cast. Casting to the wrong box throws ClassCastException:
     * (Integer) on INSTALLATION_TIME's 0L is one case.
     */
    private final Object defValue;
    private final Type type;

    Config(String key, Object defValue, Type type) {
        this.key = key;
        this.defValue = defValue;
        this.type = type;
    }

    public String key() {
        return key;
    }

    public Object defValue() {
        return defValue;
    }

    public Type type() {
        return type;
    }

    /**
     * The setting with this key, or null for an unknown key.
     */
    public static Config forKey(String key) {
        // Linear, exact and case-sensitive match over all entries. A null key matches nothing and
        // gives null.
        for (Config config : values()) {
            if (config.key.equals(key)) {
                return config;
            }
        }
        return null;
    }
}
