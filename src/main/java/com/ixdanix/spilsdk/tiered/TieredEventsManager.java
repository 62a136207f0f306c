package com.ixdanix.spilsdk.tiered;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Keeps the tiered events and the player's progress in them.
 */
public class TieredEventsManager {
    private static TieredEventsManager mInstance;
    private final Context context;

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
    }

    public void requestTieredEvents() {
    }


    public String getAllTieredEvents() {
        return null;
    }


    public String getTieredEventProgress(int tieredEventId) {
        return null;
    }


    public void showTierProgress(int tieredEventId) {
    }

}
