package com.ixdanix.spilsdk.utils.logging;

import android.util.Log;

/**
 * The SDK's log: each line goes to android.util.Log under the tag "SpilSDK" and into the log text
 * that getLog returns and clearLog empties.
 */
public class LoggingUtil {
    private static final String TAG = "SpilSDK";
    /**
     * Grows until clearLog; nothing trims it.
     */
    private static final StringBuilder log = new StringBuilder();

    public static void v(String message) {
        Log.v(TAG, message);
        append("V", message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
        append("D", message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        append("I", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        append("W", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        append("E", message);
    }

    /**
     * Synchronized so that lines from several threads are not mixed in the text. A line reads,
     * e.g., "E/SpilSDK: message".
     */
    private static synchronized void append(String level, String message) {
        log.append(level).append('/').append(TAG).append(": ").append(message).append('\n');
    }

    public static synchronized String getLog() {
        return log.toString();
    }

    public static synchronized void clearLog() {
        log.setLength(0);
    }
}
