/*
 * Loads the game config on first use from storage key "spilGameConfig", or from the asset when
 * nothing is stored. Each "request" config response replaces it, is stored, and triggers
 * configUpdated. setConfig parses the whole config and maps its "spil" and "chartboost" parts with
 * Gson to SpilConfig and ChartboostConfig. When the config has no "spil" key, both parts come from
 * the asset instead. The raw config readers are synchronized with processResponseEvent.
 */
package com.ixdanix.spilsdk.config.spil;

import android.content.Context;

import com.ixdanix.spilsdk.SpilEnvironment;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.models.config.ChartboostConfig;
import com.ixdanix.spilsdk.models.config.SpilConfig;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the game config: first the asset defaultGameConfig.json, then the latest config the
 * backend sent (kept in storage). Its SDK part ("spil", "chartboost") comes from the current
 * config, or from the asset when the current config has none.
 */
public class SpilConfigManager {
    private static SpilConfigManager mInstance;

    private final Context context;
    private JSONObject config;
    public SpilConfig spil;
    public ChartboostConfig chartboost;

    private SpilConfigManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A stored config wins over the asset, so the asset is read here only before the first
        // response is kept.
        String stored = SpilSdk.getInstance(context).getStorageUtil().getString("spilGameConfig", null);
        setConfig(stored != null ? stored : readAsset(this.context, "defaultGameConfig.json"));
    }

    public static synchronized SpilConfigManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpilConfigManager(context);
        }
        return mInstance;
    }

    /** Reads an asset as text; null when it is missing. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            LoggingUtil.e("Could not read asset " + name + ": " + e.getMessage());
            return null;
        }
    }

    private void setConfig(String json) {
        try {
            // Unreadable JSON also gives an empty config rather than an exception.
            config = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the game config: " + e.getMessage());
            config = new JSONObject();
        }
        JSONObject sdkPart = config;
        // For example, a config {"level":1} with no "spil" key takes spil and chartboost from the
        // asset, while getConfigValue still reads "level" from this config.
        if (!config.has("spil")) {
            try {
                String asset = readAsset(context, "defaultGameConfig.json");
                sdkPart = asset == null ? new JSONObject() : new JSONObject(asset);
            } catch (JSONException e) {
                sdkPart = new JSONObject();
            }
        }
        // optString gives the part as JSON text. A missing part maps from "{}", leaving SpilConfig
        // with its default field values.
        spil = SpilSdk.getInstance(context).getGson().fromJson(sdkPart.optString("spil", "{}"), SpilConfig.class);
        chartboost = SpilSdk.getInstance(context).getGson().fromJson(sdkPart.optString("chartboost", "{}"), ChartboostConfig.class);
    }

    public synchronized void processResponseEvent(ResponseEvent responseEvent) {
        // Other actions and missing data leave the config, storage and callbacks untouched.
        if (!"request".equalsIgnoreCase(responseEvent.getAction()) || responseEvent.getData() == null) {
            LoggingUtil.w("Ignoring config response: " + responseEvent);
            return;
        }
        String json = responseEvent.getData().toString();
        // Stored before it is parsed, so the next start reads the same text even if it cannot be
        // read as JSON.
        SpilSdk.getInstance(context).getStorageUtil().putString("spilGameConfig", json);
        setConfig(json);
        SpilSdk.getInstance(context).getConfigCallbacks().configUpdated();
    }

    public synchronized String getConfigAll() {
        return config.toString();
    }

    /** One top-level value of the config as text, or null. */
    public synchronized String getConfigValue(String key) {
        Object value = config.opt(key);
        // JSONObject.NULL reads as null, numbers come back as text (1 becomes "1") and nested
        // objects as their JSON text.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public boolean isDebugModeEnabled() {
        return spil.debugMode;
    }

    public String getServerUrl(SpilEnvironment environment) {
        // The server is looked up by the environment's name in the spil part's servers map.
        return spil.servers.get(environment.getName());
    }
}
