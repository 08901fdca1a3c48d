package com.talrator.mysdk.api.analytics;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Something that happened in the SDK: its name, who did it (the SDK or the user) and its values,
 * with an id and the time it occurred, and the session it belongs to once there is one.
 */
public class AnalyticsEvent {

    public static final String DEFAULT_TYPE = "event";

    private String id = UUID.randomUUID().toString();
    private long occurred = System.currentTimeMillis();
    private String sessionId;
    private String actor;
    private String name;
    private String type = DEFAULT_TYPE;
    private Map<String, Object> values = new HashMap<>();

    /**
     * For the storage, which fills in the fields.
     */
    public AnalyticsEvent() {
    }

    public AnalyticsEvent(String name, String actor, Map<String, Object> values) {
        this.name = name;
        this.actor = actor;
        if (values != null) {
            this.values = new HashMap<>(values);
        }
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public long getOccurred() {
        return occurred;
    }

    public void setOccurred(long occurred) {
        this.occurred = occurred;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String valuesToJsonString() {
        return new JSONObject(values).toString();
    }

    /**
     * Replaces the values with those of a JSON object's text; text that is no JSON object leaves
     * no values.
     */
    public void setValuesFromJsonString(String json) {
        values = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, object.get(key));
            }
        } catch (JSONException | NullPointerException e) {
            values.clear();
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("event_id", id)
                .put("occurred", occurred)
                .put("session_id", sessionId == null ? "" : sessionId)
                .put("actor", actor)
                .put("name", name)
                .put("type", type)
                .put("values", new JSONObject(values));
    }

    @NonNull
    @Override
    public String toString() {
        return "AnalyticsEvent{id=" + id + ", name=" + name + ", actor=" + actor + ", occurred=" + occurred
                + ", sessionId=" + sessionId + ", values=" + valuesToJsonString() + "}";
    }
}
