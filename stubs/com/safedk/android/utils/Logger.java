// Stand-in for SafeDK's Logger (SafeDK monitoring SDK, not served): writes the instrumentation
// trace to the debug log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
