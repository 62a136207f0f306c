/*
 * Singleton holding the more apps page from the last "show" response and the flag that lets
 * playMoreApps open it; AdvertisementManager sets both fields directly.
 */
package com.ixdanix.spilsdk.ads.spil;

import org.json.JSONObject;

/**
 * Holds the more apps page the backend offered.
 */
public class SpilMoreAppsManager {
    private static SpilMoreAppsManager mInstance;

    public JSONObject spilMoreAppsObject;
    public boolean isMoreAppsEnabled;

    public static synchronized SpilMoreAppsManager getInstance() {
        if (mInstance == null) {
            mInstance = new SpilMoreAppsManager();
        }
        return mInstance;
    }
}
