package com.talrator.mysdk.core.net;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The detail of an error event from the game's backend.
 */
public class ErrorEventPayload {
    private final JSONObject detail;

    public ErrorEventPayload(JSONObject detail) {
        this.detail = detail;
    }

    @NonNull
    @Override
    public String toString() {
        return "ErrorEventPayload" + detail;
    }
}
