// Stand-in for android-job's PersistableBundleCompat (android-job is served only as an aar whose
// support-compat dependency is not served): the string extras a job request carries to its job.
package com.evernote.android.job.util.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Strings only, unlike the library's bundle.
 */
public final class PersistableBundleCompat {
    private final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
