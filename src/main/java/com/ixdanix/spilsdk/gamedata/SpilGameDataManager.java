package com.ixdanix.spilsdk.gamedata;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;

/**
 * Holds the game data: currencies, items and bundles.
 */
public class SpilGameDataManager {
    private static SpilGameDataManager mInstance;
    private final Context context;

    private SpilGameDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SpilGameDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpilGameDataManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }

    public SpilGameData getGameData() {
        return new SpilGameData();
    }


    public String getSpilGameData() {
        return null;
    }

}
