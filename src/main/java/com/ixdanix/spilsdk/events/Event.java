package com.ixdanix.spilsdk.events;

import android.content.Context;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event for the backend: its name, custom data, the time it was made and whether it has
 * waited in the offline queue. Kept in storage as JSON while it waits.
 */
public class Event {
    private String name;
    /**
     * Held as JSON text; getCustomData parses a new object on each call, so changing the returned
     * object leaves the event unchanged.
     */
    private String customData = "{}";
    private long timestamp;
    private boolean queued;

    public Event(Context context) {
        // The context is not used. The creation time, together with the name, is what isPersisted
        // compares.
        timestamp = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public JSONObject getCustomData() {
        try {
            return new JSONObject(customData);
        } catch (JSONException e) {
            // Unreadable text reads as empty data rather than raising an error.
            return new JSONObject();
        }
    }

    public void setCustomData(JSONObject data) {
        customData = data == null ? "{}" : data.toString();
    }

    public void addCustomData(String key, String value) {
        put(key, value);
    }

    public void addCustomData(String key, boolean value) {
        put(key, value);
    }

    public void addCustomData(String key, int value) {
        put(key, value);
    }

    public void addCustomData(String key, JSONArray value) {
        put(key, value);
    }

    public void addCustomData(String key, JSONObject value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        JSONObject data = getCustomData();
        try {
            data.put(key, value);
        } catch (JSONException e) {
            LoggingUtil.e("Could not add custom data " + key + " to event " + name);
        }
        // Rewritten even when put failed, so the text always stays valid JSON.
        customData = data.toString();
    }

    /**
     * The event could not be sent: it waits in the offline queue (once) and the persist job is
     * scheduled for it.
     */
    public void handleNetworkError(Context context) {
        LoggingUtil.d("Network error for event " + name + ", queueing it");
        // The event is marked queued even when an equal event already waits; in that case nothing
        // is added or scheduled.
        queued = true;
        EventManager eventManager = EventManager.getInstance(context);
        if (!eventManager.isPersisted(this)) {
            eventManager.addToPersistenceEventDataList(this);
            com.ixdanix.spilsdk.sender.DataSenderJob.safedk_DataSenderJob$PersistJob_scheduleJob_988e9589f2b89ff119ded5bc44651c0e();
        }
    }

    @Override
    public String toString() {
        return "Event{name=" + name + ", data=" + customData + ", ts=" + timestamp + ", queued=" + queued + "}";
    }
}
