// Stand-in for SafeDK's entry point (SafeDK monitoring SDK, not served): hands out the
// application context that DexBridge.appClassOnCreateBefore recorded.
package com.safedk.android;

import android.content.Context;

public class SafeDK {
    private static final SafeDK instance = new SafeDK();
    private Context applicationContext;

    public static SafeDK getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
