/*
 * Parses the backend's JSON answer into name, type, action and data. A ResponseEvent made by Build
 * always has a data object, which is empty when "data" is missing or not an object. name, type and
 * action are null when their keys are missing.
 */
package com.ixdanix.spilsdk.events.response;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer to an event, or a push message: {"name", "type", "action", "data"}.
 */
public class ResponseEvent {
    private String name;
    private String type;
    private String action;
    private JSONObject data;

    /** Builds the response from its JSON text; null for an empty or unreadable text. */
    public static ResponseEvent Build(String json) {
        // Null, empty or blank text gives null without logging; only unparsable text is logged.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ResponseEvent responseEvent = new ResponseEvent();
            responseEvent.name = object.optString("name", null);
            responseEvent.type = object.optString("type", null);
            responseEvent.action = object.optString("action", null);
            // optJSONObject also gives null when "data" is a string or an array, which the next
            // step turns into an empty object.
            responseEvent.data = object.optJSONObject("data");
            if (responseEvent.data == null) {
                responseEvent.data = new JSONObject();
            }
            return responseEvent;
        } catch (JSONException e) {
            LoggingUtil.e("Could not read response: " + json);
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseEvent{name=" + name + ", type=" + type + ", action=" + action + ", data=" + data + "}";
    }
}
