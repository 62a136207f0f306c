package com.ixdanix.spilsdk.gamedata;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Holds the game data: currencies, items and bundles. It starts from the asset
 * defaultGameData.json and is replaced by each gameData response, which is kept in storage.
 */
public class SpilGameDataManager {
    private static final String STORAGE_KEY = "spilGameData";
    private static SpilGameDataManager mInstance;
    private final Context context;
    private String json;
    private SpilGameData gameData;

    private SpilGameDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String stored = SpilSdk.getInstance(context).getStorageUtil().getString(STORAGE_KEY, null);
        // Stored data that is missing or unreadable falls back to the asset; if that fails too,
        // json and gameData stay null.
        if (stored == null || !setGameData(stored)) {
            setGameData(SpilConfigManager.readAsset(this.context, "defaultGameData.json"));
        }
    }

    public static synchronized SpilGameDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpilGameDataManager(context);
        }
        return mInstance;
    }

    /** Takes the given game data when it can be read; false leaves the current one. */
    private boolean setGameData(String json) {
        try {
            // Text that Gson reads as null counts as unreadable, just like a parse error.
            SpilGameData parsed = json == null ? null : SpilSdk.getInstance(context).getGson().fromJson(json, SpilGameData.class);
            if (parsed == null) {
                return false;
            }
            // Both fields change together only after a successful parse, so json always matches
            // gameData.
            this.json = json;
            this.gameData = parsed;
            return true;
        } catch (JsonParseException e) {
            LoggingUtil.e("Could not read the game data: " + e.getMessage());
            return false;
        }
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
        // setGameData runs only for "request" answers; a failed parse keeps the current data and
        // storage.
        if (!"request".equalsIgnoreCase(responseEvent.getAction()) || !setGameData(responseEvent.getData().toString())) {
            LoggingUtil.w("Ignoring game data response: " + responseEvent);
            return;
        }
        // Only text that has just parsed is stored, so storage is never overwritten from here with
        // unreadable data.
        SpilSdk.getInstance(context).getStorageUtil().putString(STORAGE_KEY, json);
        SpilSdk.getInstance(context).getGameDataCallbacks().spilGameDataAvailable();
    }

    public SpilGameData getGameData() {
        // Never null: without loaded data a new empty SpilGameData is returned on each call.
        return gameData != null ? gameData : new SpilGameData();
    }

    /** The game data as JSON text: "currencies", "items" and "bundles". */
    public String getSpilGameData() {
        // Null when neither storage nor the asset gave readable data.
        return json;
    }
}
