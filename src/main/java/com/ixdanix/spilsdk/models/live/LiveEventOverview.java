/*
 * A mutable holder for the current live event. The getters return the stored JSON objects and
 * arrays themselves, so editing a returned object edits the overview. liveEventConfig starts as an
 * empty object, while startStage, currentStage and eventItems stay null until set, and the id,
 * flag and dates default to 0 or false.
 */
package com.ixdanix.spilsdk.models.live;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current live event: its config, dates, start and current stage and items.
 */
public class LiveEventOverview {
    /**
     * Non-null until a setter passes null; the setter accepts null.
     */
    private JSONObject liveEventConfig = new JSONObject();
    private JSONObject startStage;
    private JSONObject currentStage;
    private boolean alwaysShowStartStage;
    private JSONArray eventItems;
    private int liveEventId;
    private long startDate;
    private long endDate;

    public JSONObject getLiveEventConfig() {
        return liveEventConfig;
    }

    public void setLiveEventConfig(JSONObject liveEventConfig) {
        this.liveEventConfig = liveEventConfig;
    }

    public JSONObject getStartStage() {
        return startStage;
    }

    public void setStartStage(JSONObject startStage) {
        this.startStage = startStage;
    }

    public JSONObject getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(JSONObject currentStage) {
        this.currentStage = currentStage;
    }

    /**
     * Getter for the flag, named without the usual "is".
     */
    public boolean alwaysShowStartStage() {
        return alwaysShowStartStage;
    }

    public void setAlwaysShowStartStage(boolean alwaysShowStartStage) {
        this.alwaysShowStartStage = alwaysShowStartStage;
    }

    public JSONArray getEventItems() {
        return eventItems;
    }

    public void setEventItems(JSONArray eventItems) {
        this.eventItems = eventItems;
    }

    public int getLiveEventId() {
        return liveEventId;
    }

    public void setLiveEventId(int liveEventId) {
        this.liveEventId = liveEventId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
