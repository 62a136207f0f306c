/*
 * Handles the broadcast that fires when a notification is dismissed. It first reports a
 * notificationDismissed event for the notification's id. Then, if the intent carries both a
 * nonzero creationId and a uniqueNotificationID, it marks every stored notification with that id
 * as dismissed. The stored list is kept as JSON under the notificationDataList key in the SDK's
 * storage, and it is read, changed and written back whole using the SDK's Gson instance.
 */
package com.ixdanix.spilsdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.notification.SpilNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The PushNotification Dismissed Receiver for the Spil SDK
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    /**
     * To initiate the broadcast receiver.
     */
    public NotificationDismissedReceiver() {
        // Empty constructor.
    }

    /**
     * A null intent, or one without extras, yields an empty Bundle from DexBridge instead of null,
     * so the getters in onReceive do not have to check for it.
     */
    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null || intent.getExtras() == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing creationId reads as 0 and a missing id reads as null. The event below is sent
        // before the check, so it also goes out when the id is null.
        int creationId = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent).getInt("creationId", 0);
        String uniqueNotificationID = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent).getString("uniqueNotificationID", null);
        NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationDismissed", false);

        if (creationId != 0 && uniqueNotificationID != null) {
            safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent).remove("creationId");
            safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent).remove("uniqueNotificationID");

            ArrayList<SpilNotification> tempList;
            // With no saved list, an empty one is used, so nothing is marked but an empty JSON
            // array is still written back under the key.
            String json = SpilSdk.getInstance(context).getStorageUtil().getString("notificationDataList", null);
            if (json != null) {
                // The TypeToken keeps the generic element type, so Gson builds SpilNotification
                // objects rather than plain maps.
                Type type = new TypeToken<ArrayList<SpilNotification>>() {
                }.getType();
                tempList = SpilSdk.getInstance(context).getGson().fromJson(json, type);
            } else {
                tempList = new ArrayList<>();
            }

            // The loop does not stop at the first match, so every entry with an equal id is
            // marked.
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).uniqueNotificationId.equals(uniqueNotificationID)) {
                    tempList.get(i).dismissed = true;
                }
            }
            SpilSdk.getInstance(context).getStorageUtil().putString("notificationDataList", SpilSdk.getInstance(context).getGson().toJson(tempList));
        }
    }
}
