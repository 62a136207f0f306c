package com.ixdanix.spilsdk.tiered;

import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tiered events and the player's progress in them. A `request` response gives
 * {"tieredEvents": [{"id", "name", "startDate", "endDate", "tiers", "url" (progress page)}],
 * "progress": [{"tieredEventId", ...}]}; an `update` response gives {"progress": [...]}.
 */
public class TieredEventsManager {
    private static TieredEventsManager mInstance;
    private final Context context;
    private JSONArray tieredEvents;
    private final Map<Integer, JSONObject> progress = new HashMap<>();

    private TieredEventsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TieredEventsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TieredEventsManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
        TieredEventCallbacks callbacks = SpilSdk.getInstance(context).getTieredEventCallbacks();
        JSONObject data = responseEvent.getData();
        String action = responseEvent.getAction() == null ? "" : responseEvent.getAction().toLowerCase().trim();
        if (action.equals("request")) {
            tieredEvents = data.optJSONArray("tieredEvents");
            progress.clear();
            keepProgress(data.optJSONArray("progress"), null);
            if (tieredEvents != null && tieredEvents.length() > 0) {
                callbacks.tieredEventsAvailable();
            } else {
                tieredEvents = null;
                callbacks.tieredEventsNotAvailable();
            }
        } else if (action.equals("update")) {
            keepProgress(data.optJSONArray("progress"), callbacks);
        } else {
            LoggingUtil.e("Unknown tiered event response: " + responseEvent);
            callbacks.tieredEventsError(ErrorCodes.TieredEventServerError);
        }
    }

    public void requestTieredEvents() {
        Event event = new Event(context);
        event.setName("requestTieredEvents");
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    public String getAllTieredEvents() {
        return tieredEvents == null ? null : tieredEvents.toString();
    }

    public String getTieredEventProgress(int tieredEventId) {
        JSONObject eventProgress = progress.get(tieredEventId);
        return eventProgress == null ? null : eventProgress.toString();
    }

    public void showTierProgress(int tieredEventId) {
        JSONObject tieredEvent = null;
        for (int i = 0; tieredEvents != null && i < tieredEvents.length(); i++) {
            JSONObject candidate = tieredEvents.optJSONObject(i);
            if (candidate != null && candidate.optInt("id", -1) == tieredEventId) {
                tieredEvent = candidate;
            }
        }
        if (tieredEvent == null || tieredEvent.optString("url", null) == null) {
            LoggingUtil.d("No tiered event progress page for id " + tieredEventId);
            SpilSdk.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
            return;
        }
        try {
            JSONObject eventData = new JSONObject(tieredEvent.toString());
            eventData.put("progress", progress.get(tieredEventId));
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webViewUrl", tieredEvent.getString("url"));
            intent.putExtra("eventName", "tieredEvent");
            intent.putExtra("eventData", eventData.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            LoggingUtil.e("Could not open the tiered event progress: " + e.getMessage());
        }
    }

    /** Keeps each progress under its tieredEventId; with callbacks, tells Unity of each one. */
    private void keepProgress(JSONArray list, TieredEventCallbacks callbacks) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject eventProgress = list.optJSONObject(i);
            if (eventProgress == null || !eventProgress.has("tieredEventId")) {
                LoggingUtil.e("Tiered event progress without a tieredEventId: " + list.opt(i));
                continue;
            }
            progress.put(eventProgress.optInt("tieredEventId"), eventProgress);
            if (callbacks != null) {
                callbacks.tieredEventUpdated(eventProgress.toString());
            }
        }
    }
}
