// Stand-in for a Firebase Analytics internal of Play services (Play services, not served): keeps
// the application context that the measurement provider hands it on creation.
package com.google.android.gms.internal;

import android.content.Context;

public class zzckj {
    private static Context context;

    public static void zzed(Context context) {
        zzckj.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
