/*
 * Reacts to an Instance ID token refresh by starting GCMRegistrationIntentService with a boolean
 * "onTokenRefresh" extra set to true. onTokenRefresh builds the intent, sets the extra through one
 * static helper and starts the service through the other. Each helper logs the call and then
 * delegates, returning a DexBridge-generated object instead when the intent is null. The extra
 * tells the registration service not to send its completion broadcast.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Called when a new token is received
 */
public class GCMInstanceIdListenerService extends InstanceIDListenerService {
    public static ComponentName safedk_GCMInstanceIdListenerService_startService_46003bb801757232b2608bf1dfb73f07(GCMInstanceIdListenerService service,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ixdanix/spilsdk/utils/gcm/GCMInstanceIdListenerService;->startService(Landroid/content/Intent;)Landroid/content/ComponentName;");
        // A null intent never reaches startService; the caller gets DexBridge's generated
        // ComponentName instead.
        if (intent == null) {
            return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
        }
        return service.startService(intent);
    }

    public static Intent safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(Intent intent, String name, boolean value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    @Override
    public void onTokenRefresh() {
        LoggingUtil.v("Called GCMInstanceIdListenerService.onTokenRefresh()");
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        // The flag has to be set before the service starts, because GCMRegistrationIntentService
        // reads it to suppress the registration-complete broadcast on refreshes.
        safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(intent, "onTokenRefresh", true);
        safedk_GCMInstanceIdListenerService_startService_46003bb801757232b2608bf1dfb73f07(this, intent);
    }

}
