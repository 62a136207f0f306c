// Stand-in for Play services' GoogleCloudMessaging (Play services, not served): the scope under
// which Instance ID tokens for push messages are made.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
