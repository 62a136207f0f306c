/*
 * Wraps one private SharedPreferences file of the app in typed getters and setters for strings,
 * ints and booleans. Each put writes with commit, which finishes the write before returning. The
 * getters hand back the given default when the key is absent.
 */
package com.ixdanix.spilsdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's storage: one SharedPreferences file of the app.
 */
public class StorageUtil {
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        // The name and mode are fixed, so every StorageUtil built from any context of the app
        // shares this one file.
        preferences = context.getSharedPreferences("com.ixdanix.spilsdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // Unlike apply, commit blocks the calling thread until the value is written.
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
