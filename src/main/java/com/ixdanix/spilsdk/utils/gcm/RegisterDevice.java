package com.ixdanix.spilsdk.utils.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Starts the Google Cloud Messaging registration of the device so it will be able to
 * receive push messages from the SPILSdk.
 */
public class RegisterDevice {

    public static String TAG = "SpilSDK";

    /**
     * Will register a device to use GCM by starting the registration service with the given project id.
     */
    public static void register(final Context context, final String projectID) {
        LoggingUtil.v("Called RegisterDevice.register(final Context context, final String projectID)");
        try {
            if (!GCMUtils.checkPlayServices(context)) {
                //no play services are present on this device, no need to proceed
                LoggingUtil.d("Google Play Services are not present on the device");
            }else if(projectID == null) {
                LoggingUtil.d("Project Id not set! GCM key will not be recieved!");
            }
            else {
                LoggingUtil.d( "Registering device with project id: " + projectID);
                Intent intent = new Intent(context, GCMRegistrationIntentService.class);
                // The "projectID" key must match the extra read in
                // GCMRegistrationIntentService.onHandleIntent, or the service falls back to the
                // stored id.
                safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "projectID", projectID);
                safedk_Context_startService_6ae7f170382bc5a7e5b5893ec7d84902(context, intent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null intent is not started; an empty ComponentName from DexBridge is returned instead.
     */
    public static ComponentName safedk_Context_startService_6ae7f170382bc5a7e5b5893ec7d84902(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startService(Landroid/content/Intent;)Landroid/content/ComponentName;");
        if (intent == null) {
            return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
        }
        return context.startService(intent);
    }

    /**
     * Adds a String extra. A null intent yields an empty Intent from DexBridge, so the caller's
     * own null intent stays without the extra.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }
}
