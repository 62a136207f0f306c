// Stand-in for Play services' GoogleApiAvailability (Play services, not served): Play services are
// there when their classes the app links against (the stand-ins of this build) can be loaded.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // A class lookup; Play services checks the installed app.
            Class.forName("com.google.android.gms.iid.InstanceID", false, context.getClassLoader());
            return ConnectionResult.SUCCESS;
        } catch (ClassNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
