/*
 * Builds full endpoint URLs by appending an ApiUrl path to a TargetLocation's base URL; the
 * private constructor prevents instances.
 */
package com.talrator.mysdk.core.net;

import com.talrator.mysdk.core.settings.TargetLocation;

public class TalraTorService {

    private TalraTorService() {}

    public static String getUrl(TargetLocation targetLocation, ApiUrl apiUrl) {
        // No separator is inserted, so the base URL's own trailing slash decides how
        // "event/settings" joins it.
        return targetLocation.getBaseUrl() + apiUrl.get();
    }

    public enum ApiUrl {
        SETTINGS("event/settings"),
        PROMOCODE("event/promocode");

        private final String apiUrl;

        ApiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
        }

        String get() {
            return apiUrl;
        }
    }

}
