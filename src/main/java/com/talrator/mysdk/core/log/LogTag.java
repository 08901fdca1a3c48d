/*
 * Constant tag strings, one per SDK area. DefaultLogHandler passes the tag it receives straight to
 * Android's Log, so output can be filtered by these values.
 */
package com.talrator.mysdk.core.log;

public final class LogTag {
    public static final String COMMON = "MySDK_Common";
    public static final String LOGIN = "MySDK_Login";
    public static final String PRIVACYPOLICY = "MySDK_PrivacyPolicy";
    public static final String ADS = "MySDK_Ads";
    public static final String BILLING = "MySDK_Billing";
    public static final String FEATURES = "MySDK_Features";
    public static final String ANTIADDICTION = "MySDK_AntiAddiction";
    public static final String ANALYTICS = "MySDK_Analytics";
}
